/*
 * Runs the front-end quiz flow. It lists open papers, records in the HTTP session when the user
 * opens a paper, and auto-grades the submitted answers. Choice questions are scored immediately;
 * subjective ones are flagged for manual marking. Admin methods then list flagged records, load a
 * record with its paper, and save manual scores. Saving recomputes the total and clears the flag.
 * examing must run before examarking in the same session, because the start time stored by the
 * first is consumed by the second.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpSession;

import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.model.dao.gen.BaExamOptionMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaExamQuestionMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaExamResultDetailMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaExamResultRecordMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaExamSubjectMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserMapper;
import net.pelvonia.oa.mvc.model.entity.BaExamExt;
import net.pelvonia.oa.mvc.model.entity.BaExamResultrecordAndResultdetailExt;
import net.pelvonia.oa.mvc.model.entity.BaExamSubjectAndQuestionAndOptionExt;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamQuestion;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamResultDetail;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamResultDetailExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamResultRecord;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamResultRecordExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamSubject;
import net.pelvonia.oa.mvc.model.entity.gen.BaExamSubjectExample;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ExamPartakeService {
	
	@Resource
	private BaExamSubjectMapper baExamSubjectMapper;
	
	@Resource
	private BaExamQuestionMapper baExamQuestionMapper;
	
	@Resource
	private BaExamOptionMapper baExamOptionMapper;
	
	@Resource
	private BaExamResultRecordMapper baExamResultRecordMapper;
	
	@Resource
	private BaExamResultDetailMapper baExamResultDetailMapper;
	
	@Resource
	private HttpSession session;
	
	@Resource
	private BaUserMapper baUserMapper;
	
	@Resource
	private UserUtils userUtils;
	
	@Resource
	private ExamService examService;
	
	//前台竞答，显示可竞答的试卷
	public List<BaExamSubject> partakesearch() {
	    //查询当前用户是否为游客
		String userType = "";
		// A user without an id gets type "1", anyone else "2". Papers whose usertype equals that
		// value are excluded, so a guest never sees papers marked "1". Only status "0" papers
		// whose date window contains the current moment are returned.
		if(userUtils.getCurrentUser().getId()==null){
			userType="1";
		}else{
			userType="2";
		}
		//时间判断
		BaExamSubjectExample baExamSubjectExample = new BaExamSubjectExample();
		baExamSubjectExample.createCriteria().andUsertypeNotEqualTo(userType)
		                                     .andStatusEqualTo("0")
		                                     .andStartDateLessThanOrEqualTo(new Date())
		                                     .andEndDateGreaterThanOrEqualTo(new Date());
		baExamSubjectExample.setOrderByClause("fcreate_date desc");
		return baExamSubjectMapper.selectByExample(baExamSubjectExample);
	}
	
	
	//前台竞答，点击试卷，显示试卷的试题
	public BaExamSubjectAndQuestionAndOptionExt examing(String sid) {
		// The start time stored here is read and removed by examarking. A submission without a
		// preceding visit to the paper is therefore rejected.
		session.setAttribute("userstarttime", new Date());
		
		return examService.searchExamSubject(sid);
	}
	
	
	//前台竞答，系统自主批阅
	public ServiceResult<Object> examarking(Map<String, String[]> params, String IPaddress, String sid) {
		// A null params map or a blank IP or paper id throws instead of returning a failed result.
		if(params == null||StringUtils.isBlank(IPaddress)||StringUtils.isBlank(sid)){
			throw new RuntimeException("缺少必要参数导致无法处理");
		}
		ServiceResult<Object> Result=new ServiceResult<Object>();
		Date userstarttime = (Date) session.getAttribute("userstarttime");
		// The attribute is removed straight away, so a second submit of the same attempt finds no
		// start time and is refused.
		session.removeAttribute("userstarttime");
		//没有开始答题时间，说明未进入试卷或已交过卷
		if(userstarttime == null){
			Result.setSucceed(false);
			Result.setMsg("您未进入试卷或已交过卷,本次竞答视为无效!");
			return Result;
		}
		Date nowtime = new Date();
		//计算确定用时多少分钟以备对比卷面要求
		new Double(Math.rint((nowtime.getTime()- userstarttime.getTime())/(1000*60))).intValue();				
		String resultrecordid = AppUtil.getUUID();
		int score = 0;
		int signal = 0;
		//根据试卷params表中每道试题的值，得到每道试题成绩，不能自动批阅的成绩为0
		for(String key : params.keySet()){
			String[] values = params.get(key);		
			StringBuilder sb = new StringBuilder();
			for(int i=0;i<values.length;i++) {
				sb.append(values[i]);
			}
			String value = sb.toString();  //该题目用户的选择或填写值
			//记录用户卷面各题答案
			if(StringUtils.isNotBlank(value)){
			BaExamResultDetail baExamResultDetail = new BaExamResultDetail();
			baExamResultDetail.setId(AppUtil.getUUID());
			baExamResultDetail.setResultId(resultrecordid);
			baExamResultDetail.setQuestionId(key);
			baExamResultDetail.setAnswerRecord(value);
			//获取问题得到该道试题的情况，并打分
			BaExamQuestion baExamQuestion = baExamQuestionMapper.selectByPrimaryKey(key);
			// Choice types 1 and 2 must match the stripped answer exactly, including order. A
			// match adds the question's score and increments its rightNum (null counts as 0).
			// Types 3 and 4 keep a null scoreDetail and set signal to 1 for manual marking. The
			// question must exist, or getQuestionType throws.
			if(baExamQuestion.getQuestionType().equals("1") || baExamQuestion.getQuestionType().equals("2")){
				//判断用户选择答案是否正确
				//编辑页(saveQuestion)的答案形如"1/%3/%"，卷面提交的是"13"
				if(value.equals(baExamQuestion.getAnswer().replace("/%", ""))){
					score += baExamQuestion.getScore();
					baExamResultDetail.setScoreDetail(baExamQuestion.getScore());		
					baExamQuestion.setRightNum((baExamQuestion.getRightNum() == null ? 0 : baExamQuestion.getRightNum()) + 1);
					baExamQuestionMapper.updateByPrimaryKeySelective(baExamQuestion);
				}else{
					baExamResultDetail.setScoreDetail(0);
				}
			}
			else if(baExamQuestion.getQuestionType().equals("3")||baExamQuestion.getQuestionType().equals("4")){
				//主观题，标记为需人工批阅
				signal = 1;
			}
			// 由于是选择题直接进行批阅，得分也在这里进行了计算,其他的题将由人工批阅
			baExamResultDetailMapper.insert(baExamResultDetail);
			}
		}
		//根据竞答记录Id判断用户是否提交卷面
		BaExamResultDetailExample baExamResultDetailExample=new BaExamResultDetailExample();
		// A count of zero means every answer was blank. In that case no result record is written,
		// yet the result still reports success with a warning message.
		baExamResultDetailExample.createCriteria()
		                         .andResultIdEqualTo(resultrecordid);
		//用户卷面为空则不记入竞答记录，该次竞答视为无效,页面给出提示内容
		if(baExamResultDetailMapper.countByExample(baExamResultDetailExample)==0){
			Result.setSucceed(true);
			Result.setMsg("您提交了空白答卷,本次竞答视为无效!");
		}else{
		//竞答完毕后把竞答记录存入表内
		BaExamResultRecord baExamResultRecord= new BaExamResultRecord();
		baExamResultRecord.setId(resultrecordid);
		baExamResultRecord.setSubjectId(sid);
		baExamResultRecord.setIpAddress(IPaddress);
		baExamResultRecord.setAnswerDate(userstarttime);
		baExamResultRecord.setSignal(signal);
		//获取当前用户的身份信息，判断是否为游客或会员用户答卷
		if(userUtils.getCurrentUser().getId()==null&&userUtils.getCurrentUser().getName()==null){
			baExamResultRecord.setUserType("1");
		}else{
			baExamResultRecord.setUserType("0");
			baExamResultRecord.setUserId(userUtils.getCurrentUser().getId());
			baExamResultRecord.setGuestName(userUtils.getCurrentUser().getName());
		    baExamResultRecord.setPhone(userUtils.getCurrentUser().getPhone());
		}
		//试卷总成绩
		baExamResultRecord.setTotalScore(score);
		baExamResultRecordMapper.insert(baExamResultRecord);		
		Result.setSucceed(true);
		Result.setMsg("系统已批阅完您的客观题,您得了" + score + "分,主观题由人工批阅请稍后！");
		}
		return Result;
	}
	
	/**前台竞答，管理员查看主观题
	 * 根据搜索内容得到竞答过程信息，并附加上部分试卷信息
	 * @param baExamResultRecord 
	 * @return ServiceResult<List<BaExamResultRecord>>
	 */
	public ServiceResult<List<BaExamResultRecord>> getExamList(Pager pager,BaExamResultRecord baExamResultRecord) {
		// A null filter record throws. Only records with signal 1, that is with subjective answers
		// still awaiting marking, are listed.
		if(baExamResultRecord == null){
			throw new RuntimeException("Null pager instance for query previlege");
		}
		ServiceResult<List<BaExamResultRecord>> ExamRecord = new ServiceResult<List<BaExamResultRecord>>();		
		BaExamResultRecordExample baExamResultRecordExample = new BaExamResultRecordExample();
		BaExamResultRecordExample.Criteria criteria = baExamResultRecordExample.createCriteria().andSignalEqualTo(1);
		if(baExamResultRecord!=null&&StringUtils.isNotBlank(baExamResultRecord.getGuestName())){
			    criteria.andGuestNameLike("%"+baExamResultRecord.getGuestName()+"%");
		}
		baExamResultRecordExample.setPage(pager);
		baExamResultRecordExample.setOrderByClause("fanswer_date desc");
		List<BaExamResultRecord> recordlist = baExamResultRecordMapper.selectByExample(baExamResultRecordExample);
		ExamRecord.setData(recordlist);
		ExamRecord.setAdditionalProperties("total", baExamResultRecordMapper.countByExample(baExamResultRecordExample));
		// The same page list is returned both as data and under "rows".
		ExamRecord.setAdditionalProperties("rows", recordlist);	
		return ExamRecord;
	}


	/**前台竞答，管理员查看主观题
	 * 根据搜索内容得到竞答详细信息，是否全部答题，附试卷的具体信息
	 * @param rId 要看的竞答记录id
	 * @return BaExamExt
	 */
	public BaExamExt findExamPaper(String rId) {
		BaExamExt baExamExt=new BaExamExt();
		BaExamResultrecordAndResultdetailExt baExamResultrecordAndResultdetailExt=new BaExamResultrecordAndResultdetailExt();
		//获得部分竞答记录的信息
		BaExamResultRecordExample baExamResultRecordExample= new BaExamResultRecordExample();
	    baExamResultRecordExample.createCriteria().andIdEqualTo(rId);
	    // rId must name an existing record, or reading its subject id below throws.
	    BaExamResultRecord baExamResultRecord = baExamResultRecordMapper.selectByPrimaryKey(rId);
	    //获得该竞答记录对应的答卷详细信息
	    BaExamResultDetailExample baExamResultDetailExample=new BaExamResultDetailExample();
	    baExamResultDetailExample.createCriteria().andResultIdEqualTo(rId);
	    List<BaExamResultDetail> ResultDetail=baExamResultDetailMapper.selectByExample(baExamResultDetailExample);
	    baExamResultrecordAndResultdetailExt.setBaExamResultRecord(baExamResultRecord);
	    baExamResultrecordAndResultdetailExt.setBaExamResultDetailList(ResultDetail);
	    String sid = baExamResultRecord.getSubjectId();
	    //获取当前的试卷信息
	    BaExamSubjectAndQuestionAndOptionExt baExamSubjectAndQuestionAndOptionExt=examService.searchExamSubject(sid);
	    baExamExt.setBaExamResultrecordAndResultdetailExt(baExamResultrecordAndResultdetailExt);
	    baExamExt.setBaExamSubjectAndQuestionAndOptionExt(baExamSubjectAndQuestionAndOptionExt);
		return baExamExt;
	}
	
	
	/**前台竞答，管理员查看后保存操作
	 * 传递查看结果和相关信息，并判断试题归属，根据操作意图，进行分数保存
	 * @param params 操作试题的信息，键由竞答记录Id和答卷明细Id合并而成
	 * @return ServiceResult<Object> 返回提示信息错误信息
	 */
	public ServiceResult<Object> readoverSave(Map<String, String[]> params) {
		if (params == null) {
			throw new RuntimeException("缺少必要参数导致无法处理");//如果没有进来，则说明用户没有提交竞答信息，返回错误信息
	    }
		ServiceResult<Object> Result= new ServiceResult<Object>();
		String rid="";
		BaExamResultRecord baExamResultRecord = null;
		//根据params中每道试题的值，保存人工批阅的每道试题成绩
		for(String key : params.keySet()){	
		    // Each key is 64 characters: the first 32 are the result record id, the next 32 the
		    // detail id. A shorter key throws StringIndexOutOfBoundsException.
		    rid= key.substring(0, 32);
		    String did = key.substring(32, 64);
		    baExamResultRecord=baExamResultRecordMapper.selectByPrimaryKey(rid);
		    BaExamResultDetail baExamResultDetail=baExamResultDetailMapper.selectByPrimaryKey(did);
		    // A detail is overwritten when it has no score yet or its record is still flagged.
		    // Submitted values are concatenated and parsed as an int, so non-numeric input throws
		    // NumberFormatException.
		    if(baExamResultDetail.getScoreDetail()==null||baExamResultRecord.getSignal()==1){     	
		    	//保存人工批阅给出的分数
			    String[] values = params.get(key);		
			    StringBuilder sb = new StringBuilder();
			    for(int i=0;i<values.length;i++) {
			    	sb.append(values[i]);
			    }
			    String value = sb.toString();  //管理员填写的分数
			    int val=Integer.parseInt(value);
			    baExamResultDetail.setScoreDetail(val);
			    baExamResultDetailMapper.updateByPrimaryKey(baExamResultDetail);
	           }
		    }
		    //总成绩为各题得分之和
		    int totalScore = 0;
		    // The total is rebuilt from every detail of the last record id seen, with null scores
		    // counted as 0; for example, an auto-scored 5 plus a manual 8 gives 13. Keys are
		    // expected to share one record. An empty map leaves the record null, and the update
		    // below then throws.
		    BaExamResultDetailExample baExamResultDetailExample = new BaExamResultDetailExample();
		    baExamResultDetailExample.createCriteria().andResultIdEqualTo(rid);
		    for (BaExamResultDetail detail : baExamResultDetailMapper.selectByExample(baExamResultDetailExample)) {
		    	totalScore += detail.getScoreDetail() == null ? 0 : detail.getScoreDetail();
		    }
		    baExamResultRecord.setTotalScore(totalScore);
		    // Clearing the flag drops the record from getExamList. updateByPrimaryKey writes every
		    // column of the record loaded above.
		    baExamResultRecord.setSignal(0);
		    baExamResultRecordMapper.updateByPrimaryKey(baExamResultRecord);
			Result.setSucceed(true);
			return Result;
		}
	
}
