/*
 * Manages one table of organizations (type "1") and departments (type "2") linked by parentId, and
 * builds EasyTree lists from it. Saves assign a UUID, take orgId and a hierarchical code from the
 * parent through the sequence service, and on update recode every descendant; each save and delete
 * is logged with its JSON. Deletes refuse rows that still have users or children. The tree methods
 * load flat rows, turn them into nodes with orgToTreeNode or userToTreeNode (which put pid and
 * type into attributes), and nest them with buildtree, most of them rooted at the current
 * organization from UserUtils.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.common.entity.EasyTree;
import net.pelvonia.core.data.json.JsonMapper;
import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.common.constant.Constant;
import net.pelvonia.oa.mvc.model.dao.gen.BaOrganizationMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaOrganization;
import net.pelvonia.oa.mvc.model.entity.gen.BaOrganizationExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.model.entity.gen.BaUserExample;
import net.pelvonia.oa.mvc.utils.CommonUtil;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class OrganizationService {
	/**
	 * Attribute keys in EasyTree attribute maps: pid holds the parent id (or a user's deptId) that
	 * buildtree matches on, type holds "1", "2" or "3" for users, and orgId is copied into the
	 * nodes that buildtree returns.
	 */
	public static final String PID = "pid";
	public static final String ORGID = "orgId";
	public static final String TYPE = "type";

	/**
	 * Sequence name passed to every getNextCode call here, so organizations and departments draw
	 * codes under the same name.
	 */
	public static final String CODE_NAME = "organization";

	@Resource
	private BaOrganizationMapper organizationMapper;
	
	@Resource
	private BaUserMapper userMapper;
	@Resource
	private UserUtils userUtils;
	/**
	 * Receives each save and delete with the row id, a log type, a readable message and JSON of
	 * the row.
	 */
	@Resource
	private LogServiceImpl logSerive;
	@Resource
	private SeqenceService squenceService;

	/**
	 * Default sort value for rows saved without orderby; the queries below sort on forderby
	 * ascending.
	 */
	@Value("${initUserOrderby}")
	private int initOrderby;
	
	public ServiceResult<BaOrganization> saveOrg(BaOrganization organization){
		ServiceResult<BaOrganization> ret = new ServiceResult<>();
		
		if(organization == null){
			throw new RuntimeException("Null Oganization instance for save");
		}
		
		if(organization.getOrderby() == null){
			organization.setOrderby(initOrderby);
		}

		// Set before validation and setCode, so setCode always takes the organization branch
		// whatever type the caller sent.
		organization.setType("1");
		if(StringUtils.isEmpty(organization.getName())){
			ret.setMsg("机构名称不能为空！");
			ret.setSucceed(false);
		}else{
			// An empty id means insert; the UUID must exist before setCode because an
			// organization's orgId is its own id.
			if(StringUtils.isEmpty(organization.getId())){
				organization.setId(AppUtil.getUUID());
				this.setCode(organization);
				organizationMapper.insertSelective(organization);
				ret.setMsg("添加成功！");
				
				// On insert the row's JSON goes in the slot that updates use for the old state,
				// and the last slot is null.
				logSerive.save(organization.getId(), Constant.LOGTYPE_ORGANIZATION, "添加机构("+organization.getName()+")", JsonMapper.buildNormalMapper().toJson(organization), null);
			}else{
				// Only direct self-parenting is rejected here.
				if(organization.getId().equals(organization.getParentId())){
					ret.setSucceed(false);
					ret.setMsg("上级机构不能是当前机构！");
				}else{
					// Read before anything changes, so the log records the stored row as the old
					// JSON and the submitted object as the new one.
					BaOrganization originalOrganization = organizationMapper.selectByPrimaryKey(organization.getId());
					
					// setCode must run before recursivelyUpdateCode: children take their codes
					// from organization.getCode() in memory, which now holds the new value
					// although the row is written only afterwards. The code is regenerated on
					// every update, even when the parent is unchanged.
					this.setCode(organization);
					this.recursivelyUpdateCode(organization);
					
					organizationMapper.updateByPrimaryKey(organization);
					ret.setMsg("修改成功！");

					logSerive.save(organization.getId(), Constant.LOGTYPE_ORGANIZATION, "修改机构("+organization.getName()+")", JsonMapper.buildNormalMapper().toJson(originalOrganization), JsonMapper.buildNormalMapper().toJson(organization));
				}
			}
		}
		
		return ret;
	}

	/**
	 * Unlike saveOrg the type is not forced, so the caller must set "1" or "2": setCode throws for
	 * any other value, and a null type fails in the switch.
	 */
	public ServiceResult<BaOrganization> saveDept(BaOrganization organization){
		ServiceResult<BaOrganization> ret = new ServiceResult<>();
		
		if(organization == null){
			throw new RuntimeException("Null Oganization instance for save");
		}
		
		if(organization.getOrderby() == null){
			organization.setOrderby(initOrderby);
		}

		if(StringUtils.isEmpty(organization.getName())){
			ret.setMsg("部门名称不能为空！");
			ret.setSucceed(false);
		}else{
			if(StringUtils.isEmpty(organization.getId())){
				organization.setId(AppUtil.getUUID());
				
				this.setCode(organization);
				
				organizationMapper.insertSelective(organization);
				ret.setMsg("添加成功！");

				logSerive.save(organization.getId(), Constant.LOGTYPE_DEPARTMENT, "添加部门("+organization.getName()+")", JsonMapper.buildNormalMapper().toJson(organization), null);
			}else{
				if(organization.getId().equals(organization.getParentId())){
					ret.setSucceed(false);
					ret.setMsg("上级部门不能是当前部门！");
				}else{
					BaOrganization originalOrganization = organizationMapper.selectByPrimaryKey(organization.getId());
					
					this.setCode(organization);
					this.recursivelyUpdateCode(organization);
					
					organizationMapper.updateByPrimaryKey(organization);
					ret.setMsg("修改成功！");

					logSerive.save(organization.getId(), Constant.LOGTYPE_DEPARTMENT, "修改部门("+organization.getName()+")", JsonMapper.buildNormalMapper().toJson(originalOrganization), JsonMapper.buildNormalMapper().toJson(organization));
				}
			}
		}
		
		return ret;
	}
	
	
	
	/**
	 * Refuses while any user has this id as deptId or any row has it as parentId, so a subtree has
	 * to be emptied from the bottom up. The row is read before the delete only so the log can keep
	 * its name and JSON; an id with no row still gets the success message but no log entry.
	 */
	public ServiceResult<String> deleteOrg(String id){
		ServiceResult<String> ret = new ServiceResult<>();
		
		if(StringUtils.isEmpty(id)){
			throw new RuntimeException("Null Organization id for delete");
		}
		BaUserExample bue = new BaUserExample();
		bue.createCriteria().andDeptIdEqualTo(id);
		
		BaOrganizationExample boe = new BaOrganizationExample();
		boe.createCriteria().andParentIdEqualTo(id);
		
		if(userMapper.countByExample(bue) > 0){
			ret.setMsg("该机构下面存在用户，不允许删除！");
			ret.setSucceed(false);
		}else{
			if(organizationMapper.countByExample(boe) > 0){
				ret.setMsg("该机构下面存在机构或部门，不允许删除！");
				ret.setSucceed(false);
			}else{
				BaOrganization organization = organizationMapper.selectByPrimaryKey(id);
				
				organizationMapper.deleteByPrimaryKey(id);
				ret.setMsg("删除成功！");

				if(organization != null){
					logSerive.save(id, Constant.LOGTYPE_ORGANIZATION, "删除机构("+organization.getName()+")", JsonMapper.buildNormalMapper().toJson(organization), null);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Runs the single delete for each id. It always reports success, with the number actually
	 * deleted (an id already gone counts) in data. The message is the one from the last id; for
	 * example, 3 ids with 1 blocked gives data "2".
	 */
	public ServiceResult<String> deleteOrg(String[] ids){
		ServiceResult<String> ret = new ServiceResult<>();
		
		if(ids == null || ids.length == 0){
			throw new RuntimeException("Null Organization id for delete");
		}else{
			int count = 0;
			for(String id : ids){
				ret = deleteOrg(id);
				if(ret.isSucceed()){
					count++;
				}
			}
			
			ret.setSucceed(true);
			ret.setData(String.valueOf(count));
		}
		
		return ret;
	}
	
	/**
	 * Same checks and flow as deleteOrg, differing only in the messages and in logging under the
	 * department log type.
	 */
	public ServiceResult<String> deleteDept(String id){
		ServiceResult<String> ret = new ServiceResult<>();
		
		if(StringUtils.isEmpty(id)){
			throw new RuntimeException("Null Organization id for delete");
		}
		
		BaUserExample bue = new BaUserExample();
		bue.createCriteria().andDeptIdEqualTo(id);
		
		BaOrganizationExample boe = new BaOrganizationExample();
		boe.createCriteria().andParentIdEqualTo(id);
		
		if(userMapper.countByExample(bue) > 0){
			ret.setMsg("该部门下面存在用户，不允许删除！");
			ret.setSucceed(false);
		}else{
			if(organizationMapper.countByExample(boe) > 0){
				ret.setMsg("该部门下面存在机构或部门，不允许删除！");
				ret.setSucceed(false);
			}else{
				BaOrganization organization = organizationMapper.selectByPrimaryKey(id);
				organizationMapper.deleteByPrimaryKey(id);
				
				ret.setMsg("删除成功！");
				
				if(organization != null){
					logSerive.save(organization.getId(), Constant.LOGTYPE_DEPARTMENT, "删除部门("+organization.getName()+")", JsonMapper.buildNormalMapper().toJson(organization), null);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Same aggregation as the organization batch delete: success is always set, data holds the
	 * count deleted, and the message is the last id's.
	 */
	public ServiceResult<String> deleteDept(String[] ids){
		ServiceResult<String> ret = new ServiceResult<>();
		
		if(ids == null || ids.length == 0){
			throw new RuntimeException("Null Organization id for delete");
		}else{
			int count = 0;
			for(String id : ids){
				ret = deleteDept(id);
				if(ret.isSucceed()){
					count++;
				}
			}
			
			ret.setSucceed(true);
			ret.setData(String.valueOf(count));
		}
		
		return ret;
	}
	
	/**
	 * Pages the direct children of organization.getId() that have the given type, optionally
	 * narrowed by a substring of name; data and rows hold the same page list, and total is counted
	 * with the same example.
	 */
	public ServiceResult<List<BaOrganization>> getOrganizationChildrenByPrimarykey(Pager pager, BaOrganization organization,String type){
		ServiceResult<List<BaOrganization>> ret = new ServiceResult<>();
		
		if(null == organization || StringUtils.isEmpty(organization.getId())){
			throw new RuntimeException("Null Organization id for query");
		}else{
			BaOrganizationExample boe = new BaOrganizationExample();
			boe.createCriteria().andParentIdEqualTo(organization.getId()).andTypeEqualTo(type);
			boe.setOrderByClause("forderby asc");
			if(StringUtils.isNotBlank(organization.getName())){
				// Added to the first and only criteria group, so it is ANDed with the parent and
				// type filters instead of starting an ORed group.
				boe.getOredCriteria().get(0).andNameLike("%"+organization.getName()+"%");
			}
			
			boe.setPage(pager);
			List<BaOrganization> orgChildrenList = organizationMapper.selectByExample(boe);
			ret.setData(orgChildrenList);
			
			ret.setAdditionalProperties("total", organizationMapper.countByExample(boe));
			ret.setAdditionalProperties("rows", orgChildrenList);
		}
		
		return ret;
	}
	
	/**
	 * Matches departments by their orgId column, which setCode copies down from the nearest
	 * organization above, so departments at any depth below orgId match unless a nearer
	 * organization owns them; ids already in deptIds are left out.
	 */
	public ServiceResult<List<BaOrganization>> getDeptByOrgIdAndNotInIds(String deptName, String orgId
			,List<String> deptIds,Pager pager){
		ServiceResult<List<BaOrganization>> ret = new ServiceResult<>();
		// A missing orgId gives total 0 and empty rows; data is left unset.
		if(StringUtils.isEmpty(orgId)){
			ret.setAdditionalProperties("total", 0);
			ret.setAdditionalProperties("rows", new ArrayList<>());
			return ret;
		}
		
		BaOrganizationExample boe = new BaOrganizationExample();
		BaOrganizationExample.Criteria criteria = boe.createCriteria();
		criteria.andOrgIdEqualTo(orgId)
			.andTypeEqualTo("2");
		if(!StringUtils.isBlank(deptName)){
			criteria.andNameLike(CommonUtil.getLikeParam(deptName));
		}
		// The NOT IN condition is added only for a non-empty list.
		if(deptIds != null && deptIds.size() > 0){
			criteria.andIdNotIn(deptIds);
		}
		// Counted before the order and page are attached to the example.
		ret.setAdditionalProperties("total", organizationMapper.countByExample(boe));
		boe.setOrderByClause("forderby asc");
		boe.setPage(pager);
		List<BaOrganization> resultList = organizationMapper.selectByExample(boe);
		ret.setAdditionalProperties("rows", resultList);
		ret.setData(resultList);
		return ret;
	}
	/**
	 * Same query as the three-argument version with the type fixed to "2", so only child
	 * departments come back.
	 */
	public ServiceResult<List<BaOrganization>> getOrganizationChildrenByPrimarykey(Pager pager, BaOrganization organization){
		ServiceResult<List<BaOrganization>> ret = new ServiceResult<>();
		
		if(null == organization || StringUtils.isEmpty(organization.getId())){
			throw new RuntimeException("Null Organization id for query");
		}else{
			BaOrganizationExample boe = new BaOrganizationExample();
			boe.createCriteria().andParentIdEqualTo(organization.getId()).andTypeEqualTo("2");
			boe.setOrderByClause("forderby asc");
			if(StringUtils.isNotBlank(organization.getName())){
				boe.getOredCriteria().get(0).andNameLike("%"+organization.getName()+"%");
			}
			
			boe.setPage(pager);
			List<BaOrganization> orgChildrenList = organizationMapper.selectByExample(boe);
			ret.setData(orgChildrenList);
			
			ret.setAdditionalProperties("total", organizationMapper.countByExample(boe));
			ret.setAdditionalProperties("rows", orgChildrenList);
		}
		
		return ret;
	}

	/**
	 * A missing row gives a failed result with a message; only an empty id throws.
	 */
	public ServiceResult<BaOrganization> getOrganizationByPrimarykey(String id){
		ServiceResult<BaOrganization> ret = new ServiceResult<>();
		
		if(StringUtils.isEmpty(id)){
			throw new RuntimeException("Null Organization id for query");
		}else{
			BaOrganization organization = organizationMapper.selectByPrimaryKey(id);
			
			if(null != organization){
				ret.setData(organization);
			}else{
				ret.setSucceed(false);
				ret.setMsg("未找到组织结构！");
			}
		}
		
		return ret;
	}
	
	/**
	 * Filters on both type "1" and the current organization's id, so the list holds at most that
	 * one row; if the current organization is a department the result is empty. A null current
	 * organization throws at getId.
	 */
	public List<EasyTree> getAllOrganizationList(){
		
		BaOrganization organization = userUtils.getCurrentOrganziation();
		
		BaOrganizationExample boe = new BaOrganizationExample();
		boe.createCriteria().andTypeEqualTo("1").andIdEqualTo(organization.getId());
		List<BaOrganization> list = organizationMapper.selectByExample(boe);
		
		List<EasyTree> reslut = new ArrayList<>();
		for(BaOrganization baOrganization : list){
			reslut.addAll(getOrganizationByOrgId(baOrganization.getId()));
		}
		
		return reslut;
	}
	
	/**
	 * Builds a tree of organizations only: every type "1" row is loaded once and buildtree with
	 * filter true nests them all under id, so departments never appear. The root is loaded by
	 * primary key and must exist.
	 */
	public List<EasyTree> getOrganizationByOrgId(String id){
		BaOrganizationExample boe = new BaOrganizationExample();
        boe.createCriteria().andTypeEqualTo("1");
        boe.setOrderByClause("forderby asc");
        List<BaOrganization> orgChildrenList = organizationMapper.selectByExample(boe);

        List<EasyTree> treeNodeList = this.orgToTreeNode(orgChildrenList);
        BaOrganization rootOrg = organizationMapper.selectByPrimaryKey(id);
        EasyTree rootNode = new EasyTree();
        rootNode.setId(rootOrg.getId());
        rootNode.setText(rootOrg.getName());
        rootNode.setChildren(this.buildtree(treeNodeList,id,true));
        // The root is open only when it has no children, so a leaf is not drawn as expandable.
        if(CollectionUtils.isEmpty(rootNode.getChildren())){
            rootNode.setState("open"); 
        }else{
            rootNode.setState("closed");
        }
        rootNode.setIconCls("kmebicon org");
        List<EasyTree> list = new ArrayList<>();
        list.add(rootNode);
        return list;
	}
	
	/**
	 * Returns null, not an empty list, when there is no current organization. Rows of both types
	 * are tagged with the current orgId and nested with filter true, so departments and
	 * sub-organizations show at every depth; the root's state is left unset.
	 */
	public List<EasyTree> getDepartmentListByOrg(){
		BaOrganization organization = userUtils.getCurrentOrganziation();
		if(null == organization) return null;

		EasyTree rootNode = new EasyTree();
		rootNode.setId(organization.getId());
		rootNode.setText(organization.getName());
		rootNode.getAttributes().put(ORGID, organization.getId());
		rootNode.setIconCls("kmebicon org");
		
		String orgId = organization.getId();
		
		List<BaOrganization> departmentList = this.getAllDepartmentList();
		List<EasyTree> treeNodeList = this.orgToTreeNode(departmentList);
		
		for(EasyTree node : treeNodeList){
			node.getAttributes().put(ORGID, organization.getId());
		}
		
		rootNode.setChildren(this.buildtree(treeNodeList, orgId, true));
		
		List<EasyTree> list = new ArrayList<>();
		list.add(rootNode);
		
		return list;
		
	}
	
	/**
	 * Same as getDepartmentListByOrg but with filter false: recursion goes on only under
	 * departments, so a sub-organization shows as a leaf without its own departments.
	 */
	public List<EasyTree> getDepartmentListForOffice(){
		BaOrganization organization = userUtils.getCurrentOrganziation();
		if(null == organization) return null;

		EasyTree rootNode = new EasyTree();
		rootNode.setId(organization.getId());
		rootNode.setText(organization.getName());
		rootNode.getAttributes().put(ORGID, organization.getId());
		rootNode.setIconCls("kmebicon org");
		
		String orgId = organization.getId();
		
		List<BaOrganization> departmentList = this.getAllDepartmentList();
		List<EasyTree> treeNodeList = this.orgToTreeNode(departmentList);
		
		for(EasyTree node : treeNodeList){
			node.getAttributes().put(ORGID, organization.getId());
		}
		
		rootNode.setChildren(this.buildtree(treeNodeList, orgId, false));
		
		List<EasyTree> list = new ArrayList<>();
		list.add(rootNode);
		
		return list;
	}
	/**
	 * Builds the same tree as getDepartmentListForOffice.
	 */
	public List<EasyTree> getDepartmentListForUserManage(){
		BaOrganization organization = userUtils.getCurrentOrganziation();
		if(null == organization) return null;

		EasyTree rootNode = new EasyTree();
		rootNode.setId(organization.getId());
		rootNode.setText(organization.getName());
		rootNode.getAttributes().put(ORGID, organization.getId());
		rootNode.setIconCls("kmebicon org");
		
		List<BaOrganization> departmentList = this.getAllDepartmentList();
		List<EasyTree> treeNodeList = this.orgToTreeNode(departmentList);
		
		for(EasyTree node : treeNodeList){
			node.getAttributes().put(ORGID, organization.getId());
		}
		
		rootNode.setChildren(this.buildtree(treeNodeList, organization.getId(), false));
		
		List<EasyTree> list = new ArrayList<>();
		list.add(rootNode);
		
		return list;
	}
	
	/**
	 * No criteria are set, so this returns every row of both types ordered by forderby; the tree
	 * builders rely on that to see sub-organizations too.
	 */
	public List<BaOrganization> getAllDepartmentList(){
		BaOrganizationExample boe = new BaOrganizationExample();
		boe.setOrderByClause("forderby asc");
		return organizationMapper.selectByExample(boe);
	}
	/**
	 * Only the direct department children of parentId; sub-organizations and deeper levels are not
	 * included.
	 */
	public List<BaOrganization> getAllDepartmentList(String parentId){
		BaOrganizationExample boe = new BaOrganizationExample();
		boe.createCriteria().andParentIdEqualTo(parentId).andTypeEqualTo("2");
		boe.setOrderByClause("forderby asc");
		return organizationMapper.selectByExample(boe);
	}
	/**
	 * 获取以当前机构为根节点的部门树
	 */
	public List<EasyTree> getAlList(){
		// Requires a current organization. The child nodes are not tagged with orgId, so the nodes
		// buildtree returns carry a null orgId attribute and only the root has one.
		BaOrganization organization = userUtils.getCurrentOrganziation();
		List<BaOrganization> orgList = getAllDepartmentList();
		List<EasyTree> nodeList = orgToTreeNode(orgList);
		EasyTree rootNode = new EasyTree();
		rootNode.setId(organization.getId());
		rootNode.setText(organization.getName());
		rootNode.getAttributes().put(ORGID, organization.getId());
		rootNode.setChildren(buildtree(nodeList,organization.getId(),true));
		rootNode.setIconCls("kmebicon org");
		List<EasyTree> list = new ArrayList<>();
		list.add(rootNode);
		return list;
	}
	/**
	 * Builds a chooser tree of departments with the users of user type 1 beneath them, rooted at
	 * the current organization.
	 */
	public List<EasyTree> getUserListForChoose(){

		BaOrganization organization = userUtils.getCurrentOrganziation();
		
		List<BaOrganization> deptList = this.getAllDepartmentList();
		List<EasyTree> deptTreeNodes = this.orgToTreeNode(deptList);
		
		BaUserExample bue = new BaUserExample();
		bue.createCriteria().andUserTypeEqualTo(1);
		
		List<BaUser> userList = userMapper.selectByExample(bue);
		List<EasyTree> userTreeNodes = this.userToTreeNode(userList);
		
		// Users must be attached to the flat department nodes first: buildtree copies each source
		// node's existing children, so the tree built below carries them. A user in department D
		// has pid D and lands under D's copy.
		for(EasyTree node : deptTreeNodes){
			node.setChildren(this.buildtree(userTreeNodes, node.getId(), true));
		}
		
		EasyTree rootNode = new EasyTree();
		rootNode.setId(organization.getId());
		rootNode.setText(organization.getName());
		rootNode.getAttributes().put(ORGID, organization.getId());
		// Filter false recurses only under type "2" nodes, so a sub-organization keeps the users
		// attached directly to it but shows none of its departments.
		rootNode.setChildren(this.buildtree(deptTreeNodes, organization.getId(), false));
		rootNode.setIconCls("kmebicon org");
		rootNode.setState("closed");

		List<EasyTree> list = new ArrayList<>();
		list.add(rootNode);
		// Users whose deptId is the organization itself are appended after the department nodes,
		// at the root level.
		rootNode.getChildren().addAll(this.buildtree(userTreeNodes, organization.getId(), false));
		return list;
	}
	
	public List<EasyTree> orgToTreeNode(List<BaOrganization> list){
		List<EasyTree> reslutList = new ArrayList<>();
		for(BaOrganization bo : list){
			reslutList.add(orgToTreeNode(bo));
		}
		
		return reslutList;
	}

	/**
	 * pid and type go into attributes for buildtree; only types "1" and "2" get an icon, and a
	 * null type throws at equals.
	 */
	public EasyTree orgToTreeNode(BaOrganization organization){
		EasyTree treeNode = new EasyTree();
		treeNode.setId(organization.getId());
		treeNode.setText(organization.getName());
		treeNode.getAttributes().put(PID, organization.getParentId());
		treeNode.getAttributes().put(TYPE, organization.getType());
		if(organization.getType().equals("1")){
			treeNode.setIconCls("kmebicon org");
		}else if(organization.getType().equals("2")){
			treeNode.setIconCls("kmebicon dept");
		}
		return treeNode;
	}

	public List<EasyTree> userToTreeNode(List<BaUser> list){
		List<EasyTree> reslutList = new ArrayList<>();
		for(BaUser user : list){
			reslutList.add(userToTreeNode(user));
		}
		
		return reslutList;
	}
	
	/**
	 * Users get type "3", which buildtree never recurses into when filter is false, and their
	 * deptId as pid so they nest under their department.
	 */
	public EasyTree userToTreeNode(BaUser user){
		EasyTree treeNode = new EasyTree();
		treeNode.setId(user.getId());
		treeNode.setText(user.getRealName());
		treeNode.getAttributes().put(PID, user.getDeptId());
		treeNode.getAttributes().put(TYPE,"3");
		treeNode.setIconCls("kmebicon iconuser");
		return treeNode;
	}
	
	/**
	 * Returns new copies of the nodes whose pid equals id. Each copy keeps the source node's
	 * existing children and, when filter is true or the node is a department, also gets the nodes
	 * below it by recursion. Each level rescans the whole list, and parent links below id must not
	 * form a cycle or the recursion never ends.
	 */
	public List<EasyTree> buildtree(List<EasyTree> nodes,String id,boolean filter){
		List<EasyTree> children = new ArrayList<>();

		for(EasyTree treeNode : nodes){
			// id must be non-null; nodes with a null pid never match.
			if(id.equals(treeNode.getAttributes().get(PID))){
				EasyTree node = new EasyTree();
				node.setId(treeNode.getId());
				node.setText(treeNode.getText());
				node.getChildren().addAll(treeNode.getChildren());
				node.setIconCls(treeNode.getIconCls());
				// Example: A (pid root, type 2), B (pid A, type 1), C (pid B, type 2). With filter
				// false from root, A recurses and finds B, but B is type 1, so C is dropped and B
				// is open; with filter true C appears under B.
				if(filter || treeNode.getAttributes().get(TYPE).equals("2")){
					node.getChildren().addAll(buildtree(nodes,node.getId(),filter));
				}
				// State is set after the children are final, so a node is closed exactly when it
				// has something to expand.
				if(CollectionUtils.isEmpty(node.getChildren())){
					node.setState("open");
				}else{
					node.setState("closed");
				}
				// Only type, pid and orgId are copied into the new node's attributes.
				node.getAttributes().put(TYPE, treeNode.getAttributes().get(TYPE));
				node.getAttributes().put(PID, treeNode.getAttributes().get(PID));
				node.getAttributes().put(ORGID, treeNode.getAttributes().get(ORGID));
				
				children.add(node);
			}
		}
		return children;
	}

	
    /**
     * 获取单位属性
     * @param organizationId
     * @return
     */
    public String getUnitProperties(String organizationId){
    	if(StringUtils.isEmpty(organizationId)){
    		throw new RuntimeException("Null Organization instance for organizationId");
    	}
    	// The primary-key result is replaced when the example query finds the row, so it is used
    	// only when the id matches nothing.
    	BaOrganization tBaOrganization = organizationMapper.selectByPrimaryKey(organizationId);
        BaOrganizationExample bae = new BaOrganizationExample();
        bae.createCriteria().andIdEqualTo(organizationId);
        
        List<BaOrganization> baOrganization = organizationMapper.selectByExample(bae);
        if(baOrganization.size() > 0) {
        	tBaOrganization = baOrganization.get(0);
        	// The outer test treats "" as missing, but the loop runs only while the value is null,
        	// so a row holding "" returns "" without climbing. Example: child null, parent "",
        	// grandparent set gives "".
        	if(StringUtils.isEmpty(tBaOrganization.getUnitRoperties())){
		        while (tBaOrganization.getUnitRoperties() == null ) {
		        // clear drops the previous id condition, so each pass selects only the current
		        // row's parent.
		        bae.clear();  	
		        bae.createCriteria();
		       
				bae.getOredCriteria().get(0).andIdEqualTo(tBaOrganization.getParentId());
				// 由子查询父节点
				List<BaOrganization> FuList = organizationMapper.selectByExample(bae);
				// A missing parent ends the climb and the last row's null value is returned.
				if(FuList.size() > 0){
				tBaOrganization = organizationMapper.selectByExample(bae).get(0);
				}else{
					// 找不到父节点时停止向上查找
					break;
				}
		        }
        	}	
        }
        return tBaOrganization.getUnitRoperties();    	
    }
    
	/**
	 * Works depth-first: each direct child gets a new code from the sequence based on the parent's
	 * in-memory code, is saved selectively, then passes its own new code down. Example: parent
	 * recoded to P, children c1 and c2 get two successive getNextCode values under P, and c1's
	 * children are then coded under c1's new value. Children are taken in query order, with no
	 * sort.
	 */
	private void recursivelyUpdateCode(BaOrganization organization) {
		BaOrganizationExample example = new BaOrganizationExample();
		example.createCriteria().andParentIdEqualTo(organization.getId());
		List<BaOrganization> organizations = organizationMapper.selectByExample(example);

		if (!CollectionUtils.isEmpty(organizations)) {
			for (BaOrganization org : organizations) {
				org.setCode(squenceService.getNextCode(CODE_NAME, organization.getCode()));
				organizationMapper.updateByPrimaryKeySelective(org);
				recursivelyUpdateCode(org);
			}
		}
	}

	/**
	 * Both branches need an existing parent: an organization takes its own id as orgId and a
	 * department takes the parent's orgId, so a department's orgId is that of the nearest
	 * organization above it. The code is the next sequence value under the parent's code; any
	 * other type throws, and a null type throws in the switch.
	 */
	private void setCode(BaOrganization organization) {
		switch (organization.getType()) {
		case "1":
			organization.setOrgId(organization.getId());
			if (StringUtils.isNotBlank(organization.getParentId())) {
				BaOrganization parentOrganization = organizationMapper.selectByPrimaryKey(organization.getParentId());
				if (null != parentOrganization) {
					organization.setCode(squenceService.getNextCode(CODE_NAME, parentOrganization.getCode()));
					// break comes only after the code is set; a blank parentId or a missing parent
					// falls through to the throw.
					break;
				}
			}
			throw new RuntimeException("parentId or parentOrganization cannot be null");
		case "2":
			if (StringUtils.isNotBlank(organization.getParentId())) {
				BaOrganization parentOrganization = organizationMapper.selectByPrimaryKey(organization.getParentId());
				if (null != parentOrganization) {
					organization.setOrgId(parentOrganization.getOrgId());
					organization.setCode(squenceService.getNextCode(CODE_NAME, parentOrganization.getCode()));
					break;
				}
			}
			throw new RuntimeException("parentId or parentOrganization cannot be null");
		default:
			throw new RuntimeException("error type");
		}
	}

	/**
	 * Returns the rows sharing orgId's parent as flat nodes, or null for a blank or unknown orgId,
	 * or when a type filter is wanted and type is blank. With ignoreType true both organizations
	 * and departments come back.
	 */
	public List<EasyTree> getSameLevelOrganizations(String orgId, boolean ignoreType, String type, boolean includeSelf) {
		if (StringUtils.isBlank(orgId)) {
			return null;
		}
		BaOrganization organization = organizationMapper.selectByPrimaryKey(orgId);
		if (null == organization) {
			return null;
		}
		BaOrganizationExample example = new BaOrganizationExample();
		BaOrganizationExample.Criteria criteria = example.createCriteria();

		criteria.andParentIdEqualTo(organization.getParentId());

		if (!includeSelf) {
			// Filters on the row's own id, so a department drops itself as well as an organization.
			criteria.andIdNotEqualTo(orgId);
		}
		if (!ignoreType) {
			if (StringUtils.isBlank(type)) {
				return null;
			}
			criteria.andTypeEqualTo(type);
		}
		example.setOrderByClause("forderby asc");
		return orgToTreeNode(organizationMapper.selectByExample(example));
	}

	/**
	 * Serves one level of a lazily loaded tree: the direct children of orgId, or of the current
	 * organization when orgId is blank, of both types and in query order, as flat nodes without
	 * children or state.
	 */
	public List<EasyTree> asyncOrganizationTree(String orgId) {
		List<EasyTree> result = new ArrayList<>();
		if (StringUtils.isBlank(orgId)) {
			orgId = userUtils.getCurrentOrganziationId();
		}
		
		BaOrganizationExample baOrganizationExample = new BaOrganizationExample();
		baOrganizationExample.createCriteria().andParentIdEqualTo(orgId);
		List<BaOrganization> childrenOrgList = this.organizationMapper.selectByExample(baOrganizationExample);
		if(!CollectionUtils.isEmpty(childrenOrgList)) {
			for(BaOrganization organization : childrenOrgList) {
				result.add(this.orgToTreeNode(organization));
			}
		}
		return result;
	}
	
	/**
	 * Ids of direct children only, of both types; a blank parentId gives an empty list, not null.
	 */
	public List<String> getChildenIdList(String parentId){
		List<String> ret = new ArrayList<>();
		
		if(StringUtils.isNotBlank(parentId)){
			BaOrganizationExample e = new BaOrganizationExample();
			e.createCriteria().andParentIdEqualTo(parentId);
			
			List<BaOrganization> childrenOrgList = organizationMapper.selectByExample(e);
			if(net.pelvonia.core.utils.CollectionUtils.isNotEmpty(childrenOrgList)){
				for(BaOrganization org : childrenOrgList){
					ret.add(org.getId());
				}
			}
		}
		
		return ret;
	}
	
	
}
