/*
 * Serves the logged-in phone user pages under /phone/user: forced and voluntary password change,
 * profile view and edit, user lists and management actions, and the online-user list. Most
 * handlers pass request-bound objects straight to UserService. The profile edit is guarded by an
 * SMS code. getMsgCode sends a four-character code to the current user's own phone and stores it
 * with its issue time under "baseMsgUpdate_MsgCode"; baseMsgUpdate accepts the change only while
 * that code is unspent and matches.
 */
package net.pelvonia.oa.mvc.controller.phone;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.common.constant.Constant;
import net.pelvonia.oa.mvc.utils.CommonUtil;
import net.pelvonia.oa.mvc.controller.gen.MVCViewName;
import net.pelvonia.oa.mvc.model.entity.UserAO;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.service.ba.SmsService;
import net.pelvonia.oa.mvc.service.ba.UserService;
import net.pelvonia.oa.mvc.utils.RandomCharAndNum;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller("phoneUserController")
@RequestMapping("/phone/user")
public class UserController {
	@Resource
	private UserService userService;
	@Resource
	private UserUtils userUtils;
	@Resource
	private SmsService smsService;

	@RequestMapping("forcefixedpassword")
	public String highpwd(Model model,Pager pager) {
		// With no current user, the client is redirected to the phone login page instead of seeing
		// the form.
		if(userUtils.getCurrentUser() == null){
			return "redirect:/phone/auth/login";
		}
		return "/phone/login/forcefixed-password";
	}

	@RequestMapping("/forcefixedpassword/getSmsCode")
	@ResponseBody
	public void getSmsCode(Model model,Pager pager) {
		// Nothing is returned, so the client gets an empty body whatever getSmsCode does.
		userService.getSmsCode();
	}
	@RequestMapping("/forcefixedpassword/fixedPwd")
	@ResponseBody
	public Object forcefixedpassword(UserAO data){
		return userService.fixedPwd(data);
	}

	
	@RequestMapping("")
	public String index(Model model,Pager pager) {
		return "/core/ba/user/user-list";
	}

	@RequestMapping("index")
	public String phoneIndex() {
		return MVCViewName.PHONE_INDEX_INDEX.toString();
	}
	
	@RequestMapping("userBaseMsg.html")
	public String userBaseMsg(Model model) {
		UserAO curUser = userUtils.getCurrentUser();
		
		// Only type "user" fills the model; any other type gets the page without a currentUser
		// attribute.
		if(curUser.getType().equals("user")){
			BaUser currentUser = userService.getUserById(curUser.getId());
			// The password is blanked before the entity is placed in the model, so it is not
			// rendered into the page.
			currentUser.setPassword("");
			model.addAttribute("currentUser", currentUser);
			model.addAttribute("type", "user");
		}
		
		return "/core/ba/user/userBaseMsg";
	}
	
	
	@ResponseBody
	@RequestMapping("userList")
	public Object userList(BaUser userQuery,Pager pager) {
		return userService.getUserList(pager,userQuery);
	}
	
	@ResponseBody
	@RequestMapping("save")
	public Object save(BaUser user) {
		return userService.save(user);
	}
	
	@ResponseBody
	@RequestMapping("/fixedPwd")
	public Object fixedPwd(UserAO user,HttpServletRequest request){
		ServiceResult<String> ret = new ServiceResult<String>();
		ret.setSucceed(false);
		// password2 is the old password, password the new one and passwordConfirm its repeat. The
		// checks run in that order and stop at the first failure.
		if(StringUtils.isBlank(user.getPassword2())){
			ret.setMsg("原密码不能为空");
			return ret;
		}
		// The old password is compared as an MD5 hex digest against the password on the session
		// user. The comparison runs only for type "user", so other types skip the old-password
		// check.
		String password = DigestUtils.md5Hex(user.getPassword2());
		UserAO currentUser = userUtils.getCurrentUser();
		if(currentUser.getType().equals("user")){
			if(!currentUser.getUser().getPassword().equals(password)){
				ret.setMsg("原密码不正确");
				return ret;
			}
		}
		if(StringUtils.isBlank(user.getPassword())){
			ret.setMsg("新密码不能为空");
			return ret;
		}
		if(!user.getPassword().equals(user.getPasswordConfirm())){
			ret.setMsg("两次输入密码不一致");
			return ret;
		}
		ret = userService.fixedPwdGeneral(user);
		if(ret.isSucceed()){
			// A successful change ends the session, so the user must log in again with the new
			// password.
			request.getSession().invalidate();
		}
		return ret;
	}
	
	@ResponseBody
	@RequestMapping("delete")
	public Object delete(String id){
		return userService.delete(id);
	}

	@RequestMapping("/manage")
	public String manageIndex(){
		return "/core/ba/user/user-manage";
	}
	
	@RequestMapping("/manage/userListByDeptId")
	@ResponseBody
	public Object depUserList(BaUser userQuery,Pager pager){
		return userService.getUserListByDepartmentId(pager,userQuery);
	}

	@RequestMapping("/manage/otherUserList")
	@ResponseBody
	public Object otherDepUserList(BaUser userQuery,Pager pager){
		return userService.getOtherUserListByDepartmentId(pager,userQuery);
	}
	
	
	@ResponseBody
	@RequestMapping("/manage/delete")
	public Object manageDelete(BaUser user){
		return userService.delete(user);
	}
	
	@ResponseBody
	@RequestMapping("/manage/save")
	public Object manageSave(BaUser user){
		return userService.save(user);
	}
	
	@ResponseBody
	@RequestMapping("/manage/active")
	public Object active(BaUser user){
		return userService.active(user);
	}
	
	
	@RequestMapping("/manage/choose")
	public String choose(){
		return "/core/ba/user/user-choose";
	}
	
	
	/**
	 * 个人信息修改
	 * @param request
	 * @param response
	 * @param user
	 * @param prevCode
	 */
	@RequestMapping("/baseMsgUpdate.do")
	public void baseMsgUpdate(HttpServletRequest request,HttpServletResponse response,BaUser user,String prevCode) throws IOException {
		
		try{
			// A blank code is rejected before the session is read, so it does not count as a wrong
			// try.
			if(prevCode==null || prevCode.trim().equals("")){
				response.getWriter().write("请输入验证码");
				return;
			}
			
			Map<String,Object> msgCode = (Map<String,Object>)request.getSession().getAttribute("baseMsgUpdate_MsgCode");
			
			if(msgCode==null){
				response.getWriter().write("请先获取验证码！");
				return;
			}
			
			//超过30分钟或输错次数过多的验证码作废，提示重新获取
			if(CommonUtil.isMsgCodeSpent((Date) msgCode.get("date"), (Integer) msgCode.get("wrong"))){
				// Per the servlet API, setting an attribute to null removes it. The next
				// getMsgCode therefore takes the first-issue branch and sends a code at once.
				request.getSession().setAttribute("baseMsgUpdate_MsgCode",null);
				response.getWriter().write("验证码已失效，请重新获取！");
				return;
			}
			
			// On a match the bound BaUser is passed to the service, and the code map stays in the
			// session.
			if(msgCode.get("code").equals(prevCode)){
				userService.baseMsgUpdate(user);
				response.getWriter().write("ok");
			}else{
				// Wrong entries are counted in the session map, starting from 0 when the key is
				// absent after a first issue.
				msgCode.put("wrong", (Integer)msgCode.getOrDefault("wrong", 0)+1);
				response.getWriter().write("验证码错误，请重新输入！");
			}
			
		}catch(Exception e){
			e.printStackTrace();
			response.getWriter().write("修改失败");
		}
	}
	
	
	/**
	 * 重置密码
	 * @param user
	 * @return
	 */
	@RequestMapping("/manage/resetPassword")
	@ResponseBody
	public Object resetPassword(BaUser user){
		return userService.resetPassword(user);
	}
	
	
	
	/**
	 * 个人信息修改时间获取短信验证码，发到当前用户自己的手机
	 * @param request
	 * @param response
	 * @param phone
	 */
	@RequestMapping("/baseMsgUpdate/getMsgCode.do")
	public void getMsgCode(HttpServletRequest request,HttpServletResponse response,String phone) throws IOException {
		
		try{
			Map<String,Object> msgCode = (Map<String,Object>)request.getSession().getAttribute("baseMsgUpdate_MsgCode");
			
			String code="";
			Date nowTime = new Date();
			
			String preContent = "您修改个人信息的验证码为：";
			String sufContent = "（30分钟内有效，如非本人操作，请忽略此信息）";
			// The phone parameter is replaced by the current user's own number, so the code always
			// goes to that user's phone.
			phone = userUtils.getCurrentUser().getPhone();
			
			if(phone==null || phone.equals("")){
				response.getWriter().write("请输入电话号码！");
				return;
			}
			
			if(msgCode==null){
				msgCode = new HashMap<String,Object>();
				code = RandomCharAndNum.getRandomCharAndNumr(4, false);
				
				msgCode.put("code", code);
				msgCode.put("date", nowTime);
				
				request.getSession().setAttribute("baseMsgUpdate_MsgCode",msgCode);
				
				String content = preContent+code+sufContent;
				smsService.sendSms(phone, content, null);
				
				response.getWriter().write("ok");
				
				System.out.println(phone);
				
				return;
			}

			Date oldTime = (Date)msgCode.get("date");
			Long timeDif = nowTime.getTime()-oldTime.getTime();
			
			// Same throttle as the password flow, using BASEMSGUPDATE_MSGCODE_INTERVAL in seconds.
			// With 60 and 61,000 ms elapsed, remaining is −1,000 and a new code is sent.
			Long remainingTime = Constant.BASEMSGUPDATE_MSGCODE_INTERVAL*1000-timeDif;
			
			if(remainingTime<=0){
				code = RandomCharAndNum.getRandomCharAndNumr(4, false);
				
				msgCode.put("code", code);
				msgCode.put("date", nowTime);
				// A reissue resets the wrong counter, giving the new code a fresh set of tries.
				msgCode.put("wrong", 0);
				
				request.getSession().setAttribute("baseMsgUpdate_MsgCode",msgCode);
				
				String content = preContent+code+sufContent;
				
				smsService.sendSms(phone, content, null);
				
				response.getWriter().write("ok");
				
				System.out.println(phone);
				
				return;
			}else{
				response.getWriter().write("对不起请在" + remainingTime/1000 + "秒后再重新获取！");
				return;
			}

		}catch(Exception e){
			e.printStackTrace();
			response.getWriter().write("获取失败，请刷新页面重新获取！");
		}
	}
	
	@RequestMapping("/onlineuserlist")
	public String onlineuserlist(){
		return "/core/ba/system/onlineuserlist";
	}
	
	@RequestMapping("currentloginuserlist")
	@ResponseBody
	public Object getCurrentLoginUserList(HttpSession session){
		
		// This servlet-context map is shared across sessions. Only its values are returned, as a
		// list in the map's iteration order, and the list is empty when the attribute is unset.
		Map<String,UserAO> userMap = (Map<String,UserAO>)session.getServletContext().getAttribute("kmeboa_ac_userlist");
		List<UserAO> userList = new ArrayList<UserAO>();
		if(userMap != null) {
			Set<String> keys = userMap.keySet();
			for(String key : keys) {
				userList.add(userMap.get(key));
			}
		}
		
		return userList;
	}
	
	
}
