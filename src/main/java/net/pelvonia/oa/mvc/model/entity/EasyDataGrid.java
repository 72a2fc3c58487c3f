/*
 * Result wrapper for an EasyUI data grid, pairing a row count with one page of rows.
 */
package net.pelvonia.oa.mvc.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * EasyUI data-grid result: {"total":n,"rows":[...]}.
 */
public class EasyDataGrid<T> {

	private int total;

	private List<T> rows = new ArrayList<T>();

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<T> getRows() {
		return rows;
	}

	/**
	 * Stores the argument as is, so null replaces the empty default.
	 */
	public void setRows(List<T> rows) {
		this.rows = rows;
	}
}
