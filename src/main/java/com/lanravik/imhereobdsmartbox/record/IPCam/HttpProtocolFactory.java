/*
 * Turns each device or server request into one UpdateViews call on the caller's
 * RecordViewCallBack, with a success or failure code from KeyConstants and any payload in wParam.
 * Every method creates a fresh request object and wraps its lite callback. Success depends on both
 * the transport code and the reply's own fields, such as a resultCode of "0" or a non-empty url.
 * Recorder methods talk straight to the device address and turn page numbers into item offsets.
 * The latest upload or share request is kept for cancelRequest, and calls without a callback only
 * log their reply.
 */
package com.lanravik.imhereobdsmartbox.record.IPCam;

import android.content.Context;
import android.text.TextUtils;

import com.lanravik.data.Res;
import com.lanravik.imhereobdsmartbox.FileInfoVo;
import com.lanravik.imhereobdsmartbox.record.remotewake.bean.WakeFileInfoVo;
import com.lanravik.imhereobdsmartbox.record.remotewake.bean.WakeOneResResult;
import com.lanravik.imhereobdsmartbox.record.remotewake.bean.WakeResResult;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.lanravik.imhereobdsmartbox.record.utils.XmlDataHanlder;
import com.lanravik.imhereobdsmartbox.record.utils.XmlDataHanlderM5;
import com.lanravik.imhereobdsmartbox.record.view.RecordViewCallBack;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;

import java.util.List;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;

/**
 * 记录仪、远程唤醒、分享和联车魔方请求的单例。每个请求新建一个请求对象（HttpAdapter 同时只能有一个请求），
 * 结果通过 RecordViewCallBack.UpdateViews(code, wParam, lParam) 返回，code 见 constant/KeyConstants。
 */
public class HttpProtocolFactory {
	private static final String TAG = "HttpProtocolFactory";

	// 记录仪文件列表每页的个数，页码从 0 开始
	private static final int PAGE_SIZE = 20;
	private static final String RECORD_DIR = "DCIM";

	/**
	 * Set only by getInstance(Context) and stays null until that overload is called; the
	 * application context is stored so no activity is held.
	 */
	private static Context mContext;

	/**
	 * 最近一个上传/分享请求，cancelRequest 取消的就是它
	 */
	private HttpRequesterBase mLastRequester;

	public static HttpProtocolFactory getInstance() {
		return HttpFactoryHolder.sHttpFactory;
	}

	/**
	 * Each call replaces the stored context, but the same instance is always returned.
	 */
	public static HttpProtocolFactory getInstance(Context context) {
		mContext = context.getApplicationContext();
		return HttpFactoryHolder.sHttpFactory;
	}

	/**
	 * Holder idiom: the singleton is created on first use of this nested class, and class
	 * initialization makes that thread-safe.
	 */
	private static class HttpFactoryHolder {
		private static final HttpProtocolFactory sHttpFactory = new HttpProtocolFactory();
	}

	private HttpProtocolFactory() {
	}

	// ------------------------------------------------------------- 记录仪（M7，手机热点）

	/**
	 * 探测热点上的一个客户端是否是记录仪：57 (CarIPResponse) / 58
	 */
	public void checkCarRecordIP(final String ipPort, final RecordViewCallBack callback) {
		// CheckM5CarRecordIP is reused for the hotspot check; only the transport result matters,
		// and the reply object is ignored.
		new CheckM5CarRecordIP().get(ipPort, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg) {
				if (resultCode == HttpCallbacks.CODE_SUCCESS) {
					CarIPResponse response = new CarIPResponse();
					// Strips the port; for example, "a:80" becomes "a". Input with no colon, or
					// with the colon first, is passed on whole.
					int index = ipPort.lastIndexOf(":");
					response.setIp(index > 0 ? ipPort.substring(0, index) : ipPort);
					callback.UpdateViews(KeyConstants.CHECK_CAR_RAECORD_IP_SUCCESS, response, null);
				} else {
					callback.UpdateViews(KeyConstants.CHECK_CAR_RAECORD_IP_FAIL, null, null);
				}
			}
		});
	}

	/**
	 * SD 卡归属：54 在 ARM（手机可读） / 55 在记录仪 / 56 失败
	 */
	public void getSDCardStatus(String ip, final RecordViewCallBack callback) {
		new CarRecordConfig().command(ip, "get", "SD.Owner", null, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg) {
				// owner stays null on a transport failure or an empty reply, which falls through
				// to the fail code; the comparisons ignore case.
				String owner = resultCode == HttpCallbacks.CODE_SUCCESS && dataObj != null ? ((CarRecordResponse) dataObj).getRetmsg() : null;
				if ("arm".equalsIgnoreCase(owner)) {
					callback.UpdateViews(KeyConstants.GET_SD_STATE_SUCCESS_ARM, null, null);
				} else if ("record".equalsIgnoreCase(owner)) {
					callback.UpdateViews(KeyConstants.GET_SD_STATE_SUCCESS_RECORD, null, null);
				} else {
					callback.UpdateViews(KeyConstants.GET_SD_STATE_FAIL, null, null);
				}
			}
		});
	}

	/**
	 * SD 卡切到 ARM：59 / 60
	 */
	public void switchSDCardToArm(String ip, RecordViewCallBack callback) {
		switchSDCard(ip, "arm", KeyConstants.SWITCH_SD_TO_ARM_SUCCESS, KeyConstants.SWITCH_SD_TO_ARM_FAIL, callback);
	}

	/**
	 * SD 卡还给记录仪：61 / 62
	 */
	public void switchSDCardToRecord(String ip, RecordViewCallBack callback) {
		switchSDCard(ip, "record", KeyConstants.SWITCH_SD_TO_RECORD_SUCCESS, KeyConstants.SWITCH_SD_TO_RECORD_FAIL, callback);
	}

	/**
	 * Shared by both switch methods: sets SD.Owner to owner and reports success only if the device
	 * echoes that same owner back.
	 */
	private void switchSDCard(String ip, final String owner, final int success, final int fail,
			final RecordViewCallBack callback) {
		new CarRecordConfig().command(ip, "set", "SD.Owner", owner, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg) {
				// 记录仪返回切换后的归属
				if (resultCode == HttpCallbacks.CODE_SUCCESS && dataObj != null
						&& owner.equalsIgnoreCase(((CarRecordResponse) dataObj).getRetmsg())) {
					callback.UpdateViews(success, null, null);
				} else {
					callback.UpdateViews(fail, null, null);
				}
			}
		});
	}

	/**
	 * 照片列表一页：71 (List&lt;FileInfoVo&gt;，超出最后一页为 null) / 72
	 */
	public void getPhotoDataList(String ip, int page, RecordViewCallBack callback) {
		// This recorder lists photos with the jpg format, parses them with XmlDataHanlder and
		// turns device paths into full URLs.
		getDataList(ip, "jpg", page, new XmlDataHanlder(), true, KeyConstants.GET_PHOTO_DATA_SUCCESS, KeyConstants.GET_PHOTO_DATA_FAIL, callback);
	}

	/**
	 * 视频列表一页：73 / 74
	 */
	public void getVideoDataList(String ip, int page, RecordViewCallBack callback) {
		getDataList(ip, "mov", page, new XmlDataHanlder(), true, KeyConstants.GET_VIDEO_DATA_SUCCESS, KeyConstants.GET_VIDEO_DATA_FAIL, callback);
	}

	// ------------------------------------------------------------- 记录仪（M5，记录仪热点）

	/**
	 * 探测 M5 记录仪：40 (wParam 为 ip) / 41
	 */
	public void checkM5CarRecordIP(String ip, final RecordViewCallBack callback) {
		new CheckM5CarRecordIP().get(ip, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg) {
				if (resultCode == HttpCallbacks.CODE_SUCCESS) {
					callback.UpdateViews(KeyConstants.CHECK_M5_CAR_RAECORD_IP_SUCCESS, dataObj, null);
				} else {
					callback.UpdateViews(KeyConstants.CHECK_M5_CAR_RAECORD_IP_FAIL, null, null);
				}
			}
		});
	}

	public void getPhotoDataListM5(String ip, int page, RecordViewCallBack callback) {
		// M5 lists ask for jpeg photos, parse with XmlDataHanlderM5 and skip URL building, but
		// report with the same codes as the other recorder.
		getDataList(ip, "jpeg", page, new XmlDataHanlderM5(), false, KeyConstants.GET_PHOTO_DATA_SUCCESS, KeyConstants.GET_PHOTO_DATA_FAIL, callback);
	}

	public void getVideoDataListM5(String ip, int page, RecordViewCallBack callback) {
		getDataList(ip, "mov", page, new XmlDataHanlderM5(), false, KeyConstants.GET_VIDEO_DATA_SUCCESS, KeyConstants.GET_VIDEO_DATA_FAIL, callback);
	}

	private void getDataList(final String ip, String format, int page, org.xml.sax.helpers.DefaultHandler handler,
			final boolean addHost, final int success, final int fail, final RecordViewCallBack callback) {
		// page is zero-based and becomes an item offset; page 2 gives from 40 with count 20.
		new CarRecordConfig().list(ip, RECORD_DIR, format, page * PAGE_SIZE, PAGE_SIZE, handler,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg) {
						if (resultCode != HttpCallbacks.CODE_SUCCESS || dataObj == null) {
							callback.UpdateViews(fail, null, null);
							return;
						}
						// The handler type decides which getter is used; any handler other than
						// XmlDataHanlder is treated as XmlDataHanlderM5.
						List<FileInfoVo> list = dataObj instanceof XmlDataHanlder ? ((XmlDataHanlder) dataObj).getDatas()
								: ((XmlDataHanlderM5) dataObj).getDatas();
						if (list == null || list.isEmpty()) {
							// 空页表示已经超出最后一页
							callback.UpdateViews(success, null, null);
							return;
						}
						if (addHost) {
							// 记录仪给出的是设备上的路径，下载和显示需要完整地址
							for (FileInfoVo info : list) {
								if (info.getFilePath() != null && info.getFilePath().startsWith("/")) {
									info.setFilePath("http://" + ip + info.getFilePath());
								}
							}
						}
						// The list's items were modified in place and are handed over as wParam.
						callback.UpdateViews(success, list, null);
					}
				});
	}

	// ------------------------------------------------------------- 分享

	/**
	 * QQ空间分享前上传照片：90 (UploadQZonePhoto.Result) / 91
	 */
	public void uploadQZonePhoto(String uid, String fid, String path, final RecordViewCallBack callback) {
		UploadQZonePhoto request = new UploadQZonePhoto();
		// Stored before the upload starts so cancelRequest can stop it while in progress; a later
		// upload or share request replaces it.
		mLastRequester = request;
		request.upload(uid, fid, path, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg) {
				// Success also needs a non-empty url in the Result; otherwise failure is reported
				// with errMsg in lParam.
				if (resultCode == HttpCallbacks.CODE_SUCCESS && dataObj != null && !TextUtils.isEmpty(((UploadQZonePhoto.Result) dataObj).url)) {
					callback.UpdateViews(KeyConstants.UPLOAD_QZONE_PHOTO_SUCCESS, dataObj, null);
				} else {
					callback.UpdateViews(KeyConstants.UPLOAD_QZONE_PHOTO_FAIL, null, errMsg);
				}
			}
		});
	}

	/**
	 * 分享前上传视频：100 (UploadVideo.Result) / 101
	 */
	public void uploadVideo(String uid, String fid, String path, final RecordViewCallBack callback) {
		UploadVideo request = new UploadVideo();
		mLastRequester = request;
		request.upload(uid, fid, path, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg) {
				if (resultCode == HttpCallbacks.CODE_SUCCESS && dataObj != null && !TextUtils.isEmpty(((UploadVideo.Result) dataObj).url)) {
					callback.UpdateViews(KeyConstants.UPLOAD_VIDEO_SUCCESS, dataObj, null);
				} else {
					callback.UpdateViews(KeyConstants.UPLOAD_VIDEO_FAIL, null, errMsg);
				}
			}
		});
	}

	/**
	 * 视频的分享页面地址：102 (GetVideoHtmlUrl.Result) / 103
	 */
	public void getVideoHtmlUrl(String uid, String url, final RecordViewCallBack callback) {
		GetVideoHtmlUrl request = new GetVideoHtmlUrl();
		mLastRequester = request;
		request.post(uid, url, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg) {
				if (resultCode == HttpCallbacks.CODE_SUCCESS && dataObj != null && !TextUtils.isEmpty(((GetVideoHtmlUrl.Result) dataObj).url)) {
					callback.UpdateViews(KeyConstants.GET_VIDEO_HTMLURL_SUCCESS, dataObj, null);
				} else {
					callback.UpdateViews(KeyConstants.GET_VIDEO_HTMLURL_FAIL, null, errMsg);
				}
			}
		});
	}

	/**
	 * 视频分享成功后上报：107 / 108
	 */
	public void sendShareMediaInfo(String uid, String sn, String address, String creator, String videoSize,
			String videoLen, String videoUrl, final RecordViewCallBack callback) {
		// This request is not stored in mLastRequester, so cancelRequest cannot stop it.
		new SendShareMediaInfo().post(uid, sn, address, creator, videoSize, videoLen, videoUrl,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg) {
						// Here success requires the Result's result string to be exactly "0".
						if (resultCode == HttpCallbacks.CODE_SUCCESS && dataObj != null && "0".equals(((SendShareMediaInfo.Result) dataObj).result)) {
							callback.UpdateViews(KeyConstants.SEND_SHARE_INFO_SUCCESS, dataObj, null);
						} else {
							callback.UpdateViews(KeyConstants.SEND_SHARE_INFO_FAIL, null, errMsg);
						}
					}
				});
	}

	/**
	 * 取消最近一个上传/分享请求
	 */
	public void cancelRequest() {
		if (mLastRequester != null) {
			// Cleared after cancelling, so a second call does nothing.
			mLastRequester.cancel();
			mLastRequester = null;
		}
	}

	// ------------------------------------------------------------- 远程唤醒

	/**
	 * 唤醒后视镜拍照（"0001"）或拍短视频（"0002"）：501 / 502 (lParam 为 cmd)
	 */
	public void wakeUpMirrorDeviceWake(String uid, final String cmd, String seq, String registerId,
			final RecordViewCallBack callback) {
		new WakeUpMirrorDevice().post(uid, cmd, seq, registerId, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg) {
				// cmd goes back in lParam on both outcomes, so the caller knows which wake request
				// the reply belongs to.
				if (resultCode == HttpCallbacks.CODE_SUCCESS && dataObj != null && isSuccess(((WakeUpMirrorDevice.Result) dataObj).res)) {
					callback.UpdateViews(KeyConstants.WAKE_MIRROR_SUCCESS, null, cmd);
				} else {
					callback.UpdateViews(KeyConstants.WAKE_MIRROR_FAIL, null, cmd);
				}
			}
		});
	}

	/**
	 * 唤醒媒体文件列表一页（页码从 1 开始）：505 (List&lt;WakeFileInfoVo&gt;，没有更多时为 null) / 506
	 */
	public void wakeGetMediaResList(String uid, int page, String pageSize, final RecordViewCallBack callback) {
		new WakeGetMediaResList().post(uid, page, pageSize, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg) {
				// The cast happens before the code check; a null dataObj is caught by the null
				// test that follows.
				WakeResResult result = (WakeResResult) dataObj;
				if (resultCode == HttpCallbacks.CODE_SUCCESS && result != null && isSuccess(result.res)) {
					List<WakeFileInfoVo> list = result.data;
					// An empty or missing data list is sent as null, which the caller reads as no
					// more pages.
					callback.UpdateViews(KeyConstants.WAKE_GET_FILE_SUCCESS, list == null || list.isEmpty() ? null : list, null);
				} else {
					callback.UpdateViews(KeyConstants.WAKE_GET_FILE_FAIL, null, errMsg);
				}
			}
		});
	}

	/**
	 * 按媒体 id 取一个文件：509 (WakeFileInfoVo) / 510
	 */
	public void wakeGetMediaResById(String uid, String id, final RecordViewCallBack callback) {
		new WakeGetMediaResById().post(uid, id, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg) {
				WakeOneResResult result = (WakeOneResResult) dataObj;
				if (resultCode == HttpCallbacks.CODE_SUCCESS && result != null && isSuccess(result.res)) {
					// result.data is passed through as is, even when null.
					callback.UpdateViews(KeyConstants.WAKE_GET_ONE_FILE_SUCCESS, result.data, null);
				} else {
					callback.UpdateViews(KeyConstants.WAKE_GET_ONE_FILE_FAIL, null, errMsg);
				}
			}
		});
	}

	/**
	 * 删除媒体文件（多个 id 以逗号分隔）：503 / 504
	 */
	public void wakeDelMediaRes(String uid, String ids, final RecordViewCallBack callback) {
		new WakeDelMediaRes().post(uid, ids, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg) {
				WakeDelMediaRes.Result result = (WakeDelMediaRes.Result) dataObj;
				if (resultCode == HttpCallbacks.CODE_SUCCESS && result != null && result.res != null && "0".equals(result.res.resultCode)) {
					callback.UpdateViews(KeyConstants.WAKE_DEL_MEIDA_SUCCESS, null, null);
				} else {
					callback.UpdateViews(KeyConstants.WAKE_DEL_MEIDA_FAIL, null, errMsg);
				}
			}
		});
	}

	// ------------------------------------------------------------- 联车魔方

	/**
	 * 下发指令，结果由极光推送返回
	 */
	public void magicSetCarState(String uid, String cmd, String seq, String registerId) {
		// No RecordViewCallBack is taken; the HTTP reply is only logged through mLogCallback.
		new MagicSetCarState().post(uid, cmd, seq, registerId, mLogCallback);
	}

	/**
	 * 保存手势密码：601 / 602
	 */
	public void magicSavePwd(String uid, String pwd, final RecordViewCallBack callback) {
		new MagicSavePwd().post(uid, pwd, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg) {
				// isSuccess already rejects a null dataObj, so no separate null check is needed
				// here.
				if (resultCode == HttpCallbacks.CODE_SUCCESS && isSuccess((Res) dataObj)) {
					callback.UpdateViews(KeyConstants.MAGICBOX_SAVE_PWD_SUCCESS, dataObj, null);
				} else {
					callback.UpdateViews(KeyConstants.MAGICBOX_SAVE_PWD_FAIL, null, errMsg);
				}
			}
		});
	}

	/**
	 * 校验手势密码
	 */
	public void magicValidatePwd(String uid, String pwd) {
		new MagicValidatePwd().post(uid, pwd, mLogCallback);
	}

	/**
	 * 取服务器上的手势密码，存在时 MagicGetPwd 把它写进缓存
	 */
	public void isExistGesturePwd(String uid) {
		new MagicGetPwd().post(uid, mLogCallback);
	}

	/**
	 * A missing Res, or any resultCode other than the exact string "0", counts as failure.
	 */
	private static boolean isSuccess(Res res) {
		return res != null && "0".equals(res.resultCode);
	}

	/**
	 * Shared by the calls whose reply never reaches a caller; it logs only the codes and ignores
	 * dataObj.
	 */
	private final HttpCallbacks.IHttpServiceResponseLite mLogCallback = new HttpCallbacks.IHttpServiceResponseLite() {
		@Override
		public void onResponseLite(int resultCode, Object dataObj, int errCode, String errMsg) {
			LogTool.i(TAG, "resultCode = " + resultCode + ", errCode = " + errCode + ", errMsg = " + errMsg);
		}
	};
}
