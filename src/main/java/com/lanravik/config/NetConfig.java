/*
 * Holds network result codes and server endpoint URLs as static constants. The base addresses are
 * read once, while the class initializes, from string resources through getUrl, which asks
 * ProxyApplication for the application context. Most endpoints are then built by appending a fixed
 * relative path to one of those bases. Because of this, the context must already be obtainable
 * when any constant here is first used, and the URLs cannot change for the rest of the process.
 */
package com.lanravik.config;

import android.content.Context;
import android.content.res.Resources;

import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.smartboxhost.ProxyApplication;

public class NetConfig {

	/**
	 * Four consecutive int codes that share the prefix 0x7FFFFE and differ only in the low byte,
	 * 00 through 03.
	 */
	public static final int RET_SUCCESS = 0x7FFFFE00;
	public static final int RET_NETWORK_TIMEOUT = 0x7FFFFE01;
	public static final int RET_NETWORK_ERROR = 0x7FFFFE02;
	public static final int RET_FAIL = 0x7FFFFE03;
	/**
	 * Unlike the int codes, this is a byte: the cast wraps 0xF0 (240) to -16. Compare it against a
	 * byte, or against a value cast to byte, because an int holding 240 never equals it.
	 */
	public static final byte RET_NETCONNECT_FAIL = (byte)0xF0;
	
	/**
	 * These two are bare names or paths with no host, unlike the endpoints below, which are
	 * prefixed with a base read from resources.
	 */
	public static final String SERVER_NAME_OBD = "obd";
	public static final String METHOD_NANME_GET_SERVICE_INFO = "obd/driverReserveManager/findMerchantUser.xml";
	
	public static final String TOKENKEY2 = "YOUR_TOKEN_KEY";  // android token secret(盐)

	//广测new 接口
	public static final String TSI = getUrl(R.string.TSI);
	//保养、悦损new 接口
	public static final String TRACKAPI = getUrl(R.string.TRACKAPI);
	// 查询商户及订单信息、推送登陆信息
	public static final String OBD = getUrl(R.string.OBD);
	//同行者
	public static final String thirdserAddr = getUrl(R.string.thirdserAddr);
	//插件
	public static final String clb4SAddr = getUrl(R.string.clb4SAddr);

	/**
	 * DOWNLOAD_HEAD_IMG, built from this base, ends with a slash, whereas the other endpoints end
	 * at a method or action name.
	 */
	public static final String fileservice = getUrl(R.string.fileservice);

	/**
	 * Resolves a string resource id to its text through the application's resources. A missing id
	 * gives an empty string instead of an exception, so a base absent from the resources quietly
	 * turns API_FEEDBACK into just "api/feedback/addFeedback".
	 */
	public static String getUrl(int url){
		String urlStr = "";
		// Only Resources.NotFoundException is caught. If this context cannot be used yet, the
		// failure happens during NetConfig's static initialization, and the class then stays
		// unusable for the whole process.
		Context app = ProxyApplication.getAppContext();
		try {
			urlStr = app.getResources().getString(url);
		} catch (Resources.NotFoundException e) {
			// Keeps the empty default, so a missing resource cannot be told apart from a resource
			// whose text is empty.
			urlStr = "";
		}
		return urlStr;
	}

	/**
	 * Static fields initialize in textual order, so the bases above must stay declared before
	 * these concatenations. Reading one by simple name before its declaration does not compile.
	 */
	public static final String API_CHECK_UPDATE_VERSION = TSI + "api/appManageApi/checkUpdateVerion";   //版本更新
	public static final String API_FEEDBACK = TSI + "api/feedback/addFeedback";

	public static final String API_GETUSERINFO = TSI + "api/userInfo/getUserInfo";//获取用户信息
	public static final String API_UPDATE_USERINFO = TSI + "api/userInfo/updateUserInfo";//修改用户信息
	public static final String API_GET_CARINFO = TSI + "api/userCarInfo/getUserCarInfo";//获取车辆信息
	public static final String GET_CAR_ICON = TSI + "api/car/getCarIcon";

	/**
	 * This constant, APP_CANBOX_ADD, API_CAR_TRACK, API_PUSHMSG_LOG and API_CAR_LAST_TRACK all
	 * resolve to the same commonPost URL, so the URL alone does not show which operation a request
	 * performs.
	 */
	public static final String GET_DRIVE_MILEAGE = TSI + "api/httpUtilsApi/commonPost";//获取里程数
	public static final String APP_CANBOX_ADD = TSI +"api/httpUtilsApi/commonPost";//关联Canbox 通过SmartBox
	/**
	 * This and API_UPDATE_CARINFO are identical strings, so uploading and editing car information
	 * reach the same updateUserCarInfo path.
	 */
	public static final String API_UPLOAD_CARINFO = TSI +"api/userCarInfo/updateUserCarInfo";//上传车辆信息
	public static final String API_UPDATE_CARINFO = TSI +"api/userCarInfo/updateUserCarInfo";//上传车辆信息（修改用）
	/*车联网*/
	public static final String API_CHECK_PHONE_VALID = TSI + "api/cyhl/checkValidUserInfo";
	/*获取验证码*/
	public static final String API_GET_VERIFICATION_CODE= TSI + "api/cyhl/getMbValidCode";
	/*找回密码城市和车牌*/
	public static final String API_FIND_PASSWORD= TSI + "api/cyhl/updateCYHLUserPwd";
	/*重新绑定手机号*/
	public static final String API_BIND_PHONENUM= TSI + "api/cyhl/bindCYHLUserInfo";

	/*紧急联系人接口*/
	public static final String API_LINK_MAN= TSI + "api/ecall/getLinkMan";
	/*添加或修改紧急联系人*/
	public static final String API_ADD_OR_UPATE_LINKMAN= TSI + "api/ecall/addOrUpdateLinkMan";
	/*救援接口*/
	public static final String API_REQUEST_RESCUE= thirdserAddr + "thirdser/ecall/ecallFull.action";
	/*判断是否开通救援接口*/
	public static final String API_QueryUserSerivce= clb4SAddr + "agent/interface/userBusiness_queryUserServiceByAppType.action";
	/*获取人工紧急服务记录*/
	public static final String API_HUMANRESCUERCORD= thirdserAddr + "thirdser/ecall/getRescue.action";
	/*评论客服人工服务接口*/
	public static final String API_SAVECOMENT= thirdserAddr + "thirdser/ecall/saveOrUpdateComentRescue";
	/*查询评论接口*/
	public static final String API_GETCOMENT= thirdserAddr + "thirdser/ecall/getCommentRescue";
	/*道路救援接口*/
	public static final String API_REQUESTROADRESCUE= clb4SAddr + "agent/interface/roadHelp_roadHelp4Mobile.action";
	/*获取道路救援记录*/
	public static final String API_ROADRESCUERCORD= thirdserAddr + "thirdser/roadRescue/getRoadRescues";
	/* 获取手机端异常行驶轨迹事件列表 */
	public static final String API_ABNORMAL_LIST= TRACKAPI + "track/driveManagerApi/findDriveRecordAbnormalList";
	/* 统计驾驶周里程 */
	public static final String API_RECORD_FOR_WEEK= TRACKAPI + "track/driveManagerApi/findDriveRecordForWeek";
	/* 查询车辆实时位置 */
	public static final String API_CAR_TRACK = TSI + "api/httpUtilsApi/commonPost";//车辆实时位置
	/*获取驾驶评分*/
	public static final String API_DRIVE_SCORE = TRACKAPI + "track/statisticsApi/getDriveScore";
	/*获取推送历史记录*/
	public static final String API_PUSHMSG_LOG = TSI + "api/httpUtilsApi/commonPost";
	/*获取驾驶总里程 不分车型*/
	public static final String API_DRIVE_CONUT = TRACKAPI + "track/statisticsApi/getDrivingCount";
	/*获取车系列表*/
	public static final String API_CAR_FACTORY_LIST = TSI + "api/car/getCarInfoList";
	/*判断是否开通救援服务 */
	public static final String API_Rescue_service = TSI + "api/openServiceInfo/checkOpenService";
	/*根据车系获取车型 */
	public static final String API_CAR_NAME_LIST = TSI + "api/car/getCarNameList";
	/*根据车型获取车系 */
	public static final String API_CAR_TYPE_LIST = TSI + "api/car/getCarTypeList";
	/*获取车辆最后一天轨迹*/
	public static final String API_CAR_LAST_TRACK = TSI + "api/httpUtilsApi/commonPost";
	/*查询救援人员位置*/
	public static final String API_QUERY_RESCUE = thirdserAddr + "thirdser/roadRescue/queryRescueMessage";
	/*查询车智盒插件终端最新行程记录*/
	public static final String API_LastRecord = TRACKAPI + "track/driveManagerApi/findLastDriveRecord";
	/* 查询车辆轨迹数据  */
	public static final String API_CarTrackData = TRACKAPI + "track/VehicleTrack/getCarTrackData";

	/*修改密码*/
	public static final String API_CHANGE_PASSWORD = TSI + "api/cyhl/modiflyCYHLUserPwd";

	//百度推送 更新userid和channelid
	public static final String API_UPDATE_BAIDU_CLOUD_LOGININFO = TSI + "appBaiDuCloudNewsApi/updBaiduCloudLoginInfo";
	
	/**
	 * This sits under appBaiDuCloudApi, while API_UPDATE_BAIDU_CLOUD_LOGININFO uses
	 * appBaiDuCloudNewsApi with the same method name. The two constants therefore reach different
	 * server paths.
	 */
	public static final String API_UPDATE_JPUSH_REGISTERNFO= TSI + "appBaiDuCloudApi/updBaiduCloudLoginInfo";

	/**
	 * Like GET_PUSH_MSG_RECORDED, LOGOUT_VALIDATE_THIRD and VERIFYSTATUS_LOGIN, these paths start
	 * directly after the TSI base with no "api/" segment, unlike most TSI endpoints.
	 */
	public static final String LOGIN_BAIDU_CLOUND = TSI + "appBaiDuCloudApi/loginBaiduCloudNew";//登录百度云
	public static final String LOGOUT_BAIDU_CLOUND = TSI + "appBaiDuCloudApi/logoutBaiduCloud";//登出百度云
    /*开启安防*/
	public static final String START_WARNING = TSI + "api/userFortifySet/addUserFortifySet";
	public static final String GET_WARNING = TSI + "api/userFortifySet/getUserFortifySet";//获取安防状态
	public static final String GET_PUSH_MSG_RECORDED = TSI + "appBaiDuCloudNewsApi/getUserBaiduCloudNews";//获取推送历史记录
	public static final String DEL_PUSH_MSG_RECORDED = TSI + "appBaiDuCloudNewsApi/delUserBaiduCloudNews";//删除推送历史记录
	//登出验证
	public static final String LOGOUT_VALIDATE_THIRD = TSI + "userThirdLoginApi/validateThirdLogin";//登出验证
	/*注册*/
	public static final String REGISTER_SEND_CAPTCHA = TSI + "api/userInfo/getMbValidCode";//获取验证码
	
	/**
	 * Registration codes come from userInfo/getMbValidCode, a different path from
	 * API_GET_VERIFICATION_CODE, which uses cyhl/getMbValidCode.
	 */
	public static final String REGISTER_USER = TSI + "api/userInfo/registUser";//注册
	/*用户补充资料完善接口*/
	public static final String COMPLETE_USERINFO = TSI + "api/userInfo/completeUserInfo";
	/*第三方登陆之前验证*/
	public static final String VERIFYSTATUS_LOGIN = TSI + "appBaiDuCloudApi/verifyStatusBaiduCloud";//第三方登陆验证
	/*第三方登陆成功接口*/
	public static final String BINDUSERINFO_THIRD = TSI + "api/userInfo/bindUserInfoForThird";
	/*二维码绑定车智盒*/
	public static final String BINDTIMINAL_BYQRCODE = TSI + "api/userTiminalApi/bindClbTiminalByQRcode";
	/*车智盒解绑*/
	public static final String UNBIND_TIMINAL = TSI + "api/userTiminalApi/unBindTiminal";
	/*提交重置密码申请*/
	public static final String RESET_USER_PWD = TSI + "api/userInfo/resetUserPwd";
	/*修改密码*/
	public static final String MODIFY_USER_PWD = TSI + "api/userInfo/modifyUserPwd";
	/*检查手机号和验证码的有效性*/
	public static final String CHECK_MB_VALID_CODE = TSI + "api/userInfo/checkMbValidCode";
	/*检查手机号是否已被注册*/
	public static final String CHECK_MOBILE_NO = TSI + "api/userInfo/checkMobileNo";
	/*设置或修改用户昵称*/
	public static final String UPDATE_USER_ALIAS = TSI + "api/userAccountApi/updateUserAlias";
	/*修改用户手机号码*/
	public static final String UPDATE_USER_MOBILENO = TSI + "api/userInfo/updateUserMobileNo";
	/*版权提示*/
	public static final String GET_SERVICE_TERMS = TSI + "api/serviceTerms/getServiceTerms";
	/*绑定第三方账户*/
	public static final String BIND_THIRD_ACCOUNT = TSI + "api/userAccountApi/bindThirdAccount";
	/*解绑第三方账户*/
	public static final String UNBIND_THIRD_ACCOUNT = TSI + "api/userAccountApi/unBindThirdAccount";
	/*上传上传头像*/
	public static final String UPLOAD_HEAD_IMG = fileservice + "fileService/upload.action";
	/*下载头像*/
	public static final String DOWNLOAD_HEAD_IMG = fileservice + "fileService/web4s/photo/userPhoto/normal/";

}
