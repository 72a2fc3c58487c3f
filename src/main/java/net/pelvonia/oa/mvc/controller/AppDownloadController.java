/*
 * Serves the app download pages and resolves an APK download by operating system. The download
 * path asks AppDownloadService for the stored file id matching the OS value and then hands the
 * request to the file download endpoint, so this controller never streams bytes itself.
 */
package net.pelvonia.oa.mvc.controller;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.pelvonia.oa.mvc.service.AppDownloadService;
import net.pelvonia.oa.mvc.service.FileService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/app")
public class AppDownloadController {
	@Resource
	private AppDownloadService appDownloadService;

	@Resource
	private FileService fileService;

	@Value("${fileServer}")
	private String fileServer;

	// 获取下载页面
	@RequestMapping("/downloadPage")
	public String downloadPage() {
		return "core/ba/app/downloadPage";
	}

	@RequestMapping("/android")
	public String android() {
		return "core/ba/app/android";
	}

	// 下载APK
	@RequestMapping(value = "/download/{osValue}")
	public String download(@PathVariable String osValue,
			HttpServletRequest request, HttpServletResponse response) {
		String apkId = appDownloadService.getApkByOs(osValue);
		// An internal forward rather than a redirect, so the browser keeps this URL while the
		// /file/download handler serves the file for that id.
		return "forward:/file/download/" + apkId;
	}

	@RequestMapping(value="/helpdoc")
	public String helpdoc(){
		// A redirect, so the browser requests the static help document directly.
		return "redirect:/static/help/deputy-help.doc";
	}
}
