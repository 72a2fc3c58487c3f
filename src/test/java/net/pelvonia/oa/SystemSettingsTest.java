package net.pelvonia.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import net.pelvonia.core.web.UserUtils;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Log viewer, IP whitelist, system parameters and system info, as the admin. */
public class SystemSettingsTest extends WebTestBase {

	/**
	 * Posts to url in the session and parses the reply body as JSON. The params are name/value
	 * pairs read two at a time, so ("note", "x", "logtype", "6") sends note=x and logtype=6; an
	 * odd count makes params[i + 1] run past the end.
	 */
	private JsonNode json(MockHttpSession session, String url, String... params) throws Exception {
		MockHttpServletRequestBuilder req = post(url).session(session);
		for (int i = 0; i < params.length; i += 2)
			req.param(params[i], params[i + 1]);
		return new ObjectMapper().readTree(mvc.perform(req).andReturn().getResponse().getContentAsString());
	}

	/**
	 * Returns the page's HTML so a test can check that it names the endpoint its script loads data
	 * from.
	 */
	private String page(MockHttpSession session, String url) throws Exception {
		return mvc.perform(get(url).session(session)).andReturn().getResponse().getContentAsString();
	}

	/**
	 * Starts from a fresh session that is not logged in. The GET of /ba/verifycode must come
	 * first: it stores the code under UserUtils.USER_VERIFYCODE, and the login post sends that
	 * code back. X-Forwarded-For supplies the client address that the IP whitelist is checked
	 * against.
	 */
	private ResultActions adminLoginFrom(String ip) throws Exception {
		MockHttpSession session = new MockHttpSession(servletContext);
		mvc.perform(get("/ba/verifycode").session(session));
		return mvc.perform(post("/auth/doLogin").session(session).header("X-Forwarded-For", ip).param("userName", ADMIN)
				.param("password", ADMIN_PASSWORD).param("verifycode", (String) session.getAttribute(UserUtils.USER_VERIFYCODE)));
	}

	@Test
	public void logsAreSearchedByNoteTypeUserAndDates() throws Exception {
		// The row is inserted directly with a fixed day, so the date filters can be tested at
		// their bounds. A start one day later or an end one day earlier drops the row, while equal
		// start and end dates keep the whole day.
		jdbc.update("insert into ba_log (fid, flog_type, fnote, fuser_name, fcreate_date) values"
				+ " ('log-cfg', '6', 'cfg日志记录', 'cfg记录人', '2001-02-03 10:00:00')");
		MockHttpSession admin = loginAdmin();
		assertTrue(page(admin, "/system/log").contains("/system/log/logAllAndSearchList"));
		// note and userName are only parts of the stored values, so a hit shows that these filters
		// match substrings.
		JsonNode hit = json(admin, "/system/log/logAllAndSearchList", "note", "cfg日志", "logtype", "6", "userName", "cfg记录",
				"startDate", "2001-02-03", "endDate", "2001-02-03");
		assertEquals(1, hit.path("total").asInt());
		assertEquals("2001-02-03 10:00:00", hit.path("rows").get(0).path("createDate").asText());
		// Each of these three queries changes a single filter from the hit above, so a total of
		// zero shows that this filter alone excludes the row.
		assertEquals(0, json(admin, "/system/log/logAllAndSearchList", "note", "cfg日志", "logtype", "7").path("total").asInt());
		assertEquals(0, json(admin, "/system/log/logAllAndSearchList", "note", "cfg日志", "startDate", "2001-02-04").path("total").asInt());
		assertEquals(0, json(admin, "/system/log/logAllAndSearchList", "note", "cfg日志", "endDate", "2001-02-02").path("total").asInt());
		// A pageSize of 100 fetches every type in one page. There are expected to be 16, with id
		// 13 named 用户登录.
		JsonNode types = json(admin, "/system/log/logTypeList", "pageSize", "100");
		assertEquals(16, types.path("total").asInt());
		assertTrue(types.path("data").toString().contains("{\"id\":\"13\",\"name\":\"用户登录\"}"));
	}

	@Test
	public void ipWhitelistLimitsWhereTheAdminLogsInFrom() throws Exception {
		MockHttpSession admin = loginAdmin();
		assertTrue(page(admin, "/system/IPlimit").contains("/system/IPlimit/IPlimitsave"));
		// The finally block removes the rows even when an assertion fails, because otherwise the
		// whitelist would keep refusing logins from 127.0.0.1.
		try {
			assertTrue(json(admin, "/system/IPlimit/IPlimitsave", "ipAddress", "10.6.6.6").path("succeed").asBoolean());
			// A second save of the same address is refused with a message instead of adding a
			// duplicate row.
			assertEquals("此IP地址已存在,不能重复添加!", json(admin, "/system/IPlimit/IPlimitsave", "ipAddress", "10.6.6.6").path("msg").asText());
			json(admin, "/system/IPlimit/IPlimitsave", "ipAddress", "10.6.6.7");
			// The save reply carries no id, so the new row is found by scanning the list for its
			// address.
			JsonNode rows = json(admin, "/system/IPlimit/IPlimitlist").path("rows");
			String id = null;
			for (JsonNode row : rows)
				if ("10.6.6.6".equals(row.path("ipAddress").asText()))
					id = row.path("id").asText();
			// an edit that keeps its own address is taken, one onto another row's address is not
			assertEquals("更新成功!", json(admin, "/system/IPlimit/IPlimitupdate", "id", id, "ipAddress", "10.6.6.6").path("msg").asText());
			assertEquals("更新失败,此IP地址已存在!", json(admin, "/system/IPlimit/IPlimitupdate", "id", id, "ipAddress", "10.6.6.7").path("msg").asText());

			// While the list has entries, a login from an unlisted address is refused with a model
			// message, and a listed address is redirected to the admin index.
			adminLoginFrom("127.0.0.1").andExpect(model().attribute("msg", "您不能以当前IP地址登录系统"));
			adminLoginFrom("10.6.6.6").andExpect(redirectedUrl("/system/index.html"));
		} finally {
			// Deletes every row whose address starts with 10.6.6., which covers both rows added
			// above, and asserts that each delete succeeds.
			for (JsonNode row : json(admin, "/system/IPlimit/IPlimitlist", "pageSize", "100").path("rows"))
				if (row.path("ipAddress").asText().startsWith("10.6.6."))
					assertTrue(json(admin, "/system/IPlimit/IPlimitdelete", "id", row.path("id").asText()).path("succeed").asBoolean());
		}
		adminLoginFrom("127.0.0.1").andExpect(redirectedUrl("/system/index.html"));
	}

	@Test
	public void systemParametersAreKeptAndReadByName() throws Exception {
		MockHttpSession admin = loginAdmin();
		assertTrue(page(admin, "/system/systemParam").contains("/system/systemParam/systemParamsave"));
		// The same array is posted twice: the first post adds the parameter, and the second is
		// refused because the name already exists. A save that has a name but no value or
		// description fails.
		String[] param = { "name", "cfg.param", "value", "v1", "description", "cfg说明" };
		assertEquals("添加成功!", json(admin, "/system/systemParam/systemParamsave", param).path("msg").asText());
		assertEquals("添加失败,不能重复添加!", json(admin, "/system/systemParam/systemParamsave", param).path("msg").asText());
		assertEquals("添加失败!", json(admin, "/system/systemParam/systemParamsave", "name", "cfg.other").path("msg").asText());
		String id = null;
		for (JsonNode row : json(admin, "/system/systemParam/systemParamlist", "pageSize", "100").path("rows"))
			if ("cfg.param".equals(row.path("name").asText()))
				id = row.path("id").asText();
		// A lookup by name returns the stored value in the data field.
		assertEquals("v1", json(admin, "/system/systemParam/getSystemParamByName", "name", "cfg.param").path("data").asText());
		// the list filters by name
		json(admin, "/system/systemParam/systemParamsave", "name", "cfg.copy", "value", "v0", "description", "cfg说明");
		// The partial name cfg.cop matches only cfg.copy and not cfg.param, so exactly one row
		// comes back. That row is then deleted, leaving cfg.param as the only test parameter.
		JsonNode copy = json(admin, "/system/systemParam/systemParamlist", "name", "cfg.cop").path("rows");
		assertEquals(1, copy.size());
		json(admin, "/system/systemParam/systemParamdelete", "id", copy.get(0).path("id").asText());
		// An update that changes nothing is refused as an existing record. Changing the value to
		// v2 succeeds, and the new value is then read back by name.
		assertEquals("无效的更新操作,记录已存在!", json(admin, "/system/systemParam/systemParamupdate", "id", id,
				"name", "cfg.param", "value", "v1", "description", "cfg说明").path("msg").asText());
		assertEquals("更新成功!", json(admin, "/system/systemParam/systemParamupdate", "id", id,
				"name", "cfg.param", "value", "v2", "description", "cfg说明").path("msg").asText());
		assertEquals("v2", json(admin, "/system/systemParam/getSystemParamByName", "name", "cfg.param").path("data").asText());
		assertEquals("删除成功!", json(admin, "/system/systemParam/systemParamdelete", "id", id).path("msg").asText());
		// Once the parameter is deleted, a lookup by its name replies with a not-found message.
		assertEquals("找不到该参数！", json(admin, "/system/systemParam/getSystemParamByName", "name", "cfg.param").path("msg").asText());
	}

	@Test
	public void systemInfoListsNamedValues() throws Exception {
		MockHttpSession admin = loginAdmin();
		assertTrue(page(admin, "/system/info").contains("/system/info/list"));
		JsonNode rows = json(admin, "/system/info/list");
		// The first row of the info list is the Java version, which must equal the java.version
		// property of the JVM running the test.
		assertEquals("Java版本", rows.get(0).path("name").asText());
		assertEquals(System.getProperty("java.version"), rows.get(0).path("value").asText());
	}
}
