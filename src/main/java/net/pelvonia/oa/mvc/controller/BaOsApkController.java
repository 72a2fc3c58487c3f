/*
 * Admin endpoints for OS-to-APK records: page views, paged listing, add, update, delete, and APK
 * upload. An upload is copied into an uploadFiles folder under the web root, hashed with MD5, and
 * either matched to an existing stored file or pushed to the file server and saved as a new
 * BaFile. The resulting file id and name are then written to the OS-APK record given by the id
 * parameter.
 */
package net.pelvonia.oa.mvc.controller;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.pelvonia.oa.mvc.model.entity.gen.BaFile;
import net.pelvonia.oa.mvc.model.entity.gen.BaOsApk;
import net.pelvonia.oa.mvc.service.BaOsApkService;
import net.pelvonia.oa.mvc.service.FileService;
import net.pelvonia.oa.mvc.utils.FileUtils;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/system")
public class BaOsApkController {

	@Resource
	BaOsApkService baOsApkService;

	@Resource
	private FileUtils fileUtils;

	@Resource
	private FileService fileService;

	// 获取HTML
	@RequestMapping("/baosapk/{filename}.html")
	public String baOsApkHtml(@PathVariable String filename) {
		// The view name is built directly from the requested file name.
		return "core/ba/app/" + filename;
	}

	// 获取OS的HTML
	@RequestMapping("/baos/{filename}.html")
	public String baOsHtml(@PathVariable String filename) {
		return "core/ba/os/" + filename;
	}

	// 查询listByPage
	@ResponseBody
	@RequestMapping("/baosapk/listByPage.do")
	public ServiceResult<List<BaOsApk>> listBaOsApkByPage(BaOsApk baOsApk, Pager pager) {
		return baOsApkService.listBaOsApkByPage(baOsApk, pager);
	}

	// 新增
	@RequestMapping("/baosapk/add.do")
	public void addBaOsApk(BaOsApk baOsApk, HttpServletResponse response) throws IOException {
		// The record gets a fresh UUID here, before the service stores it.
		String id = AppUtil.getUUID();
		baOsApk.setId(id);
		String msg = baOsApkService.addBaOsApk(baOsApk);
		response.getWriter().write(msg);
	}

	// 修改数据
	@RequestMapping("/baosapk/update.do")
	public void updateBaOsApk(BaOsApk baOsApk, HttpServletResponse response) throws IOException {
		String msg = baOsApkService.updateBaOsApk(baOsApk);
		response.getWriter().write(msg);
	}

	// 删除数据
	@RequestMapping("/baosapk/delete.do")
	public void deletBaOsApk(String id, HttpServletResponse response) throws IOException {
		String msg = baOsApkService.deletBaOsApk(id);
		response.getWriter().write(msg);
	}

	@RequestMapping(value = "/baosapk/upload.do")
	@ResponseBody
	public Object uploadAPK(@RequestParam(value = "file", required = false) MultipartFile mpf, HttpServletRequest request,
			String id) throws Exception {
		ServiceResult<BaFile> ret = new ServiceResult<BaFile>();

		BaFile baFile = fileUtils.getFileInfor(mpf);

		String uploadFiles = request.getSession().getServletContext().getRealPath("/").concat(File.separator)
				.concat("uploadFiles");
		// Only the last path segment of the client's file name is used.
		String uploadFile = uploadFiles.concat(File.separator).concat(baseName(mpf.getOriginalFilename()));
		String basePath = new File(uploadFiles).getCanonicalPath();
		// Comparing canonical paths catches a name that resolves outside uploadFiles, such as
		// "..", and rejects it with an exception.
		if (!new File(uploadFile).getCanonicalPath().startsWith(basePath + File.separator)) {
			throw new IllegalArgumentException("Invalid file name");
		}

		File tempFlie = fileUtils.copyToTempDir(mpf, uploadFile);

		FileInputStream is = new FileInputStream(tempFlie);
		// The MD5 of the uploaded bytes is the duplicate key used by fileService.check with type
		// "1".
		String md5 = DigestUtils.md5Hex(is);
		is.close();
		List<BaFile> list = fileService.check(md5, "1");
		String fid = null;
		// No match: upload to the file server, back up under the returned fid, and save a new
		// record using that fid as its id. With a match, the first existing record's id is reused
		// and nothing is uploaded.
		if (list.size() == 0) {
			Map<String, Object> weedRet = fileUtils.sendWeedfs(tempFlie);

			fileUtils.copyToBackupDir(tempFlie, (String) weedRet.get("fid"));
			fid = (String) weedRet.get("fid");
			baFile.setId(fid);
			baFile.setFileUrl((String) weedRet.get("url"));
			baFile.setCreateDate(new Date());
			baFile.setStatus(1);
			baFile.setMd5(md5);
			baFile.setType("1");

			fileService.save(baFile);
		} else {
			fid = list.get(0).getId();
			baFile.setId(fid);
		}

		File dFile = new File(tempFlie.getParent());
		// The temporary copy is removed first, so deleting its parent directory can succeed when
		// that directory is empty.
		tempFlie.delete();

		if (dFile.exists()) {
			dFile.delete();
		}

		BaOsApk baOsApk = new BaOsApk();
		baOsApk.setId(id);
		baOsApk.setApkId(baFile.getId());
		baOsApk.setApkName(baFile.getFileName());
		// Links the stored file to the OS-APK record named by the request's id.
		baOsApkService.uploadAPK(baOsApk);
		ret.setData(baFile);

		return ret;

	}

	/**
	 * Strips everything up to the last '/' or '\'; for example "C:\apps\a.apk" gives "a.apk". A
	 * null name gives an empty string, and a name ending in a separator also gives an empty
	 * string.
	 */
	private static String baseName(String name) {
		if (name == null) {
			return "";
		}
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(idx + 1);
	}

}
