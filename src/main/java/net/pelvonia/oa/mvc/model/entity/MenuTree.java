/*
 * Tree-grid node that is itself a BaMenu: it copies the menu's columns and adds a check flag and a
 * child list.
 */
package net.pelvonia.oa.mvc.model.entity;

import java.util.ArrayList;
import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.BaMenu;

import org.springframework.beans.BeanUtils;

/**
 * Menu tree-grid node: the menu's columns plus checked and children (never null).
 */
public class MenuTree extends BaMenu {

	private static final long serialVersionUID = 1L;

	private boolean checked;

	private List<MenuTree> children = new ArrayList<MenuTree>();

	public MenuTree(BaMenu menu, boolean checked) {
		BeanUtils.copyProperties(menu, this);
		// Set after the copy, so the argument wins even when menu is itself a MenuTree with its
		// own flag.
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public List<MenuTree> getChildren() {
		return children;
	}
}
