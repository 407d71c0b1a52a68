/*
 * Serializable value object for one remote-wake photo or video, holding server URLs, timing
 * strings and list-screen state. Being Serializable lets whole lists of these be cached with
 * FileUtils.writeObjectToFile and restored with readObjectFromFile. fileState and isNew are
 * screen-side state and start as FILE_STATE_NOMARL and false on every new object.
 */
package com.lanravik.imhereobdsmartbox.record.remotewake.bean;

import java.io.Serializable;

/**
 * 远程唤醒拍摄的媒体文件（照片或短视频），由服务器返回，也缓存在本地文件中
 */
public class WakeFileInfoVo implements Serializable {

	/**
	 * Kept fixed so lists cached earlier still deserialize; changing it makes readObjectFromFile
	 * fall back to an empty list for those files.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The three values meant for fileState; setFileState itself accepts any int without checking.
	 */
	public static final int FILE_STATE_NOMARL = 1001;
	public static final int FILE_STATE_SELECTED = 1002;
	public static final int FILE_STATE_UNENABLE = 1003;

	private String fileId;
	private String fileName;
	private int fileType;// 0 照片 1 视频
	private long fileSize;
	private String addTime;// 分组日期
	private String sysTime;// 拍摄时间，用于排序
	private String bigPicUrl;
	private String smallPicUrl;
	private String videUrl;
	private String dataFour;
	private String dataFive;// 照片的本地副本路径
	private int fileState = FILE_STATE_NOMARL;
	private boolean isNew = false;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getSysTime() {
		return sysTime;
	}

	public void setSysTime(String sysTime) {
		this.sysTime = sysTime;
	}

	public String getBigPicUrl() {
		return bigPicUrl;
	}

	public void setBigPicUrl(String bigPicUrl) {
		this.bigPicUrl = bigPicUrl;
	}

	public String getSmallPicUrl() {
		return smallPicUrl;
	}

	public void setSmallPicUrl(String smallPicUrl) {
		this.smallPicUrl = smallPicUrl;
	}

	public String getVideUrl() {
		return videUrl;
	}

	public void setVideUrl(String videUrl) {
		this.videUrl = videUrl;
	}

	public String getDataFour() {
		return dataFour;
	}

	public void setDataFour(String dataFour) {
		this.dataFour = dataFour;
	}

	public String getDataFive() {
		return dataFive;
	}

	public void setDataFive(String dataFive) {
		this.dataFive = dataFive;
	}

	public int getFileState() {
		return fileState;
	}

	public void setFileState(int fileState) {
		this.fileState = fileState;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
