/*
 * Offers paged listing and single-row insert, update and delete for questionnaire options. Listing
 * requires a question id and orders options by forder_index; deleting an option also deletes the
 * answers that reference it through baQuestionnaireAnswerMapper. Write methods log any exception
 * and return "ok" or a Chinese failure message instead of throwing.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaQuestionnaireAnswerMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaQuestionnaireOptionMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireAnswerExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireOption;
import net.pelvonia.oa.mvc.model.entity.gen.BaQuestionnaireOptionExample;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
@SuppressWarnings("unchecked")
public class BaQuestionnaireOptionService {

    private Logger LOGGER = Logger.getLogger(BaQuestionnaireOptionService.class);

    @Resource
    private BaQuestionnaireOptionMapper baQuestionnaireOptionMapper;

    @Resource
    private BaQuestionnaireAnswerMapper baQuestionnaireAnswerMapper;

    public ServiceResult<List<BaQuestionnaireOption>> listBaQuestionnaireOptionByPage(BaQuestionnaireOption baQuestionnaireOption, Pager pager) {
        if (pager == null) {
            pager = new Pager();
        }
        ServiceResult<List<BaQuestionnaireOption>> result = new ServiceResult<>();
        BaQuestionnaireOptionExample example = new BaQuestionnaireOptionExample();
        BaQuestionnaireOptionExample.Criteria criteria = example.createCriteria();
        // Without a non-blank question id, no query runs: the result carries total 0 and an empty
        // row list.
        if (baQuestionnaireOption == null
                || baQuestionnaireOption.getQuestionId() == null
                || baQuestionnaireOption.getQuestionId().trim()
                .length() <= 0) {
            result.setAdditionalProperties("total", 0);
            result.setAdditionalProperties("rows", new ArrayList<BaQuestionnaireOption>());
        } else {
            // The question id is matched exactly; only the content filter uses LIKE.
            criteria.andQuestionIdEqualTo(baQuestionnaireOption.getQuestionId());
            if (baQuestionnaireOption.getContent() != null
                    && baQuestionnaireOption.getContent().trim().length() > 0) {
                criteria.andContentLike("%" + baQuestionnaireOption.getContent() + "%");
            }
            // The total is counted before the ordering and pager are attached to the example.
            result.setAdditionalProperties("total", baQuestionnaireOptionMapper.countByExample(example));
            example.setOrderByClause("forder_index");
            example.setPage(pager);
            result.setAdditionalProperties("rows", baQuestionnaireOptionMapper.selectByExample(example));
        }
        return result;
    }

    /**
     * 增加选项
     */
    public String addBaQuestionnaireOption(BaQuestionnaireOption baQuestionnaireOption) {
        try {
            // A full insert writes every column, including nulls; the caller supplies the id.
            baQuestionnaireOptionMapper.insert(baQuestionnaireOption);
            return "ok";
        } catch (Exception e) {
            LOGGER.error(e.toString());
            return "增加失败";
        }
    }

    /**
     * 修改选项对象
     */
    public String updateBaQuestionnaireOption(BaQuestionnaireOption baQuestionnaireOption) {
        try {
            baQuestionnaireOptionMapper.updateByPrimaryKeySelective(baQuestionnaireOption);
            return "ok";
        } catch (Exception e) {
            LOGGER.error(e.toString());
            return "修改失败";
        }
    }

    /**
     * 删除选项
     */
    public String deletBaQuestionnaireOption(String id) {
        try {
            // The option is deleted first, then its answers by option id, even when no option row
            // matched. An exception in either step gives "删除失败".
            baQuestionnaireOptionMapper.deleteByPrimaryKey(id);
            //同时删除选项下所有回答
            BaQuestionnaireAnswerExample answerExample = new BaQuestionnaireAnswerExample();
            answerExample.createCriteria().andOptionIdEqualTo(id);
            baQuestionnaireAnswerMapper.deleteByExample(answerExample);
            return "ok";
        } catch (Exception e) {
            LOGGER.error(e.toString());
            return "删除失败";
        }
    }
}
