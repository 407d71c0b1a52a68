/*
 * Static constants for the recording module: Handler message codes (mostly success/fail pairs),
 * storage directories, network endpoints and timeouts, socket acknowledgement tokens, and file and
 * share type codes. The path constants are not compile-time constants. They are built from
 * Environment calls when the class first loads, so they reflect the storage roots at that moment.
 * AsyncDataLoader builds its photo filter from CAMERA_PATH and tags results with FILE_TYPE_PHOTO
 * or FILE_TYPE_VIDEO.
 */
package com.lanravik.imhereobdsmartbox.record.constant;

import android.os.Environment;

import java.io.File;

public class KeyConstants {
	/**
	 * Language selector values 1 to 3; the last one is the fallback for any language that is
	 * neither of the first two.
	 */
	public static final int KEY_LANGUAGE_IS_CN = 1;
	public static final int KEY_LANGUAGE_IS_DE = 2;
	public static final int KEY_LANGUAGE_IS_OTHER = 3;
	public static final String MULTI_CAST_IP = "224.1.1.1";

	public static final String URL_WAKE_MIRROR = "http://tsi.vendor.example/tsi/";
	public static final String URL_WAKE_MIRROR_UPLOAD = "http://fileservice.vendor.example:88/";
	public static final String URL_FILESERVER_UPLOAD = "http://fileservice.vendor.example:88/";

	public static final String FILE_ROAD_REAR = "rear";
	public static final String FILE_ROAD_FRONT = "front";
	public static final String FILE_PREFIX = "finish_";
	public static final String KEY_WIFI_SSID = "MSD_carDV_M5";

	public static final String USERID_DEFAULT = "10001";
	public static final String FILE_CACHE = "/filecache";
	public static final String FILE_PUSH = "/filepush";
	public static final String WAKE_CMD_PHOTO = "0001";
	public static final String WAKE_CMD_VIDEO = "0002";

	public static final String KEY_CHECK_VOICE = "check_voice";
	public static final String KEY_PUSH_MSG_COUNT = "pushMsgCount";
	public static final int KEY_PUSH_MAX = 8;

	public static final String CACHE_WAKE_PUSH = "wakepush";

	public static final String URL_MAGIC_BOX_TSI = "http://testtsi.partner.example:81/tsi/";// 测试网址

	/**
	 * SD-card state and switch result codes use the block 54 to 62, with GET_SD_STATE_FAIL (56)
	 * sitting between 55 and 57. The second IP check uses 40/41. Keep every value distinct from
	 * other codes delivered to the same Handler, or the receiver cannot tell them apart.
	 */
	public static final int GET_SD_STATE_SUCCESS_ARM = 54;
	public static final int GET_SD_STATE_SUCCESS_RECORD = 55;
	public static final int CHECK_CAR_RAECORD_IP_SUCCESS = 57;
	public static final int CHECK_CAR_RAECORD_IP_FAIL = 58;
	public static final int CHECK_M5_CAR_RAECORD_IP_SUCCESS = 40;
	public static final int CHECK_M5_CAR_RAECORD_IP_FAIL = 41;
	public static final int SWITCH_SD_TO_ARM_SUCCESS = 59;
	public static final int SWITCH_SD_TO_ARM_FAIL = 60;
	public static final int SWITCH_SD_TO_RECORD_SUCCESS = 61;
	public static final int SWITCH_SD_TO_RECORD_FAIL = 62;
	public static final int GET_SD_STATE_FAIL = 56;

	public static final int MAGICBOX_SAVE_PWD_SUCCESS = 601;
	public static final int MAGICBOX_SAVE_PWD_FAIL = 602;
	/**
	 * Host and port in one string; the port part equals SERVER_PORT.
	 */
	public static final String IP = "192.168.43.108:8080";
	private static final String CARRECORD_DEFAULT_PATH = "/cgi-bin/Config.cgi";
	// Socket
	public static final int SERVER_PORT = 8080;
	/**
	 * Client and server use the same port number, 8080.
	 */
	public static final int CLIENT_PORT = 8080;
	/**
	 * Acknowledgement tokens all end in "_ACK". The prefix is what distinguishes them, so two
	 * commands must never share a prefix.
	 */
	public static final String STATES_ACK = "ST_ACK";
	public static final String RUN_ACK = "A_ACK";
	public static final String RING_ACK = "N_ACK";
	public static final String DOOR_OPEN_ACK = "D_ACK";
	public static final String DOOR_CLOSE_ACK = "4_ACK";
	public static final String CARWD_OPEN_ACK = "5_ACK";
	public static final String CARWD_CLOSW_ACK = "E_ACK";
	public static final String SKYWD_OPEN_ACK = "F_ACK";
	public static final String SKYWD_CLOSE_ACK = "6_ACK";
	public static final String SHUT_DOWN_ACK = "1_ACK";
	public static final String CMDLIST_ACK = "CMDLIST_ACK";
	public static final String IS_CHANGE_WIFI = "isM5Changed";
	public static final String TOKENKEY1 = "TOKEN_KEY_1_PLACEHOLDER";
	public static final String TOKENKEY2 = "TOKEN_KEY_2_PLACEHOLDER";
	// request time out
	public static final int HTTP_CONNECTION_TIMEOUT = 15 * 1000;
	/**
	 * Both timeouts are in milliseconds: 15 * 1000 = 15000 for connecting, 45 * 1000 = 45000 for
	 * reading.
	 */
	public static final int HTTP_READ_TIMEOUT = 45 * 1000;
	/**
	 * Evaluated once at class initialization; CAMERA_PATH and THUMBNAILS_PATH below are derived
	 * from it.
	 */
	public static final String DCIM_PATH = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			.getAbsolutePath();
	public static final int WAKE_TYPE_PHOTO = 0;
	public static final int WAKE_TYPE_VIDEO = 1;

	public static final int WAKE_MIRROR_SUCCESS = 501;
	public static final int WAKE_MIRROR_FAIL = 502;
	public static final int WAKE_DEL_MEIDA_SUCCESS = 503;
	public static final int WAKE_DEL_MEIDA_FAIL = 504;
	public static final int WAKE_GET_FILE_SUCCESS = 505;
	public static final int WAKE_GET_FILE_FAIL = 506;
	public static final int WAKE_DOWNLOD_PHOTO_SUCCESS = 507;
	public static final int WAKE_DOWNLOD_PHOTO_FAIL = 508;
	public static final int WAKE_GET_ONE_FILE_SUCCESS = 509;
	public static final int WAKE_GET_ONE_FILE_FAIL = 510;
	// 存储位置
	public static final String CACHE_DIRECTORY = "mesadarecord";
	// 在SD卡中创建一个文件管理的文件夹
	public static final String STORAGE_LOCATION_SDCARD = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ CACHE_DIRECTORY;
	// /storage/emulated/0/mesadarecord/media
	public static final String CACHE_MEDIA = "media";
	/**
	 * Each storage path repeats the external-storage root plus CACHE_DIRECTORY instead of reusing
	 * STORAGE_LOCATION_SDCARD. Renaming CACHE_DIRECTORY still moves all of them together.
	 */
	public static final String STORAGE_LOCATION_MEDIA = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ CACHE_DIRECTORY
			+ File.separator + CACHE_MEDIA;
	// 缩略图文件夹
	public static final String CACHE_MEDIA_THUMB = "mediathumb";
	/**
	 * Same root as the media folder, with CACHE_MEDIA_THUMB as the last segment.
	 */
	public static final String STORAGE_LOCATION_MEDIA_THUMB = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ CACHE_DIRECTORY
			+ File.separator + CACHE_MEDIA_THUMB;
	// 创建唤醒防盗保存文件的路径
	public static final String CACHE_WAKE_MEDIA = "wakemedia";
	/**
	 * Same root, with CACHE_WAKE_MEDIA as the last segment.
	 */
	public static final String STORAGE_LOCATION_WAKE_MEDIA = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ CACHE_DIRECTORY
			+ File.separator + CACHE_WAKE_MEDIA;
	// 系统路径下面存放唤醒防盗保存文件的路径
	public static final String STORAGE_LOCATION_SYSTEM = Environment
			.getDataDirectory() + File.separator + CACHE_DIRECTORY;
	/**
	 * Built from STORAGE_LOCATION_SYSTEM, so it sits under the data directory rather than external
	 * storage. It must stay declared after that field, because static initializers run in textual
	 * order.
	 */
	public static final String STORAGE_LOCATION_SYSTEM_WAKE_MEDIA = STORAGE_LOCATION_SYSTEM
			+ File.separator + CACHE_WAKE_MEDIA;

	// 存放相机拍摄的
	public static final String CAMERA_PATH = DCIM_PATH + "/Camera";
	/**
	 * CAMERA_PATH is inserted into a SQL LIKE prefix by AsyncDataLoader.loadPictures. Changing it
	 * changes which photos count as camera shots.
	 */
	public static final String THUMBNAILS_PATH = DCIM_PATH + "/.thumbnails";
	/**
	 * 未知类型
	 */
	public static final int FILE_TYPE_UNKNOW = -1;
	/**
	 * 照片类型
	 */
	public static final int FILE_TYPE_PHOTO = 1;
	/**
	 * video类型
	 */
	public static final int FILE_TYPE_VIDEO = 2;

	// 广播常量
	public static final String ACTION_MAGIC_BOX_MSG = "action.magincbox.msg";
	// push 推送常量
	public static final String ACTION_PUSH_WAKE_MSG = "action.pushwake.msg";
	/**
	 * Cache folder for wake push data, under the same external root as the media folders.
	 */
	public static final String STORAGE_CACHE_WAKE_PUSH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ CACHE_DIRECTORY
			+ File.separator + CACHE_WAKE_PUSH;
	// 视频文件列表分享页面相关
	public static final String URL_MIRROR_TSI = "http://tsi.vendor.example/tsi/";
	// 分享第三方状态值
	public static final int SHARE_CHANNEL_WECHAT = 1;// 微信
	/**
	 * Share channels are numbered 1 to 4 in the order declared here.
	 */
	public static final int SHARE_CHANNEL_WECHAT_CIRCLE = 2;// 微信朋友圈
	public static final int SHARE_CHANNEL_QQ = 3;// QQ
	public static final int SHARE_CHANNEL_QQZONE = 4;// Qzone
	// 分享到Qzone成功失败
	public static final int UPLOAD_QZONE_PHOTO_SUCCESS = 90;
	public static final int UPLOAD_QZONE_PHOTO_FAIL = 91;
	// 上传视频到文件服务器成功失败
	public static final int UPLOAD_VIDEO_SUCCESS = 100;
	public static final int UPLOAD_VIDEO_FAIL = 101;
	// 为得到视频或图片分享的HTML页面地址成功失败
	public static final int GET_VIDEO_HTMLURL_SUCCESS = 102;
	public static final int GET_VIDEO_HTMLURL_FAIL = 103;
	// 得到分享内容成功失败
	public static final int SHARE_VIDEO_SUCCESS = 105;
	public static final int SHARE_VIDEO_FAIL = 106;
	// 数据获取成功失败
	public static final int GET_PHOTO_DATA_SUCCESS = 71;
	public static final int GET_PHOTO_DATA_FAIL = 72;
	public static final int GET_VIDEO_DATA_SUCCESS = 73;
	public static final int GET_VIDEO_DATA_FAIL = 74;
	public static final int SEND_SHARE_INFO_SUCCESS = 107;// 发送到第三方分享成功
	public static final int SEND_SHARE_INFO_FAIL = 108;// 发送到第三方分享失败
}
