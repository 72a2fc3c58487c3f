/*
 * Declares questionnaire operations: listing pages through a generated example query object, plus
 * adding, fetching by id, updating and deleting single BaQuestionnaire records.
 */
package net.pelvonia.oa.mvc.service.ba;

import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaire;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireExample;

public interface QuestionnaireService {

	/**
	 * 分页查询
	 * 
	 * @param questionnaireExample
	 */
	public List<BaQuestionnaire> listByPage(BaQuestionnaireExample questionnaireExample);

	/**
	 * 新增调查问卷信息
	 * 
	 * @param questionnaire
	 */
	public void add(BaQuestionnaire questionnaire);

	public BaQuestionnaire getQuestionById(String id);

	public void update(BaQuestionnaire questionnaire);
	
	public void delet(String id);

}
