/*
 * Passes vote actor reads and writes straight to the actor mapper, one mapper call per method, and
 * builds an exact-match query for the username lookup.
 */
package net.pelvonia.oa.mvc.service.ba;

import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.oa.mvc.model.dao.gen.BaVoteActorMapper;
import net.pelvonia.oa.mvc.model.entity.gen.BaVoteActor;
import net.pelvonia.oa.mvc.model.entity.gen.BaVoteActorExample;

import org.springframework.stereotype.Service;

@Service
public class VoteActorServiceImpl implements VoteActorService {
    @Resource
    private BaVoteActorMapper voteActorMapper;

    @Override
    public List<BaVoteActor> listByPage(BaVoteActorExample example) {
        // Paging and filtering come only from what the caller put on the example; nothing is added
        // here.
        return voteActorMapper.selectByExample(example);
    }

    @Override
    public BaVoteActor getVoteActorById(String id) {
        return voteActorMapper.selectByPrimaryKey(id);
    }

    @Override
    public void add(BaVoteActor voteActor) {
        voteActorMapper.insert(voteActor);
    }

    @Override
    public void update(BaVoteActor voteActor) {
        // This is the full update by key, not the selective one used for options, so every column
        // is written from the actor, null fields included.
        voteActorMapper.updateByPrimaryKey(voteActor);
    }

    @Override
    public void delet(String id) {
        voteActorMapper.deleteByPrimaryKey(id);
    }

    /**
     * Takes the first row whose username matches exactly. With several matches the row depends on
     * database order. With none, it returns null.
     */
    @Override
    public BaVoteActor selectVoteActorByUserName(String username) {
        BaVoteActorExample voteActorExample=new BaVoteActorExample();
        voteActorExample.createCriteria().andUsernameEqualTo(username);
        List<BaVoteActor> list=this.voteActorMapper.selectByExample(voteActorExample);
        return list.isEmpty() ? null : list.get(0);
    }
}
