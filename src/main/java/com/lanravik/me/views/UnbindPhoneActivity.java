/*
 * Asks whether to unbind the stored phone number and sends the change to the server. The button
 * opens a confirmation box; unbind blanks the number locally, shows a waiting dialog and calls
 * updateUserInfo. The USERINFO_UPDATE result in UpdateViews then either closes the screen or
 * restores the old number.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.views.CustomDialog;
import com.lanravik.views.ViewMgr;
import com.lanravik.views.WaitingProgressDialog;

@ContentView(R.layout.activity_unbindphone)
public class UnbindPhoneActivity extends Activity implements BaseViewCallBack {

	private WaitingProgressDialog wait = null;
	private String mOldNum;
	
	@ViewInject(R.id.tv_step2_2)
	private TextView mUnbindHit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Paired with UnRegisterView in onDestroy; the prompt shows the current number from
		// DataMgr.
		ViewMgr.getIns().RegisterView(this);
		mUnbindHit.setText(Html.fromHtml("<font color=#666666>是否解除和手机</font>(<font color=#246af3>"
				+ DataMgr.getIns().getPhoneNum()
				+ "</font>)<font color=#666666>的绑定</font>"));
	}

	@Override
	protected void onDestroy() {
		destroyDialog();
		ViewMgr.getIns().UnRegisterView(this);
		super.onDestroy();
	}

	@OnClick(R.id.btn_unbindphone)
	private void onClickUnbind(View view) {
		CustomDialog.unBindPhoneBox(this);
	}

	public void unbind() {
		// The null check on wait stops a second call from sending again while a request is
		// pending; destroyDialog nulls it once the result arrives.
		if (wait == null) {
			wait = new WaitingProgressDialog(this, R.style.WaitingDialog);
			wait.setContentView(R.layout.progress_bg);
			wait.getWindow().getAttributes().gravity = Gravity.CENTER;
			wait.setMessage(getString(R.string.unbinding_phone));
			wait.showOne();
			
			// The number is replaced with a single space, and the previous value is kept in
			// mOldNum so it can be rolled back.
			mOldNum = DataMgr.getIns().setPhoneNum(" ");
			HttpProtocolFactory.getIns().updateUserInfo();			
		}
	}
	
	private void destroyDialog(){
		if( wait != null ){
			wait.dismiss();
			wait = null;
		}
	}

	@OnClick(R.id.img_title_left)
	private void onClickBack(View view) {
		finish();
	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		if (szCmd == ViewMgr.USERINFO_UPDATE) {
			// String.valueOf makes both Integer 0 and "0" count as success; on failure the old
			// number is put back only if a non-empty one was saved.
			if(String.valueOf(wParam).equals("0")){
				Toast.makeText(this, getString(R.string.unbinding_phone_succ), Toast.LENGTH_SHORT).show();
				finish();
			}
			else{
				if(mOldNum != null && !mOldNum.equals("")){
					DataMgr.getIns().setPhoneNum(mOldNum);
					Toast.makeText(this, getString(R.string.unbinding_phone_failed), Toast.LENGTH_SHORT).show();
				}
			}
			destroyDialog();
		}
	}
}
