/*
 * Downloads an image from a URL and writes it to a local file as JPEG at full quality. Each call
 * starts its own background thread, so the caller returns at once. Failures are only logged, and
 * nothing reports back whether the file was written.
 */
package com.lanravik.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.zenvonex.bmp.AsyncImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的下载与保存
 */
public class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	/**
	 * 在后台线程下载车标并存为本地文件（JPEG）
	 * @param url 车标地址
	 * @param path 本地保存路径
	 */
	public static void saveCarLogoFromUrl(final String url, final String path) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				FileOutputStream out = null;
				try {
					bitmap = AsyncImageLoader.loadImageFromUrl(url);
					// A failed download returns before the stream is opened, so any existing file
					// at path is left untouched.
					if (bitmap == null) {
						return;
					}
					File file = new File(path);
					if (file.getParentFile() != null && !file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} catch (Exception e) {
					Log.e(TAG, "saveCarLogoFromUrl " + url + " failed: " + e);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
}
