package net.pelvonia.oa.account;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import net.pelvonia.oa.WebTestBase;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Users of their own for the account tests, and short forms of the requests they make. */
public abstract class AccountTestBase extends WebTestBase {

	public static final String INIT_PASSWORD = "a123456";

	/** An active user in the first data set's department; the id is also the login name. */
	protected void addUser(String id, String phone, String password) {
		jdbc.update("insert into ba_user (fid, fuser_name, freal_name, fphone, fpassword, fis_active, forg_id, fdept_id, fuser_type, forderby)"
				+ " values (?, ?, ?, ?, md5(?), '1', 'org-root', 'dept-office', 1, 1)", id, id, "名" + id, phone, password);
	}

	protected String passwordOf(String id) {
		return jdbc.queryForObject("select fpassword from ba_user where fid = ?", String.class, id);
	}

	protected ResultActions send(MockHttpServletRequestBuilder request, MockHttpSession session) throws Exception {
		return mvc.perform(request.session(session));
	}

	protected String text(MockHttpServletRequestBuilder request, MockHttpSession session) throws Exception {
		return send(request, session).andReturn().getResponse().getContentAsString();
	}

	/** The reply holds the fragment; "ok" and "no" stand for "succeed":true and "succeed":false. */
	protected void says(MockHttpServletRequestBuilder request, MockHttpSession session, String fragment) throws Exception {
		String reply = text(request, session);
		String expected = "ok".equals(fragment) ? "\"succeed\":true" : "no".equals(fragment) ? "\"succeed\":false" : fragment;
		assertTrue(reply, reply.contains(expected));
	}

	protected static MockHttpServletRequestBuilder form(String url, String... nameValues) {
		MockHttpServletRequestBuilder b = post(url);
		for (int i = 0; i < nameValues.length; i += 2) {
			b.param(nameValues[i], nameValues[i + 1]);
		}
		return b;
	}
}
