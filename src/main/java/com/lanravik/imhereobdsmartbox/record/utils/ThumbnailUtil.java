/*
 * Every entry point forwards only the path and a type, 1 for images and 2 for videos, to
 * DownLoadThumbnailUtil.createThumbnail and returns its result.
 */
package com.lanravik.imhereobdsmartbox.record.utils;

import android.content.ContentResolver;
import android.content.Context;

/**
 * 为相册中的照片、视频和下载的文件生成缩略图，返回缩略图路径（失败为 null）
 */
public class ThumbnailUtil {

	public static String createImageThumbnail(ContentResolver cr, int id, String path) {
		return DownLoadThumbnailUtil.createThumbnail(path, 1);
	}

	public static String createVideoThumbnail(ContentResolver cr, int id, String path) {
		return DownLoadThumbnailUtil.createThumbnail(path, 2);
	}

	/**
	 * @param type 1 图片, 2 视频
	 */
	public static String createThumbnail(Context context, String path, int type) {
		return DownLoadThumbnailUtil.createThumbnail(path, type);
	}
}
