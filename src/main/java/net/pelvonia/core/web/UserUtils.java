/*
 * Reads the logged-in user's data from the HTTP session and the servlet context under the fixed
 * keys declared here. Every lookup depends on the sessionWay property: only the value "container"
 * reads anything, and any other value makes the getters return null, so isSuperManger then returns
 * false. Most getters also catch any exception, such as a value of the wrong type or a missing
 * enclosing map, and return null. Callers therefore get null both when no one is logged in and
 * when the data has another shape. The id getters do not check for null.
 */
package net.pelvonia.core.web;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.pelvonia.oa.mvc.model.entity.MenuNavTree;
import net.pelvonia.oa.mvc.model.entity.UserAO;
import net.pelvonia.oa.mvc.model.entity.gen.BaOrganization;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 用户信息工具类
 */

@Component
public class UserUtils {

    @Resource
    private HttpSession session;

    public static final String USER_TOKEN = "kmeb_user_token";
    public static final String USER_ORG = "kmeb_org_token";
    public static final String USER_DEPT = "kmeb_dept_token";
    /**
     * Written by the captcha controller and read both by its validator and by getVerifyCode.
     */
    public static final String USER_VERIFYCODE = "kmeb_user_verifycode";
    /**
     * The menu tree, the URL-to-id map and the privilege set all live inside one map stored under
     * this key, and the next three keys fetch them from it. The same strings appear in
     * BasicConstant and Constant, so a change must be made in all three places.
     */
    public static final String SESSION_MENUANDURLWITHUSER = "menuNavAndMenuUrl";
    public static final String SESSION_MENUANDURLWITHUSER_MENUNAV = "menuNav";
    public static final String SESSION_MENUANDURLWITHUSER_MENUURLANDIDMAP = "menuUrlIdMap";
    public static final String SESSION_MENUANDURLWITHUSER_PREVILEGECODESET = "previlegeCodeSet";
    /**
     * Held in the servlet context, so the list is shared by all sessions rather than kept per
     * user.
     */
    public static final String SERVLETCONTEXT_ALLMENUURL = "allMenuUrl";


    /**
     * Injected from the sessionway property and compared with equals. Any value other than
     * "container", including "cache" or no value, turns off every lookup.
     */
    @Value("${sessionway}")
    private String sessionWay;

    private static final String SESSIONWAY_CONTAINER = "container";
    private static final String SESSIONWAY_CACHE = "cache";

    /**
     * 从缓存或者Session中获得用户信息
     *
     * @return UserAO
     */
    public UserAO getCurrentUser() {
        if (SESSIONWAY_CONTAINER.equals(sessionWay)) {
            try {
                UserAO user = (UserAO) session.getAttribute(USER_TOKEN);
                return user;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 获取当前用户ID
     *
     * @return String
     */
    public String getCurrentUserId() {
        // Needs a user in the session and sessionWay set to "container". Otherwise getCurrentUser
        // returns null and this call throws NullPointerException.
        return getCurrentUser().getId();
    }

    /**
     * 从缓存或者Session中获得用户归属组织
     *
     * @return BaOrganization
     */
    public BaOrganization getCurrentOrganziation() {
        if (SESSIONWAY_CONTAINER.equals(sessionWay)) {
            try {
                BaOrganization org = (BaOrganization) session.getAttribute(USER_ORG);
                return org;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 获取当前用户的归属组织id
     *
     * @return 组织id
     */
    public String getCurrentOrganziationId() {
        // Has the same precondition as getCurrentUserId, applied to the organisation.
        return getCurrentOrganziation().getId();
    }

    /**
     * 从缓存或者Session中获得用户归属部门
     *
     * @return BaOrganization
     */
    public BaOrganization getCurrentDept() {
        if (SESSIONWAY_CONTAINER.equals(sessionWay)) {
            try {
                BaOrganization org = (BaOrganization) session.getAttribute(USER_DEPT);
                return org;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 从缓存或者Session中获得用户信息
     *
     * @return BaUser
     */
    public BaUser getCurrentUser(HttpServletRequest request) {
        // Reads the same USER_TOKEN key as getCurrentUser() but casts it to BaUser. Whichever of
        // the two types is not stored there fails the cast, and the catch returns null.
        // request.getSession() creates a session if none exists.
        if (SESSIONWAY_CONTAINER.equals(sessionWay)) {
            try {
                BaUser user = (BaUser) request.getSession().getAttribute(USER_TOKEN);
                return user;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Session中获得用户菜单导航树
     *
     * @return MenuNavTree
     */
    public MenuNavTree getCurrentMenuNavTree() {
        if (SESSIONWAY_CONTAINER.equals(sessionWay)) {
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> menuNavAndMenuUrl = (Map<String, Object>) session.getAttribute(SESSION_MENUANDURLWITHUSER);
                // If the enclosing map is absent, the get throws NullPointerException, which is
                // caught below. A missing map and a missing tree therefore both return null.
                MenuNavTree tree = (MenuNavTree) menuNavAndMenuUrl.get(SESSION_MENUANDURLWITHUSER_MENUNAV);
                return tree;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Session中获得用户菜单url与id的对应关系
     *
     * @return 菜单url与id的map
     */
    public Map<String, String> getCurrentMenuUrlAndIdMap() {
        if (SESSIONWAY_CONTAINER.equals(sessionWay)) {
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> menuNavAndMenuUrl = (Map<String, Object>) session.getAttribute(SESSION_MENUANDURLWITHUSER);
                @SuppressWarnings("unchecked")
                Map<String, String> menuUrlAndIdMap = (Map<String, String>) menuNavAndMenuUrl.get(SESSION_MENUANDURLWITHUSER_MENUURLANDIDMAP);
                return menuUrlAndIdMap;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * ServletContext中获得全部菜单url
     *
     * @return 字符串集合
     */
    public List<String> getAllMenuUrl() {
        if (SESSIONWAY_CONTAINER.equals(sessionWay)) {
            try {
                @SuppressWarnings("unchecked")
                List<String> allMenuUrl = (List<String>) session.getServletContext().getAttribute(SERVLETCONTEXT_ALLMENUURL);
                return allMenuUrl;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Session中获得验证码
     *
     * @return 小写的验证码
     */
    public String getVerifyCode() {
        if (SESSIONWAY_CONTAINER.equals(sessionWay)) {
            // Unlike the other getters this has no catch, so a non-String value under this key
            // throws ClassCastException.
            String code = (String)session.getAttribute(USER_VERIFYCODE);
            if(code!=null){
                // Lowercased to match the case-insensitive comparison in the captcha controller.
                return code.toLowerCase();
            }
        }
        return null;
    }

    /**
     * Session中获得用户角色列表权限
     *
     * @return 字符串集合
     */
    public Set<String> getPrevilegeCodes() {
        if (SESSIONWAY_CONTAINER.equals(sessionWay)) {
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> menuNavAndMenuUrl = (Map<String, Object>) session.getAttribute(SESSION_MENUANDURLWITHUSER);
                @SuppressWarnings("unchecked")
                Set<String> previlegeCodes = (Set<String>) menuNavAndMenuUrl.get(SESSION_MENUANDURLWITHUSER_PREVILEGECODESET);
                return previlegeCodes;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 判断是不是超级管理员
     * @return boolean
     */
    public boolean isSuperManger() {

        UserAO user = getCurrentUser();
        // Only userType 999 returns true. A missing UserAO or nested user returns false instead of
        // throwing.
        if (user != null && user.getUser() != null && 999 == user.getUser().getUserType()) {
            return true;
        }
        return false;
    }

}
