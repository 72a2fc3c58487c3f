/*
 * Admin endpoints for dictionary entries: the list page, save, delete, paged listing, lookup by
 * type id, and combo-box option lists by type id or type name. Every data endpoint returns the
 * DictionaryService result as the response body.
 */
package net.pelvonia.oa.mvc.controller;

import com.youymi.youymiframework.data.Pager;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.controller.gen.MVCViewName;
import net.pelvonia.oa.mvc.model.entity.gen.BaDictionary;
import net.pelvonia.oa.mvc.service.DictionaryService;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * a_dictionary字典表
 */
@Controller
@RequestMapping("/system/dictionary")
public class DictionaryContorller {
	@Resource
	private DictionaryService dictionaryService;

	// 字典页面
	@RequestMapping("")
	public String dictionary() {
		// The view name comes from the MVCViewName constant, not from a literal.
		return MVCViewName.DICTIONARY_LIST.toString();
	}

	// 字典保存
	@RequestMapping("/save")
	@ResponseBody
	public Object save(BaDictionary baDictionary) {
		return dictionaryService.save(baDictionary);
	}

	// typeId查询字典
	@RequestMapping("/selectByTypeId/{id}")
	@ResponseBody
	public Object selectByTypeId(@PathVariable String id, Pager pager) {
		// The service takes the pager first and the type id second, the reverse of this method's
		// parameters.
		return dictionaryService.selectByTypeId(pager, id);
	}

	// typeId(hidden=false) 按照类型编码获取类型Type选项
	@RequestMapping("/getComboBoxByTypeId/{typeId}")
	@ResponseBody
	public Object getComboBoxByTypeId(@PathVariable String typeId) {
		return dictionaryService.getComboBoxByTypeId(typeId);
	}

	// typeName(hidden=false) 按照类型名称获取组合选择框
	@RequestMapping("/getComboBoxByTypeName/{typeName}")
	@ResponseBody
	public Object getComboBoxByTypeName(@PathVariable String typeName) {
		return dictionaryService.getComboBoxByTypeName(typeName);
	}

	// typeId(hidden=false) 按照类型编码获取组合选择框
	@RequestMapping("/getComboBoxWithValueByTypeId/{typeId}")
	@ResponseBody
	public Object getComboBoxWithValueByTypeId(@PathVariable String typeId) {
		// The "WithValue" endpoints call the same service methods as the plain combo-box
		// endpoints, passing an extra true flag.
		return dictionaryService.getComboBoxByTypeId(typeId, true);
	}

	// typeName(hidden=false) 按照类型名称获取组合选择框
	@RequestMapping("/getComboBoxWithValueByTypeName/{typeName}")
	@ResponseBody
	public Object getComboBoxWithValueByTypeName(@PathVariable String typeName) {
		return dictionaryService.getComboBoxByTypeName(typeName, true);
	}

	// 字典列表
	@RequestMapping("/list")
	@ResponseBody
	public Object list(Pager pager, Model model) {
		return dictionaryService.getDicList(pager);
	}
	// 字典删除
	@RequestMapping("/delete")
	@ResponseBody
	public Object delete(String id) {
		return dictionaryService.delete(id);
	}
}
