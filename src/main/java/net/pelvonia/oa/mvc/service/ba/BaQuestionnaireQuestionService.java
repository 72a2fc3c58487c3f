/*
 * Manages a questionnaire's questions, their choice options and the answers linked to them,
 * through five mapper beans. Listing first seeds one placeholder question with two options when
 * the questionnaire has none. It then pages the questions by order index and loads each question's
 * options with one extra query per question. Updating a question rewrites its whole option set,
 * reusing old option ids whose text still matches so existing answers stay linked, and deleting
 * the answers of options that are dropped. The results method counts answers per question and per
 * option, then purges that questionnaire's unfinished answer records that are far past the time
 * limit.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaQuestionnaireAnswerMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaQuestionnaireMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaQuestionnaireOptionMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaQuestionnaireQuestionMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaQuestionnaireRecordMapper;
import net.pelvonia.oa.mvc.model.entity.BaQuestionnaireQuestionAO;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaire;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireAnswer;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireAnswerExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireOption;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireOptionExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireQuestion;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireQuestionExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireRecord;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireRecordExample;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 问卷题目服务类
 * 
 */
@Service
public class BaQuestionnaireQuestionService {
	
	// 日志
	private Logger LOGGER = Logger.getLogger(BaQuestionnaireQuestionService.class);

	@Resource
	private BaQuestionnaireMapper baQuestionnaireMapper;
	
	@Resource
	private BaQuestionnaireQuestionMapper baQuestionnaireQuestionMapper;
	
	@Resource
	private BaQuestionnaireOptionMapper baQuestionnaireOptionMapper;
	
	@Resource
	private BaQuestionnaireAnswerMapper baQuestionnaireAnswerMapper;
	
	@Resource
	private BaQuestionnaireRecordMapper baQuestionnaireRecordMapper;
	

	/**
	 * listBaQuestionnaireQuestionByPage(分页查询)
	 * 
	 * @param baQuestionnaireQuestion 分页查询参数
	 * @param pager 分页对象
	 * @return ServiceResuslt
	 *
	 */
	public ServiceResult<List<BaQuestionnaireQuestionAO>> listBaQuestionnaireQuestionByPage(BaQuestionnaireQuestion baQuestionnaireQuestion, Pager pager) {
		if(pager==null){
			pager=new Pager();
		}
		ServiceResult<List<BaQuestionnaireQuestionAO>> result = new ServiceResult<List<BaQuestionnaireQuestionAO>>();
		// Without a questionnaire id nothing is queried or seeded; the caller gets total 0 and an
		// empty rows list.
		if(baQuestionnaireQuestion==null || StringUtils.isBlank(baQuestionnaireQuestion.getQuestionnaireId())){
			result.setAdditionalProperties("total", 0);
			result.setAdditionalProperties("rows", new ArrayList<BaQuestionnaireQuestionAO>());
			return result;
		}
		BaQuestionnaireQuestionExample example = new BaQuestionnaireQuestionExample();
		BaQuestionnaireQuestionExample.Criteria criteria = example.createCriteria();
		criteria.andQuestionnaireIdEqualTo(baQuestionnaireQuestion.getQuestionnaireId());
		
		// 判断是否没有创建问题，没有就初始化一个问题及其选项
		int countByExample = baQuestionnaireQuestionMapper.countByExample(example);
		// Seeding happens inside a read call, so the first listing of an empty questionnaire
		// writes one question and two option rows.
		if(countByExample<=0){
			// 初始化
			BaQuestionnaireQuestion question=new BaQuestionnaireQuestion();
			String id=AppUtil.getUUID();
			question.setId(id);
			// Seeded and newly added questions get type 1, which is not one of the option-less
			// types (0 and 3) in the update method, so their two options are kept.
			question.setType(1);
			question.setQuestionnaireId(baQuestionnaireQuestion.getQuestionnaireId());
			question.setName("请输入题目");
			baQuestionnaireQuestionMapper.insert(question);
			// 初始化两个选项
			BaQuestionnaireOption baQuestionnaireOption = new BaQuestionnaireOption();
			baQuestionnaireOption.setId(AppUtil.getUUID());
			// Options are numbered from 1, and this value is what the forder_index ordering uses
			// when options are read back.
			baQuestionnaireOption.setOrderIndex(1);
			baQuestionnaireOption.setContent("选项1");
			baQuestionnaireOption.setQuestionId(question.getId());
			baQuestionnaireOptionMapper.insert(baQuestionnaireOption);
			
			BaQuestionnaireOption baQuestionnaireOption2 = new BaQuestionnaireOption();
			baQuestionnaireOption2.setId(AppUtil.getUUID());
			baQuestionnaireOption2.setOrderIndex(2);
			baQuestionnaireOption2.setContent("选项2");
			baQuestionnaireOption2.setQuestionId(question.getId());
			baQuestionnaireOptionMapper.insert(baQuestionnaireOption2);
		}
		
		// The count runs after seeding, so a freshly seeded questionnaire reports total 1. It also
		// runs before the page is set, so it counts every question of the questionnaire, not just
		// this page.
		result.setAdditionalProperties("total", baQuestionnaireQuestionMapper.countByExample(example));
		example.setOrderByClause("forder_index");
		example.setPage(pager);
		List<BaQuestionnaireQuestion> selectByExample = baQuestionnaireQuestionMapper.selectByExample(example);
		// 获得题目的时候，把他的选项也查找出来
		List<BaQuestionnaireQuestionAO> questionnaireQuestions=new ArrayList<BaQuestionnaireQuestionAO>();
		// Each question on the page costs one more select for its options; a page of 10 questions
		// makes 10 extra queries.
		for (BaQuestionnaireQuestion baQuestionnaireQuestion2 : selectByExample) {
			BaQuestionnaireQuestionAO baQuestionnaireQuestionAO=new BaQuestionnaireQuestionAO(baQuestionnaireQuestion2);
			BaQuestionnaireOptionExample baQuestionnaireOptionExample = new BaQuestionnaireOptionExample();
			baQuestionnaireOptionExample.createCriteria().andQuestionIdEqualTo(baQuestionnaireQuestion2.getId());
			baQuestionnaireOptionExample.setOrderByClause("forder_index");
			List<BaQuestionnaireOption> questionnaireOptions = baQuestionnaireOptionMapper.selectByExample(baQuestionnaireOptionExample);
			baQuestionnaireQuestionAO.setQuestionnaireOptions(questionnaireOptions);
			questionnaireQuestions.add(baQuestionnaireQuestionAO);
		}
		result.setAdditionalProperties("rows", questionnaireQuestions);
		return result;
	}

	/**
	 * addBaQuestionnaireQuestion(添加)
	 * 
	 * @param baQuestionnaireQuestion 添加对象
	 * @return String
	 *
	 */
	public String addBaQuestionnaireQuestion(BaQuestionnaireQuestion baQuestionnaireQuestion) {
		// The caller must set the id, because both options below take it as their question id. Any
		// name and type the caller sent are overwritten with the placeholder text and type 1.
		try {
			baQuestionnaireQuestion.setName("请输入题目");
			baQuestionnaireQuestion.setType(1);
			baQuestionnaireQuestionMapper.insert(baQuestionnaireQuestion);
			
			// 初始化两个选项
			BaQuestionnaireOption baQuestionnaireOption = new BaQuestionnaireOption();
			baQuestionnaireOption.setId(AppUtil.getUUID());
			baQuestionnaireOption.setOrderIndex(1);
			baQuestionnaireOption.setContent("选项1");
			baQuestionnaireOption.setQuestionId(baQuestionnaireQuestion.getId());
			baQuestionnaireOptionMapper.insert(baQuestionnaireOption);
			
			BaQuestionnaireOption baQuestionnaireOption2 = new BaQuestionnaireOption();
			baQuestionnaireOption2.setId(AppUtil.getUUID());
			baQuestionnaireOption2.setOrderIndex(2);
			baQuestionnaireOption2.setContent("选项2");
			baQuestionnaireOption2.setQuestionId(baQuestionnaireQuestion.getId());
			baQuestionnaireOptionMapper.insert(baQuestionnaireOption2);
		} catch (Exception e) {
			// Failures are logged and returned as a message string instead of being thrown.
			// Inserts that already ran before the failure stay in place.
			LOGGER.error(e.toString());
			return "增加失败";
		}
		return "ok";
	}

	/**
	 * updateBaQuestionnaireQuestion(修改)
	 * 
	 * @param question 更新对象
	 * @return String
	 *
	 */
	@Transactional
	public String updateBaQuestionnaireQuestion(BaQuestionnaireQuestionAO question) {
		try {
			// 类型为0或3的题目没有选项，删除其所有关联的选项；
			// 其他类型先查询出未更改之前的选项，做一下对比，内容相同的选项保留原id
			baQuestionnaireQuestionMapper.updateByPrimaryKeySelective(question);
			List<BaQuestionnaireOption> newOptions = question.getQuestionnaireOptions();
			
			BaQuestionnaireOptionExample optionExample=new BaQuestionnaireOptionExample();
			optionExample.createCriteria().andQuestionIdEqualTo(question.getId());
			
			// A null type throws here, goes to the catch, and rolls back the question update.
			if(question.getType()==0 || question.getType()==3){
				baQuestionnaireOptionMapper.deleteByExample(optionExample);
				return "ok";
			}
			// Old options are read before anything is deleted, so their ids can be handed to new
			// options with the same text.
			List<BaQuestionnaireOption> oldOptions =baQuestionnaireOptionMapper.selectByExample(optionExample);
			Set<String> keptIds=new HashSet<String>();
			if(oldOptions!=null && oldOptions.size()>0){
				for (BaQuestionnaireOption option : oldOptions) {
					String content=option.getContent();
					// An old option with blank text can never match a new one, so it and its
					// answers are deleted at once.
					if(StringUtils.isBlank(content)){
						baQuestionnaireOptionMapper.deleteByPrimaryKey(option.getId());
						BaQuestionnaireAnswerExample answerExample = new BaQuestionnaireAnswerExample();
						answerExample.createCriteria().andOptionIdEqualTo(option.getId());
						baQuestionnaireAnswerMapper.deleteByExample(answerExample);
						continue;
					}
					// For example, say the old options are A 'Yes' and B 'No', and the new ones
					// are 'No' and 'Maybe'. Then 'No' takes B's id and keeps B's answers. A's
					// answers are deleted, and 'Maybe' keeps whatever id the caller gave it.
					Boolean isDelete=true;
					for (BaQuestionnaireOption newOption : newOptions) {
						// Match is by exact content. Only the first new option with equal text that
						// has not yet taken an old id takes this one, so each old option is kept
						// by at most one new option and each new option keeps one id.
						if(content.equals(newOption.getContent()) && !keptIds.contains(newOption.getId())){
							// 如果内容相同，那么就说明这个选项保留着，沿用原来的id，这样添加的时候就不会生成新的id了
							newOption.setId(option.getId());
							keptIds.add(option.getId());
							isDelete=false;
							break;
						}
					}
					// 如果经过检查，这个选项确实被删除了
					if(isDelete){
						// 那么就需要把关联的答案也去掉
						BaQuestionnaireAnswerExample answerExample = new BaQuestionnaireAnswerExample();
						// Answers survive only for options whose id is reused; no new option took
						// this one's id, so its answers go.
						answerExample.createCriteria().andOptionIdEqualTo(option.getId());
						baQuestionnaireAnswerMapper.deleteByExample(answerExample);
					}
				}
			}
			
			
			
			// Every option row of the question is deleted and the new list is inserted in full.
			// Matched options come back under their old ids, so answers that point at them are
			// still valid.
			baQuestionnaireOptionMapper.deleteByExample(optionExample);
			
			// 添加选项
			for (BaQuestionnaireOption baQuestionnaireOption : newOptions) {
				// This method sets neither the question id nor the ids of unmatched options, so
				// those must already be set by the caller.
				baQuestionnaireOptionMapper.insert(baQuestionnaireOption);
			}
			
		} catch (Exception e) {
			LOGGER.error(e.toString());
			// 撤销已做的删除和修改
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return "修改失败";
		}
		return "ok";
	}
	
	/**
	 * deletBaQuestionnaireQuestion(删除)
	 * 
	 * @param id
	 * @return String
	 *
	 */
	public String deletBaQuestionnaireQuestion(String id){
		try {
			// Deletes the question, then its options, then every answer with its question id. This
			// method has no transaction annotation, so a failure partway through leaves the
			// earlier deletes in place and is only reported as a message.
			baQuestionnaireQuestionMapper.deleteByPrimaryKey(id);
			// 删除该问题关联的选项
			BaQuestionnaireOptionExample optionExample=new BaQuestionnaireOptionExample();
			optionExample.createCriteria().andQuestionIdEqualTo(id);
			baQuestionnaireOptionMapper.deleteByExample(optionExample);
			
			// 删除该问题关联的答案
			BaQuestionnaireAnswerExample answerExample = new BaQuestionnaireAnswerExample();
			answerExample.createCriteria().andQuestionIdEqualTo(id);
			baQuestionnaireAnswerMapper.deleteByExample(answerExample);
		} catch (Exception e) {
			LOGGER.error(e.toString());
			return "删除失败";
		}
		return "ok";
	}

	
	
	/**
	 * saveOrderIndex(保存排序)
	 * 
	 * @param ids
	 * @return String
	 *
	 */
	public String saveOrderIndex(String[] ids) {
		// Each id's position in the array becomes its order index, starting at 0. For example,
		// [q7, q3] gives q7 index 0 and q3 index 1. Questions not listed keep their current index,
		// and a null array throws.
		for (int i=0;i<ids.length;i++) {
			BaQuestionnaireQuestion record = new BaQuestionnaireQuestion();
			record.setId(ids[i]);
			record.setOrderIndex(i);
			baQuestionnaireQuestionMapper.updateByPrimaryKeySelective(record );
		}
		return "ok";
	}

	/**
	 * analysisResult(根据问卷的id，来分析结果，统计每个题目和选项的被选择次数)
	 * 
	 * @param questionnaireId
	 * @return Map<String,Integer>
	 *
	 */
	public Map<String, Integer> analysisResult(String questionnaireId) {
		// The questionnaire is read only for its time limit, used in the purge step. If no row has
		// this id and unfinished records exist, that read throws.
		BaQuestionnaire questionnaire = baQuestionnaireMapper.selectByPrimaryKey(questionnaireId);
		// Question ids, option ids and the literal key recordCount all share this one map.
		Map<String, Integer> analysisMap = new HashMap<String, Integer>();
		// 查询出问卷的所有答案
		BaQuestionnaireAnswerExample example=new BaQuestionnaireAnswerExample();
		example.createCriteria().andQuestionnaireIdEqualTo(questionnaireId);
		List<BaQuestionnaireAnswer> answers=baQuestionnaireAnswerMapper.selectByExample(example);
		Set<String> questionIds=new HashSet<String>();
		Set<String> optionIds=new HashSet<String>();
		Set<String> recordIds=new HashSet<String>();
		// 收集答案涉及的题目、选项和答卷记录的id
		for (BaQuestionnaireAnswer answer : answers) {
			questionIds.add(answer.getQuestionId());
			optionIds.add(answer.getOptionId());
			recordIds.add(answer.getRecordId());
		}
		// 根据每个题目的id，来统计各个题目的答案个数
		for (String questionId : questionIds) {
			BaQuestionnaireAnswerExample exampleq=new BaQuestionnaireAnswerExample();
			exampleq.createCriteria().andQuestionIdEqualTo(questionId);
			// This counts answer rows by question id alone, so a record holding two answer rows
			// for one question adds 2 to that question.
			int countq = baQuestionnaireAnswerMapper.countByExample(exampleq);
			analysisMap.put(questionId, countq);
		}
		// 根据每个选项的id，来统计各个选项的个数
		for (String optionId : optionIds) {
			// Answers with a null option id are skipped here but still counted under their
			// question above.
			if(optionId!=null){
				BaQuestionnaireAnswerExample exampleo=new BaQuestionnaireAnswerExample();
				exampleo.createCriteria().andOptionIdEqualTo(optionId);
				int counto = baQuestionnaireAnswerMapper.countByExample(exampleo);
				analysisMap.put(optionId, counto);
			}
		}
		// 最后统计参与的人数共有多少？
		int recordCount=recordIds.size();
		analysisMap.put("recordCount", recordCount);
		
		// 查询未结束答卷，并且开始已久的记录，将其删除
		BaQuestionnaireRecordExample recordExample = new BaQuestionnaireRecordExample();
		recordExample.createCriteria().andQuestionnaireIdEqualTo(questionnaireId).andEndTimeIsNull();
		// Counting first avoids the select when there are no unfinished records at all.
		int notAnswerRecordCount = baQuestionnaireRecordMapper.countByExample(recordExample);
		if(notAnswerRecordCount>0){
			List<BaQuestionnaireRecord> notAnswerRecords = baQuestionnaireRecordMapper.selectByExample(recordExample ); 
			long nowTime = new Date().getTime();
			List<String> notAnswerRecordIds=new ArrayList<String>();
			for (BaQuestionnaireRecord record : notAnswerRecords) {
				// For example, a 30-minute limit gives 1,800,000 ms. A record started at time T is
				// purged only once now exceeds T + 1,800,000 + 43,200,000 ms, which is 12.5 hours
				// later. A null start time throws.
				long startTime=record.getSartTime().getTime();
				long timeLimit = questionnaire.getTimeLimit() * 60L * 1000L;	// 毫秒
				// 在答卷时限之外再额外给12小时
				if(nowTime>startTime+timeLimit+1000*60*60*12){
					// 说明已经结束很久了，将数据删除
					notAnswerRecordIds.add(record.getId());
				}
			}
			// 删除不需要的数据
			if(notAnswerRecordIds.size()>0){
				BaQuestionnaireRecordExample recordExample1 = new BaQuestionnaireRecordExample();
				// All stale records are removed in one IN query. This runs after the counting
				// above, so a purged record that had answers was already included in recordCount.
				recordExample1.createCriteria().andIdIn(notAnswerRecordIds);
				baQuestionnaireRecordMapper.deleteByExample(recordExample1 );
			}
		}
		return analysisMap;
	}

	
	
}
