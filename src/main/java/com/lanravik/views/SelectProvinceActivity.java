/*
 * Shows the province grid and keeps, in a static field, the StartFrom value of the intent that
 * opened it (1 if absent). Callers launch it through actionstart.
 */
package com.lanravik.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.utils.ProvinceGridView;

@ContentView(R.layout.activity_province_info)
public class SelectProvinceActivity extends Activity {

	@ViewInject(R.id.gridView)
	private ProvinceGridView gridView;

	/**
	 * Static, so other code can read it without a reference to the activity. Each launch
	 * overwrites it.
	 */
	public static int startfrom = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		Intent intent = getIntent();
		startfrom = intent.getIntExtra("StartFrom", 1);
	}

	@OnClick(R.id.img_back)
	private void onClickBack(View view) {
		finish();
	}

	/**
	 * Writes the same "StartFrom" key that onCreate reads.
	 */
	public static void actionstart(Context context, int startfrom) {
		Intent intent = new Intent(context, SelectProvinceActivity.class);
		intent.putExtra("StartFrom", startfrom);
		context.startActivity(intent);
	}
}
