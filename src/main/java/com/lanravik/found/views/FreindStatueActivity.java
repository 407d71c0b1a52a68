/*
 * Shows one friend distress message: the DBPushData passed in the "PushData" extra is copied field
 * by field into four text views, and the back button closes the screen.
 */
package com.lanravik.found.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.data.DBPushData;
import com.lanravik.imhereobdsmartbox.R;

/**
 * 好友求救（S11 消息）详情：好友、电话、事发地点和时间，来自 extra "PushData"。
 */
@ContentView(R.layout.activity_freind_statue)
public class FreindStatueActivity extends Activity {

	@ViewInject(R.id.tv_friend_name)
	private TextView mTvName;
	@ViewInject(R.id.tv_friend_phone)
	private TextView mTvPhone;
	@ViewInject(R.id.tv_friend_address)
	private TextView mTvAddress;
	@ViewInject(R.id.tv_friend_time)
	private TextView mTvTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any field is touched, because it applies the @ContentView layout and
		// fills the @ViewInject fields, which are null until then.
		ViewUtils.inject(this);
		DBPushData data = (DBPushData) getIntent().getSerializableExtra("PushData");
		// When the screen is started without the extra, data is null and the views keep their
		// layout text.
		if (data != null) {
			mTvName.setText(data.friendName);
			mTvPhone.setText(data.friendPhone);
			mTvAddress.setText(data.address);
			mTvTime.setText(data.sysTime);
		}
	}

	@OnClick(R.id.img_back)
	private void onClickBack(View v) {
		finish();
	}
}
