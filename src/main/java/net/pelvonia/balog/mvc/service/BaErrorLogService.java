/*
 * Stores error-log rows and serves them back to the admin grid. list turns each non-blank filter
 * field into a LIKE condition, then counts and fetches the matching rows newest first with the
 * caller's pager. It wraps each row in BaErrorLogAO and fills in user, organisation and department
 * names from the user and organisation mappers. clearLastWeekData deletes rows more than seven
 * days old and returns the count.
 */
package net.pelvonia.balog.mvc.service;

import com.youymi.youymiframework.data.Pager;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.balog.mvc.model.dao.gen.BaErrorLogMapper;
import net.pelvonia.balog.mvc.model.entity.BaErrorLogAO;
import net.pelvonia.balog.mvc.model.entity.gen.BaErrorLog;
import net.pelvonia.balog.mvc.model.entity.gen.BaErrorLogExample;
import net.pelvonia.balog.mvc.model.entity.gen.BaErrorLogWithBLOBs;
import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.model.dao.gen.BaOrganizationMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserMapper;
import net.pelvonia.oa.mvc.model.entity.EasyDataGrid;
import net.pelvonia.oa.mvc.model.entity.gen.BaOrganization;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.utils.CommonUtil;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class BaErrorLogService {
	
	@Resource
	private BaErrorLogMapper baErrorLogMapper;
	
	@Resource
	private BaUserMapper baUserMapper;
	
	@Resource
	private BaOrganizationMapper baOrganizationMapper;
	
	@Resource
	private UserUtils userUtils;

	/**
	 * A null record is ignored. Otherwise insertSelective writes the row; in MyBatis-generated
	 * mappers that call includes only the non-null fields.
	 */
	public void insert(BaErrorLogWithBLOBs baErrorLogWithBLOBs){
		if(baErrorLogWithBLOBs != null)
			baErrorLogMapper.insertSelective(baErrorLogWithBLOBs);
	}
	
	public EasyDataGrid<BaErrorLogAO> list(BaErrorLog baErrorLog, Pager pager) {
		EasyDataGrid<BaErrorLogAO> dataGrid = new EasyDataGrid<BaErrorLogAO>();
		BaErrorLogExample example = new BaErrorLogExample();
		// All conditions go into one criteria group, so they are ANDed together. A blank or null
		// field adds nothing, and an all-blank filter lists every row.
		BaErrorLogExample.Criteria criteria = example.createCriteria();
		//判断查询条件是否为空
		if(StringUtils.isNotBlank(baErrorLog.getId())){
			criteria.andIdLike(CommonUtil.getLikeParam(baErrorLog.getId()));
		}
		if (StringUtils.isNotBlank(baErrorLog.getUserId())) {
			criteria.andUserIdLike(CommonUtil.getLikeParam(baErrorLog.getUserId()));
		}
		if (StringUtils.isNotBlank(baErrorLog.getOrgId())) {
			criteria.andOrgIdLike(CommonUtil.getLikeParam(baErrorLog.getOrgId()));
		}
		if (StringUtils.isNotBlank(baErrorLog.getDeptId())) {
			criteria.andDeptIdLike(CommonUtil.getLikeParam(baErrorLog.getDeptId()));
		}
		if (StringUtils.isNotBlank(baErrorLog.getExceptionName())) {
			criteria.andExceptionNameLike(CommonUtil.getLikeParam(baErrorLog.getExceptionName()));
		}
		if (StringUtils.isNotBlank(baErrorLog.getClassName())) {
			criteria.andClassNameLike(CommonUtil.getLikeParam(baErrorLog.getClassName()));
		}
		if (StringUtils.isNotBlank(baErrorLog.getFileName())) {
			criteria.andFileNameLike(CommonUtil.getLikeParam(baErrorLog.getFileName()));
		}
		if (StringUtils.isNotBlank(baErrorLog.getMethodName())) {
			criteria.andMethodNameLike(CommonUtil.getLikeParam(baErrorLog.getMethodName()));
		}
		// The count and the select share this example, so the grid total reflects the same filter
		// as the page rows.
		example.setPage(pager);
		example.setOrderByClause("create_date desc");
		dataGrid.setTotal(baErrorLogMapper.countByExample(example));
		List<BaErrorLogWithBLOBs> reLogWithBLOBs = baErrorLogMapper.selectByExampleWithBLOBs(example);
		List<BaErrorLogAO> result = new ArrayList<BaErrorLogAO>();
		// Each row costs up to three extra primary-key lookups. A user or organisation whose row
		// is missing leaves the matching name unset instead of failing.
		if(!CollectionUtils.isEmpty(reLogWithBLOBs)){
			for (BaErrorLogWithBLOBs baErrorLogWithBLOBs : reLogWithBLOBs) {
				BaErrorLogAO baErrorLogAO = new BaErrorLogAO(baErrorLogWithBLOBs);
				BaUser user = baUserMapper.selectByPrimaryKey(baErrorLogWithBLOBs.getUserId());
				if(user != null)
					baErrorLogAO.setUserName(user.getRealName());
				BaOrganization organization = baOrganizationMapper.selectByPrimaryKey(baErrorLogWithBLOBs.getOrgId());
				if(organization != null)
					baErrorLogAO.setOrgName(organization.getName());
				// Department ids are looked up in the organisation table, and only when present,
				// unlike the user and organisation ids above.
				if(StringUtils.isNotBlank(baErrorLogWithBLOBs.getDeptId())){
					BaOrganization department = baOrganizationMapper.selectByPrimaryKey(baErrorLogWithBLOBs.getDeptId());
					if(department != null)
						baErrorLogAO.setDeptName(department.getName());
				}
				result.add(baErrorLogAO);
			}
		}
		dataGrid.setRows(result);
		return dataGrid;
	}
	
	public BaErrorLog getById(String id){
		return baErrorLogMapper.selectByPrimaryKey(id);
	}
	
	/**
	 * 清除一周之前的数据
	 */
	public int clearLastWeekData(){
		BaErrorLogExample example = new BaErrorLogExample();
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new Date());
		// Seven days back from the current time, keeping the time of day: a run at noon deletes
		// rows created before noon a week ago. The return value is the row count the delete
		// reports.
		gc.add(GregorianCalendar.DAY_OF_MONTH, -7);
		Date lastWeek = gc.getTime();
		example.createCriteria().andCreateDateLessThan(lastWeek);
		return baErrorLogMapper.deleteByExample(example);
	}
	
}
