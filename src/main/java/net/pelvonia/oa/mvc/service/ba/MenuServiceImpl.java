/*
 * Manages a menu hierarchy stored as rows, each carrying a parent id, a "/"-joined path of
 * ancestor ids (levelIds) and a matching path of ancestor names (levelPlace), with the root row
 * keyed "0". Trees are built by starting at the root and recursively moving rows whose parent id
 * equals the node's id out of one shared, shrinking list. Which rows enter that list depends on
 * the user: type-999 users get every menu, while others are limited to ids held in the current
 * user's menu map from UserUtils. The add, update and delete methods keep the two path columns
 * consistent and refuse to orphan children or break user, role and organization grants.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.model.dao.customized.BaMenuDao;
import net.pelvonia.oa.mvc.model.dao.gen.BaMenuMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaOrganizationMenuMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaRoleMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaRoleMenuMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserMenuMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserRoleMapper;
import net.pelvonia.oa.mvc.model.entity.MenuNavTree;
import net.pelvonia.oa.mvc.model.entity.MenuTree;
import net.pelvonia.oa.mvc.model.entity.gen.BaMenu;
import net.pelvonia.oa.mvc.model.entity.gen.BaMenuExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaOrganizationMenuExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaRoleMenuExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.model.entity.gen.BaUserMenuExample;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class MenuServiceImpl implements MenuService {
	@Resource
	private BaMenuMapper menuMapper;
	@Resource
	private BaMenuDao menuDao;
	@Resource
	private UserUtils userUtils;
	@Resource
	private BaUserMenuMapper userMenuMapper;
	@Resource
	private BaRoleMenuMapper roleMenuMapper;
	@Resource
	private BaOrganizationMenuMapper organizationMenuMapper;
	@Resource
	private BaUserRoleMapper userRoleMapper;
	@Resource
	private BaRoleMapper roleMapper;
	@Resource
	private BaUserMapper userMapper;

	/**
	 * 操作类型：菜单、菜单导航、权限
	 */
	private enum OPType {
		MENU, NAV, AUTH
	};

	/**
	 * 获取数据库中存在的菜单列表(菜单管理使用)
	 */
	@Override
	public List<MenuTree> getMenuList(Pager pager, BaMenu queryMenu) {
		// The pager is not used; the result is always a one-element list holding the root tree.
		MenuTree tree = getCurUserMenuTree(queryMenu);
		List<MenuTree> list = new ArrayList<MenuTree>();
		list.add(tree);
		return list;
	}

	private MenuTree getCurUserMenuTree(BaMenu queryMenu) {
		// The root row "0" is always the tree's top node, so a user with no visible menus still
		// gets a tree with just the root.
		BaMenu menu = menuMapper.selectByPrimaryKey("0");
		MenuTree tree = new MenuTree(menu, false);
		List<BaMenu> menus = getCurUserMenus(queryMenu, OPType.MENU);
		if (menus == null || menus.size() <= 0)
			return tree;
		this.packageCurMenuTree(tree, menus);
		return tree;
	}

	/**
	 * Recursion consumes the shared list: matched rows are removed so each row is attached once
	 * and deeper levels scan fewer rows. Rows whose parent never enters the tree stay in the list
	 * and are left out. Child order follows list order, which getMenusByMenuIds sorts by
	 * forder_index.
	 */
	private void packageCurMenuTree(MenuTree tree, List<BaMenu> menus) {
		if (menus == null || menus.size() <= 0)
			return;
		List<MenuTree> children = tree.getChildren();
		Iterator<BaMenu> iterator = menus.iterator();
		while (iterator.hasNext()) {
			BaMenu menu = iterator.next();
			if (tree.getId().equals(menu.getParentId())) {
				iterator.remove();
				MenuTree menuTree = new MenuTree(menu, false);
				children.add(menuTree);
			}
		}
		if (children == null || children.size() <= 0)
			return;
		for (MenuTree menuTree : children) {
			// Every child receives the same list, already stripped of this level's rows.
			packageCurMenuTree(menuTree, menus);
		}
	}

	@Override
	public String add(BaMenu menu) {
		// Failures are reported as message strings rather than exceptions; callers treat "ok" as
		// success.
		if (menu == null || menu.getParentId() == null)
			return "保存失败！";
		BaMenu parentMenu = menuMapper.selectByPrimaryKey(menu.getParentId());
		if (parentMenu == null || parentMenu.getType() == null)
			return "保存失败！";
		// A parent of type "功能" is refused, so that type is always a leaf.
		if (parentMenu.getType().equals("功能"))
			return "不能为功能点添加下级菜单！";
		// Both paths extend the parent's own paths: a parent with levelIds "0/a" and id "b" gives
		// the child "0/a/b", and its levelPlace likewise ends with the parent's name.
		String levelIds = parentMenu.getLevelIds() + "/" + parentMenu.getId();
		String levelPlace = parentMenu.getLevelPlace() + "/" + parentMenu.getName();
		// Any id the caller supplied is replaced by a fresh UUID.
		menu.setId(AppUtil.getUUID());
		menu.setLevelIds(levelIds);
		menu.setLevelPlace(levelPlace);
		menuMapper.insert(menu);
		return "ok";
	}

	@Override
	public void update(BaMenu menu) {
		BaMenu oldMenu = menuMapper.selectByPrimaryKey(menu.getId());
		// Parent and path fields always come from the stored row, so an update can rename a menu
		// but never move it.
		menu.setParentId(oldMenu.getParentId());
		menu.setLevelIds(oldMenu.getLevelIds());
		menu.setLevelPlace(oldMenu.getLevelPlace());
		// The root is left unchanged; the check comes before any write.
		if (menu.getId().equals("0"))
			return; // 不能编辑根层级
		// Only non-null fields of the incoming menu are written.
		menuMapper.updateByPrimaryKeySelective(menu);
		// 修改层级位置(菜单名称层级位置)
		String oldLevelPlace = oldMenu.getLevelPlace() + "/" + oldMenu.getName();
		String newLevelPlace = menu.getLevelPlace() + "/" + menu.getName();
		// Descendants are found by the prefix "levelIds/id", and their name paths are rewritten
		// from "old path/old name" to "old path/new name".
		String levelIdsQur = oldMenu.getLevelIds() + "/" + oldMenu.getId();
		BaMenuExample menuExample = new BaMenuExample();
		menuExample.createCriteria().andLevelIdsLike(levelIdsQur + "%");
		List<BaMenu> menus = menuMapper.selectByExample(menuExample);
		for (BaMenu baMenu : menus) {
			String levelPlace = null;
			// A descendant's longer path keeps its tail after the old prefix: renaming "用户" under
			// "根/系统" turns a grandchild path "根/系统/用户/子" into "根/系统/人员/子", while a direct child's
			// path, equal to "根/系统/用户", becomes "根/系统/人员".
			if (baMenu.getLevelPlace().length() > oldLevelPlace.length())
				levelPlace = newLevelPlace + baMenu.getLevelPlace().substring(oldLevelPlace.length());
			else
				levelPlace = newLevelPlace;
			baMenu.setLevelPlace(levelPlace);
			menuMapper.updateByPrimaryKeySelective(baMenu);
		}
	}

	@Override
	public String delete(String id) {
		if (id.equals("0"))
			return "根菜单不能删除";
		/* 判断是否有用户或角色或组织权限关联 */
		BaMenuExample menuExample = new BaMenuExample();
		// A LIKE on "%id%" counts every row whose ancestor path contains this id, so any menu with
		// descendants is refused.
		menuExample.createCriteria().andLevelIdsLike("%" + id + "%");
		int count = menuMapper.countByExample(menuExample);
		if (count > 0)
			return "请先将子菜单删除！";
		// 被用户关联，不能删除
		BaUserMenuExample userMenuExample = new BaUserMenuExample();
		// Each of the three grant checks blocks the delete on its own and returns the same
		// message.
		userMenuExample.createCriteria().andMenuIdEqualTo(id);
		int countByUserMenu = userMenuMapper.countByExample(userMenuExample);
		if (countByUserMenu > 0)
			return "当前菜单有业务绑定，不能删除！";
		// 被角色关联，不能删除
		BaRoleMenuExample roleMenuExample = new BaRoleMenuExample();
		roleMenuExample.createCriteria().andMenuIdEqualTo(id);
		int countByRoleMenu = roleMenuMapper.countByExample(roleMenuExample);
		if (countByRoleMenu > 0)
			return "当前菜单有业务绑定，不能删除！";
		// 被组织关联，不能删除
		BaOrganizationMenuExample organizationMenuExample = new BaOrganizationMenuExample();
		organizationMenuExample.createCriteria().andMenuIdEqualTo(id);
		int countByOrganizationMenu = organizationMenuMapper.countByExample(organizationMenuExample);
		if (countByOrganizationMenu > 0)
			return "当前菜单有业务绑定，不能删除！";
		// 删除菜单
		menuMapper.deleteByPrimaryKey(id);
		return "ok";
	}

	@Override
	public String forceDelete(String id) {
		if (id.equals("0"))
			return "根菜单不能删除";
		/* 判断是否有用户或角色或组织权限关联 */
		BaMenuExample menuExample = new BaMenuExample();
		// The same descendant check as delete runs first, so a forced delete still never leaves
		// rows pointing at a missing parent.
		menuExample.createCriteria().andLevelIdsLike("%" + id + "%");
		int count = menuMapper.countByExample(menuExample);
		if (count > 0)
			return "请先将子菜单删除！";
		/* 删除权限关联 */
		// 删除用户关联
		BaUserMenuExample userMenuExample = new BaUserMenuExample();
		userMenuExample.createCriteria().andMenuIdEqualTo(id);
		// Grants by users, roles and organizations are removed before the menu row itself.
		userMenuMapper.deleteByExample(userMenuExample);
		// 删除角色关联
		BaRoleMenuExample roleMenuExample = new BaRoleMenuExample();
		roleMenuExample.createCriteria().andMenuIdEqualTo(id);
		roleMenuMapper.deleteByExample(roleMenuExample);
		// 删除组织关联
		BaOrganizationMenuExample organizationMenuExample = new BaOrganizationMenuExample();
		organizationMenuExample.createCriteria().andMenuIdEqualTo(id);
		organizationMenuMapper.deleteByExample(organizationMenuExample);

		/* 删除菜单 */
		menuMapper.deleteByPrimaryKey(id);
		return "ok";
	}

	/**
	 * 获取当前用户菜单树(树形菜单)，所发放的权限(菜单url权限)
	 */
	@Override
	public Map<String, Object> getMenuNavAndMenuUrl(String userId,String depId,String type) {
		// The result map carries three keys: "menuNav" (the tree), "menuUrlIdMap" (menu id to url)
		// and "previlegeCodeSet".
		Map<String, Object> menuNavAndMenuUrl = new HashMap<String, Object>();
		Map<String, String> menuUrlIdMap = new HashMap<String, String>(); // id -- url
		Set<String> previlegeCodes = new HashSet<String>(); // 操作权限标识

		// This may be null when no menus are found; the packing method returns early on null and
		// leaves only the root.
		List<BaMenu> menus = getInitMenus(userId,depId,type);
		BaMenu menu = menuMapper.selectByPrimaryKey("0");
		MenuNavTree tree = new MenuNavTree(menu, false, "open");
		packageMenuNavAndMenuUrl(tree, menus, menuUrlIdMap, previlegeCodes);

		menuNavAndMenuUrl.put("menuNav", tree);
		menuNavAndMenuUrl.put("menuUrlIdMap", menuUrlIdMap);
		menuNavAndMenuUrl.put("previlegeCodeSet", previlegeCodes);
		return menuNavAndMenuUrl;
	}
	/**
	 * 获取要初始化的菜单
	 * @param userId
	 * @param depId
	 * @param type ：user,role
	 */
	private List<BaMenu> getInitMenus(String userId,String depId,String type){
		List<BaMenu> menus = new ArrayList<BaMenu>();
		// Only "user" loads that user's menus; any other value loads the menus of role "1", and
		// userId and depId are then not used.
		if(type.equals("user")){//如果是查询用户权限菜单
			if (this.isAdminWithUserId(userId))
				menus.addAll(menuMapper.selectByExample(null));
			else {
				// Non-admin grants are the union of role, department and direct user grants;
				// duplicates collapse in the sets below.
				menus.addAll(menuDao.selectIdAndLevelIdsByUserRoleRelation(userId));
				menus.addAll(menuDao.selectIdAndLevelIdsByDepId(depId));
				menus.addAll(menuDao.selectIdAndLevelIdsByUserId(userId));
			}	
		}else{//如果是查询角色权限菜单
			menus.addAll(menuDao.selectByRoleId("1"));
		}
		// Each granted row adds its own id plus every id on its levelIds path, so ancestors are
		// loaded and the tree reaches them from the root; levelIds "0/a/b" adds "0", "a" and "b".
		Set<String> menuIds=new HashSet<String>();
		Set<String> levelIds = new HashSet<String>();
		if (menus != null && menus.size() > 0) {
			for (BaMenu menu : menus) {
				levelIds.add(menu.getLevelIds());
				menuIds.add(menu.getId());
			}
		}
		if (levelIds != null && levelIds.size() > 0) {
			for (String levelId : levelIds) {
				if (levelId == null)
					continue;
				String[] split = levelId.split("/");
				for (String segment : split) {
					menuIds.add(segment);
				}
			}
		}
		List<String> menuIdList = new ArrayList<String>();
		menuIdList.addAll(menuIds);
		// Full rows are reloaded in forder_index order; null comes back when no id was collected.
		return this.getMenusByMenuIds(menuIdList);
	}
	/**
	 * Every row matched under a node records its url and privilege code, but only type "菜单" rows
	 * become tree children. Rows under any other type are never matched, so they appear in neither
	 * the tree nor the maps.
	 */
	private void packageMenuNavAndMenuUrl(MenuNavTree tree, List<BaMenu> menus, Map<String, String> menuUrlIdMap,
			Set<String> previlegeCodes) {
		int flag = 0;
		String state = "closed";
		if (menus == null || menus.size() <= 0)
			return;
		List<MenuNavTree> children = tree.getChildren();
		Iterator<BaMenu> iterator = menus.iterator();
		while (iterator.hasNext()) {
			BaMenu menu = iterator.next();
			if (tree.getId().equals(menu.getParentId())) {
				iterator.remove();
				MenuNavTree menuNavTree = new MenuNavTree(menu, false, "closed");
				if (menu.getType().equals("菜单"))
					children.add(menuNavTree);
				menuUrlIdMap.put(menu.getId(), menu.getUrl()); // id--url 类型
				previlegeCodes.add(menu.getPrevilegeCode());
			}
		}
		// A node with no menu children is marked "open".
		if (children == null || children.size() <= 0) {
			tree.setState("open");
			return;
		}
		tree.getAttributes().put("type", "parent");
		for (MenuNavTree menuNavTree : children) {
			// Among siblings only the first is "open": with three children the states are open,
			// closed, closed.
			if (++flag != 1)
				state = "closed";
			else
				state = "open";
			menuNavTree.setState(state);
			packageMenuNavAndMenuUrl(menuNavTree, menus, menuUrlIdMap, previlegeCodes);
		}
	}

	/**
	 * 获取角色菜单权限树
	 */
	@Override
	public MenuNavTree getRoleMenuTree(String id) {
		// Ids already granted to the role; they become the checked nodes.
		List<BaMenu> menus = menuDao.selectByRoleId(id);
		List<String> menuIds = new ArrayList<String>();
		if (menus != null && menus.size() > 0) {
			for (BaMenu baMenu : menus) {
				menuIds.add(baMenu.getId());
			}
		}
		BaMenu menu = new BaMenu();
		// For non-admins this limits the candidate tree to inheritable menus; admins see all
		// menus.
		menu.setIsInheritable(1);//状态1的才能继承
		MenuNavTree tree = this.getCurUserMenuNavTree(menu,OPType.AUTH);
		this.checkRelationTree(tree, menuIds);
		return tree;
	}

	@Override
	public void updateRoleMenus(String roleId, String[] selectedMenuIds) {
		// Replaces the role's grants: all existing rows are deleted first, so a null array clears
		// every grant. Repeated ids in the array each insert a row with its own UUID.
		menuDao.deleteRoleMenus(roleId);
		if (selectedMenuIds != null) {
			for (String menuId : selectedMenuIds) {
				String id = AppUtil.getUUID();
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("roleId", roleId);
				map.put("menuId", menuId);
				menuDao.addRoleMenu(map);
			}
		}
	}

	/**
	 * 获取用户菜单权限树
	 */
	@Override
	public MenuNavTree getUserMenuTree(String id) {
		List<BaMenu> menus = menuDao.selectByUserId(id);
		List<String> menuIds = new ArrayList<String>();
		for (BaMenu baMenu : menus) {
			menuIds.add(baMenu.getId());
		}
		BaMenu menu = new BaMenu();
		menu.setIsInheritable(1);//状态1的才能继承
		MenuNavTree tree = this.getCurUserMenuNavTree(menu,OPType.AUTH);
		this.checkRelationTree(tree, menuIds);
		return tree;
	}

	@Override
	public void updateUserMenus(String userId, String[] selectedMenuIds) {
		// Same replace-all rule as updateRoleMenus, applied to one user's grants.
		menuDao.deleteUserMenus(userId);
		if (selectedMenuIds != null) {
			for (String menuId : selectedMenuIds) {
				String id = AppUtil.getUUID();
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("userId", userId);
				map.put("menuId", menuId);
				menuDao.addUserMenu(map);
			}
		}
	}

	/**
	 * 获取部门菜单权限树
	 */
	@Override
	public MenuNavTree getDepMenuTree(String id) {
		List<BaMenu> menus = menuDao.selectByDepId(id);
		List<String> menuIds = new ArrayList<String>();
		for (BaMenu baMenu : menus) {
			menuIds.add(baMenu.getId());
		}
		BaMenu menu = new BaMenu();
		menu.setIsInheritable(1);//状态1的才能继承
		MenuNavTree tree = this.getCurUserMenuNavTree(menu,OPType.AUTH);
		this.checkRelationTree(tree, menuIds);
		return tree;
	}

	@Override
	public void updateDepMenus(String depId, String[] selectedMenuIds) {
		// Same replace-all rule, applied to a department's grants under the key "orgId".
		menuDao.deleteDepMenus(depId);
		if (selectedMenuIds != null) {
			for (String menuId : selectedMenuIds) {
				String id = AppUtil.getUUID();
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("orgId", depId);
				map.put("menuId", menuId);
				menuDao.addDepMenu(map);
			}

		}
	}

	/* 判断当前菜单是否关联过来 */
	private void checkRelationTree(MenuNavTree tree, List<String> menuIds) {
		// Marks granted nodes checked and tags every node that has children as a "parent".
		if (menuIds.contains(tree.getId())) {
			tree.setChecked(true);
		}
		if (tree == null || tree.getChildren() == null || tree.getChildren().size() <= 0)
			return;
		tree.getAttributes().put("type", "parent");
		for (MenuNavTree menuNavTree : tree.getChildren()) {
			this.checkRelationTree(menuNavTree, menuIds);
		}
	}

	/**
	 * Builds the same root-anchored tree as getCurUserMenuTree, but with nav nodes that all start
	 * "open".
	 */
	private MenuNavTree getCurUserMenuNavTree(BaMenu queryMenu,OPType opType) {
		BaMenu menu = menuMapper.selectByPrimaryKey("0");
		MenuNavTree tree = new MenuNavTree(menu, false, "open");
		List<BaMenu> menus = getCurUserMenus(queryMenu,opType);
		if (menus != null && menus.size() > 0) {
			this.packageCurUserMenuNavTree(tree, menus);
			return tree;
		}

		return tree;
	}

	private void packageCurUserMenuNavTree(MenuNavTree tree, List<BaMenu> menus) {
		if (menus == null || menus.size() <= 0)
			return;
		List<MenuNavTree> children = tree.getChildren();
		Iterator<BaMenu> iterator = menus.iterator();
		while (iterator.hasNext()) {
			BaMenu menu = iterator.next();
			if (tree.getId().equals(menu.getParentId())) {
				iterator.remove();
				MenuNavTree menuNavTree = new MenuNavTree(menu, false, "open");
				children.add(menuNavTree);
			}
		}
		if (children == null || children.size() <= 0)
			return;
		for (MenuNavTree menuNavTree : children) {
			this.packageCurUserMenuNavTree(menuNavTree, menus);
		}
	}

	@Override
	public List<String> getAllMenuUrl() {
		return menuDao.selectAllMenuUrl();
	}

	/**
	 * 获取当前用户的菜单
	 */
	private List<BaMenu> getCurUserMenus(BaMenu queryMenu,OPType opType) {
		// Access comes from the current user: admins get every menu id, others the key set of
		// their session's id-to-url map. A null map returns null.
		String curUserId = userUtils.getCurrentUser().getId();
		Boolean isAdmin = this.isAdminWithUserId(curUserId);
		List<String> curUserMenuIds = new ArrayList<String>();
		if (!isAdmin) {
			Map<String, String> currentMenuUrlAndIdMap = userUtils.getCurrentMenuUrlAndIdMap(); // id --url 类型
			if (currentMenuUrlAndIdMap == null || currentMenuUrlAndIdMap.keySet() == null)
				return null;
			Set<String> keySet = currentMenuUrlAndIdMap.keySet();
			curUserMenuIds.addAll(keySet);
		} else {
			List<BaMenu> menus = menuMapper.selectByExample(null);
			for (BaMenu baMenu : menus) {
				curUserMenuIds.add(baMenu.getId());
			}
		}
		/* 开始按条件进行过滤 */
		if (curUserMenuIds != null && curUserMenuIds.size() > 0) {
			// With a query menu, AUTH and MENU run different searches; NAV runs none, so its list
			// is cleared and the result is null.
			if (queryMenu != null) {
				List<BaMenu> menusByCriteria = null;
				if(opType==OPType.AUTH){
					menusByCriteria = getMenusByAuthAndCriteria(queryMenu);
				}else if(opType == OPType.MENU){
					menusByCriteria = getMenusByCriteria(queryMenu);
				}
				
				if (menusByCriteria != null && menusByCriteria.size() > 0) {
					/* 将获得的所有menu中与 当前用户权限匹配的id 追加到新的集合中 */
					Set<String> matchedMenuIds = new HashSet<String>();
					for (BaMenu baMenu : menusByCriteria) {
						if (curUserMenuIds.contains(baMenu.getId())) {
							// Matches the user can access are kept together with all their
							// ancestors, so the filtered tree stays connected to the root.
							String[] split = baMenu.getLevelIds().split("/");
							for (String segment : split) {
								matchedMenuIds.add(segment);
							}
							matchedMenuIds.add(baMenu.getId());
						}
					}
					curUserMenuIds.clear();
					curUserMenuIds.addAll(matchedMenuIds);
				} else {
					curUserMenuIds.clear();
				}
			}
			// A null queryMenu skips filtering and returns every menu the user can access.
			return getMenusByMenuIds(curUserMenuIds);
		}
		return null;
	}

	/**
	 * 查询时需要，isInheritable必须为1的才能被继承的权限
	 * 
	 * @param menu
	 */
	private List<BaMenu> getMenusByAuthAndCriteria(BaMenu menu) {
		BaMenuExample example = new BaMenuExample();
		BaMenuExample.Criteria criteria = example.createCriteria();
		// The isInheritable filter applies only to non-admins.
		if (menu.getIsInheritable() != null && !this.isAdminWithUserId(userUtils.getCurrentUser().getId()))
			criteria.andIsInheritableEqualTo(menu.getIsInheritable());
		return menuMapper.selectByExample(example);
	}

	/**
	 * 查询时需要，按条件查询
	 * 
	 * @param menu
	 */
	private List<BaMenu> getMenusByCriteria(BaMenu menu) {
		BaMenuExample example = new BaMenuExample();
		if (menu != null) {
			BaMenuExample.Criteria criteria1 = example.createCriteria();
			// Two OR'd groups share the same type, previlege and inheritable filters. A name
			// matches either a row's own name or any ancestor name in its levelPlace, so a search
			// returns the matching menus and all their descendants.
			BaMenuExample.Criteria criteria2 = example.or();
			if (!StringUtils.isBlank(menu.getName())) {
				criteria1.andLevelPlaceLike("%" + menu.getName() + "%");
				criteria2.andNameLike("%" + menu.getName() + "%");
			}
			if (!StringUtils.isBlank(menu.getType())) {
				criteria1.andTypeEqualTo(menu.getType());
				criteria2.andTypeEqualTo(menu.getType());
			}
			if (menu.getNeedPrevilege() != null) {
				criteria1.andNeedPrevilegeEqualTo(menu.getNeedPrevilege());
				criteria2.andNeedPrevilegeEqualTo(menu.getNeedPrevilege());
			}
			if (menu.getIsInheritable() != null) {
				criteria1.andIsInheritableEqualTo(menu.getIsInheritable());
				criteria2.andIsInheritableEqualTo(menu.getIsInheritable());
			}
		}
		return menuMapper.selectByExample(example);
	}

	/**
	 * 判断指定用户是不是系统管理员
	 */
	private Boolean isAdminWithUserId(String userId) {
		Boolean isAdmin = false;
		BaUser user = userMapper.selectByPrimaryKey(userId);
		if (user == null)
			return isAdmin;
		// A missing user counts as non-admin.
		if (user.getUserType().intValue() == 999) { // 系统管理员
			return true;
		}
		return isAdmin;
	}

	/**
	 * 根据menuIds查询lis<BaMenu>
	 * 
	 * @param menuIds
	 */
	private List<BaMenu> getMenusByMenuIds(List<String> menuIds) {
		// Empty input yields null rather than an empty list, and callers check for null.
		if (menuIds == null || menuIds.size() <= 0)
			return null;
		BaMenuExample menuExample = new BaMenuExample();
		// This order becomes sibling order in every tree built from the result.
		menuExample.setOrderByClause("forder_index asc");
		menuExample.createCriteria().andIdIn(menuIds);
		return menuMapper.selectByExample(menuExample);
	}
}
