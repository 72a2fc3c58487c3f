/*
 * Serves the error-log admin page under /system/baerrorlog. The empty sub-path returns the page's
 * view name. /list.do hands the bound filter and pager to BaErrorLogService and returns its grid
 * as the response body.
 */
package net.pelvonia.balog.mvc.controller;

import com.youymi.youymiframework.data.Pager;

import javax.annotation.Resource;

import net.pelvonia.balog.mvc.model.entity.gen.BaErrorLog;
import net.pelvonia.balog.mvc.service.BaErrorLogService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/system/baerrorlog")
public class BaErrorLogController {

	@Resource
	private BaErrorLogService baErrorLogService;
	
	@RequestMapping(value = "")
	public String htmlHandle(){
		return "/balog/baerrorlog/baerrorlog";
	}
	
	@ResponseBody
	@RequestMapping(value = "/list.do")
	public Object list(BaErrorLog baErrorLog, Pager pager){
		return baErrorLogService.list(baErrorLog, pager);
	}
	
}
