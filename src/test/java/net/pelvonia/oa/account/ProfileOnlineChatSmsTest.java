/*
 * Tests four things. First, the own-profile update guarded by an SMS code on both web and phone
 * paths. Second, the online-user listings, before and after a user logs out. Third, ChatWebSocket,
 * driven directly: Client builds JDK proxies for the websocket Session, RemoteEndpoint.Basic and
 * EndpointConfig, records every message the endpoint sends, and notes whether it closed. Fourth,
 * the SMS service: its gateway URL is pointed at a local HttpServer that records each form post,
 * and restored afterwards.
 */
package net.pelvonia.oa.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.annotation.Resource;
import javax.servlet.http.HttpSession;
import javax.websocket.EndpointConfig;
import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import net.pelvonia.oa.mvc.model.entity.ServerEncoder;
import net.pelvonia.oa.mvc.model.entity.WebSocketMessage;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.service.ba.SmsSendMeilianService;
import net.pelvonia.oa.mvc.websocket.ChatWebSocket;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.util.ReflectionTestUtils;

import com.sun.net.httpserver.HttpServer;
import com.youymi.youymiframework.service.ServiceResult;

/** Own profile, online users, the chat endpoint and the SMS plumbing. */
public class ProfileOnlineChatSmsTest extends AccountTestBase {

	/**
	 * The context's SMS service bean; smsIsStoredAndPostedToTheGateway swaps its smsUrl and
	 * restores it in a finally block.
	 */
	@Resource
	private SmsSendMeilianService smsSendService;

	@SuppressWarnings("unchecked")
	@Test
	public void ownProfileIsUpdatedWithAnSmsCode() throws Exception {
		addUser("acc-pr", "13700000031", "pass1234");
		// Each round logs in afresh and runs the same steps against one base path.
		for (String base : new String[] { "/system/user/", "/phone/user/" }) {
			MockHttpSession s = login("acc-pr", "pass1234");
			BaUser shown = (BaUser) send(get(base + "userBaseMsg.html"), s).andExpect(view().name("/core/ba/user/userBaseMsg"))
					.andReturn().getModelAndView().getModel().get("currentUser");
			assertEquals("acc-pr", shown.getId());
			// The model's user comes with the password blanked.
			assertEquals("", shown.getPassword());
			assertEquals("请输入验证码", text(form(base + "baseMsgUpdate.do", "id", "acc-pr"), s));
			// A code given before any was requested gets the "get a code first" reply.
			assertEquals("请先获取验证码！", text(form(base + "baseMsgUpdate.do", "id", "acc-pr", "prevCode", "1"), s));
			if (base.startsWith("/system")) {
				// Web only: asking for a code for another user's id fails.
				assertEquals("获取失败，请刷新页面重新获取！", text(get(base + "baseMsgUpdate/getMsgCode.do").param("id", "admin"), s));
			}
			assertEquals("ok", text(get(base + "baseMsgUpdate/getMsgCode.do").param("id", "acc-pr").param("phone", "13700000031"), s));
			// The code sits in a map under baseMsgUpdate_MsgCode with the key "code".
			String code = (String) ((Map<String, Object>) s.getAttribute("baseMsgUpdate_MsgCode")).get("code");
			assertEquals("验证码错误，请重新输入！", text(form(base + "baseMsgUpdate.do", "id", "acc-pr", "prevCode", code + "x"), s));
			// The new real name carries the base path, so the database shows which round wrote
			// last.
			assertEquals("ok", text(form(base + "baseMsgUpdate.do", "id", "acc-pr", "realName", "新" + base, "prevCode", code), s));
			assertEquals("新" + base, jdbc.queryForObject("select freal_name from ba_user where fid = 'acc-pr'", String.class));
		}
		MockHttpSession s = login("acc-pr", "pass1234");
		// After both rounds the phone round's name wins, and the main page shows it after a new
		// login.
		says(get("/system/index.html"), s, "新/phone/user/");
	}

	@Test
	public void onlineUsersAreListedUntilLogout() throws Exception {
		addUser("acc-on", "13700000032", "pass1234");
		MockHttpSession s = login("acc-on", "pass1234");
		MockHttpSession admin = loginAdmin();
		// The online list is JSON keyed by user id.
		says(get("/auth/online"), s, "\"acc-on\":{");
		says(get("/phone/auth/online"), s, "\"acc-on\":{");
		send(get("/system/user/onlineuserlist"), admin).andExpect(view().name("/core/ba/system/onlineuserlist"));
		// A plain user on the phone path gets the same list view as the admin on the web path.
		send(get("/phone/user/onlineuserlist"), s).andExpect(view().name("/core/ba/system/onlineuserlist"));
		// The organization name comes from the department addUser assigns.
		says(get("/system/user/currentloginuserlist"), s, "\"organizationName\":\"示例机构办公室\"");
		says(get("/phone/user/currentloginuserlist"), s, "\"name\":\"名acc-on\"");
		// Once logged out, the user appears in neither list.
		send(get("/auth/logout"), s);
		assertFalse(text(get("/auth/online"), admin).contains("acc-on"));
		assertFalse(text(get("/system/user/currentloginuserlist"), admin).contains("acc-on"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void profileCodeGoesToTheOwnPhoneRunsOutAndSavesOnlyTheForm() throws Exception {
		addUser("acc-pc", "13700000036", "pass1234");
		for (String base : new String[] { "/system/user/", "/phone/user/" }) {
			MockHttpSession s = login("acc-pc", "pass1234");
			// The code is requested for 13700000037, a number that is not the user's own.
			assertEquals("ok", text(get(base + "baseMsgUpdate/getMsgCode.do").param("id", "acc-pc").param("phone", "13700000037"), s));
			Map<String, Object> sent = (Map<String, Object>) s.getAttribute("baseMsgUpdate_MsgCode");
			// Backdated 31 minutes, beyond the 30-minute life of the code.
			sent.put("date", new Date(System.currentTimeMillis() - 31 * 60 * 1000));
			assertEquals("验证码已失效，请重新获取！", text(form(base + "baseMsgUpdate.do", "prevCode", (String) sent.get("code")), s));
			text(get(base + "baseMsgUpdate/getMsgCode.do").param("id", "acc-pc").param("phone", "13700000037"), s);
			sent = (Map<String, Object>) s.getAttribute("baseMsgUpdate_MsgCode");
			// Five wrong tries; after them the right code is reported expired.
			for (int i = 0; i < 5; i++) {
				assertEquals("验证码错误，请重新输入！", text(form(base + "baseMsgUpdate.do", "prevCode", "?"), s));
			}
			assertEquals("验证码已失效，请重新获取！", text(form(base + "baseMsgUpdate.do", "prevCode", (String) sent.get("code")), s));
			text(get(base + "baseMsgUpdate/getMsgCode.do").param("id", "acc-pc").param("phone", "13700000037"), s);
			String code = (String) ((Map<String, Object>) s.getAttribute("baseMsgUpdate_MsgCode")).get("code");
			// The form also sends isActive "0"; the final check expects the email saved and
			// fis_active still 1.
			assertEquals("ok", text(form(base + "baseMsgUpdate.do", "id", "acc-pc", "email", "pc@x", "isActive", "0", "prevCode", code), s));
		}
		// No SMS receipt row is stored for the foreign number across both rounds.
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from ba_sms_receive where phone = '13700000037'", Integer.class));
		assertEquals("pc@x 1", jdbc.queryForObject("select concat(femail, ' ', fis_active) from ba_user where fid = 'acc-pc'", String.class));
	}

	/** A websocket client of ChatWebSocket: what it was sent, JSON as ServerEncoder writes it. */
	private static class Client {
		/**
		 * Every message sent through the basic remote, already encoded to JSON, in order.
		 */
		final List<String> got = new ArrayList<>();
		/**
		 * Becomes true once the endpoint calls close on its session and never goes back.
		 */
		boolean closed;
		final ChatWebSocket endpoint = new ChatWebSocket();

		/**
		 * A null http puts no HttpSession in the user properties, as after a handshake without
		 * one.
		 */
		Client(HttpSession http) {
			ClassLoader cl = getClass().getClassLoader();
			// Any method of the basic remote is treated as a send, and its first argument is cast
			// to WebSocketMessage.
			RemoteEndpoint.Basic remote = (RemoteEndpoint.Basic) Proxy.newProxyInstance(cl, new Class<?>[] { RemoteEndpoint.Basic.class },
					(p, m, a) -> {
						got.add(new ServerEncoder().encode((WebSocketMessage) a[0]));
						return null;
					});
			Session session = (Session) Proxy.newProxyInstance(cl, new Class<?>[] { Session.class }, (p, m, a) -> {
				closed |= m.getName().equals("close");
				// Every other Session method answers null, so the endpoint may only call methods
				// with object return types.
				return m.getName().equals("getBasicRemote") ? remote : null;
			});
			Map<String, Object> props = new HashMap<>();
			if (http != null) {
				props.put(HttpSession.class.getName(), http);
			}
			// Every EndpointConfig method answers the same map, so getUserProperties yields the
			// HttpSession under its class name.
			endpoint.start(session, (EndpointConfig) Proxy.newProxyInstance(cl, new Class<?>[] { EndpointConfig.class }, (p, m, a) -> props));
		}

		/**
		 * Throws if nothing has been received yet.
		 */
		String last() {
			return got.get(got.size() - 1);
		}
	}

	@Test
	public void chatReachesEveryConnectedUser() throws Exception {
		addUser("acc-ca", "13700000033", "pass1234");
		addUser("acc-cb", "13700000034", "pass1234");
		Client anonymous = new Client(null), stranger = new Client(new MockHttpSession());
		// Both are closed; only the stranger, which has a session but no login, is first sent a
		// "false" message.
		assertTrue(anonymous.closed && stranger.closed && stranger.last().contains("\"message\":\"false\""));
		Client a = new Client(login("acc-ca", "pass1234"));
		// A's first message is of type "one" and names acc-ca itself.
		assertTrue(a.got.get(0).startsWith("{\"type\":\"one\",\"userId\":\"acc-ca\""));
		Client b = new Client(login("acc-cb", "pass1234"));
		// B's arrival is broadcast to a as type "all", with the enter message and a user list that
		// still holds acc-ca.
		assertTrue(a.last().startsWith("{\"type\":\"all\"") && a.last().contains("\"message\":\"名acc-cb 进入\"") && a.last().contains("\"id\":\"acc-ca\""));
		assertTrue(b.last().contains("\"message\":\"名acc-cb 进入\""));
		b.endpoint.incoming("你好");
		assertTrue(a.last().startsWith("{\"type\":\"all\",\"userId\":\"acc-cb\",\"userName\":\"名acc-cb\",\"message\":\"你好\""));
		// A chat line reaches both clients as the same JSON.
		assertEquals(a.last(), b.last());

		// a second connection of the same user takes the place of the first; closing the first changes nothing
		Client b2 = new Client(login("acc-cb", "pass1234"));
		int seen = a.got.size();
		b.endpoint.end();
		// Closing the replaced connection sends a nothing.
		assertEquals(seen, a.got.size());
		b2.endpoint.incoming("还在");
		assertTrue(a.last().contains("\"message\":\"还在\""));
		b2.endpoint.end();
		// Only closing the current connection broadcasts the leave message and drops acc-cb from
		// the list.
		assertTrue(a.last().contains("\"message\":\"名acc-cb 离开\"") && !a.last().contains("\"id\":\"acc-cb\""));
		a.endpoint.end();
	}

	@Test
	public void chatHoldsWhileUsersComeAndGo() throws Exception {
		addUser("acc-cc", "13700000036", "pass1234");
		addUser("acc-cd", "13700000037", "pass1234");
		Client c = new Client(login("acc-cc", "pass1234"));
		MockHttpSession d = login("acc-cd", "pass1234");
		// the replaced connection speaks after the user's newer one has closed: the user is no longer online
		Client d1 = new Client(d);
		// A newer connection for d takes d1's place and closes at once.
		new Client(d).endpoint.end();
		int seen = c.got.size();
		d1.endpoint.incoming("旧连接");
		// D1's message reaches no one, because d is no longer online.
		assertEquals(seen, c.got.size());

		// A Vector because the worker thread adds to it while the main thread reads it.
		List<Throwable> failed = new Vector<>();
		Thread comings = new Thread(() -> {
			try {
				// 2000 connect-and-close cycles for d run while the main thread keeps broadcasting
				// from c. An exception on the main thread fails the test directly; one on the
				// worker is collected.
				for (int i = 0; i < 2000; i++) {
					new Client(d).endpoint.end();
				}
			} catch (Throwable e) {
				failed.add(e);
			}
		});
		comings.start();
		while (comings.isAlive()) {
			c.endpoint.incoming("在");
		}
		// Any worker failure is printed in the assertion message.
		assertTrue(failed.toString(), failed.isEmpty());
		c.endpoint.end();
	}

	@Test
	public void smsIsStoredAndPostedToTheGateway() throws Exception {
		List<Map<String, String>> posts = new ArrayList<>();
		// Port 0 lets the system choose a free port; the URL below reads it back.
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", ex -> {
			Map<String, String> form = new HashMap<>();
			// The body is read as ISO-8859-1 so each byte stays one char, and the percent escapes
			// are then decoded as GBK.
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
				if (pair.contains("=")) {
					form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "GBK"));
				}
			}
			posts.add(form);
			// Replies "success:n", where n counts posts so far; the first reply is "success:1".
			byte[] reply = ("success:" + posts.size()).getBytes("GBK");
			ex.sendResponseHeaders(200, reply.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(reply);
			}
		});
		gateway.start();
		// The configured URL is kept through reflection so the finally block can restore it for
		// other tests.
		String smsUrl = (String) ReflectionTestUtils.getField(smsSendService, "smsUrl");
		smsSendService.setSmsUrl("http://127.0.0.1:" + gateway.getAddress().getPort() + "/sms");
		try {
			addUser("acc-sms", "13700000035", "pass1234");
			MockHttpSession admin = loginAdmin();
			// A password code request from a fresh session is what triggers the send.
			assertEquals("ok", text(get("/auth/getMsgCode.do").param("phone", "13700000035"), new MockHttpSession()));
			Map<String, String> post = posts.get(0);
			assertEquals("13700000035", post.get("mobile"));
			assertTrue(post.get("content").startsWith("【示例机构】您修改个人密码的验证码为："));
			// The API key the service posts, as configured for the test context.
			assertEquals("oa-key", post.get("apikey"));
			Map<String, Object> row = jdbc.queryForMap("select s.type, s.status, s.content from ba_sms s join ba_sms_receive r on r.sms_id = s.id where r.phone = '13700000035'");
			assertEquals("1", row.get("type"));
			assertEquals("00", row.get("status"));
			// The stored content lacks the bracketed signature prefix that the posted content
			// carries.
			assertEquals(post.get("content"), "【示例机构】" + row.get("content"));
			says(get("/system/user/smssendvalite"), admin, "ok");
			gateway.stop(0);
			// With the server stopped, the gateway check reports failure.
			says(get("/system/user/smssendvalite"), admin, "no");
		} finally {
			gateway.stop(0);
			smsSendService.setSmsUrl(smsUrl);
		}
	}

	@Test
	public void smsToOnlyBlankPhonesFailsWithAReason() {
		// Phones that are only blank or empty count as no phone at all, and the result explains
		// why.
		ServiceResult<String> ret = smsSendService.sendSms(Arrays.asList(" ", ""), "内容");
		assertFalse(ret.isSucceed());
		assertEquals("电话号码为空", ret.getMsg());
	}
}
