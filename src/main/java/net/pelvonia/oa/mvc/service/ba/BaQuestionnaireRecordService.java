/*
 * Lists, adds, updates, deletes and fetches a questionnaire's answer records. The paged list
 * filters by questionnaire id, plus optional contains-matches on name, phone, job message and IP.
 * Before counting, it deletes that questionnaire's unfinished records that started more than the
 * time limit plus 12 hours ago. The other methods go straight to the mapper; the writes catch any
 * exception, log it, and return a failure message instead of ok.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaQuestionnaireMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaQuestionnaireRecordMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaire;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireRecord;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireRecordExample;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * 问卷答卷记录服务类
 * 
 */
@Service
public class BaQuestionnaireRecordService {
	
	// 日志
	private Logger LOGGER = Logger.getLogger(BaQuestionnaireRecordService.class);

	@Resource
	private BaQuestionnaireRecordMapper baQuestionnaireRecordMapper;

	@Resource
	BaQuestionnaireMapper baQuestionnaireMapper;
	
	/**
	 * listBaQuestionnaireRecordByPage(分页查询)
	 * 
	 * @param baQuestionnaireRecord 分页查询参数
	 * @param pager 分页对象
	 * @return ServiceResuslt
	 *
	 */
	public ServiceResult<List<BaQuestionnaireRecord>> listBaQuestionnaireRecordByPage(BaQuestionnaireRecord baQuestionnaireRecord, Pager pager) {
		if(pager==null){
			pager=new Pager();
		}
		ServiceResult<List<BaQuestionnaireRecord>> result = new ServiceResult<List<BaQuestionnaireRecord>>();
		// Without a questionnaire id, no query or purge runs; the result is total 0 and empty
		// rows.
		if(baQuestionnaireRecord==null || StringUtils.isBlank(baQuestionnaireRecord.getQuestionnaireId())){
			result.setAdditionalProperties("total", 0);
			result.setAdditionalProperties("rows", new ArrayList<BaQuestionnaireRecord>());
			return result;
		}
		BaQuestionnaireRecordExample example = new BaQuestionnaireRecordExample();
		BaQuestionnaireRecordExample.Criteria criteria = example.createCriteria();
		criteria.andQuestionnaireIdEqualTo(baQuestionnaireRecord.getQuestionnaireId());

		// 参与人姓名,参与人电话,参与人个人信息,ip
		if (baQuestionnaireRecord != null) {
			if (baQuestionnaireRecord.getName()  != null && baQuestionnaireRecord.getName() .trim().length() > 0) {
				// The input is wrapped in % on both sides, so this is a contains match rather than
				// an exact one.
				criteria.andNameLike("%"+baQuestionnaireRecord.getName() +"%");
			}
			if (baQuestionnaireRecord.getTel()  != null && baQuestionnaireRecord.getTel() .trim().length() > 0) {
				criteria.andTelLike("%"+baQuestionnaireRecord.getTel() +"%");
			}
			if (baQuestionnaireRecord.getJobMsg()  != null && baQuestionnaireRecord.getJobMsg() .trim().length() > 0) {
				criteria.andJobMsgLike("%"+baQuestionnaireRecord.getJobMsg() +"%");
			}
			if (baQuestionnaireRecord.getRecordIp()  != null && baQuestionnaireRecord.getRecordIp() .trim().length() > 0) {
				criteria.andRecordIpLike("%"+baQuestionnaireRecord.getRecordIp() +"%");
			}
		}
		// 在查找所有记录的时候，先把未结束答卷并且开始已久的记录删除，在答卷时限之外再给12小时
		BaQuestionnaireRecordExample recordExample = new BaQuestionnaireRecordExample();
		// The purge uses its own criteria, so the name, phone, job and IP filters do not narrow
		// which stale records are deleted.
		recordExample.createCriteria().andQuestionnaireIdEqualTo(baQuestionnaireRecord.getQuestionnaireId()).andEndTimeIsNull();
		int notAnswerRecordCount = baQuestionnaireRecordMapper.countByExample(recordExample);
		if(notAnswerRecordCount>0){
			List<BaQuestionnaireRecord> notAnswerRecords = baQuestionnaireRecordMapper.selectByExample(recordExample ); 
			long nowTime = new Date().getTime();
			List<String> notAnswerRecordIds=new ArrayList<String>();
			for (BaQuestionnaireRecord record : notAnswerRecords) {
				long startTime=record.getSartTime().getTime();
				// The same questionnaire row is read again for each unfinished record. Its time
				// limit is in minutes and is turned into milliseconds.
				BaQuestionnaire questionnaire = baQuestionnaireMapper.selectByPrimaryKey(baQuestionnaireRecord.getQuestionnaireId());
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
				recordExample1.createCriteria().andIdIn(notAnswerRecordIds);
				baQuestionnaireRecordMapper.deleteByExample(recordExample1 );
			}
		}
		
		// The total applies the filters but not paging, and it runs after the purge, so deleted
		// records appear in neither the total nor the rows.
		result.setAdditionalProperties("total", baQuestionnaireRecordMapper.countByExample(example));
		// No order clause is set, so row order is whatever the database returns.
		example.setPage(pager);
		result.setAdditionalProperties("rows", baQuestionnaireRecordMapper.selectByExample(example));
		return result;
	}

	/**
	 * addBaQuestionnaireRecord(添加)
	 * 
	 * @param baQuestionnaireRecord 添加对象
	 * @return String
	 *
	 */
	public String addBaQuestionnaireRecord(BaQuestionnaireRecord baQuestionnaireRecord) {
		try {
			// The record is inserted as given; this method fills in no id or times.
			baQuestionnaireRecordMapper.insert(baQuestionnaireRecord);
		} catch (Exception e) {
			LOGGER.error(e.toString());
			return "增加失败";
		}
		return "ok";
	}

	/**
	 * updateBaQuestionnaireRecord(修改)
	 * 
	 * @param baQuestionnaireRecord 更新对象
	 * @return String
	 *
	 */
	public String updateBaQuestionnaireRecord(BaQuestionnaireRecord baQuestionnaireRecord) {
		try {
			// Only non-null fields are written, so fields left null keep their stored values.
			baQuestionnaireRecordMapper.updateByPrimaryKeySelective(baQuestionnaireRecord);
		} catch (Exception e) {
			LOGGER.error(e.toString());
			return "修改失败";
		}
		return "ok";
	}
	
	/**
	 * deletBaQuestionnaireRecord(删除)
	 * 
	 * @param id
	 * @return String
	 *
	 */
	public String deletBaQuestionnaireRecord(String id){
		try {
			// Only the record row is deleted; answers that carry this record id are not touched.
			baQuestionnaireRecordMapper.deleteByPrimaryKey(id);
		} catch (Exception e) {
			LOGGER.error(e.toString());
			return "删除失败";
		}
		return "ok";
	}

	/**
	 * getRecordById(根据答卷记录id，查询答题记录)
	 * 
	 * @param recordId
	 * @return BaQuestionnaireRecord
	 *
	 */
	public BaQuestionnaireRecord getRecordById(String recordId) {
		// Returns null when no record has this id.
		return baQuestionnaireRecordMapper.selectByPrimaryKey(recordId);
	}
}
