/*
 * Tests the role, user-role and user-group admin endpoints through the admin session. Users, roles
 * and links are often inserted straight into ba_user, ba_role and ba_user_role to set up a case.
 * Then an endpoint is called and its reply text or JSON, or the resulting rows, are checked. Group
 * endpoints reply with plain text, "ok" or a message; role endpoints mostly reply with JSON.
 */
package net.pelvonia.oa.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class RoleGroupAdminTest extends AdminTestBase {

	/**
	 * Inserts a type 1 user in org-root and dept-office directly, skipping the user save endpoint
	 * and its checks.
	 */
	private void addUser(String id) {
		jdbc.update("insert into ba_user (fid, fuser_name, freal_name, fuser_type, forg_id, fdept_id) values (?, ?, ?, 1, 'org-root', 'dept-office')",
				id, id, "员" + id);
	}

	/**
	 * Scans a JSON array for the element with this id. If none is found it throws an
	 * AssertionError, so a failing test names the missing id.
	 */
	private JsonNode byId(JsonNode list, String id) {
		for (JsonNode node : list)
			if (id.equals(node.get("id").asText()))
				return node;
		throw new AssertionError(id + " not in " + list);
	}

	@Test
	public void rolesAreSavedAndGuardedOnDeletion() throws Exception {
		assertEquals("/core/ba/role/rolelist", view("/system/role"));
		assertEquals("/core/ba/role/rolelist", view("/system/role/rolelist.html"));
		String n = uniq();
		// A new role comes back under data with type defaulted to "1" and no orgId.
		JsonNode role = json("/system/role/save", "name", "角" + n, "code", "c" + n, "orderby", "9").get("data");
		String id = role.get("id").asText();
		assertEquals("1", role.get("type").asText());
		assertTrue(role.get("orgId").isNull());
		// This edit posts only the id and a description; the list below shows the code was kept.
		json("/system/role/save", "id", id, "description", "述" + n);
		JsonNode row = json("/system/role/rolelist", "name", "角" + n).get("rows").get(0);
		assertEquals("c" + n, row.get("code").asText());
		assertEquals("述" + n, row.get("description").asText());

		// Role id 3 is refused for deletion.
		assertEquals("该角色不能删除!", json("/system/role/delete", "id", "3").get("msg").asText());
		// Linking the role to the admin user puts it in use, which blocks the delete until the
		// link is removed.
		jdbc.update("insert into ba_user_role (id, user_id, role_id) values (?, 'admin', ?)", "ur" + n, id);
		assertEquals("该角色在使用中,不能删除!", json("/system/role/delete", "id", id).get("msg").asText());
		jdbc.update("delete from ba_user_role where id = ?", "ur" + n);
		assertTrue(json("/system/role/delete", "id", id).get("succeed").asBoolean());
		assertEquals(0, count("select count(*) from ba_role where fid = ?", id));
	}

	@Test
	public void assigningRolesReplacesAllButTheOrganisationsOwn() throws Exception {
		assertEquals("/core/ba/userrole/userrole-list", view("/system/userrole"));
		String n = uniq(), user = "ru" + n, own = "own" + n;
		addUser(user);
		// A role that belongs to org-root, with its link made directly in the table.
		jdbc.update("insert into ba_role (fid, fname, forg_id, ftype) values (?, ?, 'org-root', '1')", own, "本" + n);
		jdbc.update("insert into ba_user_role (id, user_id, role_id) values (?, ?, ?)", "uro" + n, user, own);
		assertEquals("ok", call("/system/role/updateUserRole", "userid", user, "roleids", "3,4"));
		// The second assignment replaces 3 and 4 with 5, but the organisation's own role stays, as
		// the set check below shows.
		assertEquals("ok", call("/system/role/updateUserRole", "userid", user, "roleids", "5"));
		Set<String> roles = new HashSet<>(jdbc.queryForList("select role_id from ba_user_role where user_id = ?", String.class, user));
		assertEquals(new HashSet<>(java.util.Arrays.asList(own, "5")), roles);

		JsonNode checklist = json("/system/role/userrole", "userId", user).get("rows");
		// The checklist marks only the roles the user now holds.
		assertTrue(byId(checklist, "5").get("checked").asBoolean());
		assertTrue(!byId(checklist, "3").get("checked").asBoolean());
		// A role node in the top level of the tree is closed, meaning it opens to load its users.
		// Asked with a role id, the tree lists that role's users as nodes with type "3".
		assertEquals("closed", byId(json("/system/role/getRoleUserTree"), "5").get("state").asText());
		assertEquals("3", byId(json("/system/role/getRoleUserTree", "id", "5"), user).get("attributes").get("type").asText());
	}

	@Test
	public void groupsNestHoldEachMemberOnceAndMustBeEmptiedFirst() throws Exception {
		assertEquals("/core/ba/userGroup/userGroup", view("/system/userGroup/userGroup.html"));
		String n = uniq(), g = "/system/userGroup/", u1 = "gu1" + n, u2 = "gu2" + n;
		// Group endpoints reply with plain text rather than JSON.
		assertEquals("ok", call(g + "addGroup.do", "name", "组" + n, "type", "系统用户", "parentId", "-1", "orderIndex", "1"));
		// addGroup does not return the new id, so it is read back by name.
		String root = one("select fid from user_group where fname = ?", "组" + n);
		call(g + "addGroup.do", "name", "子" + n, "type", "代表", "parentId", root);
		assertEquals("ok", call(g + "updateGroup.do", "id", root, "name", "组改" + n));
		// listByPage returns groups as a tree, with subgroups nested under children.
		JsonNode group = byId(json(g + "listByPage.do"), root);
		assertEquals("组改" + n, group.get("name").asText());
		assertEquals("子" + n, group.get("children").get(0).get("name").asText());

		addUser(u1);
		addUser(u2);
		// An empty userIds is refused with a message.
		assertEquals("请选择代表！", call(g + "addUsers.do", "userGroupId", root, "userIds", ""));
		// Both the repeated id and the trailing comma are accepted.
		assertEquals("ok", call(g + "addUsers.do", "userGroupId", root, "userIds", u1 + "," + u2 + "," + u1 + ","));
		// Adding u1 again still leaves a total of 2, showing each member is held only once.
		call(g + "addUsers.do", "userGroupId", root, "userIds", u1);
		assertEquals(2, json(g + "listSysUserByPage.do", "userGroupId", root).get("total").asInt());
		String tree = call(g + "org/userGroupTree");
		// The group tree carries member users and subgroups together.
		assertTrue(tree.contains("\"id\":\"" + u1 + "\"") && tree.contains("子" + n));

		// A group that still has users cannot be deleted; after the users are removed it can.
		assertEquals("请先删除下面的用户！", call(g + "deleteGroup.do", "groupId", root));
		assertEquals("ok", call(g + "deleteUser.do", "userGroupId", root, "userIds", u1 + "," + u2));
		assertEquals(0, json(g + "listSysUserByPage.do", "userGroupId", root).get("total").asInt());
		assertEquals("ok", call(g + "deleteGroup.do", "groupId", root));
		assertEquals(0, count("select count(*) from user_group where fid = ?", root));
	}

	@Test
	public void systemUserSubgroupsShowTheirMembersAndFailuresAreReported() throws Exception {
		// 201 characters is longer than the name column accepts.
		String n = uniq(), g = "/system/userGroup/", u = "gs" + n, name = StringUtils.repeat("名", 201);
		call(g + "addGroup.do", "name", "上" + n, "type", "代表", "parentId", "-1");
		String top = one("select fid from user_group where fname = ?", "上" + n);
		call(g + "addGroup.do", "name", "下" + n, "type", "系统用户", "parentId", top);
		String sub = one("select fid from user_group where fname = ?", "下" + n);
		addUser(u);
		// The member is added to a system-user group that sits under a group of another type.
		call(g + "addUsers.do", "userGroupId", sub, "userIds", u);
		assertTrue(call(g + "org/userGroupTree").contains("\"id\":\"" + u + "\""));

		// The database error text comes back in the reply instead of being hidden.
		assertTrue(call(g + "addGroup.do", "name", name, "type", "代表", "parentId", "-1").contains("Data too long"));
		assertTrue(call(g + "updateGroup.do", "id", top, "name", name).contains("Data too long"));
		// None of these calls posts the group id, and each reply reports the null value.
		for (String endpoint : new String[] { "deleteGroup.do", "addUsers.do", "deleteUser.do" })
			assertTrue(endpoint, call(g + endpoint, "userIds", u).contains("cannot be null"));
	}
}
