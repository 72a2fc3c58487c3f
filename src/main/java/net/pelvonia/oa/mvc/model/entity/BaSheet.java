package net.pelvonia.oa.mvc.model.entity;

/**
 * One chart value: name (option), key (vote) and value (ticket count).
 */
public class BaSheet {

	private String name;

	private String key;

	private int value;

	public BaSheet(String name, String key, int value) {
		this.name = name;
		this.key = key;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public int getValue() {
		return value;
	}
}
