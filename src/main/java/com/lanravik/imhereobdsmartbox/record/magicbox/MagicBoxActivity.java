/*
 * Remote-control screen that sends car commands (engine, doors, windows, skylight, ring) to the
 * server and shows receipts pushed back through a local broadcast. onCreate reads the user id from
 * Preferences, binds the buttons and disables any group that CarStatesSingleton marks as
 * unavailable. It then registers PushBroadcastReceiver, which onDestroy unregisters. Each button
 * press records a millisecond timestamp as the sequence for that action in CarStatesSingleton,
 * then calls setCarStates, which adds the JPush registration id. Incoming broadcasts carrying a
 * "<cmd>_ACK" record are matched in hideTextView to a toast for the confirmed action.
 */
package com.lanravik.imhereobdsmartbox.record.magicbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.IPCam.HttpProtocolFactory;
import com.lanravik.imhereobdsmartbox.record.magicbox.bean.CarStates;
import com.lanravik.imhereobdsmartbox.record.magicbox.entity.CarStatesSingleton;
import com.lanravik.imhereobdsmartbox.record.utils.ToastUtil;
import com.lanravik.imhereobdsmartbox.record.view.RecordViewCallBack;
import com.zenvonex.preferences.Preferences;

public class MagicBoxActivity extends Activity implements View.OnClickListener, RecordViewCallBack{

	private Button mBtnDoorOpen;
	private Button mBtnDoorClose;
	private Button mBtnCarwdOpen;
	private Button mBtnCarwdClose;
	private Button mBtnSkywdOpen;
	private Button mBtnSkywdClose;
	private Button mBtnRing;
	private Button mBtnRun;
	private Button mBtnShutDown;
	
	private ImageView mImgBack;// 返回按钮
	private ImageView mImgSetting;// 手势设置按钮

	
	
	private Context mContext;
	/**
	 * Holds this activity as a RecordViewCallBack; UpdateViews is empty, so server replies to
	 * commands do not change the screen.
	 */
	private RecordViewCallBack mCallBack;
	private Preferences mPreferences;
	private String userId;
		
	private PushBroadcastReceiver mPushBroadcastReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magicbox);
		// Only a warning: the screen still loads and resetView decides which controls stay active.
		if(!CarStatesSingleton.getInstance().isCanuse_magicbox())
			ToastUtil.show(MagicBoxActivity.this, "获取车辆状态，极光未返回，联车魔方不可用！");
		initData();
		initView();
		// Must run after initView because it uses the button fields.
		resetView();
        initRegisterBroadcast();
	}

	private void initData() {
		mContext = this;
		mCallBack = this;
		mPreferences = new Preferences(mContext);
		userId = mPreferences.readSpDataString("USER_ID", "");


	}

	
	private void initView() {
		mImgBack = (ImageView) findViewById(R.id.img_back);
		mImgSetting = (ImageView) findViewById(R.id.img_setting);
		mBtnRun = (Button) findViewById(R.id.btn_magicbox_run);
		mBtnShutDown = (Button) findViewById(R.id.btn_magicbox_shutdown);
		mBtnDoorOpen = (Button) findViewById(R.id.btn_door_open);
		mBtnDoorClose = (Button) findViewById(R.id.btn_door_close);

		mBtnCarwdOpen = (Button) findViewById(R.id.btn_carwd_open);
		mBtnCarwdClose = (Button) findViewById(R.id.btn_carwd_close);
		mBtnSkywdOpen = (Button) findViewById(R.id.btn_skywd_open);
		mBtnSkywdClose = (Button) findViewById(R.id.btn_skywd_close);
		mBtnRing = (Button) findViewById(R.id.btn_ring);

		mImgBack.setOnClickListener(this);
		mImgSetting.setOnClickListener(this);
		mBtnRun.setOnClickListener(this);
		mBtnShutDown.setOnClickListener(this);
		mBtnDoorOpen.setOnClickListener(this);
		mBtnDoorClose.setOnClickListener(this);

		mBtnCarwdOpen.setOnClickListener(this);
		mBtnCarwdClose.setOnClickListener(this);
		mBtnSkywdOpen.setOnClickListener(this);
		mBtnSkywdClose.setOnClickListener(this);
		mBtnRing.setOnClickListener(this);
	}

	/**
	 * Only disables: a group whose flag is false loses clickability and switches to its grey
	 * drawable, and nothing here turns a group back on. Engine start and stop share one flag;
	 * doors, car windows and skylight each have their own.
	 */
	public void resetView() {
		if(!CarStatesSingleton.getInstance().isCanuse_run()){
			mBtnRun.setClickable(false);
			mBtnShutDown.setClickable(false);
			mBtnRun.setBackgroundResource(R.drawable.magicbox_dianhuo_dis);
			mBtnShutDown.setBackgroundResource(R.drawable.magicbox_xihuo_dis);
		}
		if(!CarStatesSingleton.getInstance().isCanuse_door()){
			mBtnDoorOpen.setClickable(false);
			mBtnDoorClose.setClickable(false);
			mBtnDoorOpen.setBackgroundResource(R.drawable.magicbox_on_dis);
			mBtnDoorClose.setBackgroundResource(R.drawable.magicbox_off_dis);

		}
		if(!CarStatesSingleton.getInstance().isCanuse_carwindow()){
			mBtnCarwdOpen.setClickable(false);
			mBtnCarwdClose.setClickable(false);
			mBtnCarwdOpen.setBackgroundResource(R.drawable.magicbox_on_dis);
			mBtnCarwdClose.setBackgroundResource(R.drawable.magicbox_off_dis);
		}
		if(!CarStatesSingleton.getInstance().isCanuse_skylight()){
			mBtnSkywdOpen.setClickable(false);
			mBtnSkywdClose.setClickable(false);
			mBtnSkywdOpen.setBackgroundResource(R.drawable.magicbox_on_dis);
			mBtnSkywdClose.setBackgroundResource(R.drawable.magicbox_off_dis);
		}
	}
	/**
	 * Reads the JPush registration id on every call and sends it with the user id read in
	 * initData, the command type and the sequence as a decimal string.
	 */
	public void setCarStates(String cmdType,long seq){
		String registerid =JPushInterface.getRegistrationID(mContext);
		HttpProtocolFactory.getInstance(mContext).magicSetCarState(userId, cmdType, String.valueOf(seq), registerid);
	}

	@Override
	public void onClick(View v) {
		// Defaults used by cases that send nothing, such as back and settings.
		long seq =0L;
		String cmdType ="";
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_setting:

			Intent mintent = new Intent(MagicBoxActivity.this, MagicSettingActivity.class);
			startActivity(mintent);
			break;
		case R.id.btn_magicbox_run:
			// The sequence is the current time in milliseconds, recorded in the singleton before
			// sending. A press at millisecond count 1500 stores "1500" through setRun_seq and
			// sends the same string.
			seq =System.currentTimeMillis();
			CarStatesSingleton.getInstance().setRun_seq(String.valueOf(seq));
			cmdType="A";
			setCarStates(cmdType,seq);
			break;
		case R.id.btn_magicbox_shutdown:
			seq =System.currentTimeMillis();
			CarStatesSingleton.getInstance().setStop_seq(String.valueOf(seq));
			cmdType="1";
			setCarStates(cmdType,seq);
			break;
		case R.id.btn_door_open:
			seq =System.currentTimeMillis();
			CarStatesSingleton.getInstance().setDoor_open_seq(String.valueOf(seq));
			cmdType="D";
			setCarStates(cmdType,seq);
			break;
		case R.id.btn_door_close:
			seq =System.currentTimeMillis();
			CarStatesSingleton.getInstance().setDoor_close_seq(String.valueOf(seq));
			cmdType="4";
			setCarStates(cmdType,seq);
			break;

		case R.id.btn_carwd_open:
			seq =System.currentTimeMillis();
			CarStatesSingleton.getInstance().setCarwd_open_seq(String.valueOf(seq));
			cmdType="5";
			setCarStates(cmdType,seq);
			break;
		case R.id.btn_carwd_close:
			seq =System.currentTimeMillis();
			CarStatesSingleton.getInstance().setCarwd_close_seq(String.valueOf(seq));
			cmdType="E";
			setCarStates(cmdType,seq);
			break;
		case R.id.btn_skywd_open:
			seq =System.currentTimeMillis();
			CarStatesSingleton.getInstance().setSkywd_open_seq(String.valueOf(seq));
			cmdType="F";
			setCarStates(cmdType,seq);
			break;
		case R.id.btn_skywd_close:
			seq =System.currentTimeMillis();
			CarStatesSingleton.getInstance().setSkywd_close_seq(String.valueOf(seq));
			cmdType="6";
			setCarStates(cmdType,seq);
			break;
		case R.id.btn_ring:
			// Ring sends sequence 0 and records no sequence in the singleton.
			cmdType="N";
			setCarStates(cmdType,0);
			break;
		default:
			break;
		}
	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {

	}


    /**
     * Registered once in onCreate and released in onDestroy. The action string must match the
     * sender's exactly, spelling included, or no broadcast arrives.
     */
    private void initRegisterBroadcast() {
        mPushBroadcastReceiver = new PushBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.magincbox.msg");
        registerReceiver(mPushBroadcastReceiver, intentFilter);
    }
	private class PushBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("devlog","reseiver");
			// A null "Cmd_Record" skips the toast step; the other extras are still read.
			if ("action.magincbox.msg".equals(action)) {
				String msgTitle=intent.getStringExtra("Cmd_Record");
				if(msgTitle != null)
				hideTextView(msgTitle);
				CarStates mCarStates=(CarStates)intent.getSerializableExtra("magicboxstates");
				String sCmdList =intent.getStringExtra("magicboxcmdlist");
			}
		}

	}
	/**
	 * Each pair matches the type sent by onClick plus "_ACK": "D_ACK" confirms the door-open
	 * command "D" and "4_ACK" the door-close "4". Any other record, including "N_ACK" for the ring
	 * command, shows no toast.
	 */
	private void hideTextView(String cmd) {
		   if("D_ACK".equals(cmd)
		      || "4_ACK".equals(cmd)){
			   if("D_ACK".equals(cmd)){
				   Toast.makeText(mContext, R.string.magicbox_door_open_ack,Toast.LENGTH_LONG).show();
			   }else{
				   Toast.makeText(mContext,R.string.magicbox_door_close_ack,Toast.LENGTH_LONG).show();
			   }
		  }else if("5_ACK".equals(cmd)
		           || "E_ACK".equals(cmd)){
			   if("5_ACK".equals(cmd)){
				   Toast.makeText(mContext,R.string.magicbox_carwd_open_ack,Toast.LENGTH_LONG).show();
			   }else {
				   Toast.makeText(mContext,R.string.magicbox_carwd_close_ack,Toast.LENGTH_LONG).show();
			   }	
		  }else if ("F_ACK".equals(cmd)
			              || "6_ACK".equals(cmd)){
			   if("F_ACK".equals(cmd)){
				   Toast.makeText(mContext,R.string.magicbox_skywd_open_ack,Toast.LENGTH_LONG).show();
			   }else{
				   Toast.makeText(mContext,R.string.magicbox_skywd_close_ack,Toast.LENGTH_LONG).show();
			   }	
		  }else if("A_ACK".equals(cmd)
                   || "1_ACK".equals(cmd)){
			   if("A_ACK".equals(cmd)){
				   Toast.makeText(mContext,R.string.magicbox_car_open_ack,Toast.LENGTH_LONG).show();
			   }else{
				   Toast.makeText(mContext,R.string.magicbox_car_close_ack,Toast.LENGTH_LONG).show();
			   }
		  }
	}
	
	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
        // Without this the receiver would stay registered after the activity is gone and keep the
        // destroyed activity reachable.
        unregisterReceiver(mPushBroadcastReceiver);  
    }
}
