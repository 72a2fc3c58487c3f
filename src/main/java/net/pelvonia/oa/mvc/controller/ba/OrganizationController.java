/*
 * Exposes organization endpoints under /system/organization: one renders the list page and the
 * rest return JSON from OrganizationService, with UserGroupService joined in for the member
 * picker. Handlers that start from the organization UserUtils reports for the current session
 * return null when there is none, so those endpoints give an empty body for a session without an
 * organization.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;

import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.common.entity.EasyTree;
import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.model.entity.gen.BaOrganization;
import net.pelvonia.oa.mvc.service.ba.OrganizationService;
import net.pelvonia.oa.mvc.service.ba.UserGroupService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/system/organization")
public class OrganizationController {
	@Resource
	private OrganizationService organizationService;
	@Resource
	private UserGroupService userGroupService;
	@Resource
	private UserUtils userUtils;

	@RequestMapping("")
	public String test() {
		return "/core/ba/org/org-list";
	}

	/**
	 * Returns the organization whose id is the path segment, as the service looks it up.
	 */
	@RequestMapping("/org/list/{id}")
	@ResponseBody
	public Object query(@PathVariable String id) {
		return this.organizationService.getOrganizationByOrgId(id);
	}

	@RequestMapping("/org/list")
	@ResponseBody
	public Object list() {
		return this.organizationService.getAllOrganizationList();
	}

	@RequestMapping("/org/all")
	@ResponseBody
	public Object all() {
		return this.organizationService.getAlList();
	}

	/**
	 * The {id} segment is not a method parameter, but Spring's data binder also applies URI
	 * template variables to model attributes, so it can land in the organization's id property
	 * alongside request parameters; the pager and the bound organization go to the service with
	 * the literal "1".
	 */
	@RequestMapping("/org/children/{id}")
	@ResponseBody
	public Object queryChildrenById(Pager pager, BaOrganization organization) {
		return this.organizationService.getOrganizationChildrenByPrimarykey(pager, organization, "1");
	}

	//添加部门接口
	@RequestMapping("/org/save")
	@ResponseBody
	public Object save(BaOrganization organization) {
		return this.organizationService.saveOrg(organization);
	}
	
	
	//批量删除
	@RequestMapping("/org/delete/batch")
	@ResponseBody
	public Object batchDelete(String[] ids) {
		return this.organizationService.deleteOrg(ids);
	}
	
	@RequestMapping("/org/delete")
	@ResponseBody
	public Object delete(String id) {
		return this.organizationService.deleteOrg(id);
		
	}

	/**
	 * 获取和当前选中部门和部门下的所有组
	 */
	@RequestMapping("/org/orgMemberList")
	@ResponseBody
	public Object getOrgMemberList() {
		BaOrganization organization = userUtils.getCurrentOrganziation();
		// Without a current organization there is no group tree to build, so the handler stops
		// with null.
		if (null == organization) {
			return null;
		}
		List<EasyTree> userList = organizationService.getUserListForChoose();
		List<EasyTree> groupList = userGroupService.getUserGroupTreeByOrgId(organization.getId());
		// Groups are appended after the users, so the JSON array lists every user first and then
		// the current organization's groups; the list returned by getUserListForChoose is extended
		// in place.
		userList.addAll(groupList);
		return userList;
	}

	/**
	 * 获取当前登录用户所在的部门和该部门的所有用户
	 */
	@RequestMapping("/org/orgUserList")
	@ResponseBody
	public Object getOrgUserList() {
		return organizationService.getUserListForChoose();
	}


	/**
	 * 获取登录用户所在部门的同级部门集合
	 */
	@RequestMapping("/org/getSameLevelOrganizations")
	@ResponseBody
	public Object getSameLevelOrganizations() {
		BaOrganization organization = userUtils.getCurrentOrganziation();
		if (null == organization) {
			return null;
		}
		// The current organization's id is passed with the fixed arguments false, "1" and true.
		return organizationService.getSameLevelOrganizations(organization.getId(), false, "1", true);
	}


	@ResponseBody
	@RequestMapping("/org/asyncOrganizationTree")
	public List<EasyTree> asyncOrganizationTree(String orgId) {
		// The EasyTree list the service builds for orgId is serialized directly as the JSON body.
		return organizationService.asyncOrganizationTree(orgId);
	}

}
