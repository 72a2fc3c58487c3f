/*
 * Manages user groups and their members. Groups form a tree by parent id, with "-1" marking an
 * organisation's top-level groups, and members are UserGroupUserRelation rows that pair a group id
 * with a user id. Two tree builders walk the same hierarchy recursively. getUserGroupList returns
 * UserGroupTree nodes holding groups only, while getUserGroupTreeByOrgId returns EasyTree nodes in
 * which "系统用户" groups also list their users as leaves. Each level costs one select for the
 * children plus one count per child. Member lookups collect user ids from relation rows and fetch
 * BaUser rows with an IN query, and addUsers and deleteUser take user ids as one comma-separated
 * string.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import net.pelvonia.common.entity.EasyTree;
import net.pelvonia.oa.mvc.model.dao.gen.BaUserMapper;
import net.pelvonia.oa.mvc.model.dao.gen.UserGroupMapper;
import net.pelvonia.oa.mvc.model.dao.gen.UserGroupUserRelationMapper;
import net.pelvonia.oa.mvc.model.entity.UserGroupTree;
import net.pelvonia.oa.mvc.model.entity.gen.BaUser;
import net.pelvonia.oa.mvc.model.entity.gen.BaUserExample;
import net.pelvonia.oa.mvc.model.entity.gen.UserGroup;
import net.pelvonia.oa.mvc.model.entity.gen.UserGroupExample;
import net.pelvonia.oa.mvc.model.entity.gen.UserGroupUserRelation;
import net.pelvonia.oa.mvc.model.entity.gen.UserGroupUserRelationExample;

import org.springframework.stereotype.Service;

@Service
public class UserGroupService {
    @Resource
    UserGroupMapper userGroupMapper;
    @Resource
    BaUserMapper userMapper;
    @Resource
    UserGroupUserRelationMapper userGroupUserRelationMapper;

    /**
     * 根据分页类获取用户组
     *
     * @param pager
     * @param userGroup
     * @return
     */
    public Object getUserGroupList(Pager pager, UserGroup userGroup) {
        // Top-level groups are those of the given organisation with parent id "-1", ordered by
        // type and then by order index, and each is expanded into its full subtree. The userGroup
        // argument must be non-null, since its org id is read.
        UserGroupExample userGroupExample = new UserGroupExample();
        if (pager == null) {
            pager = new Pager();
        }
        userGroupExample.setOrderByClause("ftype asc,forder_index asc");
        userGroupExample.createCriteria().andOrgIdEqualTo(userGroup.getOrgId()).andParentIdEqualTo("-1");
        List<UserGroup> userGroups = userGroupMapper.selectByExample(userGroupExample);
        List<UserGroupTree> userGroupTrees = new ArrayList<UserGroupTree>();
        if (userGroups != null && userGroups.size() > 0) {
            for (UserGroup group : userGroups) {
                UserGroupTree userGroupTree = new UserGroupTree(group, false);
                this.packageTree(userGroupTree);
                userGroupTrees.add(userGroupTree);
            }
        }
        // When there are no top-level groups, the result is an empty list.
        return userGroupTrees;
    }

    /**
     * 封装树
     *
     * @param tree
     */
    public void packageTree(UserGroupTree tree) {
        // Adds the direct children of tree to its child list, in type and then order-index order,
        // and recurses into each child that has children of its own. Children are found by parent
        // id alone, not by organisation. The parent chain must contain no cycles, or the recursion
        // never ends.
        UserGroupExample userGroupExample = new UserGroupExample();
        userGroupExample.setOrderByClause("ftype asc,forder_index asc");
        userGroupExample.createCriteria().andParentIdEqualTo(tree.getId());
        List<UserGroup> userGroups = userGroupMapper.selectByExample(userGroupExample);
        if (userGroups != null && userGroups.size() > 0) {
            List<UserGroupTree> children = tree.getChildren();
            for (UserGroup userGroup : userGroups) {
                UserGroupTree userGroupTree = new UserGroupTree(userGroup, false);
                children.add(userGroupTree);
                UserGroupExample example = new UserGroupExample();
                example.createCriteria().andParentIdEqualTo(userGroup.getId());
                // The count query only spares a recursive call for leaf groups, which would
                // otherwise cost one empty select each.
                int count = userGroupMapper.countByExample(example);
                if (count > 0) {
                    this.packageTree(userGroupTree);
                }
            }
        }

    }

    /**
     * 根据用户组id获取用户信息
     *
     * @param userGroupId
     * @param pager
     * @return
     */
    public Object getSysUserList(String userGroupId, BaUser user, Pager pager) {
        // A missing pager is replaced by a default one before paging.
        if (pager == null) {
            pager = new Pager();
        }
        UserGroupUserRelationExample userGroupUserRelationExample = new UserGroupUserRelationExample();
        userGroupUserRelationExample.createCriteria().andUserGroupIdEqualTo(userGroupId);
        // Member ids come from the relation rows of this group, and users are then fetched by an
        // IN on those ids.
        List<UserGroupUserRelation> userGroupUserRelation = userGroupUserRelationMapper.selectByExample(userGroupUserRelationExample);
        ServiceResult<List<Object>> result = new ServiceResult<List<Object>>();
        if (userGroupUserRelation != null && userGroupUserRelation.size() > 0) {
            List<String> ids = new ArrayList<String>();
            for (UserGroupUserRelation relation : userGroupUserRelation) {
                ids.add(relation.getUserId());
            }
            BaUserExample userExample = new BaUserExample();
            BaUserExample.Criteria userCriteria = userExample.createCriteria();
            userCriteria.andIdIn(ids);
            // The count runs before the page is set, so total is the number of all member users
            // while rows holds only the requested page.
            result.setAdditionalProperties("total", userMapper.countByExample(userExample));
            userExample.setPage(pager);
            result.setAdditionalProperties("rows", userMapper.selectByExample(userExample));
            return result;
        } else {
            // With no members both keys are still set, to 0 and an empty list, so callers always
            // see the same shape.
            result.setAdditionalProperties("total", 0);
            result.setAdditionalProperties("rows", new ArrayList<BaUser>());
            return result;
        }
    }

    /**
     * 根据条件获取用户信息
     *
     * @param userGroupId
     * @param pager
     */
    public List<BaUser> getSysUserListByUserGroupIdAndPage(String userGroupId, Pager pager) {

        // The pager is set on the user query as given, and a null pager is not replaced here.
        UserGroupUserRelationExample userGroupUserRelationExample = new UserGroupUserRelationExample();
        userGroupUserRelationExample.createCriteria().andUserGroupIdEqualTo(userGroupId);
        List<UserGroupUserRelation> userGroupUserRelation = userGroupUserRelationMapper.selectByExample(userGroupUserRelationExample);

        // Returns null, not an empty list, when the group has no members.
        if (userGroupUserRelation != null && userGroupUserRelation.size() > 0) {
            List<String> ids = new ArrayList<String>();
            for (UserGroupUserRelation relation : userGroupUserRelation) {
                ids.add(relation.getUserId());
            }
            BaUserExample userExample = new BaUserExample();
            userExample.setPage(pager);
            BaUserExample.Criteria userCriteria = userExample.createCriteria();
            userCriteria.andIdIn(ids);
            return userMapper.selectByExample(userExample);
        } else {
            return null;
        }
    }

    /**
     * 根据用户组id获取用户信息
     *
     * @param userGroupId
     */
    public List<BaUser> getSysUserListByUserGroupId(String userGroupId) {
        UserGroupUserRelationExample userGroupUserRelationExample = new UserGroupUserRelationExample();
        userGroupUserRelationExample.createCriteria().andUserGroupIdEqualTo(userGroupId);
        List<UserGroupUserRelation> userGroupUserRelation = userGroupUserRelationMapper.selectByExample(userGroupUserRelationExample);

        // Does the same lookup without paging, and null means no members. packageUserGroupTree
        // uses this to add user leaves.
        if (userGroupUserRelation != null && userGroupUserRelation.size() > 0) {
            List<String> ids = new ArrayList<String>();
            for (UserGroupUserRelation relation : userGroupUserRelation) {
                ids.add(relation.getUserId());
            }
            BaUserExample userExample = new BaUserExample();
            BaUserExample.Criteria userCriteria = userExample.createCriteria();
            userCriteria.andIdIn(ids);
            return userMapper.selectByExample(userExample);
        } else {
            return null;
        }
    }

    /**
     * 新增用户组
     *
     * @param userGroup
     */
    public void addGroup(UserGroup userGroup) {
        // Inserts the group as given. No id is generated here, so the caller must set one.
        userGroupMapper.insert(userGroup);
    }

    /**
     * 更新用户组
     *
     * @param userGroup
     */
    public void updateGroup(UserGroup userGroup) {
        // This is a selective update, so only the non-null fields of the argument are written.
        userGroupMapper.updateByPrimaryKeySelective(userGroup);
    }

    /**
     * 删除用户组
     *
     * @param groupId
     */
    public String deleteGroup(String groupId) {
        UserGroupUserRelationExample userGroupUserRelationExample = new UserGroupUserRelationExample();
        userGroupUserRelationExample.createCriteria().andUserGroupIdEqualTo(groupId);
        List<UserGroupUserRelation> userGroupUserRelations = userGroupUserRelationMapper.selectByExample(userGroupUserRelationExample);
        // Deletion is refused with a message while any user belongs to the group. Otherwise the
        // group row is deleted and "ok" is returned.
        if (userGroupUserRelations != null && userGroupUserRelations.size() > 0) {
            return "请先删除下面的用户！";
        } else {
            userGroupMapper.deleteByPrimaryKey(groupId);
            return "ok";
        }
    }

    /**
     * 添加用户
     *
     * @param userGroupId
     * @param userIds
     */
    public void addUsers(String userGroupId, String userIds) {
        // Ids are comma-separated. Empty pieces are dropped and the set removes repeats, so
        // "a,,b,a" gives {a, b}. A null string throws NullPointerException.
        String[] split = userIds.split(",");
        Set<String> userIdSet = new HashSet<String>();
        for (String string : split) {
            if (!string.equals("")) {
                userIdSet.add(string);
            }
        }
        UserGroupUserRelationExample userGroupUserRelationExample = new UserGroupUserRelationExample();
        userGroupUserRelationExample.createCriteria().andUserGroupIdEqualTo(userGroupId);
        List<UserGroupUserRelation> userGroupUserRelations = userGroupUserRelationMapper.selectByExample(userGroupUserRelationExample);
        List<String> oldUserIds = new ArrayList<String>();
        for (UserGroupUserRelation userGroupUserRelation : userGroupUserRelations) {
            oldUserIds.add(userGroupUserRelation.getUserId());
        }
        // Only ids not already in the group get a new relation row with a fresh UUID, so repeating
        // a call adds nothing.
        for (String userId : userIdSet) {
            if (!oldUserIds.contains(userId)) {
                UserGroupUserRelation relation = new UserGroupUserRelation();
                relation.setId(AppUtil.getUUID());
                relation.setUserGroupId(userGroupId);
                relation.setUserId(userId);
                userGroupUserRelationMapper.insert(relation);
            }
        }
    }

    /**
     * 删除用户
     *
     * @param userIds
     */
    public void deleteUser(String userGroupId, String userIds) {
        // The ids are parsed the same way as in addUsers.
        String[] split = userIds.split(",");
        Set<String> userIdSet = new HashSet<String>();
        for (String string : split) {
            if (!string.equals("")) {
                userIdSet.add(string);
            }
        }
        // Each id deletes its relation rows in this group only, and ids that are not members
        // delete nothing.
        for (String userId : userIdSet) {
            UserGroupUserRelationExample userGroupUserRelationExample = new UserGroupUserRelationExample();
            userGroupUserRelationExample.createCriteria().andUserGroupIdEqualTo(userGroupId).andUserIdEqualTo(userId);
            userGroupUserRelationMapper.deleteByExample(userGroupUserRelationExample);
        }
    }

    /**
     * 封装用户组树
     *
     * @param orgId
     */
    public List<EasyTree> getUserGroupTreeByOrgId(String orgId) {
        // Roots are the organisation's groups with parent id "-1", in type and then order-index
        // order. Each root becomes an open EasyTree node that is then filled with its child groups
        // and, for "系统用户" groups, their users. When there are no roots, the result is an empty
        // list.
        UserGroupExample userGroupExample = new UserGroupExample();
        userGroupExample.setOrderByClause("ftype asc,forder_index asc");
        userGroupExample.createCriteria().andOrgIdEqualTo(orgId).andParentIdEqualTo("-1");
        List<UserGroup> userGroups = userGroupMapper.selectByExample(userGroupExample);
        if (userGroups != null && userGroups.size() >= 0) {
            List<EasyTree> userGroupTrees = new ArrayList<EasyTree>();
            for (UserGroup group : userGroups) {
                EasyTree userGroupTree = this.getUserGroupTree(group, "open", "kmebicon dept");
                this.packageUserGroupTree(userGroupTree);
                userGroupTrees.add(userGroupTree);
            }
            return userGroupTrees;
        }
        return null;
    }

    /**
     * 封装树
     *
     * @param tree
     */
    private void packageUserGroupTree(EasyTree tree) {
        // Users of a "系统用户" group come first among its children, each as a leaf built by
        // getUserTree, and child groups follow.
        List<EasyTree> children = tree.getChildren();
        // The type attribute set by getUserGroupTree is compared with equals, so every group
        // reached here, roots included, needs a non-null type.
        if ((tree.getAttributes().get("type")).equals("系统用户")) {
            List<BaUser> users = this.getSysUserListByUserGroupId(tree.getId());
            if (users != null && users.size() > 0) {
                for (BaUser baUser : users) {
                    EasyTree userTree = this.getUserTree(baUser, "open", "kmebicon iconuser");
                    children.add(userTree);
                }
            }
        }
        UserGroupExample userGroupExample = new UserGroupExample();
        userGroupExample.setOrderByClause("ftype asc,forder_index asc");
        userGroupExample.createCriteria().andParentIdEqualTo(tree.getId());
        List<UserGroup> userGroups = userGroupMapper.selectByExample(userGroupExample);
        if (userGroups != null && userGroups.size() > 0) {
            for (UserGroup userGroup : userGroups) {
                // Each child node is added before the recursion, which then fills that same node.
                EasyTree userGroupTree = this.getUserGroupTree(userGroup, "open", "kmebicon dept");
                children.add(userGroupTree);
                UserGroupExample example = new UserGroupExample();
                example.createCriteria().andParentIdEqualTo(userGroup.getId());
                int count = userGroupMapper.countByExample(example);
                // Child groups are expanded further when they have subgroups of their own or are
                // system-user groups, whose users become leaves.
                if (count > 0 || "系统用户".equals(userGroup.getType())) {
                    this.packageUserGroupTree(userGroupTree);
                }
            }
        }
    }

    /**
     * 根据用户组生成树
     *
     * @param userGroup
     * @param state
     * @param iconCls
     * @return
     */
    private EasyTree getUserGroupTree(UserGroup userGroup, String state, String iconCls) {
        // The node id is the group id, which packageUserGroupTree uses as the parent id to query.
        // The group type is stored under the attribute "type".
        EasyTree tree = new EasyTree();
        tree.setId(userGroup.getId());
        tree.setText(userGroup.getName());
        tree.setIconCls(iconCls);
        tree.setState(state);
        tree.getAttributes().put("type", userGroup.getType());
        return tree;
    }

    /**
     * 生成用户树
     *
     * @param user
     * @param state
     * @param iconCls
     * @return
     */
    private EasyTree getUserTree(BaUser user, String state, String iconCls) {
        EasyTree tree = new EasyTree();
        // A user node gets a fresh UUID as its id, so a user in several groups yields distinct
        // nodes. The user's own id goes in the attribute "id", and type "3" sets it apart from
        // group nodes.
        tree.setId(AppUtil.getUUID());
        tree.setText(user.getRealName());
        tree.setIconCls(iconCls);
        tree.setState(state);
        tree.getAttributes().put("type", "3");
        tree.getAttributes().put("id", user.getId());
        return tree;
    }
}
