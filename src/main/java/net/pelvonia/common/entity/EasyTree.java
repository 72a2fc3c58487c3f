/*
 * Tree node shaped for EasyUI's tree widget: an id, a label, an open/closed state, an icon class,
 * a check state, free-form attributes and nested children. A tree is built by adding nodes to a
 * parent's getChildren list.
 */
package net.pelvonia.common.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EasyUI tree node. attributes and children are never null.
 */
public class EasyTree {

	private String id;

	private String text;

	private String state;

	private String iconCls;

	/**
	 * Boxed, so a node can leave its check state unset (null) rather than false.
	 */
	private Boolean checked;

	/**
	 * There is no setter, so entries go in through getAttributes, which returns this live map.
	 */
	private Map<String, Object> attributes = new HashMap<String, Object>();

	private List<EasyTree> children = new ArrayList<EasyTree>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public Boolean getChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes the node.
	 */
	public List<EasyTree> getChildren() {
		return children;
	}

	/**
	 * Keeps the given list; null gives an empty one.
	 */
	public void setChildren(List<EasyTree> children) {
		this.children = children != null ? children : new ArrayList<EasyTree>();
	}
}
