/*
 * Contract for querying audit logs and log types: two paged log searches, one filtering by user
 * name and one by user id, plus a paged log type list.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.util.Date;
import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.BaLogType;
import net.pelvonia.oa.mvc.model.entity.gen.BaLogWithBLOBs;

public interface LogService {
	/**
	 * 查询日志信息
	 */
	public ServiceResult<List<BaLogWithBLOBs>> getLogAllAndSearchList(Pager pager, String note, String logtype, String userName, Date startDate, Date endDate);

	/**
	 * Returns the paged log types, with the total and rows as additional properties.
	 */
	public ServiceResult<List<BaLogType>> getlogTypeList(Pager pager, BaLogType balog);

	/**
	 * 获取日志信息
	 */
	public ServiceResult<List<BaLogWithBLOBs>> getLogAllAndSearchList(Pager pager, String note, String logtype, Date startDate, Date endDate, String userId);

}
