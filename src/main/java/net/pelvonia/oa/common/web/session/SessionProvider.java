/*
 * Contract for reading and writing named string values scoped to a client through its request and
 * response, with separate setters for user-name values and code values and a way to read the
 * session id.
 */
package net.pelvonia.oa.common.web.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface SessionProvider {
	void setAttributeForUserName(HttpServletRequest request,
			HttpServletResponse response, String name, String value);

	void setAttributeForCode(HttpServletRequest request,
			HttpServletResponse response, String name, String value);

	String getAttribute(HttpServletRequest request,
			HttpServletResponse response, String name);

	String getSessionId(HttpServletRequest request,
			HttpServletResponse response);
}
