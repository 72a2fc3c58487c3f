/*
 * Drives menu maintenance and menu grants through the admin's endpoints, then logs in as a user
 * who is not an admin to see what the grants open. call() posts name and value pairs and returns
 * the body as text, for pages and JSON alike, and find() locates a node by id in a returned tree.
 * Database rows are read directly with jdbc to check parent links, level paths and role links.
 */
package net.pelvonia.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Menu maintenance, and menu grants to roles, users and departments as a user who is not an admin sees them. */
public class MenuPermissionTest extends WebTestBase {

	/**
	 * Always posts, even for pages; params are read in pairs, and the body is returned whatever
	 * the status.
	 */
	private String call(MockHttpSession session, String url, String... params) throws Exception {
		MockHttpServletRequestBuilder req = post(url).session(session);
		for (int i = 0; i < params.length; i += 2)
			req.param(params[i], params[i + 1]);
		return mvc.perform(req).andReturn().getResponse().getContentAsString();
	}

	/**
	 * Depth-first search over "id" and "children"; path() yields missing nodes instead of null, so
	 * a leaf or an object without "children" simply ends the loop, and null means the id is
	 * nowhere in the tree.
	 */
	private JsonNode find(JsonNode node, String id) {
		if (id.equals(node.path("id").asText()))
			return node;
		for (JsonNode child : node.path("children")) {
			JsonNode hit = find(child, id);
			if (hit != null)
				return hit;
		}
		return null;
	}

	@Test
	public void menusAreAddedEditedAndDeletedByTheRules() throws Exception {
		MockHttpSession admin = loginAdmin();
		assertTrue(call(admin, "/system/menu").contains("/system/menu/add.do"));
		assertEquals("ok", call(admin, "/system/menu/add.do", "parentId", "m-system", "name", "mp菜单", "type", "菜单", "url", "/mp/a"));
		String id = jdbc.queryForObject("select fid from ba_menu where fname = 'mp菜单'", String.class);
		// The level ids hold the chain of ancestors above the new menu: root "0", then its parent.
		assertEquals("/0/m-system", jdbc.queryForObject("select flevel_ids from ba_menu where fid = ?", String.class, id));
		assertEquals("ok", call(admin, "/system/menu/add.do", "parentId", id, "name", "mp功能", "type", "功能"));
		String leaf = jdbc.queryForObject("select fid from ba_menu where fname = 'mp功能'", String.class);
		// A menu of type "功能" cannot take children.
		assertEquals("不能为功能点添加下级菜单！", call(admin, "/system/menu/add.do", "parentId", leaf, "name", "x", "type", "功能"));

		// Filtering by name returns a tree that keeps the matching node but leaves out unrelated
		// menus such as m-cfg-log.
		JsonNode root = new ObjectMapper().readTree(call(admin, "/system/menu/menuList", "name", "mp功能")).get(0);
		assertEquals("mp功能", find(root, leaf).path("name").asText());
		assertNull(find(root, "m-cfg-log"));

		// parentId "0" is sent, yet the check below finds the parent still m-system, so update
		// does not move the menu.
		assertEquals("ok", call(admin, "/system/menu/update.do", "id", id, "name", "mp改名", "parentId", "0"));
		assertEquals("m-system", jdbc.queryForObject("select fparent_id from ba_menu where fid = ?", String.class, id));
		// Renaming a menu rebuilds the level place of its child.
		assertEquals("/菜单/系统管理/mp改名", jdbc.queryForObject("select flevel_place from ba_menu where fid = ?", String.class, leaf));

		// Deletion is refused while a child exists, for the root "0", and while a role still holds
		// the menu; forceDelete then removes the role links along with the menu.
		assertEquals("请先将子菜单删除！", call(admin, "/system/menu/delete.do", "id", id));
		assertEquals("根菜单不能删除", call(admin, "/system/menu/delete.do", "id", "0"));
		jdbc.update("insert into ba_role (fid, fname, ftype) values ('r-mpm', 'mpm', '1')");
		assertEquals("ok", call(admin, "/system/menu/updateRoleMenus", "roleId", "r-mpm", "menuIds", leaf));
		assertEquals("当前菜单有业务绑定，不能删除！", call(admin, "/system/menu/delete.do", "id", leaf));
		assertEquals("ok", call(admin, "/system/menu/forceDelete.do", "id", leaf));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from ba_role_menu where menu_id = ?", Integer.class, leaf));
		assertEquals("ok", call(admin, "/system/menu/delete.do", "id", id));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from ba_menu where fid = ?", Integer.class, id));
	}

	@Test
	public void aUserWhoIsNotAnAdminGetsOnlyTheGrantedMenus() throws Exception {
		// The department, user and role created here let each of the three grant kinds be given
		// separately below.
		jdbc.update("insert into ba_organization (fid, fname, ftype, fparent_id, forg_id) values ('dept-mpp', 'mp部门', '2', 'org-root', 'org-root')");
		jdbc.update("insert into ba_user (fid, fuser_name, freal_name, fpassword, fis_active, forg_id, fdept_id, fuser_type, forderby)"
				+ " values ('u-mpp', 'u-mpp', 'mp用户', md5('mppass1'), '1', 'org-root', 'dept-mpp', 1, 1)");
		jdbc.update("insert into ba_role (fid, fname, ftype) values ('r-mpp', 'mpp', '1')");
		jdbc.update("insert into ba_user_role (id, user_id, role_id) values ('ur-mpp', 'u-mpp', 'r-mpp')");
		MockHttpSession admin = loginAdmin();
		assertTrue(call(admin, "/system/menu/roleMenuSet.html").contains("保存权限"));
		// Each grant kind gets a different menu, so the index can show that role, user and
		// department grants all reach the user.
		assertEquals("ok", call(admin, "/system/menu/updateRoleMenus", "roleId", "r-mpp", "menuIds", "m-cfg-log"));
		assertEquals("ok", call(admin, "/system/menu/updateUserMenus", "userId", "u-mpp", "menuIds", "m-cfg-param"));
		assertEquals("ok", call(admin, "/system/menu/updateDepMenus", "depId", "dept-mpp", "menuIds", "m-cfg-info"));
		ObjectMapper json = new ObjectMapper();
		JsonNode tree = json.readTree(call(admin, "/system/menu/getRoleMenuTree", "roleId", "r-mpp"));
		assertTrue(find(tree, "m-cfg-log").path("checked").asBoolean());
		// The role tree marks only the role's own grant, not the one given to the user.
		assertFalse(find(tree, "m-cfg-param").path("checked").asBoolean());
		assertTrue(find(json.readTree(call(admin, "/system/menu/getUserMenuTree", "userId", "u-mpp")), "m-cfg-param").path("checked").asBoolean());
		assertTrue(find(json.readTree(call(admin, "/system/menu/getDepMenuTree", "depId", "dept-mpp")), "m-cfg-info").path("checked").asBoolean());

		MockHttpSession user = login("u-mpp", "mppass1");
		String index = call(user, "/system/index.html");
		assertTrue(index.contains("日志查询") && index.contains("系统参数") && index.contains("系统信息"));
		assertFalse(index.contains("IP白名单") || index.contains("菜单管理"));
		// A page whose menu was not granted renders the deny view.
		mvc.perform(get("/system/IPlimit").session(user)).andExpect(view().name("/core/common/previl-deny"));
		mvc.perform(get("/system/log").session(user)).andExpect(view().name("/core/ba/log/logallandsearchlist"));
		// the edit forms of the screen show only with the granted code param-edit
		assertFalse(call(user, "/system/systemParam").contains("systemParamsave"));
		call(admin, "/system/menu/updateUserMenus", "userId", "u-mpp", "menuIds", "m-cfg-param,m-cfg-param-edit");
		// The index is fetched again after the grant change, before the check that depends on it.
		call(user, "/system/index.html");
		assertTrue(call(user, "/system/systemParam").contains("systemParamsave"));
		// an empty grant list takes every grant away
		call(admin, "/system/menu/updateRoleMenus", "roleId", "r-mpp", "menuIds", "");
		call(user, "/system/index.html");
		// With the role grant gone, the log page is denied too.
		mvc.perform(get("/system/log").session(user)).andExpect(view().name("/core/common/previl-deny"));
	}
}
