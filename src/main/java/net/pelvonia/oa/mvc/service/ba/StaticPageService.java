package net.pelvonia.oa.mvc.service.ba;

import java.io.File;
import java.io.OutputStream;
import java.util.Map;

/**
 * Renders a named template with the given data, either into a file at a path or into a stream the
 * caller supplies.
 */
public interface StaticPageService {

	/**
	 *  根据模板生成静态页面
	 * @param data  传递的参数
	 * @param templateName  模板名称
	 * @param outputPath   生成静态页面的路径
	 */
	public File processOutFile(Map<String, Object> data, String templateName, final String outputPath);

	/**
	 *  根据模板将页面吐入到输出流当中去
	 * @param data  数据
	 * @param templateName  模板名称
	 * @param o   输出流
	 */
	public void processOutFile(Map<String, Object> data, String templateName, OutputStream o);
}
