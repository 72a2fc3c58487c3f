package net.pelvonia.oa.mvc.model.entity;

import net.pelvonia.oa.mvc.model.entity.gen.BaFeedback;

import org.springframework.beans.BeanUtils;

/**
 * Feedback row with the creator's name and organisation name.
 */
public class BaFeedbackAO extends BaFeedback {

	private static final long serialVersionUID = 1L;

	private String name;

	private String orgName;

	public BaFeedbackAO() {
	}

	/**
	 * Copies every column of e.
	 */
	public BaFeedbackAO(BaFeedback e) {
		BeanUtils.copyProperties(e, this);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
}
