/*
 * Covers the password flows end to end through MockMvc, each against a user of its own added to
 * the shared database. A test keeps one MockHttpSession across requests and reads the codes the
 * server generated straight from session attributes, since no SMS is really read. Expiry is forced
 * by backdating the stored timestamp in place; this works because the session holds the same
 * object the controller reads. Results are checked as view names, model messages or reply text,
 * and finally as the unsalted MD5 hex stored in ba_user. Web and phone paths share private helpers
 * that take the base URL.
 */
package net.pelvonia.oa.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Date;
import java.util.Map;

import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.model.entity.UserAO;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** Captcha, password reset by SMS, own password change, forced change of the initial password. */
public class PasswordTest extends AccountTestBase {

	/**
	 * The stored code is "aB3d"; "ab3D" and "AB3D" pass, so the comparison ignores case. A missing
	 * parameter, a wrong character, or a session without a code all fail.
	 */
	@Test
	public void captchaIsCheckedWhateverTheCase() throws Exception {
		MockHttpSession session = new MockHttpSession();
		send(get("/ba/verifycode-oper"), session).andExpect(content().contentTypeCompatibleWith("image/jpeg"));
		send(get("/ba/verifycode"), session).andExpect(content().contentTypeCompatibleWith("image/jpeg"));
		// Overwrites the code the image requests generated, so the checks below do not depend on a
		// random value.
		session.setAttribute(UserUtils.USER_VERIFYCODE, "aB3d");
		says(get("/ba/getverify").param("verifyCode", "ab3D"), session, "ok");
		says(get("/ba/getverify"), session, "no");
		says(get("/ba/verifycode/validate").param("verifyCode", "AB3D"), session, "ok");
		says(get("/ba/verifycode/validate").param("verifyCode", "ab3e"), session, "no");
		says(get("/ba/verifycode/validate").param("verifyCode", "ab3d"), new MockHttpSession(), "no");
	}

	@Test
	public void forgottenPasswordIsResetBySmsOnWebAndPhone() throws Exception {
		// Each path gets its own user and phone number, because the lookup goes by phone and both
		// rows live in the same database.
		resetBySms("/auth/", "acc-fp1", "13700000011");
		resetBySms("/phone/auth/", "acc-fp2", "13700000012");
	}

	@SuppressWarnings("unchecked")
	private void resetBySms(String base, String user, String phone) throws Exception {
		addUser(user, phone, "old12345");
		MockHttpSession s = new MockHttpSession();
		send(get(base + "forgetPassword.html"), s).andExpect(view().name("/forgetPassword"));
		// A number that belongs to no user gets the wrong-number message instead of a code.
		assertEquals("输入正确的电话号码！", text(get(base + "getMsgCode.do").param("phone", "13799999999"), s));
		assertEquals("ok", text(get(base + "getMsgCode.do").param("phone", phone), s));
		// Asking again at once is refused with a wait message, and the first code stays in the
		// session.
		assertTrue(text(get(base + "getMsgCode.do").param("phone", phone), s).startsWith("对不起请在"));
		// The code is kept in a map under passwordUpdate_MsgCode with the key "code".
		String code = (String) ((Map<String, Object>) s.getAttribute("passwordUpdate_MsgCode")).get("code");
		// Setting a password before any code is verified just shows the form again.
		send(form(base + "updatePasswordByMsgCode.do", "newPassword", "new12345", "rePassword", "new12345"), s)
				.andExpect(view().name("/forgetPassword"));
		send(form(base + "sendMsgCode.do", "phone", phone, "code", code + "x"), s).andExpect(view().name("/forgetPassword"))
				.andExpect(model().attribute("msg", "验证码错误，请重新输入!"));
		send(form(base + "sendMsgCode.do", "phone", phone, "code", code), s).andExpect(view().name("/setPassword"));
		// "123456" is digits only, so the rule requiring digits and letters, six or more, rejects
		// it.
		send(form(base + "updatePasswordByMsgCode.do", "newPassword", "123456", "rePassword", "123456"), s)
				.andExpect(model().attribute("msg", "请输入数字与字符串组成的6位以上密码！"));
		send(form(base + "updatePasswordByMsgCode.do", "newPassword", "new12345", "rePassword", "new12345"), s)
				.andExpect(view().name("/login"));
		// Success is judged by the stored hash, the plain MD5 hex of the new password.
		assertEquals(DigestUtils.md5Hex("new12345"), passwordOf(user));
	}

	@Test
	public void smsCodeIsDroppedAfterThirtyMinutesOrFiveWrongTries() throws Exception {
		codeRunsOut("/auth/", "acc-fx1", "13700000016");
		codeRunsOut("/phone/auth/", "acc-fx2", "13700000017");
	}

	@SuppressWarnings("unchecked")
	private void codeRunsOut(String base, String user, String phone) throws Exception {
		addUser(user, phone, "old12345");
		MockHttpSession s = new MockHttpSession();
		assertEquals("ok", text(get(base + "getMsgCode.do").param("phone", phone), s));
		Map<String, Object> sent = (Map<String, Object>) s.getAttribute("passwordUpdate_MsgCode");
		// 31 * 60 * 1000 = 1,860,000 ms back, one minute past the 30-minute life of the code.
		sent.put("date", new Date(System.currentTimeMillis() - 31 * 60 * 1000));
		send(form(base + "sendMsgCode.do", "phone", phone, "code", (String) sent.get("code")), s)
				.andExpect(model().attribute("msg", "验证码已失效，请重新获取!"));
		// the dropped code is sent anew at once
		assertEquals("ok", text(get(base + "getMsgCode.do").param("phone", phone), s));
		sent = (Map<String, Object>) s.getAttribute("passwordUpdate_MsgCode");
		// Each of five wrong tries reports a wrong code. After that the right code is reported
		// expired, so the fifth failure drops it.
		for (int i = 0; i < 5; i++) {
			send(form(base + "sendMsgCode.do", "phone", phone, "code", "?"), s).andExpect(model().attribute("msg", "验证码错误，请重新输入!"));
		}
		send(form(base + "sendMsgCode.do", "phone", phone, "code", (String) sent.get("code")), s)
				.andExpect(model().attribute("msg", "验证码已失效，请重新获取!"));
	}

	@Test
	public void ownPasswordIsChangedAndKeptInTheSession() throws Exception {
		addUser("acc-pw", "13700000013", INIT_PASSWORD);
		MockHttpSession s = login("acc-pw", INIT_PASSWORD);
		// The checks run in order: wrong old password first, then a mismatched repeat, then
		// success.
		assertEquals("密码不正确", text(form("/auth/updatePsw", "oldPsw", "wrong1", "newPsw", "new12345", "rePsw", "new12345"), s));
		assertEquals("两次密码不一致", text(form("/auth/updatePsw", "oldPsw", INIT_PASSWORD, "newPsw", "new12345", "rePsw", "x"), s));
		assertEquals("ok", text(form("/auth/updatePsw", "oldPsw", INIT_PASSWORD, "newPsw", "new12345", "rePsw", "new12345"), s));
		assertEquals(DigestUtils.md5Hex("new12345"), passwordOf("acc-pw"));
		// After the change the main page still renders for the same session.
		send(get("/system/index.html"), s).andExpect(view().name("/core/ba/index"));
		// The phone form accepts new12345 as the old password, so the web change counted in the
		// same session.
		assertEquals("ok", text(form("/phone/auth/updatePsw", "oldPsw", "new12345", "newPsw", "two12345", "rePsw", "two12345"), s));

		// the phone form checks the old password against the session user
		says(form("/phone/user/fixedPwd", "password", "x"), s, "原密码不能为空");
		// new12345 is no longer right here, because the phone form above changed it to two12345.
		says(form("/phone/user/fixedPwd", "password2", "new12345", "password", "thr12345", "passwordConfirm", "thr12345"), s, "原密码不正确");
		says(form("/phone/user/fixedPwd", "password2", "two12345", "password", "thr12345", "passwordConfirm", "x"), s, "两次输入密码不一致");
		says(form("/phone/user/fixedPwd", "password2", "two12345", "password", "thr12345", "passwordConfirm", "thr12345"), s, "ok");
		// A successful change through this form invalidates the session.
		assertTrue(s.isInvalid());
		assertEquals(DigestUtils.md5Hex("thr12345"), passwordOf("acc-pw"));
	}

	@Test
	public void initialPasswordMustBeChangedFirstOnWeb() throws Exception {
		// Without a login the change page redirects to the login page.
		mvc.perform(get("/system/user/highpwd")).andExpect(redirectedUrl("/auth/login"));
		addUser("acc-hp1", "13700000014", INIT_PASSWORD);
		MockHttpSession s = login("acc-hp1", INIT_PASSWORD);
		// A user still on INIT_PASSWORD is sent from the main page to the change page.
		send(get("/system/index.html"), s).andExpect(redirectedUrl("/system/user/highpwd"));
		send(get("/system/user/highpwd"), s).andExpect(view().name("/highpwd"));
		send(get("/system/user/highpwd/getSmsCode"), s).andExpect(view().name("/core/common/blank"));
		// The code sits in a UserAO under kmeb_fixpwd_code.
		String code = ((UserAO) s.getAttribute("kmeb_fixpwd_code")).getVerifycode();
		says(form("/system/user/highpwd/fixedPwd", "verifycode", code + "x", "password", "new12345"), s, "验证码不正确");
		// The upper-cased code passes, so this check ignores case too.
		says(form("/system/user/highpwd/fixedPwd", "verifycode", code.toUpperCase(), "password", "new12345"), s, "ok");
		send(get("/system/index.html"), s).andExpect(view().name("/core/ba/index"));
		// Only checks that the hash left the initial one; it does not compare it with new12345.
		assertNotEquals(DigestUtils.md5Hex(INIT_PASSWORD), passwordOf("acc-hp1"));
	}

	@Test
	public void initialPasswordMustBeChangedFirstOnPhone() throws Exception {
		mvc.perform(get("/phone/user/forcefixedpassword")).andExpect(redirectedUrl("/phone/auth/login"));
		addUser("acc-hp2", "13700000015", INIT_PASSWORD);
		// The phone login takes no captcha; the session is read back from the request.
		MockHttpSession s = (MockHttpSession) mvc.perform(form("/phone/auth/doLogin", "userName", "acc-hp2", "password", INIT_PASSWORD))
				.andReturn().getRequest().getSession();
		send(get("/phone/user/index"), s).andExpect(redirectedUrl("/phone/user/forcefixedpassword"));
		send(get("/phone/user/forcefixedpassword"), s).andExpect(view().name("/phone/login/forcefixed-password"));
		send(get("/phone/user/forcefixedpassword/getSmsCode"), s);
		UserAO sent = (UserAO) s.getAttribute("kmeb_fixpwd_code");
		// Backdated 31 minutes on the UserAO, past the 30-minute limit.
		sent.setVerifycodeGentime(new Date(System.currentTimeMillis() - 31 * 60 * 1000));
		says(form("/phone/user/forcefixedpassword/fixedPwd", "verifycode", sent.getVerifycode(), "password", "new12345"), s, "验证码已失效");
		send(get("/phone/user/forcefixedpassword/getSmsCode"), s);
		sent = (UserAO) s.getAttribute("kmeb_fixpwd_code");
		// Five wrong tries, then the right code is reported expired.
		for (int i = 0; i < 5; i++) {
			says(form("/phone/user/forcefixedpassword/fixedPwd", "verifycode", "?", "password", "new12345"), s, "验证码不正确");
		}
		says(form("/phone/user/forcefixedpassword/fixedPwd", "verifycode", sent.getVerifycode(), "password", "new12345"), s, "验证码已失效");
		// A fresh code has to be fetched before the change can go through.
		send(get("/phone/user/forcefixedpassword/getSmsCode"), s);
		String code = ((UserAO) s.getAttribute("kmeb_fixpwd_code")).getVerifycode();
		says(form("/phone/user/forcefixedpassword/fixedPwd", "verifycode", code, "password", "new12345"), s, "ok");
		send(get("/phone/user/index"), s).andExpect(view().name("/phone/index/index"));
		// After the change, the phone's own change page still opens with the /highpwd view.
		send(get("/phone/auth/highpwd"), s).andExpect(view().name("/highpwd"));
	}
}
