/*
 * Passes questionnaire listing, insertion, lookup by string id, full update and deletion straight
 * to the generated mapper, adding no checks or transformation of its own.
 */
package net.pelvonia.oa.mvc.service.ba;

import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaQuestionnaireMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaire;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireExample;

import org.springframework.stereotype.Service;

@Service
public class QuestionnaireServiceImpl implements QuestionnaireService{
	@Resource
	private BaQuestionnaireMapper questionMapper;
	
	
	/**
	 * The example carries any filter and ordering, and the mapper's rows are returned unchanged.
	 */
	public List<BaQuestionnaire> listByPage(BaQuestionnaireExample example) {
		return this.questionMapper.selectByExample(example);
	}
	
	public void add(BaQuestionnaire question) {
		this.questionMapper.insert(question);
	}
	
	
	public BaQuestionnaire getQuestionById(String id) {
		return this.questionMapper.selectByPrimaryKey(id);
	}
	
	
	public void update(BaQuestionnaire question) {
		this.questionMapper.updateByPrimaryKey(question);

	}
	
	
	public void delet(String id) {
		this.questionMapper.deleteByPrimaryKey(id);
	}
}
