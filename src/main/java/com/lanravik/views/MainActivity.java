/*
 * Hosts the four bottom tabs (drive, rescue, found, me) shown after login, and starts the
 * background work tied to a logged-in session. onCreate sets up DataMgr, crash reporting, Baidu
 * and JPush push, and a rescue-status polling service. A Timer binds to that service 15 seconds
 * later. ViewMgr commands then toggle red-dot badges on the rescue and found tabs. onDestroy
 * reverses this: it stops the service, clears the session values held in DataMgr, and unregisters
 * the push receiver.
 */
package com.lanravik.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.data.PushMsgData;
import com.lanravik.found.views.FoundFragment;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.RescusStatueService;
import com.lanravik.imhereobdsmartbox.record.magicbox.entity.CarStatesSingleton;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.logic.MyJPushReceiver;
import com.lanravik.me.views.MeFragment;
import com.lanravik.server.rescue.views.RescueFragment;
import com.lanravik.smartbox.drive.DriveFragment;
import com.lanravik.smartboxhost.ProxyApplication;
import com.tencent.bugly.crashreport.CrashReport;
import com.zenvonex.preferences.Preferences;
import com.zenvonex.tools.PollingUtils;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.main_activity)
public class MainActivity extends BaseActivity implements BaseViewCallBack {

	@ViewInject(R.id.tabhost)
	public FragmentTabHost mTabHost;
	/**
	 * fragmentArray, iconArray and titleArray are matched by index and must keep the same length
	 * and order; index 1 is the rescue tab and index 2 the found tab, whose views getTabItemView
	 * keeps for badges.
	 */
	private Class<?> fragmentArray[] = { DriveFragment.class,
			RescueFragment.class, FoundFragment.class, MeFragment.class };
	private int iconArray[] = { R.drawable.table_radio_driver,
			R.drawable.table_radio_rescue, R.drawable.table_radio_found,
			R.drawable.table_radio_me };
	private String titleArray[] = { "行驶", "救援", "发现", "我" };

	private MyJPushReceiver mJPushReceiver;
	/**
	 * Static reference set in onCreate and never cleared here, so it keeps pointing at the last
	 * created instance.
	 */
	public static MainActivity acivity;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		acivity = MainActivity.this;
		
		//Bugly初始化
		Context context = getApplicationContext();
		DataMgr d = DataMgr.getIns();
		// DataMgr is initialised with this activity before anything else reads it, including the
		// static mUserID passed to CrashReport two lines later.
		d.init(this);
		String appId = "900005578";
		boolean isDebug = false;
		// Registering with ViewMgr this early lets commands sent during the rest of onCreate reach
		// UpdateViews.
		ViewMgr.getIns().RegisterView(this);
		CrashReport.initCrashReport(context, appId, isDebug);
		CrashReport.setUserId(DataMgr.mUserID); 
		
		ViewUtils.inject(this);
		//启动救援状态轮询服务
		PollingUtils.startPoollingService(this, 60*60, RescusStatueService.class, "com.lanravik.imhereobdsmartbox.rescusstatue_service");
		
		//连接服务，获取是否可以接受救援的结果
		timer = new Timer();
        // Timer.schedule takes milliseconds, so 15*1000 binds the rescue service 15 seconds after
        // start; the callback runs on the Timer's own thread, not the UI thread.
        timer.schedule(new TimerTask() {
			public void run() {
				Intent intent = new Intent(MainActivity.this,
						RescusStatueService.class);
				bindService(intent, conn, Context.BIND_AUTO_CREATE);
			};
        }, 15*1000);

		// Must run after ViewUtils.inject, because mTabHost is filled by injection.
		setupTabView();
		
		HttpProtocolFactory.getIns().init(this);

		PushMsgData.getIns().init();
		
		PushManager.startWork(ProxyApplication.mAppContext,
				PushConstants.LOGIN_TYPE_API_KEY,
				getResources().getString(R.string.baidu_push_api_key));
		
		registerMyJPushReceiver();
		
		//查询盒子状态
		getBoxState();
		
	}
	
	public RescusStatueService.MyBinder binder;
	private Timer timer;
	
	private ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Kept so UpdateViews can ask the service for its status later. Any status other than
			// -1 is forwarded as a NO_DEAL_RESCUE command, and this activity handles that command
			// itself by showing the rescue badge.
			binder = (RescusStatueService.MyBinder) service;
			Log.v("RescueStatus", binder.getRescusStatue()+"");
			if(binder.getRescusStatue() != -1){
				ViewMgr.getIns().NotifyUpdate(ViewMgr.NO_DEAL_RESCUE, binder.getRescusStatue(),0);
			}
		}
	};
	
	/**
	 * 当Activity恢复时，上报JPush注册信息并通知JPush
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The JPush registration id is reported with the stored USER_ID on every resume, but only
		// once JPush has issued a non-empty id.
		String userLoginId =  new Preferences(this).readSpDataString("USER_ID", "");
		String RegistrationId= JPushInterface.getRegistrationID(MainActivity.this);
		if(!android.text.TextUtils.isEmpty(RegistrationId)){
			HttpProtocolFactory.getIns().updateJPushRegisterInfo(userLoginId, RegistrationId);
		}
		JPushInterface.onResume(getApplicationContext());
	}
	
	/**
	 * 当Activity暂停时通知JPush
	 */
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		ViewMgr.getIns().UnRegisterView(this);
		PollingUtils.stopPollingService(this, RescusStatueService.class, "com.lanravik.imhereobdsmartbox.rescusstatue_service");
		
		// Cancelling the timer stops a bind still waiting to happen. unbindService throws when
		// nothing was bound, for example when the screen closes within 15 seconds, and the try
		// ignores that.
		timer.cancel();
		try{
            unbindService(conn);
        }catch(Exception e){
             
        }
		// Clears the session identity, both the static DataMgr fields and the saved values, so a
		// later launch does not reuse this user's terminal or alias.
		DataMgr.mTerminalID = null;
		DataMgr.mUserID = null;
		DataMgr.getIns().saveGsmsn2Xml("");
		DataMgr.getIns().saveTiminalUserId2Xml("");
		DataMgr.getIns().saveUserIdAlias2Xml("");
		DataMgr.getIns().saveDeviceService(null);
		CarStatesSingleton.getInstance().setNull();
		Log.e("MainScreen", "Main activity destroy");
		unRegisterMyJPushReceiver();
		super.onDestroy();
	}

	/**
	 * 初始化选项卡
	 */
	private void setupTabView() {
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);

		// 得到fragment的个数
		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i])
					.setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}

	/**
	 * 初始化Tab底部按钮
	 * 
	 * @param index
	 *            下标
	 * @return
	 */
	private View getTabItemView(int index) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.tab_bottom_nav, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
		imageView.setImageResource(iconArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.tv_icon);
		textView.setText(titleArray[index]);
        // Keeps the inflated indicator views for the rescue (index 1) and found (index 2) tabs so
        // UpdateViews can find their iv_hongdian badge later.
        if(index == 1){
        	rs = view;
        }else if(index == 2){
        	msgView = view;
        }
		return view;
	}

	public View rs;
	public View msgView;
	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		if(szCmd==ViewMgr.GET_PUSH_MSG_RESULT){
			// wParam must be an Integer; any value other than 1 shows the found-tab badge, and
			// READ_PUSH_MSG hides it again.
			if((Integer)wParam!=1){
				msgView.findViewById(R.id.iv_hongdian).setVisibility(View.VISIBLE);
			}
		}else if(szCmd==ViewMgr.READ_PUSH_MSG){
			msgView.findViewById(R.id.iv_hongdian).setVisibility(View.INVISIBLE);
		}else if(szCmd == ViewMgr.NO_DEAL_RESCUE){
			rs.findViewById(R.id.iv_hongdian).setVisibility(View.VISIBLE);
		}else if(szCmd == ViewMgr.DEALED_Road_RESCUE){
			// the service is bound 15 s after start; before that no rescue is known to be pending
			if(binder == null || binder.getRescusStatue() != 3){
				rs.findViewById(R.id.iv_hongdian).setVisibility(View.INVISIBLE);
			}
		}else if(szCmd == ViewMgr.DEALED_Per_RESCUE){
			if(binder == null || binder.getRescusStatue() != 3){
				rs.findViewById(R.id.iv_hongdian).setVisibility(View.INVISIBLE);
			}
		}else if(szCmd == ViewMgr.EXIT_SYSTEM){
			finish();
		}
		
	}

	/**
	 * 功能：捕获按键事件,在按返回键时弹出退出提示
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit prompt and consumes the key; every other key gets the default
		// handling.
		boolean bReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CustomDialog.exitSystemPrompt(this);
			bReturn = true;
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}

		return bReturn;
	}
	
	/**
	 * 注册接收JPush消息的广播接收器
	 */
	private void registerMyJPushReceiver() {
		mJPushReceiver = new MyJPushReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(JPushInterface.ACTION_REGISTRATION_ID);
		intentfilter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intentfilter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		intentfilter.addAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
		intentfilter.addAction(JPushInterface.ACTION_RICHPUSH_CALLBACK);
		intentfilter.addAction(JPushInterface.ACTION_CONNECTION_CHANGE);
		// The category limits the receiver to JPush broadcasts sent for this app's own package.
		intentfilter.addCategory(getPackageName());
		registerReceiver(mJPushReceiver, intentfilter);
	}

	private void unRegisterMyJPushReceiver() {
		// The null check keeps unregisterReceiver from running when registration never took place.
		if (mJPushReceiver != null) {
			unregisterReceiver(mJPushReceiver);
		}
	}
	
	private void getBoxState(){
		String jpid = JPushInterface.getRegistrationID(ProxyApplication.mAppContext);
		if("031".equals(DataMgr.mDeviceType)||"041".equals(DataMgr.mDeviceType) && jpid!=null){
			// The same millisecond timestamp is saved in CarStatesSingleton and sent as the
			// sequence value of the GET_BOX_STATE request, so both sides hold one value.
			long seq = System.currentTimeMillis();
			CarStatesSingleton.getInstance().setGet_box_state_seq(String.valueOf(seq));
			com.lanravik.imhereobdsmartbox.record.IPCam.HttpProtocolFactory.getInstance(ProxyApplication.mAppContext).magicSetCarState(DataMgr.mUserID, "GET_BOX_STATE", String.valueOf(seq), jpid);
		}
	}

}
