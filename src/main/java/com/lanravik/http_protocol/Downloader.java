/*
 * Offers two downloads of a URL to a local path, a plain one and one through the adapter's
 * manual-resume call. Both pass start, progress, success, failure and cancellation straight on to
 * the caller's callback. Both ignore the adapter's return value and always return true.
 */
package com.lanravik.http_protocol;

import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.io.File;

import org.apache.http.Header;

public class Downloader extends HttpRequesterBase {
	public boolean download(String urlPath, String filePath,   final HttpCallbacks.IHttpServiceResponse callBack) {
		     
		getHttpAdapter().DOWNLOAD(urlPath, filePath, new HttpCallbacks.IHttpResponseFileHandler(){

			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onSuccess(Header[] h, File file) {
				callBack.onSuccess(file);
			}

			@Override
			public void onProgress(int current, int count) {
				 callBack.onProgress(current, count);
			}

			@Override
			public void onFailure(int errCode, String msg) {
				// Only the error code reaches the caller; the adapter's message is dropped.
				callBack.onFailure(errCode);
			}

			@Override
			public void onCancelled() {
				callBack.onCancelled();
			} 
		});
		
		return true;
	}
	 
	/**
	 * 断点续传下载
	 */
	public boolean downloadManualResume(String urlPath, String filePath,   final HttpCallbacks.IHttpServiceResponse callBack) {
		     
		// Same wiring as download, differing only in the adapter method; how partial files are
		// continued is left to DownLoadManualResume.
		getHttpAdapter().DownLoadManualResume(urlPath, filePath, new HttpCallbacks.IHttpResponseFileHandler(){

			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onSuccess(Header[] h, File file) {
				callBack.onSuccess(file);
			}

			@Override
			public void onProgress(int current, int count) {
				 callBack.onProgress(current, count);
			}

			@Override
			public void onFailure(int errCode, String msg) {
				// As in download, the message is dropped and only the code is passed on.
				callBack.onFailure(errCode);
			}

			@Override
			public void onCancelled() {
				callBack.onCancelled();
			} 
		});
		
		return true;
	}
}
