/*
 * Tree node for EasyUI menu trees. It takes its id, label and URL from a BaMenu at construction,
 * and those three cannot change afterwards. state and checked can change, and children are
 * attached through the live getChildren list.
 */
package net.pelvonia.oa.mvc.model.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelvonia.oa.mvc.model.entity.gen.BaMenu;

/**
 * Menu navigation / permission tree node built from a BaMenu. attributes and children are never
 * null.
 */
public class MenuNavTree {

	private String id;

	private String text;

	private String url;

	private String state;

	/**
	 * A primitive, so an unchecked node holds false, never null.
	 */
	private boolean checked;

	private Map<String, Object> attributes = new HashMap<String, Object>();

	private List<MenuNavTree> children = new ArrayList<MenuNavTree>();

	public MenuNavTree(BaMenu menu, boolean checked, String state) {
		// menu must not be null; its name becomes the node text.
		this.id = menu.getId();
		this.text = menu.getName();
		this.url = menu.getUrl();
		this.checked = checked;
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public List<MenuNavTree> getChildren() {
		return children;
	}
}
