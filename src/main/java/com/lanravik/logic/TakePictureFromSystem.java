/*
 * Manages the user's head image through a lazily created singleton. generateHeadImg compares the
 * file name at the end of the saved local path with the one at the end of the head-image URL. When
 * they match it shows the local file; otherwise it downloads the image, and downLoadCallBack saves
 * and shows it. The user flow is choicePic, then the camera or gallery result, cropPhoto, and a
 * crop result that compresses into mImgHeadPath and calls setHeadImg with upload. upLoadCallBack
 * stores the returned URL, renames the local file to match it and resends the user info. init must
 * run first, because mContext and mImgLoader are set only there.
 */
package com.lanravik.logic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.lanravik.config.NetConfig;
import com.lanravik.data.DataMgr;
import com.lanravik.http_protocol.Downloader;
import com.lanravik.http_protocol.Uploader;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.views.CustomDialog;
import com.lanravik.views.ViewMgr;
import com.zenvonex.bmp.AsyncImageLoader;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.tools.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakePictureFromSystem {
	public static final String HEAD_BIG_EXTERN_URI = ";" + TakePictureFromSystem.HEAD_BIG_WIDTH + ";" + TakePictureFromSystem.HEAD_BIG_HEIGH
			+ ";5.0";
	public static final int HEAD_BIG_HEIGH = 80;
	public static final int HEAD_BIG_WIDTH = 80;
	/**
	 * Request codes the host Activity matches in onActivityResult to route results to the handlers
	 * below.
	 */
	public static final int REQUEST_CODE_PHOTO = 1;
	public static final int REQUEST_CODE_PICK = 2;
	public static final int REQUEST_CODE_PHOTO_CROP = 3;
	public static final int REQUEST_CODE_EDITPIC = 4;
	/**
	 * Keys read in onEditImgResult; a flag equal to RESULT_FLAG_DEL clears the chosen image.
	 */
	public static final String BUNDLE_DATA = "Bundle-data";
	public static final String BUNDLE_DATA_FLAG = "bundle-data-flag";
	public static final int RESULT_FLAG_DEL = 1;

	public static TakePictureFromSystem getIns() {
		return thisHolder.ts;
	}

	/**
	 * The instance is built when this holder class is first initialized, which is the first
	 * getIns() call.
	 */
	public static class thisHolder {
		public static TakePictureFromSystem ts = new TakePictureFromSystem();
	}

	private TakePictureFromSystem() {
	}

	private Activity mContext;
	private String mImgHeadPath;// 选择头像路径
	/**
	 * Static; setCropData assigns it and onSelectImgResultTwo reads the crop output from it.
	 */
	private static File cropPictureFile; // 裁剪后图片的临时文件

	private AsyncImageLoader mImgLoader;
	private boolean mInit = false;
	private final static String tag = "TakePictureFromSystem";
	private String mDownLoadImgSavePath;
	/**
	 * Prefix of the picked image file name, giving "942890face.png".
	 */
	private String mUserId = "942890";
	/**
	 * After a failed download sets this, generateHeadImg and generateHeadCarImg skip further
	 * downloads.
	 */
	private boolean mbDownLoadFailed = false;

	public TakePictureFromSystem init(Activity context) {
		// Only the first Activity passed in is kept; later calls return the same instance without
		// rebinding mContext.
		if (!mInit) {
			mInit = true;
			mContext = context;
			mImgLoader = new AsyncImageLoader();
		}
		return this;
	}

	// 压缩过后的图片
	private Bitmap m_bitmap;

	// //////////////////////////例行操作///////////////////////

	/**
	 * 根据配置生成图片
	 */
	public void generateHeadImg() {
		// 判断本地保存的头像图片是否与网络地址返回的图片名一致
		if (compareLocalHeadImgWithNet()) {
			// The names match, so the local file is shown without uploading.
			setHeadImg(DataMgr.getIns().getHeadImgLocalpath(), false);
		} else {
			// 不同，就下载服务器图片
			String urlFileName = subHeadImgUrlFileName();
			// The name is null when no URL is saved; downloads are also skipped after an earlier
			// failure.
			if (urlFileName != null && !mbDownLoadFailed) {
				// The cache path and file name are joined with no separator added.
				mDownLoadImgSavePath = FileUtil.getExternCachePath(mContext) + urlFileName;

				String urlName;
				DataMgr.getIns().getHeadImgUrl();
				// The download URL is NetConfig.DOWNLOAD_HEAD_IMG plus the last URL segment, not
				// the full saved URL.
				urlName = NetConfig.DOWNLOAD_HEAD_IMG + urlFileName;
				Downloader d = new Downloader();
				d.downloadManualResume(urlName, mDownLoadImgSavePath, new downLoadCallBack());
			}
		}
	}
	
	public void generateHeadCarImg(String urlName) {
		// Downloads the full urlName. A URL with no "/" yields null and nothing is fetched;
		// "a/b/c.png" saves as "c.png". downLoadCallBack is shared, so on success this file is
		// also recorded as the head image's local path.
		String urlFileName = subHeadImgUrlFileName(urlName);
		if (urlFileName != null && !mbDownLoadFailed) {
			mDownLoadImgSavePath = FileUtil.getExternCachePath(mContext) + urlFileName;

			String url;
			url = urlName;
			Downloader d = new Downloader();
			d.downloadManualResume(url, mDownLoadImgSavePath, new downLoadCallBack());
		}
	}

	// 下载成功比较
	public class downLoadCallBack implements HttpCallbacks.IHttpServiceResponse {

		@Override
		public void onStart() {
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}

		@Override
		public void onFailure(int nRet) {
			// On failure the existing local image is shown again, without upload.
			setHeadImg(DataMgr.getIns().getHeadImgLocalpath(), false);
			mbDownLoadFailed = true;
			Toast.makeText(mContext, mContext.getString(R.string.download_headimg_failed), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onSuccess(Object result) {
			Log.e(tag, "download headimg success result = " + result.toString());
			// The path is persisted before display, so the next compareLocalHeadImgWithNet sees
			// matching names.
			DataMgr.getIns().setHeadImgLocalPathAndSave(mDownLoadImgSavePath);
			setHeadImg(mDownLoadImgSavePath, false);
		}

		@Override
		public void onCancelled() {
			Toast.makeText(mContext, mContext.getString(R.string.download_headimg_cancel), Toast.LENGTH_LONG).show();
		}
	}

	public class upLoadCallBack implements HttpCallbacks.IHttpServiceResponse {

		@Override
		public void onStart() {
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}

		@Override
		public void onFailure(int nRet) {
			Toast.makeText(mContext, mContext.getString(R.string.upload_headimg_failed), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onSuccess(Object result) {
			// The result must be an Uploader.Result; its url becomes the user's head-image URL.
			Uploader.Result r = (Uploader.Result) result;
			DataMgr.getIns().getUserData().getData().setSzHeadImgPath(r.url);

			// Renames the uploaded file to the name taken from the current head-image URL and
			// records that as the local path.
			String str = FileUtil.getExternCachePath(mContext) + subHeadImgUrlFileName();
			FileUtil.renameFile(mImgHeadPath, str);
			DataMgr.getIns().setHeadImgLocalPathAndSave(str);
			HttpProtocolFactory.getIns().updateUserInfo();// 再次上传信息
		}

		@Override
		public void onCancelled() {
			Toast.makeText(mContext, mContext.getString(R.string.upload_headimg_cancel), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取本地头像图片文件名
	 */
	public String subHeadImgLocalFileName() {
		// Example: "/sdcard/x/a.png" gives "a.png". A path with no "/" gives null, and so does
		// "dir/", because split drops trailing empty strings.
		String localFileName = null;
		String localPath = DataMgr.getIns().getHeadImgLocalpath();
		if (localPath != null) {
			String[] strTmp = localPath.split("/");
			if (strTmp != null && strTmp.length > 1) {
				localFileName = strTmp[strTmp.length - 1];
			}
		}
		return localFileName;
	}

	/**
	 * 获取网络头像图片文件名
	 */
	public String subHeadImgUrlFileName() {
		String urlFileName = null;
		String url = DataMgr.getIns().getHeadImgUrl();
		if (url != null) {
			String[] strTmp = url.split("/");
			if (strTmp != null && strTmp.length > 1) {
				urlFileName = strTmp[strTmp.length - 1];
			} else {
				urlFileName = url;
			}
		}
		return urlFileName;
	}

	/**
	 * 根据url地址获取图片文件名结尾
	 */
	public String subHeadImgUrlFileName(String url) {
		String urlFileName = null;
		if (url != null) {
			String[] strTmp = url.split("/");
			if (strTmp != null && strTmp.length > 1) {
				urlFileName = strTmp[strTmp.length - 1];
			}
		}
		return urlFileName;
	}

	/**
	 * 比较返回的网络图片名与本地保存的头像名
	 * 
	 * @return true-代表相等;false-代表不相等
	 */
	public boolean compareLocalHeadImgWithNet() {
		String local = subHeadImgLocalFileName();
		String url = subHeadImgUrlFileName();

		// Returns false when there is no local path, even if the URL is also missing;
		// generateHeadImg then reaches the download branch, which skips a null name.
		return local != null ? local.equals(url) : false;
	}

	// //////////////////////////用户操作///////////////////////
	/**
	 * 选择图片
	 */
	public void choicePic(Activity context) {
		// A null external cache path is treated as no storage, and only a toast is shown.
		if (FileUtil.getExternCachePath(context) != null) {
			String szHeadImgName = mUserId + "face.png";
			mImgLoader.setImgSavepath(FileUtil.getExternCachePath(mContext), szHeadImgName);
			mImgHeadPath = mImgLoader.getImgSavepath();
			// The dialog gets the target file and both request codes; results come back through
			// the Activity's onActivityResult.
			CustomDialog.showPhotoDialog(context, mImgHeadPath, REQUEST_CODE_PHOTO, REQUEST_CODE_PICK);
		} else {
			Toast.makeText(context, R.string.msg_no_sdcard, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 拍照
	 */
	public void onTakeCameraResult(Activity context, int resultCode, Intent data) {
		// 拍照结果
		// result data 直接返回null在拍照时
		// 清缓存
		clearFaceImageBitmap("file://" + mImgHeadPath + HEAD_BIG_EXTERN_URI);

		// Rotates the camera file in place and downscales it to at most 1024x1024 before cropping.
		AsyncImageLoader.rotateImage(mImgHeadPath);
		AsyncImageLoader.comprassImageToFile(mImgHeadPath, mImgHeadPath, 1024,1024);

		// 图片裁剪
		cropPhoto(context, Uri.parse("file://" + mImgHeadPath));
	}

	/**
	 * 从系统相册选择图片结果回调处理
	 * 
	 * @param resultCode
	 * @param data
	 */
	public void onSelectImgResultTwo(int resultCode, Intent data) {

		// 图片裁剪结果
		Bitmap bitmapTemp = null;
		try {
			// Reads the crop output written through EXTRA_OUTPUT in setCropData; if
			// cropPictureFile is null, the exception is caught and the toast below is shown.
			bitmapTemp = AsyncImageLoader.loadImageFromUrl("file://" + cropPictureFile.getAbsolutePath()
					+ HEAD_BIG_EXTERN_URI);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bitmapTemp == null) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.set_nopic_transto_browserx),
					Toast.LENGTH_LONG).show();
			return;
		}

		// 默认相册裁剪存储的为绝对路径，这里不再进行转换
		String path = FileUtil.getExternCachePath(mContext);
		if (path != null) {
			try {
				// 这里压缩图片存储
				AsyncImageLoader.comprassImageToFile(bitmapTemp, mImgHeadPath, 100, 100);
				bitmapTemp.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 清缓存
		clearFaceImageBitmap("file://" + mImgHeadPath);
		// true makes setHeadImg upload the new image after showing it.
		setHeadImg(mImgHeadPath, true);
	}

	/**
	 * 准备从系统相册选择图片
	 * 
	 */
	public void onPickPhotoResult(Activity context, int resultCode, Intent data) {
		// 图片选择结果
		if (data != null) {
			// A missing intent and a missing URI both lead to the same failure toast.
			Uri selectedImageUri = data.getData();
			if (selectedImageUri != null) {
				// 图片裁剪
				cropPhoto(context, selectedImageUri);
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.select_photo_fail), Toast.LENGTH_SHORT).show();
			}
		} else {

			Toast.makeText(context, context.getResources().getString(R.string.select_photo_fail), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 从系统相册选择图片结果回调处理
	 * 
	 * @param resultCode
	 * @param data
	 */
	public void onSelectImgResult(int resultCode, Intent data) {
		// 图片裁剪结果
		if (data != null) {
			m_bitmap = (Bitmap) data.getParcelableExtra("data");
			if (m_bitmap == null) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.set_nopic_transto_browserx),
						Toast.LENGTH_LONG).show();
			}

			Bitmap m_bitmap2 = m_bitmap;

			// The bitmap is compressed only when external cache exists; either way, the cache
			// entry is cleared and setHeadImg runs with upload.
			String path = FileUtil.getExternCachePath(mContext);
			if (path != null) {
				try {
					AsyncImageLoader.comprassImageToFile(m_bitmap, mImgHeadPath, 100, 100);
					m_bitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 清缓存
			clearFaceImageBitmap("file://" + mImgHeadPath);
			setHeadImg(mImgHeadPath,true);
		}
	}

	/**
	 * 头像图片设置
	 * 
	 * @param path
	 *            本地头像图片路径
	 * @param bUpload
	 *            是否需要上传 true; false
	 */
	public void setHeadImg(String path, boolean bUpload) {
		Bitmap bitmapTemp = null;
		try {
			// A load exception or a null bitmap means no view update and no upload.
			bitmapTemp = AsyncImageLoader.loadImageFromUrl("file://" + path + HEAD_BIG_EXTERN_URI);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmapTemp != null) {
			Log.e(tag, "you can set bmp to imgview ");
			// Hands the bitmap to the views through the HEAD_IMG_UPDATE message.
			ViewMgr.getIns().NotifyUpdate(ViewMgr.HEAD_IMG_UPDATE, bitmapTemp, 0);

			// 上传服务器
			if (bUpload)
				new Uploader().upload(DataMgr.getIns().getUserId(), "t_photo", path, new upLoadCallBack());
		}
	}

	/**
	 * Edits img result.
	 * 
	 * @param resultCode
	 *            the result code
	 * @param data
	 *            the data
	 */
	public void onEditImgResult(int resultCode, Intent data) {
		// 图片编辑完成结果
		if (data != null) {
			Bundle bundle = data.getBundleExtra(BUNDLE_DATA);
			if (bundle != null) {
				int flag = bundle.getInt(BUNDLE_DATA_FLAG);
				// The delete flag drops the compressed bitmap and sets the head path to the empty
				// string.
				if (flag == RESULT_FLAG_DEL) {
					m_bitmap = null;
					mImgHeadPath = "";
				}
			}
		}
	}

	public void clearFaceImageBitmap(String uri) {
		// Null or empty URIs are ignored.
		if (uri != null && uri.length() > 0)
			mImgLoader.clearFaceBitmap(uri);
	}

	// //////////////////////////对外提供接口///////////////////////
	/**
	 * Crop photo.
	 * 
	 * @param context
	 *            the context
	 * @param uri
	 *            the uri
	 */
	public void cropPhoto(Activity context, Uri uri) {
		// Uses the system crop action; if no activity handles it, the exception is printed and the
		// user sees nothing.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		setCropData(intent);
		try {
			context.startActivityForResult(intent, REQUEST_CODE_PHOTO_CROP);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("SimpleDateFormat")
	private File createImageFile() {
		// Names look like "Img_" + yyyyMMddHHmmss + ".jpg", so they are unique only to the second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		File pictureFile = new File(FileUtil.getExternCachePath(mContext) + "Img_" + sdf.format(new Date()) + ".jpg");
		return pictureFile;
	}

	/**
	 * Sets the crop data.
	 * 
	 * @param intent
	 *            the new crop data
	 */
	public void setCropData(Intent intent) {
		if (intent != null) {
			// Reset and recreated so that each crop writes to a newly named file.
			cropPictureFile = null;

			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			// A 1:1 aspect ratio, with the output scaled to 256x256 below.
			intent.putExtra("aspectY", 1);

			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 256);
			intent.putExtra("outputY", 256);

			cropPictureFile = createImageFile();
			Uri fileUri = Uri.fromFile(cropPictureFile);
			// With return-data false, the crop is written to this file instead of being returned
			// in the intent; onSelectImgResultTwo reads it from there.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("return-data", false);
		}
	}

}
