/*
 * Prepares every web test in this suite. A static initializer drops and recreates the test
 * database from the two SQL scripts before any test instance exists. Before each test, a fresh
 * MockMvc and JdbcTemplate are built over the cached Spring contexts, and the init listeners run
 * once per servlet context. login walks the real captcha and login form and hands back the session
 * the server ends up with. Subclasses must call login only after setUpWeb has built mvc, which
 * JUnit's @Before ordering ensures.
 */
package net.pelvonia.oa;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.annotation.Resource;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.sql.DataSource;

import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.listener.MenuInitListener;
import net.pelvonia.oa.mvc.listener.SystemInitListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

/**
 * Loads the program's two contexts as web.xml joins them, against the database oa_test, which is
 * rebuilt from schema.sql and data.sql once per run; runs the init listeners; logs users in.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({ @ContextConfiguration("classpath:applicationContext.xml"),
		@ContextConfiguration("classpath:spring-mvc.xml") })
public abstract class WebTestBase {

	// loginAdmin passes these two values to login.
	public static final String ADMIN = "admin", ADMIN_PASSWORD = "admin888";

	// Set only after both scripts have run, so a build that throws leaves it false.
	private static boolean databaseBuilt;

	@Autowired
	protected WebApplicationContext wac;
	@Autowired
	protected ServletContext servletContext;

	@Resource
	private DataSource dataSource;

	protected MockMvc mvc;
	/** The test database, for setting up rows and reading what the jobs wrote. */
	protected JdbcTemplate jdbc;

	static {
		// Runs when the class is first initialized, which happens when JUnit creates the first
		// test instance. That is before Spring injects it, so the database is ready before the
		// contexts connect.
		rebuildDatabase();
	}

	// synchronized so that two threads cannot both pass the flag check and drop the database
	// twice.
	static synchronized void rebuildDatabase() {
		if (databaseBuilt)
			return;
		// The jdbc.url system property overrides the default; the database name must be the last
		// path segment.
		String url = System.getProperty("jdbc.url", "jdbc:mariadb://127.0.0.1:3306/oa_test");
		String server = url.substring(0, url.lastIndexOf('/') + 1);
		String db = url.substring(url.lastIndexOf('/') + 1);
		// Connects to the server rather than the database, because the database may not exist yet.
		try (Connection c = DriverManager.getConnection(server, "root", "")) {
			Statement s = c.createStatement();
			s.execute("drop database if exists " + db);
			// utf8mb4 so the Chinese names and messages the tests write are stored intact.
			s.execute("create database " + db + " character set utf8mb4");
			// Switches the connection into the new database so the scripts' unqualified table
			// names land there.
			c.setCatalog(db);
			// Schema first, because data.sql inserts into the tables it creates.
			ScriptUtils.executeSqlScript(c, new ClassPathResource("sql/schema.sql"));
			ScriptUtils.executeSqlScript(c, new ClassPathResource("sql/data.sql"));
		} catch (Exception e) {
			// Thrown from the static initializer, this surfaces as an ExceptionInInitializerError
			// and fails the test class.
			throw new IllegalStateException("cannot build " + url, e);
		}
		databaseBuilt = true;
	}

	@Before
	public void setUpWeb() {
		// Built from the DataSource bean in the context, so rows a test inserts are read by the
		// controllers and what they write can be checked.
		jdbc = new JdbcTemplate(dataSource);
		// Rebuilt per test. The forced UTF-8 filter sets the request and response encoding so
		// Chinese parameters and replies survive the round trip.
		mvc = MockMvcBuilders.webAppContextSetup(wac).addFilters(new CharacterEncodingFilter("UTF-8", true)).build();
		// MockMvc does not run web.xml listeners, so they are called by hand. The menu attribute
		// marks a servlet context that has already had them, since Spring caches the context
		// across test classes.
		if (servletContext.getAttribute(UserUtils.SERVLETCONTEXT_ALLMENUURL) == null) {
			ServletContextEvent event = new ServletContextEvent(servletContext);
			new SystemInitListener().contextInitialized(event);
			new MenuInitListener().contextInitialized(event);
		}
	}

	/** Logs in through the login form with the captcha the session was given, then opens the main page. */
	protected MockHttpSession login(String userName, String password) throws Exception {
		MockHttpSession session = new MockHttpSession(servletContext);
		// Requesting the captcha image makes the server store its code in the session, where the
		// next line reads it back.
		mvc.perform(get("/ba/verifycode").session(session));
		String code = (String) session.getAttribute(UserUtils.USER_VERIFYCODE);
		// the login invalidates the session and starts a new one
		session = (MockHttpSession) mvc.perform(post("/auth/doLogin").session(session).param("userName", userName)
				.param("password", password).param("verifycode", code)).andReturn().getRequest().getSession();
		mvc.perform(get("/system/index.html").session(session));
		return session;
	}

	// Logs in with the ADMIN credentials.
	protected MockHttpSession loginAdmin() throws Exception {
		return login(ADMIN, ADMIN_PASSWORD);
	}
}
