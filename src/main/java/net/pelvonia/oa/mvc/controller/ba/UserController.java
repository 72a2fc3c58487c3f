/*
 * Handles user administration and self-service under /system/user: paged user lists, save, delete,
 * activation and password reset through UserService, a separate set of /super endpoints through
 * SuperUserManagementService, and the list of logged-in users. The profile update is a two-step
 * flow sharing the session map "baseMsgUpdate_MsgCode": getMsgCode creates or refreshes its code,
 * date and wrong entries and sends the code by SMS, then baseMsgUpdate checks expiry, compares the
 * code, counts wrong tries and clears the map on success or expiry. Those two endpoints write
 * plain-text messages instead of returning JSON.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;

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

import net.pelvonia.core.service.SmsSendService;
import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.common.constant.Constant;
import net.pelvonia.oa.mvc.utils.CommonUtil;
import net.pelvonia.oa.mvc.model.entity.UserAO;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.service.SuperUserManagementService;
import net.pelvonia.oa.mvc.service.ba.BaseUserService;
import net.pelvonia.oa.mvc.service.ba.SmsService;
import net.pelvonia.oa.mvc.service.ba.UserService;
import net.pelvonia.oa.mvc.utils.RandomCharAndNum;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 用户控制器
 *
 */
@Controller
@RequestMapping("/system/user")
public class UserController {

	@Resource
	private UserService userService;
	@Resource
	private UserUtils userUtils;
	@Resource
	private SmsService smsService;
	@Resource
	private SmsSendService smsSendService;
	@Resource
	private BaseUserService baseUserService;

	@RequestMapping("highpwd")
	public String highpwd(Model model, Pager pager) {
		// Only a logged-in user gets the high-password page; anyone else is redirected to the
		// login page.
		if (userUtils.getCurrentUser() != null) {
			return "/highpwd";
		} else {
			return "redirect:/auth/login";
		}
	}

	@RequestMapping("/highpwd/getSmsCode")
	public String getSmsCode(Model model, Pager pager) {
		userService.getSmsCode();
		return "/core/common/blank";
	}

	@RequestMapping("/highpwd/fixedPwd")
	@ResponseBody
	public Object fixedPwd(UserAO data) {
		return userService.fixedPwd(data);
	}

	@RequestMapping("")
	public String index(Model model, Pager pager) {
		return "/core/ba/user/user-list";
	}

	@RequestMapping("userBaseMsg.html")
	public String userBaseMsg(Model model) {
		UserAO curUser = userUtils.getCurrentUser();
		// Only users of type "user" get their record loaded; for other types the view renders
		// without currentUser or type.
		if (curUser.getType().equals("user")) {
			BaUser currentUser = userService.getUserById(curUser.getId());
			// The password is blanked on the loaded object before it goes into the view model.
			currentUser.setPassword("");
			model.addAttribute("currentUser", currentUser);
			model.addAttribute("type", "user");
		}
		
		return "/core/ba/user/userBaseMsg";
	}
	
	
	@ResponseBody
	@RequestMapping("userList")
	public Object userList(BaUser userQuery, Pager pager) {
		return userService.getUserList(pager, userQuery);
	}

	@ResponseBody
	@RequestMapping("save")
	public Object save(BaUser user) {
		return userService.save(user);
	}

	@ResponseBody
	@RequestMapping("delete")
	public Object delete(String id) {
		return userService.delete(id);
	}

	@RequestMapping("/manage")
	public String manageIndex() {
		return "/core/ba/user/user-manage";
	}

	//获取当前部门的人员
	@RequestMapping("/manage/userListByDeptId")
	@ResponseBody
	public Object depUserList(BaUser userQuery, Pager pager) {
		return userService.getUserListByDepartmentId(pager, userQuery);
	}

	//获取其他部门的人员
	@RequestMapping("/manage/otherUserList")
	@ResponseBody
	public Object otherDepUserList(BaUser userQuery, Pager pager) {
		return userService.getOtherUserListByDepartmentId(pager, userQuery);
	}

	//删除当前部门人员
	@ResponseBody
	@RequestMapping("/manage/delete")
	public Object manageDelete(BaUser user) {
		// Unlike delete, which takes an id string, this passes the whole bound BaUser to another
		// service method of the same name.
		return userService.delete(user);
	}

	//新增,更新当前部门人员
	@ResponseBody
	@RequestMapping("/manage/save")
	public Object manageSave(BaUser user) {
		return userService.save(user);
	}

	//激活,禁用
	@ResponseBody
	@RequestMapping("/manage/active")
	public Object active(BaUser user) {
		return userService.active(user);
	}

	@RequestMapping("/manage/choose")
	public String choose() {
		return "/core/ba/user/user-choose";
	}
	
	/**
	 * 用于个人基本信息的确认修改 填入验证码等进行确定修改个人基本信息的操作
	 */
	@RequestMapping("/baseMsgUpdate.do")
	public void baseMsgUpdate(HttpServletRequest request,
							  HttpServletResponse response, BaUser user, String prevCode) throws IOException {
		// The checks run in order: missing input, no code issued, expired or overused code, then
		// the comparison; each failure writes a message and returns without touching the profile.
		try {
			//如果验证码为空，提示未输入验证码
			if (prevCode == null || prevCode.trim().equals("")) {
				response.getWriter().write("请输入验证码");
				return;
			}
			//获取放在session中的验证码
			Map<String, Object> msgCode = (Map<String, Object>) request.getSession()
					.getAttribute("baseMsgUpdate_MsgCode");
			//如果为空，表示未获取验证码，返回界面，提示重新获取
			if (msgCode == null) {
				response.getWriter().write("请先获取验证码！");
				return;
			}
			
			//超过30分钟或输错次数过多的验证码作废，提示重新获取
			if (CommonUtil.isMsgCodeSpent((Date) msgCode.get("date"), (Integer) msgCode.get("wrong"))) {
				// Clearing the attribute sends the next attempt back through getMsgCode, which
				// then issues a new code at once because the map is null.
				request.getSession().setAttribute("baseMsgUpdate_MsgCode", null);
				response.getWriter().write("验证码已失效，请重新获取！");
				return;
			}
			
			//成功修改信息
			if (msgCode.get("code").equals(prevCode)) {
	
				//修改个人基本信息
				userService.baseMsgUpdate(user);

				//更新当前SESSION中的用户信息
				userService.refreshCurrentSessionUser();

				//把session中的验证码设置为空
				request.getSession().setAttribute("baseMsgUpdate_MsgCode", null);

				// Reaching "ok" means both service calls returned; an exception from either skips
				// clearing the code and goes to the catch below, so the code stays valid.
				response.getWriter().write("ok");
			}
			
			//验证码错误 返回提示错误界面
			else {
				// The first code that getMsgCode issues has no "wrong" entry, so getOrDefault
				// starts the count at 0; the increment goes into the map fetched from the session,
				// with no setAttribute afterwards. Two bad entries leave wrong at 2 for the next
				// isMsgCodeSpent check.
				msgCode.put("wrong", (Integer) msgCode.getOrDefault("wrong", 0) + 1);
				response.getWriter().write("验证码错误，请重新输入！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			response.getWriter().write("修改失败");
		}
	}
	
	/**
	 * 重置指定用户的密码
	 * */
	@RequestMapping("/manage/resetPassword")
	@ResponseBody
	public Object resetPassword(BaUser user) {
		return userService.resetPassword(user);
	}
	
	
	/**
	 * 修改指定用户的密码为指定密码
	 * */
	@RequestMapping("/manage/setPassword")
	@ResponseBody
	public Object setPassword(BaUser user) {
		return userService.setPassword(user);
	}

	@RequestMapping("/baseMsgUpdate/getMsgCode.do")
	public void getMsgCode(HttpServletRequest request,
						   HttpServletResponse response, String id) throws IOException {
		try {
			// A null map means no code has been issued in this session; a resend adds "wrong" next
			// to "code" and "date".
			Map<String, Object> msgCode = (Map<String, Object>) request.getSession()
					.getAttribute("baseMsgUpdate_MsgCode");

			String code = "";
			Date nowTime = new Date();
			String preContent = "您修改个人信息的验证码为：";
			String sufContent = "（30分钟内有效，如非本人操作，请忽略此信息）";
			// The SMS goes to the phone of the session user, never to a number taken from the
			// request.
			String phone = userUtils.getCurrentUser().getPhone();
			// id must equal the current user's id; with a missing id or phone nothing is stored or
			// sent.
			if (phone == null || phone.equals("") || id == null
					|| !id.equals(userUtils.getCurrentUser().getId())) {
				response.getWriter().write("获取失败，请刷新页面重新获取！");
				return;
			}
			//如果为空，表示未发送过验证码
			if (msgCode == null) {
				msgCode = new HashMap<String, Object>();
				// The new 4-character code is stored in the session before sendSms runs, so it
				// stays there even if sending throws.
				code = RandomCharAndNum.getRandomCharAndNumr(4, false);

				msgCode.put("code", code);
				msgCode.put("date", nowTime);
				request.getSession().setAttribute("baseMsgUpdate_MsgCode", msgCode);

				String content = preContent + code + sufContent;
				smsService.sendSms(phone, content, null);
				response.getWriter().write("ok");

			}
			//表示已经发送过了验证码 则进行判断 看看是否已过重新发送的间隔
			else {
				Date oldTime = (Date) msgCode.get("date");
				// Elapsed milliseconds since the last send; the interval constant is read as
				// seconds, hence the factor 1000. With an interval of 60, a request 20000 ms after
				// the last send gives 60000 - 20000 = 40000 ms, and the message asks for a
				// 40-second wait.
				Long timeDif = nowTime.getTime() - oldTime.getTime();
				Long remainingTime = Constant.BASEMSGUPDATE_MSGCODE_INTERVAL * 1000 - timeDif;
				//间隔已过，则给客户发送新的验证码
				if (remainingTime <= 0) {
					code = RandomCharAndNum.getRandomCharAndNumr(4, false);
					msgCode.put("code", code);
					msgCode.put("date", nowTime);
					// A resend also resets the wrong counter to 0 and restarts the date, so the
					// expiry check counts from this send.
					msgCode.put("wrong", 0);
					request.getSession().setAttribute("baseMsgUpdate_MsgCode", msgCode);
					String content = preContent + code + sufContent;
					smsService.sendSms(phone, content, null);
					response.getWriter().write("ok");

				} else {
					// Integer division truncates: 40999 ms remaining is shown as 40 seconds.
					response.getWriter().write("对不起请在" + remainingTime / 1000 + "秒后再重新获取！");
				}
			}
		} catch (Exception e) {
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
		// Reads the logged-in user map from the application-wide servlet context; when it is
		// absent an empty list is returned.
		Map<String,UserAO> userMap = (Map<String,UserAO>)session.getServletContext().getAttribute("kmeboa_ac_userlist");
		List<UserAO> userList = new ArrayList<UserAO>();
		if(userMap != null){
			Set<String> keys = userMap.keySet();
			for(String key: keys){
				UserAO userAO = userMap.get(key);
				// setOrganizationName writes onto the UserAO objects held in that shared map, so
				// each call updates their organization names there as well as in the response;
				// getData unwraps the service result.
				userAO.setOrganizationName(baseUserService.getAllOrganizationNameByUserId(userAO.getId()).getData());
				userList.add(userAO);
			}
		}
		
		return userList;
	}
	
	@RequestMapping("smssendvalite")
	@ResponseBody
	public Object smssendvalite(){
		return smsSendService.validate();
	}
	
	@RequestMapping("getAllOrganizationNameByUserId")
	@ResponseBody
	public Object getAllOrganizationNameByUserId(String userId){
		return baseUserService.getAllOrganizationNameByUserId(userId);
	}
	
	/**
	 * 超级用户管理
	 * */
	@RequestMapping("/super/manage")
	public String manage(){
		return "/core/ba/user/user-manage-super";
	}
	
	@Resource
	private SuperUserManagementService superUserManagementService;

	@ResponseBody
	@RequestMapping("/super/list")
	public Object superList(BaUser userQuery, Pager pager) {
		return superUserManagementService.getSuperUserList(pager, userQuery);
	}

	@ResponseBody
	@RequestMapping("/super/save")
	public Object superSave(BaUser user) {
		return superUserManagementService.save(user);
	}

	@ResponseBody
	@RequestMapping("/super/delete")
	public Object superDelete(String id) {
		return superUserManagementService.delete(id);
	}

	@ResponseBody
	@RequestMapping("/super/delete/batch")
	public Object superBatchDelete(String[] ids) {
		// Calls the same service method name as superDelete, with an array bound from repeated ids
		// parameters.
		return superUserManagementService.delete(ids);
	}

	//启用
	@ResponseBody
	@RequestMapping("/super/start")
	public Object superStart(BaUser user) {
		return superUserManagementService.startUser(user);
	}

	//停用
	@ResponseBody
	@RequestMapping("/super/close")
	public Object superClose(BaUser user) {
		return superUserManagementService.closeUser(user);
	}

	@ResponseBody
	@RequestMapping("/super/resetPassword")
	public Object superResetPassword(BaUser user) {
		return superUserManagementService.resetPassword(user);
	}
}
