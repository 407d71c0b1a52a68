/*
 * Static helpers: creating a file together with its folders, converting dp to pixels, checking
 * connectivity, and copying a downloaded photo out of the image loader's disk cache. copyOneFile
 * runs on its own thread, uses getFile to create the target under the wake-media folder, and
 * reports success to the caller's Handler as a message.
 */
package com.lanravik.imhereobdsmartbox.record.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;

import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;
import com.lanravik.imhereobdsmartbox.record.remotewake.bean.WakeFileInfoVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件、网络和尺寸工具
 */
public class Util {
	private static final String TAG = "Util";

	/**
	 * 取得（必要时创建）文件及其上级目录，失败返回 null
	 */
	public static File getFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists() && !parent.mkdirs()) {
				return null;
			}
			// An existing file is returned untouched; otherwise an empty file is created, so a
			// returned File always exists.
			if (!file.exists() && !file.createNewFile()) {
				return null;
			}
		} catch (IOException e) {
			LogTool.e(TAG, "getFile " + path + ": " + e);
			return null;
		}
		return file;
	}

	public static float dp2Px(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// No connectivity service and no active network both count as disconnected.
		return info != null && info.isConnected();
	}

	/**
	 * 把已加载（在图片磁盘缓存中）的大图复制到唤醒媒体目录，完成后向 handler 发送 what=100，
	 * Bundle 中 "localpath" 为本地路径，"url" 为大图地址
	 */
	public static void copyOneFile(Context context, final WakeFileInfoVo photo, final Handler handler) {
		final String url = photo.getBigPicUrl();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The disk cache holds the image only after the loader has fetched it; otherwise
				// the copy is skipped and the handler never hears back.
				File cached = ImageLoader.getInstance().getDiskCache().get(url);
				if (cached == null || !cached.exists()) {
					return;
				}
				// Without a file name, the last URL segment is used: ".../a/b.jpg" gives "b.jpg".
				String name = !TextUtils.isEmpty(photo.getFileName()) ? photo.getFileName()
						: url.substring(url.lastIndexOf("/") + 1);
				File target = getFile(KeyConstants.STORAGE_LOCATION_WAKE_MEDIA + File.separator + name);
				if (target == null) {
					return;
				}
				InputStream in = null;
				OutputStream out = null;
				try {
					in = new FileInputStream(cached);
					// Overwrites any earlier copy with the same name.
					out = new FileOutputStream(target);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} catch (IOException e) {
					LogTool.e(TAG, "copyOneFile " + url + ": " + e);
					// Removes the partial copy, and no message is sent.
					target.delete();
					return;
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Sent from the worker thread; the handler runs it on its own looper, so the
				// receiver may touch views when that is the main looper.
				Message msg = handler.obtainMessage(100);
				Bundle data = new Bundle();
				data.putString("localpath", target.getAbsolutePath());
				data.putString("url", url);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();
	}
}
