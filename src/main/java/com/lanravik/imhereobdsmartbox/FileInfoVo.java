/*
 * Holds one file's record together with the list state shown for it. The stored columns are the
 * id, path, thumbnail path, name, size, position, folder type, five spare strings, index and add
 * time, and they are filled by the full constructor or by setters. Selection state, clickability,
 * parent name, section, pool flag, upload task id and MIME type are set only through setters and
 * keep their defaults until then. Getters return the fields as stored, except size and position,
 * which read 0 when unset. The class is Serializable, so a whole record can be passed as one
 * object.
 */
package com.lanravik.imhereobdsmartbox;

import java.io.Serializable;

/**
 * <Long primaryKeyClass, String filePath, String thumbpath, String fileName, Long fileSize, Long filepos, int
 * fileType, String dataOne, String dataTwo, String dataThree, String dataFour, String dataFive, String fileIndex>
 * 实体类
 */
public class FileInfoVo implements Serializable {
    /**
     * Fixed at 1 so that a serialized record written before fields were added can still be read,
     * with the new fields taking their defaults.
     */
    private static final long serialVersionUID = 1L;
    /**
     * These three values are meant for fileState, but setFileState stores any int without checking
     * it against them.
     */
    public static final int FILE_STATE_NOMARL = 1001;
    public static final int FILE_STATE_SELECTED = 1002;
    public static final int FILE_STATE_UNENABLE = 1003;
	private Long id;
	private String filePath;
	private String thumbpath;
	private String fileName;
	private Long fileSize;
	private Long filepos;
	private int fileType;//所属文件夹的类型0图片 1语音，2视频,-1  即为全部，年-2,月-3,日-4
	private String dataOne;//占位数据一,用于年，月，日传期限
	private String dataTwo;
	private String dataThree;
	private String dataFour;
	private String dataFive;

	private String fileIndex;
	private String addTime;//fileInfo的初始化时间
	private int fileState = FILE_STATE_NOMARL;//文件状态,是否被选中等
	private boolean canClick = true; // 是否可以点击
	private String parentName;
	private int section;
	private boolean isAddToPool;
	/**
	 * Starts as "0" rather than null, so getTaskId returns "0" until setTaskId is called.
	 */
	private String mTaskID = "0"; //用于保存录像文件的上传任务id
    private String mimeType;//文件类型

	public FileInfoVo() {
	}

	public FileInfoVo(Long id) {
		this.id = id;
	}

	/**
	 * Arguments follow the order given in the class comment. The list state (fileState, canClick,
	 * parentName, section, isAddToPool, mTaskID, mimeType) is left at its field defaults.
	 */
	public FileInfoVo(Long id, String filePath, String thumbpath, String fileName,
			Long fileSize, Long filepos, int fileType, String dataOne, String dataTwo,
			String dataThree, String dataFour, String dataFive,String fileIndex,String  addTime) {
		this.id = id;
		this.filePath = filePath;
		this.thumbpath = thumbpath;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.filepos = filepos;
		this.fileType = fileType;
		this.dataOne = dataOne;
		this.dataTwo = dataTwo;
		this.dataThree = dataThree;
		this.dataFour = dataFour;
		this.dataFive = dataFive;
		this.fileIndex = fileIndex;
		this.addTime = addTime;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getThumbpath() {
		return thumbpath;
	}

	public void setThumbpath(String thumbpath) {
		this.thumbpath = thumbpath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getFileSize() {
		// A null size reads as 0L, so callers can unbox the result without a null check.
		// setFileSize(null) still stores null, so an unset size and a size of 0 look the same
		// here.
		return fileSize == null ? 0L : fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public Long getFilepos() {
		// Same null-to-0L rule as getFileSize: a position that was never set reads as 0.
		return filepos == null ? 0L : filepos;
	}

	public void setFilepos(Long filepos) {
		this.filepos = filepos;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getDataOne() {
		return dataOne;
	}

	public void setDataOne(String dataOne) {
		this.dataOne = dataOne;
	}

	public String getDataTwo() {
		return dataTwo;
	}

	public void setDataTwo(String dataTwo) {
		this.dataTwo = dataTwo;
	}

	public String getDataThree() {
		return dataThree;
	}

	public void setDataThree(String dataThree) {
		this.dataThree = dataThree;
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

	public String getFileIndex() {
		return fileIndex;
	}

	public void setFileIndex(String fileIndex) {
		this.fileIndex = fileIndex;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getTaskId() {
		return mTaskID;
	}
	
	public void setTaskId(String taskId) {
		mTaskID = taskId;
	}

	public int getFileState() {
		return fileState;
	}

	public void setFileState(int fileState) {
		this.fileState = fileState;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	/**
	 * False until setAddToPool is called, because no constructor sets it.
	 */
	public boolean isAddToPool() {
		return isAddToPool;
	}

	public void setAddToPool(boolean addToPool) {
		isAddToPool = addToPool;
	}

	/**
	 * True by default, so a new record is clickable until setCanClick(false) is called.
	 */
	public boolean isCanClick() {
		return canClick;
	}

	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}

    public String getMimeType(){
        return mimeType;
    }

    public void setMimeType (String type){
        mimeType = type;
    }
}
