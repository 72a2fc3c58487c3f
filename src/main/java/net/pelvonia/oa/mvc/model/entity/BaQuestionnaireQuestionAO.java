/*
 * Extends the generated questionnaire question with its option list. The list starts as an empty
 * ArrayList, so callers can add options without a null check. The copying constructor takes five
 * fields from an existing question and leaves the list empty.
 */
package net.pelvonia.oa.mvc.model.entity;

import java.util.ArrayList;
import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireOption;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireQuestion;

/**
 * 
 *        功能描述： 调查问卷题目扩展实体类
 */
public class BaQuestionnaireQuestionAO extends BaQuestionnaireQuestion{

	private static final long serialVersionUID = 1L;
	
	public BaQuestionnaireQuestionAO(){}
	
	public BaQuestionnaireQuestionAO(BaQuestionnaireQuestion baQuestionnaireQuestion){
		setId(baQuestionnaireQuestion.getId());
		setQuestionnaireId(baQuestionnaireQuestion.getQuestionnaireId());
		setType(baQuestionnaireQuestion.getType());
		setName(baQuestionnaireQuestion.getName());
		setOrderIndex(baQuestionnaireQuestion.getOrderIndex());
	}

	/**
	 * 题目选项列表
	 */
	private List<BaQuestionnaireOption> questionnaireOptions = new ArrayList<BaQuestionnaireOption>();

	/**
	 * 获取 题目选项列表
	 * @return 题目选项列表
	 */
	public List<BaQuestionnaireOption> getQuestionnaireOptions() {
		// Returns the live list rather than a copy, so adding to it changes this question.
		return questionnaireOptions;
	}

	/**
	 * 设置 题目选项列表
	 * @param questionnaireOptions 题目选项列表
	 */
	public void setQuestionnaireOptions(
			List<BaQuestionnaireOption> questionnaireOptions) {
		// Replaces the list reference, so passing null brings back the null case that the initial
		// empty list avoids.
		this.questionnaireOptions = questionnaireOptions;
	} 

}
