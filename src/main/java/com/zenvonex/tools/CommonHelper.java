/*
 * Small platform helpers: reading the installed version name through the package manager,
 * rendering a laid-out view into a PNG on external storage, and opening the system chooser with a
 * send intent. The screenshot method returns a path that the image-sharing overload accepts, so a
 * caller can pass one to the other. With no path, sharing falls back to text only. Only the
 * version lookup goes through the lazily created singleton; the other methods are static.
 */
package com.zenvonex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description 常用帮助方法：版本号、截屏、系统分享
 * 
 */
public class CommonHelper {

	/**
	 * Created on the first getInstance call; the method is synchronized so that concurrent first
	 * calls produce one instance.
	 */
	private static CommonHelper mInstance;

	private CommonHelper() {
	}

	public static synchronized CommonHelper getInstance() {
		if (mInstance == null) {
			mInstance = new CommonHelper();
		}
		return mInstance;
	}

	/**
	 * @Description 获取应用的版本名
	 * @param context 上下文对象
	 * @return 版本名，例如 3.5.3
	 */
	public String getAppVersionName(Context context) throws Exception {
		// Flags 0 asks for no extra package details. A missing package surfaces as the thrown
		// exception.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/**
	 * @Description 把view截图存到SD卡的dirName目录下
	 * @param dirName 目录名
	 * @param view 要截图的view
	 * @return 图片路径，失败时返回null
	 */
	public static String screenShotToSDCard(String dirName, View view) {
		// A view that has not been laid out has zero size, and createBitmap rejects zero
		// dimensions, so null is returned first.
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		// mkdirs is tried only when the directory is absent; if it fails, the method returns null.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Each file is named by the current time in milliseconds, so successive shots get separate
		// files.
		File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The bitmap is recycled on both the success and the failure path, before the stream
			// is closed.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @Description 用系统分享发送文字和图片
	 * @param activity 当前界面
	 * @param text 分享的文字
	 * @param imagePath 图片路径，为null时只分享文字
	 */
	public static void shareByAndroid(Activity activity, String text, String imagePath) {
		if (imagePath == null) {
			shareByAndroid(activity, text);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The image type with both EXTRA_TEXT and EXTRA_STREAM lets a target that takes images
		// receive the file and the caption together.
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}

	/**
	 * @Description 用系统分享发送文字
	 * @param activity 当前界面
	 * @param text 分享的文字
	 */
	public static void shareByAndroid(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
