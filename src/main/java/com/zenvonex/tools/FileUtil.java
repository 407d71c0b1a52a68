/*
 * Static file helpers. They find or create an app cache folder on external storage, rename a file,
 * test whether a path is a file or exists at all, and cut the last segment from a URL. Null or
 * empty paths are answered with false or null instead of an exception.
 */
package com.zenvonex.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * @Description 文件的操作类，功能包括获取缓存路径、重命名、判断文件等操作
 * 
 */
public class FileUtil {

	public FileUtil() {
		super();
	}
	
	/**
	 * @Description 获取SD卡上的缓存路径
	 * @param context 上下文对象
	 * @return 缓存路径
	 */
	public static String getExternCachePath(Context context){
		// The folder is <external storage>/data/<package>/cache/, with a trailing slash. It is
		// created with its parents if missing. Null is returned if it neither exists nor can be
		// made.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		if(path != null){
			path += "/data/"+ context.getPackageName() + "/cache/";
			File file = new File(path);
			if(file.exists())
				return path;
			if(file.mkdirs())
				return path;
		}
		return null;
	}
	
	public static boolean renameFile(String strSrcPath, String strDestPath){
		boolean flag = false;
		if (strSrcPath != null && strSrcPath.length() != 0 
				&& strDestPath != null && strDestPath.length() != 0){
			File file = new File(strSrcPath);
			// The result is whatever File.renameTo reports. Any false means the rename did not
			// happen.
			if(file != null)
				flag = file.renameTo(new File(strDestPath));
		}
		
		return flag;
	}
	
	/**
	 * @Description 判断一个路径是否是文件
	 * @param path 文件路径
	 * @return true 路径为文件
	 */
	public static boolean isFile(String path){
		boolean flag = false;
		if(path != null && path.length() != 0){
			File file = new File(path);
			flag = file.isFile();
		}
		return flag;
	}
	
	/**
	 * @Description 验证此路径的文件是否存在
	 * @param filePath 文件路径
	 * @return true 存在
	 */
	public static boolean isExist(String filePath){
		boolean flag = false;
		if(filePath != null && filePath.length() != 0){
			File file = new File(filePath);
			flag = file.exists();
		}
		return flag;
	}
	/**
	 * @Description 根据路径的URL获取文件名
	 * @param HeadImgUrl 文件路径url
	 * @return 文件名
	 */
	public static String subHeadImgUrlFileName(String HeadImgUrl){
		String fileName=null;
		if(HeadImgUrl==null){
			return fileName;
		}else{
			String[] strTmp = HeadImgUrl.split("/");
			if (strTmp != null && strTmp.length > 1) {
				fileName = strTmp[strTmp.length - 1];
			}
		}		 	
		return fileName;
	}
}
