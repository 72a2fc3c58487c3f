/*
 * Renders the main page. It reads the logged-in user, asks MenuService for that user's menu
 * navigation and allowed URLs, and stores the full result in the session. Only the navigation part
 * and the user go into the model.
 */
package net.pelvonia.oa.mvc.controller.ba;

import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpSession;

import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.controller.gen.MVCViewName;
import net.pelvonia.oa.mvc.model.entity.UserAO;
import net.pelvonia.oa.mvc.service.ba.MenuService;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 首页：取当前用户的菜单与权限放入session
 */
@Controller
public class IndexController {
	@Resource
	private MenuService menuService;
	@Resource
	private UserUtils userUtils;

	@RequestMapping("/system/index.html")
	public String index(HttpSession session, Model model) {
		// Assumes a logged-in user; a null result fails with NullPointerException on the next
		// line.
		UserAO user = userUtils.getCurrentUser();
		Map<String, Object> menuNavAndMenuUrl = menuService.getMenuNavAndMenuUrl(user.getId(), user.getUser().getDeptId(), user.getType());
		session.setAttribute(UserUtils.SESSION_MENUANDURLWITHUSER, menuNavAndMenuUrl);
		model.addAttribute("menuNav", menuNavAndMenuUrl.get(UserUtils.SESSION_MENUANDURLWITHUSER_MENUNAV));
		model.addAttribute("user", user);
		return MVCViewName.CORE_BA_INDEX.toString();
	}
}
