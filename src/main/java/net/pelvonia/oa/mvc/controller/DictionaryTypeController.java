/*
 * Admin endpoints for dictionary types: an entry page plus save, paged list and delete, each
 * delegating to DictionaryTypeService.
 */
package net.pelvonia.oa.mvc.controller;

import com.youymi.youymiframework.data.Pager;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.entity.gen.BaDictionaryType;
import net.pelvonia.oa.mvc.service.DictionaryTypeService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * a_dictionary_type 字典类别表格
 */
@Controller
@RequestMapping("/system/dictionaryType")
public class DictionaryTypeController {
	@Resource
	private DictionaryTypeService dictionaryTypeService;

	// 入口
	@RequestMapping("/index")
	public String index(BaDictionaryType baDictionaryType) {
		// The bound parameter is not read; the same fixed view is always returned.
		return "core/ba/dictionary/index";
	}

	// 保存
	@RequestMapping("/save")
	@ResponseBody
	public Object save(BaDictionaryType baDictionaryType) {
		return dictionaryTypeService.save(baDictionaryType);
	}

	// 查询类别列表
	@RequestMapping("/list")
	@ResponseBody
	public Object list(Pager pager, BaDictionaryType baDictionaryType) {
		// The bound type object goes to the service together with the pager for the listing.
		return dictionaryTypeService.getDicList(pager, baDictionaryType);
	}

	// 删除
	@RequestMapping("/delete")
	@ResponseBody
	public Object delete(String id) {
		return dictionaryTypeService.delete(id);
	}

}
