/*
 * Declares one DAO call that inserts a whole list of BaLogWithBLOBs records and returns an int.
 */
package net.pelvonia.oa.mvc.model.dao.customized;

import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.BaLogWithBLOBs;

public interface BaLogDao {
		
	/**
	 * 批量插入日志
	 */
	public int batchInsertLogs(List<BaLogWithBLOBs> logList);
}
