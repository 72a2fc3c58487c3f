/*
 * Serves the role management page and JSON endpoints that list, save and delete roles through
 * RoleService, plus assigning roles to a user and loading the user tree of a role.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;

import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import net.pelvonia.common.entity.EasyTree;
import net.pelvonia.oa.mvc.model.entity.RoleOa;
import net.pelvonia.oa.mvc.model.entity.gen.BaRole;
import net.pelvonia.oa.mvc.service.ba.RoleService;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 角色控制器
 *
 */
@Controller
@RequestMapping("/system/role")
public class RoleController {

	@Resource
	private RoleService baRoleService;

	@RequestMapping("/rolelist.html")
	public String rolelist() {
		return "/core/ba/role/rolelist";
	}

	@RequestMapping("")
	public String RoleList(Model model, Pager pager) {
		return "/core/ba/role/rolelist";
	}

	@ResponseBody
	@RequestMapping("rolelist")
	public Object roleList(RoleOa baRole, Pager pager) {
		// Filters come from request parameters bound into RoleOa, paging from Pager; the service
		// result is written as JSON.
		return baRoleService.getRoleList(pager, baRole);
	}

	@ResponseBody
	@RequestMapping("userrole")
	public Object roleListByUserId(String userId) {
		return baRoleService.getRoleListByUserId(userId);
	}

	@ResponseBody
	@RequestMapping("save")
	public Object save(BaRole role) {
		return baRoleService.save(role);
	}

	@ResponseBody
	@RequestMapping("delete")
	public Object delete(String id) {
		return baRoleService.delete(id);
	}

	@RequestMapping("/updateUserRole")
	public void update(String userid, String roleids, HttpServletResponse response) {
		String[] split = null;
		// A blank or missing roleids sends null instead of an array; "r1,r2" becomes ["r1","r2"],
		// with no trimming of spaces around the commas.
		if (StringUtils.isNotBlank(roleids)) {
			split = roleids.split(",");
		}
		try {
			baRoleService.updateUserRole(userid, split);
			response.getWriter().write("ok");
		} catch (Exception e) {
			try {
				// Writing the error can itself fail; that IOException is only printed.
				response.getWriter().write(e.getMessage());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 加载角色对应的用户
	 */
	@ResponseBody
	@RequestMapping("/getRoleUserTree")
	public List<EasyTree> getRoleUserTree(String id) {
		return baRoleService.getRoleUserTree(id);
	}
}
