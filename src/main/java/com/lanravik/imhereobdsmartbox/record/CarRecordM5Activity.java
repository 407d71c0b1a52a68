/*
 * Recorder screen for the M5 device: the same two-tab layout with M5 fragments, and the shared
 * edit button kept in step with the selected HandledFragment. Back and the header back button
 * finish immediately, with no SD card switch. When the isM5Changed preference is true, onResume
 * starts a reconnect loop. A main-thread Handler message spawns a WiFiThread, which turns Wi-Fi
 * on, looks for a saved network with the device SSID and enables it, posting the message again
 * after 2 s when none is enabled. The mDestroyed flag and the message removal in onDestroy stop
 * the loop, and the preference is deleted on destroy.
 */
package com.lanravik.imhereobdsmartbox.record;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.IPCam.ViewCenter;
import com.lanravik.imhereobdsmartbox.record.adapter.MyViewPagerAdapter;
import com.lanravik.imhereobdsmartbox.record.db.DBService;
import com.lanravik.imhereobdsmartbox.record.manager.ShareManager;
import com.lanravik.imhereobdsmartbox.record.manager.WifiAPManager;
import com.lanravik.imhereobdsmartbox.record.utils.FileUtils;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.lanravik.imhereobdsmartbox.record.utils.SharedPreferencesUtil;
import com.lanravik.imhereobdsmartbox.record.view.ExitRecordDialog;
import com.lanravik.imhereobdsmartbox.record.view.IObserver;
import com.lanravik.imhereobdsmartbox.record.view.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录仪页（TAB页面，镜像页+本地回放页）
 */
public class CarRecordM5Activity extends BaseFragmentActivity implements
		IObserver, View.OnClickListener, ViewPager.OnPageChangeListener, HandledInterface {

	private static final String TAG = "CarRecordM5Activity";
	/**
	 * The only message mHandler handles; each arrival starts one WiFiThread search.
	 */
	private static final int MSG_GET_HIDE_WIFI = 500;

	private List<Fragment> fragmentList;
	private MyViewPagerAdapter mFragmentAdapter;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip viewPageTab;
	private ImageView mBackIv;
	private TextView mEditTv;

	private Context mContext;
	private ExitRecordDialog mExitDialog;
	private WifiAPManager mWiFiAPManager;
	private HandledFragment mHandedFragment;
	/**
	 * Set first in onDestroy and checked in handleMessage, so a retry that is already queued, or
	 * that a running thread posts after destruction, starts no new search.
	 */
	private boolean mDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_record_car);
		mContext = this;
		mBackIv = (ImageView) findViewById(R.id.iv_left_back);
		mBackIv.setOnClickListener(this);
		mEditTv = (TextView) findViewById(R.id.tv_edit_operate);
		mEditTv.setOnClickListener(this);
		mEditTv.setVisibility(View.GONE);

		mViewPager = (ViewPager) findViewById(R.id.record_view_pager);
		viewPageTab = (PagerSlidingTabStrip) findViewById(R.id.vp_tab_select);
		fragmentList = new ArrayList<>();
		// Position 0 is the mirror page and 1 is local playback; onPageSelected casts the entry at
		// the selected position to HandledFragment.
		MirrorRemoteM5Fragment mirRF = new MirrorRemoteM5Fragment();
		fragmentList.add(mirRF);
		LocalRecordM5Fragment recRF = new LocalRecordM5Fragment();
		fragmentList.add(recRF);

		mFragmentAdapter = new MyViewPagerAdapter(getSupportFragmentManager(),
				fragmentList);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOffscreenPageLimit(0);
		viewPageTab.setViewPager(mViewPager);
		viewPageTab.setOnPageChangeListener(this);

		DBService.getInstance(mContext);
		ViewCenter.getInstance(mContext).registerObserver(this);
		// Kept for WiFiThread, which uses it off the main thread.
		mWiFiAPManager = WifiAPManager.getInstance(mContext);

		FileUtils.getInstance().initPath(this);
	}

	/**
	 * 页面切换的回调
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		setSelectedFragment((HandledFragment) fragmentList.get(position));
		// The label reads cancel in edit mode and edit otherwise; visibility follows the
		// fragment's isShowEdit.
		if (mHandedFragment.getIsEdit()) {
			mEditTv.setText(R.string.record_cancel_string);
		} else {
			mEditTv.setText(R.string.record_edit_string);
		}
		if (mHandedFragment.isShowEdit()) {
			mEditTv.setVisibility(View.VISIBLE);
		} else {
			mEditTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	public void setSelectedFragment(HandledFragment selectedFragment) {
		this.mHandedFragment = selectedFragment;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_left_back) {
			finish();
		} else if (v.getId() == R.id.tv_edit_operate) {
			if (mHandedFragment != null) {
				// True means the fragment entered edit mode, so the label switches to cancel.
				boolean flag = mHandedFragment.onWigdetClick();
				if (flag) {
					mEditTv.setText(R.string.record_cancel_string);
				} else {
					mEditTv.setText(R.string.record_edit_string);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// The flag defaults to false, so the loop starts only after true has been stored under
		// this key; it is checked again on every resume.
		boolean isHideSsid = SharedPreferencesUtil.getInstance(mContext)
				.getValue("isM5Changed", false);
		if (isHideSsid) {
			// Sent without delay, so the first search starts as soon as the main looper handles
			// it.
			mHandler.sendEmptyMessage(MSG_GET_HIDE_WIFI);
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Set before the messages are removed, so a thread that posts a retry after this point is
		// still stopped by the check in handleMessage.
		mDestroyed = true;
		mHandler.removeMessages(MSG_GET_HIDE_WIFI);
		ViewCenter.getInstance(mContext).removeAllObserver();
		// Removing the key means a later launch does not reconnect unless true is stored again.
		SharedPreferencesUtil.getInstance(mContext).remove("isM5Changed");
		ShareManager.clearManager();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		super.onDestroy();
	}

	@Override
	public void update(int tag, Object params) {
		if (tag == ViewCenter.TAG_DOWNLOAD_CLICK) {
			mEditTv.setText(R.string.record_edit_string);
		} else if (tag == ViewCenter.TAG_SHARE_ITEM_CLICK) {
			mEditTv.setText(R.string.record_edit_string);
		} else if (tag == ViewCenter.TAG_DELETE_SURE_CLICK) {
			mEditTv.setText(R.string.record_edit_string);
		} else if (tag == ViewCenter.TAG_SHOW_EDIT_BUTTON) {
			mEditTv.setVisibility(View.VISIBLE);
		} else if (tag == ViewCenter.TAG_HIDE_EDIT_BUTTON) {
			mEditTv.setText(R.string.record_edit_string);
			mEditTv.setVisibility(View.GONE);
		}
	}

	/**
	 * 查找记录仪热点并连接，未连接成功则 2 秒后重试
	 */
	private class WiFiThread extends Thread {
		/**
		 * The activity's mHandler, passed in so the thread can clear and post the retry message.
		 */
		private Handler handler;

		public WiFiThread(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			// Wi-Fi is switched on at the start of every attempt, before the configured networks
			// are read.
			mWiFiAPManager.changeWifiState(true);
			List<WifiConfiguration> list = mWiFiAPManager
					.getConfiguredNetworks();
			// Pending retries are dropped before the search, so this attempt alone decides whether
			// another one is scheduled.
			handler.removeMessages(MSG_GET_HIDE_WIFI);
			if (list != null) {
				for (WifiConfiguration i : list) {
					LogTool.d(TAG, "WIFI名称为：" + i.SSID + "  configID == "
							+ i.networkId);
					// Configured SSIDs can be stored wrapped in double quotes, so both forms
					// match; the loop stops at the first match that enableNetwork accepts.
					if (i != null
							&& i.SSID != null
							&& (i.SSID.equals("MSD_carDV_M5") || i.SSID
									.equals("\"MSD_carDV_M5\""))
							&& mWiFiAPManager.enableNetwork(i.networkId, true)) {
						// Returning here schedules no further retry.
						return;
					}
				}
			}
			// If no match was found or enabling failed, the search runs again after 2000 ms. It
			// keeps repeating until a network is enabled or the screen is destroyed.
			handler.sendEmptyMessageDelayed(MSG_GET_HIDE_WIFI, 2000);
		}
	}

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so its
	 * messages, including those posted by WiFiThread, are handled on the main looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_HIDE_WIFI:
				if (mDestroyed) {
					break;
				}
				// Each message starts a new thread, so the network search never runs on the main
				// thread.
				new WiFiThread(this).start();
				break;
			}
		}
	};
}
