/*
 * Drives the exam flow under /system/exampartake: listing subjects, rendering a paper, submitting
 * answers for marking, and the admin path for reviewing and saving manual marks. Page handlers put
 * one service result into a ModelAndView under a fixed attribute name, while the submit handlers
 * hand the raw request parameters to ExamPartakeService.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import net.pelvonia.oa.mvc.model.entity.gen.BaExamResultRecord;
import net.pelvonia.oa.mvc.service.ba.ExamPartakeService;
import net.pelvonia.oa.mvc.service.ba.ExamService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 练习控制器
 * */

@Controller
@RequestMapping("/system/exampartake")
public class SystemExamPartakeController {

	@Resource
	private ExamPartakeService examPartakeService;
	@Resource
	private ExamService examService;

	@ResponseBody
	@RequestMapping("index")
	public ModelAndView partakelist(){

		ModelAndView model = new ModelAndView();

		model.addObject("baExamSubjectlist", examPartakeService.partakesearch());

		model.setViewName("/core/ba/exam/partakelist");
		return model;
	}

	@ResponseBody
	@RequestMapping("partakexam")
	public ModelAndView partakexam(String sid){

		ModelAndView model = new ModelAndView();

		// sid selects what examing loads, and the result is exposed to the exampaper view under
		// this one attribute.
		model.addObject("baExamSubjectAndQuestionAndOptionExt", examPartakeService.examing(sid));

		model.setViewName("/core/ba/exam/exampaper");
		return model;
	}

	@ResponseBody
	@RequestMapping("review")
	public ServiceResult<Object> examreview(HttpServletRequest req){

		// The servlet parameter map cannot be modified, so its entries are copied into a HashMap
		// before sid is removed.
		Map servletparams=req.getParameterMap();
		Map<String, String[]> params=new HashMap<>();
		params.putAll(servletparams);
		String IPaddress = req.getRemoteAddr();

		// Only the first sid value is used; a request without sid makes get return null and
		// indexing it throws NullPointerException.
		String [] sidValues = params.get("sid");
		StringBuilder SID = new StringBuilder();
		SID.append(sidValues[0]);
		String sid = SID.toString();
		params.remove("sid");
		// After the removal the map holds every other submitted parameter, which examarking
		// receives together with the client address and the sid.
		return examPartakeService.examarking(params, IPaddress, sid);

	}

	//管理员人工阅卷：待批阅的竞答记录
	@ResponseBody
	@RequestMapping("readoverlist")
	public ServiceResult<List<BaExamResultRecord>> readoverlist(Pager pager,BaExamResultRecord baExamResultRecord){
		return examPartakeService.getExamList(pager, baExamResultRecord);
	}

	@ResponseBody
	@RequestMapping("readover")
	public ModelAndView readover(String rid){

		ModelAndView model = new ModelAndView();

		model.addObject("baExamExt", examPartakeService.findExamPaper(rid));

		model.setViewName("/core/ba/exam/readover");
		return model;
	}

	@ResponseBody
	@RequestMapping("readoverSave")
	public ServiceResult<Object> readoverSave(HttpServletRequest req){

		Map<String, String[]> params=new HashMap<>();
		// Copied for the same reason as in examreview; here every parameter, with nothing removed,
		// goes to readoverSave.
		params.putAll(req.getParameterMap());
		return examPartakeService.readoverSave(params);
	}


}
