/*
 * Loads a network image for a callback. The cache path comes from the app's external cache folder
 * plus a file name FileUtil derives from the URL. When that file exists, it is decoded and the
 * callback runs synchronously. Otherwise the URL goes to one lazily created, shared
 * AsyncImageLoader.
 */
package com.lanravik.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanravik.smartboxhost.ProxyApplication;
import com.zenvonex.bmp.AsyncImageLoader;
import com.zenvonex.tools.FileUtil;

/**
 * 获取网络图片类
 */
public class TakePictureFromNet {

	private static AsyncImageLoader mAImgLoader;

	public static void loadImg(String url, AsyncImageLoader.ImageCallback ic) {
		if (url != null && ic != null) {
			if (mAImgLoader == null) {
				mAImgLoader = new AsyncImageLoader();
			}
			mAImgLoader.setImgSavepath(FileUtil.getExternCachePath(ProxyApplication.mAppContext), FileUtil.subHeadImgUrlFileName(url));
			// 这里首先判断本地缓存图片是否存在，存在则直接使用，不执行下载处理
			if (FileUtil.isExist(mAImgLoader.getImgSavepath())) {
				Bitmap bitmap = BitmapFactory.decodeFile(mAImgLoader.getImgSavepath());
				ic.imageLoaded(bitmap, url);
			} else {
				mAImgLoader.loadBitmapNoComprass(url, true, ic);
			}
		}
	}
}
