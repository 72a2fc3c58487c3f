/*
 * Checks each phone-side request before its handler runs, and either lets it through, redirects it
 * or forwards it, based on the URI and the session's currentUser. URIs that fully match the
 * configured pattern pass without a session check, and so does the bare context root. While
 * highpwd is "1", a logged-in user whose password value equals the MD5 hex of initPassword is sent
 * to the forced password change page; other logged-in users pass. Without a user, a non-blank ajax
 * parameter forwards to a JSON timeout response, gotimeoutpage redirects to loginTimeoutPage, and
 * otherwise redirectURL is used.
 */
package net.pelvonia.oa.mvc.interceptor;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.pelvonia.oa.mvc.model.entity.UserAO;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 自定义登录超时
 */
public class PhonePrevilegeInterceptor implements HandlerInterceptor {
	private Logger LOGGER = Logger.getLogger(PhonePrevilegeInterceptor.class);
	@Value("${highpwd}")
	private String highpwd;
	@Value("${initPassword}")
	private String initPassword;
	/**
	 * MD5 hex of initPassword, computed on the first check that needs it and reused for later
	 * requests.
	 */
	private String hashpwd;
	private static final String HIGHPWD_ENABLE = "1";
	/**
	 * Regular expression for URIs that skip every check; matches() requires it to cover the whole
	 * URI, and null turns the bypass off.
	 */
	private String pattern;
	private String redirectURL;
	private String loginTimeoutPage;

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}

	public String getLoginTimeoutPage() {
		return loginTimeoutPage;
	}

	public void setLoginTimeoutPage(String loginTimeoutPage) {
		this.loginTimeoutPage = loginTimeoutPage;
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

		LOGGER.info("preHandle enter, and with request URI:" + request.getRequestURI());

		if (request.getRequestURI() != null && null != pattern) {

			if (Pattern.compile(pattern).matcher(request.getRequestURI()).matches()) {
				return true;
			}

		}

		// The context path is stripped before measuring, so with context /oa both /oa and /oa/
		// leave at most one character and pass.
		if (request.getRequestURI().substring(request.getContextPath().length()).length() <= 1) {
			return true;
		}
		UserAO currentUser = (UserAO) request.getSession().getAttribute("currentUser");

		if (currentUser != null) {
			if (HIGHPWD_ENABLE.equals(highpwd)) {
				if (hashpwd == null) {
					hashpwd = DigestUtils.md5Hex(initPassword);
				}
				if (hashpwd.equals(currentUser.getUserPassword())) {
					response.sendRedirect("/phone/user/forcefixedpassword");
					return false;
				}
			}

			return true;
		} else {
			String ajax = request.getParameter("ajax");
			if (StringUtils.isNotBlank(ajax)) {
				// ajax 请求
				request.getRequestDispatcher("/login/logintimeoutjson").forward(request, response);
				return false;
			}
			String goTimeoutPage = request.getParameter("gotimeoutpage");
			if (StringUtils.isNotBlank(goTimeoutPage)) {
				response.sendRedirect(loginTimeoutPage);
				return false;
			}

			if (StringUtils.isNotBlank(redirectURL)) {
				response.sendRedirect(redirectURL);
				return false;
			} else {
				// With no redirectURL configured, the request stops without any redirect or
				// forward written by this interceptor.
				return false;
			}
		}

	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
		request.getRequestURI();

	}

}
