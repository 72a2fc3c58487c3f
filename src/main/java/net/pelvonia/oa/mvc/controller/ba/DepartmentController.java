/*
 * Maps department and office pages and JSON endpoints under /system/department. The two page
 * handlers only return view names; every other handler passes its request data straight to
 * OrganizationService and returns the result as the response body. Lookups, child listing, save
 * and delete all go through that one service.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.entity.gen.BaOrganization;
import net.pelvonia.oa.mvc.service.ba.OrganizationService;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * department controller
 */
@Controller
@RequestMapping("/system/department")
public class DepartmentController {
	@Resource
	private OrganizationService organizationService;
	@RequestMapping(value = "")
	public String index(Model model) {
		return "/core/ba/department/dep-list";
		
	}
	@RequestMapping(value = "/office")
	public String officeIndex(Model model) {
		return "/core/ba/department/office-list";
		
	}
	@RequestMapping(value = "/dep/list/{id}")
	@ResponseBody
	public Object query(@PathVariable  String id) {
		return organizationService.getOrganizationByOrgId(id);
		
	}
    @RequestMapping(value = "/dep/list")
    @ResponseBody
    public Object list() {
        return organizationService.getDepartmentListByOrg();
        
    }
    
    @RequestMapping(value = "/office/list")
    @ResponseBody
    public Object officelist() {
        return organizationService.getDepartmentListForOffice();
        
    }
    
    @RequestMapping(value = "/dep/listForUserManage")
    @ResponseBody
    public Object listForUserManage() {
        return organizationService.getDepartmentListForUserManage();
        
    }
	@RequestMapping(value = "/dep/{id}")
	@ResponseBody
	public Object queryById(@PathVariable  String id) {
		ServiceResult<BaOrganization> reslut = organizationService.getOrganizationByPrimarykey(id);
		// Only the result's data is returned, so the client receives the organization itself
		// rather than the service result wrapper.
		return reslut.getData();
		
	}
	/**
	 * The {id} segment is not declared as a parameter; Spring's data binding also applies URI
	 * template variables, so it reaches the service only through a matching property on the
	 * organization.
	 */
	@RequestMapping(value = "/dep/children/{id}")
	@ResponseBody
	public Object queryChildrenById(Pager pager,BaOrganization organization) {
		return organizationService.getOrganizationChildrenByPrimarykey(pager,organization);
		
	}
	@RequestMapping(value = "/dep/save")
	@ResponseBody
	public Object save(BaOrganization organization) {
		return organizationService.saveDept(organization);
		
	}
	@RequestMapping(value = "/dep/delete/batch")
	@ResponseBody
	public Object batchDelete(String[] ids) {
		// Calls the array overload of deleteDept; the single-id handler below calls the
		// single-value overload.
		return organizationService.deleteDept(ids);
		
	}
	@RequestMapping(value = "/dep/delete")
	@ResponseBody
	public Object delete(String id) {
		return organizationService.deleteDept(id);
		
	}
	
}
