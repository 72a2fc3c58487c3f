/*
 * Manages questionnaire records through the generated mapper. Deleted rows are only flagged, so
 * every query filters on isDelete = 0. The two paged queries follow the same steps: build
 * criteria, count the full match, attach the pager and ordering, then select one page. Both put
 * the count and the page under the "total" and "rows" properties of the ServiceResult. The add,
 * update and delete methods catch any exception, log it, and return a message string instead of
 * throwing; "ok" means success.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.model.dao.gen.BaQuestionnaireMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaire;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireExample;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class BaQuestionnaireService {
	private Logger LOGGER = Logger.getLogger(BaQuestionnaireService.class);
	@Resource
	private BaQuestionnaireMapper baQuestionnaireMapper;
	@Resource
	UserUtils userUtils;

	/**
	 * A null pager is replaced by a default Pager. Blank title or description filters are ignored;
	 * non-blank ones become substring LIKE matches, with the raw text wrapped in %.
	 */
	public ServiceResult<List<BaQuestionnaire>> listBaQuestionnaireByPage(BaQuestionnaire baQuestionnaire, Pager pager) {

		if (pager == null) {
			pager = new Pager();
		}
		BaQuestionnaireExample example = new BaQuestionnaireExample();
		BaQuestionnaireExample.Criteria criteria = example.createCriteria();
		criteria.andIsDeleteEqualTo(0);
		if (baQuestionnaire != null) {
			if (baQuestionnaire.getTitle() != null && baQuestionnaire.getTitle().trim().length() > 0) {
				criteria.andTitleLike("%" + baQuestionnaire.getTitle() + "%");
			}
			if (baQuestionnaire.getDescription() != null && baQuestionnaire.getDescription().trim().length() > 0) {
				criteria.andDescriptionLike("%" + baQuestionnaire.getDescription() + "%");
			}
			// Both date filters together select questionnaires whose period overlaps the requested
			// one. For example, a request for Mar 1–Mar 10 matches a questionnaire running Feb
			// 20–Mar 5, because Feb 20 ≤ Mar 10 and Mar 5 ≥ Mar 1.
			if (baQuestionnaire.getEndTime() != null) {
				criteria.andSartTimeLessThanOrEqualTo(baQuestionnaire.getEndTime());
			}
			if (baQuestionnaire.getSartTime() != null) {
				criteria.andEndTimeGreaterThanOrEqualTo(baQuestionnaire.getSartTime());
			}
		}
		ServiceResult<List<BaQuestionnaire>> result = new ServiceResult<>();
		// The count runs before setPage, so "total" is the size of the whole filtered set rather
		// than of one page.
		result.setAdditionalProperties("total", baQuestionnaireMapper.countByExample(example));
		example.setPage(pager);
		example.setOrderByClause("fend_time desc");
		result.setAdditionalProperties("rows", baQuestionnaireMapper.selectByExample(example));
		return result;

	}


	/**
	 * New rows start hidden ("否"), need a message ("是"), are stamped with the current time and
	 * user, and are not deleted. These values overwrite whatever the caller set.
	 */
	public String addBaQuestionnaire(BaQuestionnaire baQuestionnaire) {
		try{
			//设置默认值
			baQuestionnaire.setIsShow("否");
			baQuestionnaire.setNeedMsg("是");
			baQuestionnaire.setPublishTime(new Date());
			baQuestionnaire.setPublishUserId(userUtils.getCurrentUser().getId());
			baQuestionnaire.setIsDelete(0);
			// A null or negative time limit is stored as 0.
			if(baQuestionnaire.getTimeLimit()==null||baQuestionnaire.getTimeLimit()<0){
				baQuestionnaire.setTimeLimit(0L);
			}
			baQuestionnaireMapper.insert(baQuestionnaire);
			return "ok";
		}catch(Exception e){
			LOGGER.error(e.toString());
			return "增加失败";
		}
	}


	public String updateBaQuestionnaire(BaQuestionnaire baQuestionnaire) {
		try{
			if(baQuestionnaire.getTimeLimit()==null||baQuestionnaire.getTimeLimit()<0){
				baQuestionnaire.setTimeLimit(0L);
			}
			// The selective update leaves null fields unchanged in the database. Callers therefore
			// send only the fields they want to change, plus the id.
			baQuestionnaireMapper.updateByPrimaryKeySelective(baQuestionnaire);
			return "ok";
		}catch(Exception e){
			LOGGER.error(e.toString());
			return "修改失败";
		}
	}


	/**
	 * Soft delete: the row stays in the table, and only isDelete is set to 1 through a selective
	 * update.
	 */
	public String deletBaQuestionnaire(String id) {
		try{
			BaQuestionnaire baQuestionnaire = new BaQuestionnaire();
			baQuestionnaire.setId(id);
			baQuestionnaire.setIsDelete(1);
			baQuestionnaireMapper.updateByPrimaryKeySelective(baQuestionnaire);
			return "ok";
		}catch(Exception e){
			LOGGER.error(e.toString());
			return "删除失败";
		}
	}

	public BaQuestionnaire getBaQuestionnaireById(String id) {
		return baQuestionnaireMapper.selectByPrimaryKey(id);
	}

	public ServiceResult<List<BaQuestionnaire>> getActiveQuestionnaires(BaQuestionnaire baQuestionnaire, Pager pager) {
		//获取当前开始的问卷
		BaQuestionnaireExample example = new BaQuestionnaireExample();
		BaQuestionnaireExample.Criteria criteria = example.createCriteria();
		criteria.andIsDeleteEqualTo(0);
		Date nowTime = new Date();
		// Truncates the current time to midnight today in local time (deprecated Date
		// constructor), so the start and end bounds are compared with today's date at 00:00.
		Date nowDate = new Date(nowTime.getYear(),nowTime.getMonth(),nowTime.getDate());
		criteria.andSartTimeLessThanOrEqualTo(nowDate);
		criteria.andEndTimeGreaterThanOrEqualTo(nowDate);
		if (baQuestionnaire != null) {
			if (baQuestionnaire.getId() != null && baQuestionnaire.getId().trim().length() > 0) {
				// The id is matched with LIKE as well, so a partial id can match several
				// questionnaires.
				criteria.andIdLike("%" + baQuestionnaire.getId() + "%");
			}
			if (baQuestionnaire.getTitle() != null && baQuestionnaire.getTitle().trim().length() > 0) {
				criteria.andTitleLike("%" + baQuestionnaire.getTitle() + "%");
			}
			if (baQuestionnaire.getDescription() != null && baQuestionnaire.getDescription().trim().length() > 0) {
				criteria.andDescriptionLike("%" + baQuestionnaire.getDescription() + "%");
			}
			if (baQuestionnaire.getPublishUserId() != null && baQuestionnaire.getPublishUserId().trim().length() > 0) {
				criteria.andPublishUserIdLike("%" + baQuestionnaire.getPublishUserId() + "%");
			}
		}
		ServiceResult<List<BaQuestionnaire>> result = new ServiceResult<>();
		result.setAdditionalProperties("total", baQuestionnaireMapper.countByExample(example));
		example.setPage(pager);
		example.setOrderByClause("fend_time desc");
		result.setAdditionalProperties("rows", baQuestionnaireMapper.selectByExample(example));
		return result;
	}

}
