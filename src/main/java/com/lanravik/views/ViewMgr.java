/*
 * Provides one process-wide registry of screen callbacks plus a broadcast call. Activities
 * register in onCreate and unregister in onDestroy. Any code calls NotifyUpdate with a command id
 * and two arguments, and every registered callback receives them. Each callback picks out the ids
 * it handles and ignores the rest, so the integer constants act as the shared command vocabulary.
 */
package com.lanravik.views;

import com.lanravik.callback.BaseViewCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 视图管理者
 */
public class ViewMgr {

	// 告诉服务是否开启
	public static final int Check_OPEN_SERVICE = 70;

	// 车型汇总信息
	public static final int RESULT_CARINFOLIST_BY_DIF_FACTORY = 15;
	/**
	 * Every command id in this class is distinct, and receivers compare them with ==. A new
	 * constant must not reuse a value; between 1 and 83, the values 49, 54, 62 and 77 are unused.
	 */
	public static final int RESULT_CARTYPELIST_BY_FACTORY = 16;
	// 车型名称
	public static final int RESULT_CARNAMELIST_BY_TYPE = 17;
	// 修改用户密码
	public static final int MODIFYUSERPWD_RESULT = 63;
	// 更新用户ID
	public static final int UPDATE_USERID = 53;

	// 道路救援
	public static final int REQUEST_RoadRESCUS = 29;
	

	// 拨打求救热线 CLICK_RESCUS_PHONE
	public static final int RESCUE_PHONE = 34;
	
	public static final int START_WARNING = 33;

	public static final int GET_WARNINGINFO = 35;

	public static final int CLICK_NOTIFYBAR_MSG = 36;
	public static final int GET_PUSH_MSG_RESULT = 37;
	public static final int DEL_PUSH_MSG_RESULT = 38;
	public static final int CMD_DEL_PUSH_MSG = 39;
	public static final int GOT_NEW_APK_VERSION = 40;
	public static final int GOT_NO_APK_VERSION = 41;

	// 新版本下载 DOWNLOAD_NEW_APK
	public static final int DOWNLOAD_NEW_APK_PROGRESS = 42;
	/**
	 * DOWNLOAD_NEW_APK_START, PROGRESS, SUCCESS and FAIL use 42 to 45 as one group, and receivers
	 * tell them apart only by value.
	 */
	public static final int DOWNLOAD_NEW_APK_SUCCESS = 43;
	public static final int DOWNLOAD_NEW_APK_FAIL = 44;
	public static final int DOWNLOAD_NEW_APK_START = 45;

	// 反馈 COMMIT_FEEDBACK
	public static final int FEEDBACK_SUCCESS = 46;
	public static final int FEEDBACK_FAILED = 47;

	// 获取个人信息 GET_ME_USERINFO
	public static final int UPDATE_ME_USERINFO = 48;

	// 获取车辆信息
	public static final int GOT_CAR_INFO_OK = 50;
	// 获取车辆信息 失败
	public static final int GOT_CAR_INFO_FAILED = 51;
	public static final int UPDATE_CAR_INFO_OK = 52;

	// 行车路线
	public static final int DrivingRoutes_Result = 9;

	// 最后一次行程记录
	public static final int LastDriveRcoder_Result = 10;
	/** 获取周驾驶数据返回标识 * */
	public static final int DriveRecordForWeek_Result = 11;

	/** 获取驾驶天数汇总返回标识 * */
	public static final int DriveingCount_Result = 12;

	/** 获取评分返回标识 * */
	public static final int DriveScore_Result = 13;

	/** 获取评分详细返回标识 * */
	public static final int DriveRecordAbnormalList_Result = 14;

	// 车辆位置
	public final static int CAR_POISION_UPDATE = 1;
	// 人工救援
	public final static int HUMAN_RESCUE_UPDATE = 2;
	// 刷新头像信息
	public final static int HEAD_IMG_UPDATE = 3;
	// 用户信息更新
	public final static int USERINFO_UPDATE = 4;
	// 检验手机是否存在
	public final static int CHECK_PHONENUM_UPDATE = 5;
	// 刷新验证码
	public final static int VERIFCATION_CODE_UPDATE = 6;
	// 找回密码
	public final static int FIND_PASSWORD_RETRUN = 7;
	// 绑定手机号获取 验证码
	public final static int BIND_PHONENUM_RETRUN = 8;

	/** 获取服务跟新时间返回标识 **/
	public static final int queryUserService_Result = 22;
	/** 获取登入返回标识 **/
	public static final int LOGIN_RESULT = 21;
	/** 获取服务信息返回标识 **/
	public static final int GET_SERVICE_INFO_RESULT = 20;
	/** 获修改密码返回标识 **/
	public static final int CHANGE_PASSWORD_RESULT = 18;
	/** 获修改性别返回标识 **/
	public static final int CHANGE_SEX_RESULT = 19;

	/** 获取联系人列表返回标识 **/
	public static final int GET_LINKMAN_Result = 23;
	/** 添加/更新联系人列表返回标识 **/
	public static final int ADD_OR_UPDATE_LINKMAN = 24;
	public static final int REQUEST_RESCUS = 25;
	public static final int RESCUS_Record = 26;
	/** 添加评价返回标识 **/
	public static final int RESCUS_SAVEComment = 27;
	/** 获取评价返回标识 **/
	public static final int RESCUS_GETComment = 28;
	/** 退出程序 **/
	public final static int EXIT_SYSTEM = 31;
	public static final int ROAD_RESCUS_Record = 30;

	// 退出当前用户登陆
	public static final int LOGOUT_RESULT = 32;
	// 创建用户
	public static final int REGISTER_RESULT = 55;
	// 完善用户信息
	public static final int COMPLETE_USERINFO_RESULT = 56;
	// 第三方登录
	public static final int THIRD_LOGIN_RESULT = 57;
	// 账号验证
	public static final int VERIFYSTATUS_LOGIN_RESULT = 58;
	// 第三方绑定
	public static final int BINDUSERINFO_FOR_THIRD = 59;
	// 绑定盒子
	public static final int BINDTIMINAL_BYRCODE = 60;
	// 解绑盒子
	public static final int UNBIND_TIMINAL = 61;
	// 找回密码
	public static final int RESETUSERPWD_RESULT = 64;
	
	/** 获取维保信息**/
	public static final int GET_INSUR = 80;
	/**
	 * The insurance ids come in success/failure pairs with consecutive values: 80/81 for fetch and
	 * 82/83 for update.
	 */
	public static final int GET_INSUR_FAILED = 81;
	
	//更新保险
	public static final int UPDATE_INSUR = 82;
	public static final int UPDATE_INSUR_FAILED = 83;

	/** 修改用户昵称回调 **/
	public static final int UPDATE_USERALIAS_RESULT = 65;
	/** 修改手机号回调 **/
	public static final int UPDATE_MOBILE_NO_RESULT = 66;
	/** 获取服务协议回调 **/
	public static final int GETSERVICETERMS_RESULT = 67;
	/** 绑定第三方账号回调 **/
	public static final int BIND_THIRDACCOUNT_RESULT = 68;
	/** 解绑第三方账号回调 **/
	public static final int UNBIND_THIRDACCOUNT_RESULT = 69;

	

	// 读取推送消息
	public static final int READ_PUSH_MSG = 71;
	// 不同意（不处理）
	public static final int NO_DEAL_RESCUE = 72;

	// 道路救援已处理
	public static final int DEALED_Road_RESCUE = 73;
	// 个人救援已处理
	public static final int DEALED_Per_RESCUE = 74;
	// 绑定车机终端
	public static final int BOUND_TN = 75;
	// 解绑车机终端
	public static final int UN_BOUND_TN = 76;
	/**
	 * HAVED_MAINTEN (78) and HAVED_MAINTEN_FAILED (79) follow the same success/failure pairing.
	 */
	public static final int HAVED_MAINTEN = 78;
	public static final int HAVED_MAINTEN_FAILED = 79;

	/**
	 * Kept in registration order with no duplicates, since RegisterView checks membership first.
	 * The field is public, so other code can also change it directly.
	 */
	public List<BaseViewCallBack> m_listView = new ArrayList<BaseViewCallBack>();

	/**
	 * The holder class is only initialized on the first getIns call, and JVM class initialization
	 * creates exactly one instance.
	 */
	private static class ViewMgrHolder {
		private static ViewMgr sViewMgr = new ViewMgr();
	}

	public static ViewMgr getIns() {
		return ViewMgrHolder.sViewMgr;
	}

	private ViewMgr() {

	}

	/**
	 * 注册监听
	 * 
	 * @param iver
	 * @return 是否成功
	 */
	public boolean RegisterView(BaseViewCallBack iver) {
		// contains uses equals, so registering the same callback twice keeps a single entry. The
		// method returns true in every case.
		if (!IsViewExist(iver)) {
			m_listView.add(iver);
		}
		return true;
	}

	/**
	 * 去注册监听
	 * 
	 * @param view
	 * @return 是否成功
	 */
	public boolean UnRegisterView(BaseViewCallBack view) {
		// Removing a callback that is not in the list leaves the list unchanged, and still returns
		// true.
		m_listView.remove(view);
		return true;
	}

	/**
	 * 判断当前对象是否存在
	 * 
	 * @param view
	 * @return
	 */
	protected boolean IsViewExist(BaseViewCallBack view) {
		return m_listView.contains(view) ? true : false;
	}

	/**
	 * 通知更新
	 * 
	 * @param nMsg
	 * @param wparam
	 * @param lparam
	 */
	public void NotifyUpdate(int nMsg, Object wparam, Object lparam) {
		// Walks from the last index down, so the newest registration is notified first. If a
		// callback removes itself during UpdateViews, the lower, not-yet-visited indices do not
		// shift. For example, with A, B, C registered, C removing itself at index 2 still lets
		// index 1 reach B.
		for (int i = m_listView.size() - 1; i >= 0; i--) {
			BaseViewCallBack view = m_listView.get(i);
			view.UpdateViews(nMsg, wparam, lparam);
		}
	}
}
