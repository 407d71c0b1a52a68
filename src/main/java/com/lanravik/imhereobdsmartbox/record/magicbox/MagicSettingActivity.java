/*
 * Settings screen with a back button and an entry for changing the gesture password. That entry
 * opens GestureEditActivity and passes an extra marking the settings screen as the caller.
 */
package com.lanravik.imhereobdsmartbox.record.magicbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanravik.imhereobdsmartbox.R;

/**
 * 联车魔方设置：修改手势密码
 */
public class MagicSettingActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magicbox_setting);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_magicbox_change_gesture).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_magicbox_change_gesture:
			// 从设置页进入：手势设置页不跳转到校验页，设置完成后也不再打开控制页
			Intent intent = new Intent(this, GestureEditActivity.class);
			// The extra key and value must match exactly what GestureEditActivity looks for,
			// spelling included.
			intent.putExtra("frome", "settingAct");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
