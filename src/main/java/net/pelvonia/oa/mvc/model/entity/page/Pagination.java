/*
 * Renders page links as an HTML fragment. The constructor stores position, page size and total,
 * and setPageView computes the page count and builds the summary and links. getPageView returns
 * null until setPageView has run.
 */
package net.pelvonia.oa.mvc.model.entity.page;

/**
 * Plain-HTML pager for front pages. pageIndex is 0-based, as in Pager.
 */
public class Pagination {

	private int pageIndex;

	private int pageSize;

	private int total;

	private String pageView;

	public Pagination(int pageIndex, int pageSize, int total) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.total = total;
	}

	/**
	 * Builds the pager; its links go to url + pageIndex=...&pageSize=...
	 */
	public void setPageView(String url) {
		// Ceiling division: total 45 with pageSize 10 gives 5 pages. Total 0 gives 0, which is
		// raised to 1 below.
		int pageCount = pageSize > 0 ? (total + pageSize - 1) / pageSize : 1;
		if (pageCount < 1) {
			pageCount = 1;
		}
		// Joins the parameter with "&" when url already has a query string, else with "?".
		String base = url + (url.indexOf('?') >= 0 ? "&" : "?") + "pageIndex=";
		String size = "&pageSize=" + pageSize;
		StringBuilder sb = new StringBuilder();
		sb.append("<div class=\"pagination\">");
		sb.append("<span>共").append(total).append("条 第").append(pageIndex + 1).append("/").append(pageCount).append("页</span> ");
		if (pageIndex > 0) {
			sb.append("<a href=\"").append(base).append(0).append(size).append("\">首页</a> ");
			sb.append("<a href=\"").append(base).append(pageIndex - 1).append(size).append("\">上一页</a> ");
		}
		// On the last page, for example pageIndex 4 of 5, no next or last link is added.
		if (pageIndex < pageCount - 1) {
			sb.append("<a href=\"").append(base).append(pageIndex + 1).append(size).append("\">下一页</a> ");
			sb.append("<a href=\"").append(base).append(pageCount - 1).append(size).append("\">末页</a>");
		}
		sb.append("</div>");
		this.pageView = sb.toString();
	}

	public String getPageView() {
		return pageView;
	}
}
