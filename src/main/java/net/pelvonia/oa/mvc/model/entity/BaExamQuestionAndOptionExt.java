/*
 * Bundles one question record with its option list by reference. With the no-arg constructor both
 * stay null until the setters are called.
 */
package net.pelvonia.oa.mvc.model.entity;

import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.BaExamOption;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamQuestion;

public class BaExamQuestionAndOptionExt {
	
	private BaExamQuestion baExamQuestion;
	
	private List<BaExamOption> baExamOptionList;

	public BaExamQuestionAndOptionExt(){}
	
	/**
	 * Keeps the caller's list itself, so adding to that list afterwards changes this object too.
	 */
	public BaExamQuestionAndOptionExt(BaExamQuestion baExamQuestion,
			List<BaExamOption> baExamOptionList) {
		super();
		this.baExamQuestion = baExamQuestion;
		this.baExamOptionList = baExamOptionList;
	}

	public BaExamQuestion getBaExamQuestion() {
		return baExamQuestion;
	}

	public void setBaExamQuestion(BaExamQuestion baExamQuestion) {
		this.baExamQuestion = baExamQuestion;
	}

	public List<BaExamOption> getBaExamOptionList() {
		return baExamOptionList;
	}

	public void setBaExamOptionList(List<BaExamOption> baExamOptionList) {
		this.baExamOptionList = baExamOptionList;
	}
}
