/*
 * Hosts the recorder screen as two swipeable tabs, a remote mirror page and a local playback page,
 * with one shared edit button in the header. The button follows whichever HandledFragment
 * setSelectedFragment last reported, either from a page change or from the fragment's own onStart.
 * Clicking it forwards to that fragment and relabels the button from the returned flag, and
 * ViewCenter events reset, show or hide it. Leaving while MirrorRemoteFragment.mIp holds an
 * address first asks the device to switch its SD card back to recording. A blocking dialog stays
 * up until UpdateViews reports success or failure, and its dismissal finishes the activity.
 */
package com.lanravik.imhereobdsmartbox.record;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.IPCam.HttpProtocolFactory;
import com.lanravik.imhereobdsmartbox.record.IPCam.ViewCenter;
import com.lanravik.imhereobdsmartbox.record.adapter.MyViewPagerAdapter;
import com.lanravik.imhereobdsmartbox.record.db.DBService;
import com.lanravik.imhereobdsmartbox.record.manager.ShareManager;
import com.lanravik.imhereobdsmartbox.record.utils.FileUtils;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.lanravik.imhereobdsmartbox.record.view.ExitRecordDialog;
import com.lanravik.imhereobdsmartbox.record.view.IObserver;
import com.lanravik.imhereobdsmartbox.record.view.PagerSlidingTabStrip;
import com.lanravik.imhereobdsmartbox.record.view.RecordViewCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;

/**
 * 记录仪页（TAB页面，镜像页+本地回放页）
 */
public class CarRecordActivity extends BaseFragmentActivity implements
		RecordViewCallBack, IObserver, View.OnClickListener, ViewPager.OnPageChangeListener,
		HandledInterface {

	private static final String TAG = "CarRecordActivity";

	/**
	 * Order matters: position 0 is the mirror page and 1 is local playback, and onPageSelected
	 * casts the entry at the selected position to HandledFragment.
	 */
	private List<Fragment> fragmentList;
	private MyViewPagerAdapter mFragmentAdapter;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip viewPageTab;
	private ImageView mBackIv;
	private TextView mEditTv;

	private Context mContext;
	private ExitRecordDialog mExitDialog;
	private HandledFragment mHandedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout id is passed to the base class's onCreate; the views below are then looked up
		// by id in it.
		super.onCreate(savedInstanceState, R.layout.activity_record_car);
		mContext = this;
		mBackIv = (ImageView) findViewById(R.id.iv_left_back);
		mBackIv.setOnClickListener(this);
		mEditTv = (TextView) findViewById(R.id.tv_edit_operate);
		mEditTv.setOnClickListener(this);
		// Stays hidden until the selected fragment or a TAG_SHOW_EDIT_BUTTON event asks for it.
		mEditTv.setVisibility(View.GONE);

		mViewPager = (ViewPager) findViewById(R.id.record_view_pager);
		viewPageTab = (PagerSlidingTabStrip) findViewById(R.id.vp_tab_select);
		fragmentList = new ArrayList<>();
		MirrorRemoteFragment mirRF = new MirrorRemoteFragment();
		fragmentList.add(mirRF);
		LocalRecordFragment recRF = new LocalRecordFragment();
		fragmentList.add(recRF);

		mFragmentAdapter = new MyViewPagerAdapter(getSupportFragmentManager(),
				fragmentList);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOffscreenPageLimit(0);
		viewPageTab.setViewPager(mViewPager);
		viewPageTab.setOnPageChangeListener(this);

		DBService.getInstance(mContext);
		// Registers for update() callbacks; onDestroy removes the observers.
		ViewCenter.getInstance(mContext).registerObserver(this);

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
		// The cast requires every tab fragment to extend HandledFragment; the label reads cancel
		// while the fragment is in edit mode, and visibility follows isShowEdit.
		setSelectedFragment((HandledFragment) fragmentList.get(position));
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
			// An empty mIp means no device address is held, so the screen closes at once;
			// otherwise the exit goes through the dialog and the SD card switch, the same as
			// onBackPressed.
			if (TextUtils.isEmpty(MirrorRemoteFragment.mIp)) {
				finish();
			} else {
				showExitDialog();
			}
		} else if (v.getId() == R.id.tv_edit_operate) {
			// mHandedFragment stays null until a page is selected or a visible fragment reaches
			// onStart.
			if (mHandedFragment != null) {
				// True means the fragment entered edit mode, so the label becomes cancel; false
				// returns it to edit.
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
	public void onBackPressed() {
		if (TextUtils.isEmpty(MirrorRemoteFragment.mIp)) {
			finish();
		} else {
			showExitDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the observer registrations, then clears the share manager and both image loader
		// caches, so the loaded images are not kept after this screen closes.
		ViewCenter.getInstance(mContext).removeAllObserver();
		ShareManager.clearManager();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		super.onDestroy();
	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		// Both outcomes close the dialog, and its dismiss listener then finishes the activity, so
		// leaving does not depend on the switch succeeding.
		if (szCmd == KeyConstants.SWITCH_SD_TO_RECORD_SUCCESS) {
			LogTool.e(TAG, "switch sd to record success");
			cancelExitDialog();
		} else if (szCmd == KeyConstants.SWITCH_SD_TO_RECORD_FAIL) {
			LogTool.e(TAG, "switch sd to record fail");
			cancelExitDialog();
		}
	}

	@Override
	public void update(int tag, Object params) {
		// After a download, share or confirmed delete the label returns to edit; hiding the button
		// also resets the label so that it reads correctly when shown again.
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

	private void showExitDialog() {
		if (mExitDialog == null) {
			// A new dialog is built for each exit attempt after a previous one was cleared; it
			// cannot be cancelled by the user, so only cancelExitDialog, driven by UpdateViews,
			// closes it.
			mExitDialog = new ExitRecordDialog(mContext);
			mExitDialog.setMessage(mContext.getResources().getString(
					R.string.record_existing_tip));
			mExitDialog.show();
			mExitDialog.setCancelable(false);
			mExitDialog.setOnDismissListener(mExitDismissListener);
		} else {
			mExitDialog.show();
		}
		// The command is sent each time the dialog is shown, with this activity as the
		// RecordViewCallBack that receives the result in UpdateViews.
		HttpProtocolFactory.getInstance(mContext).switchSDCardToRecord(
				MirrorRemoteFragment.mIp, this);
	}

	private void cancelExitDialog() {
		if (mExitDialog != null && mExitDialog.isShowing()) {
			try {
				mExitDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The field is cleared even if dismiss throws, so the next showExitDialog builds a
				// fresh dialog.
				mExitDialog = null;
			}
		}
	}

	/**
	 * Any dismissal of the exit dialog ends the activity.
	 */
	private final DialogInterface.OnDismissListener mExitDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			finish();
		}
	};

}
