/*
 * Declares operations on the options of a vote: a paged search whose totals are wrapped in a
 * ServiceResult, plain lookups and writes by id, and an unpaged list of one vote's options.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.BaVoteOption;

public interface VoteOptionService {

    ServiceResult<List<BaVoteOption>> listByPage(BaVoteOption voteOption, Pager pager);

    BaVoteOption getVoteOptionById(String id);

    void add(BaVoteOption voteOption);

    void update(BaVoteOption voteOption);

    void delet(String id);

    List<BaVoteOption> listByVoteId(String voteId);

}
