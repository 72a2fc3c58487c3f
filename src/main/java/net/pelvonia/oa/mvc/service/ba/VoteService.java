/*
 * Declares the vote service: finding and paging votes, creating a vote together with its named
 * options, and casting ballots by IP against those options, with outcomes reported as plain
 * strings or a ServiceResult.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;

import java.util.List;
import java.util.Set;

import net.pelvonia.oa.mvc.model.entity.gen.BaVote;

public interface VoteService {
	/**
	 * 按条件查询投票
	 * 
	 * @param vo
	 * @param pager
	 */
	ServiceResult<List<BaVote>> listByPage(BaVote vo, Pager pager);

	public List<BaVote> listAllVote();

	String add(BaVote Vote, Set<String> options);

	BaVote getVoteById(String id);

	String update(BaVote vote);

	String delet(String id);

	Long sumTotalWeight(String id);

	List<BaVote> listPublishedVote();
	
	ServiceResult<String> doVote(String voteId, String ip,	String[] options);
}
