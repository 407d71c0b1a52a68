/*
 * Runs a vehicle-control screen. Buttons and four switches send single-character command codes
 * through setCarStates, and a receiver registered for "action.magincbox.msg" turns the
 * "<code>_ACK" replies into final switch and engine states. onCreate must run initData before
 * anything sends a command, because setCarStates reads mContext and userId. Views must be bound
 * before the receiver is registered or resetView runs, since both write to them. Each command
 * stores a timestamp string in CarStatesSingleton, shows an in-progress label and sets the switch
 * loading until hideTextView handles the matching acknowledgement.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.IPCam.HttpProtocolFactory;
import com.lanravik.imhereobdsmartbox.record.magicbox.bean.CarStates;
import com.lanravik.imhereobdsmartbox.record.magicbox.entity.CarStatesSingleton;
import com.lanravik.imhereobdsmartbox.record.magicbox.myview.EasySwitchVerButton;
import com.lanravik.imhereobdsmartbox.record.utils.ToastUtil;
import com.lanravik.imhereobdsmartbox.record.view.RecordViewCallBack;
import com.lanravik.smartboxhost.ProxyApplication;
import com.lanravik.views.TitleBar;
import com.lanravik.views.TitleBarFactory;
import com.zenvonex.preferences.Preferences;
import com.zenvonex.tools.ACache;

import org.json.JSONObject;

public class MagicBoxActivityTmp extends Activity implements View.OnClickListener, RecordViewCallBack {
    private RecordViewCallBack mCallBack;
    private Context mContext;
    private Preferences mPreferences;
    /**
     * Read from the preferences key USER_ID, or the empty string if it is absent; it is sent with
     * every command.
     */
    private String userId;
    /**
     * Created and registered in initRegisterBroadcast, and unregistered in onDestroy.
     */
    private PushBroadcastReceiver mPushBroadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magicbox);
        // Only warns: the screen still opens and commands can still be sent when the singleton
        // reports the box as unusable.
        if(!CarStatesSingleton.getInstance().isCanuse_magicbox())
        {
            ToastUtil.show(this,"获取车辆状态，极光未返回，联车魔方不可用！");
        }
        initData();
        initView();
        initTitleBar();
        initRegisterBroadcast();
        resetView();
    }

    private void initData() {
        mContext=this;
        mCallBack=this;
        mPreferences=new Preferences(mContext);
        userId =mPreferences.readSpDataString("USER_ID","");
    }

    private Button mBtnRing;
    private Button mBtnRun;
    private Button mBtnShutDown;
    private TextView mTvStatus;
    private EasySwitchVerButton mSwhDoor;
    private EasySwitchVerButton mSwhCarWd;
    private EasySwitchVerButton mSwhSkyWd;
    private EasySwitchVerButton mSwhKongtiao;
    private Button mBtnDetails;

    private TextView mTvDoor;
    private TextView mTvCarWd;
    private TextView mTvSkyWd;
    private TextView mTvKongtiao;

    private void initView() {
        mBtnRing= (Button) findViewById(R.id.btn_magicbox_ring);
        mBtnRun= (Button) findViewById(R.id.btn_magicbox_run);
        mBtnShutDown= (Button) findViewById(R.id.btn_magicbox_shutdown);
        mTvStatus= (TextView) findViewById(R.id.tv_magicbox_carstatus);

        mSwhDoor= (EasySwitchVerButton) findViewById(R.id.swh_magicbox_door);
        mSwhCarWd= (EasySwitchVerButton) findViewById(R.id.swh_magicbox_carwd);
        mSwhSkyWd= (EasySwitchVerButton) findViewById(R.id.swh_magicbox_skywd);
        mSwhKongtiao= (EasySwitchVerButton) findViewById(R.id.swh_magicbox_kongtiao);
        mBtnDetails= (Button) findViewById(R.id.btn_magicbox_details);

        mTvDoor= (TextView) findViewById(R.id.tv_magicbox_door);
        mTvCarWd= (TextView) findViewById(R.id.tv_magicbox_carwd);
        mTvSkyWd= (TextView) findViewById(R.id.tv_magicbox_skywd);
        mTvKongtiao= (TextView) findViewById(R.id.tv_magicbox_kongtiao);


        mBtnRing.setOnClickListener(this);
        mBtnRun.setOnClickListener(this);
        mBtnShutDown.setOnClickListener(this);
        mBtnDetails.setOnClickListener(this);
        // Each switch gets its own listener instance, but the listener holds no state and
        // dispatches on the view id, so the instances behave identically.
        mSwhDoor.setOnCheckChangedListener(new MyOnOpenedListener());
        mSwhCarWd.setOnCheckChangedListener(new MyOnOpenedListener());
        mSwhSkyWd.setOnCheckChangedListener(new MyOnOpenedListener());
        mSwhKongtiao.setOnCheckChangedListener(new MyOnOpenedListener());
    }

	/**
	 * Turns a switch toggle into a command. The view id picks the command code and the timestamp
	 * setter on CarStatesSingleton, then the label and the loading flag show a pending change.
	 */
	private class MyOnOpenedListener implements EasySwitchVerButton.OnOpenedListener
	{
		@Override
		public void onOpening(View v) {
			// Stored as the per-action sequence in the singleton; setCarStates reads the clock
			// again, so the value it sends can differ from this one by a few milliseconds.
			long seq = System.currentTimeMillis();
			String cmdType;
			switch (v.getId()) {
			// Door open sends "D"; hideTextView later treats "D_ACK" as opened.
			case R.id.swh_magicbox_door:
				CarStatesSingleton.getInstance().setDoor_open_seq(String.valueOf(seq));
				cmdType="D";
				setCarStates(cmdType);
				mTvDoor.setText("开启中");
                mTvDoor.setVisibility(View.VISIBLE);
                mSwhDoor.setisOnLoading(true);
				break;
				
			// Car-window open sends "5", matched later by "5_ACK", which sets the switch open.
			case R.id.swh_magicbox_carwd:
				CarStatesSingleton.getInstance().setCarwd_open_seq(String.valueOf(seq));
				cmdType="5";
				setCarStates(cmdType);
				mTvCarWd.setText("开启中");
                mTvCarWd.setVisibility(View.VISIBLE);
                mSwhCarWd.setisOnLoading(true);
				break;
				
			// Skylight open sends "F", matched later by "F_ACK".
			case R.id.swh_magicbox_skywd:
				CarStatesSingleton.getInstance().setSkywd_open_seq(String.valueOf(seq));
				cmdType="F";
				setCarStates(cmdType);
				mTvSkyWd.setText("开启中");
                mTvSkyWd.setVisibility(View.VISIBLE);
                mSwhSkyWd.setisOnLoading(true);
				break;
			}
			
		}

		@Override
		public void onClosing(View v) {
			long seq = System.currentTimeMillis();
			String cmdType;
			switch (v.getId()) {
			// Door close sends "4"; "4_ACK" later sets the switch closed.
			case R.id.swh_magicbox_door:
				CarStatesSingleton.getInstance().setDoor_close_seq(String.valueOf(seq));
				cmdType="4";
				setCarStates(cmdType);
				mTvDoor.setText("关闭中");
                mTvDoor.setVisibility(View.VISIBLE);
                mSwhDoor.setisOnLoading(true);
				break;
				
			// Car-window close sends "E", matched later by "E_ACK".
			case R.id.swh_magicbox_carwd:
				CarStatesSingleton.getInstance().setCarwd_close_seq(String.valueOf(seq));
				cmdType="E";
				setCarStates(cmdType);
				mTvCarWd.setText("关闭中");
                mTvCarWd.setVisibility(View.VISIBLE);
                mSwhCarWd.setisOnLoading(true);
				break;
				
			// Skylight close sends "6", matched later by "6_ACK".
			case R.id.swh_magicbox_skywd:
				CarStatesSingleton.getInstance().setSkywd_close_seq(String.valueOf(seq));
				cmdType="6";
				setCarStates(cmdType);
				mTvSkyWd.setText("关闭中");
                mTvSkyWd.setVisibility(View.VISIBLE);
                mSwhSkyWd.setisOnLoading(true);
				break;
			}
			
		}

		/**
		 * Shows a toast saying the feature is unavailable; no command is sent and no label or
		 * loading state changes.
		 */
		@Override
		public void onFail(View v) {
			ToastUtil.show(MagicBoxActivityTmp.this, "该功能不能使用");
		}
		
	}
	
	/**
	 * Seeds the controls from the cached "CarStates" JSON under DataMgr.mUserID, parsed with Gson
	 * into CarStates. Each non-null statelist entry is matched by its type string, and only the
	 * switches whose type appears are marked usable.
	 */
	public void resetView()
	{
		JSONObject contentJson = ACache.get(ProxyApplication.getAppContext(), DataMgr.mUserID)
				.getAsJSONObject("CarStates");
		// With no cached snapshot, nothing here changes, so views keep their layout defaults.
		if (contentJson!=null) {
			Gson gson = new Gson();
			CarStates mCarState = gson.fromJson(contentJson.toString(), CarStates.class);
        for (int i = 0; i < mCarState.statelist.size(); i++) {
		if (mCarState.statelist.get(i)!=null) {
			if ("st_door".equals(mCarState.statelist.get(i).type)) {
				// Only the exact string "1" counts as open; any other state, including null, shows
				// the switch closed.
				mSwhDoor.setisOpen("1".equals(mCarState.statelist.get(i).state));
				mSwhDoor.setisCanUse(true);
			}
			if ("st_carwindow".equals(mCarState.statelist.get(i).type)) {
				mSwhCarWd.setisOpen("1".equals(mCarState.statelist.get(i).state));
				mSwhCarWd.setisCanUse(true);
			}
			if ("st_skylight".equals(mCarState.statelist.get(i).type)) {
				mSwhSkyWd.setisOpen("1".equals(mCarState.statelist.get(i).state));
				mSwhSkyWd.setisCanUse(true);
			}
			if ("st_ac".equals(mCarState.statelist.get(i).type)) {
				mSwhKongtiao.setisOpen("1".equals(mCarState.statelist.get(i).state));
				mSwhKongtiao.setisCanUse(true);
			}
			// The run state sets the pressed and clickable flags of the two engine buttons in
			// opposite pairs, so only the button that changes the current state can be tapped. For
			// example, state "1" leaves only shutdown clickable.
			if ("st_run".equals(mCarState.statelist.get(i).type)) {
				if ("1".equals(mCarState.statelist.get(i).state)) {
					mTvStatus.setText("车辆开启");
					mBtnRun.setPressed(true);
					mBtnShutDown.setPressed(false);
					mBtnRun.setClickable(false);
					mBtnShutDown.setClickable(true);
				}
				else
				{
                    mTvStatus.setText("停车熄火");
                    mBtnRun.setPressed(false);
                    mBtnShutDown.setPressed(true);
                    mBtnRun.setClickable(true);
                    mBtnShutDown.setClickable(false);
				}
			}
		}
		}
		}
	}
	
	
	/**
	 * Empty implementation; view updates on this screen come from the broadcast receiver instead.
	 */
	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
	}

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        TitleBarFactory.setGreenBackgroundRightTextTitleBar(this, titleBar, "车辆控制");
        // The settings action opens MagicSettingActivity on top of this screen.
        ImageView view = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.magicbox_setting_selector) {
            @Override
            public void performAction(View view) {
                Intent magicbox_setting = new Intent(MagicBoxActivityTmp.this,MagicSettingActivity.class);
                MagicBoxActivityTmp.this.startActivity(magicbox_setting);
            }
        });
    }

    /**
     * Engine start sends "A" and stop sends "1". Each stores its own timestamp in the singleton
     * and shows a progress text until "A_ACK" or "1_ACK" arrives. Ring sends "N" with no stored
     * timestamp and no label change.
     */
    @Override
    public void onClick(View v) {
        String cmdType;
        switch (v.getId()){
            case  R.id.btn_magicbox_run:
            long seq =System.currentTimeMillis();
            CarStatesSingleton.getInstance().setRun_seq(String.valueOf(seq));
            cmdType="A";
            setCarStates(cmdType);
            mTvStatus.setText("正在启动..");
                break;
            case  R.id.btn_magicbox_shutdown:
                long seq_close =System.currentTimeMillis();
                CarStatesSingleton.getInstance().setStop_seq(String.valueOf(seq_close));
                cmdType="1";
                setCarStates(cmdType);
            mTvStatus.setText("正在熄火..");
                break;
            case  R.id.btn_magicbox_ring:
                cmdType="N";
                setCarStates(cmdType);
                break;
            case  R.id.btn_magicbox_details:
                Toast.makeText(this,"待开发",Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    @Override
   protected void onDestroy() {
    super.onDestroy();
     // Pairs with the registration done from onCreate through initRegisterBroadcast.
     unregisterReceiver(mPushBroadcastReceiver);
    }
    /**
     * setCarStates 设置车辆运行状态及控制
     * @param cmdType
     */
    public void setCarStates(String cmdType) {
        // Sends the user id, the command code, a fresh millisecond timestamp and this device's
        // JPush registration ID. Acknowledgements are not returned here; the UI settles only when
        // PushBroadcastReceiver passes an ACK string to hideTextView.
        long seq =System.currentTimeMillis();
        String registerid= JPushInterface.getRegistrationID(mContext);
        HttpProtocolFactory.getInstance(mContext)
                .magicSetCarState(userId, cmdType, String.valueOf(seq), registerid);
}
    // 注册广播
    private void initRegisterBroadcast() {
        mPushBroadcastReceiver = new PushBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Must match the action string compared in onReceive.
        intentFilter.addAction("action.magincbox.msg");
        registerReceiver(mPushBroadcastReceiver, intentFilter);
    }

    /**
     * Receives command acknowledgements as broadcasts and forwards the Cmd_Record extra to
     * hideTextView.
     */
    private class PushBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            Log.d("devuser","reseiver");
            // The filter already limits delivery to this action; the check also covers intents
            // that reach onReceive some other way.
            if ("action.magincbox.msg".equals(action)) {
                String cmdAck = intent.getStringExtra("Cmd_Record");
                // Only the Cmd_Record extra drives the UI; an intent without it leaves every view
                // unchanged.
                if (null != cmdAck) {
                    hideTextView(cmdAck);
                }

                CarStates carStatesEntity = (CarStates) intent.getSerializableExtra("magicboxstates");
                String cmdListentity = intent.getStringExtra("magicboxcmdlist");
            }
        }
    }

    /**
     * Maps each pair of acknowledgement strings to one control, clears its in-progress label and
     * loading flag, then sets the final state. For example, "5_ACK" hides the car-window label,
     * stops loading and sets the switch open. Strings that match no pair are ignored.
     */
    private void  hideTextView(String cmd){

        if ("D_ACK".equals(cmd)||"4_ACK".equals(cmd)) {
            mTvDoor.setVisibility(View.INVISIBLE);
            mSwhDoor.setisOnLoading(false);
            if ("D_ACK".equals(cmd)) {
                mSwhDoor.setisOpen(true);
            }
            else
            {
                mSwhDoor.setisOpen(false);
            }
        }
        else if ("E_ACK".equals(cmd)||"5_ACK".equals(cmd)) {
            mTvCarWd.setVisibility(View.INVISIBLE);
            mSwhCarWd.setisOnLoading(false);
            if ("5_ACK".equals(cmd)) {
                mSwhCarWd.setisOpen(true);
            }
            else
            {
                mSwhCarWd.setisOpen(false);
            }
        }
        else if ("F_ACK".equals(cmd)||"6_ACK".equals(cmd)) {
            mTvSkyWd.setVisibility(View.INVISIBLE);
            mSwhSkyWd.setisOnLoading(false);
            if ("F_ACK".equals(cmd)) {
                mSwhSkyWd.setisOpen(true);
            }
            else
            {
                mSwhSkyWd.setisOpen(false);
            }
        }
        else if ("A_ACK".equals(cmd)||"1_ACK".equals(cmd)) {
            mTvSkyWd.setVisibility(View.INVISIBLE);
            mSwhSkyWd.setisOnLoading(false);
            if ("A_ACK".equals(cmd)) {
                    mBtnRun.setPressed(true);
                    mBtnShutDown.setPressed(false);
                mBtnRun.setClickable(false);
                mBtnShutDown.setClickable(true);
                mTvStatus.setText("车辆开启");
                }
                else
                {
                    mBtnRun.setPressed(false);
                    mBtnShutDown.setPressed(true);
                mBtnRun.setClickable(true);
                mBtnShutDown.setClickable(false);
                    mTvStatus.setText("停车熄火");
                }
        }
    }
}
