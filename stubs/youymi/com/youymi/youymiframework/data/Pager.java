// Stand-in for the maker's youymi framework (com.youymi.youymiframework), which no registry
// serves; written from its callers in this project.
package com.youymi.youymiframework.data;

/**
 * Paging parameters, bound from the request params pageIndex and pageSize. pageIndex is 0-based:
 * new Pager(0, n) means the first n rows.
 */
public class Pager {

	private int pageIndex = 0;

	private int pageSize = 10;

	public Pager() {
	}

	public Pager(int pageIndex, int pageSize) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * First row of the page, for the LIMIT/OFFSET of the generated mappers.
	 */
	public int getOffset() {
		return pageIndex * pageSize;
	}
}
