/*
 * Runs questionnaires end to end: the admin creates them and builds questions and options over the
 * back screens, anonymous visitors answer them over the front pages with a captcha, and the admin
 * reviews records, single answer sheets and statistics. A fresh admin session is made before each
 * test. addQuestionnaire and buildSurvey set up the data; answer() plays a visitor from captcha
 * through the sheet cookie to the final save. Rows are read back with jdbc, so titles differ per
 * test and the lookup by title finds one row.
 */
package net.pelvonia.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import net.pelvonia.core.web.UserUtils;

import org.apache.commons.lang.StringUtils;
import org.hamcrest.CoreMatchers;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class QuestionnaireTest extends WebTestBase {

	/**
	 * BACK holds the admin endpoints, FRONT the public ones.
	 */
	private static final String BACK = "/system/baquestionnaireback/", FRONT = "/baquestionnaire/";

	/**
	 * Replaced before each test, so no test depends on another's session.
	 */
	private MockHttpSession admin;

	@Before
	public void setUp() throws Exception {
		admin = loginAdmin();
	}

	private String text(MockHttpServletRequestBuilder request) throws Exception {
		// Always sends the admin session, whatever the endpoint; the body is returned whatever the
		// status.
		return mvc.perform(request.session(admin)).andReturn().getResponse().getContentAsString();
	}

	/** Adds a questionnaire running from today over the admin screen and returns its id. */
	private String addQuestionnaire(String title, int timeLimit) throws Exception {
		// "sartTime" is the parameter name the endpoint reads; the questionnaire runs from today
		// for three days.
		assertEquals("ok", text(post(BACK + "baquestionnaire/add.do").param("title", title).param("timeLimit", "" + timeLimit)
				.param("sartTime", LocalDate.now().toString()).param("endTime", LocalDate.now().plusDays(3).toString())));
		return jdbc.queryForObject("select fid from ba_questionnaire where ftitle = ?", String.class, title);
	}

	private List<String> options(String questionId) {
		// Ordered by forder_index, so positions in the list match the order of the options sent.
		return jdbc.queryForList("select fid from ba_questionnaire_option where fquestion_id = ? order by forder_index", String.class, questionId);
	}

	@Test
	public void adminAddsListsUpdatesAndDeletesQuestionnaires() throws Exception {
		mvc.perform(get("/system/index.html").session(admin)).andExpect(content().string(CoreMatchers.containsString("href=\"" + BACK + "baquestionnaire.html\"")));
		mvc.perform(get(BACK + "baquestionnaire.html").session(admin)).andExpect(view().name("/core/ba/baquestionnaire/back/baquestionnaire"));
		// A negative time limit is sent; the list below shows it as 0.
		String id = addQuestionnaire("q1-管理", -5);
		JSONObject list = new JSONObject(text(get(BACK + "baquestionnaire/listByPage.do").param("title", "q1-管")));
		assertEquals(1, list.getInt("total"));
		JSONObject row = list.getJSONArray("rows").getJSONObject(0);
		// needMsg is not sent here, yet the row shows "是", and the publisher is the logged-in
		// admin.
		assertEquals("是", row.get("needMsg"));
		assertEquals("admin", row.get("publishUserId"));
		assertEquals(0, row.getInt("timeLimit"));
		assertEquals("ok", text(post(BACK + "baquestionnaire/update.do").param("id", id).param("needMsg", "否").param("timeLimit", "20")));
		assertEquals("否", jdbc.queryForObject("select fneed_msg from ba_questionnaire where fid = ?", String.class, id));
		assertEquals("ok", text(post(BACK + "baquestionnaire/delete.do").param("id", id)));
		assertEquals(0, new JSONObject(text(get(BACK + "baquestionnaire/listByPage.do").param("title", "q1-管"))).getInt("total"));
	}

	@Test
	public void adminBuildsQuestionsAndOptions() throws Exception {
		String qn = addQuestionnaire("q2-题目", 0);
		MvcResult page = mvc.perform(get(BACK + "baquestionnairequestion.do").param("questionnaireId", qn).session(admin))
				.andExpect(view().name("/core/ba/baquestionnaire/back/baquestionnairequestion"))
				.andExpect(content().string(CoreMatchers.containsString("请输入题目"))).andReturn();
		// A new questionnaire already holds one question, used later as "first".
		assertEquals(1, ((List<?>) page.getModelAndView().getModel().get("questionnaireQuestions")).size());
		// Without a questionnaire id the add fails and answers an empty id.
		assertEquals("{\"msg\":\"添加失败！\",\"id\":\"\"}", text(post(BACK + "baquestionnairequestion/add.do")));
		JSONObject added = new JSONObject(text(post(BACK + "baquestionnairequestion/add.do").param("questionnaireId", qn)));
		assertEquals("ok", added.get("msg"));
		String q = added.getString("id");
		String update = BACK + "baquestionnairequestion/update.do";
		// Type "2" takes three options here.
		assertEquals("ok", text(post(update).param("id", q).param("type", "2").param("name", "颜色").param("options[]", "红", "绿", "蓝")));
		// A type "1" question with a single option is refused.
		assertEquals("保存失败！", text(post(update).param("id", q).param("type", "1").param("name", "x").param("options[]", "红")));
		// An option made of blanks counts as empty.
		assertEquals("选项内容不能为空", text(post(update).param("id", q).param("type", "1").param("name", "x").param("options[]", "红", " ")));
		assertEquals("不能有两个相同的选项，请重新编辑。", text(post(update).param("id", q).param("type", "1").param("name", "x").param("options[]", "红", "红")));

		// a kept option keeps its id (and its answers); a removed one loses its answers
		List<String> before = options(q);
		jdbc.update("insert into ba_questionnaire_answer (id, questionnaire_id, question_id, option_id) values ('a-red', ?, ?, ?), ('a-blue', ?, ?, ?)",
				qn, q, before.get(0), qn, q, before.get(2));
		// The new list keeps "红" but moves it to the second place, and drops "蓝".
		assertEquals("ok", text(post(update).param("id", q).param("type", "2").param("name", "颜色").param("options[]", "黄", "红")));
		List<String> after = options(q);
		// The kept option has the same id as before, now at index 1.
		assertEquals(before.get(0), after.get(1));
		// Of the two answers, only the one on the kept option survives.
		assertEquals(1, (int) jdbc.queryForObject("select count(*) from ba_questionnaire_answer where id in ('a-red', 'a-blue')", Integer.class));
		// a save that fails on an option too long for its column leaves the options and their answers as they were
		assertEquals("修改失败", text(post(update).param("id", q).param("type", "2").param("name", "颜色").param("options[]", "白", StringUtils.repeat("长", 2001))));
		assertEquals(after, options(q));
		assertEquals(1, (int) jdbc.queryForObject("select count(*) from ba_questionnaire_answer where id = 'a-red'", Integer.class));

		String first = jdbc.queryForObject("select fid from ba_questionnaire_question where fquestionnaire_id = ? and fid <> ?", String.class, qn, q);
		// Order indexes follow the order of the ids sent, so q, listed first, gets 0.
		assertEquals("ok", text(post(BACK + "baquestionnairequestion/saveOrderIndex.do").param("ids[]", q, first)));
		assertEquals(0, (int) jdbc.queryForObject("select forder_index from ba_questionnaire_question where fid = ?", Integer.class, q));

		String opt = BACK + "baquestionnaireoption/";
		assertEquals("ok", text(post(opt + "add.do").param("questionId", q).param("content", "紫").param("orderIndex", "5")));
		JSONObject listed = new JSONObject(text(get(opt + "listByPage.do").param("questionId", q).param("content", "紫")));
		assertEquals(1, listed.getInt("total"));
		String purple = listed.getJSONArray("rows").getJSONObject(0).getString("id");
		assertEquals("ok", text(post(opt + "update.do").param("id", purple).param("content", "紫红")));
		// Without a questionId filter, the option list is empty.
		assertEquals(0, new JSONObject(text(get(opt + "listByPage.do"))).getInt("total"));
		assertEquals("ok", text(post(opt + "delete.do").param("id", purple)));
		// After the delete, the two options saved earlier are left.
		assertEquals(2, options(q).size());

		// deleting a question takes its options and answers along; a text question drops its options
		assertEquals("ok", text(post(BACK + "baquestionnairequestion/delete.do").param("id", q)));
		// Deleting the question removes its options as well as its answers, checked next.
		assertEquals(0, options(q).size());
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from ba_questionnaire_answer where question_id = ?", Integer.class, q));
		// Turning the first question into type "3" removes its options, although one is sent.
		assertEquals("ok", text(post(update).param("id", first).param("type", "3").param("name", "意见").param("options[]", "-")));
		assertEquals(0, options(first).size());
	}

	/** The questionnaire answered in the tests below: one single choice, one multiple choice, one text question. */
	private String[] buildSurvey(String title) throws Exception {
		String qn = addQuestionnaire(title, 30);
		String update = BACK + "baquestionnairequestion/update.do";
		String single = new JSONObject(text(post(BACK + "baquestionnairequestion/add.do").param("questionnaireId", qn))).getString("id");
		text(post(update).param("id", single).param("type", "1").param("name", "满意吗").param("options[]", "满意", "不满意"));
		String multi = new JSONObject(text(post(BACK + "baquestionnairequestion/add.do").param("questionnaireId", qn))).getString("id");
		text(post(update).param("id", multi).param("type", "2").param("name", "福利").param("options[]", "体检", "旅游", "培训"));
		String open = new JSONObject(text(post(BACK + "baquestionnairequestion/add.do").param("questionnaireId", qn))).getString("id");
		text(post(update).param("id", open).param("type", "0").param("name", "部门").param("options[]", "-"));
		return new String[] { qn, single, multi, open };
	}

	/** An anonymous visitor opens the answer sheet (the captcha typed in upper case) and submits it. */
	private String answer(String[] s, String name, String singleOption, String... multiOptions) throws Exception {
		// Each visitor gets its own session, so the captcha code read next belongs to this sheet
		// only.
		MockHttpSession visitor = new MockHttpSession(servletContext);
		mvc.perform(get("/ba/verifycode").session(visitor));
		// The code is sent in upper case, so the check must ignore case.
		String code = ((String) visitor.getAttribute(UserUtils.USER_VERIFYCODE)).toUpperCase();
		MvcResult sheet = mvc.perform(post(FRONT + "aswer.shtml").session(visitor).param("questionnaireId", s[0]).param("name", name)
				.param("tel", "139").param("verifycode", code)).andExpect(view().name("/core/ba/baquestionnaire/front/aswer"))
				.andExpect(content().string(CoreMatchers.containsString("满意吗"))).andReturn();
		// Opening the sheet sets a cookie named by the questionnaire id whose value is the new
		// record id.
		String recordId = sheet.getResponse().getCookie(s[0]).getValue();
		MockHttpServletRequestBuilder save = post(FRONT + "saveanswers.shtml").session(visitor).param("recordId", recordId)
				.param("textQuestionIds[]", s[3]).param("textQuestionContents[]", name + "部");
		// questionIds[] and optionIds[] are paired by position, so the multiple-choice question id
		// repeats once for each chosen option.
		save.param("questionIds[]", s[1]).param("optionIds[]", singleOption);
		for (String o : multiOptions)
			save.param("questionIds[]", s[2]).param("optionIds[]", o);
		MvcResult saved = mvc.perform(save).andExpect(content().string("ok")).andReturn();
		// A max age of 0 clears the cookie once the answers are saved.
		assertEquals(0, saved.getResponse().getCookie(s[0]).getMaxAge());
		return recordId;
	}

	@Test
	public void visitorAnswersWithoutLogin() throws Exception {
		String[] s = buildSurvey("q3-前台");
		mvc.perform(get(FRONT + "baquestionnaire.shtml").param("title", "q3-前台")).andExpect(view().name("/core/ba/baquestionnaire/front/baquestionnaire"))
				.andExpect(content().string(CoreMatchers.containsString("inputmsg.shtml?id=" + s[0])))
				.andExpect(content().string(CoreMatchers.containsString("共1条")));
		mvc.perform(get(FRONT + "inputmsg.shtml").param("id", s[0])).andExpect(view().name("/core/ba/baquestionnaire/front/inputmsg"))
				.andExpect(content().string(CoreMatchers.containsString("src=\"/ba/verifycode\"")));
		String record = answer(s, "王五", options(s[1]).get(0), options(s[2]).get(1));
		assertTrue(jdbc.queryForObject("select end_time from ba_questionnaire_record where id = ?", java.util.Date.class, record) != null);
		// One single choice, one multiple choice and one text answer make three rows.
		assertEquals(3, (int) jdbc.queryForObject("select count(*) from ba_questionnaire_answer where record_id = ?", Integer.class, record));
		// the same sheet cannot be sent twice
		mvc.perform(post(FRONT + "saveanswers.shtml").param("recordId", record)).andExpect(content().string("提交失败，请清除浏览器缓存重新进入！"));
	}

	@Test
	public void answerSheetRefusesWrongCaptchaAndBrokenSubmissions() throws Exception {
		String[] s = buildSurvey("q3-验证");
		MockHttpSession visitor = new MockHttpSession(servletContext);
		mvc.perform(get("/ba/verifycode").session(visitor));
		// A wrong captcha returns to the details page with the typed name kept.
		mvc.perform(post(FRONT + "aswer.shtml").session(visitor).param("questionnaireId", s[0]).param("name", "赵六").param("verifycode", "?!?!"))
				.andExpect(view().name("/core/ba/baquestionnaire/front/inputmsg")).andExpect(model().attribute("msg", "验证码不正确"))
				.andExpect(content().string(CoreMatchers.containsString("value=\"赵六\"")));
		// With no parameters at all, opening the sheet fails.
		mvc.perform(post(FRONT + "aswer.shtml").session(visitor)).andExpect(model().attribute("msg", "提交失败"));
		String failed = "提交失败，请重新进入！";
		mvc.perform(post(FRONT + "saveanswers.shtml")).andExpect(content().string(failed));
		// Two question ids against one option id is a mismatch and is refused.
		mvc.perform(post(FRONT + "saveanswers.shtml").param("recordId", "x").param("questionIds[]", "a", "b").param("optionIds[]", "c"))
				.andExpect(content().string(failed));
		// Text question ids without matching contents are refused.
		mvc.perform(post(FRONT + "saveanswers.shtml").param("recordId", "x").param("textQuestionIds[]", "a")).andExpect(content().string(failed));
		// An unknown record id is refused too.
		mvc.perform(post(FRONT + "saveanswers.shtml").param("recordId", "no-such-record")).andExpect(content().string(failed));
	}

	@Test
	public void adminReviewsRecordsAndOneAnswerSheet() throws Exception {
		String[] s = buildSurvey("q4-记录");
		String chosen = options(s[2]).get(2), record = answer(s, "钱七", options(s[1]).get(1), chosen);
		mvc.perform(get(BACK + "baquestionnairerecord.html").param("questionnaireId", s[0]).session(admin))
				.andExpect(view().name("/core/ba/baquestionnaire/back/baquestionnairerecord")).andExpect(model().attribute("questionnaireId", s[0]));
		JSONObject list = new JSONObject(text(get(BACK + "baquestionnairerecord/listByPage.do").param("questionnaireId", s[0]).param("name", "钱")));
		assertEquals(1, list.getInt("total"));
		assertEquals(record, list.getJSONArray("rows").getJSONObject(0).getString("id"));
		// Without a questionnaire id, the name filter matches no record.
		assertEquals(0, new JSONObject(text(get(BACK + "baquestionnairerecord/listByPage.do").param("name", "钱"))).getInt("total"));

		MvcResult sheet = mvc.perform(get(BACK + "baquestionnaireaswer.html").param("recordId", record).session(admin))
				.andExpect(view().name("/core/ba/baquestionnaire/back/baquestionnaireaswer"))
				.andExpect(content().string(CoreMatchers.containsString("钱七部"))).andReturn();
		@SuppressWarnings("unchecked")
		Map<String, List<String>> answers = (Map<String, List<String>>) sheet.getModelAndView().getModel().get("aswerMaps");
		assertEquals(java.util.Collections.singletonList(chosen), answers.get(s[2]));
		// An unknown record id falls back to the record list view with a null record.
		mvc.perform(get(BACK + "baquestionnaireaswer.html").param("recordId", "none").session(admin))
				.andExpect(view().name("/core/ba/baquestionnaire/back/baquestionnairerecord")).andExpect(model().attribute("record", (Object) null));
	}

	@Test
	public void adminReadsStatistics() throws Exception {
		String[] s = buildSurvey("q5-统计");
		List<String> single = options(s[1]), multi = options(s[2]);
		// Two sheets: the first picks multiple-choice options 0 and 1, the second only option 1.
		answer(s, "甲", single.get(0), multi.get(0), multi.get(1));
		answer(s, "乙", single.get(0), multi.get(1));
		// an unfinished record older than the time limit plus 12 hours is purged
		jdbc.update("insert into ba_questionnaire_record (id, questionnaire_id, sart_time) values ('stale-q5', ?, now() - interval 13 hour)", s[0]);
		MvcResult result = mvc.perform(get(BACK + "baquestionnaireanalysis.do").param("questionnaireId", s[0]).session(admin))
				.andExpect(view().name("/core/ba/baquestionnaire/back/baquestionnaireanalysis")).andReturn();
		// recordCount is 2, the per-question counts are 2 for the single choice and 2 + 1 = 3 for
		// the multiple choice, and unchosen options have no key at all.
		JSONObject counts = new JSONObject((String) result.getModelAndView().getModel().get("analysisMap"));
		assertEquals(2, counts.getInt("recordCount"));
		assertEquals(2, counts.getInt(s[1]));
		assertEquals(3, counts.getInt(s[2]));
		assertEquals(2, counts.getInt(single.get(0)));
		assertEquals(2, counts.getInt(multi.get(1)));
		assertTrue(!counts.has(single.get(1)));
		// The stale record is counted nowhere and has been deleted.
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from ba_questionnaire_record where id = 'stale-q5'", Integer.class));
	}
}
