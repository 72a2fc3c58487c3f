/*
 * Drives the vote module through its back-office endpoints under /system/voteBack/, using the
 * admin session, and through its public endpoints under /ba/vote, without a session. Votes and
 * options are created by posting to add.do, and their ids are then read back from ba_vote and
 * ba_vote_option by name, so every vote in this class has a distinct name. Ballots go through
 * doVote with an X-Forwarded-For address, and each test that votes uses its own 10.9.x.* range.
 * Results are checked both in HTTP replies and by reading the tables directly through jdbc.
 */
package net.pelvonia.oa;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class VoteTest extends WebTestBase {

	private static final String BACK = "/system/voteBack/";
	/**
	 * Compared with the first four bytes of each chart response, to check that the endpoint
	 * returned a PNG image.
	 */
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G' };

	private MockHttpSession admin;

	/**
	 * Each test starts with a fresh admin session.
	 */
	@Before
	public void setUp() throws Exception {
		admin = loginAdmin();
	}

	/**
	 * Formats the current time plus offsetMillis as yyyy-MM-dd HH:mm:ss in the default time zone.
	 * An offset of -3600000 gives one hour ago, and 86400000 gives one day ahead.
	 */
	private static String at(long offsetMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetMillis));
	}

	/**
	 * Posts name/value pairs to BACK + url in the admin session, reading params two at a time.
	 */
	private ResultActions back(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder req = post(BACK + url).session(admin);
		for (int i = 0; i < params.length; i += 2)
			req.param(params[i], params[i + 1]);
		return mvc.perform(req);
	}

	/** Creates a vote through add.do (open from an hour ago to tomorrow unless said otherwise) and returns its id. */
	private String vote(String name, int voteWay, int numDayIp, long startOffset) throws Exception {
		// The end time is always one day ahead, and joinMode is always 0. The reply must be
		// exactly "ok" before the id is looked up.
		back("vote/add.do", "name", name, "startTime", at(startOffset), "endTime", at(86400000L), "numDayIp", "" + numDayIp,
				"voteWay", "" + voteWay, "joinMode", "0").andExpect(content().string("ok"));
		// queryForObject fails when no row or more than one row has this name, which is why each
		// vote needs a unique name.
		return jdbc.queryForObject("select fid from ba_vote where fname = ?", String.class, name);
	}

	private String option(String voteId, String name, int sort) throws Exception {
		back("voteOption/add.do", "voteId", voteId, "name", name, "sort", "" + sort).andExpect(content().string("ok"));
		// Looks the option up by both vote and name, so different votes can reuse the same option
		// names.
		return jdbc.queryForObject("select fid from ba_vote_option where fvote_id = ? and fname = ?", String.class, voteId, name);
	}

	private int tickets(String optionId) {
		// Reads the option's stored ticket count from the ftickct_num column.
		return jdbc.queryForObject("select ftickct_num from ba_vote_option where fid = ?", Integer.class, optionId);
	}

	private ResultActions doVote(String ip, String voteId, String options) throws Exception {
		// Sends no session, as a public voter would. X-Forwarded-For is the address the daily
		// limit is counted against, and options holds comma-separated option ids.
		return mvc.perform(post("/ba/vote/do-vote").header("X-Forwarded-For", ip).param("voteId", voteId).param("options", options));
	}

	private static JSONObject json(ResultActions result) throws Exception {
		return new JSONObject(result.andReturn().getResponse().getContentAsString());
	}

	/** A ballot's reply as "succeed msg". */
	private String ballot(String ip, String voteId, String options) throws Exception {
		// Joins succeed and msg into one string, such as "true 投票成功，感谢您的参与！", so a single
		// assertEquals checks both.
		JSONObject reply = json(doVote(ip, voteId, options));
		return reply.getBoolean("succeed") + " " + reply.getString("msg");
	}

	@Test
	public void adminListsVotes() throws Exception {
		String id = vote("列表投票", 1, 1, -3600000L);
		mvc.perform(get(BACK + "vote.do").session(admin)).andExpect(view().name("/core/ba/vote/voteIndex"))
				.andExpect(content().string(containsString("voteOption/list.html?voteId=" + id)));
		mvc.perform(get(BACK + "vote/list.html").session(admin)).andExpect(view().name("/core/ba/vote/back_page/vote/list"))
				.andExpect(content().string(containsString("data-url=\"/system/voteBack/vote/listByPage.do\"")));
		mvc.perform(get(BACK + "vote/list.do").session(admin)).andExpect(model().attributeExists("votes"))
				.andExpect(content().string(containsString("列表投票")));
		// The name filter matches a partial name, so 列表投 finds the one vote created above.
		JSONObject page = json(back("vote/listByPage.do", "name", "列表投", "pageIndex", "0", "pageSize", "5"));
		assertEquals(1, page.getInt("total"));
		assertEquals(id, page.getJSONArray("rows").getJSONObject(0).getString("id"));
		// Without a session, the back-office list redirects to the login page.
		mvc.perform(get(BACK + "vote/list.html")).andExpect(redirectedUrl("/auth/login"));
	}

	@Test
	public void adminCreatesEditsAndDeletesVotes() throws Exception {
		// Both URLs must render the add form, and the check for FreeMarker's error text catches a
		// template that failed while rendering.
		for (String form : new String[] { "vote/addForm.html", "vote/new.do" })
			mvc.perform(get(BACK + form).session(admin))
					.andExpect(content().string(containsString("action=\"/system/voteBack/vote/add.do\"")))
					.andExpect(content().string(not(containsString("FreeMarker template error"))));
		// A post with no name is refused with 保存失败.
		back("vote/add.do", "numDayIp", "1").andExpect(content().string("保存失败"));
		String id = vote("待改投票", 2, 4, -3600000L);
		String opt = option(id, "待删选项", 1);
		// The update posts only id and name. The query then finds numDayIp still 4, which shows
		// that fields left out of the update keep their stored values.
		back("vote/update.do", "id", id, "name", "已改投票").andExpect(content().string("ok"));
		assertEquals(4, (int) jdbc.queryForObject("select fnum_day_ip from ba_vote where fid = ? and fname = '已改投票'", Integer.class, id));
		// An update without an id is refused.
		back("vote/update.do", "name", "无编号").andExpect(content().string("保存失败"));
		back("vote/delete.do", "id", id).andExpect(content().string("ok"));
		// Deleting the vote also removes its option row.
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from ba_vote_option where fid = ?", Integer.class, opt));
	}

	@Test
	public void publishOpensAndEndCloses() throws Exception {
		// The start time is ten days ahead, so the vote is not yet open: it is missing from the
		// index and ballots are refused.
		String id = vote("发布投票", 1, 1, 86400000L * 10);
		String opt = option(id, "发布选项", 1);
		mvc.perform(get("/ba/vote/index")).andExpect(content().string(not(containsString(id))));
		assertEquals("false 您现在还不能投票！", ballot("10.9.3.1", id, opt));
		// Publishing opens the vote even though its start time is still in the future, so it
		// appears on the index and a ballot succeeds.
		back("vote/publish.do", "id", id).andExpect(content().string("ok"));
		Thread.sleep(5);
		mvc.perform(get("/ba/vote/index")).andExpect(content().string(containsString("/ba/vote/detail?id=" + id)));
		assertEquals("true 投票成功，感谢您的参与！", ballot("10.9.3.1", id, opt));
		// Ending the vote takes it off the index, makes its detail page redirect to the index, and
		// refuses ballots with the same message used before it opened.
		back("vote/end.do", "id", id).andExpect(content().string("ok"));
		Thread.sleep(5);
		mvc.perform(get("/ba/vote/index")).andExpect(content().string(not(containsString(id))));
		mvc.perform(get("/ba/vote/detail").param("id", id)).andExpect(redirectedUrl("/ba/vote/index"));
		assertEquals("false 您现在还不能投票！", ballot("10.9.3.2", id, opt));
	}

	@Test
	public void adminManagesOptionsAndPictures() throws Exception {
		String id = vote("选项投票", 1, 1, -3600000L);
		mvc.perform(get(BACK + "voteOption/list.html").session(admin).param("voteId", id))
				.andExpect(view().name("/core/ba/vote/back_page/voteOption/list")).andExpect(content().string(containsString("选项投票")));
		// b is created before a but has the higher sort value, yet the list returns a first, so
		// options are ordered by sort and not by creation.
		String b = option(id, "乙", 2), a = option(id, "甲", 1);
		back("voteOption/update.do", "id", b, "name", "乙改", "description", "说明").andExpect(content().string("ok"));
		JSONObject page = json(back("voteOption/listByPage.do", "voteId", id));
		assertEquals(2, page.getInt("total"));
		assertEquals(a, page.getJSONArray("rows").getJSONObject(0).getString("id"));
		// The update changes the name and description while sort stays 2 and the ticket count
		// stays 0.
		assertEquals("乙改 2 0 说明", page.getJSONArray("rows").getJSONObject(1).getString("name") + " " + page.getJSONArray("rows")
				.getJSONObject(1).getInt("sort") + " " + tickets(b) + " " + page.getJSONArray("rows").getJSONObject(1).getString("description"));
		// Without a voteId, the list reports a total of 0 and rows as null.
		page = json(back("voteOption/listByPage.do"));
		assertEquals(0, page.getInt("total"));
		assertTrue(page.isNull("rows"));
		back("voteOption/delete.do", "id", a).andExpect(content().string("ok"));
		assertEquals(1, json(back("voteOption/listByPage.do", "voteId", id)).getInt("total"));

		byte[] bytes = "picture".getBytes();
		// The upload endpoint has no /system prefix. The bytes are plain text, yet the .png upload
		// is kept, while the .txt upload below is refused.
		String reply = mvc.perform(multipart("/voteBack/upload/uploadPic.do").file(new MockMultipartFile("pic", "a.png", "image/png", bytes))
				.session(admin)).andReturn().getResponse().getContentAsString();
		String path = new JSONObject(reply).getJSONArray("path").getString(0);
		// The stored file is resolved under the servlet context's real path and deleted in the
		// finally block, so it does not outlive the test.
		File file = new File(servletContext.getRealPath(path));
		try {
			// The stored name is 20 digits followed by the .png extension, and the same path is
			// returned as both path and url and is served back unchanged.
			assertTrue(path, path.matches("/upload/\\d{20}\\.png"));
			assertEquals(path, new JSONObject(reply).getJSONArray("url").getString(0));
			assertArrayEquals(bytes, mvc.perform(get(path)).andReturn().getResponse().getContentAsByteArray());
		} finally {
			file.delete();
		}
		// only pictures are kept
		reply = mvc.perform(multipart("/voteBack/upload/uploadPic.do").file(new MockMultipartFile("pic", "notes.txt", "text/plain", bytes))
				.session(admin)).andReturn().getResponse().getContentAsString();
		assertFalse(reply, new JSONObject(reply).getBoolean("succeed"));
	}

	@Test
	public void anyoneVotesWithinTheDailyLimit() throws Exception {
		// single is type 1 with at most 2 ballots per address per day, and multi is type 2 with 1
		// ballot per day.
		String single = vote("单选投票", 1, 2, -3600000L), multi = vote("多选投票", 2, 1, -3600000L);
		String s1 = option(single, "一", 1), s2 = option(single, "二", 2);
		String m1 = option(multi, "甲", 1), m2 = option(multi, "乙", 2), m3 = option(multi, "丙", 3);
		// The single-choice vote renders radio inputs, and the multiple-choice vote renders
		// checkboxes.
		mvc.perform(get("/ba/vote/detail").param("id", single)).andExpect(view().name("/core/ba/vote/front_page/detail"))
				.andExpect(content().string(containsString("type=\"radio\" name=\"options\" value=\"" + s1 + "\"")));
		mvc.perform(get("/ba/vote/detail").param("id", multi)).andExpect(content().string(containsString("type=\"checkbox\"")));

		// This ballot sends s2 then s1, yet after two ballots s2 holds 2 tickets and s1 holds 0,
		// so a single-choice ballot counts only its first option.
		assertEquals("true 投票成功，感谢您的参与！", ballot("10.9.5.1", single, s2 + "," + s1));
		assertEquals("true 投票成功，感谢您的参与！", ballot("10.9.5.1", single, s2));
		// A third ballot from the same address on the same day exceeds the limit of 2.
		assertEquals("false 您所在的IP今天不能再投票了。", ballot("10.9.5.1", single, s2));
		assertEquals(2, tickets(s2));
		assertEquals(0, tickets(s1));
		// ballots of earlier days do not count against today's limit
		jdbc.update("update ba_votehistory set vote_time = date_sub(vote_time, interval 1 day) where vote_id = ?", single);
		assertEquals("true 投票成功，感谢您的参与！", ballot("10.9.5.1", single, s1));

		// m1 appears twice but gains one ticket, m3 gains one, and m2 none, and only two
		// option-history rows are written, so duplicate ids in one ballot count once.
		assertEquals("true 投票成功，感谢您的参与！", ballot("10.9.5.2", multi, m1 + "," + m3 + "," + m1));
		assertEquals(Arrays.asList(1, 0, 1), Arrays.asList(tickets(m1), tickets(m2), tickets(m3)));
		assertEquals(2, (int) jdbc.queryForObject("select count(*) from ba_votehis_opt where vote_id = ?", Integer.class, multi));
		// an option of another vote, or none, is refused with an empty reply and writes nothing
		doVote("10.9.5.3", multi, s1).andExpect(content().string(""));
		mvc.perform(post("/ba/vote/do-vote").param("voteId", multi)).andExpect(content().string(""));
		// The refused ballots above added no history row, so only the one accepted ballot is
		// recorded.
		assertEquals(1, (int) jdbc.queryForObject("select count(*) from ba_votehistory where vote_id = ?", Integer.class, multi));

		// Without a login, this option page renders the front login view with returnUrl pointing
		// back to the vote's detail page.
		mvc.perform(get("/ba/vote/voteOption/vote.shtml").param("id", s1)).andExpect(view().name("/core/ba/vote/front_page/login"))
				.andExpect(model().attribute("returnUrl", "/ba/vote/detail?id=" + single))
				.andExpect(content().string(containsString("请登录！")));
	}

	@Test
	public void adminSeesAndDeletesHistoryAndVoters() throws Exception {
		// The two ballots come from different addresses, so the daily limit does not stop either
		// one.
		String id = vote("记录投票", 1, 5, -3600000L), opt = option(id, "记录选项", 1);
		doVote("10.9.6.1", id, opt);
		doVote("10.9.6.2", id, opt);
		mvc.perform(get(BACK + "voteHistory/list.do").session(admin)).andExpect(view().name("/core/ba/vote/back_page/voteHistory/list"))
				.andExpect(content().string(containsString("10.9.6.2"))).andExpect(content().string(containsString("<td>记录投票</td>")));
		// The history row is found by its address so that the second ballot is deleted. The delete
		// redirects back to the list, and one row remains.
		String his = jdbc.queryForObject("select id from ba_votehistory where vote_ip = '10.9.6.2'", String.class);
		back("voteHistory/delet.do", "id", his).andExpect(redirectedUrl(BACK + "voteHistory/list.do"));
		assertEquals(1, (int) jdbc.queryForObject("select count(*) from ba_votehistory where vote_id = ?", Integer.class, id));
		// The voter row is inserted directly and must appear in the admin's voter list.
		jdbc.update("insert into ba_vote_actor (id, username) values ('actor-9', 'voter9')");
		mvc.perform(get(BACK + "voteActor/list.do").session(admin)).andExpect(view().name("/core/ba/vote/back_page/voteActor/list"))
				.andExpect(content().string(containsString("voter9")));
	}

	@Test
	public void analysisCountsAndDrawsCharts() throws Exception {
		// A limit of 9 lets one address cast all three ballots. The empty vote has neither options
		// nor ballots.
		String id = vote("分析投票", 1, 9, -3600000L), empty = vote("空投票", 1, 1, -3600000L);
		String a = option(id, "甲", 1), b = option(id, "乙", 2);
		doVote("10.9.7.1", id, a);
		doVote("10.9.7.1", id, a);
		doVote("10.9.7.1", id, b);
		mvc.perform(get(BACK + "analysis/list.do").session(admin)).andExpect(view().name("/core/ba/vote/back_page/analysis/voteList"))
				.andExpect(content().string(containsString("data-total=\"" + id + "\"")));
		// Two ballots for a plus one for b give a total weight of 3.
		back("analysis/getTotalWeightByVoteId.do", "id", id).andExpect(content().string("3"));
		// These cover the pie, bar and line charts. The bar chart and the vote line chart each
		// include the empty vote alongside the counted one.
		List<String> charts = Arrays.asList("voteOption/showtVoteOptionPieChart.do?id=" + id,
				"voteOption/showtVoteOptionBarChart.do?ids=" + id + "," + empty,
				"voteOption/showtVoteOptionXYLineChartByVoteOptionId.do?id=" + a,
				"voteOption/showtVoteOptionXYLineChartByVoteId.do?id=" + id, "vote/showtVoteXYLineChart.do?voteIds=" + id + "," + empty);
		for (String chart : charts) {
			byte[] image = mvc.perform(get(BACK + chart).session(admin)).andReturn().getResponse().getContentAsByteArray();
			assertArrayEquals(chart, PNG, Arrays.copyOf(image, 4));
		}
		// A pie chart for a vote with no ballots returns an empty body instead of an image.
		assertEquals(0, mvc.perform(get(BACK + "voteOption/showtVoteOptionPieChart.do").param("id", empty).session(admin))
				.andReturn().getResponse().getContentAsByteArray().length);
	}

	@Test
	public void lineChartsCountTheBallotsOfMultipleChoiceVotes() throws Exception {
		// Both votes get options 甲, 乙 and 丙 with sort values 1 to 3, and a limit of 9 lets one
		// address cast every ballot below.
		String multi = vote("多选折线", 2, 9, -3600000L), single = vote("单选折线", 1, 9, -3600000L);
		String[] names = { "甲", "乙", "丙" }, m = new String[3], s = new String[3];
		for (int i = 0; i < 3; i++) {
			m[i] = option(multi, names[i], i + 1);
			s[i] = option(single, names[i], i + 1);
		}
		// Two multiple-choice ballots give m[0] and m[1] 2 tickets each and m[2] 1 ticket. The
		// five single-choice ballots over indexes 0, 0, 1, 1, 2 give s the same counts.
		doVote("10.9.8.1", multi, m[0] + "," + m[1]);
		doVote("10.9.8.1", multi, m[0] + "," + m[1] + "," + m[2]);
		for (int i : new int[] { 0, 0, 1, 1, 2 })
			doVote("10.9.8.2", single, s[i]);
		assertEquals(Arrays.asList(2, 2, 1), Arrays.asList(tickets(m[0]), tickets(m[1]), tickets(m[2])));
		// the same name and the same ballots on the same day draw the same line
		for (int i = 0; i < 3; i++) {
			String chart = BACK + "voteOption/showtVoteOptionXYLineChartByVoteOptionId.do?id=";
			// The charts for options of the same name must be byte-identical, so each option of a
			// multiple-choice ballot counts in the line chart just as a single-choice ballot does.
			assertArrayEquals(names[i], mvc.perform(get(chart + s[i]).session(admin)).andReturn().getResponse().getContentAsByteArray(),
					mvc.perform(get(chart + m[i]).session(admin)).andReturn().getResponse().getContentAsByteArray());
		}
	}

	@Test
	public void voteTypesPage() throws Exception {
		// The vote type list must name the multiple-choice type 多选.
		mvc.perform(get(BACK + "voteType/list.html").session(admin)).andExpect(view().name("/core/ba/vote/back_page/voteType/list"))
				.andExpect(content().string(containsString("多选")));
	}
}
