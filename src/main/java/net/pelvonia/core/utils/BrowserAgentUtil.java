/*
 * Classifies the requesting client by substring matches on the lower-cased User-Agent header. A
 * missing header matches nothing.
 */
package net.pelvonia.core.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Client type from the User-Agent header.
 */
public class BrowserAgentUtil {

	/**
	 * These fragments are lower case, and matching any one of them counts as mobile. So iPads and
	 * any agent containing "mobile" are included.
	 */
	private static final String[] MOBILE_AGENTS = { "android", "iphone", "ipod", "ipad", "windows phone", "mobile",
			"blackberry", "symbian", "opera mini" };

	public static boolean IsMoblie(HttpServletRequest request) {
		String agent = userAgent(request);
		for (String mobile : MOBILE_AGENTS) {
			if (agent.contains(mobile)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAndroid(HttpServletRequest request) {
		return userAgent(request).contains("android");
	}

	public static boolean isIos(HttpServletRequest request) {
		String agent = userAgent(request);
		return agent.contains("iphone") || agent.contains("ipad") || agent.contains("ipod");
	}

	private static String userAgent(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		// A missing header becomes "", so every check returns false instead of throwing.
		return agent == null ? "" : agent.toLowerCase();
	}
}
