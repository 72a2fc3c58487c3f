/*
 * Carries an exam subject, its questions each with their options, and ten int totals. The totals
 * are a question count and a total score, plus a count and a score for each of the four kinds
 * radio, checkbox, fill and reply. Nothing here computes or checks these values: the full
 * constructor and the setters store what they are given. The no-arg constructor leaves every int
 * at 0 and both references null.
 */
package net.pelvonia.oa.mvc.model.entity;

import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.BaExamSubject;

public class BaExamSubjectAndQuestionAndOptionExt {

	private BaExamSubject baExamSubject;
	
	/**
	 * Each element pairs one question with its options; the list is stored as given and may be
	 * null.
	 */
	private List<BaExamQuestionAndOptionExt> baExamQuestionAndOptionExt;
	
	/**
	 * Not derived from the list size; it holds whatever was last set, so a caller must keep the
	 * two in step.
	 */
	private int questionnumber;
	
	/**
	 * Not summed here from the per-kind scores. A caller that wants it to equal radioscore +
	 * checkboxscore + fillscore + replyscore must set it that way, for example 20 + 30 + 10 + 40 =
	 * 100.
	 */
	private int totalscore;
	
	/**
	 * This field and the next six follow one pattern: radio, checkbox, fill and reply each have a
	 * number field and a score field.
	 */
	private int radionumber;
	
	private int radioscore;
	
	private int checkboxnumber;
	
	private int checkboxscore;
	
	private int fillnumber;
	
	private int fillscore;
	
	private int replynumber;
	
	private int replyscore;

	public BaExamSubjectAndQuestionAndOptionExt(){}
	
	/**
	 * Takes twelve values: subject, list, questionnumber, totalscore, and then number and score
	 * for radio, checkbox, fill and reply in turn. Because ten ints sit side by side, swapping two
	 * of them still compiles, so check the argument order at each call.
	 */
	public BaExamSubjectAndQuestionAndOptionExt(BaExamSubject baExamSubject,
			List<BaExamQuestionAndOptionExt> baExamQuestionAndOptionExt,
			int questionnumber, int totalscore, int radionumber,
			int radioscore, int checkboxnumber, int checkboxscore,
			int fillnumber, int fillscore, int replynumber, int replyscore) {
		super();
		this.baExamSubject = baExamSubject;
		this.baExamQuestionAndOptionExt = baExamQuestionAndOptionExt;
		this.questionnumber = questionnumber;
		this.totalscore = totalscore;
		this.radionumber = radionumber;
		this.radioscore = radioscore;
		this.checkboxnumber = checkboxnumber;
		this.checkboxscore = checkboxscore;
		this.fillnumber = fillnumber;
		this.fillscore = fillscore;
		this.replynumber = replynumber;
		this.replyscore = replyscore;
	}

	public BaExamSubject getBaExamSubject() {
		return baExamSubject;
	}

	public void setBaExamSubject(BaExamSubject baExamSubject) {
		this.baExamSubject = baExamSubject;
	}

	public List<BaExamQuestionAndOptionExt> getBaExamQuestionAndOptionExt() {
		return baExamQuestionAndOptionExt;
	}

	public void setBaExamQuestionAndOptionExt(
			List<BaExamQuestionAndOptionExt> baExamQuestionAndOptionExt) {
		this.baExamQuestionAndOptionExt = baExamQuestionAndOptionExt;
	}

	public int getQuestionnumber() {
		return questionnumber;
	}

	public void setQuestionnumber(int questionnumber) {
		this.questionnumber = questionnumber;
	}

	public int getTotalscore() {
		return totalscore;
	}

	public void setTotalscore(int totalscore) {
		this.totalscore = totalscore;
	}

	public int getRadionumber() {
		return radionumber;
	}

	public void setRadionumber(int radionumber) {
		this.radionumber = radionumber;
	}

	public int getRadioscore() {
		return radioscore;
	}

	public void setRadioscore(int radioscore) {
		this.radioscore = radioscore;
	}

	public int getCheckboxnumber() {
		return checkboxnumber;
	}

	public void setCheckboxnumber(int checkboxnumber) {
		this.checkboxnumber = checkboxnumber;
	}

	public int getCheckboxscore() {
		return checkboxscore;
	}

	public void setCheckboxscore(int checkboxscore) {
		this.checkboxscore = checkboxscore;
	}

	public int getFillnumber() {
		return fillnumber;
	}

	public void setFillnumber(int fillnumber) {
		this.fillnumber = fillnumber;
	}

	public int getFillscore() {
		return fillscore;
	}

	public void setFillscore(int fillscore) {
		this.fillscore = fillscore;
	}

	public int getReplynumber() {
		return replynumber;
	}

	public void setReplynumber(int replynumber) {
		this.replynumber = replynumber;
	}

	public int getReplyscore() {
		return replyscore;
	}

	public void setReplyscore(int replyscore) {
		this.replyscore = replyscore;
	}

}
