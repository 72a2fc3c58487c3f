/*
 * Groups one answer result record with its list of result details, so they can be passed as one
 * value. BaExamExt pairs this object with the exam definition.
 */
package net.pelvonia.oa.mvc.model.entity;

import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.BaExamResultDetail;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamResultRecord;

public class BaExamResultrecordAndResultdetailExt {

	private BaExamResultRecord baExamResultRecord;
	
	private List<BaExamResultDetail> baExamResultDetailList;

	public BaExamResultrecordAndResultdetailExt(){}
	
	/**
	 * Holds both references as given, with no copy and no check that the details belong to the
	 * record.
	 */
	public BaExamResultrecordAndResultdetailExt(
			BaExamResultRecord baExamResultRecord,
			List<BaExamResultDetail> baExamResultDetailList) {
		super();
		this.baExamResultRecord = baExamResultRecord;
		this.baExamResultDetailList = baExamResultDetailList;
	}

	public BaExamResultRecord getBaExamResultRecord() {
		return baExamResultRecord;
	}

	public void setBaExamResultRecord(BaExamResultRecord baExamResultRecord) {
		this.baExamResultRecord = baExamResultRecord;
	}

	public List<BaExamResultDetail> getBaExamResultDetailList() {
		return baExamResultDetailList;
	}

	public void setBaExamResultDetailList(
			List<BaExamResultDetail> baExamResultDetailList) {
		this.baExamResultDetailList = baExamResultDetailList;
	}
	
}
