/*
 * Declares menu reads and menu-assignment writes keyed by a role, user or department id. Each kind
 * of owner has a select of BaMenu rows, a select of id strings, a delete by owner id and an add
 * that takes a string-to-string map. Users also have selects through a user-role relation, and one
 * method takes no argument and lists menu URLs.
 */
package net.pelvonia.oa.mvc.model.dao.customized;

import java.util.List;
import java.util.Map;

import net.pelvonia.oa.mvc.model.entity.gen.BaMenu;

public interface BaMenuDao {

	public List<BaMenu> selectByRoleId(String roleId);
	
	public void deleteRoleMenus(String roleId);
	
	public void addRoleMenu(Map<String,String> map);
	
	public List<BaMenu> selectByUserId(String userId);
	
	public void deleteUserMenus(String userId);
	
	public void addUserMenu(Map<String,String> map);
	
	public List<BaMenu> selectByDepId(String depId);
	
	public void deleteDepMenus(String depId);
	
	public void addDepMenu(Map<String,String> map);

	public List<BaMenu> selectByUserRoleRelation(String userId);
	
	public List<String> selectIdByRoleId(String roleId);
	
	public List<String> selectIdByUserId(String userId);
	
	public List<String> selectIdByDepId(String depId);
	
	public List<String> selectIdByUserRoleRelation(String userId);
	
	public List<BaMenu> selectIdAndLevelIdsByUserRoleRelation(String userId);
	
	public List<BaMenu> selectIdAndLevelIdsByDepId(String depId);
	
	public List<BaMenu> selectIdAndLevelIdsByUserId(String userId);
	
	/**
	 * It has no owner argument, unlike the other selects, so the result is not limited to one
	 * role, user or department.
	 */
	public List<String> selectAllMenuUrl();

}
