/*
 * Manages votes and their options through MyBatis mappers and records ballots. Creating a vote
 * inserts the vote row and then one option row per name, and deleting removes the vote and then
 * its options by vote id. doVote checks that the vote exists and is open, that every chosen option
 * belongs to it and that the IP is under its daily limit. It then writes a history row, plus one
 * link row per option for multiple choice, and recounts each chosen option's tickctNum from those
 * rows. sumTotalWeight reads those stored counts back.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaVoteMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaVoteOptionMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaVotehisOptMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaVotehistoryMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaVote;
import net.pelvonia.oa.mvc.model.entity.gen.BaVoteExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaVoteOption;
import net.pelvonia.oa.mvc.model.entity.gen.BaVoteOptionExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaVotehisOpt;
import net.pelvonia.oa.mvc.model.entity.gen.BaVotehisOptExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaVotehistory;
import net.pelvonia.oa.mvc.model.entity.gen.BaVotehistoryExample;

import org.apache.commons.lang.time.DateUtils;
import org.springframework.stereotype.Service;

@Service
public class VoteServiceImpl implements VoteService {
	@Resource
	private BaVoteMapper voteMapper;
	@Resource
	private BaVoteOptionMapper voteOptionMapper;
	@Resource
	private BaVotehistoryMapper votehistoryMapper;
	@Resource
	private BaVotehisOptMapper votehisOptMapper;

	/**
	 * 按条件查询投票
	 * 
	 * @param vo
	 * @param pager
	 */
	@Override
	public ServiceResult<List<BaVote>> listByPage(BaVote vo, Pager pager) {
		// A missing pager is replaced by a default Pager, so the page step below always has one.
		if(pager==null){
			pager = new Pager();
		}
		BaVoteExample example = new BaVoteExample();
		// Votes are sorted newest end time first. The example is counted before the page is set,
		// so total covers every matching vote and rows holds only the requested page.
		example.setOrderByClause("fend_time desc");
		BaVoteExample.Criteria criteria = example.createCriteria();

		// Each filter applies only when its field is set, and a null vo lists all votes. Start
		// time is a lower bound and end time an upper bound, so a vote must lie wholly inside the
		// given range.
		if (vo != null) {
			if (vo.getName() != null) {
				criteria.andNameLike("%" + vo.getName() + "%");
			}
			if (vo.getStartTime() != null) {
				criteria.andStartTimeGreaterThanOrEqualTo(vo.getStartTime());
			}
			if (vo.getEndTime() != null) {
				criteria.andEndTimeLessThanOrEqualTo(vo.getEndTime());
			}
		}
		ServiceResult<List<BaVote>> result = new ServiceResult<List<BaVote>>();

		result.setAdditionalProperties("total", voteMapper.countByExample(example));
		example.setPage(pager);
		result.setAdditionalProperties("rows", voteMapper.selectByExample(example));

		return result;
	}

	@Override
	public BaVote getVoteById(String id) {
		return voteMapper.selectByPrimaryKey(id);
	}

	@Override
	public String add(BaVote vote, Set<String> options) {
		// Without a name nothing is inserted and the failure message is returned; every other path
		// returns ok.
		if(vote.getName()==null){
			return "保存失败";
		}
		voteMapper.insert(vote);
		if(options==null){
			return "ok";
		}
		// The id is read from the entity after the insert, so the options are linked to whatever
		// id the vote holds by then.
		String voteId=vote.getId();
		int sort=0;

		for (String optionName :
				options) {
			// Sort starts at 1 and follows the set's iteration order, so options iterated as A
			// then B get 1 and 2. Every new option starts with zero tickets.
			sort++;
			BaVoteOption voteOption=new BaVoteOption();
			voteOption.setId(AppUtil.getUUID());
			voteOption.setVoteId(voteId);
			voteOption.setName(optionName);
			voteOption.setSort(sort);
			voteOption.setTickctNum(0);
			voteOptionMapper.insert(voteOption);
		}
		return "ok";
	}

	@Override
	public String update(BaVote vote) {
		voteMapper.updateByPrimaryKeySelective(vote);
		return "ok";
	}

	@Override
	public String delet(String id) {
		try {
			// The vote row is deleted first and its options are then removed by vote id. An
			// exception from either step is caught and returned as the failure message instead of
			// being thrown.
			voteMapper.deleteByPrimaryKey(id);
			BaVoteOptionExample voteOptionExample=new BaVoteOptionExample();
			voteOptionExample.createCriteria().andVoteIdEqualTo(id);
			voteOptionMapper.deleteByExample(voteOptionExample);
			return "ok";
		} catch (Exception e) {
			return "删除失败";
		}

	}

	@Override
	public List<BaVote> listAllVote() {
		// A null example adds no criteria, so every vote row is returned.
		return voteMapper.selectByExample(null);
	}

	@Override
	public Long sumTotalWeight(String id) {
		BaVoteOptionExample voteOptionExample=new BaVoteOptionExample();
		voteOptionExample.createCriteria().andVoteIdEqualTo(id);
		List<BaVoteOption> list=voteOptionMapper.selectByExample(voteOptionExample);
		// Adds up the stored ticket counts of the vote's options: counts 3 and 5 give 8, and a
		// vote with no options gives 0.
		Long voteTotalWeight=0L;
		for (BaVoteOption opt:
				list) {
			voteTotalWeight+=opt.getTickctNum();
		}
		return voteTotalWeight;
	}

	@Override
	public List<BaVote> listPublishedVote() {
		BaVoteExample ve=new BaVoteExample();
		Date currentDate=new Date();
		// Both bounds are exclusive, so a vote whose start time equals now is not yet listed and
		// one whose end time equals now is no longer listed.
		ve.createCriteria().andEndTimeGreaterThan(currentDate).andStartTimeLessThan(currentDate);
		return voteMapper.selectByExample(ve);
	}

	@Override
	public ServiceResult<String> doVote(String voteId, String ip, String[] options) {
		ServiceResult<String> ret=new ServiceResult<String>();
		// The result starts as failed but already carries the success message. Each refusal that
		// returns ret overwrites the message, and only the two voting branches set succeed to
		// true.
		ret.setSucceed(false);
		ret.setMsg("投票成功，感谢您的参与！");
		BaVote vote=this.getVoteById(voteId);
		// An unknown vote, empty options, an option outside this vote or an unknown voteWay return
		// null rather than a message, so callers must handle null.
		if(vote==null){
			return null;
		}
		
		long now=System.currentTimeMillis();
		// The voting window excludes both ends, matching listPublishedVote.
		if(vote.getStartTime().getTime()>=now||now>=vote.getEndTime().getTime()){
			ret.setMsg("您现在还不能投票！");
			return ret;
		}
		
		if(options==null||options.length==0){
			return null;
		}
		
		BaVoteOptionExample voe=new BaVoteOptionExample();
		voe.createCriteria().andVoteIdEqualTo(voteId);
		// This vote's option ids are collected so each submitted id can be checked. One unknown or
		// null id rejects the whole ballot before anything is written.
		Set<String> voteOptionIds=new HashSet<String>();
		for (BaVoteOption vo : voteOptionMapper.selectByExample(voe)) {
			voteOptionIds.add(vo.getId());
		}
		// LinkedHashSet drops repeated ids but keeps the order they were sent in, so ticking the
		// same option twice counts once in the multiple-choice branch.
		Set<String> selectedOptions=new LinkedHashSet<String>();
		for (String optId : options) {
			if(optId==null||!voteOptionIds.contains(optId)){
				return null;
			}
			selectedOptions.add(optId);
		}
		
		// The day starts at midnight in the JVM's default time zone, so only ballots from today
		// count toward the IP limit.
		BaVotehistoryExample be=new BaVotehistoryExample();
		be.createCriteria().andVoteIpEqualTo(ip).andVoteIdEqualTo(voteId)
				.andVoteTimeGreaterThanOrEqualTo(DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH));
		// Counts today's earlier ballots from this IP on this vote. With numDayIp 3, a fourth
		// ballot on the same day is refused.
		int votecount=votehistoryMapper.countByExample(be);
		if(votecount>=vote.getNumDayIp()){
			ret.setMsg("您所在的IP今天不能再投票了。");
			return ret;
		}else{
			//单选或多选投票
			if(vote.getVoteWay()==1){
				//单选投票
				BaVotehistory bh=new BaVotehistory();
				// Single choice records only options[0]; any further ids are validated but
				// ignored.
				bh.setId(AppUtil.getUUID());
				bh.setVoteId(voteId);
				bh.setVoteIp(ip);
				bh.setVoteTime(new Date());
				bh.setVoteOptionId(options[0]);
				votehistoryMapper.insertSelective(bh);
				BaVotehistoryExample bhe = new BaVotehistoryExample();
				bhe.createCriteria().andVoteOptionIdEqualTo(options[0]);
				// The option's tickctNum is recomputed as the number of history rows that name it,
				// not incremented, so it equals that row count at this moment.
				int count = votehistoryMapper.countByExample(bhe);
				BaVoteOption bo = new BaVoteOption();
				bo.setId(options[0]);
				bo.setTickctNum(count);
				voteOptionMapper.updateByPrimaryKeySelective(bo);
				ret.setSucceed(true);
			}else if(vote.getVoteWay()==2){
				//多选投票
				BaVotehistory bh=new BaVotehistory();
				bh.setId(AppUtil.getUUID());
				bh.setVoteId(voteId);
				bh.setVoteIp(ip);
				bh.setVoteTime(new Date());
				// Multiple choice stores one history row without an option id, and each distinct
				// chosen option then gets a link row keyed by this row's id.
				votehistoryMapper.insertSelective(bh);
				
				for (String optId : selectedOptions) {
					//插入投票历史的选项记录
					BaVotehisOpt opt=new BaVotehisOpt();
					opt.setHisId(bh.getId());
					opt.setId(AppUtil.getUUID());
					opt.setOptionId(optId);
					opt.setVoteId(voteId);
					votehisOptMapper.insertSelective(opt);
					
					//重新统计并变更投票选项的票数
					BaVotehisOptExample vpe=new BaVotehisOptExample();
					vpe.createCriteria().andOptionIdEqualTo(optId);
					// The count comes only from link rows, so this tally ignores history rows that
					// carry an option id directly.
					int count=votehisOptMapper.countByExample(vpe);
					BaVoteOption bo=new BaVoteOption();
					bo.setId(optId);
					bo.setTickctNum(count);
					voteOptionMapper.updateByPrimaryKeySelective(bo);
				}
				
				ret.setSucceed(true);
			}else{
				return null;
			}
		}
		
		return ret;
	}


}
