/*
 * Declares listing by example, adding, fetching by id, updating, deleting by id and lookup by user
 * name for BaVoteActor records.
 */
package net.pelvonia.oa.mvc.service.ba;

import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.BaVoteActor;
import net.pelvonia.oa.mvc.model.entity.gen.BaVoteActorExample;

public interface VoteActorService {

    List<BaVoteActor> listByPage(BaVoteActorExample baVoteActorExample);

    void add(BaVoteActor baVoteActor);

    BaVoteActor getVoteActorById(String id);

    void update(BaVoteActor baVoteActor);

    void delet(String id);

    BaVoteActor selectVoteActorByUserName(String userName);
}
