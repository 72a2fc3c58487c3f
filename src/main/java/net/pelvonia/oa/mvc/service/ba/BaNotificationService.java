/*
 * Manages system notifications: saving with pin handling and attachment links, deleting a
 * notification along with its receive and accessory rows, listing for the current organization,
 * building the display set, and recording per-user opens. save and delete call getById to capture
 * the prior row, so logServiceImpl can write an audit entry tagged "16" with the before and after
 * objects. Attachments are accessory rows that link a notification id to a file id;
 * getNotification and getFilesByNotificationId turn them into BaFile rows through baFileMapper.
 * Methods that call userUtils depend on the current user and organization it returns.
 */
package net.pelvonia.oa.mvc.service.ba;

import com.youymi.youymiframework.data.Pager;
import com.youymi.youymiframework.service.ServiceResult;
import com.youymi.youymiframework.util.AppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import net.pelvonia.core.web.UserUtils;
import net.pelvonia.oa.mvc.model.dao.gen.BaFileMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaNotificationAccessoryMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaNotificationMapper;
import net.pelvonia.oa.mvc.model.dao.gen.BaNotificationReceiveMapper;
import net.pelvonia.oa.mvc.model.entity.BaNotificationAO;
import net.pelvonia.oa.mvc.model.entity.EasyDataGrid;
import net.pelvonia.oa.mvc.model.entity.gen.BaFile;
import net.pelvonia.oa.mvc.model.entity.gen.BaFileExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaNotification;
import net.pelvonia.oa.mvc.model.entity.gen.BaNotificationAccessory;
import net.pelvonia.oa.mvc.model.entity.gen.BaNotificationAccessoryExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaNotificationExample;
import net.pelvonia.oa.mvc.model.entity.gen.BaNotificationReceive;
import net.pelvonia.oa.mvc.model.entity.gen.BaNotificationReceiveExample;
import net.pelvonia.oa.mvc.utils.CommonUtil;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class BaNotificationService {

    @Resource
    private UserUtils userUtils;

    @Resource
    private BaNotificationMapper baNotificationMapper;

    @Resource
    private BaNotificationReceiveMapper baNotificationReceiveMapper;

    @Resource
    private BaNotificationAccessoryMapper baNotificationAccessoryMapper;

    @Resource
    private BaFileMapper baFileMapper;

    @Resource
    private LogServiceImpl logServiceImpl;

    public ServiceResult<Object> save(BaNotification baNotification, String fileIds) {
        ServiceResult<Object> result = new ServiceResult<>();
        if (baNotification == null) {
            result.setSucceed(false);
            result.setMsg("参数为空！");
            return result;
        }
        // Creator fields and creation date are set from the current user on every call, including
        // updates, so a selective update also rewrites these three columns.
        baNotification.setCreateUserId(userUtils.getCurrentUser().getId());
        baNotification.setCreateUserOrgId(userUtils.getCurrentOrganziation().getId());
        baNotification.setCreateDate(new Date());
        //只允许有一个置顶通知
        if (StringUtils.isBlank(baNotification.getStick())) {
            // A blank stick becomes "0"; any value other than blank or "1" is stored unchanged and
            // leaves other pins in place.
            baNotification.setStick("0");
        } else if ("1".equals(baNotification.getStick())) {
            // A pinned save first resets every row whose stick is "1". At most the row being
            // saved can then stay pinned.
            BaNotificationExample example = new BaNotificationExample();
            example.createCriteria().andStickEqualTo("1");
            BaNotification record = new BaNotification();
            record.setStick("0");
            // updateByExampleSelective writes only the non-null fields of record, so only the
            // stick column changes. It runs before the insert or update, so the row being saved
            // keeps its own "1".
            baNotificationMapper.updateByExampleSelective(record, example);
        }
        // 新增 修改
        String baNotificationId=baNotification.getId();
        if (StringUtils.isBlank(baNotification.getId())) {
            baNotificationId=AppUtil.getUUID();
            baNotification.setId(baNotificationId);
            // Newlines become "<br/>" only on insert; an update stores content exactly as given.
            baNotification.setContent(baNotification.getContent().replaceAll("\n", "<br/>"));
            // The mapper returns the affected row count; only exactly 1 counts as success.
            if (baNotificationMapper.insertSelective(baNotification) == 1) {
                logServiceImpl.saveWithObject(baNotification.getId(), "16", "添加系统通知表:", null, baNotification);
                result.setMsg("添加成功！");
            } else {
                result.setSucceed(false);
                result.setMsg("添加失败！");
            }
        } else {
            // The stored row is read before the update so the log gets the old and new versions.
            BaNotification srcbaNotification = getById(baNotification.getId());
            if (baNotificationMapper.updateByPrimaryKeySelective(baNotification) == 1) {
                logServiceImpl.saveWithObject(baNotification.getId(), "16", "修改系统通知表:", srcbaNotification, baNotification);
                result.setMsg("修改成功！");
            } else {
                result.setSucceed(false);
                result.setMsg("修改失败");
            }
        }
        // 保存附件
        if (StringUtils.isNotBlank(fileIds)) {
            // Ids are separated by "/": "a/b" yields ["a", "b"], while "/" alone yields an empty
            // array.
            String[] fileIdList = fileIds.split("/");
            BaNotificationAccessoryExample example = new BaNotificationAccessoryExample();
            example.createCriteria().andNotificationIdEqualTo(baNotificationId);
            // All existing links are removed first, so the given list replaces them rather than
            // adding to them.
            baNotificationAccessoryMapper.deleteByExample(example);
            BaNotificationAccessory baNotificationAccessory = new BaNotificationAccessory();
            baNotificationAccessory.setNotificationId(baNotificationId);
            // This guard matters for input such as "/": the old links are deleted but no new ones
            // are inserted.
            if (fileIdList.length > 0) {
                // The same accessory object is reused; each pass changes only fileId before
                // inserting.
                for (String fileId : fileIdList) {
                    baNotificationAccessory.setFileId(fileId);
                    baNotificationAccessoryMapper.insertSelective(baNotificationAccessory);
                }
            }
        }
        return result;
    }

    public ServiceResult<Object> delete(String id) {
        ServiceResult<Object> result = new ServiceResult<>();
        // Captured before deletion because the row is gone afterwards, and the log needs it as the
        // old value.
        BaNotification srcbaNotification = getById(id);
        // Receive and accessory rows are removed only when exactly one main row was deleted;
        // otherwise nothing else is touched.
        if (this.baNotificationMapper.deleteByPrimaryKey(id) == 1) {
            // 对系统通知对应阅读表和附件表进行删除
            BaNotificationReceiveExample example = new BaNotificationReceiveExample();
            example.createCriteria().andNotificationIdEqualTo(id);
            this.baNotificationReceiveMapper.deleteByExample(example);

            BaNotificationAccessoryExample baNotificationAccessoryExample = new BaNotificationAccessoryExample();
            baNotificationAccessoryExample.createCriteria().andNotificationIdEqualTo(id);
            this.baNotificationAccessoryMapper.deleteByExample(baNotificationAccessoryExample);

            this.logServiceImpl.saveWithObject(id, "16", "删除系统通知表:", srcbaNotification, null);
            result.setMsg("删除成功！");
        } else {
            result.setSucceed(false);
            result.setMsg("删除失败！");
        }
        return result;
    }

    public EasyDataGrid<BaNotification> list(BaNotification baNotification, Pager pager) {
        EasyDataGrid<BaNotification> dataGrid = new EasyDataGrid<>();
        BaNotificationExample example = new BaNotificationExample();
        BaNotificationExample.Criteria criteria = example.createCriteria();

        // Each non-blank filter field adds one AND condition; a blank or null field adds none.
        if (StringUtils.isNotBlank(baNotification.getId())) {
            criteria.andIdLike(CommonUtil.getLikeParam(baNotification.getId()));
        }
        if (StringUtils.isNotBlank(baNotification.getTitle())) {
            criteria.andTitleLike(CommonUtil.getLikeParam(baNotification.getTitle()));
        }
        if (StringUtils.isNotBlank(baNotification.getOpenOnce())) {
            criteria.andOpenOnceLike(CommonUtil.getLikeParam(baNotification.getOpenOnce()));
        }
        if (StringUtils.isNotBlank(baNotification.getPublishState())) {
            // Publish state is matched exactly, not with LIKE.
            criteria.andPublishStateEqualTo(baNotification.getPublishState());
        }
        if (StringUtils.isNotBlank(baNotification.getCreateUserId())) {
            criteria.andCreateUserIdLike(CommonUtil.getLikeParam(baNotification.getCreateUserId()));
        }
        if (StringUtils.isNotBlank(baNotification.getCreateUserOrgId())) {
            criteria.andCreateUserOrgIdLike(CommonUtil.getLikeParam(baNotification.getCreateUserOrgId()));
        }
        // Results are always limited to the current organization, on top of any createUserOrgId
        // filter given above.
        criteria.andCreateUserOrgIdEqualTo(userUtils.getCurrentOrganziation().getId());
        example.setPage(pager);

        // With "1" for pinned and "0" otherwise, stick desc puts the pinned notice first, then
        // order_by ascending, then newest publish date.
        example.setOrderByClause("stick desc,order_by asc,publish_date desc");

        dataGrid.setTotal(baNotificationMapper.countByExample(example));
        // The WithBLOBs select also returns large-object columns such as the content.
        dataGrid.setRows(baNotificationMapper.selectByExampleWithBLOBs(example));

        return dataGrid;
    }

    public BaNotification getById(String id) {
        return baNotificationMapper.selectByPrimaryKey(id);
    }

    /**
     * Builds the display list: published, unexpired pinned notices first, then published,
     * unexpired unpinned ones, each with its attached files.
     */
    public List<BaNotificationAO> getNotification() {
        BaNotificationExample example = new BaNotificationExample();
        BaNotificationExample.Criteria stickCriteria = example.createCriteria();
        // A notice is included while its expiry date is not before now.
        stickCriteria.andStickEqualTo("1").andPublishStateEqualTo("1").andExpireDateGreaterThanOrEqualTo(new Date());
        // 置顶
        List<BaNotification> notificationList = baNotificationMapper.selectByExampleWithBLOBs(example);


        // The example is reused for the second query. Without clearing, the new criteria would be
        // OR-ed with the pinned criteria and pinned rows would return again.
        example.getOredCriteria().clear();
        BaNotificationExample.Criteria criteria1 = example.createCriteria();
        criteria1.andPublishStateEqualTo("1").andStickEqualTo("0").andExpireDateGreaterThanOrEqualTo(new Date());
        // Only the unpinned query is ordered and paged; the pinned query above has neither.
        example.setOrderByClause("order_by asc");
        // 1.如果有置顶，取非置顶2条,显示3条
        // 2.如果没有置顶，取非置顶3条
        Pager pager = new Pager(0, 2);
        if (!CollectionUtils.isEmpty(notificationList)) {
            example.setPage(pager);
            // The unpinned page is appended after the pinned rows, so pins stay at the head of the
            // list.
            notificationList.addAll(baNotificationMapper.selectByExampleWithBLOBs(example));
        } else {
            pager.setPageSize(3);
            example.setPage(pager);
            notificationList.addAll(baNotificationMapper.selectByExampleWithBLOBs(example));
        }

        List<BaNotificationAO> result = new ArrayList<>();
        BaNotificationAccessoryExample baNotificationAccessoryExample = new BaNotificationAccessoryExample();
        if (!CollectionUtils.isEmpty(notificationList)) {
            for (BaNotification baNotification : notificationList) {
                BaNotificationAO ao = new BaNotificationAO(baNotification);
                // The single accessory example is reused, so its criteria are cleared each pass to
                // match only the current notification's id.
                baNotificationAccessoryExample.getOredCriteria().clear();
                baNotificationAccessoryExample.createCriteria().andNotificationIdEqualTo(baNotification.getId());
                List<BaNotificationAccessory> accessories = baNotificationAccessoryMapper.selectByExample(baNotificationAccessoryExample);
                List<BaFile> files = new ArrayList<>();
                if (!CollectionUtils.isEmpty(accessories)) {
                    for (BaNotificationAccessory baNotificationAccessory : accessories) {
                        // Each attached file is a separate primary-key lookup.
                        files.add(baFileMapper.selectByPrimaryKey(baNotificationAccessory.getFileId()));
                    }
                }
                // Every entry gets a file list, which is empty when it has no attachments.
                ao.setFileList(files);
                result.add(ao);
            }
        }
        return result;
    }

    /**
     * Returns true only the first time the current user checks a notification, recording a receive
     * row; later calls return false because that row now exists.
     */
    public boolean checkOpenOnce(String notificationId) {
        BaNotificationReceiveExample example = new BaNotificationReceiveExample();
        example.createCriteria().andNotificationIdEqualTo(notificationId)
                .andUserIdEqualTo(userUtils.getCurrentUser().getId());
        if (baNotificationReceiveMapper.countByExample(example) > 0) {
            return false;
        }
        BaNotificationReceive notificationReceive = new BaNotificationReceive();
        notificationReceive.setNotificationId(notificationId);
        notificationReceive.setUserId(userUtils.getCurrentUser().getId());
        // The insert comes after the count, so the first call both answers true and marks the
        // notification as opened for this user.
        baNotificationReceiveMapper.insertSelective(notificationReceive);
        return true;
    }

    /**
     * Returns null rather than an empty list for a blank id or when nothing is attached, so
     * callers must check for null.
     */
    public List<BaFile> getFilesByNotificationId(String notificationId) {
        if (StringUtils.isBlank(notificationId)) {
            return null;
        }
        BaNotificationAccessoryExample baNotificationAccessoryExample = new BaNotificationAccessoryExample();
        baNotificationAccessoryExample.createCriteria().andNotificationIdEqualTo(notificationId);
        List<BaNotificationAccessory> baNotificationAccessoryList = baNotificationAccessoryMapper.selectByExample(baNotificationAccessoryExample);
        List<String> fileIds = new ArrayList<>();
        for (BaNotificationAccessory baNotificationAccessory : baNotificationAccessoryList) {
            fileIds.add(baNotificationAccessory.getFileId());
        }
        if (!CollectionUtils.isEmpty(fileIds)) {
            BaFileExample fileExample = new BaFileExample();
            // One IN query fetches all the files instead of one lookup per accessory; the result
            // order is left to the database.
            fileExample.createCriteria().andIdIn(fileIds);
            return baFileMapper.selectByExample(fileExample);
        }
        return null;
    }
}
