/*
 * Extends the generated answer result record with the exam subject it belongs to. One constructor
 * copies twelve fields from an existing record. The subject is not copied by that constructor and
 * stays null until setBaExamSubject is called.
 */
package net.pelvonia.oa.mvc.model.entity;

import net.pelvonia.oa.mvc.model.entity.gen.BaExamResultRecord;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamSubject;

public class BaExamResultRecordAO extends BaExamResultRecord {

	public BaExamSubject getBaExamSubject() {
		return baExamSubject;
	}

	public void setBaExamSubject(BaExamSubject baExamSubject) {
		this.baExamSubject = baExamSubject;
	}

	private static final long serialVersionUID = 1L;
	
	/**
	 * 试卷定义
	 */
	private BaExamSubject baExamSubject;

	public BaExamResultRecordAO(){}
	
	/**
	 * data must not be null; only these twelve fields are copied, and baExamSubject is left null.
	 */
	public BaExamResultRecordAO(BaExamResultRecord data){
		setId(data.getId());
		setSubjectId(data.getSubjectId());
		setGuestName(data.getGuestName());
		setUserType(data.getUserType());
		setIpAddress(data.getIpAddress());
		setPhone(data.getPhone());
		setProfession(data.getProfession());
		setAnswerDate(data.getAnswerDate());
		setUseTime(data.getUseTime());
		setTotalScore(data.getTotalScore());
		setComment(data.getComment());
		setSignal(data.getSignal());
	}

	/**
	 * Returns the fixed serialization version, which is 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}	
}
