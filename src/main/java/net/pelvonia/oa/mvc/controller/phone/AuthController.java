/*
 * Serves the phone login pages and the password flows around them under /phone/auth, handing most
 * checks to UserService. Login writes browser-type flags into the session and sends a user who is
 * already logged in on to /phone/user/index; a successful doLogin also stores the device's push
 * token. Forgotten-password recovery by SMS runs over three requests that share one session map
 * under "passwordUpdate_MsgCode". getMsgCode issues the code, sendMsgCode checks it and sets
 * "auth", and updatePasswordByMsgCode changes the password only once "auth" is true.
 */
package net.pelvonia.oa.mvc.controller.phone;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.pelvonia.core.utils.BrowserAgentUtil;
import net.pelvonia.core.web.UserUtils;
import net.pelvonia.core.web.WebUtils;
import net.pelvonia.oa.common.constant.Constant;
import net.pelvonia.oa.mvc.utils.CommonUtil;
import net.pelvonia.oa.mvc.model.entity.UserAO;
import net.pelvonia.oa.mvc.model.entity.gen.BaMessagepushToken;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.service.ba.MessagePushService;
import net.pelvonia.oa.mvc.service.ba.SmsService;
import net.pelvonia.oa.mvc.service.ba.UserService;
import net.pelvonia.oa.mvc.utils.RandomCharAndNum;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller("phoneAuthController")
@RequestMapping("/phone/auth")
public class AuthController {
	@Resource
	private UserService userService;
	@Resource
	UserUtils userUtils;
	@Resource
	SmsService smsService;
	@Resource
	MessagePushService messagePushService;
	/**
	 * 验证码
	 */
	//重新确认密码的验证码
	private static final String SES_ATTR_VERIFYCODE = "kmeb_fixpwdverify_code";
	
	private Logger LOGGER = Logger.getLogger(AuthController.class);
	
	@RequestMapping("online")
	@ResponseBody
	public Object online(HttpServletRequest request) throws IOException, SQLException {
		// Returns whatever object is kept under "kmeboa_ac_userlist" in the servlet context as the
		// response body, or null when nothing is stored there.
		// UserController.getCurrentLoginUserList reads the same attribute as a map of UserAO.
		return request.getSession().getServletContext().getAttribute("kmeboa_ac_userlist");
	}
	@RequestMapping("highpwd")
	public String highpwd(Model model,Pager pager) {
		return "/highpwd";
	}
	
	/**
	 * 无权限前端发送短信
	 */
	@RequestMapping("/getVerifyCode")
	@ResponseBody
	public Object getSmsCode(String phone) {
		// This controller keeps no session state for this code: producing and checking it are left
		// to userService.getVerifyCode and verifySmsCode.
		return userService.getVerifyCode(phone);
	}
	/**
	 * 忘记密码校验短信验证码
	 */
	@RequestMapping("/verifySmsCode")
	@ResponseBody
	public Object verifySmsCode(String code) {
		return userService.verifySmsCode(code);
	}
	/**
	 * 忘记密码之后确认
	 */
	@RequestMapping("/verifyocde/fixedPwd")
	@ResponseBody
	public Object verifyocdeFixedPwd(UserAO data){
		return userService.fixedPwdForFindPwdPhone(data);
	}
	/**
	 * 无权限页面确认修改密码
	 * 
	 * @param data
	 * @return
	 */
	@RequestMapping("/highpwd/fixedPwd")
	@ResponseBody
	public Object fixedPwd(UserAO data){
		// Same service call as verifyocdeFixedPwd, so both paths accept the same UserAO fields and
		// return the same result.
		return userService.fixedPwdForFindPwdPhone(data);
	}
	@RequestMapping("login")
	public String index(HttpServletResponse res,Model model,HttpServletRequest request) throws IOException, SQLException {
		//测试链接返回的ip地址
		LOGGER.error(request.getRemoteAddr());
		// The remote address and the two proxy headers are logged side by side; a header that no
		// proxy set logs as null.
		LOGGER.error(request.getHeader("X-Real-IP"));
		LOGGER.error(request.getHeader("X-Forwarded-For"));
		LOGGER.error(request.getHeader("user-agent"));
		HttpSession session= request.getSession();
		
		boolean isMoble = BrowserAgentUtil.IsMoblie(request);
		// Stored as the string "true" or "false", not as a Boolean.
		session.setAttribute("isMoble", Boolean.toString(isMoble));
		
		if (isMoble)
		{
			// These flags are only ever set to "true" and never cleared here, so once set they
			// remain for the rest of the session.
			if (BrowserAgentUtil.isAndroid(request)) {
				session.setAttribute("android", "true");
			}
			if (BrowserAgentUtil.isIos(request)) {
				session.setAttribute("ios", "true");
			}
		}
		// A user who is already logged in skips the login page; the session flags above are still
		// written first.
		UserAO user = userUtils.getCurrentUser();
		if(user != null){
			return "redirect:/phone/user/index";
		}
		return "/phone/login/index";
	}
	@RequestMapping("findpwd")
	public String findpwd(HttpServletResponse res,Model model) throws IOException, SQLException {
		return "/phone/login/findpwd";
	}
	@RequestMapping("confirmpwd")
	public ModelAndView confirmpwd(HttpSession session,String code) throws IOException, SQLException {
		// The attribute under SES_ATTR_VERIFYCODE must hold a UserAO whose verify status is
		// "pass"; in any other case the method returns null instead of a view.
		UserAO cur = (UserAO) session.getAttribute(SES_ATTR_VERIFYCODE);
		if(cur != null && "pass".equals(cur.getVerifyStatus())){
			userService.verifySmsCode(code);
			ModelAndView view =new ModelAndView();
			view.setViewName("/phone/login/pwd");
			return view;
		}else{
			return null;
		}
	}

	@RequestMapping("logout")
	public String logout(HttpSession session) throws IOException, SQLException {
		// Invalidating drops every session attribute, including the SMS code maps and the device
		// flags.
		session.invalidate();
		return "/phone/login/index";
	}
	@RequestMapping(value = "doLogin")
	@ResponseBody
	public Object doLogin(UserAO data,HttpServletRequest request,Model model) {
		// The client IP is attached before validation, so loginValidate receives it together with
		// the credentials.
		data.setLoginIp(WebUtils.getIpAddress(request));
		ServiceResult<Boolean> ret = userService.loginValidate(data, false);
		// The push token is handled only after a successful login with a non-blank token. The user
		// id is taken from userUtils.getCurrentUser() after loginValidate has run.
		if (ret.isSucceed() && StringUtils.isNotBlank(data.getToken())) {
			BaMessagepushToken token = new BaMessagepushToken();
			token.setUserId(userUtils.getCurrentUser().getId());
			token.setToken(data.getToken());
			token.setDeviceType(data.getDeviceType());
			// A blank device type skips mergeUserToken, but the login result is still returned
			// unchanged.
			if(StringUtils.isNotBlank(token.getToken()) && StringUtils.isNotBlank(token.getDeviceType())) {
				messagePushService.mergeUserToken(token);
			}
		}
		return ret;
	}
	@RequestMapping("person")
	public String person(HttpServletResponse res,Model model) throws IOException, SQLException {
		model.addAttribute("user", "y");
		AppUtil.getUUID();
		
		return "/login/person";
	}
	@RequestMapping("personform")
	public String personform(HttpServletResponse res,Model model) throws IOException, SQLException {
		model.addAttribute("user", "y");
		AppUtil.getUUID();
		
		return "/login/personform";
	}
	@RequestMapping("user")
	@ResponseBody
	public Object user(HttpServletResponse res,Pager pager) throws IOException, SQLException {

		return null;
	}
	/**
	 * 修改密码
	 * 
	 * @param response
	 * @throws IOException
	 * @throws SQLException
	 */
	@RequestMapping("updatePsw")
	public void updatePsw(HttpServletResponse response,String oldPsw,String newPsw,String rePsw) throws IOException, SQLException {
		UserAO currentUser = userUtils.getCurrentUser();
		String type = currentUser.getType();
		// The service's message is written raw to the response, so the client reads plain text.
		String msg = userService.updatePsw(currentUser, oldPsw, newPsw, rePsw, type);
		response.getWriter().write(msg);
	}
	
	
	/**
	 * 忘记密码
	 * @param res
	 * @throws IOException
	 * @throws SQLException
	 */
	@RequestMapping("/forgetPassword.html")
	public String forgetPassword(HttpServletResponse res) throws IOException, SQLException {
		return "/forgetPassword";
	}
	
	
	
	/**
	 * 密码修改获取短信验证码
	 * @param request
	 * @param response
	 * @param phone
	 */
	@RequestMapping("/getMsgCode.do")
	public void getMsgCode(HttpServletRequest request,HttpServletResponse response,String phone) throws IOException {
		
		try{
			// Holds the code, issue time, user type, user id, phone, an "auth" flag and, after a
			// reissue, a "wrong" counter. It persists in the session across getMsgCode,
			// sendMsgCode and updatePasswordByMsgCode.
			Map<String,Object> msgCode = (Map<String,Object>)request.getSession().getAttribute("passwordUpdate_MsgCode");
			
			String code="";
			Date nowTime = new Date();
			
			String preContent = "您修改个人密码的验证码为：";
			String sufContent = "（30分钟内有效，如非本人操作，请忽略此信息）";
			
			// The input box's literal placeholder text counts as an empty phone.
			if(phone==null || phone.equals("") || phone.equals("输入手机号码")){
				response.getWriter().write("请输入电话号码！");
				return;
			}
			
			BaUser user = userService.getUserByPhone(phone);
			
			String type=null;
			String userId=null;
			
			// Only a phone that matches a BaUser gets a code. Type then becomes "user"; otherwise
			// it stays null and the next check stops the request.
			if(user != null){
				type="user";
				userId = user.getId();
			}
			
			if(type==null){
				response.getWriter().write("输入正确的电话号码！");
				return;
			}
			
			// First request in this session: the code is sent at once, with no throttle. "wrong"
			// is not set here, so sendMsgCode counts from the getOrDefault default of 0.
			if(msgCode==null){
				msgCode = new HashMap<String,Object>();
				code = RandomCharAndNum.getRandomCharAndNumr(4, false);
				
				msgCode.put("code", code);
				msgCode.put("date", nowTime);
				msgCode.put("type", type);
				msgCode.put("userId", userId);
				msgCode.put("phone", phone);
				msgCode.put("auth", false);
				
				request.getSession().setAttribute("passwordUpdate_MsgCode",msgCode);
				
				String content = preContent+code+sufContent;
				smsService.sendSms(phone, content, null);
				
				response.getWriter().write("ok");
				
				System.out.println(type);
				System.out.println(userId);
				System.out.println(phone);
				
				return;
			}

			Date oldTime = (Date)msgCode.get("date");
			Long timeDif = nowTime.getTime()-oldTime.getTime();
			
			// The interval is in seconds and the elapsed time in milliseconds. With an interval of
			// 60 and 45,500 ms since the last code, remaining is 14,500 and the message says 14
			// seconds (integer division).
			Long remainingTime = Constant.PASSWORD_MSGCODE_INTERVAL*1000-timeDif;
			
			if(remainingTime<=0){
				code = RandomCharAndNum.getRandomCharAndNumr(4, false);
				
				// A reissue overwrites every field, including phone, type and userId, so the map
				// follows whichever phone asked last; "auth" goes back to false and "wrong" to 0.
				msgCode.put("code", code);
				msgCode.put("date", nowTime);
				msgCode.put("type", type);
				msgCode.put("userId", userId);
				msgCode.put("phone", phone);
				msgCode.put("auth", false);
				msgCode.put("wrong", 0);
				
				request.getSession().setAttribute("passwordUpdate_MsgCode",msgCode);
				
				String content = preContent+code+sufContent;
				
				smsService.sendSms(phone, content, null);
				
				response.getWriter().write("ok");
				
				System.out.println(type);
				System.out.println(userId);
				System.out.println(phone);
				
				return;
			}else{
				response.getWriter().write("对不起请在" + remainingTime/1000 + "秒后再重新获取！");
				return;
			}

		}catch(Exception e){
			// Every failure ends in the same generic message. On the first-issue path the map is
			// already stored in the session before sendSms runs.
			e.printStackTrace();
			response.getWriter().write("获取失败，请刷新页面重新获取！");
		}
	}
	
	
	/**
	 * 密码更改方式选择后提交验证码
	 * @param request
	 * @param response
	 * @param phone
	 * @param code
	 * @param model
	 */
	@RequestMapping("/sendMsgCode.do")
	public String sendMsgCode(HttpServletRequest request,HttpServletResponse response,String phone,String code,Model model) {
		
		Map<String,Object> msgCode = (Map<String,Object>)request.getSession().getAttribute("passwordUpdate_MsgCode");
		
		// A missing session map, phone or code each return the forget-password page with no
		// message.
		if(msgCode==null || phone==null || code==null){
			return "/forgetPassword";
		}
		
		String msgPhone = (String)msgCode.get("phone");
		String msgCode1 = (String)msgCode.get("code");
		
		// The code is bound to the phone it was sent to. A different phone is rejected before the
		// code is compared, and it does not count as a wrong try.
		if(!msgPhone.equals(phone)){
			model.addAttribute("msg", "输入正确的电话号码!");
			return "/forgetPassword";
		}
		
		//超过30分钟或输错次数过多的验证码作废，需重新获取
		if(CommonUtil.isMsgCodeSpent((Date) msgCode.get("date"), (Integer) msgCode.get("wrong"))){
			// Removing the map means the next getMsgCode takes the first-issue branch and sends a
			// code immediately.
			request.getSession().removeAttribute("passwordUpdate_MsgCode");
			model.addAttribute("msg", "验证码已失效，请重新获取!");
			return "/forgetPassword";
		}
		
		if(!msgCode1.equals(code)){
			// Each mismatch raises the counter in the map held by the session (absent → 1 → 2).
			// isMsgCodeSpent receives that value on the next try.
			msgCode.put("wrong", (Integer)msgCode.getOrDefault("wrong", 0)+1);
			model.addAttribute("msg", "验证码错误，请重新输入!");
			model.addAttribute("phone", phone);
			return "/forgetPassword";
		}
		
		// This "auth" flag is what updatePasswordByMsgCode checks, through the same map stored
		// under "passwordUpdate_MsgCode"; the added "msgCode" attribute refers to that same map.
		msgCode.put("auth", true);
		request.getSession().setAttribute("msgCode",msgCode);
		
		return "/setPassword";
	}
	
	
	/**
	 * 密码更改
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws SQLException
	 */
	@RequestMapping("/updatePasswordByMsgCode.do")
	public String updatePasswordByMsgCode(HttpServletRequest request,HttpServletResponse response,String newPassword,String rePassword,Model model) throws IOException, SQLException {
		
		Map<String,Object> msgCode = (Map<String,Object>)request.getSession().getAttribute("passwordUpdate_MsgCode");
		
		if(msgCode==null || newPassword==null || rePassword==null){
			return "/forgetPassword";
		}
		
		// The mismatch check runs before the auth check, so an unverified session with mismatched
		// passwords still sees /setPassword.
		if(!newPassword.equals(rePassword)){
			model.addAttribute("msg", "两次密码不一致");
			return "/setPassword";
		}
		
		// An unverified session goes back to the forget-password page with its phone prefilled.
		if(!(Boolean)msgCode.get("auth")){
			String msgPhone = (String)msgCode.get("phone");
			model.addAttribute("phone", msgPhone);
			return "/forgetPassword";
		}
		
		String userId = (String)msgCode.get("userId");
		String type = (String)msgCode.get("type");
		
		// userId and type come from the session map, not from the request, so the password changed
		// belongs to the user bound to the verified phone.
		String msg = userService.updatePasswordByMsgCode(userId, newPassword, rePassword, type);
		
		// Only the exact string "ok" counts as success; any other text is shown as the error.
		if(msg.equals("ok")){
			return "/login";
		}else{
			model.addAttribute("msg", msg);
			return "/setPassword";
		}
		
		
	}
	
	@RequestMapping("test")
	public String testss(HttpServletRequest request,Model model) {
		// Same device detection as login, but written into the model for this single view rather
		// than into the session.
		boolean isMoble = BrowserAgentUtil.IsMoblie(request);
		model.addAttribute("isMoble", Boolean.toString(isMoble));
		if (isMoble)
		{
			if (BrowserAgentUtil.isAndroid(request)) {
				model.addAttribute("android", "true");
			}
			if (BrowserAgentUtil.isIos(request)) {
				model.addAttribute("ios", "true");
			}
		}
		return "/phone/login/test";
	}
	
	
	
	
}
