/*
 * Error-log entity extended with the display names of its user, organisation and department. The
 * copy constructor fills the log columns, and the three names stay null until their setters are
 * called.
 */
package net.pelvonia.balog.mvc.model.entity;

import net.pelvonia.balog.mvc.model.entity.gen.BaErrorLogWithBLOBs;

import org.springframework.beans.BeanUtils;

/**
 * Error log row with the names of its user, organisation and department.
 */
public class BaErrorLogAO extends BaErrorLogWithBLOBs {

	private static final long serialVersionUID = 1L;

	private String userName;

	private String orgName;

	private String deptName;

	public BaErrorLogAO() {
	}

	/**
	 * Copies every column of e.
	 */
	public BaErrorLogAO(BaErrorLogWithBLOBs e) {
		// Spring copies by property name through getters and setters, and the copy is shallow. The
		// name fields are only filled here if e's runtime class has readable properties with the
		// same names.
		BeanUtils.copyProperties(e, this);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
}
