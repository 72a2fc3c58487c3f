/*
 * Manages roles and the user-role link table through generated mappers, scoping what a caller sees
 * by the current user and organization from userUtils. A user whose stored userType is 999 works
 * with roles that have no organization, while other users work with their own organization's
 * roles. Deletion refuses roles with ids "1" to "5" and any role still linked to a user.
 * Assignment replaces a user's links but keeps protected ones, and the tree method returns either
 * all roles or one role's users.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.common.entity.EasyTree;
import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.model.dao.gen.BaRoleMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserRoleMapper;
import net.pelvonia.oa.mvc.model.entity.RoleOa;
import net.pelvonia.oa.mvc.model.entity.gen.BaRole;
import net.pelvonia.oa.mvc.model.entity.gen.BaRoleExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.model.entity.gen.BaUserExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaUserRole;
import net.pelvonia.oa.mvc.model.entity.gen.BaUserRoleExample;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class RoleServiceImpl implements RoleService {
	@Resource
	BaRoleMapper baRoleMapper;

	@Resource
	BaUserRoleMapper baUserRoleMapper;

	@Resource
	BaUserMapper baUserMapper;

	@Resource
	UserUtils userUtils;
	// 超级用户类型标识
	private static final String ROLE_TYPE_SUPER = "999";

	@Override
	public List<BaRole> listBypage(BaRoleExample example) {
		return this.baRoleMapper.selectByExample(example);
	}

	@Override
	public void update(BaRole baRole) {
		this.baRoleMapper.updateByPrimaryKey(baRole);
	}

	@Override
	public ServiceResult<String> delete(String id) {

		ServiceResult<String> ret = new ServiceResult<String>();
		// An empty id throws instead of returning a failed result.
		if (StringUtils.isEmpty(id)) {
			throw new RuntimeException("您要删除的用户不存在！");
		}
		BaRoleExample re = new BaRoleExample();
		re.createCriteria().andIdEqualTo(id);
		List<BaRole> roleList = baRoleMapper.selectByExample(re);
		// An id matching no role leaves the list empty, so get(0) throws.
		String roleid = roleList.get(0).getId();
		//判断权限是否在使用中
		if(roleid.equals("1")||roleid.equals("2")||roleid.equals("3")||roleid.equals("4")||roleid.equals("5")){
			// Ids "1" through "5" are refused before any link check.
			ret.setSucceed(false);
			ret.setMsg("该角色不能删除!");
		}else{
			BaUserRoleExample ure = new BaUserRoleExample();
			ure.createCriteria().andRoleIdEqualTo(roleid);
			// Any user-role link to this role blocks deletion. The role row is removed only when
			// none exist, and that path leaves the result as constructed.
			if(this.baUserRoleMapper.selectByExample(ure).size() > 0) {
				ret.setSucceed(false);
				ret.setMsg("该角色在使用中,不能删除!");
			}else{
				this.baRoleMapper.deleteByPrimaryKey(id);
			}
			
		}
		return ret;
	}

	/**
	 * Leaves data unset and puts the count in "total" and the rows in "rows". A null role or blank
	 * name applies no name filter; otherwise the name matches as a substring through LIKE
	 * "%name%". The current user is reloaded by id, and a stored userType of 999 limits results to
	 * organization-less roles; any other type limits them to the current organization's roles.
	 */
	@Override
	public ServiceResult<List<RoleOa>> getRoleList(Pager pager, RoleOa baRole) {
		if (pager == null) {
			throw new RuntimeException("Null pager instance for query previlege");
		}
		ServiceResult<List<RoleOa>> ret = new ServiceResult<List<RoleOa>>();
		BaRoleExample ba = new BaRoleExample();
		ba.setOrderByClause("forderby");
		// 查询条件
		if (baRole != null && StringUtils.isNotBlank(baRole.getName())) {
			// The name filter and the organization filter below both go on the first criteria, so
			// the two are ANDed; the criteria is created here if missing.
			if (CollectionUtils.isEmpty(ba.getOredCriteria())) {
				ba.createCriteria();
			}
			ba.getOredCriteria().get(0).andNameLike("%" + baRole.getName() + "%");
		}
		ba.setPage(pager);
		if (CollectionUtils.isEmpty(ba.getOredCriteria())) {
			ba.createCriteria();
		}
		baRoleMapper.selectByExample(ba);
		String cid = userUtils.getCurrentOrganziation().getId();// 当前用户机构
		if (baUserMapper.selectByPrimaryKey(userUtils.getCurrentUser().getId()).getUserType() == 999) {

			ba.getOredCriteria().get(0).andOrgIdIsNull();
			ret.setAdditionalProperties("total", baRoleMapper.countByExample(ba));
			ret.setAdditionalProperties("rows", baRoleMapper.selectByExample(ba));
		} else {
			ba.getOredCriteria().get(0).andOrgIdEqualTo(cid);
			ret.setAdditionalProperties("total", baRoleMapper.countByExample(ba));
			ret.setAdditionalProperties("rows", baRoleMapper.selectByExample(ba));
		}

		return ret;
	}

	/**
	 * A null or empty array throws. Each id goes through the single delete, and ids whose result
	 * reports failure are not counted. An id matching no role throws and ends the loop. The
	 * returned result is always marked succeeded, with the count as a string in data and msg as
	 * the last single delete left it.
	 */
	@Override
	public ServiceResult<String> delete(String[] ids) {

		ServiceResult<String> ret = new ServiceResult<String>();
		if (ids == null || ids.length == 0) {
			throw new RuntimeException("Null Previlege id for delete");
		}
		int count = 0;
		for (String id : ids) {
			ret = delete(id);
			if (ret.isSucceed()) {
				count++;
			}
		}
		ret.setSucceed(true);
		ret.setData(String.valueOf(count));
		return ret;
	}

	/**
	 * An empty id means insert: a fresh UUID, type "1", and, unless the caller is a super manager,
	 * the current organization's id. A super manager's new role keeps whatever orgId was passed
	 * in. A present id means a selective update, so null fields leave their columns unchanged. The
	 * role, including any new id, is returned in data.
	 */
	public ServiceResult<BaRole> save(BaRole role) {

		ServiceResult<BaRole> ret = new ServiceResult<BaRole>();

		if (role == null) {
			throw new RuntimeException("Null Previlege instance for save");
		}

		// 新增
		if (StringUtils.isEmpty(role.getId())) {

			role.setId(AppUtil.getUUID());
			role.setType("1");
			if (!userUtils.isSuperManger()) {
				role.setOrgId(userUtils.getCurrentOrganziation().getId());
			}

			baRoleMapper.insertSelective(role);
		} else {

			baRoleMapper.updateByPrimaryKeySelective(role);
		}

		ret.setData(role);
		return ret;

	}

	/**
	 * 用户角色分配
	 * @param userId
	 * @param roleIds
	 */
	public void updateUserRole(String userId, String[] roleIds) {

		// The delete filter starts with all of this user's links. A role-id exclusion is added
		// below so that protected links survive the delete.
		BaUserRoleExample example = new BaUserRoleExample();
		example.createCriteria().andUserIdEqualTo(userId);

		if (userUtils.isSuperManger()) {
			BaRoleExample re = new BaRoleExample();
			re.createCriteria().andOrgIdEqualTo(userUtils.getCurrentOrganziation().getId());
			List<BaRole> roles = baRoleMapper.selectByExample(re);
			if (!CollectionUtils.isEmpty(roles)) {// 添加条件过滤,不能修改超级管理员所属文化站的所有角色,其他角色不受影响
				List<String> superRoleIds = new ArrayList<String>();
				for (BaRole role : roles) {
					superRoleIds.add(role.getId());
				}
				// This is skipped when no roles match, and the delete then removes every link the
				// user has.
				example.getOredCriteria().get(0).andRoleIdNotIn(superRoleIds);
			}
		} else {
			// 获取所有超级管理员类型的角色ID,然后在修改用户的角色信息的时候,过滤超级管理员角色
			BaRoleExample re = new BaRoleExample();
			re.createCriteria().andTypeEqualTo(ROLE_TYPE_SUPER);
			List<BaRole> roles = baRoleMapper.selectByExample(re);
			if (!CollectionUtils.isEmpty(roles)) {
				List<String> superRoleIds = new ArrayList<String>();
				for (BaRole role : roles) {
					superRoleIds.add(role.getId());
				}
				example.getOredCriteria().get(0).andRoleIdNotIn(superRoleIds);
			}
		}
		// 先删除该用户的所有角色,这里只删除不包括所属文化站的超级角色或者添加了不能修改的角色
		this.baUserRoleMapper.deleteByExample(example);
		// One link per id is inserted with a new UUID, without checking which links survived. An
		// id among the kept roles, or one repeated in roleIds, therefore gains an extra row. Null
		// or empty roleIds leaves only the kept links.
		if (roleIds != null && roleIds.length > 0) {
			for (String roleId : roleIds) {
				String id = AppUtil.getUUID();
				BaUserRole record = new BaUserRole();
				record.setId(id);
				record.setUserId(userId);
				record.setRoleId(roleId);
				this.baUserRoleMapper.insertSelective(record);
			}
		}
	}

	/**
	 * Lists the roles the caller may assign, each flagged with whether userId already holds it,
	 * and sets only "rows". The one pager with page size 1000 caps both the role query and the
	 * link query.
	 */
	@Override
	public ServiceResult<List<RoleOa>> getRoleListByUserId(String userId) {
		ServiceResult<List<RoleOa>> ret = new ServiceResult<List<RoleOa>>();
		BaRoleExample ba = new BaRoleExample();
		ba.setOrderByClause("forderby");

		Pager pager = new Pager();
		pager.setPageSize(1000);

		ba.setPage(pager);
		if (CollectionUtils.isEmpty(ba.getOredCriteria())) {
			ba.createCriteria();
		}
		String cid = userUtils.getCurrentOrganziation().getId();// 当前用户机构ID

		// 查询所有角色
		List<BaRole> list = null;
		if (baUserMapper.selectByPrimaryKey(userUtils.getCurrentUser().getId()).getUserType() == 999) {
			ba.getOredCriteria().get(0).andOrgIdIsNull();
			list = baRoleMapper.selectByExample(ba);
		} else {
			ba.getOredCriteria().get(0).andOrgIdEqualTo(cid);
			// or() adds a second criteria joined by OR. A non-super caller therefore sees the own
			// organization's roles plus organization-less roles whose type is not "999".
			ba.or().andOrgIdIsNull().andTypeNotEqualTo(ROLE_TYPE_SUPER);
			list = baRoleMapper.selectByExample(ba);
		}

		BaUserRoleExample baUserRoleExample = new BaUserRoleExample();
		baUserRoleExample.createCriteria().andUserIdEqualTo(userId);
		baUserRoleExample.setPage(pager);
		// 选中的角色
		List<BaUserRole> userRoleList = baUserRoleMapper.selectByExample(baUserRoleExample);
		// Ids are kept in a list, so each contains check below is a linear scan.
		List<String> roleIds = new ArrayList<String>();
		for (BaUserRole baUserRole : userRoleList) {
			roleIds.add(baUserRole.getRoleId());
		}

		List<RoleOa> roleOaList = new ArrayList<RoleOa>();
		for (BaRole baRole : list) {
			boolean contains = roleIds.contains(baRole.getId());// 判断用户是否拥有该角色
			RoleOa roleOa = new RoleOa(baRole, contains);
			roleOaList.add(roleOa);
		}
		ret.setAdditionalProperties("rows", roleOaList);

		return ret;
	}

	/**
	 * A blank id returns every role as a closed node with type and description attributes, ordered
	 * by forderby and not filtered by organization. Any other id is taken as a role id and returns
	 * that role's linked users as open nodes with type "3". No links or no matching users give an
	 * empty list, never null.
	 */
	@Override
	public List<EasyTree> getRoleUserTree(String id) {
		List<EasyTree> result = new ArrayList<EasyTree>();
		//根节点
		if(StringUtils.isBlank(id)){
			BaRoleExample baRoleExample = new BaRoleExample();
			baRoleExample.setOrderByClause("forderby asc");
			List<BaRole> baRoleList = baRoleMapper.selectByExample(baRoleExample);
			if(!CollectionUtils.isEmpty(baRoleList)){
				for(BaRole role:baRoleList){
					EasyTree easyTree = new EasyTree();
					easyTree.setState("closed");
					easyTree.setId(role.getId());
					easyTree.setText(role.getName());
					easyTree.getAttributes().put("type", role.getType());
					easyTree.getAttributes().put("description", role.getDescription());
					result.add(easyTree);
				}
			}
		}else{
			BaUserRoleExample baUserRoleExample = new BaUserRoleExample();
			baUserRoleExample.createCriteria().andRoleIdEqualTo(id);
			List<BaUserRole> baUserRoleList = baUserRoleMapper.selectByExample(baUserRoleExample);
			if(!CollectionUtils.isEmpty(baUserRoleList)){
				List<String> userIdList = new ArrayList<String>();
				for(BaUserRole userRole:baUserRoleList){
					userIdList.add(userRole.getUserId());
				}
				if(!CollectionUtils.isEmpty(userIdList)){
					BaUserExample userExample = new BaUserExample();
					userExample.createCriteria().andIdIn(userIdList);
					List<BaUser> baUserList = baUserMapper.selectByExample(userExample);
					if(!CollectionUtils.isEmpty(baUserList)){
						for(BaUser user:baUserList){
							EasyTree easyTree = new EasyTree();
							easyTree.setState("open");
							easyTree.setId(user.getId());
							easyTree.setText(user.getRealName());
							easyTree.setIconCls("kmebicon iconuser");
							easyTree.getAttributes().put("type", "3");
							result.add(easyTree);
						}
					}
				}
			}
		}
		return result;
	}

}
