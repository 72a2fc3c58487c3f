/*
 * Spring service that writes and searches audit log records through BaLogMapper and lists log
 * types through BaLogTypeMapper. Writes go through save(BaLogWithBLOBs). A record without an id
 * gets a new UUID, the current user's id and name, the organisation id, the client IP from the
 * injected request and the current time, and is then inserted. A record with an id is updated
 * instead. The save convenience overloads build a record and delegate to it, while getWithObject
 * does the same stamping but returns the record without persisting it.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import net.pelvonia.core.data.json.JsonMapper;
import net.pelvonia.core.web.UserUtils;
import net.pelvonia.core.web.WebUtils;
import net.pelvonia.oa.mvc.model.dao.gen.BaLogMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaLogTypeMapper;
import net.pelvonia.oa.mvc.model.entity.UserAO;
import net.pelvonia.oa.mvc.model.entity.gen.BaLogExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaLogType;
import net.pelvonia.oa.mvc.model.entity.gen.BaLogTypeExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaLogWithBLOBs;
import net.pelvonia.oa.mvc.utils.CommonUtil;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class LogServiceImpl implements LogService {

	@Resource
	BaLogMapper baLogMapper;

	@Resource
	private BaLogTypeMapper baLogTypeMapper;

	@Resource
	private UserUtils userUtils;

	/**
	 * Only the methods that stamp a record read this, to take the client address.
	 */
	@Resource
	private HttpServletRequest request;

	/**
	 * 查询日志信息
	 * 
	 */
	@Override
	public ServiceResult<List<BaLogWithBLOBs>> getLogAllAndSearchList(Pager pager, String note, String logtype, String userName, Date startDate, Date endDate) {
		if (pager == null) {
			throw new RuntimeException("Null pager instance for query previlege");
		}
		ServiceResult<List<BaLogWithBLOBs>> searchResult = new ServiceResult<List<BaLogWithBLOBs>>();
		BaLogExample baLogExample = new BaLogExample();
		// Criteria are created only when some filter is present; an empty or blank userName enters
		// this block but adds no condition.
		if ((StringUtils.isNotBlank(note)) || (StringUtils.isNotBlank(logtype)) || (startDate != null) || (endDate != null) || (userName != null)) {

			BaLogExample.Criteria criteria = baLogExample.createCriteria();
			if (StringUtils.isNotBlank(note)) {
				// This is a substring match, so SQL LIKE wildcards inside note also take effect.
				criteria.andNoteLike("%" + note + "%");
			}
			if (StringUtils.isNotBlank(logtype)) {
				criteria.andLogTypeEqualTo(logtype);
			}
			if (startDate != null) {
				criteria.andCreateDateGreaterThanOrEqualTo(startDate);
			}
			if (endDate != null) {
				// The upper bound goes through CommonUtil.calculateDate, so the whole end day is
				// included, as in the other search overload.
				criteria.andCreateDateLessThanOrEqualTo(CommonUtil.calculateDate(endDate, 1));
			}
			if (StringUtils.isNotBlank(userName)) {
				criteria.andUserNameLike("%" + userName + "%");
			}
		}
		// Ordering and paging are set on the same example the count uses, so total reflects the
		// filters.
		baLogExample.setOrderByClause("fcreate_date desc");
		baLogExample.setPage(pager);
		searchResult.setAdditionalProperties("total", baLogMapper.countByExample(baLogExample));
		searchResult.setAdditionalProperties("rows", baLogMapper.selectByExample(baLogExample));
		return searchResult;
	}

	/**
	 * The before and after data are stored exactly as given; delegating to save lets the insert
	 * branch stamp the record.
	 */
	public void save(String dataId, String logType, String note, String srcData, String destData) {
		BaLogWithBLOBs log = new BaLogWithBLOBs();
		log.setDataId(dataId);
		log.setLogType(logType);
		log.setNote(note);
		log.setSrcData(srcData);
		log.setDestData(destData);
		save(log);
	}

	public void saveWithObject(String dataId, String logType, String note, Object srcData, Object destData) {
		BaLogWithBLOBs log = new BaLogWithBLOBs();
		log.setDataId(dataId);
		log.setLogType(logType);
		log.setNote(note);
		// Both values are serialised to JSON, building a new mapper for each call.
		log.setSrcData(JsonMapper.buildNormalMapper().toJson(srcData));
		log.setDestData(JsonMapper.buildNormalMapper().toJson(destData));
		save(log);
	}

	/**
	 * 获取日志对象
	 * @param dataId      数据id
	 * @param logType     日志类型
	 * @param note        备注
	 * @param srcData     操作前的数据值
	 * @param destData    操作后的数据值
	 * @return
	 */
	public BaLogWithBLOBs getWithObject(String dataId, String logType, String note, Object srcData, Object destData) {
		BaLogWithBLOBs log = new BaLogWithBLOBs();
		log.setDataId(dataId);
		log.setLogType(logType);
		log.setNote(note);
		log.setSrcData(JsonMapper.buildNormalMapper().toJson(srcData));
		log.setDestData(JsonMapper.buildNormalMapper().toJson(destData));
		// Because the id is already set, passing this record to save(BaLogWithBLOBs) takes its
		// update branch, not its insert.
		log.setId(AppUtil.getUUID());
		UserAO userAO = userUtils.getCurrentUser();
		if (null != userAO) {
			log.setUserId(userAO.getId());
			log.setUserName(userAO.getName());
		}
		// 添加登录用户所属机构id
		if (userUtils.getCurrentOrganziation() != null) {
			log.setOrgId(userUtils.getCurrentOrganziation().getId());
		}
		log.setIpAddress(WebUtils.getIpAddress(request));
		log.setCreateDate(new Date());
		return log;
	}

	/**
	 * A null record throws; the returned result is new and nothing is ever set on it.
	 */
	public ServiceResult<BaLogWithBLOBs> save(BaLogWithBLOBs log) {
		ServiceResult<BaLogWithBLOBs> ret = new ServiceResult<BaLogWithBLOBs>();
		if (log == null) {
			throw new RuntimeException("Null Previlege instance for save");
		}
		// An empty id picks the insert path, and only this path stamps user, organisation, IP and
		// time; a set id gets a selective update by primary key.
		if (StringUtils.isEmpty(log.getId())) {
			log.setId(AppUtil.getUUID());
			UserAO userAO = userUtils.getCurrentUser();
			if (null != userAO) {
				log.setUserId(userAO.getId());
				log.setUserName(userAO.getName());
			}
			// 添加登录用户所属机构id
			if (userUtils.getCurrentOrganziation() != null) {
				log.setOrgId(userUtils.getCurrentOrganziation().getId());
			}
			log.setIpAddress(WebUtils.getIpAddress(request));
			log.setCreateDate(new Date());
			baLogMapper.insert(log);
		} else {
			baLogMapper.updateByPrimaryKeySelective(log);
		}
		return ret;
	}

	@Override
	public ServiceResult<List<BaLogType>> getlogTypeList(Pager pager, BaLogType balog) {
		// Only balog is checked for null, and no filter is built from it; the same list goes into
		// both data and "rows".
		if (balog == null) {
			throw new RuntimeException("Null pager instance for query previlege");
		}
		ServiceResult<List<BaLogType>> ret = new ServiceResult<List<BaLogType>>();
		BaLogTypeExample balogType = new BaLogTypeExample();
		balogType.setPage(pager);
		List<BaLogType> list = baLogTypeMapper.selectByExample(balogType);
		ret.setData(list);
		ret.setAdditionalProperties("total", baLogTypeMapper.countByExample(balogType));
		ret.setAdditionalProperties("rows", list);

		return ret;
	}

	/**
	 * 获取日志信息
	 * 
	 */
	@Override
	public ServiceResult<List<BaLogWithBLOBs>> getLogAllAndSearchList(Pager pager, String note, String logtype, Date startDate, Date endDate, String userId) {
		if (pager == null) {
			throw new RuntimeException("Null pager instance for query previlege");
		}
		ServiceResult<List<BaLogWithBLOBs>> searchResult = new ServiceResult<List<BaLogWithBLOBs>>();
		BaLogExample baLogExample = new BaLogExample();

		// Criteria are always created here; with no filters they add no condition.
		BaLogExample.Criteria criteria = baLogExample.createCriteria();
		// This matches the user id exactly, whereas the other overload matches the user name with
		// LIKE.
		if (StringUtils.isNotBlank(userId)) {
			criteria.andUserIdEqualTo(userId);
		}
		if (StringUtils.isNotBlank(note)) {
			criteria.andNoteLike("%" + note + "%");
		}
		if (StringUtils.isNotBlank(logtype)) {
			criteria.andLogTypeEqualTo(logtype);
		}
		// When both dates are given, this range and the two single bounds below all go into the
		// same criteria.
		if (startDate != null && endDate != null) {
			criteria.andCreateDateBetween(startDate, CommonUtil.calculateDate(endDate, 1));
		}
		if (startDate != null) {
			criteria.andCreateDateGreaterThanOrEqualTo(startDate);
		}
		if (endDate != null) {
			criteria.andCreateDateLessThanOrEqualTo(CommonUtil.calculateDate(endDate, 1));
		}
		baLogExample.setOrderByClause("fcreate_date desc");
		baLogExample.setPage(pager);
		searchResult.setAdditionalProperties("total", baLogMapper.countByExample(baLogExample));
		// This overload reads with selectByExampleWithBLOBs, whereas the other search uses
		// selectByExample.
		List<BaLogWithBLOBs> list = baLogMapper.selectByExampleWithBLOBs(baLogExample);
		searchResult.setAdditionalProperties("rows", list);
		return searchResult;
	}

}
