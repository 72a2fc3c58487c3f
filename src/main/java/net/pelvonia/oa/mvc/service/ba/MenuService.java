/*
 * Contract for maintaining menus and for the menu assignments of roles, users and departments. It
 * covers paged menu listing, add, update and two delete variants, plus the navigation data and
 * menu URLs for a user and department. Each assignment kind pairs a call that returns a
 * MenuNavTree with a call that takes an array of menu ids.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;

import java.util.List;
import java.util.Map;

import net.pelvonia.oa.mvc.model.entity.MenuNavTree;
import net.pelvonia.oa.mvc.model.entity.gen.BaMenu;

public interface MenuService {

	public Object getMenuList(Pager pager, BaMenu menu);

	public String add(BaMenu menu); 

	public void update(BaMenu menu);

	public String delete(String id);

	public String forceDelete(String id);
	
	public Map<String, Object> getMenuNavAndMenuUrl(String userId, String depId,String type);

	public MenuNavTree getRoleMenuTree(String roleId);

	public void updateRoleMenus(String roleId, String[] menuIds);

	/**
	 * 获取用户权限
	 * @param userId
	 * @return
	 */
	public MenuNavTree getUserMenuTree(String userId);
	
	/**
	 * 修改用户权限
	 * @param userId
	 * @param menuIds
	 */
	public void updateUserMenus(String userId, String[] menuIds);
	
	/**
	 * 获取部门权限
	 * @param depId
	 * @return
	 */
	public MenuNavTree getDepMenuTree(String depId);

	/**
	 * 修改部门权限
	 * @param depId
	 * @param menuIds
	 */
	public void updateDepMenus(String depId, String[] menuIds);
	
	public List<String> getAllMenuUrl();

}
