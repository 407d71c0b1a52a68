/*
 * Downloads one media file over HTTP GET into the media directory on a background thread and then
 * makes a thumbnail for it. Back on the UI thread it either records the file in the database and
 * tells ViewCenter observers it succeeded, or, on cancellation, deletes the file, the thumbnail
 * and the matching rows and reports failure. ImageTaskManager creates each instance, sets its info
 * and task id, and runs it. Both onPostExecute and onCancelled hand the id back through
 * removeTaskById so the manager can start the next waiting task. The FileInfoVo passed in is the
 * same object returned as the result, now carrying the size and thumbnail path set during the
 * download.
 */
package com.lanravik.imhereobdsmartbox.record.asynctask;

import android.os.AsyncTask;

import com.lanravik.imhereobdsmartbox.FileInfoVo;
import com.lanravik.imhereobdsmartbox.record.IPCam.ViewCenter;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;
import com.lanravik.imhereobdsmartbox.record.db.DBService;
import com.lanravik.imhereobdsmartbox.record.utils.DownLoadThumbnailUtil;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.lanravik.imhereobdsmartbox.record.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 虚拟下载线程AsyncTask对象，单独管理
 *
 */
public class AsyncImageDownloader extends AsyncTask<FileInfoVo, Integer, FileInfoVo> {
	private String TAG = "ImageTaskManager";
	
	private String mTaskGroupTag = null;
	private String mTaskID = null;
	
	private FileInfoVo mDownInfo = null;
	/**
	 * Set by downloadMediaFile on every failure path, and once true it marks the written file for
	 * deletion; an AsyncTask executes only once, so this flag serves a single download.
	 */
	private boolean isExcept = false;
	public FileInfoVo getDownLoadInfo() {
		return mDownInfo;
	}
	
	public void setDownLoadInfo(FileInfoVo downInfo) {
		mDownInfo = downInfo;
	}

	public String getTaskId() {
		return mTaskID;
	}
	
	public void setTaskId(String taskID) {
		mTaskID = taskID;
	}
	
	public String getTaskGroupTag() {
		return mTaskGroupTag;
	}
	
	public void setTaskGroupTag(String taskTag) {
		mTaskGroupTag = taskTag;
	}
	
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(FileInfoVo result) {
        super.onPostExecute(result);       
        
        // Done first so the manager's finished count rises and a waiting task can start, whether
        // or not the file below turned out usable.
        ImageTaskManager.getInstance().removeTaskById(result.getTaskId());
        LogTool.i(TAG, "task finish,id:" + result.getTaskId() + ",name:" + result.getFileName());
        String downloadFileName = "";
        String filePath = "";
        
        //判断文件类型
        if (result.getFileType()==1) {
        	downloadFileName = result.getFileName();
        	filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator + result.getFileName();
        }else {
        	downloadFileName = result.getFileName().substring(0, result.getFileName().lastIndexOf(".")) + ".mp4";
        	filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator + downloadFileName;
        }        
        File downlooadedFile = new File(filePath);
        
        // A missing file (a failed download, or one deleted as incomplete) or a name with
        // directory parts leads to no database row and no observer call at all.
        if (downlooadedFile!=null && downlooadedFile.exists() && isPlainFileName(result.getFileName())) {
			FileInfoVo mDbfileInfo = new FileInfoVo();
			mDbfileInfo.setFileName(downloadFileName);
			mDbfileInfo.setAddTime(result.getAddTime());
			mDbfileInfo.setFileSize(result.getFileSize());
			mDbfileInfo.setDataOne(result.getDataOne());
			mDbfileInfo.setDataThree(result.getDataThree());
			
			mDbfileInfo.setFilePath(downlooadedFile.getAbsolutePath());
			
			//缩略图
			if (result.getThumbpath()!=null) {
				File thumbfile = new File(result.getThumbpath());
				if (thumbfile!=null && thumbfile.exists()) {
					mDbfileInfo.setThumbpath(result.getThumbpath());
				}
			}
			
			// Type 2 is stored with dataTwo "mp4"; every other type is stored as type 1 with the
			// dataTwo it came with.
			if (result.getFileType()==2) {
				mDbfileInfo.setDataTwo("mp4");
				mDbfileInfo.setFileType(2);
			}else {
				mDbfileInfo.setDataTwo(result.getDataTwo());
				mDbfileInfo.setFileType(1);
			}
			
			if (DBService.getInstance()!=null) {
				// Saving only when no matching row exists keeps a repeated download from adding a
				// second row, but observers are notified in both cases.
				if (!DBService.getInstance().queryExistFile(mDbfileInfo)) {
					DBService.getInstance().saveFile(mDbfileInfo, false);
				}				
				ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_ONE_DOWNLOAD_SUCCESS, mDbfileInfo);
			}
			
		} 
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
         super.onProgressUpdate(values);
    }
    
	@Override
	protected void onCancelled(FileInfoVo result) {
		// Same bookkeeping as on success, so a cancelled task still frees its running slot and
		// counts as finished.
		ImageTaskManager.getInstance().removeTaskById(result.getTaskId());
        LogTool.i(TAG, "task interupt,id:" + result.getTaskId() + ",name:" + result.getFileName());
        
        String filePath;
        // The path is rebuilt with the same type rule as doInBackground so that the partly written
        // file is the one removed.
        if (result.getFileType()==1) {
        	filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator + result.getFileName();
        }else {
        	String downloadFileName = result.getFileName().substring(0, result.getFileName().lastIndexOf(".")) + ".mp4";
        	filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator + downloadFileName;
        }

        //删除文件
        File downlooadedFile = new File(filePath);
        if (downlooadedFile!=null && downlooadedFile.exists() && isPlainFileName(result.getFileName())) {
        	downlooadedFile.delete();
		}
        
        //判断是否有缩略图
        if (result.getThumbpath()!=null) {
			File thumbfile = new File(result.getThumbpath());
			if (thumbfile!=null && thumbfile.exists()) {
				thumbfile.delete();
			}
		}
        
        // Failure carries no payload, unlike the success notification, which passes the stored
        // record.
        ViewCenter.getInstance().notifyObservers(ViewCenter.TAG_ONE_DOWNLOAD_FAIL, null);
        // mTaskID is a queue number, not a row id: the row to drop is the one of the file deleted above.
        for (FileInfoVo row : DBService.getInstance().queryFile("WHERE T.FILE_NAME = ?", downlooadedFile.getName())) {
            DBService.getInstance().deleteFile(row);
        }
		super.onCancelled(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
    
	@Override
	protected FileInfoVo doInBackground(FileInfoVo... params) {
		// A name with directory parts is never downloaded; returning the input unchanged lets
		// onPostExecute find no file and do nothing.
		if (!isPlainFileName(params[0].getFileName())) {
			return params[0];
		}
		// 判断文件类型
		if (params[0].getFileType() == 1) {
			// The return value is ignored; what matters is the file on disk and the size set on
			// params[0], and the exists check after it shows whether the download survived, since
			// incomplete files are deleted inside downloadMediaFile.
			downloadMediaFile(params[0]);
			String filePath = KeyConstants.STORAGE_LOCATION_MEDIA
					+ File.separator + params[0].getFileName();
			File downlooadedFile = new File(filePath);
			if (downlooadedFile != null && downlooadedFile.exists()) {
				String thumbpath = DownLoadThumbnailUtil
						.createThumbnail(filePath, 1);
				// Stored on the info so onPostExecute can record it and onCancelled can delete it.
				params[0].setThumbpath(thumbpath);
			}			
		} else if (params[0].getFileType() == 2) {
			downloadMediaFile(params[0]);
			String downloadFileName = params[0]
					.getFileName()
					.substring(0, params[0].getFileName().lastIndexOf(".")) + ".mp4";
			String filePath = KeyConstants.STORAGE_LOCATION_MEDIA
					+ File.separator + downloadFileName;
			File downlooadedFile = new File(filePath);
			if (downlooadedFile != null && downlooadedFile.exists()) {
				String thumbpath = DownLoadThumbnailUtil
						.createThumbnail(filePath, 2);
				params[0].setThumbpath(thumbpath);
			}
		}
		return params[0];
	}
	
    /**
     * 下载媒体文件
     */
	private FileInfoVo downloadMediaFile(FileInfoVo fileInfo) {
		// Repeated here so the output path built below cannot contain directory parts even when
		// this method is reached another way.
		if (!isPlainFileName(fileInfo.getFileName())) {
			isExcept = true;
			return fileInfo;
		}
		InputStream in = null;
		FileOutputStream fos = null;
		String filePath;
		//判断文件类型
        if (fileInfo.getFileType()==1) {
        	filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator + fileInfo.getFileName();
        }else {
        	String reFileName = fileInfo.getFileName().substring(0, fileInfo.getFileName().lastIndexOf(".")) + ".mp4";
        	filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator + reFileName;
        }
		
		// If no file comes back, fos stays null and the branch below treats the whole download as
		// failed.
		File file = Util.getFile(filePath);
		if (file != null) {
			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		// The remote URL is carried in the info's filePath field; the local path is only set on
		// the new record in onPostExecute.
		HttpResponse response = getHttpResponse(fileInfo.getFilePath());
		long totallength = 0;
		if (response != null && fos != null) {
			try {
				if (response.getStatusLine().getStatusCode() == 200) {
					in = response.getEntity().getContent();
					// HttpEntity reports -1 when the server sends no length; then -1 is stored as
					// the size and the length check further down cannot flag a short file, leaving
					// only isExcept to do so.
					long totalLen = response.getEntity().getContentLength();
					totallength = totalLen;
					fileInfo.setFileSize(totalLen);
					byte buffer[] = new byte[1024];
					int len = 0;
					int sum = 0;
					// 读到0字节时记录日志并继续读取，直到流结束
					while ((len = in.read(buffer)) >= 0) {
						if (len == 0) {
							LogTool.w(TAG, "read data size 0,totalLen:" + totalLen + ",sum:" + sum + ",name:" + fileInfo.getFileName());
							continue;
						}
						fos.write(buffer, 0, len);
						sum += len;
					}
					LogTool.i(TAG, "file finish,totalLen:" + totalLen + ",sum:" + sum + ",name:" + fileInfo.getFileName());										
				}else {
					isExcept = true;
				}
			} catch (Exception e) {
				isExcept = true;
				e.printStackTrace();
			}			
		}else {
			isExcept = true;
		}
		
		//下载异常或文件不完整时删除文件
		File errorFile = new File(filePath);
		long length = errorFile.length();
		if (isExcept || length<totallength) {
			if (errorFile != null && errorFile.exists()) {
				errorFile.delete();
			}
		}
		
		// Reached on success and on every failure path, so both streams are closed whenever they
		// were opened.
		if (fos != null) {
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fileInfo;
	}
    
	/**
	 * 文件名只能是媒体目录下的单个文件名
	 */
	private static boolean isPlainFileName(String name) {
		// Accepts only a bare name such as "clip.mp4"; "dir/clip.mp4" fails because getName
		// returns "clip.mp4", and null, "." and ".." fail outright.
		return name != null && !name.equals(".") && !name.equals("..")
				&& new File(name).getName().equals(name);
	}

	/**
	 * @Description http get连接
	 */
	private HttpResponse getHttpResponse(String url) {
		// Returns null for a null or empty URL or when execute throws, and the caller treats null
		// as a failed download; a new client is built on each call.
		HttpResponse response = null;
		if (url != null && !url.isEmpty()) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParam = httpClient.getParams();
			// 15 seconds to connect and 45 seconds without data on a read before a timeout
			// exception, which is then caught below.
			HttpConnectionParams.setConnectionTimeout(httpParam, 15 * 1000);
			HttpConnectionParams.setSoTimeout(httpParam, 45 * 1000);
			httpClient.setParams(httpParam);
			try {
				HttpGet request = new HttpGet(url);
				response = httpClient.execute(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
}
