/*
 * Drives notifications and feedback through their screens' endpoints as the admin, reading rows
 * back with jdbc to check attachments, pinning, organisation filtering and the delete log entries.
 * save() builds one notification request with fixed content and dates, leaving the title, the pin
 * flag and the publish state to the caller.
 */
package net.pelvonia.oa;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Notifications and feedback, driven from their screens' endpoints as the admin. */
public class NotificationTest extends WebTestBase {

	/**
	 * The content holds a newline so the list and content views can be checked for its conversion;
	 * callers add further params, such as fileIds, to the returned builder.
	 */
	private MockHttpServletRequestBuilder save(MockHttpSession session, String title, String stick, String publishState) {
		return post("/system/notification/save").session(session).param("title", title).param("content", "第一行\n第二行")
				.param("publishDate", "2020-01-01 08:00").param("expireDate", "2099-01-01 00:00:00").param("publishState", publishState)
				.param("openOnce", "1").param("stick", stick).param("orderBy", "1");
	}

	@Test
	public void notificationIsAddedListedReadAndDeleted() throws Exception {
		// Two file rows to attach, so the views can show both names and a download link.
		jdbc.update("insert into ba_file (id, file_name, type, status) values ('ntf-f1', '规章.pdf', '1', 1), ('ntf-f2', '名单.xls', '1', 1)");
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/system/notification").session(session)).andExpect(view().name("/core/ba/filenotification/list"));
		// Attachment ids are joined with "/".
		mvc.perform(save(session, "ntf-读写", "", "1").param("fileIds", "ntf-f1/ntf-f2")).andExpect(jsonPath("$.succeed").value(true))
				.andExpect(jsonPath("$.msg").value("添加成功！"));
		String id = jdbc.queryForObject("select id from ba_notification where title = 'ntf-读写'", String.class);

		// A stored newline comes back as "<br/>", and an empty stick value is stored as "0".
		mvc.perform(get("/system/notification/list").session(session).param("title", "ntf-读写")).andExpect(jsonPath("$.total").value(1))
				.andExpect(jsonPath("$.rows[0].content").value("第一行<br/>第二行")).andExpect(jsonPath("$.rows[0].stick").value("0"));
		mvc.perform(get("/system/notification/form").session(session).param("id", id))
				.andExpect(view().name("/core/ba/filenotification/form")).andExpect(content().string(containsString("ntf-f2")));
		mvc.perform(get("/system/notification/content").session(session).param("id", id))
				.andExpect(view().name("/filenotification/content"))
				.andExpect(content().string(containsString("第一行<br/>第二行")))
				.andExpect(content().string(containsString("<a href=\"/file/download/ntf-f1\">规章.pdf</a>")));
		mvc.perform(get("/system/notification/user").session(session)).andExpect(view().name("/filenotification/user"))
				.andExpect(content().string(containsString("ntf-读写</a>")))
				.andExpect(content().string(containsString("名单.xls")));
		// openOnce was set, so the first check answers true and a repeat answers false.
		mvc.perform(get("/system/notification/checkOpenOnce").session(session).param("id", id)).andExpect(content().string("true"));
		mvc.perform(get("/system/notification/checkOpenOnce").session(session).param("id", id)).andExpect(content().string("false"));

		mvc.perform(post("/system/notification/delete").session(session).param("id", id)).andExpect(jsonPath("$.msg").value("删除成功！"));
		// Deleting the same id again fails.
		mvc.perform(post("/system/notification/delete").session(session).param("id", id)).andExpect(jsonPath("$.succeed").value(false));
		// Deletion also removes the notification's attachment and receiver rows.
		assertEquals(0, (int) jdbc.queryForObject("select (select count(*) from ba_notification_accessory where notification_id = ?)"
				+ " + (select count(*) from ba_notification_receive where notification_id = ?)", Integer.class, id, id));
		// The delete writes a log row for the id with no destination data.
		assertEquals("删除系统通知表:", jdbc.queryForObject("select fnote from ba_log where fdata_id = ? and fdest_data is null", String.class, id));
	}

	@Test
	public void onlyOneNotificationStaysPinnedAndTheListKeepsToTheOrganisation() throws Exception {
		MockHttpSession session = loginAdmin();
		// Both pinned saves ask for stick "1"; afterwards only the later one stays pinned, and an
		// empty value or "0" does not pin.
		mvc.perform(save(session, "ntf-置顶一", "1", "0"));
		mvc.perform(save(session, "ntf-置顶二", "1", "0"));
		mvc.perform(save(session, "ntf-不置顶", "", "0"));
		mvc.perform(save(session, "ntf-不置顶二", "0", "0"));
		assertEquals("0", jdbc.queryForObject("select stick from ba_notification where title = 'ntf-置顶一'", String.class));
		assertEquals("1", jdbc.queryForObject("select stick from ba_notification where title = 'ntf-置顶二'", String.class));
		// A notification of another organisation, inserted directly, must not show in the admin's
		// list.
		jdbc.update("insert into ba_notification (id, title, create_user_org_id, content) values ('ntf-other', 'ntf-别家', 'org-other', 'x')");
		mvc.perform(get("/system/notification/list").session(session).param("title", "ntf-别家")).andExpect(jsonPath("$.total").value(0));
	}

	@Test
	public void feedbackIsAddedListedReadAndDeleted() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/system/feedback").session(session)).andExpect(view().name("/core/ba/feedback/list"));
		mvc.perform(post("/system/feedback/save").session(session).param("category", "fb-建议").param("content", "内容一"))
				.andExpect(jsonPath("$.msg").value("添加成功！"));
		String id = jdbc.queryForObject("select id from ba_feedback where category = 'fb-建议'", String.class);
		// The list joins the author's name and organisation name onto each row.
		mvc.perform(get("/system/feedback/list").session(session).param("category", "fb-建议")).andExpect(jsonPath("$.total").value(1))
				.andExpect(jsonPath("$.rows[0].name").value("管理员")).andExpect(jsonPath("$.rows[0].orgName").value("示例机构"))
				.andExpect(jsonPath("$.rows[0].content").value("内容一"));
		// Saving with an existing id updates the row and answers the update message.
		mvc.perform(post("/system/feedback/save").session(session).param("id", id).param("category", "fb-建议").param("content", "内容二"))
				.andExpect(jsonPath("$.msg").value("修改成功！"));
		mvc.perform(get("/system/feedback/content").session(session).param("id", id)).andExpect(view().name("/core/ba/feedback/content"))
				.andExpect(content().string(containsString("内容二")));
		mvc.perform(post("/system/feedback/delete").session(session).param("id", id)).andExpect(jsonPath("$.msg").value("删除成功！"));
		// A second delete of the same id answers the failure message.
		mvc.perform(post("/system/feedback/delete").session(session).param("id", id)).andExpect(jsonPath("$.msg").value("删除失败！"));
		assertEquals("删除用户反馈表:", jdbc.queryForObject("select fnote from ba_log where fdata_id = ? and fdest_data is null", String.class, id));
	}
}
