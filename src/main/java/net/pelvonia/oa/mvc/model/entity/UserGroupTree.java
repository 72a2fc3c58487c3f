/*
 * Tree-grid node that is itself a UserGroup: it copies the group's columns and adds a check flag
 * and a child list filled through getChildren.
 */
package net.pelvonia.oa.mvc.model.entity;

import java.util.ArrayList;
import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.UserGroup;

import org.springframework.beans.BeanUtils;

/**
 * User group tree-grid node: the group's columns plus checked and children (never null).
 */
public class UserGroupTree extends UserGroup {

	private static final long serialVersionUID = 1L;

	private boolean checked;

	private List<UserGroupTree> children = new ArrayList<UserGroupTree>();

	public UserGroupTree(UserGroup userGroup, boolean checked) {
		BeanUtils.copyProperties(userGroup, this);
		// Set after the copy, so the argument overrides any checked value copied from a
		// UserGroupTree source.
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public List<UserGroupTree> getChildren() {
		return children;
	}
}
