/*
 * Receives an optional image upload, stores it in the web application's upload folder under a
 * generated name, and answers with JSON that gives the file's relative path and its URL under the
 * context path.
 */
package net.pelvonia.oa.mvc.controller.ba;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping(value = "/voteBack")
public class VoteUploadController {

	@RequestMapping(value = "/upload/uploadPic.do")
	public void uploadPic(@RequestParam(required = false) MultipartFile pic, HttpServletRequest request,
			HttpServletResponse response) throws Exception, IOException {

		// 自动生成图片名称

		String name = new String();

		// 生成固定的时间戳格式
		DateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// The name is a 17-digit millisecond timestamp followed by three random digits from 0 to
		// 9, 20 characters in all, so two uploads in the same millisecond still differ unless
		// their digits match.
		name = format.format(new Date());
		for (int i = 0; i <= 2; i++) {
			Random r = new Random();
			name = name + r.nextInt(10);// 后拼接3位数字
		}

		// 获取上传文件的扩展名，只收图片
		String ext = pic == null ? "" : FilenameUtils.getExtension(pic.getOriginalFilename());
		// A missing file gives an empty extension and fails this check, so transferTo is never
		// reached with null. The check ignores case, but the saved name keeps the original case,
		// e.g. PHOTO.JPG is stored with .JPG.
		if (!Arrays.asList("jpg", "jpeg", "png", "gif", "bmp").contains(ext.toLowerCase())) {
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write(new JSONObject().put("succeed", false).put("msg", "请上传jpg、png、gif或bmp图片").toString());
			return;
		}
		// 设置上传路径
		String path = "/upload/" + name + "." + ext;

		// 拼接获得url
		String url = request.getSession().getServletContext().getRealPath("") + path;
		// 使用MultipartFile的transferTo()方法将上传的文件保存
		pic.transferTo(new File(url));
		JSONObject json = new JSONObject();
		// JSONObject.append puts each value inside a JSON array, so the body has the form
		// {"path":["/upload/..."],"url":[...]} rather than plain strings, and unlike the error
		// reply it has no succeed key.
		json.append("path", path);
		json.append("url", request.getContextPath() + path);

		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(json.toString());

	}

}
