/*
 * Extends the generated file record with an accessory id, an upload time and a length, which is
 * held as a String.
 */
package net.pelvonia.oa.mvc.model.entity;

import java.util.Date;

import net.pelvonia.oa.mvc.model.entity.gen.BaFile;

/**
 * 附件实体类
 *
 */
public class BaFileAO extends BaFile {

	private static final long serialVersionUID = 1L;
	
	public String getLzDataAccessoryId() {
		return lzDataAccessoryId;
	}

	public void setLzDataAccessoryId(String lzDataAccessoryId) {
		this.lzDataAccessoryId = lzDataAccessoryId;
	}

	public Date getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(Date uploadTime) {
		this.uploadTime = uploadTime;
	}

	private String lzDataAccessoryId;

	private Date uploadTime;
	
	/**
	 * Stored as text with no format check, so a caller that needs a number must parse it and
	 * handle bad input.
	 */
	private String length;

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}
	
}
