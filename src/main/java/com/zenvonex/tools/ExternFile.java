/*
 * Holds a local and a network URI for one file, and converts them to and from one string joined by
 * a newline. The setters ignore null, so the fields keep their last non-null value. getPath
 * returns the path part of a URI string using Android's Uri, and spilteOutFileName returns the
 * text after the last slash.
 */
package com.zenvonex.tools;

import android.net.Uri;

/**
 * @Description 外部文件对象，包括本地和网络两个路径
 * 
 */
public class ExternFile {
	public static final String DIVIDE = "\n";
	public String mLocalUri = "";	//本地路径
	public String mNetUri = "";	//网络路径
	
	/**
	 * @Description 根据外部路径获取系统能识别的路径
	 */
	public String getPath(){
		String path = null;
		if(mLocalUri != null && mLocalUri.length() != 0){
			Uri realUrl = Uri.parse(mLocalUri);
			path = realUrl.getPath();
		}
		
		return path;
	}
	
	/**
	 * @Description 根据外部路径获取系统能识别的路径
	 */
	public static String getPath(String uri){
		String path = null;
		if(uri != null && uri.length() != 0){
			Uri realUrl = Uri.parse(uri);
			path = realUrl.getPath();
		}
		
		return path;
	}
	
	/**
	 * @Description 设置网络的URI
	 * @param uri
	 */
	public void setNetUri(String uri){
		// A null uri leaves the old value in place.
		if(uri != null)
			mNetUri = uri;
	}
	
	public String getNetUri(){
		return mNetUri;
	}

	/**
	 * @Description 设置本地URI
	 * @param uri
	 */
	public void setLocalUri(String uri){
		if(uri != null)
			mLocalUri = uri;
	}
	
	public String getLocalUri(){
		return mLocalUri;
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(mLocalUri).append(DIVIDE).append(mNetUri);
		return sb.toString();
	}
	
	public void parse(String str){
		// split drops trailing empty strings, so "local\n" sets only mLocalUri and leaves mNetUri
		// as it was. str must not be null.
		String[] strs = str.split(DIVIDE);
		
		if(strs.length > 0)
			mLocalUri = strs[0];
		
		if(strs.length > 1)
			mNetUri = strs[1];
	}
	
	public static String spilteOutFileName(String path){
		String name = null;
		if(path != null && path.length() > 0){
			int indexBeg = path.lastIndexOf("/");
			// With no slash the result is null, not the whole path. "a/b.png" gives "b.png", and a
			// trailing slash gives "".
			if(indexBeg >= 0){
				name = path.substring(indexBeg + 1);
			}
		}
		return name;
	}
}
