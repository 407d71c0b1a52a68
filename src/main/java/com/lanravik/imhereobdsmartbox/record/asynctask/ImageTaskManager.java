/*
 * Queues download tasks keyed by a numeric string id and runs at most three AsyncImageDownloader
 * instances at once, keeping the rest in a waiting map. addTask drops duplicate URLs, assigns the
 * next id and tries to start the task. Each finished or cancelled task calls removeTaskById, which
 * frees its slot and starts a waiting one. When both maps are empty, the counters reset and
 * observers get TAG_LIST_DOWNLOAD_FINISH. The singleton and its maps have no locking; the
 * AsyncTask callbacks that call into it run on the main thread.
 */
package com.lanravik.imhereobdsmartbox.record.asynctask;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.lanravik.imhereobdsmartbox.FileInfoVo;
import com.lanravik.imhereobdsmartbox.record.IPCam.ViewCenter;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;

import java.io.File;
import java.util.HashMap;

/**
 * 应用内虚拟线程下载管理类，控制下载并发线程数，每次最大启动3个线程
 *
 */
@SuppressLint("NewApi")
public class ImageTaskManager {
	public static final String TAG = "ImageTaskManager";

	/** 一次性只运行3个线程 */
	private static int MAX_RUNNING_THREAD_COUNT = 3;
	/**
	 * Both counters are static: this one counts tasks added since the last reset and supplies the
	 * next id, and the next one counts calls to removeTaskById.
	 */
	private static int mMaxTaskID = 0;
	private static int mCurrentTask = 0;
	private static ImageTaskManager mInstance = null;
	
	/** 待运行任务队列 */
	private HashMap<String, FileInfoVo> mWaitQueue = null;
	
	/** 运行中任务队列 */
	private HashMap<String, AsyncImageDownloader> mRunningQueue = null;
	
	private ImageTaskManager() {
		mWaitQueue = new HashMap<String, FileInfoVo>();
		mRunningQueue = new HashMap<String, AsyncImageDownloader>();
		
		File file = new File(KeyConstants.STORAGE_LOCATION_MEDIA);
		if (!file.exists()) {
			file.mkdirs();
		}
		File thumbfile = new File(KeyConstants.STORAGE_LOCATION_MEDIA_THUMB);
		if (!thumbfile.exists()) {
			thumbfile.mkdirs();
		}
	}
	
	/**
	 * Created lazily on first call, without synchronization.
	 */
	public static ImageTaskManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageTaskManager();
		}
		return mInstance;
	}
	
	/**
	 * @return 任务总数
	 */
	public int getTotalCount() {
		return mMaxTaskID;
	}
	
	/**
	 * @return 已完成任务数
	 */
	public int getCurrentCount() {
		return mCurrentTask;
	}
	
	/** 判断图片是否已经加入队列 */
	private boolean isImageInQueue(String url) {
		AsyncImageDownloader asyncImageTask = null;
		FileInfoVo info = null;
		
		String[] list = new String[mWaitQueue.keySet().size()];		
		mWaitQueue.keySet().toArray(list);

		for (String s : list) {
			info = mWaitQueue.get(s);
			if (info.getFilePath().equals(url)) {
				return true;
			}
		}
		
		//查找运行中任务队列
		list = new String[mRunningQueue.keySet().size()];		
		mRunningQueue.keySet().toArray(list);
		for (String s: list) {
			asyncImageTask = mRunningQueue.get(s);
			info = asyncImageTask.getDownLoadInfo();
			if (info.getFilePath().equals(url)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param info
	 *            图片实体信息类
	 * @return 任务ID
	 */
	public String addTask(FileInfoVo info) {
		String taskId = null;
		// A URL already waiting or running gets null instead of an id, so callers must handle
		// null.
		if (isImageInQueue(info.getFilePath())) {
			return taskId;
		}
		
		// Ids restart at 1 after each full reset in runNextTask, e.g. three tasks get "1", "2" and
		// "3", and once all end the next task gets "1" again.
		mMaxTaskID++;
		taskId = String.valueOf(mMaxTaskID);
		LogTool.i(TAG,"new task,taskId:" + taskId + ",name:" + info.getFileName() + ",url:" + info.getFilePath());
		info.setTaskId(taskId);
		mWaitQueue.put(taskId, info);
		runTask(taskId);	
		return taskId;
	}
	
	/** 判断是否直接启动任务 */
	public void runTask(String taskId) {
		// With three running, the task stays in the waiting map until removeTaskById frees a slot.
		if (mRunningQueue.size() >= MAX_RUNNING_THREAD_COUNT) {				
			return;
		}
		
		FileInfoVo info = mWaitQueue.get(taskId);
		AsyncImageDownloader asyncImageTask = new AsyncImageDownloader();
		asyncImageTask.setDownLoadInfo(info);
		asyncImageTask.setTaskId(taskId);
		mRunningQueue.put(taskId, asyncImageTask);
		asyncImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
		mWaitQueue.remove(taskId);
		Log.i(TAG, "run task:" + taskId);	
	}
	
	/** 运行下一个等待中的任务 */
	public void runNextTask() {
		if (mWaitQueue.keySet().size() > 0) {
			// HashMap order, so the task started is not necessarily the one that has waited
			// longest.
			runTask(mWaitQueue.keySet().toArray()[0].toString());
		}else {
			//所有任务结束，重置计数并通知观察者
			if (mRunningQueue.size()==0) {
				mMaxTaskID = 0;
				mCurrentTask = 0;
				ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_LIST_DOWNLOAD_FINISH, null);
			}
		}
	}
	
	/** 移除某任务 */
	public void removeTaskById(String taskId) {
		// Counted for any id, including one found in neither map.
		mCurrentTask++;//任务结束，完成任务数加1
		if (mWaitQueue.containsKey(taskId)) {
			mWaitQueue.remove(taskId);
		}else if (mRunningQueue.containsKey(taskId)){
			mRunningQueue.remove(taskId);
			// Only a running task frees a slot, so only then is the next task started or
			// completion checked.
			runNextTask();
		}
	}
	
}
