/*
 * Saves, deletes, lists and fetches user feedback records. Each successful save or delete writes a
 * log entry with category "17", holding the record before and after the change. Listing applies
 * optional fuzzy filters, pages by newest creation date first, and enriches each row with the
 * creator's real name and organization full name into a BaFeedbackAO.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.model.dao.gen.BaFeedbackMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaOrganizationMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserMapper;
import net.pelvonia.oa.mvc.model.entity.BaFeedbackAO;
import net.pelvonia.oa.mvc.model.entity.EasyDataGrid;
import net.pelvonia.oa.mvc.model.entity.gen.BaFeedback;
import net.pelvonia.oa.mvc.model.entity.gen.BaFeedbackExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaOrganization;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.utils.CommonUtil;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class BaFeedbackService {
	@Resource 
	private UserUtils userUtils;
	@Resource
	private BaFeedbackMapper baFeedbackMapper;
	@Resource
	private LogServiceImpl logServiceImpl;
	@Resource
	private BaUserMapper baUserMapper;
	@Resource
	private BaOrganizationMapper baOrganizationMapper;
	
	/**
	 * A blank id means insert with a new UUID, and any other id means a selective update. Either
	 * way, the creator, the creator's organization and the date are set from the current user and
	 * time, so an update also overwrites them.
	 */
	public ServiceResult<Object> save(BaFeedback baFeedback){
		ServiceResult<Object> result = new ServiceResult<Object>();
		if(baFeedback == null){
			result.setSucceed(false);
			result.setMsg("参数为空！");
			return result;
		}
		baFeedback.setCreateUserId(userUtils.getCurrentUser().getId());
		baFeedback.setCreateUserOrgId(userUtils.getCurrentOrganziation().getId());
		baFeedback.setCreateDate(new Date());
		if(StringUtils.isBlank(baFeedback.getId())){
			baFeedback.setId(AppUtil.getUUID());
			if(baFeedbackMapper.insertSelective(baFeedback) == 1){
				logServiceImpl.saveWithObject(baFeedback.getId(), "17", "添加用户反馈表:", null, baFeedback);
				result.setMsg("添加成功！");
			}else{
				result.setSucceed(false);
				result.setMsg("添加失败！");
			}
		}else{
			// The stored record is read before the update so the log can record the old and new
			// values.
			BaFeedback srcbaFeedback = getById(baFeedback.getId());
			if(baFeedbackMapper.updateByPrimaryKeySelective(baFeedback) == 1){
				logServiceImpl.saveWithObject(baFeedback.getId(), "17", "修改用户反馈表:", srcbaFeedback, baFeedback);
				result.setMsg("修改成功！");
			}else{
				result.setSucceed(false);
				result.setMsg("修改失败");
			}
		}
		return result;
	}
	
	public ServiceResult<Object> delete(String id){
		ServiceResult<Object> result = new ServiceResult<Object>();
		// The record is fetched before deletion, because it cannot be read afterward for the log.
		BaFeedback srcbaFeedback = getById(id);
		if(baFeedbackMapper.deleteByPrimaryKey(id) == 1){
			logServiceImpl.saveWithObject(id, "17", "删除用户反馈表:", srcbaFeedback, null);
			result.setMsg("删除成功！");
		}else{
			result.setSucceed(false);
			result.setMsg("删除失败！");
		}
		return result;
		
	}
	
	/**
	 * The filter object is dereferenced directly, so callers must pass a non-null instance. Each
	 * non-blank id, category, creator or organization value adds a LIKE condition, and the
	 * conditions are joined with AND.
	 */
	public EasyDataGrid<BaFeedbackAO> list(BaFeedback baFeedback, Pager pager){
		EasyDataGrid<BaFeedbackAO> dataGrid = new EasyDataGrid<BaFeedbackAO>();
		BaFeedbackExample example = new BaFeedbackExample();
		BaFeedbackExample.Criteria criteria = example.createCriteria();
		if(StringUtils.isNotBlank(baFeedback.getId())){
			criteria.andIdLike(CommonUtil.getLikeParam(baFeedback.getId()));
		}
		if(StringUtils.isNotBlank(baFeedback.getCategory())){
			criteria.andCategoryLike(CommonUtil.getLikeParam(baFeedback.getCategory()));
		}
		if(StringUtils.isNotBlank(baFeedback.getCreateUserId())){
			criteria.andCreateUserIdLike(CommonUtil.getLikeParam(baFeedback.getCreateUserId()));
		}
		if(StringUtils.isNotBlank(baFeedback.getCreateUserOrgId())){
			criteria.andCreateUserOrgIdLike(CommonUtil.getLikeParam(baFeedback.getCreateUserOrgId()));
		}
		example.setPage(pager);
		example.setOrderByClause("create_date desc");
		// The count uses the same example as the select, so the total reflects the filters across
		// all pages.
		dataGrid.setTotal(baFeedbackMapper.countByExample(example));
		List<BaFeedback> baFeedbacks = baFeedbackMapper.selectByExampleWithBLOBs(example);
		List<BaFeedbackAO> baFeedbackAOs = new ArrayList<BaFeedbackAO>();
		if(!baFeedbacks.isEmpty()){
			// Two extra lookups run for each row. A missing user or organization, or a blank name,
			// leaves that display field unset rather than failing the row.
			for(BaFeedback fd:baFeedbacks){
				BaFeedbackAO ao = new BaFeedbackAO(fd);
				BaUser user = baUserMapper.selectByPrimaryKey(fd.getCreateUserId());
				if(user!=null&&StringUtils.isNotBlank(user.getRealName())){
					ao.setName(user.getRealName());
				}
				BaOrganization organization = baOrganizationMapper.selectByPrimaryKey(fd.getCreateUserOrgId());
				if(organization!=null&&StringUtils.isNotBlank(organization.getFullName())){
					ao.setOrgName(organization.getFullName());
				}
				baFeedbackAOs.add(ao);
			}
		}
		dataGrid.setRows(baFeedbackAOs);
		return dataGrid;
	}
	
	public BaFeedback getById(String id){
		return baFeedbackMapper.selectByPrimaryKey(id);
	}
}
