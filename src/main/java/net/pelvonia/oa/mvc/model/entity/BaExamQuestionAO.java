/*
 * Extends the generated question record with a list of its options. The constructor copies seven
 * fields from an existing question, and the option list stays null until it is set.
 */
package net.pelvonia.oa.mvc.model.entity;

import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.BaExamOption;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamQuestion;

public class BaExamQuestionAO extends BaExamQuestion {

	private static final long serialVersionUID = 1L;
	
	private List<BaExamOption> examOptions;
	
	/**
	 * Copies field by field, so no other BaExamQuestion field is carried over; data must not be
	 * null.
	 */
	public BaExamQuestionAO(BaExamQuestion data){
		setId(data.getId());
		setSubjectId(data.getSubjectId());
		setIndex(data.getIndex());
		setTitle(data.getTitle());
		setQuestionType(data.getQuestionType());
		setAnswer(data.getAnswer());
		setParagraph(data.getParagraph());
	}

	public List<BaExamOption> getExamOptions() {
		return examOptions;
	}

	public void setExamOptions(List<BaExamOption> examOptions) {
		this.examOptions = examOptions;
	}

}
