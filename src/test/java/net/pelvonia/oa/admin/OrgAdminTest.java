/*
 * Tests the organisation and department admin endpoints. Each test checks the msg/data fields of
 * the replies, then reads ba_organization and ba_treecode_sequence directly. Every row a test
 * creates gets a uniq() suffix, and id() and code() find its fid and tree code by name.
 * Departments are saved into the same ba_organization table, which is why id() finds them too. The
 * code checks rest on one rule: a child's code is its parent's code followed by six more
 * characters.
 */
package net.pelvonia.oa.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import net.pelvonia.common.entity.EasyTree;
import net.pelvonia.oa.mvc.service.ba.OrganizationService;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class OrgAdminTest extends AdminTestBase {

	private static final String ORG_SAVE = "/system/organization/org/save", DEP_SAVE = "/system/department/dep/save";

	/**
	 * Looks a row up by name, which must match exactly one row; the uniq() suffix keeps names from
	 * different runs apart.
	 */
	private String id(String name) {
		return one("select fid from ba_organization where fname = ?", name);
	}

	private String code(String id) {
		return one("select fcode from ba_organization where fid = ?", id);
	}

	@Test
	public void organisationsAreCodedBelowTheirParentAndDeletedOnlyWhenEmpty() throws Exception {
		assertEquals("/core/ba/org/org-list", view("/system/organization"));
		String n = uniq();
		// With no name posted, the save is refused before anything is stored.
		assertEquals("机构名称不能为空！", json(ORG_SAVE, "parentId", "org-root").get("msg").asText());
		assertEquals("添加成功！", json(ORG_SAVE, "name", "A" + n, "parentId", "org-root").get("msg").asText());
		String a = id("A" + n), aCode = code(a);
		// A new organisation directly under org-root gets an 8-character code that starts with
		// 1001.
		assertTrue(aCode.startsWith("1001") && aCode.length() == 8);
		json(ORG_SAVE, "name", "A1" + n, "parentId", a);
		String a1 = id("A1" + n);
		// One level down adds six characters to the parent's code: 8 + 6 = 14.
		assertTrue(code(a1).startsWith(aCode) && code(a1).length() == 14);

		// an edit takes a new code and re-codes the subtree below it
		assertEquals("修改成功！", json(ORG_SAVE, "id", a, "name", "A" + n, "parentId", "org-root", "fullName", "全" + n).get("msg").asText());
		// The edit keeps the same parent, org-root, yet the code still changes.
		assertNotEquals(aCode, code(a));
		assertTrue(code(a1).startsWith(code(a)));
		// A node posted as its own parent is refused.
		assertEquals("上级机构不能是当前机构！", json(ORG_SAVE, "id", a, "name", "A" + n, "parentId", a).get("msg").asText());

		// The children grid lists only direct children and filters by name, so it returns exactly
		// a and not a1.
		JsonNode grid = json("/system/organization/org/children/org-root", "name", "A" + n);
		assertEquals(1, grid.get("total").asInt());
		assertEquals(a, grid.get("rows").get(0).get("id").asText());
		// The full list includes nested nodes, so a1 appears there.
		assertTrue(call("/system/organization/org/list").contains(a1));

		// The delete is refused while a1 is still below a.
		assertEquals("该机构下面存在机构或部门，不允许删除！", json("/system/organization/org/delete", "id", a).get("msg").asText());
		// the batch reports how many went: a still has a1 when its turn comes
		assertEquals("1", json("/system/organization/org/delete/batch", "ids", a + "," + a1).get("data").asText());
		// The batch removed only a1, so a is now empty and the single delete succeeds.
		assertEquals("删除成功！", json("/system/organization/org/delete", "id", a).get("msg").asText());
	}

	@Test
	public void treesAndChoosersStartAtTheCurrentOrganisation() throws Exception {
		String n = uniq();
		// The user and the group are inserted straight into the tables, so the chooser endpoints
		// can be checked without the save screens.
		jdbc.update("insert into ba_user (fid, fuser_name, freal_name, fuser_type, forg_id, fdept_id) values (?, ?, ?, 1, 'org-root', 'dept-office')",
				"tu" + n, "tu" + n, "人" + n);
		jdbc.update("insert into user_group (fid, fname, ftype, forg_id, fparent_id) values (?, ?, '系统用户', 'org-root', '-1')", "tg" + n, "组" + n);
		// Only the member list mixes groups in with users; the user list holds users alone.
		String users = call("/system/organization/org/orgUserList"), members = call("/system/organization/org/orgMemberList");
		assertTrue(users.contains("人" + n) && !users.contains("组" + n));
		assertTrue(members.contains("人" + n) && members.contains("组" + n));
		// The list from org/all includes departments, but org/list leaves them out.
		assertTrue(call("/system/organization/org/all").contains("\"id\":\"dept-office\""));
		assertFalse(call("/system/organization/org/list").contains("\"id\":\"dept-office\""));
		// A list asked for a given id starts with that node itself.
		assertEquals("org-root", json("/system/organization/org/list/org-root").get(0).get("id").asText());
		assertTrue(call("/system/organization/org/getSameLevelOrganizations").contains("\"id\":\"org-root\""));
		// The asynchronous tree includes department nodes as well.
		assertTrue(call("/system/organization/org/asyncOrganizationTree").contains("\"id\":\"dept-office\""));
	}

	@Test
	public void departmentsTakeThePostedTypeAndTheOrganisationAboveThem() throws Exception {
		assertEquals("/core/ba/department/dep-list", view("/system/department"));
		assertEquals("/core/ba/department/office-list", view("/system/department/office"));
		String n = uniq();
		// Type 1 is posted directly under org-root, and below it comes a type 2.
		json(DEP_SAVE, "name", "O" + n, "parentId", "org-root", "type", "1");
		String o = id("O" + n);
		json(DEP_SAVE, "name", "D" + n, "parentId", o, "type", "2");
		String d = id("D" + n);
		// A type 1 department counts as its own organisation, while the type 2 below it reports
		// the type 1 one as its orgId.
		assertEquals(o, json("/system/department/dep/" + o).get("orgId").asText());
		assertEquals(o, json("/system/department/dep/" + d).get("orgId").asText());
		// Type 3 is rejected, and so is a post with no type; the count that follows shows neither
		// stored a row.
		assertTrue(json(DEP_SAVE, "name", "X" + n, "parentId", o, "type", "3").get("msg").asText().contains("error type"));
		assertFalse(json(DEP_SAVE, "name", "X" + n, "parentId", o).get("succeed").asBoolean());
		assertEquals(0, count("select count(*) from ba_organization where fname = ?", "X" + n));

		assertEquals(d, json("/system/department/dep/children/" + o).get("rows").get(0).get("id").asText());
		// Filtered by name, the children grid of org-root returns no rows for o.
		assertEquals(0, json("/system/department/dep/children/org-root", "name", "O" + n).get("total").asInt());
		assertTrue(call("/system/department/dep/list").contains(d));
		// the office tree does not open organisations below the root
		String office = call("/system/department/office/list");
		// o itself appears in the office tree, but d, which lies below it, does not.
		assertTrue(office.contains(o) && !office.contains(d));
		assertTrue(call("/system/department/dep/listForUserManage").contains(o));
		assertEquals(o, json("/system/department/dep/list/" + o).get(0).get("id").asText());

		// dept-office still holds users, so it cannot be deleted.
		assertEquals("该部门下面存在用户，不允许删除！", json("/system/department/dep/delete", "id", "dept-office").get("msg").asText());
		// In the batch, o is tried first while d is still below it, so only d goes and the count
		// is 1; o is then deleted on its own.
		assertEquals("1", json("/system/department/dep/delete/batch", "ids", o + "," + d).get("data").asText());
		assertEquals("删除成功！", json("/system/department/dep/delete", "id", o).get("msg").asText());
	}

	@Test
	public void codesCountOnWithCarryAndTheWholeTreeCanBeRecoded() throws Exception {
		String n = uniq();
		json(ORG_SAVE, "name", "P" + n, "parentId", "org-root");
		String p = id("P" + n), pc = code(p);
		// Replaces the code sequence row for children of p, so the next code is known in advance.
		jdbc.update("delete from ba_treecode_sequence where name = ?", "organization" + pc);
		jdbc.update("insert into ba_treecode_sequence (name, current_code, parent) values (?, ?, ?)", "organization" + pc, pc + "100009", pc);
		json(ORG_SAVE, "name", "Q" + n, "parentId", p);
		// The last character counts 0-9 and then a-z: after 100009 comes 10000a.
		assertEquals(pc + "10000a", code(id("Q" + n)));
		jdbc.update("update ba_treecode_sequence set current_code = ? where name = ?", pc + "10000z", "organization" + pc);
		json(DEP_SAVE, "name", "R" + n, "parentId", p, "type", "2");
		String r = id("R" + n);
		// After z the position carries: 10000z becomes 100010. The department takes the next code
		// from the same sequence as the organisation.
		assertEquals(pc + "100010", code(r));

		// Breaks r's code and clears its forg_id, so the whole-tree recode has something to
		// repair.
		jdbc.update("update ba_organization set fcode = 'bad', forg_id = null where fid = ?", r);
		// The recode endpoint replies with an empty body.
		assertEquals("", call("/system/util/batchUpdateOrganization"));
		String newPc = code(p);
		for (String child : new String[] { id("Q" + n), r }) {
			assertTrue(code(child).startsWith(newPc));
			// After the recode, each child is again its parent's new code plus six characters.
			assertEquals(newPc.length() + 6, code(child).length());
		}
		// The recode also restores forg_id to the organisation above the row.
		assertEquals(p, one("select forg_id from ba_organization where fid = ?", r));
		// The sequence for the new parent code has exactly one row.
		assertEquals(1, count("select count(*) from ba_treecode_sequence where name = ?", "organization" + newPc));
	}

	@Test
	public void unitPropertiesClimbFromTheGivenRowAndSiblingsLeaveOutTheRowItself() throws Exception {
		String n = uniq(), x = "ux" + n, y = "uy" + n;
		String insert = "insert into ba_organization (fid, fname, ftype, fparent_id, forg_id, funit_roperties) values (?, ?, ?, ?, ?, ?)";
		// x is a type 1 row that is its own organisation and has unit properties set; y is a type
		// 2 row below x with those properties null.
		jdbc.update(insert, x, "X" + n, "1", "org-root", x, "甲" + n);
		jdbc.update(insert, y, "Y" + n, "2", x, x, null);
		OrganizationService service = wac.getBean(OrganizationService.class);
		// y has no unit properties of its own, so the value comes from x, the row above it.
		assertEquals("甲" + n, service.getUnitProperties(y));
		// The sibling list for dept-office must not contain dept-office itself.
		for (EasyTree sibling : service.getSameLevelOrganizations("dept-office", true, null, false))
			assertNotEquals("dept-office", sibling.getId());
	}
}
