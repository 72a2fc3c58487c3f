/*
 * Manages user groups that belong to the current organization: a page resolver, a paged group
 * list, the system user list for choosing members, group add, update and delete, adding and
 * removing members, and a group tree. The list, add, update and tree calls take the organization
 * from UserUtils instead of the request. The .do mutation endpoints write plain text instead of
 * JSON: "ok" or a service message on success, and the exception's message on failure.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.util.AppUtil;

import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import net.pelvonia.common.entity.EasyTree;
import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.model.entity.gen.UserGroup;
import net.pelvonia.oa.mvc.service.ba.UserGroupService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/system/userGroup")
public class UserGroupController {
	@Resource
	UserGroupService userGroupService;
	@Resource
	private UserUtils userUtils;

	@RequestMapping("{filename}.html")
	public String html(@PathVariable String filename) {
		// Names containing "..", "/" or "\" are rejected, so the returned view is a single name
		// directly under /core/ba/userGroup/; a request for list.html yields
		// /core/ba/userGroup/list.
		if (filename == null || filename.contains("..") || filename.contains("/")
				|| filename.contains("\\")) {
			throw new IllegalArgumentException("Invalid page name");
		}
		return "/core/ba/userGroup/" + filename;
	}

	/**
	 * 组管理
	 */
	@ResponseBody
	@RequestMapping("/listByPage.do")
	public Object userGroupList(UserGroup userGroup, Pager pager) {
		// Any orgId sent by the client is replaced with the current organization's id before the
		// query.
		userGroup.setOrgId(userUtils.getCurrentOrganziation().getId());
		return userGroupService.getUserGroupList(pager, userGroup);
	}

	/**
	 * 所有系统用户列表
	 */
	@ResponseBody
	@RequestMapping("/listSysUserByPage.do")
	public Object listSysUser(String userGroupId, BaUser user, Pager pager) {
		return userGroupService.getSysUserList(userGroupId, user, pager);
	}

	/**
	 * 添加组
	 */
	@RequestMapping("/addGroup.do")
	public void addGroup(UserGroup userGroup, HttpServletResponse response) throws IOException {
		try {
			// A fresh UUID replaces any id sent with the form, and the group is tied to the
			// current organization.
			userGroup.setId(AppUtil.getUUID());
			userGroup.setOrgId(userUtils.getCurrentOrganziation().getId());
			userGroupService.addGroup(userGroup);
			response.getWriter().write("ok");
		} catch (Exception e) {
			response.getWriter().write(e.getMessage());
		}
	}


	/**
	 * 修改组
	 */
	@RequestMapping("/updateGroup.do")
	public void updateGroup(UserGroup userGroup, HttpServletResponse response) throws IOException {
		try {
			// Only the organization is overwritten here; the id bound from the request still
			// selects the group.
			userGroup.setOrgId(userUtils.getCurrentOrganziation().getId());
			userGroupService.updateGroup(userGroup);
			response.getWriter().write("ok");
		} catch (Exception e) {
			response.getWriter().write(e.getMessage());
		}
	}

	/**
	 * 删除组
	 */
	@RequestMapping("/deleteGroup.do")
	public void deleteGroup(String groupId, HttpServletResponse response) throws IOException {
		try {
			// The service's returned text is written as it is, so the service decides what the
			// caller sees on success.
			String msg = userGroupService.deleteGroup(groupId);
			response.getWriter().write(msg);
		} catch (Exception e) {
			response.getWriter().write(e.getMessage());
		}
	}


	/**
	 * 为组添加代表
	 */
	@RequestMapping("/addUsers.do")
	public void addUsers(String userGroupId, String userIds,
						 HttpServletResponse response) throws IOException {
		try {
			// An empty or missing userIds stops before the service is called; otherwise the string
			// is passed on unsplit.
			if (userIds == null || "".equals(userIds)) {
				response.getWriter().write("请选择代表！");
				return;
			}
			userGroupService.addUsers(userGroupId, userIds);
			response.getWriter().write("ok");
		} catch (Exception e) {
			response.getWriter().write(e.getMessage());
		}
	}

	/**
	 * 组代表删除
	 */
	@RequestMapping("/deleteUser.do")
	public void deleteUser(String userGroupId, String userIds,
						   HttpServletResponse response) throws IOException {
		try {
			if (userIds == null || "".equals(userIds)) {
				response.getWriter().write("请选择代表！");
				return;
			}
			userGroupService.deleteUser(userGroupId, userIds);
			response.getWriter().write("ok");
		} catch (Exception e) {
			response.getWriter().write(e.getMessage());
		}
	}

	@ResponseBody
	@RequestMapping("/org/userGroupTree")
	public List<EasyTree> userGroupTree(String id) {
		// The tree is built for the current session's organization id.
		return userGroupService.getUserGroupTreeByOrgId(userUtils.getCurrentOrganziationId());
	}
}
