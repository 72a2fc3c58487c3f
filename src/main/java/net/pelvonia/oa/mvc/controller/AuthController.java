/*
 * Handles login, logout and password changes, including an SMS-code reset flow kept in the HTTP
 * session. The reset runs in three calls that must come in order: getMsgCode creates and texts a
 * code, sendMsgCode checks it and sets an "auth" flag, and updatePasswordByMsgCode changes the
 * password only when that flag is set. All three share one map stored under the
 * "passwordUpdate_MsgCode" session attribute. Login and password updates are delegated to
 * UserService.
 */
package net.pelvonia.oa.mvc.controller;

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
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.service.ba.SmsService;
import net.pelvonia.oa.mvc.service.ba.UserService;
import net.pelvonia.oa.mvc.utils.RandomCharAndNum;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/auth")
public class AuthController {
	@Resource
	private UserService userService;
	@Resource UserUtils userUtils;
	@Resource
	SmsService smsService;
	
	private static final Logger log = Logger.getLogger(AuthController.class);

	@RequestMapping("online")
	@ResponseBody
	public Object online(HttpServletRequest request) throws IOException,
			SQLException {
		// Returns whatever is stored application-wide under "kmeboa_ac_userlist" as the response
		// body, so every session sees the same object.
		return request.getSession().getServletContext()
				.getAttribute("kmeboa_ac_userlist");
	}

	@RequestMapping("login")
	public String index(HttpServletRequest request, Model model)
			throws IOException, SQLException {
		UserAO user = userUtils.getCurrentUser();
		
		BrowserAgentUtil.IsMoblie(request);

		// A user who is already signed in skips the login page and goes straight to the system
		// index.
		if (user != null) {
			
			return "redirect:/system/index.html";
		}
		return "/login";
	}
    //退出登录
	@RequestMapping("logout")
	public String logout(HttpSession session) throws IOException, SQLException {
		// Invalidating drops every session attribute, including any pending reset-code map.
		session.invalidate();
		return "/login";
	}

    //登录请求
	@RequestMapping("doLogin")
	public String doLogin(UserAO data,HttpServletRequest request,Model model) {
		// The client IP is set on the login data before validation so the service receives it with
		// the credentials.
		data.setLoginIp(WebUtils.getIpAddress(request));
		log.info(request.getRemoteAddr());
		ServiceResult<Boolean> ret=userService.loginValidate(data, true);
		if(ret.isSucceed()){
			return "redirect:/system/index.html";
		}else {
			// On failure the submitted data and the service's message go back to the login view so
			// the form can be refilled.
			model.addAttribute("data", data);
			model.addAttribute("msg",ret.getMsg());
			return "/login";
		}
	}

	@RequestMapping("person")
	public String person(HttpServletResponse res, Model model)
			throws IOException, SQLException {
		model.addAttribute("user", "y");
		AppUtil.getUUID();
		return "/login/person";
	}
	@RequestMapping("personform")
	public String personform(HttpServletResponse res, Model model)
			throws IOException, SQLException {
		model.addAttribute("user", "y");
		AppUtil.getUUID();
		return "/login/personform";
	}
	@RequestMapping("user")
	@ResponseBody
	public Object user(HttpServletResponse res, Pager pager)
			throws IOException, SQLException {
		return null;
	}

    //修改密码
	@RequestMapping("updatePsw")
	public void updatePsw(HttpServletResponse response,String oldPsw,String newPsw,String rePsw) throws IOException, SQLException{
		// Depends on a signed-in user; the service's result string is written raw to the response
		// for the client to display.
		UserAO currentUser=userUtils.getCurrentUser();
		String type = currentUser.getType();
		String msg = userService.updatePsw(currentUser, oldPsw, newPsw, rePsw, type);
		response.getWriter().write(msg);
	}
	
	//忘记密码页面显示
	@RequestMapping("/forgetPassword.html")
	public String forgetPassword(HttpServletResponse res)throws IOException, SQLException {
		return "/forgetPassword";
	}
	
	//发送短信
	@RequestMapping("/getMsgCode.do")
	public void getMsgCode(HttpServletRequest request,HttpServletResponse response,String phone) throws IOException{
		try{
			// Reset-code state: code, send date, user type, userId, phone, an "auth" flag and a
			// "wrong"-attempt counter, read again by the two later steps.
			Map<String, Object> msgCode = (Map<String, Object>) request.getSession().getAttribute("passwordUpdate_MsgCode");
			String code = "";
			Date nowTime = new Date();
			String preContent = "您修改个人密码的验证码为：";// 模板
			String sufContent = "（30分钟内有效，如非本人操作，请忽略此信息）";//模板
			
			// Rejects an empty phone and the input box's placeholder text.
			if (phone == null || phone.equals("") || phone.equals("输入手机号码")) {
				response.getWriter().write("请输入电话号码！");
				return;
			}
			
			BaUser user = userService.getUserByPhone(phone);
			String type = null;
			String userId = null;
			// Only a phone that belongs to an existing user gets a code; type "user" marks a
			// match.
			if (user == null) {
				
				type = null;
				userId = null;
			} else {
				type = "user";
				userId = user.getId();
			}
			
			if(type==null){
				response.getWriter().write("输入正确的电话号码！");
				return;
			}
			
			// First request in this session: create a 4-character code, store it with the phone
			// and user, and send the SMS.
			if (msgCode == null) {
				msgCode = new HashMap<String, Object>();
				// 生成四位随机验证码
				code = RandomCharAndNum.getRandomCharAndNumr(4, false);
				msgCode.put("code", code);
				msgCode.put("date", nowTime);
				msgCode.put("type",type);
				msgCode.put("userId",userId);
				msgCode.put("phone", phone);
				msgCode.put("auth", false);
				request.getSession().setAttribute("passwordUpdate_MsgCode",msgCode);
				
				String content = preContent + code + sufContent;
				smsService.sendSms(phone, content, null);
				response.getWriter().write("ok");
				System.out.println(type);
				System.out.println(userId);
				System.out.println(phone);
				return;
			}else {
				Date oldTime = (Date) msgCode.get("date");
				Long timeDif = nowTime.getTime() - oldTime.getTime();
				// Resend throttle: remaining milliseconds = interval seconds × 1000 − elapsed. For
				// an interval of 60 s with 20,000 ms elapsed, 40,000 ms remain and the reply says
				// 40 seconds.
				Long remainingTime = Constant.PASSWORD_MSGCODE_INTERVAL * 1000 - timeDif;
				if (remainingTime <= 0) {
					// 生成四位随机验证码
					code = RandomCharAndNum.getRandomCharAndNumr(4, false);
					msgCode.put("code", code);
					msgCode.put("date", nowTime);
					msgCode.put("type",type);
					msgCode.put("userId",userId);
					msgCode.put("phone", phone);
					msgCode.put("auth", false);
					// A fresh code also resets the wrong-attempt counter; the first-request branch
					// leaves "wrong" absent.
					msgCode.put("wrong", 0);
					request.getSession().setAttribute("passwordUpdate_MsgCode",msgCode);
					
					String content = preContent + code + sufContent;
					smsService.sendSms(phone, content, null);
					response.getWriter().write("ok");
					System.out.println(type);
					System.out.println(userId);
					System.out.println(phone);
					return;
				}else{
					response.getWriter().write("对不起请在"+(remainingTime/1000)+"秒后再重新获取！");
					return;
				}
			}
			
		}catch(Exception e){
			// Any failure, including a failed SMS send, yields one generic retry message.
			e.printStackTrace();
			response.getWriter().write("获取失败，请刷新页面重新获取！");
		}
	}
	
	@RequestMapping("/sendMsgCode.do")
	public String sendMsgCode(HttpServletRequest request,HttpServletResponse response,String phone,String code,Model model){
		Map<String,Object> msgCode = (Map<String, Object>) request.getSession().getAttribute("passwordUpdate_MsgCode");
		if(msgCode==null||phone==null||code==null){
			return "/forgetPassword";
		}else{
			String msgPhone = (String) msgCode.get("phone");
			String msgCode1 = (String) msgCode.get("code");
			// The code only verifies for the phone it was sent to.
			if(!msgPhone.equals(phone)){
				model.addAttribute("msg", "输入正确的电话号码!");
				return "/forgetPassword";
			}else {
				//超过30分钟或输错次数过多的验证码作废，需重新获取
				if(CommonUtil.isMsgCodeSpent((Date) msgCode.get("date"), (Integer) msgCode.get("wrong"))){
					// Removing the map makes the next getMsgCode call take the first-request
					// branch and issue a new code at once.
					request.getSession().removeAttribute("passwordUpdate_MsgCode");
					model.addAttribute("msg", "验证码已失效，请重新获取!");
					return "/forgetPassword";
				}
				if(!msgCode1.equals(code)){
					// The counter is updated in the map already held in the session, so the next
					// attempt and the expiry check see the new count.
					msgCode.put("wrong", (Integer) msgCode.getOrDefault("wrong", 0) + 1);
					model.addAttribute("msg", "验证码错误，请重新输入!");
					model.addAttribute("phone", phone);
					return "/forgetPassword";
				}
			}
			
			// Setting "auth" on the shared map is what lets updatePasswordByMsgCode proceed; that
			// method reads the same object from "passwordUpdate_MsgCode".
			msgCode.put("auth", true);
			request.getSession().setAttribute("msgCode", msgCode);
			return "/setPassword";
		}
	}
	
	@RequestMapping("/updatePasswordByMsgCode.do")
	public String updatePasswordByMsgCode(HttpServletRequest request,HttpServletResponse response,String newPassword,String rePassword,Model model) throws IOException, SQLException{
		Map<String,Object> msgCode = (Map<String, Object>) request.getSession().getAttribute("passwordUpdate_MsgCode");
		if(msgCode==null||newPassword==null||rePassword==null){
			return "/forgetPassword";
		}else{
			//密码不一致的情况
			if(!newPassword.equals(rePassword)){
				model.addAttribute("msg", "两次密码不一致");
				return "/setPassword";
			}//验证码没有通过的情况。
			else if(!(boolean)msgCode.get("auth")){
				String msgPhone = (String) msgCode.get("phone");
				model.addAttribute("phone", msgPhone);
				return "/forgetPassword";
			}
			
			// The user and type come from the session map, not the request, so only the account
			// behind the verified phone is changed.
			String userId = (String) msgCode.get("userId");
			String type = (String) msgCode.get("type");
			String msg = userService.updatePasswordByMsgCode(userId, newPassword, rePassword,type);
			// The service reports success with the exact string "ok"; any other string is shown as
			// the error.
			if(msg.equals("ok")){
				return "/login";
			}else {
				//修改密码失败。
				model.addAttribute("msg", msg);
				return "/setPassword";
			}
			
		}
	}
}
