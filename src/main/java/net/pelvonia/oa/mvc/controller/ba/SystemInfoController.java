/*
 * Renders the system information page and returns, as JSON, whatever the static
 * SystemInfoService.getSystemInfo call produces, with no injected dependencies.
 */
package net.pelvonia.oa.mvc.controller.ba;

import net.pelvonia.core.service.SystemInfoService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/system/info")
public class SystemInfoController {

	@RequestMapping("")
	public String manageIndex() {
		return "/core/ba/system/systeminfo";
	}

	@RequestMapping("list")
	@ResponseBody
	public Object list() {
		return SystemInfoService.getSystemInfo();
	}
}
