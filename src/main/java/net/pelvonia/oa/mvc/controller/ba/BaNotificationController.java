/*
 * Request handlers over BaNotificationService. form and content load the same notification and its
 * attached files and differ only in the view they render. list, save, delete and checkOpenOnce
 * return service results as the response body.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.controller.gen.MVCViewName;
import net.pelvonia.oa.mvc.model.entity.gen.BaNotification;
import net.pelvonia.oa.mvc.service.ba.BaNotificationService;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 系统通知: the admin list and form, reading one notification, and the current notifications of a user.
 */
@Controller
@RequestMapping("/system/notification")
public class BaNotificationController {
	@Resource
	private BaNotificationService baNotificationService;

	@RequestMapping("")
	public String index() {
		return MVCViewName.CORE_BA_FILENOTIFICATION_LIST.toString();
	}

	@RequestMapping("/list")
	@ResponseBody
	public Object list(BaNotification baNotification, Pager pager) {
		return baNotificationService.list(baNotification, pager);
	}

	// 新增、修改
	@RequestMapping("/form")
	public String form(String id, Model model) {
		// id is passed on as bound, including null when the request has none; what getById returns
		// for that is decided by the service.
		model.addAttribute("notification", baNotificationService.getById(id));
		model.addAttribute("files", baNotificationService.getFilesByNotificationId(id));
		return MVCViewName.CORE_BA_FILENOTIFICATION_FORM.toString();
	}

	// fileIds: 附件id, 以"/"分隔
	@RequestMapping("/save")
	@ResponseBody
	public Object save(BaNotification baNotification, String fileIds) {
		// fileIds is passed on as the raw string, and this method does no splitting or checking.
		return baNotificationService.save(baNotification, fileIds);
	}

	@RequestMapping("/delete")
	@ResponseBody
	public Object delete(String id) {
		return baNotificationService.delete(id);
	}

	// 查看
	@RequestMapping("/content")
	public String content(String id, Model model) {
		model.addAttribute("notification", baNotificationService.getById(id));
		model.addAttribute("files", baNotificationService.getFilesByNotificationId(id));
		return MVCViewName.FILENOTIFICATION_CONTENT.toString();
	}

	// 当前通知
	@RequestMapping("/user")
	public String user(Model model) {
		// getNotification takes no arguments, so nothing from the request narrows the result here.
		model.addAttribute("notifications", baNotificationService.getNotification());
		return MVCViewName.FILENOTIFICATION_USER.toString();
	}

	// 只弹出一次: true the first time the current user opens it
	@RequestMapping("/checkOpenOnce")
	@ResponseBody
	public Object checkOpenOnce(String id) {
		return baNotificationService.checkOpenOnce(id);
	}
}
