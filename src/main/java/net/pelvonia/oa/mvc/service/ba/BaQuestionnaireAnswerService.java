/*
 * Offers paged search and single-row insert, update and delete for questionnaire answers, plus
 * lookup by record id. The search turns each non-blank filter field into a LIKE condition and
 * returns the total and the rows as additional properties of a ServiceResult. Write methods catch
 * any exception, log its text, and return "ok" or a Chinese failure message instead of throwing.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaQuestionnaireAnswerMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireAnswer;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireAnswerExample;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
@SuppressWarnings("unchecked")
public class BaQuestionnaireAnswerService {

    private Logger LOGGER = Logger.getLogger(BaQuestionnaireAnswerService.class);

    @Resource
    private BaQuestionnaireAnswerMapper baQuestionnaireAnswerMapper;

    public ServiceResult<List<BaQuestionnaireAnswer>> listBaQuestionnaireAnswerByPage(BaQuestionnaireAnswer baQuestionnaireAnswer, Pager pager) {
        // A null pager is replaced with a default Pager so setPage below always gets an object.
        if (pager == null) {
            pager = new Pager();
        }

        BaQuestionnaireAnswerExample example = new BaQuestionnaireAnswerExample();
        BaQuestionnaireAnswerExample.Criteria criteria = example.createCriteria();
        // A null filter adds no conditions, so every answer matches.
        if (baQuestionnaireAnswer != null) {
            // A field counts only when it is non-blank after trimming, but the pattern uses the
            // untrimmed value: " ab" becomes "% ab%".
            if (baQuestionnaireAnswer.getId() != null
                    && baQuestionnaireAnswer.getId().trim().length() > 0) {
                criteria.andIdLike("%" + baQuestionnaireAnswer.getId() + "%");
            }
            if (baQuestionnaireAnswer.getRecordId() != null
                    && baQuestionnaireAnswer.getRecordId().trim().length() > 0) {
                criteria.andRecordIdLike("%" + baQuestionnaireAnswer.getRecordId() + "%");
            }
            if (baQuestionnaireAnswer.getQuestionnaireId() != null
                    && baQuestionnaireAnswer.getQuestionnaireId().trim().length() > 0) {
                criteria.andQuestionnaireIdLike("%" + baQuestionnaireAnswer.getQuestionnaireId() + "%");
            }
            if (baQuestionnaireAnswer.getQuestionId() != null
                    && baQuestionnaireAnswer.getQuestionId().trim().length() > 0) {
                criteria.andQuestionIdLike("%" + baQuestionnaireAnswer.getQuestionId() + "%");
            }
            if (baQuestionnaireAnswer.getOptionId() != null
                    && baQuestionnaireAnswer.getOptionId().trim().length() > 0) {
                criteria.andOptionIdLike("%" + baQuestionnaireAnswer.getOptionId() + "%");
            }
            if (baQuestionnaireAnswer.getContent() != null
                    && baQuestionnaireAnswer.getContent().trim().length() > 0) {
                criteria.andContentLike("%" + baQuestionnaireAnswer.getContent() + "%");
            }
        }
        ServiceResult<List<BaQuestionnaireAnswer>> result = new ServiceResult<>();
        // The total is counted before the pager is attached, and the rows are fetched after; the
        // result's main data is left unset.
        result.setAdditionalProperties("total", baQuestionnaireAnswerMapper.countByExample(example));
        example.setPage(pager);
        result.setAdditionalProperties("rows", baQuestionnaireAnswerMapper.selectByExample(example));
        return result;
    }

    /**
     * 增加回答
     */
    public String addBaQuestionnaireAnswer(BaQuestionnaireAnswer baQuestionnaireAnswer) {
        try {
            // A full insert writes every column, including nulls; no id is generated here, so the
            // caller must supply it.
            baQuestionnaireAnswerMapper.insert(baQuestionnaireAnswer);
            return "ok";
        } catch (Exception e) {
            LOGGER.error(e.toString());
            return "增加失败";
        }
    }

    /**
     * 修改回答对象
     */
    public String updateBaQuestionnaireAnswer(BaQuestionnaireAnswer baQuestionnaireAnswer) {
        try {
            // The selective update leaves columns untouched where the given field is null.
            baQuestionnaireAnswerMapper.updateByPrimaryKeySelective(baQuestionnaireAnswer);
            return "ok";
        } catch (Exception e) {
            LOGGER.error(e.toString());
            return "修改失败";
        }
    }

    /**
     * 删除回答
     */
    public String deletBaQuestionnaireAnswer(String id) {
        try {
            // The deleted-row count is ignored, so a missing id still returns "ok".
            baQuestionnaireAnswerMapper.deleteByPrimaryKey(id);
            return "ok";
        } catch (Exception e) {
            LOGGER.error(e.toString());
            return "删除失败";
        }
    }

    /**
     * 根据记录id查找问题的回答
     */
    public List<BaQuestionnaireAnswer> getAnswerByRecordId(String recordId) {
        BaQuestionnaireAnswerExample example = new BaQuestionnaireAnswerExample();
        // An exact match, unlike the LIKE filter used by the paged search.
        example.createCriteria().andRecordIdEqualTo(recordId);
        return this.baQuestionnaireAnswerMapper.selectByExample(example);
    }
}
