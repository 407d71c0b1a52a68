/*
 * Lets the user choose a sex or skip it. Boy stores "1" and girl stores "0" in the shared
 * complete-user-info object, and every path opens CompleteCarInfoActivity. The activity registers
 * with ViewMgr only so that EXIT_SYSTEM can finish it.
 */
package com.lanravik.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;

@ContentView(R.layout.activity_sex_info)
public class SelectSexActivity extends Activity implements BaseViewCallBack {
	@ViewInject(R.id.img_sex_boy)
	private TextView mTvBoy;
	@ViewInject(R.id.img_sex_girl)
	private TextView mTvGirl;
	@ViewInject(R.id.tv_skip)
	private TextView mTvSkip;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ViewUtils.inject(this);
		ViewMgr.getIns().RegisterView(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		ViewMgr.getIns().UnRegisterView(this);
		super.onDestroy();
	}

	private void initViews() {
	}

	@OnClick(R.id.img_back)
	private void onClickBack(View view) {
		finish();
	}
	
	@OnClick({R.id.tv_skip,R.id.img_sex_boy,R.id.img_sex_girl})
	private void OnClickView(View view){
		switch (view.getId()) {
		case R.id.tv_skip:
			// Skip opens the next screen only while its view is enabled, and it leaves the stored
			// sex unchanged.
			if (mTvSkip.isEnabled()) {
				startActivity(new Intent(this, CompleteCarInfoActivity.class));
			}
			break;
		case R.id.img_sex_boy:
			// The sex is stored as a string. This activity stays on the back stack behind
			// CompleteCarInfoActivity.
			DataMgr.getIns().getUserData().getCompleteUserInfo().setSex("1");
			startActivity(new Intent(context, CompleteCarInfoActivity.class));
			break;
		case R.id.img_sex_girl:
			DataMgr.getIns().getUserData().getCompleteUserInfo().setSex("0");
			startActivity(new Intent(context, CompleteCarInfoActivity.class));
			break;
		}
	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		if (szCmd == ViewMgr.EXIT_SYSTEM) {
			finish();
		}
	}
}
