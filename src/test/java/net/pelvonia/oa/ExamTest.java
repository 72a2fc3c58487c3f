/*
 * Exercises the exam module end to end through MockMvc with one admin session per test: creating
 * subjects, adding questions through two editors, taking a paper, grading written answers and
 * analysing results. The helpers chain together. subject creates an open subject, fourQuestions
 * fills it with one question of each type worth 70 points in all, question looks up a question id
 * by type, and takeExam opens the paper and submits a fixed answer sheet. Results are checked both
 * in the rendered pages and directly in the exam tables through jdbc.
 */
package net.pelvonia.oa;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;
import java.util.Map;

import net.pelvonia.oa.mvc.model.entity.BaExamSubjectAO;
import net.pelvonia.oa.mvc.model.entity.BaExamSubjectAndQuestionAndOptionExt;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class ExamTest extends WebTestBase {

	/**
	 * Refreshed before every test, so each test runs as a newly logged-in admin.
	 */
	private MockHttpSession admin;

	@Before
	public void setUp() throws Exception {
		admin = loginAdmin();
	}

	/**
	 * Every request built here goes out with the admin session attached.
	 */
	private ResultActions send(MockHttpServletRequestBuilder request) throws Exception {
		return mvc.perform(request.session(admin));
	}

	private JsonNode json(MockHttpServletRequestBuilder request) throws Exception {
		return new ObjectMapper().readTree(send(request).andReturn().getResponse().getContentAsString());
	}

	/** Creates a subject for everyone, open from 2000 to 2999, through saveSubject; returns its id. */
	private String subject(String title) throws Exception {
		// The id comes back as the data field. startDate carries a time while endDate is a bare
		// date, and the subject is still created.
		return json(post("/system/exam/saveSubject").param("title", title).param("limitTime", "30")
				.param("startDate", "2000-01-01 00:00").param("endDate", "2999-12-31").param("usertype", "0")).get("data").asText();
	}

	/** Through sQuestionAdd: a radio (answer B, 10), a checkbox (answer AC, 20), a fill-in (10) and a reply (30) question. */
	private void fourQuestions(String sid) throws Exception {
		// Options are lettered by position, so content 一, 二 and 三 become A, B and C; the four
		// scores add up to 10+20+10+30 = 70.
		send(post("/system/exam/sQuestionAdd").param("sid", sid).param("questionType", "1").param("question", "一加一")
				.param("score", "10").param("answer", "B").param("content", "一", "二", "三"));
		send(post("/system/exam/sQuestionAdd").param("sid", sid).param("questionType", "2").param("question", "偶数")
				.param("score", "20").param("answer", "A", "C").param("content", "2", "3", "4"));
		send(post("/system/exam/sQuestionAdd").param("sid", sid).param("questionType", "3").param("question", "首都")
				.param("score", "10").param("answer", "北京"));
		send(post("/system/exam/sQuestionAdd").param("sid", sid).param("questionType", "4").param("question", "看法")
				.param("score", "30").param("answer", "言之有理"));
	}

	/**
	 * Expects exactly one question of the given type in the subject; queryForObject throws when
	 * none or several match.
	 */
	private String question(String sid, String type) {
		return jdbc.queryForObject("select fid from ba_exam_question where fsubject_id=? and fquestion_type=?", String.class, sid, type);
	}

	/** Opens the paper, answers all four questions (radio right, checkbox wrong), returns the record id. */
	private String takeExam(String sid) throws Exception {
		// Opening the paper must come first, because the review is refused when the paper was not
		// opened.
		send(get("/system/exampartake/partakexam").param("sid", sid)).andExpect(view().name("/core/ba/exam/exampaper"));
		// Each answer is posted under its question id. Radio B earns 10, checkbox A+B misses the
		// A+C answer and earns 0, and the fill-in and reply are left for manual grading, hence 10
		// points.
		assertTrue(json(post("/system/exampartake/review").param("sid", sid).param(question(sid, "1"), "B")
				.param(question(sid, "2"), "A", "B").param(question(sid, "3"), "北京").param(question(sid, "4"), "很好"))
				.get("msg").asText().contains("您得了10分"));
		// Takes the newest record for the subject, which is the one just submitted.
		return jdbc.queryForObject("select fid from ba_exam_result_record where fsubject_id=? order by fanswer_date desc limit 1", String.class, sid);
	}

	@Test
	public void adminListsCreatesEnablesAndDisablesSubjects() throws Exception {
		// The admin menu links to the subject list, the exam-taking list and the grading list.
		mvc.perform(get("/system/index.html").session(admin)).andExpect(content().string(containsString("href=\"/system/exam\"")))
				.andExpect(content().string(containsString("/system/exampartake/index")))
				.andExpect(content().string(containsString("/system/exam/readoverlist.html")));
		send(get("/system/exam")).andExpect(view().name("/core/ba/exam/sSubjectlist"))
				.andExpect(content().string(containsString("data-url=\"/system/exam/sSubjectlist\"")));
		send(get("/system/exam/sQuestioncreate.html")).andExpect(content().string(containsString("action=\"/system/exam/saveSubject\"")));
		String sid = subject("科目-列表");
		// The grid data is served as text/plain, yet json() still parses it.
		send(get("/system/exam/sSubjectlist")).andExpect(content().contentTypeCompatibleWith("text/plain"));
		JsonNode grid = json(get("/system/exam/sSubjectlist").param("pageIndex", "0").param("pageSize", "100"));
		// With page size 100 the returned rows match total as long as no more than 100 subjects
		// exist.
		assertEquals(grid.get("total").asInt(), grid.get("rows").size());
		assertTrue(grid.get("rows").toString().contains("\"id\":\"" + sid + "\""));
		// Without start and end dates the subject save fails.
		assertEquals(false, json(post("/system/exam/saveSubject").param("title", "缺日期").param("limitTime", "30")).get("succeed").asBoolean());
		// A disabled subject disappears from the list users take exams from and comes back once
		// enabled.
		send(post("/system/exam/sSubjectchangtodisenable").param("sid", sid));
		send(get("/system/exampartake/index")).andExpect(content().string(not(containsString(sid))));
		send(post("/system/exam/sSubjectchangtoenable").param("sid", sid));
		send(get("/system/exampartake/index")).andExpect(content().string(containsString(sid)));
	}

	@Test
	public void subjectDetailAddsEditsAndDeletesQuestions() throws Exception {
		String sid = subject("科目-试题页");
		fourQuestions(sid);
		// A reply question with no answer is refused.
		assertEquals(false, json(post("/system/exam/sQuestionAdd").param("sid", sid).param("questionType", "4").param("question", "无答案")
				.param("score", "5")).get("succeed").asBoolean());
		// The header counts four questions and 10+20+10+30 = 70 points.
		BaExamSubjectAndQuestionAndOptionExt paper = (BaExamSubjectAndQuestionAndOptionExt) send(get("/system/exam/sSubjectdetail").param("sId", sid))
				.andExpect(view().name("/core/ba/exam/sSubjectdetail")).andExpect(content().string(containsString("共 4 题 70 分")))
				.andReturn().getModelAndView().getModel().get("baExamSubjectAndQuestionAndOptionExt");
		assertEquals(20, paper.getCheckboxscore());
		String radio = question(sid, "1"), checkbox = question(sid, "2");
		// The two checkbox letters A and C are stored joined as AC.
		assertEquals("AC", jdbc.queryForObject("select fanswer from ba_exam_question where fid=?", String.class, checkbox));
		// Option ids in findex order, matched to the content values sent in the edit below.
		List<String> options = jdbc.queryForList("select fid from ba_exam_option where fquestion_id=? order by findex", String.class, radio);
		send(get("/system/exam/sQuestiontoEdit").param("sId", sid).param("tabsid", "1")).andExpect(view().name("/core/ba/exam/sQuestionedit"))
				.andExpect(model().attribute("tabsid", "1")).andExpect(content().string(containsString("value=\"B\" checked")));
		// oid and content pair up by position, so only the third option's text changes to 3; the
		// score rises to 15 and the answer becomes C.
		send(post("/system/exam/sQuestionEdit").param("qid", radio).param("questionType", "1").param("question", "一加二")
				.param("score", "15").param("answer", "C").param("oid", options.toArray(new String[0])).param("content", "一", "二", "3"));
		assertEquals("C", jdbc.queryForObject("select fanswer from ba_exam_question where fid=?", String.class, radio));
		assertEquals("3", jdbc.queryForObject("select fcontent from ba_exam_option where fid=?", String.class, options.get(2)));
		// Deleting the checkbox question removes its options too, and the detail page drops to 3
		// questions worth 15+10+30 = 55.
		send(post("/system/exam/sQuestiondelete").param("qid", checkbox).param("questionType", "2"));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from ba_exam_option where fquestion_id=?", Integer.class, checkbox));
		send(get("/system/exam/sSubjectdetail").param("sId", sid)).andExpect(content().string(containsString("共 3 题 55 分")));
	}

	@Test
	public void examEditorSavesPreviewsOrdersAndDeletes() throws Exception {
		String sid = subject("科目-编辑页");
		// This editor stores the chosen option indexes each followed by /%, so indexes 1 and 3
		// give 1/%3/%.
		assertEquals("1/%3/%", json(post("/system/exam/saveQuestion").param("subjectId", sid).param("index", "1").param("questionType", "2")
				.param("title", "第一题").param("score", "5").param("content[]", "甲", "乙", "丙").param("trueAnswer[]", "1", "3")).get("answer").asText());
		send(post("/system/exam/saveQuestion").param("subjectId", sid).param("index", "2").param("questionType", "1").param("title", "第二题")
				.param("score", "5").param("content[]", "对", "错").param("trueAnswer[]", "2"));
		String first = jdbc.queryForObject("select fid from ba_exam_question where ftitle='第一题' and fsubject_id=?", String.class, sid);
		// The edit page marks the stored answer by checking option 3.
		send(get("/system/exam/edit").param("id", sid)).andExpect(view().name("/core/ba/exam/editExam"))
				.andExpect(content().string(containsString("value=\"3\" checked")));
		// This update by id sends no score and only two options. The score stays 5, the options
		// shrink to two and the answer becomes 2/%.
		send(post("/system/exam/saveQuestion").param("id", first).param("subjectId", sid).param("questionType", "2").param("title", "第一题改")
				.param("content[]", "甲", "丁").param("trueAnswer[]", "2"));
		// Moving the first question to index 3 places it after the second, so the check page lists
		// 第二题 first.
		send(post("/system/exam/setIndex").param("id", first).param("index", "3")).andExpect(content().string("setIndex ok"));
		BaExamSubjectAO exam = (BaExamSubjectAO) send(get("/system/exam/check").param("id", sid)).andExpect(view().name("/core/ba/exam/checkExam"))
				.andReturn().getModelAndView().getModel().get("exam");
		assertEquals("第二题", exam.getExamQuestionAOs().get(0).getTitle());
		assertEquals("2/%", exam.getExamQuestionAOs().get(1).getAnswer());
		assertEquals(2, exam.getExamQuestionAOs().get(1).getExamOptions().size());
		assertEquals(5, (int) jdbc.queryForObject("select fscore from ba_exam_question where fid=?", Integer.class, first));
		// Deleting a question removes its options, and deleting the subject removes its questions.
		send(post("/system/exam/deleteQuestion").param("id", first)).andExpect(content().string("delete ok"));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from ba_exam_option where fquestion_id=?", Integer.class, first));
		send(post("/system/exam/delete").param("id", sid)).andExpect(content().string("ok"));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from ba_exam_question where fsubject_id=?", Integer.class, sid));
	}

	@Test
	public void userTakesAnExamAndGetsTheObjectiveScore() throws Exception {
		String sid = subject("科目-答题");
		fourQuestions(sid);
		// The user list links each open subject's paper by sid.
		send(get("/system/exampartake/index")).andExpect(view().name("/core/ba/exam/partakelist"))
				.andExpect(content().string(containsString("partakexam?sid=" + sid)));
		// Checkbox inputs are named by question id and valued by option letter.
		send(get("/system/exampartake/partakexam").param("sid", sid))
				.andExpect(content().string(containsString("type=\"checkbox\" name=\"" + question(sid, "2") + "\" value=\"C\"")));
		String rid = takeExam(sid);
		// fsignal is 1 right after submission and turns 0 once readoverSave grades the record. The
		// total so far counts only the radio's 10 points.
		Map<String, Object> record = jdbc.queryForMap("select fuser_id, fuser_type, fsignal, ftotal_score from ba_exam_result_record where fid=?", rid);
		assertEquals("admin", record.get("fuser_id"));
		assertEquals(1, record.get("fsignal"));
		assertEquals(10, record.get("ftotal_score"));
		// The wrong checkbox answer is stored with a detail score of 0.
		assertEquals(0, (int) jdbc.queryForObject("select score_detail from ba_exam_result_detail where result_id=? and question_id=?",
				Integer.class, rid, question(sid, "2")));
		send(get("/system/exampartake/partakexam").param("sid", sid));
		// After reopening the paper, an empty answer sheet is rejected as blank.
		assertEquals("您提交了空白答卷,本次竞答视为无效!", json(post("/system/exampartake/review").param("sid", sid).param(question(sid, "1"), ""))
				.get("msg").asText());
		// the paper must be opened first: without its start time the review is refused
		JsonNode refused = json(post("/system/exampartake/review").param("sid", sid).param(question(sid, "1"), "B")
				.header("X-Requested-With", "XMLHttpRequest"));
		// The blank submission also closed the opened paper, so a second review without reopening
		// is refused, and neither attempt created a record.
		assertEquals(false, refused.get("succeed").asBoolean());
		assertEquals("您未进入试卷或已交过卷,本次竞答视为无效!", refused.get("msg").asText());
		assertEquals(1, (int) jdbc.queryForObject("select count(*) from ba_exam_result_record where fsubject_id=?", Integer.class, sid));
	}

	@Test
	public void examEditorQuestionsScoreOnThePaper() throws Exception {
		String sid = subject("科目-编辑页答题");
		// Questions from this editor are answered on the paper by option index rather than by
		// letter.
		send(post("/system/exam/saveQuestion").param("subjectId", sid).param("index", "1").param("questionType", "2").param("title", "多选题")
				.param("score", "5").param("content[]", "甲", "乙", "丙").param("trueAnswer[]", "1", "3"));
		send(post("/system/exam/saveQuestion").param("subjectId", sid).param("index", "2").param("questionType", "1").param("title", "单选题")
				.param("score", "7").param("content[]", "对", "错").param("trueAnswer[]", "2"));
		send(get("/system/exampartake/partakexam").param("sid", sid));
		// The checkbox gets indexes 1 and 3 and earns 5, while the radio gets 1 against its answer
		// 2 and earns nothing, so the message says 5 points.
		assertTrue(json(post("/system/exampartake/review").param("sid", sid).param(question(sid, "2"), "1", "3").param(question(sid, "1"), "1"))
				.get("msg").asText().contains("您得了5分"));
		// fright_num counts right answers: one for the checkbox and none for the radio.
		assertEquals(1, (int) jdbc.queryForObject("select fright_num from ba_exam_question where fid=?", Integer.class, question(sid, "2")));
		assertEquals(0, (int) jdbc.queryForObject("select fright_num from ba_exam_question where fid=?", Integer.class, question(sid, "1")));
	}

	@Test
	public void adminGradesTheWrittenAnswers() throws Exception {
		String sid = subject("科目-阅卷");
		fourQuestions(sid);
		String rid = takeExam(sid);
		send(get("/system/exam/readoverlist.html")).andExpect(content().string(containsString("/system/exampartake/readoverlist")));
		// guestName matches part of the user name, so 管理 finds the admin's record while an unknown
		// name finds none.
		assertTrue(json(get("/system/exampartake/readoverlist").param("guestName", "管理").param("pageSize", "100")).get("rows").toString().contains(rid));
		assertEquals(0, json(get("/system/exampartake/readoverlist").param("guestName", "无此人")).get("total").asInt());
		String fill = jdbc.queryForObject("select id from ba_exam_result_detail where result_id=? and question_id=?", String.class, rid, question(sid, "3"));
		String reply = jdbc.queryForObject("select id from ba_exam_result_detail where result_id=? and question_id=?", String.class, rid, question(sid, "4"));
		// Each score input is named by the record id followed by the detail id, and readoverSave
		// reads scores under those same names.
		send(get("/system/exampartake/readover").param("rid", rid)).andExpect(view().name("/core/ba/exam/readover"))
				.andExpect(content().string(containsString("name=\"" + rid + fill + "\"")))
				.andExpect(content().string(containsString("作答：很好")));
		// 10 for the fill-in and 25 for the reply are added to the objective 10, giving the total
		// 45.
		assertTrue(json(post("/system/exampartake/readoverSave").param(rid + fill, "10").param(rid + reply, "25")).get("succeed").asBoolean());
		assertEquals(10, (int) jdbc.queryForObject("select score_detail from ba_exam_result_detail where id=?", Integer.class, fill));
		assertEquals(25, (int) jdbc.queryForObject("select score_detail from ba_exam_result_detail where id=?", Integer.class, reply));
		assertEquals(0, (int) jdbc.queryForObject("select fsignal from ba_exam_result_record where fid=?", Integer.class, rid));
		assertEquals(45, (int) jdbc.queryForObject("select ftotal_score from ba_exam_result_record where fid=?", Integer.class, rid));
		// Once graded, the record leaves the grading list.
		send(get("/system/exampartake/readoverlist").param("pageSize", "100")).andExpect(content().string(not(containsString(rid))));
	}

	@Test
	public void adminAnalysesASubject() throws Exception {
		String sid = subject("科目-分析");
		fourQuestions(sid);
		// With no records the participant count is 0 and the average is formatted as 0.00.
		send(get("/system/exam/analysisExam").param("id", sid)).andExpect(model().attribute("participants", 0))
				.andExpect(model().attribute("average", "0.00"));
		// The first take stays ungraded at 10 points and the second is graded to 10+5+0 = 15, so
		// the average is (10+15)/2 = 12.50.
		takeExam(sid);
		String rid = takeExam(sid);
		String fill = jdbc.queryForObject("select id from ba_exam_result_detail where result_id=? and question_id=?", String.class, rid, question(sid, "3"));
		String reply = jdbc.queryForObject("select id from ba_exam_result_detail where result_id=? and question_id=?", String.class, rid, question(sid, "4"));
		send(post("/system/exampartake/readoverSave").param(rid + fill, "5").param(rid + reply, "0"));
		// The radio row shows 2 in the checked cell after two right answers, while the checkbox
		// row, answered wrong both times, shows an empty cell; the model holds all 4 questions.
		List<?> questions = (List<?>) send(get("/system/exam/analysisExam").param("id", sid)).andExpect(view().name("/core/ba/exam/analysisExam"))
				.andExpect(model().attribute("participants", 2)).andExpect(model().attribute("average", "12.50"))
				.andExpect(content().string(containsString("<td>一加一</td><td>单选</td><td>10</td><td>2</td>")))
				.andExpect(content().string(containsString("<td>偶数</td><td>多选</td><td>20</td><td></td>")))
				.andReturn().getModelAndView().getModel().get("BaExamQuestionList");
		assertEquals(4, questions.size());
	}
}
