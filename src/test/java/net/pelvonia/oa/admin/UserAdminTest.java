/*
 * Tests the user admin endpoints for ordinary users, department users and super users. Most tests
 * save users through the endpoints, then read ba_user columns through user(). Some tests log in as
 * the new user to check the effect of a password or active-state change. fieldsOfForm reads the
 * rendered page, to check which fields a form posts. Super users are fuser_type 999; the start and
 * close endpoints keep the active count between limits that the last test probes.
 */
package net.pelvonia.oa.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.pelvonia.core.web.UserUtils;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.fasterxml.jackson.databind.JsonNode;

public class UserAdminTest extends AdminTestBase {

	/**
	 * The stored form of the initial password a123456, compared directly with fpassword.
	 */
	private static final String INIT_PASSWORD = DigestUtils.md5Hex("a123456");

	/**
	 * The column name is joined into the SQL, so it must be a plain column name.
	 */
	private String user(String id, String column) {
		return one("select " + column + " from ba_user where fid = ?", id);
	}

	/**
	 * Counts active super users: type 999 with fis_active '1'.
	 */
	private int activeSuperUsers() {
		return count("select count(*) from ba_user where fuser_type = 999 and fis_active = '1'");
	}

	/** The names of the fields in the form of the page that posts to action. */
	private List<String> fieldsOfForm(String page, String action) throws Exception {
		// Fetches the page's rendered HTML as the admin.
		String html = mvc.perform(get(page).session(admin)).andReturn().getResponse().getContentAsString();
		// The action is placed into the pattern as it is. The lazy .*? stops at the first </form>
		// after it, and DOTALL lets the match span lines.
		Matcher form = Pattern.compile("<form[^>]*action=\"" + action + "\".*?</form>", Pattern.DOTALL).matcher(html);
		assertTrue(form.find());
		List<String> names = new ArrayList<>();
		// Only names made of word characters and preceded by a space are collected, in page order.
		for (Matcher name = Pattern.compile(" name=\"(\\w+)\"").matcher(form.group()); name.find();)
			names.add(name.group(1));
		return names;
	}

	@Test
	public void usersNeedADepartmentAndAUniqueNameAndPhone() throws Exception {
		assertEquals("/core/ba/user/user-list", view("/system/user"));
		String n = uniq(), save = "/system/user/save";
		// A user saved without deptId is rejected with that error text.
		assertTrue(json(save, "userName", "a" + n, "phone", "a" + n).get("msg").asText().contains("null deptId to save!"));
		assertTrue(fieldsOfForm("/system/user", save).contains("isActive"));
		// Saved through the endpoint, the new user can log in at once with a123456.
		String id = json(save, "userName", "a" + n, "realName", "甲", "phone", "a" + n, "deptId", "dept-office", "isActive", "1")
				.get("data").get("id").asText();
		assertNotNull(login("a" + n, "a123456").getAttribute(UserUtils.USER_TOKEN));
		// Type 1 is set, the organisation comes from the department, and the password starts at
		// the initial one.
		assertEquals("1", user(id, "fuser_type"));
		assertEquals("org-root", user(id, "forg_id"));
		assertEquals(INIT_PASSWORD, user(id, "fpassword"));
		// A taken user name and a taken phone each get their own message.
		assertEquals("用户名已被占用！", json(save, "userName", "a" + n, "phone", "b" + n, "deptId", "dept-office").get("msg").asText());
		assertEquals("手机号码已被占用！", json(save, "userName", "b" + n, "phone", "a" + n, "deptId", "dept-office").get("msg").asText());
		// Creates the second user, whose phone the edit below tries to take.
		json(save, "userName", "b" + n, "phone", "b" + n, "deptId", "dept-office");

		// an edit may keep its own name and phone but not take another's, and leaves the rest alone
		assertTrue(json(save, "id", id, "userName", "a" + n, "phone", "a" + n, "email", "a@x.org").get("succeed").asBoolean());
		assertEquals("手机号码已被占用！", json(save, "id", id, "userName", "a" + n, "phone", "b" + n).get("msg").asText());
		// Only email was posted with the edit, and the password is left unchanged.
		assertEquals("a@x.org", user(id, "femail"));
		assertEquals(INIT_PASSWORD, user(id, "fpassword"));

		// Total is 1 for this name, the user just saved.
		assertEquals(1, json("/system/user/userList", "userName", "a" + n).get("total").asInt());
		json("/system/user/delete", "id", id);
		assertEquals(0, count("select count(*) from ba_user where fid = ?", id));
	}

	@Test
	public void departmentUsersAreEnabledDisabledAndGivenPasswords() throws Exception {
		assertEquals("/core/ba/user/user-manage", view("/system/user/manage"));
		assertEquals("/core/ba/user/user-choose", view("/system/user/manage/choose"));
		String n = uniq();
		String id = json("/system/user/manage/save", "userName", "m" + n, "realName", "某" + n, "phone", "m" + n, "deptId", "dept-office",
				"isActive", "1").get("data").get("id").asText();
		// Only users of the given department are listed, so admin is not found in dept-office.
		assertEquals(1, json("/system/user/manage/userListByDeptId", "deptId", "dept-office", "realName", "某" + n).get("total").asInt());
		assertEquals(0, json("/system/user/manage/userListByDeptId", "deptId", "dept-office", "userName", "admin").get("total").asInt());
		assertEquals("示例机构办公室", json("/system/user/getAllOrganizationNameByUserId", "userId", id).get("data").asText());

		// The new password works at once: logging in with it reaches the index view.
		assertEquals("设置密码成功！", json("/system/user/manage/setPassword", "id", id, "password", "pw" + n).get("msg").asText());
		assertEquals("/core/ba/index", mvc.perform(get("/system/index.html").session(login("m" + n, "pw" + n))).andReturn()
				.getModelAndView().getViewName());
		// The active form posts exactly these three fields, in this order.
		assertEquals(Arrays.asList("id", "realName", "isActive"), fieldsOfForm("/system/user/manage", "/system/user/manage/active"));
		json("/system/user/manage/active", "id", id, "realName", "某" + n, "isActive", "0");
		assertEquals("某" + n, user(id, "freal_name"));
		// Once disabled, the user gets no session token at login.
		assertEquals("0", user(id, "fis_active"));
		assertNull(login("m" + n, "pw" + n).getAttribute(UserUtils.USER_TOKEN));
		json("/system/user/manage/active", "id", id, "realName", "某" + n, "isActive", "1");
		// Disabling writes exactly one log row with this note.
		assertEquals(1, count("select count(*) from ba_log where fdata_id = ? and fnote = ?", id, "停用人员(某" + n + ")"));

		// after a reset the user logs in with initPassword and must change it first
		json("/system/user/manage/resetPassword", "id", id, "realName", "某" + n);
		assertEquals(INIT_PASSWORD, user(id, "fpassword"));
		MockHttpSession reset = login("m" + n, "a123456");
		// The reset user is sent to the password change page before any other page.
		mvc.perform(get("/system/user").session(reset)).andExpect(redirectedUrl("/system/user/highpwd"));

		json("/system/user/manage/delete", "id", id);
		assertEquals(0, count("select count(*) from ba_user where fid = ?", id));
	}

	@Test
	public void superUsersAreSavedWithTypeAndRoleAndDeleted() throws Exception {
		assertEquals("/core/ba/user/user-manage-super", view("/system/user/super/manage"));
		String n = uniq(), save = "/system/user/super/save";
		// realName is required.
		assertEquals("姓名不能为空", json(save, "phone", "s" + n).get("msg").asText());
		// A new super user gets type 999, org-root as department, the initial password, and role
		// 2.
		String id = json(save, "realName", "超" + n, "userName", "s" + n, "phone", "s" + n).get("data").get("id").asText();
		assertEquals("999", user(id, "fuser_type"));
		assertEquals("org-root", user(id, "fdept_id"));
		assertEquals(INIT_PASSWORD, user(id, "fpassword"));
		assertEquals("2", one("select role_id from ba_user_role where user_id = ?", id));
		// A duplicate phone is refused here as well.
		assertEquals("手机号码已被占用！", json(save, "realName", "另", "phone", "s" + n).get("msg").asText());
		assertTrue(json(save, "id", id, "realName", "改" + n, "phone", "s" + n).get("succeed").asBoolean());
		assertEquals("改" + n, json("/system/user/super/list", "userName", "s" + n).get("rows").get(0).get("realName").asText());

		// These saves post no userName.
		String id2 = json(save, "realName", "二" + n, "phone", "s2" + n).get("data").get("id").asText();
		String id3 = json(save, "realName", "三" + n, "phone", "s3" + n).get("data").get("id").asText();
		// The batch reply reports how many users were deleted.
		assertEquals("2", json("/system/user/super/delete/batch", "ids", id + "," + id2).get("data").asText());
		assertTrue(json("/system/user/super/delete", "id", id3).get("succeed").asBoolean());
		assertEquals(0, count("select count(*) from ba_user where fid in (?, ?, ?)", id, id2, id3));
	}

	@Test
	public void startAndCloseWriteOnlyTheStateAndKeepTwoToFourActive() throws Exception {
		String n = uniq();
		List<String> ids = new ArrayList<>();
		// Four new super users to start one by one.
		for (int i = 0; i < 4; i++)
			ids.add(json("/system/user/super/save", "realName", "启" + i + n, "phone", "t" + i + n).get("data").get("id").asText());
		boolean refused = false;
		for (String id : ids) {
			// Computed before each call: a start succeeds only while fewer than four super users
			// are active.
			boolean allowed = activeSuperUsers() < 4;
			JsonNode reply = json("/system/user/super/start", "id", id, "phone", user(id, "fphone"));
			assertEquals(allowed, reply.get("succeed").asBoolean());
			refused |= !allowed;
		}
		// The cap of four must actually be reached during the loop.
		assertTrue(refused);
		String started = ids.get(0);
		// The first start is expected to succeed. Its other columns are unchanged, showing that
		// start writes only the state.
		assertEquals("1", user(started, "fis_active"));
		assertEquals("启0" + n, user(started, "freal_name"));
		assertEquals("999", user(started, "fuser_type"));
		assertEquals("org-root", user(started, "forg_id"));
		assertEquals(INIT_PASSWORD, user(started, "fpassword"));

		for (String id : ids) {
			// A close succeeds only while more than two super users are active.
			boolean allowed = activeSuperUsers() > 2;
			JsonNode reply = json("/system/user/super/close", "id", id, "phone", user(id, "fphone"));
			assertEquals(allowed, reply.get("succeed").asBoolean());
		}

		jdbc.update("update ba_user set fpassword = 'x' where fid = ?", started);
		// The reset works on a super user found by id and phone, and puts back the initial
		// password.
		assertTrue(json("/system/user/super/resetPassword", "id", started, "phone", "t0" + n).get("succeed").asBoolean());
		assertEquals(INIT_PASSWORD, user(started, "fpassword"));
		// Removes the four users, so later runs see the same active count.
		json("/system/user/super/delete/batch", "ids", String.join(",", ids));
	}
}
