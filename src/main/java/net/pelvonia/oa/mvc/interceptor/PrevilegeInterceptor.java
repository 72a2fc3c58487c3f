/*
 * Guards desktop requests before their handlers run by checking the session login, a forced
 * password change and menu permissions. The URI pattern and the context root bypass come first,
 * and then the currentUser session attribute decides the path. For a logged-in user, the URI is
 * looked up in the application-wide allMenuUrl list in the servlet context. If it names a menu, it
 * is then checked against the menuUrlIdMap values held in the session's menuNavAndMenuUrl map.
 * Failures there raise PrevilegeDenyException, which SystemExceptionHandler maps to the deny view,
 * while missing logins lead to redirects, or to an exception for ajax calls.
 */
package net.pelvonia.oa.mvc.interceptor;

import java.util.List;
import java.util.Map;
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
public class PrevilegeInterceptor implements HandlerInterceptor {
    private Logger LOGGER = Logger.getLogger(PrevilegeInterceptor.class);
    @Value("${highpwd}")
    private String highpwd;
    @Value("${initPassword}")
    private String initPassword;
    /**
     * Cached MD5 hex of initPassword, filled on first use while highpwd is "1".
     */
    private String hashpwd;
    private static final String HIGHPWD_ENABLE = "1";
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

        // Example: with context /oa, a URI of /oa or /oa/ leaves at most one character, so the
        // request passes with no login at all.
        if (request.getRequestURI().substring(request.getContextPath().length()).length() <= 1) {
        	//没有页面
            return true;
        }
        UserAO currentUser = (UserAO) request.getSession().getAttribute("currentUser");

        if (currentUser != null) {
            //用户高级密码验证
            if (HIGHPWD_ENABLE.equals(highpwd)) {
                if (hashpwd == null) {
                    hashpwd = DigestUtils.md5Hex(initPassword);
                }
                if (hashpwd.equals(currentUser.getUserPassword())) {
                    response.sendRedirect("/system/user/highpwd");
                    return false;
                }
            }
            //获取有权限的url地址
            Object menuNavAndMenuUrlObj = null;
            String requestURI = request.getRequestURI();
            List<String> allMenuUrl = (List<String>)request.getSession().getServletContext().getAttribute("allMenuUrl");

            // allMenuUrl must be placed in the servlet context before requests arrive; without it
            // every logged-in request past the bypasses throws.
            if(allMenuUrl ==null){
            	//总菜单系列化失败了
                throw new PrevilegeDenyException("总菜单url初始化失败！");
            }else if(!allMenuUrl.contains(requestURI) ){
            	//不是菜单url则直接放行，是菜单url的另一种写法则按菜单中的写法校验权限
            	boolean endsWithSlash = requestURI.endsWith("/");
            	// Example: with /system/user/list in allMenuUrl, /system/user/list/ is rewritten
            	// to /system/user/list and then permission-checked, while /system/other passes
            	// because neither form of it is listed.
            	if(endsWithSlash){
            		if(!allMenuUrl.contains(requestURI.substring(0, requestURI.length() - 1))){
            			return true;
            		}
            		requestURI = requestURI.substring(0, requestURI.length() - 1);
            	}else{
            		if(!allMenuUrl.contains(requestURI + "/")){
            			return true;
            		}
            		requestURI = requestURI + "/";
            	}
            }
            
            // Checked after the slash normalisation, so the home page passes even when the user's
            // menu map lacks it.
            if(requestURI.equals("/system/index.html")){
            	//首页直接放行
            	return true;
            }
            
            
            //获取当前用户包含权限的菜单
            menuNavAndMenuUrlObj =  request.getSession().getAttribute("menuNavAndMenuUrl");
            if(menuNavAndMenuUrlObj==null){
            	//获取当前用户有权限的菜单失败了
            	throw new PrevilegeDenyException("菜单获取失败！");
            	
            }
            @SuppressWarnings("unchecked")
            //值为菜单url的map集合
			Map<String,String> menuUrlAndIdMap = (Map<String, String>)((Map<String, Object>)menuNavAndMenuUrlObj).get("menuUrlIdMap");
            // Permission rests on the map's values, which are menu URLs, not on its keys; a URI
            // absent from this user's map throws with the URI in the message.
            if(!menuUrlAndIdMap.containsValue(requestURI)){
            	throw new PrevilegeDenyException("没有当前菜单的访问权限："+requestURI);
            }
            
            return true;
        } else {
            // Any non-blank X-Requested-With header counts as ajax, and the exception thrown here
            // reaches the exception resolver instead of producing a redirect.
            String XMLHttpRequest = request.getHeader("X-Requested-With");
            if (StringUtils.isNotBlank(XMLHttpRequest)) {
                // ajax 请求
                throw new  RuntimeException("用户登陆超时了，请重新登陆！");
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
                // Without redirectURL the request stops with nothing written by this interceptor.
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
