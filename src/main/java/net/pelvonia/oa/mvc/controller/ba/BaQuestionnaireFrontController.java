/*
 * Serves the public questionnaire flow: a paged list of active questionnaires, an entry form for
 * one questionnaire, the answer page, and the submission of answers. The answer page finds or
 * creates an answer record, tracked in the browser by a cookie named after the questionnaire id
 * whose value is the record id, and puts the record and its start time in the model. The submit
 * handler takes a record id, refuses records that already have an end time, stamps the end time,
 * stores one answer row per submitted question and deletes the cookie. All persistence goes
 * through the injected services; the controller validates, branches and builds the model.
 */
package net.pelvonia.oa.mvc.controller.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.model.entity.BaQuestionnaireQuestionAO;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaire;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireAnswer;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireQuestion;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireRecord;
import net.pelvonia.oa.mvc.model.entity.page.Pagination;
import net.pelvonia.oa.mvc.service.ba.BaQuestionnaireAnswerService;
import net.pelvonia.oa.mvc.service.ba.BaQuestionnaireOptionService;
import net.pelvonia.oa.mvc.service.ba.BaQuestionnaireQuestionService;
import net.pelvonia.oa.mvc.service.ba.BaQuestionnaireRecordService;
import net.pelvonia.oa.mvc.service.ba.BaQuestionnaireService;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 问卷
 */

@Controller
@RequestMapping("/baquestionnaire")
public class BaQuestionnaireFrontController {
	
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
	 * Holds the expected verification code that the answer handler compares against the submitted
	 * one.
	 */
	@Resource
	UserUtils userUtils;
	
	/**
	 * The service returns its page of rows and the total count as additional properties under
	 * "rows" and "total", not as the result's data.
	 */
	@RequestMapping(value = "/baquestionnaire.shtml")
	public String baquestionnaireHtml(BaQuestionnaire baQuestionnaire,Pager pager,Model model) {
		
		ServiceResult<List<BaQuestionnaire>> activeQuestionnaires = baQuestionnaireService.getActiveQuestionnaires(baQuestionnaire, pager);
		List<BaQuestionnaire> questionnaires = (List<BaQuestionnaire>)activeQuestionnaires.getAdditionalProperties("rows");
		model.addAttribute("questionnaires", questionnaires);
		
		// Casting an Object to int unboxes, so the service must store an Integer under "total" or
		// this line throws ClassCastException.
		int total = (int)activeQuestionnaires.getAdditionalProperties("total");
		// Built from the pager's index and size plus the total, and given this handler's URL so
		// the rendered page view links back here.
		Pagination pagination = new Pagination(pager.getPageIndex(),pager.getPageSize(),total);
		String url = "/baquestionnaire/baquestionnaire.shtml";
		pagination.setPageView(url);
		model.addAttribute("pageView", pagination.getPageView());

		return "/core/ba/baquestionnaire/front/baquestionnaire";
	}
	
	@RequestMapping(value = "/inputmsg.shtml")
	public String inputmsgHtml(String id,Model model) {
		
		// The questionnaire goes into the model as returned, with no null check here.
		BaQuestionnaire  questionnaire = baQuestionnaireService.getBaQuestionnaireById(id);
		model.addAttribute("questionnaire", questionnaire);
        
		return "/core/ba/baquestionnaire/front/inputmsg";
	}
	
	/**
	 * Checks run in order: questionnaire id present, verification code, questionnaire exists,
	 * personal info if required; only then is a record found or created and the question list
	 * loaded.
	 */
	@RequestMapping(value = "/aswer.shtml")
	public String aswergHtml(String verifycode,BaQuestionnaireRecord record,HttpServletRequest request,
			HttpServletResponse response,Model model) {

		// Without a questionnaire id nothing else can be looked up, so the form is shown with only
		// a failure message and no questionnaire in the model.
		if(record==null||StringUtils.isBlank(record.getQuestionnaireId())){
			model.addAttribute("msg","提交失败");
			return "/core/ba/baquestionnaire/front/inputmsg";
		}
		// Only the submitted code is lowercased before the comparison, so a mixed-case entry
		// matches if the stored code is lowercase.
		if(StringUtils.isBlank(verifycode)||!verifycode.toLowerCase().equals(userUtils.getVerifyCode())){
			// The questionnaire and submitted record go back into the model so the form can show
			// the user's entries again with the error.
			BaQuestionnaire questionnaire = baQuestionnaireService.getBaQuestionnaireById(record.getQuestionnaireId());
			model.addAttribute("questionnaire", questionnaire);
			model.addAttribute("record", record);
			model.addAttribute("msg","验证码不正确");
			return "/core/ba/baquestionnaire/front/inputmsg";
		}
		
		BaQuestionnaire  questionnaire = baQuestionnaireService.getBaQuestionnaireById(record.getQuestionnaireId());
		if(questionnaire==null){
			model.addAttribute("msg","提交失败");
			return "/core/ba/baquestionnaire/front/inputmsg";
		}
		// When needMsg is "是" (yes), name and phone are required; a blank one ends the request
		// here with no view name and no message.
		if("是".equals(questionnaire.getNeedMsg())){
			if(StringUtils.isBlank(record.getName())||StringUtils.isBlank(record.getTel())){
				return null;
			}
		}
		
		// getCookies returns null when the request has no cookies, hence the null check before the
		// loop.
		Cookie[] cookies = request.getCookies();
		// Placeholder with a null value; if no cookie with this questionnaire's id is found, the
		// null value below selects the new-record branch.
		Cookie questionnaireRecordCookie = new Cookie(questionnaire.getId(), null);
		if(cookies!=null&&cookies.length>0){
			for (Cookie cookie : cookies) {
				if(cookie.getName().equals(questionnaire.getId()))
					questionnaireRecordCookie = cookie;
			}
		}
		//判断当前是否存在该问卷的答卷记录cookie
		if(questionnaireRecordCookie.getValue() != null){
			//存在答卷记录cookie，
			String questionnaireRecordId = questionnaireRecordCookie.getValue();
			//判断记录是否存在
			BaQuestionnaireRecord existingRecord = baQuestionnaireRecordService.getRecordById(questionnaireRecordId);
			// The cookie points at a record that no longer exists, so a new record is created and
			// the same cookie is sent again carrying the new id.
			if(existingRecord == null){//cookie存在记录不存在时，新增记录并添加cookie
				record.setId(AppUtil.getUUID());
				record.setRecordIp(request.getRemoteAddr().toString());
				record.setSartTime(new Date());
				baQuestionnaireRecordService.addBaQuestionnaireRecord(record);
				questionnaireRecordCookie.setValue(record.getId());
				// 24*60*60 = 86400 seconds, so the cookie lives one day on path "/".
				questionnaireRecordCookie.setMaxAge(24*60*60);
				questionnaireRecordCookie.setPath("/");
				response.addCookie(questionnaireRecordCookie);
			}
			else if("是".equals(questionnaire.getNeedMsg())){//如果问卷需要个人信息
				// Same browser but a different name: the submitted data overwrites the existing
				// record under its id with a fresh start time, so the earlier answer session is
				// restarted.
				if(!existingRecord.getName().equals(record.getName())){
					//cookie存在记录存在但是姓名不一样时，更新记录并添加cookie
					record.setId(existingRecord.getId());
					record.setRecordIp(request.getRemoteAddr().toString());
					record.setSartTime(new Date());
					baQuestionnaireRecordService.updateBaQuestionnaireRecord(record);
					questionnaireRecordCookie.setValue(record.getId());
					questionnaireRecordCookie.setMaxAge(24*60*60);
					questionnaireRecordCookie.setPath("/");
					response.addCookie(questionnaireRecordCookie);
				}
				else{//cookie\记录\需要个人信息都存在时
					
					// Same person returning: the start time is reset only once the time limit has
					// passed. Example: timeLimit 30 gives 30*60*1000 = 1,800,000 ms; a record
					// started 40 minutes ago is reset to now, one started 20 minutes ago keeps its
					// start.
					long nowTime = new Date().getTime();
					//当前记录的开始答卷时间加问卷答卷允许时间如果小于当前时间，重置开始答卷时间
					long startTime = existingRecord.getSartTime().getTime();
					//答卷允许时间，单位毫秒
					long timeLimit = questionnaire.getTimeLimit()*60L*1000L;
					if(nowTime > (startTime+timeLimit)){
						existingRecord.setSartTime(new Date());
						baQuestionnaireRecordService.updateBaQuestionnaireRecord(existingRecord);
					}
					// The stored record replaces the submitted one, so any newly entered fields
					// are ignored.
					record = existingRecord;
				}
			}else{
				// Personal info not required: the existing record is reused unchanged and its
				// start time is never reset here.
				record = existingRecord;
			}
		}else{
			//不存在答卷记录cookie，新增一条答卷记录，记录答卷开始时间
			record.setId(AppUtil.getUUID());
			record.setRecordIp(request.getRemoteAddr().toString());
			record.setSartTime(new Date());
			baQuestionnaireRecordService.addBaQuestionnaireRecord(record);
			questionnaireRecordCookie.setValue(record.getId());
			questionnaireRecordCookie.setMaxAge(24*60*60);
			questionnaireRecordCookie.setPath("/");
			response.addCookie(questionnaireRecordCookie);
		}
		
		model.addAttribute("record", record);
		// Start time is passed as epoch milliseconds.
		model.addAttribute("startTime", record.getSartTime().getTime());
		model.addAttribute("questionnaire", questionnaire);
		
		BaQuestionnaireQuestion baQuestionnaireQuestion = new BaQuestionnaireQuestion();
		baQuestionnaireQuestion.setQuestionnaireId(record.getQuestionnaireId());
		// A fixed Pager is used instead of request paging, so all questions come from one listing
		// call.
		ServiceResult<List<BaQuestionnaireQuestionAO>> result = baQuestionnaireQuestionService.listBaQuestionnaireQuestionByPage(baQuestionnaireQuestion, new Pager(0,1000));
		List<BaQuestionnaireQuestionAO> questionnaireQuestions = (List<BaQuestionnaireQuestionAO>)result.getAdditionalProperties("rows");
		model.addAttribute("questionnaireQuestions", questionnaireQuestions);
	
		return "/core/ba/baquestionnaire/front/aswer";
	}
	
	/**
	 * synchronized serializes every submission through this controller instance, so two concurrent
	 * posts for one record cannot both pass the end-time check below before it is set.
	 */
	@RequestMapping(value = "/saveanswers.shtml")
	public synchronized void saveanswersHtml(@RequestParam(value="questionIds[]",required=false) String[] questionIds,
			@RequestParam(value="optionIds[]",required=false) String[] optionIds,
			String recordId,
			@RequestParam(value="textQuestionIds[]",required=false) String[] textQuestionIds,
			@RequestParam(value="textQuestionContents[]",required=false) String[] textQuestionContents,
			HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		// Every rejection writes a plain text message and returns; only full success writes "ok".
		if(StringUtils.isBlank(recordId)){
			response.getWriter().write("提交失败，请重新进入！");
			return ;
		}
		
		// Question ids and option ids must both be present or both absent, and the same holds for
		// the text question ids and contents below.
		if((questionIds!=null&&optionIds==null)||(questionIds==null&&optionIds!=null)){
			response.getWriter().write("提交失败，请重新进入！");
			return ;
		}
		
		if((textQuestionIds!=null&&textQuestionContents==null)||(textQuestionIds==null&&textQuestionContents!=null)){
			response.getWriter().write("提交失败，请重新进入！");
			return ;
		}
		
		// Arrays are paired by index, so their lengths must match: questionIds[i] is answered by
		// optionIds[i].
		if(questionIds!=null&&optionIds!=null&&questionIds.length!=optionIds.length){
			response.getWriter().write("提交失败，请重新进入！");
			return ;
		}
		
		if(textQuestionIds!=null&&textQuestionContents!=null&&textQuestionIds.length!=textQuestionContents.length){
			response.getWriter().write("提交失败，请重新进入！");
			return ;
		}
		
		BaQuestionnaireRecord record = baQuestionnaireRecordService.getRecordById(recordId);
		if(record==null){
			response.getWriter().write("提交失败，请重新进入！");
			return ;
		}
		// A set end time means this record was already submitted, so a second submission is
		// refused.
		if(record.getEndTime()!=null){
			response.getWriter().write("提交失败，请清除浏览器缓存重新进入！");
			return ;
		}
		//更新答卷记录中的提交时间
		BaQuestionnaireRecord baQuestionnaireRecord = new BaQuestionnaireRecord();
		// The end time is written before the answers, so a retry after a failure partway through
		// is refused by the check above.
		baQuestionnaireRecord.setId(recordId);
		baQuestionnaireRecord.setEndTime(new Date());
		baQuestionnaireRecordService.updateBaQuestionnaireRecord(baQuestionnaireRecord);

		// Text answers store content with no option; choice answers below store an option id with
		// no content. Each row gets a new UUID.
		if(textQuestionIds!=null){
			for(int i=0;i<textQuestionIds.length;i++){
				BaQuestionnaireAnswer baQuestionnaireAnswer = new BaQuestionnaireAnswer();
				baQuestionnaireAnswer.setContent(textQuestionContents[i]);
				baQuestionnaireAnswer.setId(AppUtil.getUUID());
				baQuestionnaireAnswer.setOptionId(null);
				baQuestionnaireAnswer.setQuestionId(textQuestionIds[i]);
				baQuestionnaireAnswer.setQuestionnaireId(record.getQuestionnaireId());
				baQuestionnaireAnswer.setRecordId(recordId);
				baQuestionnaireAnswerService.addBaQuestionnaireAnswer(baQuestionnaireAnswer);
			}
		}
		if(questionIds!=null){
			for(int i=0;i<questionIds.length;i++){
				BaQuestionnaireAnswer baQuestionnaireAnswer = new BaQuestionnaireAnswer();
				baQuestionnaireAnswer.setContent(null);
				baQuestionnaireAnswer.setId(AppUtil.getUUID());
				baQuestionnaireAnswer.setOptionId(optionIds[i]);
				baQuestionnaireAnswer.setQuestionId(questionIds[i]);
				baQuestionnaireAnswer.setQuestionnaireId(record.getQuestionnaireId());
				baQuestionnaireAnswer.setRecordId(recordId);
				baQuestionnaireAnswerService.addBaQuestionnaireAnswer(baQuestionnaireAnswer);
			}
		}
		//答卷结束，重置掉cookie
		Cookie questionnaireRecordCookie = new Cookie(record.getQuestionnaireId(), "");
		questionnaireRecordCookie.setMaxAge(0);
		questionnaireRecordCookie.setPath("/");
		response.addCookie(questionnaireRecordCookie);
		
		response.getWriter().write("ok");
		
	}
}
