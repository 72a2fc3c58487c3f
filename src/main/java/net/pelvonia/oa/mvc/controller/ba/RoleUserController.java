/*
 * Renders the user-role page from two URLs, the controller root and userrole-list.html, which
 * return the same view name; no data is loaded here.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 角色用户控制器
 *
 */
@Controller
@RequestMapping("/system/userrole")
public class RoleUserController {
	@RequestMapping("/userrole-list.html")
	public String rolelist() {
		return "/core/ba/userrole/userrole-list";
	}

	@RequestMapping("")
	public String RoleList(Model model, Pager pager) {
		return "/core/ba/userrole/userrole-list";
	}
}
