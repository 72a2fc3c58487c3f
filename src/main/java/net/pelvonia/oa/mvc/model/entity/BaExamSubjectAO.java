/*
 * Extends the generated exam subject with its questions, held as BaExamQuestionAO objects. The
 * constructor copies eight subject fields and leaves the question list null until its setter is
 * called.
 */
package net.pelvonia.oa.mvc.model.entity;

import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.BaExamSubject;

public class BaExamSubjectAO extends BaExamSubject {
	
	private static final long serialVersionUID = 1L;
	
	private List<BaExamQuestionAO> examQuestionAOs;
	
	/**
	 * Fields are copied one by one, so any other BaExamSubject field stays unset; data must not be
	 * null.
	 */
	public BaExamSubjectAO(BaExamSubject data){
		setId(data.getId());
		setTitle(data.getTitle());
		setLimitTime(data.getLimitTime());
		setStartDate(data.getStartDate());
		setEndDate(data.getEndDate());
		setDescription(data.getDescription());
		setCreateName(data.getCreateName());
		setCreateDate(data.getCreateDate());
	}

	public List<BaExamQuestionAO> getExamQuestionAOs() {
		return examQuestionAOs;
	}

	public void setExamQuestionAOs(List<BaExamQuestionAO> examQuestionAOs) {
		this.examQuestionAOs = examQuestionAOs;
	}

}
