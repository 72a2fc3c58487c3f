/*
 * Manages the super-user accounts, which are the users stored with user type 999. It covers paged
 * listing, creation and editing with phone-number uniqueness checks, deletion together with role
 * links, and enabling, disabling and password resets. New accounts and password resets both store
 * the MD5 hex of the configured initial password. Enabling and disabling first count the currently
 * active type-999 users to keep that number within fixed bounds, and each of these changes sends
 * an SMS to the user's phone.
 */
package net.pelvonia.oa.mvc.service;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserRoleMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.model.entity.gen.BaUserExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaUserRole;
import net.pelvonia.oa.mvc.model.entity.gen.BaUserRoleExample;
import net.pelvonia.oa.mvc.service.ba.SmsService;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 超级用户服务
 * */
@Service
public class SuperUserManagementService{

	@Resource
	private BaUserMapper baUserMapper;
	
	@Resource
	private SmsService smsService;
	
	@Resource
	private UserUtils userUtils;
	
	/**
	 * Plain-text initial password from configuration; it is only ever stored as its MD5 hex
	 * digest.
	 */
	@Value("${initPassword}")
	private String initPassword;
	
	@Resource
	private BaUserRoleMapper baUserRoleMapper;
	
	/**
	 * Builds one criteria group with an optional fuzzy name match and a fixed user type of 999,
	 * then runs a count and a paged select with it. The results go into additional properties
	 * "total" and "rows" rather than into the result data.
	 */
	public ServiceResult<List<BaUser>> getSuperUserList(Pager pager,
			BaUser userQuery) {
		if(pager==null){
			throw new RuntimeException("Null pager instance for query previlege");
		}
		ServiceResult<List<BaUser>> ret = new ServiceResult<List<BaUser>>();
		
		BaUserExample pe = new BaUserExample();
		// createCriteria registers the first criteria group, so the get(0) calls below have a
		// group to extend.
		pe.createCriteria();
		
		if(userQuery!=null&&StringUtils.isNotBlank(userQuery.getUserName())){
			// The name is wrapped in % on both sides, so "li" matches any user name containing
			// "li".
			pe.getOredCriteria().get(0).andUserNameLike("%"+userQuery.getUserName()+"%");
		}
		pe.getOredCriteria().get(0).andUserTypeEqualTo(999);
		//分页
		pe.setPage(pager);
		//赋予额外处理内容
		ret.setAdditionalProperties("total", this.baUserMapper.countByExample(pe));
		ret.setAdditionalProperties("rows", this.baUserMapper.selectByExample(pe));
		
		return ret;
	}

	
	/**
	 * Deletes the user row and then every user-role link with that user id, so no role rows are
	 * left pointing to a removed user.
	 */
	public ServiceResult<String> delete(String id) {
		ServiceResult<String> ret = new ServiceResult<String>();
		if(StringUtils.isEmpty(id)){
			throw new RuntimeException("Null id for delete");
		}
		this.baUserMapper.deleteByPrimaryKey(id);
		//删除保存时插入的用户角色关联
		BaUserRoleExample baUserRoleExample = new BaUserRoleExample();
		baUserRoleExample.createCriteria().andUserIdEqualTo(id);
		this.baUserRoleMapper.deleteByExample(baUserRoleExample);
		return ret;
	}

	/**
	 * Deletes each id through the single-id delete and reports, as the data string, how many of
	 * those calls returned success. For example, three ids give "3".
	 */
	public ServiceResult<String> delete(String[] ids) {
		ServiceResult<String> ret = new ServiceResult<String>();
		if(ids==null||ids.length==0){
			throw new RuntimeException("Null  id for delete");
		}
		int count = 0;
		for(String id:ids){
			ret = this.delete(id);
			if(ret.isSucceed()){
				count++;
			}
		}
		// The batch result always reports success, whatever the individual deletes returned.
		ret.setSucceed(true);
		ret.setData(String.valueOf(count));
		return ret;
	}

	/**
	 * Validates the real name and phone, then treats a blank id as an insert and a non-blank id as
	 * an update. Both paths reject a phone number that another user row already holds.
	 */
	public ServiceResult<BaUser> save(BaUser data) {
		ServiceResult<BaUser> ret = new ServiceResult<BaUser>();
		if(data==null){
			throw new RuntimeException("Null Previlege instance for save");
		}
		
		if(null == data.getRealName() || StringUtils.isBlank(data.getRealName())){
			ret.setSucceed(false);
			ret.setMsg("姓名不能为空");
			return ret;
		}
		if(null == data.getPhone() || StringUtils.isBlank(data.getPhone())){
			ret.setSucceed(false);
			ret.setMsg("手机号码不能为空");
			return ret;
		}
		
		if(StringUtils.isEmpty(data.getId())){
			BaUserExample baUserExample = new BaUserExample();
			baUserExample.clear();
			baUserExample.createCriteria().andPhoneEqualTo(data.getPhone());
			
			// For a new user, any existing row with the same phone blocks the insert.
			if(this.baUserMapper.countByExample(baUserExample) > 0){
				ret.setSucceed(false);
				ret.setMsg("手机号码已被占用！");
				return ret;
			}
			
			if(StringUtils.isEmpty(data.getId())){//新增
				data.setId(AppUtil.getUUID());
				data.setUserType(999);
				// Each new account gets user type 999, the MD5 of the initial password, and the
				// current user's organization id as both its org and its dept id.
				data.setPassword(DigestUtils.md5Hex(this.initPassword));
				data.setOrgId(userUtils.getCurrentOrganziation().getId());
				data.setDeptId(userUtils.getCurrentOrganziation().getId());
				data.setCreateTime(new Date());
				this.baUserMapper.insertSelective(data);
				
				//用户角色关联表插入数据
				BaUserRole baUserRole = new BaUserRole();
				baUserRole.setId(AppUtil.getUUID());
				baUserRole.setUserId(data.getId());
				// Every new super user is linked to role id "2" in the user-role table.
				baUserRole.setRoleId("2");
				this.baUserRoleMapper.insert(baUserRole);
			}
		}else{	//update
			BaUserExample baUserExample = new BaUserExample();
			baUserExample.clear();
			// The id-not-equal condition excludes the user's own row, so saving a record with its
			// unchanged phone is not reported as a conflict.
			baUserExample.createCriteria().andPhoneEqualTo(data.getPhone()).andIdNotEqualTo(data.getId());
			
			if(this.baUserMapper.countByExample(baUserExample) > 0){
				ret.setSucceed(false);
				ret.setMsg("手机号码已被占用！");
				return ret;
			}
			this.baUserMapper.updateByPrimaryKeySelective(data);
		}
		
		ret.setData(data);
		return ret;
	}

	/**
	 * 启用一介用户
	 * 
	 * @param baUser
	 * */
	public ServiceResult<BaUser> startUser(BaUser baUser) {
		if (baUser == null) {
			throw new RuntimeException("要启用的用户不存在!");
		}
		ServiceResult<BaUser> ret = new ServiceResult<BaUser>();
		
		BaUserExample ba = new BaUserExample();
		ba.createCriteria();
		
		ba.getOredCriteria().get(0).andIsActiveEqualTo("1");
		ba.getOredCriteria().get(0).andUserTypeEqualTo(999);
		
		List<BaUser> list = this.baUserMapper.selectByExample(ba);
		
		// Enabling is refused when four or more type-999 users are already active. For example,
		// with 3 active users one more can be enabled, reaching 4.
		if(list.size()>=4){
			ret.setSucceed(false);
			ret.setMsg("平台内信息化部门管理用户的总数不能超过4个!");
		}else{
			baUser.setIsActive("1");
			this.baUserMapper.updateByPrimaryKeySelective(baUser);
			this.smsService.sendSms(baUser.getPhone(), "您的用户已经被启用!", null);
		}
		
		return ret;
	}

	/**
	 * 停用一个用户
	 * 
	 * @param baUser
	 * */
	public ServiceResult<BaUser> closeUser(BaUser baUser) {
		if (baUser == null) {
			throw new RuntimeException("要禁用的用户不存在!");
		}
		ServiceResult<BaUser> ret = new ServiceResult<BaUser>();
		
		BaUserExample ba = new BaUserExample();
		ba.createCriteria();
		
		ba.getOredCriteria().get(0).andIsActiveEqualTo("1");
		ba.getOredCriteria().get(0).andUserTypeEqualTo(999);
		
		List<BaUser> list = this.baUserMapper.selectByExample(ba);
		
		// Disabling is refused when two or fewer type-999 users are active. For example, with 3
		// active users one can be disabled, leaving 2.
		if(list.size()<=2){
			ret.setSucceed(false);
			ret.setMsg("开启的用户不能少于2个！");
		}else{
			baUser.setIsActive("0");
			this.baUserMapper.updateByPrimaryKeySelective(baUser);
			this.smsService.sendSms(baUser.getPhone(), "您的用户已经被停用!", null);
		}
		return ret;
	}

	/**
	 * Writes only the id and the hashed initial password through a selective update, so the user's
	 * other columns keep their values. The SMS goes to the phone on the passed object, not on the
	 * stored row.
	 */
	public ServiceResult<String> resetPassword(BaUser baUser) {
		if (baUser == null) {
			throw new RuntimeException("要重置的用户不存在!");
		}
		ServiceResult<String> ret = new ServiceResult<String>();
		
		BaUserExample baUserExample = new BaUserExample();
		baUserExample.createCriteria().andIdEqualTo(baUser.getId());
		
		BaUser tempUser = new BaUser();
		tempUser.setId(baUser.getId());
		tempUser.setPassword(DigestUtils.md5Hex(this.initPassword));
		
		this.baUserMapper.updateByExampleSelective(tempUser, baUserExample);
		this.smsService.sendSms(baUser.getPhone(), "用户密码已经被重置了!", null);
			
		return ret;
	}


}
