/*
 * Spring MVC controller for the back-office questionnaire screens: page handlers fill a Model from
 * the five injected services and return a view path, while the .do endpoints bind request fields
 * into entities, call one service and write its message string, or a small JSON object, straight
 * into the response. Ids for new questionnaires, questions and options are generated here with
 * AppUtil.getUUID() before the service is called. Each question list is requested with a fixed new
 * Pager(0,1000), and the list is read from the result's "rows" additional property.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import net.pelvonia.oa.mvc.model.entity.BaQuestionnaireQuestionAO;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaire;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireAnswer;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireOption;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireQuestion;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireRecord;
import net.pelvonia.oa.mvc.service.ba.BaQuestionnaireAnswerService;
import net.pelvonia.oa.mvc.service.ba.BaQuestionnaireOptionService;
import net.pelvonia.oa.mvc.service.ba.BaQuestionnaireQuestionService;
import net.pelvonia.oa.mvc.service.ba.BaQuestionnaireRecordService;
import net.pelvonia.oa.mvc.service.ba.BaQuestionnaireService;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every mapping below is relative to /system/baquestionnaireback.
 */
@Controller
@RequestMapping("/system/baquestionnaireback")
public class BaQuestionnaireBackController {
	@Resource
	BaQuestionnaireService baQuestionnaireService;
	@Resource
	BaQuestionnaireOptionService baQuestionnaireOptionService;
	@Resource
	BaQuestionnaireQuestionService baQuestionnaireQuestionService;
	@Resource
	BaQuestionnaireRecordService baQuestionnaireRecordService;
	@Resource
	BaQuestionnaireAnswerService baQuestionnaireAnswerService;
	
	/**
	 * Returns the list view without adding anything to the model.
	 */
	@RequestMapping("/baquestionnaire.html")
	public String baquestionnaireHtml(String id,Model model){
		return "/core/ba/baquestionnaire/back/baquestionnaire";		
	}
	/**
	 * The questionnaireId is handed to the record view unchanged.
	 */
	@RequestMapping("/baquestionnairerecord.html")
	public String baquestionnairerecordHtml(String questionnaireId,Model model){
		model.addAttribute("questionnaireId", questionnaireId);
		return "/core/ba/baquestionnaire/back/baquestionnairerecord";
	}
	/**
	 * Builds the read-only view of one filled-in record: its questionnaire, all of that
	 * questionnaire's questions, and the record's answers grouped by question.
	 */
	@RequestMapping("/baquestionnaireaswer.html")
	public String baquestionnaireaswerHtml(String recordId,Model model){
		BaQuestionnaireRecord record = baQuestionnaireRecordService.getRecordById(recordId);
		// The record goes into the model before the null check, so the fallback view also receives
		// it, as null.
		model.addAttribute("record", record);
		// Returning early here keeps the later calls from dereferencing a missing record.
		if(record == null){
			return "/core/ba/baquestionnaire/back/baquestionnairerecord";			
		}
		BaQuestionnaireQuestion baQuestionnaireQuestion = new BaQuestionnaireQuestion();
		baQuestionnaireQuestion.setQuestionnaireId(record.getQuestionnaireId());
		ServiceResult<List<BaQuestionnaireQuestionAO>> result = baQuestionnaireQuestionService.listBaQuestionnaireQuestionByPage(baQuestionnaireQuestion, new Pager(0,1000));
		List<BaQuestionnaireQuestionAO> questionnaireQuestions = (List<BaQuestionnaireQuestionAO>) result.getAdditionalProperties("rows");
		model.addAttribute("questionnaireQuestions", questionnaireQuestions);
		
		List<BaQuestionnaireAnswer> aswers = baQuestionnaireAnswerService.getAnswerByRecordId(recordId);
		// Maps a question id to the answer values for that question. For example, answers (q1, o1,
		// blank), (q1, o2, blank) and (q2, blank, "text") give {q1=[o1, o2], q2=[text]}.
		Map<String, List<String>> aswerMaps = new HashMap<>();
		for(BaQuestionnaireAnswer answer : aswers){
			List<String> optionList = aswerMaps.get(answer.getQuestionId());
			// The list is created on the first answer seen for a question, so a question can map
			// to an empty list when none of its answers qualify below.
			if(optionList == null){
				optionList = new ArrayList<String>();
				aswerMaps.put(answer.getQuestionId(), optionList);
			}
			// Only one of the two fields may be filled. An answer that has both an option id and
			// content, or neither, adds nothing.
			if( !StringUtils.isBlank(answer.getOptionId()) && StringUtils.isBlank(answer.getContent())){//是选项
				optionList.add(answer.getOptionId());
			}else if(StringUtils.isBlank(answer.getOptionId()) && !StringUtils.isBlank(answer.getContent())){//填空
				optionList.add(answer.getContent());
			}
		}
		model.addAttribute("aswerMaps", aswerMaps);
		System.out.println(aswerMaps.toString());
		
		// The questionnaire is looked up through the record rather than a request parameter.
		BaQuestionnaire questionnaire = baQuestionnaireService.getBaQuestionnaireById(record.getQuestionnaireId());
		model.addAttribute("questionnaire", questionnaire);
		return "/core/ba/baquestionnaire/back/baquestionnaireaswer";
	}
	
	@ResponseBody
	@RequestMapping("/baquestionnaire/listByPage.do")
	public ServiceResult<List<BaQuestionnaire>> listBaQuestionnaireByPage(BaQuestionnaire baQuestionnaire, Pager pager){
		return baQuestionnaireService.listBaQuestionnaireByPage(baQuestionnaire, pager);
	}
	/**
	 * The id is set here, so any id sent by the client is overwritten. The response is the
	 * service's plain message string.
	 */
	@RequestMapping("/baquestionnaire/add.do")
	public void addBaQuestionnaire(BaQuestionnaire baQuestionnaire,HttpServletResponse response) throws IOException{
		String id = AppUtil.getUUID();
		baQuestionnaire.setId(id);
		String msg = baQuestionnaireService.addBaQuestionnaire(baQuestionnaire);
		response.getWriter().write(msg);
	}
	/**
	 * The bound entity goes to the service as is, with no checks here.
	 */
	@RequestMapping("/baquestionnaire/update.do")
	public void updateBaQuestionnaire(BaQuestionnaire baQuestionnaire,HttpServletResponse response) throws IOException{
		String msg = baQuestionnaireService.updateBaQuestionnaire(baQuestionnaire);
		response.getWriter().write(msg);
	}
	@RequestMapping("/baquestionnaire/delete.do")
	public void deletBaQuestionnaire(String id,HttpServletResponse response) throws IOException{
		String msg = baQuestionnaireService.deletBaQuestionnaire(id);
		response.getWriter().write(msg);
	}
	
	/**
	 * The bound question acts as the listing filter, and its questionnaireId also loads the
	 * questionnaire shown on the editing page.
	 */
	@RequestMapping("/baquestionnairequestion.do")
	public String baquestionnairequestionHtml(BaQuestionnaireQuestion baQuestionnaireQuestion,Model model){
		ServiceResult<List<BaQuestionnaireQuestionAO>> result = baQuestionnaireQuestionService.listBaQuestionnaireQuestionByPage(baQuestionnaireQuestion, new Pager(0,1000));
		List<BaQuestionnaireQuestionAO> questionnaireQuestions = (List<BaQuestionnaireQuestionAO>) result.getAdditionalProperties("rows");
		model.addAttribute("questionnaireQuestions", questionnaireQuestions);
		
		BaQuestionnaire questionnaire = baQuestionnaireService.getBaQuestionnaireById(baQuestionnaireQuestion.getQuestionnaireId());
		model.addAttribute("questionnaire", questionnaire);
		return "/core/ba/baquestionnaire/back/baquestionnairequestion";
	}
	
	/**
	 * Same question listing as the editing page, plus the statistics from analysisResult.
	 */
	@RequestMapping("/baquestionnaireanalysis.do")
	public String baquestionnaireanalysisHtml(BaQuestionnaireQuestion baQuestionnaireQuestion,Model model){
		BaQuestionnaire questionnaire = baQuestionnaireService.getBaQuestionnaireById(baQuestionnaireQuestion.getQuestionnaireId());
		model.addAttribute("questionnaire", questionnaire);
		
		ServiceResult<List<BaQuestionnaireQuestionAO>> result = baQuestionnaireQuestionService.listBaQuestionnaireQuestionByPage(baQuestionnaireQuestion, new Pager(0,1000));
		List<BaQuestionnaireQuestionAO> questionnaireQuestions = (List<BaQuestionnaireQuestionAO>) result.getAdditionalProperties("rows");
		model.addAttribute("questionnaireQuestions", questionnaireQuestions);
		Map<String, Integer> analysisMap = baQuestionnaireQuestionService.analysisResult(baQuestionnaireQuestion.getQuestionnaireId());
		// The map is serialized to a JSON string so the view can embed it directly, not iterate it
		// as a model object.
		model.addAttribute("analysisMap", JSONObject.valueToString(analysisMap));
		
		return "/core/ba/baquestionnaire/back/baquestionnaireanalysis";
	}
	
	
	/**
	 * Always answers with JSON {msg, id}. On failure id is empty; on success it is the newly
	 * generated UUID, so the page can refer to the new question.
	 */
	@RequestMapping("/baquestionnairequestion/add.do")
	public void addBaQuestionnaireQuestion(BaQuestionnaireQuestion baQuestionnaireQuestion,HttpServletResponse response) throws IOException{
		// A question without a questionnaireId is rejected before any id is generated or the
		// service is called.
		if(baQuestionnaireQuestion == null || StringUtils.isBlank(baQuestionnaireQuestion.getQuestionnaireId())){
			Map<String,String> map = new HashMap<>();
			map.put("msg", "添加失败！");
			map.put("id", "");
			response.getWriter().write(JSONObject.valueToString(map));
			return;
		}
		String id = AppUtil.getUUID();
		baQuestionnaireQuestion.setId(id);
		String msg = baQuestionnaireQuestionService.addBaQuestionnaireQuestion(baQuestionnaireQuestion);
		Map<String,String> map = new HashMap<>();
		map.put("msg", msg);
		map.put("id", id);
		response.getWriter().write(JSONObject.valueToString(map));
	}
	
	@RequestMapping("/baquestionnairequestion/update.do")
	public void updateBaQuestionnaireQuestion(BaQuestionnaireQuestion question,@RequestParam("options[]")String[] options,HttpServletResponse response) throws IOException{
		// Questions of type 1 or 2 need at least two options. Other types pass with any number,
		// including zero.
		if( question == null || StringUtils.isBlank(question.getId()) || options == null || ( ( question.getType() == 1 || question.getType() == 2) && options.length < 2) ){
			response.getWriter().write("保存失败！");
			return;
		}
		
		Set<String> optionSet = new HashSet<>();
		// Stops at the first blank entry, so no later entry is checked.
		for(String string : options){
			if(StringUtils.isBlank(string)){
				response.getWriter().write("选项内容不能为空");
				return;
			}
			optionSet.add(string);
		}
		// Duplicates are found by comparing the set size with the array length. For example,
		// ["A","B","A"] gives a set of 2 against a length of 3 and is rejected.
		if(optionSet.size() != options.length){
			response.getWriter().write("不能有两个相同的选项，请重新编辑。");
			return;
		}
		
		// Builds completely new option rows on every save, each with a fresh UUID. orderIndex
		// follows the array position, so ["A","B"] become A with index 0 and B with index 1.
		List<BaQuestionnaireOption> baQuestionnaireOptions = new ArrayList<BaQuestionnaireOption>();
		for (int i = 0; i < options.length; i++) {
			BaQuestionnaireOption option = new BaQuestionnaireOption();
			option.setId(AppUtil.getUUID());
			option.setQuestionId(question.getId());
			option.setContent(options[i]);
			option.setOrderIndex(i);
			baQuestionnaireOptions.add(option);
		}
		// The question and its new option list travel to the service together as one AO.
		BaQuestionnaireQuestionAO baQuestionnaireQuestionAO = new BaQuestionnaireQuestionAO(question);
		baQuestionnaireQuestionAO.setQuestionnaireOptions( baQuestionnaireOptions);
			
		String msg = baQuestionnaireQuestionService.updateBaQuestionnaireQuestion(baQuestionnaireQuestionAO);
		response.getWriter().write(msg);
	}
	
	@RequestMapping("/baquestionnairequestion/delete.do")
	public void deletBaQuestionnaireQuestion(String id,HttpServletResponse response) throws IOException{
		String msg = baQuestionnaireQuestionService.deletBaQuestionnaireQuestion(id);
		response.getWriter().write(msg);
	}
	/**
	 * The ids come in the order the page wants. Turning that order into stored indexes is left to
	 * saveOrderIndex.
	 */
	@RequestMapping("/baquestionnairequestion/saveOrderIndex.do")
	public void saveOrderIndex(@RequestParam("ids[]")String[] ids,HttpServletResponse response) throws IOException{
		String msg = baQuestionnaireQuestionService.saveOrderIndex(ids);
		response.getWriter().write(msg);
	}
	/**
	 * Option listing returns the service result unchanged as the response body.
	 */
	@ResponseBody
	@RequestMapping("/baquestionnaireoption/listByPage.do")
	public ServiceResult<List<BaQuestionnaireOption>> listBaQuestionnaireOptionByPage(BaQuestionnaireOption baQuestionnaireOption, Pager pager){
		return baQuestionnaireOptionService.listBaQuestionnaireOptionByPage(baQuestionnaireOption, pager);
	}
	/**
	 * As with questionnaires, the server-generated id replaces any id sent by the client.
	 */
	@RequestMapping("/baquestionnaireoption/add.do")
	public void addBaQuestionnaireOption(BaQuestionnaireOption baQuestionnaireOption,HttpServletResponse response) throws IOException{
		String id = AppUtil.getUUID();
		baQuestionnaireOption.setId(id);
		String msg = baQuestionnaireOptionService.addBaQuestionnaireOption(baQuestionnaireOption);
		response.getWriter().write(msg);
	}
	@RequestMapping("/baquestionnaireoption/update.do")
	public void updateBaQuestionnaireOption(BaQuestionnaireOption baQuestionnaireOption,HttpServletResponse response) throws IOException{
		String msg = baQuestionnaireOptionService.updateBaQuestionnaireOption(baQuestionnaireOption);
		response.getWriter().write(msg);
	}
	/**
	 * The id goes to the service as received, with no blank check here.
	 */
	@RequestMapping("/baquestionnaireoption/delete.do")
	public void deletBaQuestionnaireOption(String id,HttpServletResponse response) throws IOException{
		String msg = baQuestionnaireOptionService.deletBaQuestionnaireOption(id);
		response.getWriter().write(msg);
	}
	/**
	 * Record listing used by the record view, filtered by whatever record fields are bound, such
	 * as questionnaireId.
	 */
	@ResponseBody
	@RequestMapping("/baquestionnairerecord/listByPage.do")
	public ServiceResult<List<BaQuestionnaireRecord>> listBaQuestionnaireRecordByPage(BaQuestionnaireRecord baQuestionnaireRecord, Pager pager){
		return baQuestionnaireRecordService.listBaQuestionnaireRecordByPage(baQuestionnaireRecord, pager);
	}
	
	
	

}
