/*
 * Menu administration and menu permissions: CRUD on menus, plus loading a checkable menu tree and
 * replacing the menu set for a role, a user or a department. The .do and update endpoints write
 * plain text straight to the response writer, and the tree endpoints return MenuNavTree as JSON.
 * Comma-separated menu ids are turned into arrays by split before they reach MenuService.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import net.pelvonia.oa.mvc.model.entity.MenuNavTree;
import net.pelvonia.oa.mvc.model.entity.gen.BaMenu;
import net.pelvonia.oa.mvc.service.ba.MenuService;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 菜单管理与菜单权限（角色、用户、部门）
 */
@Controller
@RequestMapping("/system/menu")
public class MenuController {

	@Resource
	private MenuService menuService;

	@RequestMapping("")
	public String menu() {
		return "/core/ba/menu/menu";
	}

	@ResponseBody
	@RequestMapping("menuList")
	public Object menuList(Pager pager, BaMenu menu) {
		return menuService.getMenuList(pager, menu);
	}

	@RequestMapping("add.do")
	public void add(BaMenu menu, HttpServletResponse response) throws IOException {
		// Writes whatever string the service returns. add, delete and forceDelete all pass the
		// service's text back unchanged.
		response.getWriter().write(menuService.add(menu));
	}

	@RequestMapping("update.do")
	public void update(BaMenu menu, HttpServletResponse response) throws IOException {
		menuService.update(menu);
		// "ok" is written whenever update returns without throwing; no result from the service is
		// checked.
		response.getWriter().write("ok");
	}

	@RequestMapping("delete.do")
	public void delete(String id, HttpServletResponse response) throws IOException {
		response.getWriter().write(menuService.delete(id));
	}

	@RequestMapping("forceDelete.do")
	public void forceDelete(String id, HttpServletResponse response) throws IOException {
		response.getWriter().write(menuService.forceDelete(id));
	}

	@RequestMapping("roleMenuSet.html")
	public String roleMenuSet() {
		return "/core/ba/menu/roleMenuSet";
	}

	@ResponseBody
	@RequestMapping("getRoleMenuTree")
	public MenuNavTree getRoleMenuTree(String roleId) {
		return menuService.getRoleMenuTree(roleId);
	}

	@RequestMapping("updateRoleMenus")
	public void updateRoleMenus(String roleId, String menuIds, HttpServletResponse response) throws IOException {
		// split runs before the service call, so updateRoleMenus receives null, not an empty
		// array, when menuIds is blank.
		menuService.updateRoleMenus(roleId, split(menuIds));
		response.getWriter().write("ok");
	}

	@ResponseBody
	@RequestMapping("getUserMenuTree")
	public MenuNavTree getUserMenuTree(String userId) {
		return menuService.getUserMenuTree(userId);
	}

	@RequestMapping("updateUserMenus")
	public void updateUserMenus(String userId, String menuIds, HttpServletResponse response) throws IOException {
		menuService.updateUserMenus(userId, split(menuIds));
		response.getWriter().write("ok");
	}

	@ResponseBody
	@RequestMapping("getDepMenuTree")
	public MenuNavTree getDepMenuTree(String depId) {
		return menuService.getDepMenuTree(depId);
	}

	@RequestMapping("updateDepMenus")
	public void updateDepMenus(String depId, String menuIds, HttpServletResponse response) throws IOException {
		menuService.updateDepMenus(depId, split(menuIds));
		response.getWriter().write("ok");
	}

	private String[] split(String ids) {
		// Splits on commas only, without trimming: "a,b" gives ["a","b"] and "a, b" gives ["a","
		// b"]. Null or blank input gives null.
		return StringUtils.isNotBlank(ids) ? ids.split(",") : null;
	}
}
