/*
 * Pairs an exam subject, with its questions and options, with one answer result record and its
 * details, so both can be passed around as one value. Each part is a plain reference that is set
 * by the constructor or a setter. No check ties the two parts to the same subject.
 */
package net.pelvonia.oa.mvc.model.entity;

/**
 * 答卷实体类
 */
public class BaExamExt {
	
	private BaExamSubjectAndQuestionAndOptionExt baExamSubjectAndQuestionAndOptionExt;
	
	private BaExamResultrecordAndResultdetailExt baExamResultrecordAndResultdetailExt;
	
	/**
	 * Leaves both parts null, for callers that fill them through the setters.
	 */
	public BaExamExt(){}

	/**
	 * Stores the given references without copying, so later changes to either object show through
	 * this one.
	 */
	public BaExamExt(
			BaExamSubjectAndQuestionAndOptionExt baExamSubjectAndQuestionAndOptionExt,
			BaExamResultrecordAndResultdetailExt baExamResultrecordAndResultdetailExt) {
		super();
		this.baExamSubjectAndQuestionAndOptionExt = baExamSubjectAndQuestionAndOptionExt;
		this.baExamResultrecordAndResultdetailExt = baExamResultrecordAndResultdetailExt;
	}

	public BaExamSubjectAndQuestionAndOptionExt getBaExamSubjectAndQuestionAndOptionExt() {
		return baExamSubjectAndQuestionAndOptionExt;
	}

	public void setBaExamSubjectAndQuestionAndOptionExt(
			BaExamSubjectAndQuestionAndOptionExt baExamSubjectAndQuestionAndOptionExt) {
		this.baExamSubjectAndQuestionAndOptionExt = baExamSubjectAndQuestionAndOptionExt;
	}

	public BaExamResultrecordAndResultdetailExt getBaExamResultrecordAndResultdetailExt() {
		return baExamResultrecordAndResultdetailExt;
	}

	public void setBaExamResultrecordAndResultdetailExt(
			BaExamResultrecordAndResultdetailExt baExamResultrecordAndResultdetailExt) {
		this.baExamResultrecordAndResultdetailExt = baExamResultrecordAndResultdetailExt;
	}
	
}
