/*
 * Turns new-message sound on or off by setting the notification stream volume to its maximum or to
 * zero. The checkbox starts checked when that volume is non-zero, and later toggles go straight to
 * AudioManager.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.imhereobdsmartbox.R;

public class NewMsgSoundActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.all_day_checkbox)
	private CheckBox chkBox;
	@ViewInject(R.id.fortify_open_back)
	private CheckBox fortify_open_back;

	private AudioManager am;
	
	@OnClick(2131230980)
	private void onBackclick(View v) {
		NewMsgSoundActivity.this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_msg_sound);
		ViewUtils.inject(this);
		
		// The listener is attached after the initial setChecked, so showing the current volume
		// does not change it.
		am = (AudioManager) getSystemService(AUDIO_SERVICE);
		int volSize = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		if(volSize != 0)
			chkBox.setChecked(true);
		else
			chkBox.setChecked(false);
		chkBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Flag 0 asks for no volume panel and no feedback sound. Example: with a stream maximum of
		// 7 and a current volume of 3, the box starts checked. Unchecking sets the volume to 0,
		// and checking again sets it to 7, not back to 3.
		if(isChecked)
			am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
		else
			am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
	}
}
