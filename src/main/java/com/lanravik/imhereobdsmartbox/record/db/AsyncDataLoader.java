/*
 * Loads media and file-record data on background threads and delivers the results to a caller's
 * Handler as Messages. A single process-wide instance owns the application context, its
 * ContentResolver and a fixed pool of ten threads, so each load method just queues a task on the
 * pool. Photo and video scans query MediaStore, skip rows whose file is missing or empty, find or
 * generate a thumbnail, and post one message per file. They then post a final message with the
 * same what and a null obj to mark the end. The inbox and download loads go through DBService and
 * post a whole list in a single message. DBService in turn calls createFileThumbnailAndSaveToDB
 * after inserts, so the two classes call into each other.
 */
package com.lanravik.imhereobdsmartbox.record.db;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.lanravik.imhereobdsmartbox.FileInfoVo;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;
import com.lanravik.imhereobdsmartbox.record.utils.DateTimeUtil;
import com.lanravik.imhereobdsmartbox.record.utils.DeviceUtils;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.lanravik.imhereobdsmartbox.record.utils.ThumbnailUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncDataLoader {
	private final String TAG = "AsyncDataLoader";

	/**
	 * what codes: loadPictures uses 1000, loadVideos uses 1003 and getDownloadData uses 1004.
	 * Receivers tell data apart only by these values and the obj type.
	 */
	public static final int MSG_WHAT_VIDEO = 1003;
	public static final int MSG_WHAT_PHOTO = 1000;
	public static final int MSG_WHAT_PICTURE = 1001;
	public static final int MSG_WHAT_SCAN_DOENLOAD_PHOTO = 1004;

	// 单例
	private static AsyncDataLoader mInstance;

	/**
	 * 收件箱文件扫描结果消息
	 */
	private static final int EM_FILE_INBOX_SCAN = 26;

	/**
	 * At most ten loads run at once; further submissions wait in the pool's queue. Two scans
	 * posting to one Handler can interleave their messages.
	 */
	private static final int THREADS_NUM = 10;

	private final ExecutorService mPool;

	private final ContentResolver mContentResolver;
	private final Context mContext;

	/**
	 * Only the application context is kept, so a long-lived singleton does not hold on to whatever
	 * Activity or Service was passed in.
	 */
	private AsyncDataLoader(Context context) {
		this.mContext = context.getApplicationContext();
		this.mContentResolver = this.mContext.getContentResolver();
		this.mPool = Executors.newFixedThreadPool(THREADS_NUM);
	}

	/**
	 * Double-checked creation under the class lock. Once the instance exists, the context argument
	 * of later calls is ignored.
	 */
	public static AsyncDataLoader getInstance(Context context) {
		if (mInstance == null) {
			synchronized (AsyncDataLoader.class) {
				if (mInstance == null) {
					mInstance = new AsyncDataLoader(context);
				}
			}
		}
		return mInstance;
	}

	public static final String MSG_KEY_PICTURE = "picture";
	public static final String MSG_KEY_VIDEO = "video";

	/**
	 * getPictures
	 * @param handler
	 * @param isCamera
	 */
	public void loadPictures(final Handler handler, final boolean isCamera) {
		// All querying and file checks run on a pool thread. Which thread handles the results
		// depends on the Looper behind the given Handler.
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				String[] projection = { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.TITLE,
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.DATE_ADDED };
				// For example, with DCIM at /storage/emulated/0/DCIM and isCamera false, the
				// selection becomes "_data not like '/storage/emulated/0/DCIM/Camera%'". With
				// isCamera true the "not" becomes a single space.
				String pathString = MediaStore.Images.Media.DATA
						+ (isCamera ? " " : " not ") + "like '"
						+ KeyConstants.CAMERA_PATH + "%'";
				// For one specific brand, the camera folder lives directly under the external
				// storage root. In that case the filter is replaced with a prefix on that folder,
				// keeping the same isCamera inversion.
				if (DeviceUtils.getPhoneBrandName().equals("vivo")) {
					pathString = MediaStore.Images.Media.DATA
							+ (isCamera ? " " : " not ") + "like '"
							+ Environment.getExternalStorageDirectory()
							+ "/相机/照片%'";
				}
				// Scans the external images that match the path filter, newest first by DATE_ADDED.
				Cursor cursor = mContentResolver.query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, pathString, null, MediaStore.Images.Media.DATE_ADDED
						+ " desc");
				// If the query returns null, no per-file messages are sent, but the end-of-scan
				// message below is still posted.
				if (cursor != null) {
					String[] thumbProjection = { Thumbnails.DATA };
					// The thumbnail lookup binds the image id through "?" rather than building it
					// into the text.
					String thumbSelection = Thumbnails.IMAGE_ID + "=?";
					if (cursor.getCount() > 0) {// 没图片不需要循环。
						while (cursor.moveToNext()) {
							String path = cursor
									.getString(cursor
											.getColumnIndex(Images.Media.DATA));
							// Rows with an empty path, and below, files that no longer exist or
							// have zero length, are skipped silently. Stale index rows therefore
							// produce no message.
							if (TextUtils.isEmpty(path)) {
								continue;
							}
							FileInfoVo fileInfoVo = new FileInfoVo();
							fileInfoVo.setFileType(KeyConstants.FILE_TYPE_PHOTO);
							File pictureFile =new File(path);
							if (!pictureFile.exists() || pictureFile.length() <= 0) {
								continue;
							}
							int id = cursor.getInt(cursor
									.getColumnIndex(Images.Media._ID));
							fileInfoVo
									.setFilePath(cursor.getString(cursor
											.getColumnIndex(Images.Media.DATA)));
							fileInfoVo.setFileSize(pictureFile.length());
							fileInfoVo
									.setFileName(cursor.getString(cursor
											.getColumnIndex(Images.Media.TITLE)));
							// DATE_ADDED is stored in seconds since the epoch, which is the unit
							// parseSecondsToChineseDate expects.
							fileInfoVo
									.setAddTime(DateTimeUtil
											.parseSecondsToChineseDate(cursor
													.getLong(cursor
															.getColumnIndex(Images.Media.DATE_ADDED))));
							fileInfoVo
									.setParentName(cursor.getString(cursor
											.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME)));
							// One extra provider query per image, to find a stored thumbnail for
							// this image id.
							Cursor thumbCursor = mContentResolver
									.query(Thumbnails.EXTERNAL_CONTENT_URI,
											thumbProjection, thumbSelection, new String[] { id + "" },
											null);
							if (thumbCursor != null) {
								// Only the first thumbnail row is used, and only if its file still
								// exists on disk.
								if (thumbCursor.moveToNext()) {// only get the first one
									String thumbPath = thumbCursor
											.getString(thumbCursor
													.getColumnIndex(Images.Thumbnails.DATA));
									if (!TextUtils.isEmpty(thumbPath)) {
										File thumbFile =new File(thumbPath);
										if (thumbFile.exists()) {
											fileInfoVo.setThumbpath(thumbPath);
										}
									}
								}
								thumbCursor.close();
							}
							
							// Fallback: when no usable stored thumbnail was found, one is
							// generated from the image id and path.
							if (TextUtils.isEmpty(fileInfoVo.getThumbpath())) {// 缩略图不存在时重新生成
								String thumbPath = ThumbnailUtil.createImageThumbnail(mContentResolver, id, fileInfoVo.getFilePath());
								fileInfoVo.setThumbpath(thumbPath);
							}
							// Sent per photo as soon as it is ready, so the receiver can fill its
							// list progressively.
							Message msg = handler.obtainMessage();
							msg.what = MSG_WHAT_PHOTO;
							msg.obj = fileInfoVo;
							handler.sendMessage(msg);
						}
					}
					cursor.close();
				}
				// End marker: same what as the per-photo messages but obj left null. It is sent
				// whether or not anything was found.
				Message msg = handler.obtainMessage();
				msg.what = MSG_WHAT_PHOTO;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * getVideos
	 * @param handler
	 */
	public void loadVideos(final Handler handler) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				String[] videoProjection = { Video.Media._ID,
						Video.Media.DISPLAY_NAME, Video.Media.DATA,
						Video.Media.MIME_TYPE, Video.Media.SIZE };
				// No selection and no sort order, so every external video is scanned in the
				// provider's default order, with no camera-folder filter.
				Cursor cursor = mContentResolver.query(
						Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null,
						null, null);
				if (cursor != null) {
					String[] thumbprojection = { MediaStore.Video.Thumbnails.DATA };
					String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
					// No count check is needed here; moveToNext simply returns false on an empty
					// cursor.
					while (cursor.moveToNext()) {
						// 绝对路径
						String nVideoPath = cursor.getString(cursor
								.getColumnIndexOrThrow(Video.Media.DATA));
						if (TextUtils.isEmpty(nVideoPath)) {
							continue;
						}
						File videoFile =new File(nVideoPath);
						if (!videoFile.exists() || videoFile.length() <= 0) {
							continue;
						}

						int id = cursor.getInt(cursor
								.getColumnIndex(Video.Media._ID));

						FileInfoVo fileInfoVo = new FileInfoVo();
						fileInfoVo.setFileType(KeyConstants.FILE_TYPE_VIDEO);
						fileInfoVo.setFilePath(nVideoPath);
						fileInfoVo.setFileSize(videoFile.length());
						fileInfoVo.setFileName(cursor.getString(cursor
								.getColumnIndex(Video.Media.DISPLAY_NAME)));
						fileInfoVo
								.setMimeType(cursor.getString(cursor
										.getColumnIndexOrThrow(Video.Media.MIME_TYPE)));
						
						Cursor thumbCursor = mContentResolver.query(
								MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
								thumbprojection, selection, new String[] { id + "" },
								null);// 查询缩略图
						if (thumbCursor != null) {
							// Takes only the first thumbnail row for this video id.
							if (thumbCursor.moveToFirst()) {
								String thumbPath = thumbCursor.getString(thumbCursor
										.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
								if (!TextUtils.isEmpty(thumbPath)) {
									File thumbFile =new File(thumbPath);
									if (thumbFile.exists()) {
										fileInfoVo.setThumbpath(thumbPath);
									}
								}
							}
							thumbCursor.close();
						}
						
						// When no stored thumbnail exists, one is generated from the video id and
						// path.
						if (TextUtils.isEmpty(fileInfoVo.getThumbpath())) {// 缩略图不存在时重新生成
							String thumbPath = ThumbnailUtil.createVideoThumbnail(mContentResolver, id, nVideoPath);
							fileInfoVo.setThumbpath(thumbPath);
						}
						Message msg = handler.obtainMessage();
						msg.what = MSG_WHAT_VIDEO;
						msg.obj = fileInfoVo;
						handler.sendMessage(msg);
					}
					cursor.close();
				}
				// End-of-scan marker with null obj, mirroring the photo loader.
				Message msg = handler.obtainMessage();
				msg.what = MSG_WHAT_VIDEO;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 获取待下载的文件信息，下载失败的文件信息，满足条件的文件
	 * @param handler
	 */
	@SuppressLint("NewApi")
	public void getInboxData(final Handler handler) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				// The text is appended to greenDAO's select. It keeps rows with TRANSMIT_TYPE 2
				// whose FILE_TRANSMIT_STATUS is anything but 1, newest insert first.
				List<FileInfoVo> mediaFileList = DBService.getInstance(mContext)
						.queryFile("WHERE TRANSMIT_TYPE = 2 AND " + "FILE_TRANSMIT_STATUS != 1 ORDER BY INSERT_TIME DESC");
				
				// The whole list, empty included, goes out in one message with what 26. No message
				// is sent only when the list is null.
				if (mediaFileList != null) {
					Message msg = handler.obtainMessage();
					msg.what = EM_FILE_INBOX_SCAN;
					msg.obj = mediaFileList;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * 创建文件缩略图,并保存到数据库
	 * @param fileInfoVo
	 */
	public void createFileThumbnailAndSaveToDB(final FileInfoVo fileInfoVo) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				// The thumbnail is built from the stored path and file type. On a null result the
				// record is left untouched.
				String thumbnailPath = ThumbnailUtil.createThumbnail(mContext, fileInfoVo.getFilePath(), fileInfoVo.getFileType());
				if (thumbnailPath != null) {
					LogTool.d(TAG, "createFileThumbnailAndSaveToDB---thumbnailPath========"+ thumbnailPath);
					fileInfoVo.setThumbpath(thumbnailPath);
					// update matches by primary key, so this relies on the key the earlier insert
					// in DBService set on this same entity.
					DBService.getInstance(mContext).updateFile(fileInfoVo);
				}
			}
		});
	}
	
	/**
	 * 获取数据库中所有文件信息
	 * @param handler
	 */
	@SuppressLint("NewApi")
	public void getDownloadData(final Handler handler) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				// Every row is read, with no filter or ordering, and sent as a single list.
				List<FileInfoVo> mediaFileList = DBService.getInstance(mContext).loadAllFile();
				
				if (mediaFileList != null) {
					Message msg = handler.obtainMessage();
					msg.what = MSG_WHAT_SCAN_DOENLOAD_PHOTO;
					msg.obj = mediaFileList;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
}
