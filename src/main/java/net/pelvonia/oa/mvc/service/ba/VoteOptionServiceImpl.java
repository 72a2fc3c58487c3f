/*
 * Reads and writes vote options through the option mapper. The paged search needs a vote id and
 * can narrow by a name substring. It returns total and rows as additional properties of a
 * ServiceResult, and the result's own data is not set. The other methods pass straight to single
 * mapper calls.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaVoteOptionMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaVoteOption;
import net.pelvonia.oa.mvc.model.entity.gen.BaVoteOptionExample;

import org.springframework.stereotype.Service;

@Service
public class VoteOptionServiceImpl implements VoteOptionService {
    @Resource
    private BaVoteOptionMapper voteOptionMapper;

    @Override
    public ServiceResult<List<BaVoteOption>> listByPage(BaVoteOption voteOption, Pager pager) {
        // A missing pager becomes a default Pager, so the page step always has one.
        if(pager==null){
            pager = new Pager();
        }
        BaVoteOptionExample example = new BaVoteOptionExample();
        BaVoteOptionExample.Criteria criteria = example.createCriteria();
        ServiceResult<List<BaVoteOption>> result = new ServiceResult<List<BaVoteOption>>();
        // Without a vote id no query runs and the result holds total 0 and null rows, so options
        // are never listed across all votes.
        if (voteOption==null||voteOption.getVoteId()==null){
            result.setAdditionalProperties("total", 0);
            result.setAdditionalProperties("rows", null);
            return result;
        }
        criteria.andVoteIdEqualTo(voteOption.getVoteId());
        if(voteOption.getName()!=null){
            // The name is wrapped in % for a substring match, and any % or _ in the input also
            // acts as a LIKE wildcard.
            criteria.andNameLike("%"+voteOption.getName()+"%");
        }

        // The count runs after the name filter and before the page is added. Total therefore
        // covers every option of the vote that matches the name, not just one page.
        result.setAdditionalProperties("total", voteOptionMapper.countByExample(example));

        example.setPage(pager);
        // Rows within the page come back in ascending fsort order.
        example.setOrderByClause(" fsort asc ");
        result.setAdditionalProperties("rows", voteOptionMapper.selectByExample(example));
        return result;
    }

    @Override
    public BaVoteOption getVoteOptionById(String id) {
        return voteOptionMapper.selectByPrimaryKey(id);
    }

    @Override
    public void add(BaVoteOption voteOption) {
        voteOptionMapper.insert(voteOption);
    }

    @Override
    public void update(BaVoteOption voteOption) {
        // The selective update writes only the non-null fields of the given option.
        voteOptionMapper.updateByPrimaryKeySelective(voteOption);
    }

    @Override
    public void delet(String id) {
        voteOptionMapper.deleteByPrimaryKey(id);
    }

    @Override
    public List<BaVoteOption> listByVoteId(String voteId) {
        BaVoteOptionExample voteOptionExample=new BaVoteOptionExample();
        // No order clause is set here, so options come back in database order, unlike the fsort
        // order of the paged search.
        voteOptionExample.createCriteria().andVoteIdEqualTo(voteId);
        return voteOptionMapper.selectByExample(voteOptionExample);
    }



}
