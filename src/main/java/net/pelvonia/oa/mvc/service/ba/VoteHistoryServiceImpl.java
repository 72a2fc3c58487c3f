/*
 * Stores ballot history rows through the history mapper and keeps each option's ticket count in
 * step when a ballot is cast. voteJoinVote loads the option to learn its vote id. It then inserts
 * a history row stamped with the current time and writes the option back with its count raised by
 * one.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.util.AppUtil;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaVoteMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaVoteOptionMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaVotehistoryMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaVoteOption;
import net.pelvonia.oa.mvc.model.entity.gen.BaVotehistory;
import net.pelvonia.oa.mvc.model.entity.gen.BaVotehistoryExample;

import org.springframework.stereotype.Service;

@Service
public class VoteHistoryServiceImpl implements VoteHistoryService {
	@Resource
	private BaVotehistoryMapper voteHistoryMapper;
	@Resource
	BaVoteOptionMapper voteOptionMapper;
	@Resource
	BaVoteMapper voteMapper;

	@Override
	public List<BaVotehistory> listByPage(BaVotehistoryExample example) {
		return voteHistoryMapper.selectByExample(example);
	}

	@Override
	public BaVotehistory getVoteHistoryById(String id) {
		return voteHistoryMapper.selectByPrimaryKey(id);
	}

	@Override
	public void add(BaVotehistory voteHistory) {
		// The vote time is always replaced by the current time, whatever the caller set.
		voteHistory.setVoteTime(new Date());
		voteHistoryMapper.insert(voteHistory);
	}

	@Override
	public void update(BaVotehistory voteHistory) {
		voteHistoryMapper.updateByPrimaryKey(voteHistory);
	}

	@Override
	public void delet(String id) {
		voteHistoryMapper.deleteByPrimaryKey(id);
	}

	@Override
	public synchronized void voteJoinVote(String voteOptionId, String voteActorId, String voteActorAbstract, String voteIP, Integer voteMode, Integer voteWeight) {
		BaVotehistory voteHistory=new BaVotehistory();
		// An id with no option row gives null here, and the getVoteId call below then throws
		// before any history row is inserted.
		BaVoteOption voteOption=voteOptionMapper.selectByPrimaryKey(voteOptionId);
		voteHistory.setId(AppUtil.getUUID());
		voteHistory.setVoteId(voteOption.getVoteId());
		voteHistory.setVoteOptionId(voteOptionId);
		voteHistory.setVoteIp(voteIP);
		voteHistory.setVoteTime(new Date());
		voteHistoryMapper.insert(voteHistory);
		//更新投票选项的票数
		voteOption.setTickctNum(voteOption.getTickctNum()+1);
		voteOptionMapper.updateByPrimaryKeySelective(voteOption);
	}

	@Override
	public Integer validateSingleVoteNum(Integer singleVoteNum, Integer singleDayVoteNum, String voteId, String voteOptionId, String voteActorId, String voteActorAbstract, String voteIP) {
		return 0;
	}

}
