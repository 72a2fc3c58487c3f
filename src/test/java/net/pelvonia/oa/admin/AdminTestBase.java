/*
 * Base for the admin endpoint tests: each test starts with a fresh admin session. Requests go
 * through the inherited mvc as background posts, and results are checked by reading the database
 * through the inherited jdbc.
 */
package net.pelvonia.oa.admin;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import net.pelvonia.oa.WebTestBase;

import org.junit.Before;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** The admin's session, background posts as the screens send them, and reads of the database. */
public abstract class AdminTestBase extends WebTestBase {

	/**
	 * One shared mapper serves every test, because reading trees does not change its state.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();

	/**
	 * Set again before each test, so no test sees session state left by another.
	 */
	protected MockHttpSession admin;

	@Before
	public void logInAdmin() throws Exception {
		admin = loginAdmin();
	}

	/** Posts name/value pairs as the admin's background request and returns the reply text. */
	protected String call(String url, String... params) throws Exception {
		// The X-Requested-With header marks the post as a background request, the way the screens
		// send it.
		MockHttpServletRequestBuilder request = post(url).session(admin).header("X-Requested-With", "XMLHttpRequest");
		// The params are read as name/value pairs, so an odd count makes params[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2)
			request.param(params[i], params[i + 1]);
		return mvc.perform(request).andReturn().getResponse().getContentAsString();
	}

	protected JsonNode json(String url, String... params) throws Exception {
		return JSON.readTree(call(url, params));
	}

	protected String view(String url) throws Exception {
		// Returns only the view name, for checking which template a GET resolves to.
		return mvc.perform(get(url).session(admin)).andReturn().getModelAndView().getViewName();
	}

	protected String one(String sql, Object... args) {
		// Spring's queryForObject throws unless the query yields exactly one row, so callers must
		// make their WHERE clause pick a single row.
		return jdbc.queryForObject(sql, String.class, args);
	}

	protected int count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	protected static String uniq() {
		// Gives at most nine decimal digits, since the value is taken modulo one billion. Tests
		// append it to names and ids so that each run makes its own rows.
		return Long.toString(System.nanoTime() % 1000000000L);
	}
}
