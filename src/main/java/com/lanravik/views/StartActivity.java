/*
 * Acts as the launch screen. It starts login through LoginLogic.init and waits for LOGIN_RESULT
 * from ViewMgr. After a one-second delay it opens MainActivity on success or LoginAct on failure,
 * then finishes itself. It also forwards resume and pause to JPush, and turns the back key into an
 * exit prompt.
 */
package com.lanravik.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.CarData;
import com.lanravik.data.Carinfo;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;
import com.lanravik.logic.LoginLogic;

@ContentView(R.layout.activity_start)
public class StartActivity extends Activity implements BaseViewCallBack {
	@ViewInject(R.id.start_layout)
	private View mView;
	public static Carinfo carInfo = new Carinfo();
	private CarData.CarInfo mMyCarInfo = new CarData.CarInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Registering before LoginLogic.init lets a login result notified from init onward reach
		// UpdateViews.
		ViewMgr.getIns().RegisterView(this);
		LoginLogic.init(this);
		LogTool.saveLogToFile(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		ViewMgr.getIns().UnRegisterView(this);
		super.onDestroy();
	}

	@Override
	public void UpdateViews(final int szCmd, Object wParam, Object lParam) {
		switch (szCmd) {
		case ViewMgr.LOGIN_RESULT:
			// Only 0 counts as success and 1 to 5 count as failure. Any other value is ignored,
			// which leaves this screen open.
			switch ((Integer) wParam) {
			case 0:
				loginResult(true);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				loginResult(false);
				break;
			}
			break;
		}
	}

	private void loginResult(final boolean bLoginSuccess) {
		// Posting to the layout view runs the block on the main thread after 1000 ms.
		mView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 等待期间已确认退出（exitSystemPrompt 关闭了启动页）：不再打开下一个界面
				if (isFinishing()) {
					return;
				}
				if (bLoginSuccess) {
					startActivity(new Intent(StartActivity.this,
							MainActivity.class));
				} else {
					startActivity(new Intent(StartActivity.this,
							LoginAct.class));
				}
				Log.e("janedoe", "loginResult bLoginSuccess = " + bLoginSuccess);
				finish();
			}
		}, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CustomDialog.exitSystemPrompt(this);
		}
		// Returning true consumes every key. Back only shows the prompt and does not finish here.
		return true;
	}
}
