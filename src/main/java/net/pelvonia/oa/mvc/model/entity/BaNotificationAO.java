/*
 * Extends the generated notification with a list of attached file records. One constructor copies
 * ten notification fields from an existing record and leaves the file list null until it is set.
 */
package net.pelvonia.oa.mvc.model.entity;

import java.util.List;

import net.pelvonia.oa.mvc.model.entity.gen.BaFile;
import net.pelvonia.oa.mvc.model.entity.gen.BaNotification;

/**
 * @Description 功能描述：发布信息实体类
 */
public class BaNotificationAO extends BaNotification {

	private List<BaFile> fileList;

	private static final long serialVersionUID = 1L;

	public BaNotificationAO() {
	}

	/**
	 * e must not be null; only these ten fields are copied, and fileList is not filled here.
	 */
	public BaNotificationAO(BaNotification e) {
		setId(e.getId());
		setTitle(e.getTitle());
		setContent(e.getContent());
		setPublishDate(e.getPublishDate());
		setOpenOnce(e.getOpenOnce());
		setExpireDate(e.getExpireDate());
		setPublishState(e.getPublishState());
		setCreateUserId(e.getCreateUserId());
		setCreateUserOrgId(e.getCreateUserOrgId());
		setCreateDate(e.getCreateDate());
	}

	public List<BaFile> getFileList() {
		return fileList;
	}

	public void setFileList(List<BaFile> fileList) {
		this.fileList = fileList;
	}

}
