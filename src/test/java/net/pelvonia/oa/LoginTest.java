/*
 * Drives the login flow through MockMvc: the login page with its captcha image, an admin login
 * that puts the menu into the session, logout, refusals for a wrong password or captcha, the
 * redirect of pages without a login, and a user whose department has no parent organisation.
 */
package net.pelvonia.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import net.pelvonia.core.web.UserUtils;

import org.hamcrest.CoreMatchers;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

public class LoginTest extends WebTestBase {

	@Test
	public void loginPageShowsCaptcha() throws Exception {
		mvc.perform(get("/auth/login")).andExpect(view().name("/login"))
				.andExpect(content().string(CoreMatchers.containsString("src=\"/ba/verifycode\"")));
	}

	@Test
	public void adminLogsInAndGetsMenu() throws Exception {
		MockHttpSession session = loginAdmin();
		assertNotNull(session.getAttribute(UserUtils.SESSION_MENUANDURLWITHUSER));
		mvc.perform(get("/system/index.html").session(session)).andExpect(view().name("/core/ba/index"))
				.andExpect(content().string(CoreMatchers.containsString("系统管理")));
		// A session that is already logged in is sent from the login page straight to the index.
		mvc.perform(get("/auth/login").session(session)).andExpect(redirectedUrl("/system/index.html"));
		// Logout renders the login view and invalidates the session.
		mvc.perform(get("/auth/logout").session(session)).andExpect(view().name("/login"));
		assertTrue(session.isInvalid());
	}

	@Test
	public void wrongPasswordOrCaptchaIsRefused() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// Fetching the captcha image stores its code in the session, and the test reads it back to
		// send the right code.
		mvc.perform(get("/ba/verifycode").session(session));
		String code = (String) session.getAttribute(UserUtils.USER_VERIFYCODE);
		// Correct captcha with a wrong password, so only the password message is expected.
		mvc.perform(post("/auth/doLogin").session(session).param("userName", ADMIN).param("password", "wrong1")
				.param("verifycode", code)).andExpect(view().name("/login")).andExpect(model().attribute("msg", "密码不正确"));
		// Correct password with a wrong captcha; the refused form keeps the user name.
		mvc.perform(post("/auth/doLogin").session(session).param("userName", ADMIN).param("password", ADMIN_PASSWORD)
				.param("verifycode", "zzzzz")).andExpect(view().name("/login"))
				.andExpect(model().attribute("msg", "验证码不正确"))
				.andExpect(content().string(CoreMatchers.containsString("value=\"admin\"")));
	}

	@Test
	public void pagesNeedALogin() throws Exception {
		mvc.perform(get("/system/index.html")).andExpect(redirectedUrl("/auth/login"));
	}

	@Test
	public void userWithoutOrganisationAboveDepartmentFallsBackToOrgId() throws Exception {
		// A department with a null parent; the session organisation below resolves to its forg_id,
		// org-root.
		jdbc.update("insert into ba_organization (fid, fname, ftype, fparent_id, forg_id) values ('dept-loose', '散', '2', null, 'org-root')");
		// md5() is evaluated by the database, so the stored password is the MD5 of the plain text
		// that login() sends.
		jdbc.update("insert into ba_user (fid, fuser_name, freal_name, fpassword, fis_active, forg_id, fdept_id, fuser_type, forderby)"
				+ " values ('loose', 'loose', '散户', md5('loose123'), '1', 'org-root', 'dept-loose', 1, 1)");
		MockHttpSession session = login("loose", "loose123");
		assertEquals("org-root", ((net.pelvonia.oa.mvc.model.entity.gen.BaOrganization) session.getAttribute(UserUtils.USER_ORG)).getId());
		MvcResult index = mvc.perform(get("/system/index.html").session(session)).andReturn();
		assertEquals("/core/ba/index", index.getModelAndView().getViewName());
	}
}
