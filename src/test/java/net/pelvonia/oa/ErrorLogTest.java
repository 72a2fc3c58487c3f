/*
 * Checks the error log. Exceptions raised in a service or in the login interceptor are stored and
 * listed with user, organisation and department names, and a scheduled job mails the last day's
 * entries and purges old rows. A GreenMail SMTP server runs for the whole class so the mail job
 * has somewhere to deliver. The Quartz scheduler from the application context fires jobs on
 * demand.
 */
package net.pelvonia.oa;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.mail.BodyPart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.mock.web.MockHttpSession;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class ErrorLogTest extends WebTestBase {

	/**
	 * Static because the JUnit class-level start and stop methods are static.
	 */
	private static GreenMail greenMail;

	@Resource
	private Scheduler scheduler;

	/** The SMTP server that mail.properties points at, with its sender account. */
	@BeforeClass
	public static void startMailServer() {
		// Binds SMTP on loopback only; it must be listening before any test triggers the mail job.
		greenMail = new GreenMail(new ServerSetup(3026, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.setUser("oa@localhost", "oa@localhost", "oa");
		greenMail.start();
	}

	@AfterClass
	public static void stopMailServer() {
		greenMail.stop();
	}

	@Test
	public void handlerExceptionsAreStoredAndListed() throws Exception {
		MockHttpSession session = loginAdmin();
		// a notification without content fails in the service
		mvc.perform(post("/system/notification/save").session(session).header("X-Requested-With", "XMLHttpRequest")
				.param("title", "el-无内容")).andExpect(view().name("/core/common/error-json"))
				.andExpect(content().string(containsString("\"succeed\":false")));
		// an ajax request without a login fails in the interceptor
		mvc.perform(get("/system/feedback/list").header("X-Requested-With", "XMLHttpRequest"))
				.andExpect(view().name("/core/common/error-json"));

		mvc.perform(get("/system/baerrorlog").session(session)).andExpect(view().name("/balog/baerrorlog/baerrorlog"));
		// The service failure is found by file and method name and comes back joined to the
		// admin's user, organisation and department names.
		mvc.perform(get("/system/baerrorlog/list.do").session(session).param("fileName", "BaNotificationService.java")
				.param("methodName", "save")).andExpect(jsonPath("$.total").value(1))
				.andExpect(jsonPath("$.rows[0].exceptionName").value("class java.lang.NullPointerException"))
				.andExpect(jsonPath("$.rows[0].userName").value("管理员"))
				.andExpect(jsonPath("$.rows[0].orgName").value("示例机构"))
				.andExpect(jsonPath("$.rows[0].deptName").value("办公室"))
				.andExpect(jsonPath("$.rows[0].fullStackTrace").value(containsString("NullPointerException")));
		// The interceptor failure happened without a session, so its row has no user id and no
		// user name.
		mvc.perform(get("/system/baerrorlog/list.do").session(session).param("className", "PrevilegeInterceptor")
				.param("exceptionName", "java.lang.RuntimeException"))
				.andExpect(jsonPath("$.rows[0].detailMessage").value(containsString("用户登陆超时了")))
				.andExpect(jsonPath("$.rows[0].userId").doesNotExist())
				.andExpect(jsonPath("$.rows[0].userName").doesNotExist());
	}

	@Test
	public void dailyMailSendsTheLastDayAndDropsRowsOlderThanAWeek() throws Exception {
		// Each row is dated by subtracting the bound number of hours from now(), so every insert
		// sits at a chosen age.
		String insert = "insert into ba_error_log (id, user_id, org_id, dept_id, create_date, exception_name, file_name, full_stack_trace)"
				+ " values (?, ?, ?, ?, now() - interval ? hour, 'class java.lang.IllegalStateException', ?, 'trace')";
		jdbc.update(insert, "el-recent", "admin", "org-root", "dept-office", 1, "Recent.java");
		// el-buffer is recent but comes from OutputBuffer.java, and the assertions below show such
		// rows are left out of the mail.
		jdbc.update(insert, "el-buffer", null, null, null, 1, "OutputBuffer.java");
		// At 5 days el-5days is outside the last day but inside a week, so it is neither mailed
		// nor deleted; el-8days is past a week and gets purged.
		jdbc.update(insert, "el-5days", null, null, null, 5 * 24, "Older.java");
		jdbc.update(insert, "el-8days", null, null, null, 8 * 24, "Old.java");
		// el-gone points at user, organisation and department ids with no matching rows, so the
		// mail prints empty names with the raw ids in parentheses.
		jdbc.update(insert, "el-gone", "el-nouser", "el-noorg", "el-nodept", 2, "Gone.java");

		// triggerJob returns at once and the job runs on a scheduler thread, so the test waits up
		// to 20 seconds for one message.
		scheduler.triggerJob(new JobKey("errorLogMailJob"));
		assertTrue(greenMail.waitForIncomingEmail(20000, 1));
		MimeMessage mail = greenMail.getReceivedMessages()[0];
		assertEquals("admin@localhost", mail.getAllRecipients()[0].toString());
		assertEquals("oa@localhost", mail.getFrom()[0].toString());
		MimeMultipart parts = (MimeMultipart) mail.getContent();
		String attachment = null;
		for (int i = 0; i < parts.getCount(); i++) {
			BodyPart part = parts.getBodyPart(i);
			if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
				assertTrue(part.getFileName().startsWith("election-"));
				attachment = IOUtils.toString(part.getInputStream(), "UTF-8");
			}
		}
		assertTrue(attachment.contains("记录：el-recent"));
		assertTrue(attachment.contains("用户：管理员(admin)"));
		// Each record's lines end in CRLF, and this exact-substring check depends on that.
		assertTrue(attachment.contains("记录：el-gone\r\n用户：(el-nouser)\r\n机构：(el-noorg)\r\n部门：(el-nodept)\r\n"));
		assertFalse(attachment.contains("el-buffer"));
		assertFalse(attachment.contains("el-5days"));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from ba_error_log where id = 'el-8days'", Integer.class));
		assertEquals(1, (int) jdbc.queryForObject("select count(*) from ba_error_log where id = 'el-5days'", Integer.class));
	}

	@Test
	public void printJobRunsOnTheScheduler() throws Exception {
		JobKey key = new JobKey("printJob");
		assertEquals(1, scheduler.getTriggersOfJob(key).size());
		CountDownLatch done = new CountDownLatch(1);
		// A one-slot array lets the anonymous listener hand its result back, since the captured
		// local must be effectively final.
		JobExecutionException[] failure = new JobExecutionException[1];
		// The KeyMatcher limits the listener to printJob, and jobWasExecuted receives a null
		// exception when the job finished without throwing.
		scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
			public String getName() {
				return "printJobDone";
			}

			public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
				failure[0] = e;
				done.countDown();
			}
		}, KeyMatcher.keyEquals(key));
		scheduler.triggerJob(key);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		assertNull(failure[0]);
	}
}
