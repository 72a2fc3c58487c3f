/*
 * Declares role management over the role and user-role tables. The list and delete operations
 * report through ServiceResult, while plain update and assignment calls return nothing. In
 * RoleServiceImpl, listing and assignment depend on the caller's organization and user type.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.util.List;

import net.pelvonia.common.entity.EasyTree;
import net.pelvonia.oa.mvc.model.entity.RoleOa;
import net.pelvonia.oa.mvc.model.entity.gen.BaRole;
import net.pelvonia.oa.mvc.model.entity.gen.BaRoleExample;

public interface RoleService {

	List<BaRole> listBypage(BaRoleExample example);

	void update(BaRole baRole);

	ServiceResult<String> delete(String id);

	ServiceResult<List<RoleOa>> getRoleListByUserId(String userId);

	ServiceResult<List<RoleOa>> getRoleList(Pager pager, RoleOa roleOa);

	ServiceResult<String> delete(String[] ids);

	ServiceResult<BaRole> save(BaRole role);

	void updateUserRole(String userId, String[] roleIds);

	List<EasyTree> getRoleUserTree(String id);

	
}
