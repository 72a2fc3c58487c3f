/*
 * Drives the dictionary type and dictionary value endpoints through MockMvc as a logged-in admin
 * and checks their JSON and view results. Each test builds its own type whose name ends in
 * System.nanoTime(), so lookups by name only meet rows that test created. Types are saved first
 * and values are saved against a type id. A type can be deleted only after its values are gone.
 */
package net.pelvonia.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.hamcrest.CoreMatchers;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class DictionaryTest extends WebTestBase {

	private static final ObjectMapper JSON = new ObjectMapper();

	/**
	 * Attaches the session only when one is given, so a null session sends the request without a
	 * login; the whole response body is then parsed as JSON.
	 */
	JsonNode json(MockHttpServletRequestBuilder request, MockHttpSession session) throws Exception {
		if (session != null)
			request.session(session);
		return JSON.readTree(mvc.perform(request).andReturn().getResponse().getContentAsString());
	}

	/**
	 * Fails the test unless the save reports success, then returns the new type id from data.id.
	 */
	String saveType(MockHttpSession session, String name) throws Exception {
		JsonNode saved = json(post("/system/dictionaryType/save").param("name", name), session);
		assertEquals(true, saved.get("succeed").asBoolean());
		return saved.get("data").get("id").asText();
	}

	/**
	 * Returns the new value's id from data.id; orderby fixes where the value sorts within its
	 * type.
	 */
	String saveValue(MockHttpSession session, String type, String name, String code, int order) throws Exception {
		return json(post("/system/dictionary/save").param("dataId", type).param("dicname", name).param("diccode", code)
				.param("orderby", String.valueOf(order)), session).get("data").get("id").asText();
	}

	@Test
	public void typesAreUniqueByNameAndKeptWhileTheyHaveValues() throws Exception {
		MockHttpSession session = loginAdmin();
		String name = "类型" + System.nanoTime();
		mvc.perform(get("/system/dictionaryType/index").session(session).param("name", name))
				.andExpect(view().name("core/ba/dictionary/index"))
				.andExpect(content().string(CoreMatchers.containsString("value=\"" + name + "\"")));
		String type = saveType(session, name);
		JsonNode duplicate = json(post("/system/dictionaryType/save").param("name", name), session);
		assertFalse(duplicate.get("succeed").asBoolean());
		assertEquals("字典名称已存在，不允许重复！", duplicate.get("msg").asText());
		// Searching with the prefix cut off (for example, 类型123 becomes 123) shows that the list
		// filter matches part of a name, and the unique suffix keeps the hit count at one.
		JsonNode found = json(get("/system/dictionaryType/list").param("name", name.substring(2)), session);
		assertEquals(1, found.get("total").asInt());
		assertEquals(type, found.get("rows").get(0).get("id").asText());

		// While a value is attached the type delete is refused; it succeeds only once that value
		// is deleted.
		String value = saveValue(session, type, "值", "v", 1);
		JsonNode refused = json(post("/system/dictionaryType/delete").param("id", type), session);
		assertFalse(refused.get("succeed").asBoolean());
		assertEquals("该字典类型下有数据，不能删除！", refused.get("msg").asText());
		json(post("/system/dictionary/delete").param("id", value), session);
		assertEquals(true, json(post("/system/dictionaryType/delete").param("id", type), session).get("succeed").asBoolean());
		assertEquals(0, json(get("/system/dictionaryType/list").param("name", name), session).get("total").asInt());
	}

	@Test
	public void valuesOfATypeAreSavedListedInOrderAndDeleted() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/system/dictionary").session(session)).andExpect(view().name("/dictionary/list"));
		String type = saveType(session, "值类型" + System.nanoTime());
		// Values are saved with orders 2, 1 and 3, so every later listing proves they are sorted
		// by orderby rather than by save time.
		String second = saveValue(session, type, "乙", "B", 2);
		String first = saveValue(session, type, "甲", "A", 1);
		saveValue(session, type, "丙", "C", 3);

		// Page index 1 with size 2 returns the third value alone while total stays 3, so the page
		// index counts from zero.
		JsonNode page = json(get("/system/dictionary/selectByTypeId/" + type).param("pageIndex", "1").param("pageSize", "2"), session);
		assertEquals(3, page.get("total").asInt());
		assertEquals("丙", page.get("rows").get(0).get("dicname").asText());
		assertEquals("admin", page.get("rows").get(0).get("orgId").asText());
		assertEquals(2, json(get("/system/dictionary/list").param("pageSize", "2"), session).get("rows").size());

		// The update sends no diccode or orderby, yet the value keeps code B and stays second, so
		// omitted fields are left as stored.
		json(post("/system/dictionary/save").param("id", second).param("dicname", "乙二").param("dataId", type), session);
		JsonNode updated = json(get("/system/dictionary/selectByTypeId/" + type), session).get("data").get(1);
		assertEquals("乙二 B", updated.get("dicname").asText() + " " + updated.get("diccode").asText());
		json(post("/system/dictionary/delete").param("id", first), session);
		assertEquals("乙二", json(get("/system/dictionary/selectByTypeId/" + type), session).get("data").get(0).get("dicname").asText());

		// A name made of a single space counts as empty, and with the Ajax header the failure
		// comes back as JSON whose msg starts with the exception class.
		JsonNode blank = json(post("/system/dictionary/save").param("dataId", type).param("dicname", " ")
				.header("X-Requested-With", "XMLHttpRequest"), session);
		assertEquals("RuntimeException: 字典值为空！", blank.get("msg").asText());
	}

	@Test
	public void comboBoxesByTypeIdAndNameWithAndWithoutCode() throws Exception {
		MockHttpSession session = loginAdmin();
		String name = "组合" + System.nanoTime();
		String type = saveType(session, name);
		saveValue(session, type, "女", "F", 2);
		saveValue(session, type, "男", "M", 1);
		// Both expected lists put 男 (order 1) before 女 (order 2) despite the save order. The plain
		// variants use the name as the value and the WithValue ones use the code.
		String names = "[{\"text\":\"男\",\"value\":\"男\"},{\"text\":\"女\",\"value\":\"女\"}]";
		String codes = "[{\"text\":\"男\",\"value\":\"M\"},{\"text\":\"女\",\"value\":\"F\"}]";
		assertEquals(JSON.readTree(names), json(get("/system/dictionary/getComboBoxByTypeId/" + type), session));
		assertEquals(JSON.readTree(codes), json(get("/system/dictionary/getComboBoxWithValueByTypeId/" + type), session));
		assertEquals(JSON.readTree(names), json(get("/system/dictionary/getComboBoxByTypeName/{n}", name), session));
		assertEquals(JSON.readTree(codes), json(get("/system/dictionary/getComboBoxWithValueByTypeName/{n}", name), session));
		// the front one needs no login
		assertEquals(JSON.readTree(names), json(get("/dictionary/getComboBoxByTypeName/{n}", name), null));
		// An unknown type name on the path that needs no login renders the JSON error view instead
		// of a list.
		mvc.perform(get("/dictionary/getComboBoxByTypeName/none-such").header("X-Requested-With", "XMLHttpRequest"))
				.andExpect(view().name("/core/common/error-json"))
				.andExpect(content().string(CoreMatchers.containsString("\"succeed\":false")));
	}
}
