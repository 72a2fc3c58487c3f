/*
 * Maps the admin exam pages and endpoints under /system/exam. Page handlers fill a model from
 * ExamService and return a view name; the other handlers return the service's result as the
 * response body. Subjects and their questions are created, edited, enabled, disabled and deleted
 * here, and analysisExam unpacks a map of statistics into separate model attributes.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.entity.gen.BaExamQuestion;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamSubject;
import net.pelvonia.oa.mvc.service.ba.ExamService;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/system/exam")
public class ExamController {

	@Resource
	private ExamService examService;
	
	@RequestMapping(value = "/{fileName}.html")
	public String HTML(@PathVariable String fileName) {
		// Only letters, digits, underscore and hyphen may form the view name, so a value such as
		// "a.b" cannot alter the view path and falls back to the error view; "intro-1" maps to
		// /core/ba/exam/intro-1.
		if (fileName == null || !fileName.matches("[A-Za-z0-9_\\-]+")) {
			return "/errors/error";
		}
		return "/core/ba/exam/"+fileName;
	}
	
	@RequestMapping(value = "/check")
	public String check(String id,Model model){
		// The same lookup feeds the read-only check view and the edit view below.
		model.addAttribute("exam", examService.check(id));
		return "/core/ba/exam/checkExam";
	}
	
	@RequestMapping(value="/edit")
	public String edit(String id,Model model){
		model.addAttribute("exam", examService.check(id));
		return "/core/ba/exam/editExam";
	}
	
	@ResponseBody
	@RequestMapping(value="/delete")
	public String delete(String id,Model model){
		return examService.delete(id);
	}
	
	@RequestMapping(value="/analysisExam")
	public String analysisExam(String id,Model model){
		// The service returns statistics in a map; each value is cast to the type this handler
		// expects, and "participants" must be an Integer for the int unboxing to succeed.
		Map<String, Object> result = examService.analysisExam(id);
		BaExamSubject examSubject = (BaExamSubject)result.get("examSubject");
		int participants = (int)result.get("participants");
		String average = (String)result.get("average");
		List<BaExamQuestion> BaExamQuestionList = (List<BaExamQuestion>)result.get("BaExamQuestionList");
		model.addAttribute("examSubject",examSubject);
		model.addAttribute("participants",participants);
		model.addAttribute("average",average);
		model.addAttribute("BaExamQuestionList",BaExamQuestionList);
		return "/core/ba/exam/analysisExam";
	}
	
	@ResponseBody
	@RequestMapping(value = "/saveQuestion")
	public BaExamQuestion saveQuestion(BaExamQuestion examQuestion,
			@RequestParam(value="content[]",required=false) String[] content,
			@RequestParam(value="trueAnswer[]",required=false) String[] trueAnswer){
		// Both arrays are optional and arrive as null when the request omits them.
		return examService.saveQuestion(examQuestion, content, trueAnswer);
	}
	
	@ResponseBody
	@RequestMapping(value = "/deleteQuestion")
	public String deleteQuestion(String id){
		return examService.deleteQuestion(id);
	}
	
	@ResponseBody
	@RequestMapping(value="/setIndex")
	public String setIndex(BaExamQuestion examQuestion){
		return examService.setIndex(examQuestion);
	}
	
	/**
	 * index
	 */
	@RequestMapping(value = "")
	public String index(Model model,Pager pager) {
		return "/core/ba/exam/sSubjectlist";
		
	}
	
	/**
	 * list subjects
	 */
	@ResponseBody
	@RequestMapping("sSubjectlist")
	public ResponseEntity<Object> subjectlist(Pager pager,BaExamSubject baExamSubject) {
		// text/plain with no-cache stops the browser from reusing a cached subject list.
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_PLAIN);
		headers.setCacheControl("no-cache");
		return new ResponseEntity<Object>(examService.searchExam(pager,baExamSubject), headers, HttpStatus.OK);
	}
	
	@ResponseBody
	@RequestMapping("saveSubject")
	public ServiceResult<Object> subjectinsert(BaExamSubject baExamSubject){
		return examService.insertExamSubject(baExamSubject);
	}
	
	@ResponseBody
	@RequestMapping("sSubjectdetail")
	public ModelAndView subjectdetail(String sId){
		
		ModelAndView model = new ModelAndView();
		// Same subject lookup as the edit view below; only the view and the extra tabsid differ.
		model.addObject("baExamSubjectAndQuestionAndOptionExt", examService.searchExamSubject(sId));
		model.setViewName("/core/ba/exam/sSubjectdetail");
		return model;
	}
	
	@ResponseBody
	@RequestMapping("sQuestiontoEdit")
	public ModelAndView subjectedit(String sId,String tabsid){
		
		ModelAndView model = new ModelAndView();
		model.addObject("baExamSubjectAndQuestionAndOptionExt", examService.searchExamSubject(sId));
		// tabsid is passed through unchanged for the view.
		model.addObject("tabsid", tabsid);
		model.setViewName("/core/ba/exam/sQuestionedit");
		return model;
	}
	
	@ResponseBody
	@RequestMapping("sQuestionAdd")
	public ServiceResult<Object> questionadd(String sid,String questionType,String question,String score,String[] answer,String[] content){
		// Score arrives as a String, and answer and content are parallel arrays whose pairing the
		// service handles.
		return examService.addExamQuestion(sid, questionType, question, score, answer, content);
	}
	
	@ResponseBody
	@RequestMapping("sQuestionEdit")
	public ServiceResult<Object> questionupdate(String qid,String questionType,String question,String score,String[] answer,String[] oid,String[] content){
		// Like question add, plus oid, the option ids whose pairing the service handles.
		return examService.updateExamQuestion(qid, questionType, question, score, answer, oid, content);
	}
	
	@ResponseBody
	@RequestMapping("sSubjectchangtoenable")
	public ServiceResult<Object> changenable(String sid){
		// Enable and disable are separate endpoints, each taking only the subject id.
		return examService.changetoenable(sid);
	}
	
	@ResponseBody
	@RequestMapping("sSubjectchangtodisenable")
	public ServiceResult<Object> changedisenable(String sid){
		return examService.changetodisenable(sid);
	}
	
	@ResponseBody
	@RequestMapping("sQuestiondelete")
	public ServiceResult<Object> questiondelete(String qid,String questionType){
		// The question type is passed along with the id to the delete.
		return examService.deleteExamQuestion(qid, questionType);
	}
	
	
	
}
