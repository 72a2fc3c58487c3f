/*
 * Log query endpoints: the search page, a paged log list, and a paged list of log types. The log
 * list is filtered by note, type, user name and date range, and all queries are delegated to
 * LogService.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;

import java.util.Date;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.entity.gen.BaLogType;
import net.pelvonia.oa.mvc.service.ba.LogService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 日志查询
 */
@Controller
@RequestMapping("/system/log")
public class LogController {

	@Resource
	private LogService logService;

	@RequestMapping("")
	public String index() {
		return "/core/ba/log/logallandsearchlist";
	}

	@ResponseBody
	@RequestMapping("logAllAndSearchList")
	public Object logAllAndSearchList(Pager pager, String note, String logtype, String userName, Date startDate, Date endDate) {
		return logService.getLogAllAndSearchList(pager, note, logtype, userName, startDate, endDate);
	}

	@ResponseBody
	@RequestMapping("logTypeList")
	public Object logTypeList(Pager pager, BaLogType logType) {
		return logService.getlogTypeList(pager, logType);
	}
}
