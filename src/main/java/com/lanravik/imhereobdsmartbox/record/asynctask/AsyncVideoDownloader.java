/*
 * Downloads one file over HTTP GET into the media directory, always saving it under its base name
 * with an .mp4 extension, and then creates a type-2 thumbnail. Results go to the Handler given at
 * construction instead of the database: message 40 with the local path when the file exists, and
 * message 41 on failure or cancellation. The name check, download loop and HTTP helper follow the
 * same steps as in AsyncImageDownloader. Only the cancel path reports to ImageTaskManager.
 */
package com.lanravik.imhereobdsmartbox.record.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lanravik.imhereobdsmartbox.FileInfoVo;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;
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
 * 视频文件下载
 * 
 */
public class AsyncVideoDownloader extends
		AsyncTask<FileInfoVo, Integer, FileInfoVo> {
	private String TAG = "AsyncVideoDownloader";
	private Handler mHandler;
	private boolean isExcept = false;
	
	/**
	 * The Handler must be non-null, since onPostExecute and onCancelled send to it without a
	 * check; the media directory is created here so the output path has an existing parent.
	 */
	public AsyncVideoDownloader(Handler handler){
		this.mHandler = handler;

		File file = new File(KeyConstants.STORAGE_LOCATION_MEDIA);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(FileInfoVo result) {
		super.onPostExecute(result);
		
		// For "rec_01.ts" the file looked for is rec_01.mp4, the same name downloadMediaFile
		// wrote.
		String downloadFileName = result.getFileName().substring(0, result.getFileName().lastIndexOf(".")) + ".mp4";
		String filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator + downloadFileName;
        
        File downlooadedFile = new File(filePath);
        // A rejected name and a download deleted as incomplete both end in the 41 branch, with no
        // path sent.
        if (downlooadedFile!=null && downlooadedFile.exists() && isPlainFileName(result.getFileName())) {
        	Message msg = new Message();
			msg.what = 40;
			msg.obj = filePath;
			mHandler.sendMessage(msg);
		}else {
			mHandler.sendEmptyMessage(41);
		}
		
		LogTool.i(TAG, "task finish,id:" + result.getTaskId() + ",name:" + result.getFileName());
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled(FileInfoVo result) {
		// This raises ImageTaskManager's finished count and, if the id is in one of its maps,
		// removes it there and may start a waiting task.
		ImageTaskManager.getInstance().removeTaskById(result.getTaskId());
        LogTool.i(TAG, "task interupt,id:" + result.getTaskId() + ",name:" + result.getFileName());
        
        String downloadFileName = result.getFileName().substring(0, result.getFileName().lastIndexOf(".")) + ".mp4";
        String filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator + downloadFileName;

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
        
        mHandler.sendEmptyMessage(41);
		super.onCancelled(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected FileInfoVo doInBackground(FileInfoVo... params) {
		// A name with directory parts returns the info untouched, and onPostExecute then finds no
		// file and sends 41.
		if (!isPlainFileName(params[0].getFileName())) {
			return params[0];
		}
		// There is no file type check here; every file goes through the .mp4 rename.
		downloadMediaFile(params[0]);
		String downloadFileName = params[0]
				.getFileName()
				.substring(0, params[0].getFileName().lastIndexOf(".")) + ".mp4";
		String filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator
				+ downloadFileName;
		File downlooadedFile = new File(filePath);
		// Incomplete downloads were already deleted inside downloadMediaFile, so only a complete
		// file gets a thumbnail.
		if (downlooadedFile != null && downlooadedFile.exists()) {
			String thumbpath = DownLoadThumbnailUtil
					.createThumbnail(filePath, 2);
			params[0].setThumbpath(thumbpath);
		}
		return params[0];
	}
	
	
	/**
     * 下载视频文件
     */
	private FileInfoVo downloadMediaFile(FileInfoVo fileInfo) {
		if (!isPlainFileName(fileInfo.getFileName())) {
			isExcept = true;
			return fileInfo;
		}
		InputStream in = null;
		FileOutputStream fos = null;
		String reFileName = fileInfo.getFileName().substring(0, fileInfo.getFileName().lastIndexOf(".")) + ".mp4";
        String filePath = KeyConstants.STORAGE_LOCATION_MEDIA + File.separator + reFileName;
		File file = Util.getFile(filePath);
		if (file!=null) {
			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		HttpResponse response = getHttpResponse(fileInfo.getFilePath());
		long totallength = 0;
		if (response != null && fos != null) {
			try {
				if (response.getStatusLine().getStatusCode() == 200) {
					in = response.getEntity().getContent();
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
				e.printStackTrace();
				isExcept = true;
			}			
		}else {
			isExcept = true;
		}
		
		//下载异常或文件不完整时删除文件
		File errorFile = new File(filePath);
		long length = errorFile.length();
		// A short file is removed, e.g. 300000 bytes of a 500000-byte announcement; with a content
		// length of -1 this comparison cannot fire, and only isExcept triggers the delete.
		if (isExcept || length<totallength) {
			if (errorFile != null && errorFile.exists()) {
				errorFile.delete();
			}
		}
		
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
		// Only a bare name passes; "a/b.mp4", ".", ".." and null are rejected.
		return name != null && !name.equals(".") && !name.equals("..")
				&& new File(name).getName().equals(name);
	}

	/**
	 * @Description http get连接
	 */
	private HttpResponse getHttpResponse(String url) {
		// A null URL, an empty URL or an exception from execute all yield null, which
		// downloadMediaFile treats as failure; timeouts are 15 seconds to connect and 45 seconds
		// per read.
		HttpResponse response = null;
		if (url != null && !url.isEmpty()) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParam = httpClient.getParams();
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
