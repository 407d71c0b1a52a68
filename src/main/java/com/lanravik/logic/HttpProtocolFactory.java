/*
 * Each server request of the app is wrapped in one method here. That method builds a protocol
 * object, sends it, and turns the asynchronous reply into a call to BaseViewCallBack.UpdateViews
 * or ViewMgr.NotifyUpdate with a ViewMgr result code. A single shared instance is reached through
 * getIns. init must run before the request methods, because they use the main Context and the user
 * and terminal IDs it copies from DataMgr. Several methods also read the static ctx, which only
 * getIns(Context) sets. Most methods show the WaitingProgressDialog before sending and end their
 * callback with failedHit, which dismisses that dialog and, when nRet is 2, logs the error and
 * shows a connection-error toast. Terminal-based methods return false without sending when the
 * cached terminal ID is null or empty; otherwise each returns whatever the protocol's post or get
 * returns.
 */
package com.lanravik.logic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.CarData;
import com.lanravik.data.DataMgr;
import com.lanravik.data.HttpResult;
import com.lanravik.data.ServiceInfo;
import com.lanravik.data.UserData;
import com.lanravik.http_protocol.AddOrUpdateLinkMan;
import com.lanravik.http_protocol.AddUserFortifySet;
import com.lanravik.http_protocol.BindThirdAccount;
import com.lanravik.http_protocol.BindTiminalByQRcode;
import com.lanravik.http_protocol.BindUserInfoForThird;
import com.lanravik.http_protocol.CheckOpenService;
import com.lanravik.http_protocol.CheckUpdateVerion;
import com.lanravik.http_protocol.CompleteUserInfo;
import com.lanravik.http_protocol.DownloadNewAPK;
import com.lanravik.http_protocol.GetCarInfo;
import com.lanravik.http_protocol.GetMbValidCode;
import com.lanravik.http_protocol.GetServiceTerms;
import com.lanravik.http_protocol.GetUserFortifySet;
import com.lanravik.http_protocol.GetUserInsurance;
import com.lanravik.http_protocol.ModifyUserPwd;
import com.lanravik.http_protocol.RegistUser;
import com.lanravik.http_protocol.RequestRoadRescue;
import com.lanravik.http_protocol.RequsetPerRescue;
import com.lanravik.http_protocol.ResetUserPwd;
import com.lanravik.http_protocol.UnBindThirdAccount;
import com.lanravik.http_protocol.UnBindTiminal;
import com.lanravik.http_protocol.UpdateBaiduCloudLoginInfo;
import com.lanravik.http_protocol.UpdateJPushRegisterInfo;
import com.lanravik.http_protocol.UpdateMsgLog;
import com.lanravik.http_protocol.UpdatePushMsgLog;
import com.lanravik.http_protocol.UpdateUserAlias;
import com.lanravik.http_protocol.UpdateUserMobileNo;
import com.lanravik.http_protocol.ValidateThirdLogin;
import com.lanravik.http_protocol.VerifyStatusBaiduCloud;
import com.lanravik.http_protocol.delPushMsgRecord;
import com.lanravik.http_protocol.findDriveRecordAbnormalList;
import com.lanravik.http_protocol.findDriveRecordForWeek;
import com.lanravik.http_protocol.findLastDriveRecord;
import com.lanravik.http_protocol.getCarInfoList;
import com.lanravik.http_protocol.getCarNameList;
import com.lanravik.http_protocol.getCarTrackData;
import com.lanravik.http_protocol.getCarTypeList;
import com.lanravik.http_protocol.getCommentRescue;
import com.lanravik.http_protocol.getDriveScore;
import com.lanravik.http_protocol.getDrivingCount;
import com.lanravik.http_protocol.getLinkMans;
import com.lanravik.http_protocol.getRescue;
import com.lanravik.http_protocol.getRescuePhone;
import com.lanravik.http_protocol.getRoadRescues;
import com.lanravik.http_protocol.getServiceInfo;
import com.lanravik.http_protocol.getUserInfo;
import com.lanravik.http_protocol.loginBaiduCloundNew;
import com.lanravik.http_protocol.logoutBaiduClound;
import com.lanravik.http_protocol.queryCarLastTrackInfo;
import com.lanravik.http_protocol.queryRescueMessage;
import com.lanravik.http_protocol.queryUserServiceByAppType;
import com.lanravik.http_protocol.saveOrUpdateComentRescue;
import com.lanravik.http_protocol.submitFeedBack;
import com.lanravik.http_protocol.updateCarInfo;
import com.lanravik.http_protocol.updateUserInfo;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.smartboxhost.ProxyApplication;
import com.lanravik.utils.L;
import com.lanravik.views.ViewMgr;
import com.lanravik.views.WaitingProgressDialog;
import com.zenvonex.http.HttpCallbacks;
import com.zenvonex.http.HttpRequesterBase;
import com.zenvonex.tools.ACache;
import com.zenvonex.tools.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method is an instance method on the one object held by HttpFactoryHolder, and the
 * private constructor leaves getIns as the only way to reach it. The object keeps no per-request
 * state: each call creates a fresh protocol object and an anonymous callback that captures
 * ui_callback. Wherever ui_callback is cast to Context, the callback passed in has to be an
 * Android Context such as an Activity, or the cast throws ClassCastException.
 */
public class HttpProtocolFactory {
	/**
	 * Main context stored by init. It shows the toasts, supplies resource strings and owns the
	 * dialog in several methods, so those methods throw NullPointerException if init has not run
	 * yet.
	 */
	private Context mMainContext;

	/**
	 * Set only by getIns(Context). getMbValidCode, getServiceTerms and the ACache writes in
	 * getDriveRecordForWeek and getDriveCount read it, so getIns(Context) has to be called before
	 * them. A later call replaces the stored context for every user of this class.
	 */
	private static Context ctx;

	/**
	 * Returns the shared instance without touching ctx, so the context stored by an earlier
	 * getIns(Context) stays in use.
	 */
	public static HttpProtocolFactory getIns() {
		return HttpFactoryHolder.sHttpFactory;
	}

	/**
	 * Stores the given context in the static ctx as a side effect, then returns the same instance
	 * that getIns() returns.
	 */
	public static HttpProtocolFactory getIns(Context ctx) {
		HttpProtocolFactory.ctx = ctx;
		return HttpFactoryHolder.sHttpFactory;
	}

	/**
	 * Private, so HttpFactoryHolder creates the only instance.
	 */
	private HttpProtocolFactory() {
	}

	/**
	 * Snapshots of DataMgr.mUserID and DataMgr.mTerminalID taken by init. They are not re-read on
	 * each request, so init has to run again whenever DataMgr's values change, or requests keep
	 * sending the old ones. A null or empty mTerminalID makes every terminal-based method return
	 * false.
	 */
	public static String mUserID, mTerminalID;

	/**
	 * 
	 * @param context
	 *            主context
	 */
	public void init(Context context) {
		// Calling this again refreshes all three values at once; nothing else in the class assigns
		// mMainContext, mUserID or mTerminalID.
		mMainContext = context;
		mUserID = DataMgr.mUserID;
		mTerminalID = DataMgr.mTerminalID;
	}

	/**
	 * Common tail of most callbacks, called after success as well as failure. Only nRet 2 logs and
	 * shows the connect_err toast. Every call, whatever nRet is, ends by destroying the
	 * WaitingProgressDialog, so this is where a method's waiting dialog goes away. Example: nRet
	 * 2, nErrCode 500 and message "x" log "nRet = 500;;x" and then show the toast.
	 */
	private void failedHit(int nRet, int nErrCode, String sFailMsg) {
		if (2 == nRet) {
			String sDebug = "nRet = " + nErrCode + ";;" + sFailMsg;
			LogUtils.e(sDebug);
			// The toast needs mMainContext, so init must have run before any callback can reach
			// this line.
			Toast.makeText(mMainContext, mMainContext.getString(R.string.connect_err), Toast.LENGTH_LONG).show();
		}
		WaitingProgressDialog.destory();
	}

	/**
	 * Logs in with the stored login ID, password and push channel details. ui_callback is cast to
	 * Context only for the dialog, so it must be one when bNeedLoading is true. A successful login
	 * calls no UpdateViews here; the result is cached in DataMgr and announced through LoginLogic.
	 * A rejected login reports LOGIN_RESULT with 1 and the server resultCode.
	 */
	public boolean login(final BaseViewCallBack ui_callback,
			boolean bNeedLoading) {
		if (bNeedLoading) {
			((WaitingProgressDialog) WaitingProgressDialog
					.getIns(
							(Context) ui_callback,
							((Context) ui_callback).getResources().getString(
									R.string.loading_for_loading))).show();
		}
		// Password, login info and login ID are all read from DataMgr at call time, not from the
		// copies made by init.
		String pass = DataMgr.getIns().getPassword();
		UserData.LoginInfo li = DataMgr.getIns().getUserData().getLi();
		String logid = DataMgr.getIns().getLoginID();
		L.d(logid+"--channelId:"+li.channelId
				+"--getUserAppId:"+li.getUserAppId());
		return new loginBaiduCloundNew().post(
				logid, pass, li.getChannelId(),
				li.getUserAppId(), new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						// The dialog is dismissed at the top of the callback for every outcome, so
						// failedHit is not used here. That also means a network failure produces
						// no connect_err toast; the view gets code 2 instead.
						WaitingProgressDialog.destory();
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							loginBaiduCloundNew.Result o = (loginBaiduCloundNew.Result) result;
							if (o != null) {
								// Both a "0" resultCode and a non-null data block are required. A
								// "0" reply without data goes to the failure branch and is
								// reported as LOGIN_RESULT 1 with "0" as the code. A success
								// status with a null reply notifies nothing.
								if (o.res.resultCode.equals("0")&&o.data!=null) {
									// 登陆成功，处理登陆成功后事务

									// 用作判断是否联网自动登陆用
									o.bLoginSuccuss = true;
									// 缓存
									DataMgr.getIns().logSuccess(o);
									// Sent after logSuccess, so whatever reacts to the bus message
									// finds the login data already stored in DataMgr.
									LoginLogic.sendCmdBusLoginSuccess();
								} else {
									// 登陆失败
									ui_callback.UpdateViews(ViewMgr.LOGIN_RESULT, 1,
											o.res.resultCode);
								}
							}
						} else {
							// Of the non-success statuses only 2 is reported; any other nRet
							// leaves the view with no LOGIN_RESULT.
							if (2 == nRet) {
								ui_callback.UpdateViews(ViewMgr.LOGIN_RESULT, 2, 0);
							}
						}
					}
				});
	}

	/**
	 * 注销账户
	 * 
	 * @param ui_callback
	 * @return
	 */
	public boolean logout(final BaseViewCallBack ui_callback) {
		String pass = DataMgr.getIns().getPassword();
		UserData.LoginInfo li = DataMgr.getIns().getUserData().getLi();
		// Sends DataMgr.mUserID directly rather than the copy made by init, so it uses the current
		// DataMgr value even if init has not run since that value changed.
		return new logoutBaiduClound().post(DataMgr.mUserID, pass, li.getChannelId(),
				li.getUserAppId(), new HttpCallbacks.IHttpServiceResponseLite() {

					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							logoutBaiduClound.Result o = (logoutBaiduClound.Result) result;
							if (o != null) {
								Log.e("devtag","logout res :"+o.res.resultCode);
								if (o.res.resultCode.equals("0")) {
									// On "0" the view receives LOGOUT_RESULT with the reply's data
									// object. Any other code only shows the server msg as a toast
									// on mMainContext.
									ui_callback
											.UpdateViews(
													ViewMgr.LOGOUT_RESULT,
													o.data, 0);
								} else {
									Toast.makeText(mMainContext,
											o.res.msg,
											Toast.LENGTH_SHORT).show();
								}
							}
						}
						// Runs for every nRet and supplies the network-error toast. This method
						// shows no dialog, but the destroy call still happens.
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 更新百度云登陆信息
	 */
	public boolean updateBaiduCloudLoginInfo(String userId, String channelId,
			String userAppId) {
		// Sends the push login identifiers for the given user. The callback checks the reply but
		// notifies no view and touches no dialog, so the caller learns only the boolean that post
		// returns.
		return new UpdateBaiduCloudLoginInfo().post(userId, channelId,
				userAppId, new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							UpdateBaiduCloudLoginInfo.Result ret = (UpdateBaiduCloudLoginInfo.Result) result;
							if (ret != null && ret.res != null
									&& "0".equals(ret.res.resultCode)) {
							}
						}
					}
				});
	}

	/**
	 * 更新极光推送注册信息
	 */
	public boolean updateJPushRegisterInfo(String userId, String registerId) {
		// Same shape as updateBaiduCloudLoginInfo. The reply is checked for resultCode "0" and
		// nothing further follows from it; only post's return value reaches the caller.
		return new UpdateJPushRegisterInfo().post(userId, registerId,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							UpdateJPushRegisterInfo.Result ret = (UpdateJPushRegisterInfo.Result) result;
							if (ret != null && ret.res != null
									&& "0".equals(ret.res.resultCode)) {
							}
						}
					}
				});
	}

	/**
	 * 删除事故录音
	 * 
	 * @param ui_callback
	 * @return
	 */
	public boolean delPushMsgRecorded(final BaseViewCallBack ui_callback) {
		((WaitingProgressDialog) WaitingProgressDialog.getIns(
				(Context) ui_callback, ProxyApplication.mAppContext
						.getResources().getString(R.string.loading))).show();
		// Sends the cached mUserID with the fixed value "1". The dialog text comes from
		// ProxyApplication.mAppContext resources, while the dialog itself uses ui_callback as its
		// Context. A "0" result gives DEL_PUSH_MSG_RESULT with 0, 0; any other code shows the
		// server msg as a toast.
		return new delPushMsgRecord().post(mUserID, "1",
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							HttpResult o = (HttpResult) result;
							if (o != null) {
								if (o.res.resultCode.equals("0")) {
									ui_callback
											.UpdateViews(
													ViewMgr.DEL_PUSH_MSG_RESULT,
													0, 0);
								} else {
									Toast.makeText((Context) ui_callback,
											o.res.msg, Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 获取最后一次车辆位置信息
	 * 
	 * @param ui_callback
	 * @param istoShowDialog
	 * @return
	 */
	public boolean getCarLastPoision(final BaseViewCallBack ui_callback,
			boolean istoShowDialog) {
		// Returns false before any dialog appears when no terminal ID is cached, so there is
		// nothing to dismiss.
		if (isEmptyofmTerminalID())
			return false;

		if (istoShowDialog) {
			((WaitingProgressDialog) WaitingProgressDialog.getIns(
					mMainContext,
					ProxyApplication.mAppContext.getResources().getString(
							R.string.loading_for_get_carlocation))).show();
		}
		return new queryCarLastTrackInfo().post(mTerminalID,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						switch (nRet) {
						case HttpCallbacks.CODE_SUCCESS: {
							queryCarLastTrackInfo.LastPointResult o = (queryCarLastTrackInfo.LastPointResult) result;
							// Both coordinates must be present. The view gets longitude first and
							// latitude second, so CAR_POISION_UPDATE handlers read the first
							// argument as lng. A success with a null data block or a missing
							// coordinate shows the get_last_car_location_failure toast instead.
							if (o != null && o.data != null
									&& o.data.lat != null && o.data.lng != null)
								ui_callback.UpdateViews(ViewMgr.CAR_POISION_UPDATE, o.data.lng,
										o.data.lat);
							else {
								Toast.makeText(
										mMainContext,
										R.string.get_last_car_location_failure,
										Toast.LENGTH_LONG).show();

							}
							break;

						}
						// Non-success statuses do nothing in the switch; failedHit below supplies
						// the network-error toast and dismisses the dialog.
						default: {

							break;

						}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * Takes no callback. On success it only toasts the server msg when resultCode is not "0"; the
	 * reply is neither stored nor handed to a view. The dialog is owned by mMainContext.
	 */
	public boolean getUserInfo() {
		if (isEmptyofmTerminalID())
			return false;
		WaitingProgressDialog.getIns(mMainContext,
				mMainContext.getResources().getString(R.string.loading))
				.show();
		return new getUserInfo().post(mTerminalID,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							// The reply of this request is read as CarData.
							CarData o = (CarData) result;
							if (o != null) {
								if (!o.res.resultCode.equals("0")) {
									Toast.makeText(mMainContext, o.res.msg,
											Toast.LENGTH_LONG).show();
								}
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});

	}

	public boolean updateUserInfo() {
		// Sends the UserInfo currently held in DataMgr. It reports through the ViewMgr singleton's
		// NotifyUpdate rather than through a callback passed in.
		UserData.UserInfo uu = DataMgr.getIns().getUserData().getData();
		return new updateUserInfo().post(uu, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int nRet, Object result, int nErrCode,
					String sFailMsg) {
				if (nRet == HttpCallbacks.CODE_SUCCESS) {
					HttpResult o = (HttpResult) result;
					if (o != null) {
						// A success forwards the server resultCode string, so "0" means the update
						// was accepted. Every non-success nRet sends "2" instead. A success with a
						// null reply sends no notification.
						ViewMgr.getIns()
								.NotifyUpdate(
										ViewMgr.USERINFO_UPDATE,
										o.res.resultCode, 0);
					}
				} else {
					ViewMgr.getIns().NotifyUpdate(
							ViewMgr.USERINFO_UPDATE, "2",
							0);
				}
				failedHit(nRet, nErrCode, sFailMsg);
			}
		});
	}

	/**
	 * 获取车辆信息
	 * 
	 * @param ui_callback
	 * @return
	 */
	public boolean getCarInfo(final BaseViewCallBack ui_callback) {
		WaitingProgressDialog.getIns((Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading))
				.show();
		// Queried by user ID rather than terminal ID, so there is no terminal check.
		return new GetCarInfo().post(mUserID, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int nRet, Object result, int nErrCode,
					String sFailMsg) {
				if (nRet == HttpCallbacks.CODE_SUCCESS) {
					CarData carData = (CarData) result;
					if (carData != null && carData.res.resultCode.equals("0")) {
						// The car data is stored in DataMgr before the view is told, so a view
						// that reads DataMgr while handling GOT_CAR_INFO_OK already sees it.
						// Non-"0" codes reach no view.
						DataMgr.getIns().setmCD(carData);
						ui_callback.UpdateViews(ViewMgr.GOT_CAR_INFO_OK, carData, null);
					}
				}
				failedHit(nRet, nErrCode, sFailMsg);
			}
		});
	}

	/**
	 * 更新车辆信息/添加车辆信息
	 * 
	 * @param myCarInfo
	 * @return
	 */
	public boolean updateCarInfo(CarData.CarInfo myCarInfo,
			final BaseViewCallBack ui_callback) {
		WaitingProgressDialog.getIns((Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading))
				.show();
		// Sends the given car info for the cached user ID.
		return new updateCarInfo().post(mUserID, myCarInfo,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							HttpResult httpResult = (HttpResult) result;
							if (httpResult != null
									&& httpResult.res.resultCode.equals("0")) {
								// On "0" the success toast comes first, then UPDATE_CAR_INFO_OK
								// with no data. Other codes produce no toast and no view update;
								// the dialog is just dismissed by failedHit.
								Toast.makeText(
										(Context) ui_callback,
										mMainContext
												.getText(R.string.update_carinfo_success_tips),
										Toast.LENGTH_LONG).show();
								ui_callback.UpdateViews(
										ViewMgr.UPDATE_CAR_INFO_OK,
										null, null);
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 获取服务商信息--包括紧急救援电话
	 * 
	 * @param ui_callback
	 * @return
	 */
	public boolean getServiceInfo(final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;
		((WaitingProgressDialog) WaitingProgressDialog.getIns(
				(Context) ui_callback,
				((Context) ui_callback).getResources().getString(
						R.string.loading))).show();
		// This request goes through the protocol's get method rather than post.
		return new getServiceInfo().get(mTerminalID,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							// ServiceInfo carries resultCode and msg at its top level, unlike the
							// o.res fields read elsewhere in this class.
							ServiceInfo o = (ServiceInfo) result;
							if (o != null) {
								if (o.resultCode.equals("0")) {
									// The service info is stored in DataMgr and the view gets only
									// 0, 0, so GET_SERVICE_INFO_RESULT handlers must read the data
									// back from DataMgr.
									DataMgr.getIns().setServiceInfo(o);
									ui_callback.UpdateViews(
											ViewMgr.GET_SERVICE_INFO_RESULT,
											0, 0);
								} else {
									Toast.makeText((Context) ui_callback,
											o.msg, Toast.LENGTH_SHORT).show();
								}
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 人工救援
	 * 
	 * @param ui_callback
	 * @param istoShowDialog
	 * @return
	 */
	public boolean getHumanRescue(final BaseViewCallBack ui_callback,
			boolean istoShowDialog) {
		if (isEmptyofmTerminalID())
			return false;
		if (istoShowDialog)
			WaitingProgressDialog.getIns((Context) ui_callback,
					mMainContext.getResources().getString(R.string.loading))
					.show();
		final getRescue gr = new getRescue();
		// Sends the terminal ID with the fixed values "0", "" and "". The raw reply goes to
		// HUMAN_RESCUE_UPDATE without any resultCode check, so the view has to inspect it.
		return gr.post(mTerminalID, "0", "", "",
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							if (result != null) {
								ui_callback.UpdateViews(
										ViewMgr.HUMAN_RESCUE_UPDATE,
										result, 0);
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});

	}

	/**
	 * 道路救援服务信息，包括服务商列表
	 * 
	 * @param ui_callback
	 * @return
	 */
	public boolean getRoadRescue(final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;

		((WaitingProgressDialog) WaitingProgressDialog.getIns(
				(Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading)))
				.show();

		final getRoadRescues mRR = new getRoadRescues();
		// Any non-null reply goes to ROAD_RESCUS_Record unchecked. queryRescueMessages reports
		// under the same code with a queryRescueMessage.Result, so a handler that receives both
		// has to tell them apart by the object's type.
		return mRR
				.post(mTerminalID,

						new HttpCallbacks.IHttpServiceResponseLite() {
							@Override
							public void onResponseLite(int nRet, Object result,
									int nErrCode, String sFailMsg) {
								if (nRet == HttpCallbacks.CODE_SUCCESS) {
									if (result != null) {

										ui_callback
												.UpdateViews(ViewMgr.ROAD_RESCUS_Record,
														result, 0);
									}
								}
								failedHit(nRet, nErrCode, sFailMsg);
							}
						});
	}

	/**
	 * 获取上次的驾驶记录（上次开始时间、结束时间、行程公里数）
	 * 
	 * @param ui_callback
	 * @return
	 */
	public boolean getLastDriveRecord(final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;
		// Shows no dialog and forwards the raw reply to LastDriveRcoder_Result. failedHit still
		// runs, so nRet 2 still gives the connect_err toast and the destroy call still happens.
		return new findLastDriveRecord().post(mTerminalID,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							if (result != null) {
								ui_callback
										.UpdateViews(
												ViewMgr.LastDriveRcoder_Result,
												result, null);
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 根据时间段获取一段时间内的行车轨迹记录列表
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public boolean getDrivingRoutesByTimeSpan(final String startTime,
			final String endTime, final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;
		((WaitingProgressDialog) WaitingProgressDialog.getIns(mMainContext,
				mMainContext.getResources().getString(R.string.loading)))
				.show();
		// startTime and endTime are passed through unchanged. The dialog here is owned by
		// mMainContext, not ui_callback.
		return new getCarTrackData().post(mTerminalID, startTime, endTime,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							if (result != null) {
								// Any exception the view throws while handling
								// DrivingRoutes_Result is caught and printed, so failedHit below
								// still runs and the dialog is still dismissed.
								try {
									ui_callback
											.UpdateViews(
													ViewMgr.DrivingRoutes_Result,
													result, null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 获取一周内的驾驶记录，记录一天可能有多次行车信息（比如用户一天启动车两次）
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public boolean getDriveRecordForWeek(final String startTime,
			final String endTime, final BaseViewCallBack ui_callback,
			boolean istoShowDialog) {
		if (isEmptyofmTerminalID())
			return false;
		if (istoShowDialog)
			((WaitingProgressDialog) WaitingProgressDialog.getIns(
					(Context) ui_callback,
					mMainContext.getResources().getString(R.string.loading)))
					.show();
		// On success the view is told first and the reply is cached afterwards.
		return new findDriveRecordForWeek().post(mTerminalID, startTime,
				endTime, new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							if (result != null) {
								ui_callback
										.UpdateViews(
												ViewMgr.DriveRecordForWeek_Result,
												result, null);
								try {
									// The reply is serialised back to JSON and stored in the
									// ACache named by mTerminalID under key "11", so each terminal
									// has its own cache. A JSONException skips only this cache
									// write, since the view has already been updated. ACache.get
									// uses the static ctx, so getIns(Context) must have been
									// called.
									JSONObject json = HttpRequesterBase
											.POJOToJson(
													result,
													findDriveRecordForWeek.Result.class);
									ACache mCache = ACache.get(ctx,
											mTerminalID);
									mCache.put(
											String.valueOf(11),
											json);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}

				});
	}

	/**
	 * 驾驶次数统计
	 * 
	 * @param startTime
	 *            2014-09-01 00:00:00
	 * @param endTime
	 *            2014-09-01 12:00:00
	 * @return
	 */
	public boolean getDriveCount(String startTime, String endTime,
			final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;
		((WaitingProgressDialog) WaitingProgressDialog.getIns(mMainContext,
				mMainContext.getResources().getString(R.string.loading)))
				.show();
		return new getDrivingCount().post(mTerminalID, startTime, endTime,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							if (result != null) {
								// Here the protocol returns a raw JSONObject. It is cached first
								// under key "12" in the terminal's ACache, and only then converted
								// to getDrivingCount.Result for the view; this is the reverse
								// order of getDriveRecordForWeek, which caches after notifying.
								JSONObject json = (JSONObject) result;
								ACache mCache = ACache.get(ctx, mTerminalID);
								mCache.put(
										String.valueOf(12),
										json);
								ui_callback
										.UpdateViews(
												ViewMgr.DriveingCount_Result,
												HttpRequesterBase.JsonToPOJO(
														json,
														getDrivingCount.Result.class),
												null);
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 驾驶评分统计
	 * 
	 * @param startTime
	 *            2014-09-01 00:00:00
	 * @param endTime
	 *            2014-09-01 12:00:00
	 * @return
	 */
	public boolean getDriveScores(String startTime, String endTime,
			final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;
		((WaitingProgressDialog) WaitingProgressDialog.getIns(
				(Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading)))
				.show();
		// The raw reply goes to DriveScore_Result with no resultCode check; the dialog uses
		// ui_callback.
		return new getDriveScore().post(mTerminalID, startTime, endTime,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							if (result != null) {
								ui_callback
										.UpdateViews(
												ViewMgr.DriveScore_Result,
												result, null);
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 获取驾驶行为非正常行为
	 * 
	 * @param recordID
	 * @return
	 */
	public boolean findDriveRecordAbnormalList(String recordID,
			final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;
		((WaitingProgressDialog) WaitingProgressDialog.getIns(
				(Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading)))
				.show();
		// Sends the record ID together with the fixed values "0" and "300". Any non-null reply
		// reaches DriveRecordAbnormalList_Result unchecked.
		return new findDriveRecordAbnormalList().post(mTerminalID, recordID,
				"0", "300", new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							if (result != null) {
								ui_callback
										.UpdateViews(
												ViewMgr.DriveRecordAbnormalList_Result,
												result, null);
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 获取车辆品牌列表
	 * 
	 * @param ui_callback
	 * @return
	 */
	public boolean getCarInfoLists(final BaseViewCallBack ui_callback) {
		// The dialog is owned by mMainContext here, while getCarTypeLists and getCarNameLists use
		// ui_callback.
		WaitingProgressDialog.getIns(mMainContext,
				mMainContext.getResources().getString(R.string.loading))
				.show();
		// The three car catalogue lookups have no terminal check and substitute "1" when no user
		// ID is cached, so they can run before login. Only null is replaced: an empty mUserID is
		// sent as it is.
		String userid = mUserID;
		if (mUserID == null) { // 用户还未登录
			userid = "1";
		}
		return new getCarInfoList().post(userid, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int nRet, Object result, int nErrCode,
					String sFailMsg) {
				if (nRet == HttpCallbacks.CODE_SUCCESS) {
					if (result != null) {
						ui_callback.UpdateViews(ViewMgr.RESULT_CARINFOLIST_BY_DIF_FACTORY,
								result, null);
					}
				}
				failedHit(nRet, nErrCode, sFailMsg);
			}
		});
	}

	/**
	 * 获取品牌下的汽车列表
	 * 
	 * @param carFac
	 *            品牌
	 * @param ui_callback
	 * @return
	 */
	public boolean getCarTypeLists(String carFac,
			final BaseViewCallBack ui_callback) {
		WaitingProgressDialog.getIns((Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading))
				.show();
		String userid = mUserID;
		if (mUserID == null) { // 用户还未登录
			userid = "1";
		}
		// Uses the same fallback user ID as getCarInfoLists and adds the brand carFac. Any
		// non-null reply goes to RESULT_CARTYPELIST_BY_FACTORY.
		return new getCarTypeList().post(userid, carFac,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							if (result != null) {
								ui_callback.UpdateViews(
										ViewMgr.RESULT_CARTYPELIST_BY_FACTORY,
										result, null);
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 通过汽车型号获取详细车型
	 * 
	 * @param carTypeId
	 *            汽车型号
	 * @param ui_callback
	 * @return
	 */
	public boolean getCarNameLists(String carTypeId,
			final BaseViewCallBack ui_callback) {
		WaitingProgressDialog.getIns((Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading))
				.show();
		String userid = mUserID;
		if (mUserID == null) { // 用户还未登录
			userid = "1";
		}
		// carTypeId is sent with the fallback-aware user ID. The reply goes to
		// RESULT_CARNAMELIST_BY_TYPE without a resultCode check.
		return new getCarNameList().post(userid, carTypeId,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							if (result != null) {
								ui_callback.UpdateViews(
										ViewMgr.RESULT_CARNAMELIST_BY_TYPE,
										result, null);
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 获取用户开通的高级服务
	 * 
	 * @param bigTypeNumber
	 * @param appTypeNumber
	 * @param ui_callback
	 * @return
	 */
	public boolean queryUserServiceByAppTypes(String bigTypeNumber,
			String appTypeNumber, final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;
		WaitingProgressDialog.getIns(mMainContext,
				mMainContext.getResources().getString(R.string.loading))
				.show();
		queryUserServiceByAppType QUSBAT = new queryUserServiceByAppType();
		// Uses get and sends both type numbers with the terminal ID. Success and a non-null reply
		// are tested in one condition, and the reply is passed on without reading its result code.
		return QUSBAT.get(mTerminalID, bigTypeNumber, appTypeNumber,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS && result != null) {
							ui_callback.UpdateViews(
									ViewMgr.queryUserService_Result, result,
									null);

						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 获取高级服务开开通与否
	 * 
	 * @param ui_callback
	 * @return
	 */
	public boolean checkOpenService(final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;
		WaitingProgressDialog.getIns(mMainContext,
				mMainContext.getResources().getString(R.string.loading))
				.show();
		CheckOpenService QUSBAT = new CheckOpenService();
		// Posts only the terminal ID and forwards any non-null reply to Check_OPEN_SERVICE,
		// leaving its interpretation to the view.
		return QUSBAT.post(mTerminalID, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int nRet, Object result, int nErrCode,
					String sFailMsg) {
				if (nRet == HttpCallbacks.CODE_SUCCESS && result != null) {
					ui_callback.UpdateViews(
							ViewMgr.Check_OPEN_SERVICE, result, null);

				}
				failedHit(nRet, nErrCode, sFailMsg);
			}
		});
	}

	/**
	 * 获取联系人
	 * 
	 * @param ui_callback
	 * @return
	 */
	public boolean getLinkMan(final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;

		((WaitingProgressDialog) WaitingProgressDialog.getIns(
				(Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading)))
				.show();

		final getLinkMans mGLM = new getLinkMans();
		// Any non-null reply reaches GET_LINKMAN_Result unchecked.
		return mGLM.post(mTerminalID, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int nRet, Object result, int nErrCode,
					String sFailMsg) {
				if (nRet == HttpCallbacks.CODE_SUCCESS) {
					if (result != null) {

						ui_callback.UpdateViews(
								ViewMgr.GET_LINKMAN_Result, result, null);
					}
				}
				failedHit(nRet, nErrCode, sFailMsg);
			}

		});
	}

	/**
	 * 保存或更新联系人数据
	 * 
	 * @param linkid
	 * @param linkPhone
	 * @param ui_callback
	 * @return
	 */
	public boolean addOrUpateLinkMan(String linkid, String linkPhone,
			final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;

		((WaitingProgressDialog) WaitingProgressDialog.getIns(
				(Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading)))
				.show();

		final AddOrUpdateLinkMan mAOULM = new AddOrUpdateLinkMan();
		return mAOULM.post(mTerminalID, linkid, linkPhone,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							AddOrUpdateLinkMan.Result o = (AddOrUpdateLinkMan.Result) result;
							if (o != null) {
								// In this reply resultCode is an int compared with 0, not a
								// string. On failure extMsg is shown through ToastUtil and the
								// view is not called.
								if (o.resultCode == 0) {
									ui_callback.UpdateViews(
											ViewMgr.ADD_OR_UPDATE_LINKMAN, o,
											null);
								} else {
									ToastUtil.show((Context) ui_callback,
											o.extMsg);
								}
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});

	}

	/**
	 * 请求救援
	 * 
	 * @param lat
	 * @param lng
	 * @param serviceId
	 * @param phone
	 * @param carNum
	 * @param ui_callback
	 * @return
	 */
	public boolean requestRescue(String lat, String lng, String serviceId,
			String phone, String carNum, final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;

		((WaitingProgressDialog) WaitingProgressDialog.getIns(
				(Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading)))
				.show();

		final RequsetPerRescue mRPR = new RequsetPerRescue();
		// Sends the position, service ID, phone and car number with the terminal ID.
		return mRPR.post(mTerminalID, lat, lng, serviceId, phone, carNum,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							RequsetPerRescue.Result o = (RequsetPerRescue.Result) result;
							if (o != null) {
								// Every non-null reply goes to REQUEST_RESCUS whatever its result,
								// so the view must check the outcome itself.
								ui_callback.UpdateViews(
										ViewMgr.REQUEST_RESCUS, o,
										null);
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});

	}

	/**
	 * 保存或更新评论人工救援
	 * 
	 * @param rescueID
	 * @param rescueType
	 * @param value
	 * @param ui_callback
	 * @return
	 */
	public boolean saveOrUpdateComentRescues(String rescueID,
			String rescueType, String value,
			final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;

		((WaitingProgressDialog) WaitingProgressDialog.getIns(
				(Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading)))
				.show();

		final saveOrUpdateComentRescue mSOUCR = new saveOrUpdateComentRescue();
		return mSOUCR.post(mTerminalID, rescueID, rescueType, value,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							saveOrUpdateComentRescue.Result o = (saveOrUpdateComentRescue.Result) result;
							if (o != null) {
								// Success here is signalled by the int field result being 0, a
								// different field from the resultCode read in addOrUpateLinkMan.
								// Failure shows extMsg.
								if (o.result == 0) {

									ui_callback
											.UpdateViews(
													ViewMgr.RESCUS_SAVEComment,
													o, null);
								} else {
									ToastUtil.show((Context) ui_callback,
											o.extMsg);
								}
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * Posts the rescue type and data ID with the terminal ID and handles the reply like
	 * saveOrUpdateComentRescues: result 0 goes to RESCUS_GETComment, and anything else shows
	 * extMsg.
	 */
	public boolean getComentRescues(String rescuetype, String dataid,
			final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;

		((WaitingProgressDialog) WaitingProgressDialog.getIns(
				(Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading)))
				.show();

		final getCommentRescue mGCR = new getCommentRescue();
		return mGCR.post(mTerminalID, rescuetype, dataid,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							getCommentRescue.Result o = (getCommentRescue.Result) result;
							if (o != null) {
								if (o.result == 0) {

									ui_callback.UpdateViews(
											ViewMgr.RESCUS_GETComment, o,null);
								} else {
									ToastUtil.show((Context) ui_callback,
											o.extMsg);
								}
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 获取道路救援和拖车费用
	 */
	public boolean requestRoadRescue(String lat, String lng, String userPhone,
			String carNum, String helpType, String requestTime,
			final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;

		final RequestRoadRescue mRRR = new RequestRoadRescue();
		// Shows no dialog. failedHit runs only in the else branch, so a successful non-null reply
		// goes to REQUEST_RoadRESCUS without any destroy call.
		return mRRR.post(mTerminalID, lat, lng, userPhone, carNum, helpType,
				requestTime, new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS && result != null) {
							ui_callback.UpdateViews(
									ViewMgr.REQUEST_RoadRESCUS,
									result, null);
						} else {
							// Reached on network failure and also on a success status with a null
							// reply; in the latter case failedHit only destroys the dialog.
							failedHit(nRet, nErrCode, sFailMsg);
						}
					}
				});
	}

	/**
	 * 获取人工救援进度
	 * 
	 * @param orderId
	 * @param userName
	 * @param telephone
	 * @param carNum
	 * @param ui_callback
	 * @return
	 */
	public boolean queryRescueMessages(String orderId, String userName,
			String telephone, String carNum,
			final BaseViewCallBack ui_callback, boolean istoShowDialog) {
		if (isEmptyofmTerminalID())
			return false;
		// The dialog is optional here, so polling callers can pass false and skip it.
		if (istoShowDialog)
			((WaitingProgressDialog) WaitingProgressDialog.getIns(
					(Context) ui_callback,
					mMainContext.getResources().getString(R.string.loading)))
					.show();

		final queryRescueMessage mQRM = new queryRescueMessage();
		return mQRM.post(mTerminalID, orderId, userName, telephone, carNum,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							queryRescueMessage.Result o = (queryRescueMessage.Result) result;
							if (o != null) {
								// Sent under ROAD_RESCUS_Record, the same code getRoadRescue uses.
								ui_callback
										.UpdateViews(
												ViewMgr.ROAD_RESCUS_Record,
												o, null);
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});

	}

	/**
	 * Sends all eight settings with the terminal ID, in the order given and unchanged. A reply
	 * reaches START_WARNING only when both it and its res block are non-null; the result code is
	 * left for the view.
	 */
	public boolean addUserFortifySet(String openFlag, String beginTime,
			String endTime, String weekPara, String beginDate, String endDate,
			String timeFlag, String mobile, final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;

		((WaitingProgressDialog) WaitingProgressDialog.getIns(
				(Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading)))
				.show();

		final AddUserFortifySet mAUFS = new AddUserFortifySet();
		return mAUFS.post(mTerminalID, openFlag, beginTime, endTime, weekPara,
				beginDate, endDate, timeFlag, mobile,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							AddUserFortifySet.Result o = (AddUserFortifySet.Result) result;
							if (o != null && o.res != null) {

								ui_callback
										.UpdateViews(
												ViewMgr.START_WARNING,
												o, null);
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});

	}

	public boolean getRescuePhones(String typeValue,
			final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;

		((WaitingProgressDialog) WaitingProgressDialog.getIns(
				(Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading)))
				.show();

		final getRescuePhone mRP = new getRescuePhone();
		// Posts typeValue with the terminal ID and forwards any non-null getRescuePhone.Result to
		// RESCUE_PHONE without reading its code.
		return mRP.post(mTerminalID, typeValue, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int nRet, Object result, int nErrCode,
					String sFailMsg) {
				if (nRet == HttpCallbacks.CODE_SUCCESS) {
					getRescuePhone.Result o = (getRescuePhone.Result) result;
					if (o != null) {

						ui_callback.UpdateViews(
								ViewMgr.RESCUE_PHONE,
								o, null);
					}
				}
				failedHit(nRet, nErrCode, sFailMsg);
			}

		});

	}

	/**
	 * 获取设防撤防配置信息
	 * 
	 * @param ui_callback
	 * @return
	 */
	public boolean getUserFortifySet(final BaseViewCallBack ui_callback) {
		if (isEmptyofmTerminalID())
			return false;

		((WaitingProgressDialog) WaitingProgressDialog.getIns(
				(Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading)))
				.show();

		final GetUserFortifySet mGUFS = new GetUserFortifySet();
		return mGUFS.post(mTerminalID, new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int nRet, Object result, int nErrCode,
					String sFailMsg) {
				if (nRet == HttpCallbacks.CODE_SUCCESS) {
					GetUserFortifySet.Result o = (GetUserFortifySet.Result) result;
					// Like addUserFortifySet, this requires a non-null res block before notifying
					// GET_WARNINGINFO.
					if (o != null && o.res != null) {

						ui_callback.UpdateViews(
								ViewMgr.GET_WARNINGINFO,
								o, null);
					}
				}
				failedHit(nRet, nErrCode, sFailMsg);
			}

		});

	}

	/**
	 * 下载最新APK
	 * 
	 * @param versionUrl
	 * @param savePath
	 * @param ui_callback
	 */
	public void downLoadNewAPK(String versionUrl, String savePath,
			final BaseViewCallBack ui_callback) {
		// Uses the full IHttpServiceResponse interface so progress can be reported. It shows no
		// dialog and never calls failedHit. Each stage maps to its own ViewMgr code.
		new DownloadNewAPK().download(versionUrl, savePath,
				new HttpCallbacks.IHttpServiceResponse() {
					@Override
					public void onSuccess(Object result) {
						ui_callback.UpdateViews(
								ViewMgr.DOWNLOAD_NEW_APK_SUCCESS, result,
								null);
					}

					@Override
					public void onStart() {
						ui_callback.UpdateViews(
								ViewMgr.DOWNLOAD_NEW_APK_START, null, null);
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						// bytesWritten and totalSize become the two view arguments; for example
						// 512 and 2048 mean a quarter of the file has arrived.
						ui_callback
								.UpdateViews(
										ViewMgr.DOWNLOAD_NEW_APK_PROGRESS,
										bytesWritten, totalSize);
					}

					@Override
					public void onFailure(int strResult) {
						// A failure shows only a fixed toast and tells the view nothing;
						// onCancelled below likewise does nothing.
						Toast.makeText((Context) ui_callback,
								"download new apk fail!", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onCancelled() {
					}
				});

	}

	/**
	 * 提交用户反馈
	 * 
	 * @param mUserId
	 * @param feebBack
	 * @param ui_callback
	 */
	public void submitFeedBack(String mUserId, String feebBack,
			final BaseViewCallBack ui_callback) {
		WaitingProgressDialog
				.getIns((Context) ui_callback,
						((Context) ui_callback).getResources().getString(
								R.string.feedback_is_submitting)).show();
		// Sends the mUserId argument, not the cached mUserID field, so the caller decides which
		// user the feedback belongs to.
		new submitFeedBack().post(mUserId, feebBack,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							if (result != null) {
								ui_callback.UpdateViews(
										ViewMgr.FEEDBACK_SUCCESS,
										result, null);
							} else {
								// A success with a null reply and a CODE_FAILED status both map to
								// FEEDBACK_FAILED. Any other status leaves the view without a
								// result, though failedHit still dismisses the dialog.
								ui_callback.UpdateViews(
										ViewMgr.FEEDBACK_FAILED,
										null, null);
							}
						} else if (nRet == HttpCallbacks.CODE_FAILED) {
							ui_callback
									.UpdateViews(
											ViewMgr.FEEDBACK_FAILED,
											null, null);
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 获取手机验证码
	 * 
	 * @param mbNumber
	 * @param type
	 * @return
	 */
	public boolean getMbValidCode(String mbNumber, String type) {
		// Takes no callback. A success shows a fixed confirmation toast on the static ctx; every
		// other status is silent, so no failure is reported.
		return new GetMbValidCode().post(mbNumber, type,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							Toast.makeText(ctx, "验证码发送成功,请稍后留意手机短信",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 验证第三方登录是否有效
	 * 
	 * @param context
	 * @param ui_callback
	 * @return
	 */
	public boolean validateThirdLogin(final Activity context,
			final BaseViewCallBack ui_callback) {
		
		// Sends the third-party identity and push channel details held in DataMgr's login info.
		final UserData.LoginInfo loginInfo = DataMgr.getIns().getUserData().getLi();
		return new ValidateThirdLogin().post(loginInfo.getAppId(),
				loginInfo.getOpenid(), loginInfo.getAccessToken(),
				loginInfo.getType(), loginInfo.getChannelId(),
						loginInfo.getUserAppId(),new HttpCallbacks.IHttpServiceResponseLite() {
				@Override
				public void onResponseLite(int nRet, Object result,
						int nErrCode, String sFailMsg) {
					// Unlike login, a success is reported to the view as LOGIN_RESULT 0, 1 after
					// DataMgr.logSuccess, and every non-success nRet, not just 2, becomes
					// LOGIN_RESULT 2. failedHit is not used, so no connect_err toast appears and
					// the dialog is destroyed directly.
					if (nRet == HttpCallbacks.CODE_SUCCESS) {
						ValidateThirdLogin.Result o = (ValidateThirdLogin.Result) result;
						if (o != null) {
							if (o.res.resultCode.equals("0")) {
								DataMgr.getIns().logSuccess(o);
								ui_callback.UpdateViews(
										ViewMgr.LOGIN_RESULT,
										0, 1);
							} else {
								// 登陆失败
								ui_callback.UpdateViews(ViewMgr.LOGIN_RESULT,
										1, o.res.resultCode);
							}
						}
					} else {
						ui_callback.UpdateViews(ViewMgr.LOGIN_RESULT, 2,
								0);
					}
					WaitingProgressDialog.destory();
				}
			});

	}

	/**
	 * 注册用户
	 * 
	 * @param mbNumber
	 * @param passWord
	 * @param validCode
	 * @param ui_callback
	 * @return
	 */
	public boolean registUser(String mbNumber, String passWord,
			String validCode, final BaseViewCallBack ui_callback) {
		return new RegistUser().post(mbNumber, passWord, validCode,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							RegistUser.Result o = (RegistUser.Result) result;
							// A null reply also falls into the failure branch, where the ternary
							// sends 0 as the code because o.res cannot be read.
							if (o != null && o.res.resultCode.equals("0")) {
								// The user ID from the reply is saved in DataMgr before
								// REGISTER_RESULT 0 is sent, so the view can rely on it being
								// there.
								DataMgr.getIns().registerSuccessSaveUserId(o);
								ui_callback.UpdateViews(
										ViewMgr.REGISTER_RESULT, 0, 0);
							} else {
								// 注册失败
								ui_callback.UpdateViews(
										ViewMgr.REGISTER_RESULT, 1,
										o != null ? o.res.resultCode : 0);
							}
						} else if (2 == nRet) {
							// 网络异常
							ui_callback.UpdateViews(ViewMgr.REGISTER_RESULT,
									2, 0);
						}
					}
				});
	}

	/**
	 * 完善用户的信息如昵称,头像,性别
	 * 
	 * @param userName
	 * @param userPhoto
	 * @param sex
	 * @param carBrandId
	 * @param carPlate
	 * @param ui_callback
	 * @return
	 */
	public boolean completeUserInfo(String userName, String userPhoto,
			String sex, String carBrandId, String carPlate,
			final BaseViewCallBack ui_callback) {
		// A success reports 0 without reading the reply, so a server-side error code is not seen
		// here. nRet 2 reports 2, and other statuses report nothing.
		return new CompleteUserInfo().post(userName, userPhoto, sex,
				carBrandId, carPlate, new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							ui_callback.UpdateViews(
									ViewMgr.COMPLETE_USERINFO_RESULT,
									0, 0);
						} else if (2 == nRet) {
							// 网络异常
							ui_callback
									.UpdateViews(
											ViewMgr.COMPLETE_USERINFO_RESULT,
											2, 0);
						}
					}
				});
	}

	/**
	 * 更新百度推送状态
	 * 
	 * @param userId
	 * @param channelId
	 * @param userAppId
	 * @param ui_callback
	 * @return
	 */
	public boolean verifyStatusBaiduCloud(String userId, String channelId,
			String userAppId, final BaseViewCallBack ui_callback) {
		return new VerifyStatusBaiduCloud().post(userId, channelId, userAppId,
				new HttpCallbacks.IHttpServiceResponseLite() {

					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						// Maps a success status to 0 and status 9003 to 1. Every other status
						// leaves the view without VERIFYSTATUS_LOGIN_RESULT.
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							ui_callback
									.UpdateViews(
											ViewMgr.VERIFYSTATUS_LOGIN_RESULT,
											0, 0);
						} else if (9003 == nRet) {
							// 已经存在
							ui_callback
									.UpdateViews(
											ViewMgr.VERIFYSTATUS_LOGIN_RESULT,
											1, 0);
						}
					}
				});
	}

	/**
	 * 为第三方账号绑定用户信息
	 * 
	 * @param mbNumber
	 * @param validCode
	 * @param passWord
	 * @param ui_callback
	 * @return
	 */
	public boolean bindUserInfoForThird(String mbNumber, String validCode,
			String passWord, final BaseViewCallBack ui_callback) {
		return new BindUserInfoForThird().post(mbNumber, validCode, passWord,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							BindUserInfoForThird.BindUserResult o = (BindUserInfoForThird.BindUserResult) result;
							// Using "0".equals avoids a NullPointerException on a null resultCode.
							// Every failure path reports 1, with the server resultCode when res
							// exists and 0 otherwise, and a network failure also maps to 1 with 0.
							if (o != null && o.res != null
									&& "0".equals(o.res.resultCode)) {
								ui_callback.UpdateViews(
										ViewMgr.BINDUSERINFO_FOR_THIRD, 0,
										o.res.resultCode);

							} else {
								ui_callback.UpdateViews(
										ViewMgr.BINDUSERINFO_FOR_THIRD, 1,
										(o != null && o.res != null) ? o.res.resultCode : 0);
							}
						} else {
							ui_callback.UpdateViews(
									ViewMgr.BINDUSERINFO_FOR_THIRD, 1, 0);
						}

					}

				});
	}

	/**
	 * 通过二维码绑定终端
	 * 
	 * @param barcode
	 * @param ui_callback
	 * @return
	 */
	public boolean bindTiminalByQRcode(final String barcode,
			final BaseViewCallBack ui_callback) {
		WaitingProgressDialog.getIns(
				(Context) ui_callback,
				((Context) ui_callback).getResources().getString(
						R.string.is_requesting)).show();
		return new BindTiminalByQRcode().post(barcode,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						// Accepted and rejected replies both pass the whole reply object as the
						// second argument, after 0 or 1, so the view reads the code and message
						// from it. A non-success status reports 2 with 0. A success with a null
						// reply notifies nothing.
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							BindTiminalByQRcode.Result o = (BindTiminalByQRcode.Result) result;
							if (o != null) {
								if (o.res.resultCode.equals("0")) {
									ui_callback.UpdateViews(
											ViewMgr.BINDTIMINAL_BYRCODE,
											0, o);
								} else {
									ui_callback.UpdateViews(
											ViewMgr.BINDTIMINAL_BYRCODE,
											1, o);
								}

							}

						} else {
							ui_callback.UpdateViews(
									ViewMgr.BINDTIMINAL_BYRCODE, 2, 0);

						}
						// The dialog is destroyed here and again inside failedHit; failedHit still
						// adds its connect_err toast when nRet is 2.
						WaitingProgressDialog.destory();
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 解绑终端
	 * 
	 * @param ui_callback
	 * @return
	 */
	public boolean unBindTiminal(final BaseViewCallBack ui_callback) {
		WaitingProgressDialog.getIns(
				(Context) ui_callback,
				((Context) ui_callback).getResources().getString(
						R.string.is_requesting)).show();
		// The request carries no arguments from this class.
		return new UnBindTiminal().post(new HttpCallbacks.IHttpServiceResponseLite() {
			@Override
			public void onResponseLite(int nRet, Object result, int nErrCode,
					String sFailMsg) {
				// Only a success with a non-null reply notifies the view: 0 for "0", otherwise 1
				// with the server msg. Every other case just dismisses the dialog, without a
				// connect_err toast, because failedHit is not called.
				if (nRet == HttpCallbacks.CODE_SUCCESS && result != null) {
					UnBindTiminal.Result o = (UnBindTiminal.Result) result;
					if (o.res.resultCode.equals("0")) {
						ui_callback.UpdateViews(
								ViewMgr.UNBIND_TIMINAL, 0, 0);
					} else {
						ui_callback.UpdateViews(
								ViewMgr.UNBIND_TIMINAL, 1, o.res.msg);
					}
				}
				WaitingProgressDialog.destory();
			}
		});
	}

	/**
	 * 修改用户密码
	 * 
	 * @param oldPsd
	 * @param newPwd
	 * @param ui_callback
	 * @return
	 */
	public boolean modifyUserPwd(String oldPsd, String newPwd,
			final BaseViewCallBack ui_callback) {
		// Shows no dialog and does not use failedHit; the view is always told the outcome through
		// MODIFYUSERPWD_RESULT.
		return new ModifyUserPwd().post(oldPsd, newPwd,
				new HttpCallbacks.IHttpServiceResponseLite() {

					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						// Status 0 means the request completed. The server's outcome is the
						// resultCode in the third argument, which can still be a failure code.
						// Status 1 covers every nonzero nRet and a reply that could not be read.
						if (nRet == HttpCallbacks.CODE_SUCCESS && result != null) {
							ModifyUserPwd.ResultModifyPwd o = (ModifyUserPwd.ResultModifyPwd) result;
							ui_callback.UpdateViews(
									ViewMgr.MODIFYUSERPWD_RESULT, 0,
									o.res.resultCode);
						} else {
							ui_callback.UpdateViews(
									ViewMgr.MODIFYUSERPWD_RESULT, 1, 0);
						}

					}
				});
	}

	/**
	 * 重置密码
	 * 
	 * @param mbNumber
	 * @param validCode
	 * @param newPwd
	 * @param ui_callback
	 * @return
	 */
	public boolean resetUserPwd(String mbNumber, String validCode,
			String newPwd, final BaseViewCallBack ui_callback) {
		// Reports like modifyUserPwd: 0 with the server resultCode when a reply arrives, 1 with 0
		// otherwise. The caller must check that resultCode for the server's verdict.
		return new ResetUserPwd().post(mbNumber, validCode, newPwd,
				new HttpCallbacks.IHttpServiceResponseLite() {

					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS && result != null) {
							ResetUserPwd.ResetPwdResult o = (ResetUserPwd.ResetPwdResult) result;
							ui_callback.UpdateViews(
									ViewMgr.RESETUSERPWD_RESULT, 0,
									o.res.resultCode);
						} else {
							ui_callback.UpdateViews(
									ViewMgr.RESETUSERPWD_RESULT, 1, 0);
						}

					}
				});
	}

	/**
	 * 更新用户昵称
	 * 
	 * @param newName
	 * @param ui_callback
	 * @return
	 */
	public boolean updateUserAlias(String newName,
			final BaseViewCallBack ui_callback) {
		return new UpdateUserAlias().post(newName,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS && result != null) {
							// The reply is read as UpdateUserMobileNo.ResultUp, the same type
							// updateUserMobileNo uses, and only res.resultCode is taken from it.
							UpdateUserMobileNo.ResultUp o = (UpdateUserMobileNo.ResultUp) result;
							ui_callback
									.UpdateViews(
											ViewMgr.UPDATE_USERALIAS_RESULT,
											0, o.res.resultCode);
						} else {
							ui_callback
									.UpdateViews(
											ViewMgr.UPDATE_USERALIAS_RESULT,
											1, 0);
						}
					}
				});
	}

	/**
	 * 更新手机号
	 * 
	 * @param mbNumber
	 * @param validCode
	 * @param ui_callback
	 * @return
	 */
	public boolean updateUserMobileNo(String mbNumber, String validCode,
			final BaseViewCallBack ui_callback) {
		// Uses the same 0-with-resultCode or 1-with-0 reporting as updateUserAlias.
		return new UpdateUserMobileNo().post(mbNumber, validCode,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS && result != null) {
							UpdateUserMobileNo.ResultUp o = (UpdateUserMobileNo.ResultUp) result;
							ui_callback.UpdateViews(
									ViewMgr.UPDATE_MOBILE_NO_RESULT, 0,
									o.res.resultCode);
						} else {
							ui_callback.UpdateViews(
									ViewMgr.UPDATE_MOBILE_NO_RESULT, 1, 0);
						}
					}
				});
	}

	/**
	 * 获取服务条款
	 * 
	 * @param appVersion
	 * @param ui_callback
	 * @return
	 */
	public boolean getServiceTerms(String appVersion,
			final BaseViewCallBack ui_callback) {
		return new GetServiceTerms().post(appVersion,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS && result != null) {
							GetServiceTerms.ResultTerms o = (GetServiceTerms.ResultTerms) result;
							// Result code "9054" shows a fixed toast on the static ctx and returns
							// without notifying the view. Every other code, "0" or not, takes the
							// success path and sends o.data.termsDetail.
							if(o.res.resultCode.equals("9054")){
								ToastUtil.show(ctx, "记录不存在");
								return;
							}
							ui_callback.UpdateViews(
									ViewMgr.GETSERVICETERMS_RESULT, 0,
									o.data.termsDetail);
						} else {
							ui_callback.UpdateViews(
									ViewMgr.GETSERVICETERMS_RESULT, 1, 0);
						}
					}
				});
	}

	/**
	 * 绑定第三方账号
	 * 
	 * @param appId
	 * @param openId
	 * @param type
	 * @param accessToken
	 * @param ui_callback
	 * @return
	 */
	public boolean bindThirdAccount(String appId, String openId,
			String type, String accessToken, final BaseViewCallBack ui_callback) {
		// Reports 0 with the server resultCode whenever a reply arrives and 1 with 0 otherwise,
		// the same scheme as modifyUserPwd.
		return new BindThirdAccount().post(appId, openId, type, accessToken,
				new HttpCallbacks.IHttpServiceResponseLite() {

					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS && result != null) {
							BindThirdAccount.ResultBind o = (BindThirdAccount.ResultBind) result;
							ui_callback.UpdateViews(
									ViewMgr.BIND_THIRDACCOUNT_RESULT, 0,
									o.res.resultCode);
						} else {
							ui_callback.UpdateViews(
									ViewMgr.BIND_THIRDACCOUNT_RESULT, 1, 0);
						}

					}
				});
	}

	/**
	 * 解绑第三方账号
	 * 
	 * @param openId
	 * @param type
	 * @param ui_callback
	 * @return
	 */
	public boolean unBindThirdAccount(String openId, String type,
			final BaseViewCallBack ui_callback) {
		return new UnBindThirdAccount().post(openId, type,
				new HttpCallbacks.IHttpServiceResponseLite() {

					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						// A success status reports 0 without reading the reply, so a server-side
						// rejection also appears as 0.
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							ui_callback.UpdateViews(
									ViewMgr.UNBIND_THIRDACCOUNT_RESULT, 0, 0);
						} else {
							ui_callback.UpdateViews(
									ViewMgr.UNBIND_THIRDACCOUNT_RESULT, 1, 0);
						}
					}
				});
	}

	private boolean isEmptyofmTerminalID() {
		// TextUtils.isEmpty is true for null and for zero length, so both an unset and an empty
		// terminal ID block the terminal-based requests. It reads the copy made by init, not
		// DataMgr.
		return TextUtils.isEmpty(mTerminalID);
	}

	/**
	 * 检查版本更新
	 * 
	 * @param versionCode
	 * @param ui_callback
	 * @return
	 */
	public boolean checkUpdateVerion(String versionCode,
			final BaseViewCallBack ui_callback) {
		return new CheckUpdateVerion().post(versionCode,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							CheckUpdateVerion.ResultCheckVersion netInfo = (CheckUpdateVerion.ResultCheckVersion) result;
							if (netInfo != null && netInfo.data != null) {
								// isUpdateVerion on the reply's data chooses between
								// GOT_NEW_APK_VERSION and GOT_NO_APK_VERSION, and both carry the
								// full reply.
								if (netInfo.data.isUpdateVerion()) {
									// 确认更新
									ui_callback
											.UpdateViews(
													ViewMgr.GOT_NEW_APK_VERSION,
													result, null);
								} else {
									// 已是最新版本或是在不强制更新的情况下用户取消更新
									ui_callback
											.UpdateViews(
													ViewMgr.GOT_NO_APK_VERSION,
													result, null);
								}
							}
						} else if (nRet == HttpCallbacks.CODE_FAILED) {
							// CODE_FAILED sends GOT_NO_APK_VERSION with a null reply, which a
							// handler must allow for. A success without data, or any other status,
							// notifies nothing.
							ui_callback
									.UpdateViews(
											ViewMgr.GOT_NO_APK_VERSION,
											null, null);
						}
					}

				});
	}

	/**
	 * 更新通知开关
	 * 
	 * @param isMainTen
	 * @param isYearcheck
	 * @param ui_callback
	 * @return
	 */
	public boolean updatepushmsglog(String isMainTen, String isYearcheck,
			final BaseViewCallBack ui_callback) {
		WaitingProgressDialog.getIns((Context) ui_callback,
				mMainContext.getResources().getString(R.string.loading))
				.show();
		// Sends the two switch values for the cached user ID. The reply is read as CarData and
		// only its res.resultCode is used.
		return new UpdatePushMsgLog().post(mUserID, isMainTen, isYearcheck,
				new HttpCallbacks.IHttpServiceResponseLite() {

					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							CarData carData = (CarData) result;
							if (carData != null) {
								// "0" gives HAVED_MAINTEN with the reply, and any other code gives
								// HAVED_MAINTEN_FAILED. A null reply notifies nothing.
								if (carData.res.resultCode.equals("0")) {
									ui_callback
											.UpdateViews(
													ViewMgr.HAVED_MAINTEN,
													carData, null);
								} else {
									ui_callback
											.UpdateViews(
													ViewMgr.HAVED_MAINTEN_FAILED,
													null, null);
								}
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 获取保险公司信息
	 * 
	 * @param ui_callback
	 * @return
	 */
	public boolean getUserInsurance(final BaseViewCallBack ui_callback) {
		// Shows no dialog. On a success status, a null reply gives GET_INSUR_FAILED, while a reply
		// with a non-"0" code gives no notification at all.
		return new GetUserInsurance().post(mUserID,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							GetUserInsurance.ResultGetInsur re = (GetUserInsurance.ResultGetInsur) result;
							if (re != null) {
								if (re.res.resultCode.equals("0")) {
									ui_callback
											.UpdateViews(
													ViewMgr.GET_INSUR,
													re, null);
								}
							} else {
								ui_callback
										.UpdateViews(
												ViewMgr.GET_INSUR_FAILED,
												null, null);
							}

						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});
	}

	/**
	 * 更新保险公司信息
	 * 
	 * @param insuranceId
	 * @param ui_callback
	 * @return
	 */
	public boolean updateMsgLog(String insuranceId,
			final BaseViewCallBack ui_callback) {
		// Follows the same branches as getUserInsurance with UPDATE_INSUR and UPDATE_INSUR_FAILED,
		// sending the cached user ID and insuranceId.
		return new UpdateMsgLog().post(mUserID, insuranceId,
				new HttpCallbacks.IHttpServiceResponseLite() {
					@Override
					public void onResponseLite(int nRet, Object result,
							int nErrCode, String sFailMsg) {
						if (nRet == HttpCallbacks.CODE_SUCCESS) {
							UpdateMsgLog.UpdateMsgLogRes re = (UpdateMsgLog.UpdateMsgLogRes) result;
							if (re != null) {
								if (re.res.resultCode.equals("0")) {
									ui_callback
											.UpdateViews(
													ViewMgr.UPDATE_INSUR,
													re, null);
								}
							} else {
								ui_callback
										.UpdateViews(
												ViewMgr.UPDATE_INSUR_FAILED,
												null, null);
							}
						}
						failedHit(nRet, nErrCode, sFailMsg);
					}
				});

	}

	/**
	 * Holder idiom: the JVM initialises this nested class, and so creates sHttpFactory, on the
	 * first getIns call. Class initialisation runs once under the JVM's lock, so concurrent first
	 * calls still share one instance.
	 */
	private static class HttpFactoryHolder {
		private static HttpProtocolFactory sHttpFactory = new HttpProtocolFactory();
	}
}
