/*
 * Drives the phone endpoints through MockMvc with users added per test. Login stores a push token
 * in ba_messagepush_token, counted by tokens(). SMS codes for finding a password are read from the
 * UserAO the server keeps under kmeb_fixpwdverify_code and backdated in place to force expiry.
 * Some checks use a bare mvc.perform without a session, to see how pages answer an anonymous
 * caller.
 */
package net.pelvonia.oa.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Date;

import net.pelvonia.oa.mvc.model.entity.UserAO;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** The phone API: login with a push token, home page, timeout, find password, info pages. */
public class PhoneTest extends AccountTestBase {

	/**
	 * A user agent containing "Android", so the login page marks the session as mobile and
	 * android.
	 */
	private static final String ANDROID = "Mozilla/5.0 (Linux; Android 12) Mobile Safari";

	@Test
	public void phoneLoginKeepsTheDeviceToken() throws Exception {
		addUser("acc-ph1", "13700000021", "pass1234");
		MockHttpSession s = new MockHttpSession();
		send(get("/phone/auth/login").header("User-Agent", ANDROID), s).andExpect(view().name("/phone/login/index"))
				.andExpect(request().sessionAttribute("isMoble", "true")).andExpect(request().sessionAttribute("android", "true"));
		// A failed login must not store the token; the count stays at zero.
		assertTrue(text(form("/phone/auth/doLogin", "userName", "acc-ph1", "password", "wrong1", "token", "tk-acc-1", "deviceType", "android"), s)
				.contains("\"succeed\":false"));
		assertEquals(0, tokens("tk-acc-1"));
		// The phone number works as the login name in place of the user name.
		s = (MockHttpSession) send(form("/phone/auth/doLogin", "userName", "13700000021", "password", "pass1234", "token", "tk-acc-1", "deviceType", "android"), s)
				.andExpect(content().string(org.hamcrest.CoreMatchers.containsString("\"succeed\":true"))).andReturn().getRequest().getSession();
		assertEquals(1, tokens("tk-acc-1"));
		// The same token from a fresh session with "ios" updates the one existing row instead of
		// adding one, so the count stays 1.
		send(form("/phone/auth/doLogin", "userName", "acc-ph1", "password", "pass1234", "token", "tk-acc-1", "deviceType", "ios"), new MockHttpSession());
		assertEquals("ios", jdbc.queryForObject("select device_type from ba_messagepush_token where token = 'tk-acc-1'", String.class));
		assertEquals(1, tokens("tk-acc-1"));

		send(get("/phone/auth/login"), s).andExpect(redirectedUrl("/phone/user/index"));
		// The home page shows the real name that addUser builds as "名" + id.
		says(get("/phone/user/index"), s, "名acc-ph1");
		send(get("/phone/auth/logout"), s).andExpect(view().name("/phone/login/index"));
		// Logout shows the login view and invalidates the session.
		assertTrue(s.isInvalid());
	}

	/**
	 * Counts the rows holding the token; 0 or 1 are the values the tests expect.
	 */
	private int tokens(String token) {
		return jdbc.queryForObject("select count(*) from ba_messagepush_token where token = ?", Integer.class, token);
	}

	@Test
	public void phonePagesNeedALogin() throws Exception {
		mvc.perform(get("/phone/user/index")).andExpect(redirectedUrl("/phone/auth/login"));
		// With ajax=1 an anonymous call is forwarded to the JSON timeout reply instead of
		// redirected.
		mvc.perform(get("/phone/user/index").param("ajax", "1")).andExpect(forwardedUrl("/login/logintimeoutjson"));
		// The exact timeout body, with code 805, that ajax callers receive.
		assertEquals("{\"succeed\":false,\"msg\":\"用户登陆超时了，请重新登陆！\",\"data\":null,\"code\":805}",
				text(get("/login/logintimeoutjson"), new MockHttpSession()));
	}

	@Test
	public void phonePasswordIsFoundBySms() throws Exception {
		addUser("acc-ph2", "13700000022", "pass1234");
		MockHttpSession s = new MockHttpSession();
		send(get("/phone/auth/findpwd"), s).andExpect(view().name("/phone/login/findpwd"));
		// An unknown number is answered with a message instead of a code.
		says(get("/phone/auth/getVerifyCode").param("phone", "13799999998"), s, "系统不存在该手机号。");
		says(get("/phone/auth/getVerifyCode").param("phone", "13700000022"), s, "ok");
		String code = ((UserAO) s.getAttribute("kmeb_fixpwdverify_code")).getVerifycode();
		// Before the code is verified, the confirm page answers with an empty body.
		assertEquals("", text(get("/phone/auth/confirmpwd").param("code", code), s));
		says(form("/phone/auth/verifyocde/fixedPwd", "password", "new12345"), s, "验证码不正确");
		says(get("/phone/auth/verifySmsCode").param("code", code + "x"), s, "验证码不正确");
		// The upper-cased code is accepted, so the match ignores case.
		says(get("/phone/auth/verifySmsCode").param("code", code.toUpperCase()), s, "ok");
		send(get("/phone/auth/confirmpwd").param("code", code), s).andExpect(view().name("/phone/login/pwd"));
		// "12345678" is digits only and fails the rule requiring digits and letters.
		says(form("/phone/auth/verifyocde/fixedPwd", "password", "12345678"), s, "请输入数字与字符串组成的6位以上密码！");
		says(form("/phone/auth/verifyocde/fixedPwd", "password", "new12345"), s, "ok");
		assertEquals(DigestUtils.md5Hex("new12345"), passwordOf("acc-ph2"));
		// The same verified session can also change the password through the highpwd form.
		says(form("/phone/auth/highpwd/fixedPwd", "password", "two12345"), s, "ok");
		assertEquals(DigestUtils.md5Hex("two12345"), passwordOf("acc-ph2"));
	}

	@Test
	public void phoneCodeHoldsOnlyForItsPhoneThirtyMinutesAndFiveWrongTries() throws Exception {
		addUser("acc-ph3", "13700000023", "pass1234");
		addUser("acc-ph4", "13700000024", "pass1234");
		MockHttpSession s = new MockHttpSession();
		says(get("/phone/auth/getVerifyCode").param("phone", "13700000023"), s, "ok");
		UserAO sent = (UserAO) s.getAttribute("kmeb_fixpwdverify_code");
		says(get("/phone/auth/verifySmsCode").param("code", sent.getVerifycode()), s, "ok");
		// a code for another phone a minute later: the first phone's pass is gone
		sent.setVerifycodeGentime(new Date(System.currentTimeMillis() - 60 * 1000));
		says(get("/phone/auth/getVerifyCode").param("phone", "13700000024"), s, "ok");
		// The first phone's verified pass does not carry over to the second number, and acc-ph4's
		// password stays unchanged.
		says(form("/phone/auth/verifyocde/fixedPwd", "password", "new12345"), s, "验证码不正确");
		assertEquals(DigestUtils.md5Hex("pass1234"), passwordOf("acc-ph4"));

		// 31 minutes back, beyond the 30-minute life of the code.
		sent.setVerifycodeGentime(new Date(System.currentTimeMillis() - 31 * 60 * 1000));
		says(get("/phone/auth/verifySmsCode").param("code", sent.getVerifycode()), s, "验证码已失效");
		says(get("/phone/auth/getVerifyCode").param("phone", "13700000024"), s, "ok");
		sent = (UserAO) s.getAttribute("kmeb_fixpwdverify_code");
		// Five wrong tries, then the right code is reported expired.
		for (int i = 0; i < 5; i++) {
			says(get("/phone/auth/verifySmsCode").param("code", "?"), s, "验证码不正确");
		}
		says(get("/phone/auth/verifySmsCode").param("code", sent.getVerifycode()), s, "验证码已失效");
	}

	@Test
	public void infoPagesShowTheirModel() throws Exception {
		for (String url : new String[] { "/auth/person", "/phone/auth/person", "/auth/personform", "/phone/auth/personform" }) {
			// The view name is the path with everything up to its last slash replaced, e.g.
			// "/phone/auth/personform" becomes "/login/personform"; each page puts "y" under
			// "user".
			mvc.perform(get(url)).andExpect(view().name(url.replaceAll(".*/", "/login/"))).andExpect(model().attribute("user", "y"));
		}
		// An iPhone user agent sets isMoble and ios in the model, and the page prints "ios：true"
		// with a full-width colon.
		mvc.perform(get("/phone/auth/test").header("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0) Mobile"))
				.andExpect(model().attribute("isMoble", "true")).andExpect(model().attribute("ios", "true"))
				.andExpect(content().string(org.hamcrest.CoreMatchers.containsString("ios：true")));
	}
}
