/*
 * Builds the full organization path of a user or an organization. It walks from an organization up
 * through its parents one lookup at a time, then concatenates the names top-down. When the
 * starting user or organization is not found, the returned ServiceResult carries no data.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.service.ServiceResult;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaOrganizationMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaOrganization;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;

import org.springframework.stereotype.Service;

@Service
public class BaseUserService{
	
	@Resource
	private BaOrganizationMapper organizationMapper;
	@Resource
	private BaUserMapper userMapper;
	/**
	 * 根据用户ID取出用户所在组织的全称（从顶级组织到所在部门）
	 */
	public ServiceResult<String> getAllOrganizationNameByUserId(String userId) {
		ServiceResult<String> ret = new ServiceResult<String>();
		BaUser user = userMapper.selectByPrimaryKey(userId);
		if(user != null){
			List<String> names = new ArrayList<String>();
			// Names are collected child first and joined in reverse with no separator. For
			// example, Sales under East under Corp gives [Sales, East, Corp] and then
			// "CorpEastSales".
			getOrganizationById(user.getDeptId(),names);
			String name = "";
			for(int i = names.size() - 1 ;i>=0;i--){
				name = name+names.get(i);
			}
			ret.setData(name);
		}
		return ret;
	}
	//递归方式取得组织及其各级父组织名
	private void getOrganizationById(String id,
			List<String> names) {
		// Recursion stops at the first id whose lookup returns null, normally the parent id of the
		// top organization. Each level costs one query.
		BaOrganization organization = organizationMapper.selectByPrimaryKey(id);
		if(organization!=null){
			names.add(organization.getName());
			getOrganizationById(organization.getParentId(),names);
		}
	}
	
	public ServiceResult<String> getAllOrganizationNameByOrgId(String orgId) {
		ServiceResult<String> ret = new ServiceResult<String>();
		BaOrganization organization = organizationMapper.selectByPrimaryKey(orgId);
		if(organization != null){
			List<String> names = new ArrayList<String>();
			// The walk starts from the organization itself, so its own name comes last in the
			// result.
			getOrganizationById(organization.getId(),names);
			String name = "";
			for(int i = names.size() - 1 ;i>=0;i--){
				name = name+names.get(i);
			}
			ret.setData(name);
		}
		return ret;
	}


}
