package net.pelvonia.oa.mvc.service.ba;

import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.BaVotehistory;
import net.pelvonia.oa.mvc.model.entity.gen.BaVotehistoryExample;

/**
 * Stores vote history records, and the option tick counts that go with them.
 */
public interface VoteHistoryService {

    List<BaVotehistory> listByPage(BaVotehistoryExample example);

    /**
     * An implementation may set the vote time itself; VoteHistoryServiceImpl always does.
     */
    void add(BaVotehistory voteHistory);

    BaVotehistory getVoteHistoryById(String id);

    void update(BaVotehistory voteHistory);

    void delet(String id);

    /**
     * 参与投票
     * @param voteOptionId
     * @param voteActorId
     * @param voteActorAbstract
     * @param voteIP IP
     * @param voteMode 投票模式
     * @param voteWeight 投票权重
     */
    void voteJoinVote(String voteOptionId, String voteActorId, String voteActorAbstract, String voteIP, Integer voteMode, Integer voteWeight);

    /**
     * 校验IP、单独用户、或其他方式投票次数
     * @param singleVoteNum 单人投票总次数
     * @param singleDayVoteNum 单人单日投票次数
     * @param voteId 投票事件
     * @param voteOptionId 投票选项
     * @param voteActorId 被投票对象
     * @param voteActorAbstract 被投票对象
     * @param voteIP IP
     * @return 校验结果
     */
    Integer validateSingleVoteNum(Integer singleVoteNum, Integer singleDayVoteNum, String voteId, String voteOptionId, String voteActorId, String voteActorAbstract, String voteIP);

}
