/*
 * Shows a small tip screen whose window is sized to fixed dialog dimensions from resources and
 * which closes when the tv_iknown text is tapped.
 */
package com.lanravik.found.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.R;

public class TipDialogActivity extends Activity implements View.OnClickListener {

	private TextView mKnown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tip_dialog);
		mKnown = (TextView) findViewById(R.id.tv_iknown);
		mKnown.setOnClickListener(this);

		// getDimension returns pixels as a float, which the int casts truncate; the new width and
		// height only apply once the attributes are set back on the window.
		ViewGroup.LayoutParams lp = getWindow().getAttributes();// 获得当前窗体对象
		lp.width = (int) getResources().getDimension(R.dimen.dialog_width);// 设置窗体宽度
		lp.height = (int) getResources().getDimension(R.dimen.dialog_heith);// 设置窗体高度
		getWindow().setAttributes((WindowManager.LayoutParams) lp);// 设置生效
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tip_dialog, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only tv_iknown is registered with this listener, so the default branch does nothing.
		switch (v.getId()) {
		case R.id.tv_iknown:
			finish();
			break;
		default:
			break;
		}
	}

}
