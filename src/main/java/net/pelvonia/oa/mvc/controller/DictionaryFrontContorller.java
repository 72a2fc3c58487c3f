/*
 * Public endpoint outside /system that returns dictionary combo-box options by type name. It calls
 * the same service method as the admin controller's matching endpoint.
 */
package net.pelvonia.oa.mvc.controller;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.service.DictionaryService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * a_dictionary前端
 */
@Controller
@RequestMapping("/dictionary")
public class DictionaryFrontContorller {
	@Resource
	private DictionaryService dictionaryService;

	// typeName(hidden=false) 按照类型名称获取组合选择框
	@RequestMapping("/getComboBoxByTypeName/{typeName}")
	@ResponseBody
	public Object getComboBoxByTypeName(@PathVariable String typeName) {
		return dictionaryService.getComboBoxByTypeName(typeName);
	}
}
