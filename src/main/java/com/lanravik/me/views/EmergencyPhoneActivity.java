/*
 * Lets the user change the emergency phone number. On OK the trimmed input must be non-empty and
 * exactly 11 characters; it is then stored in DataMgr and a user info update is requested. The
 * result comes back through ViewMgr as USERINFO_UPDATE, registered in onCreate and removed in
 * onDestroy, and closes the screen on success or shows an error toast.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.views.ViewMgr;

/**
 * 
 * 类说明：紧急电话修改界面
 *
 */
@ContentView(R.layout.activity_emergency)
public class EmergencyPhoneActivity extends Activity implements BaseViewCallBack{
	
    @ViewInject(R.id.btn_back) private ImageButton mBackIBtn;//返回按钮
	@ViewInject(R.id.et_phone_number_input) private EditText mEtPhoneNumber;
	@ViewInject(R.id.btn_ok) private Button mBtnOk;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		ViewMgr.getIns().RegisterView(this);
	}
	
    @Override
	protected void onResume() {
		super.onResume();
	}
	
    @OnClick(R.id.btn_back)
	private void onClickBack(View v) {
		finish();
	}
    
    // 确定按钮
 	@OnClick(R.id.btn_ok)
 	private void onClickOk(View v) {
 		// 更改紧急电话服务器接口
 		String temp = mEtPhoneNumber.getText().toString().trim();

 		boolean phoneIsNull = false;
 		if (temp == null || (temp != null && temp.equals(""))) {
 			phoneIsNull = true;
 		}
 		// Only the character count is checked, e.g. "12345678901" passes while a 10-character
 		// entry gets the format error toast.
 		if (phoneIsNull) {
 			Toast.makeText(EmergencyPhoneActivity.this,
 					getString(R.string.register_input_phonenumber), Toast.LENGTH_SHORT)
 					.show();
 		}
 		else if (temp.length() != 11)// 手机号长度不为11位，错误
 			Toast.makeText(EmergencyPhoneActivity.this,
 					getString(R.string.phoone_reg_phone_number_error),
 					Toast.LENGTH_SHORT).show();
 		else {
 			// The number is written into DataMgr before the request and stays there whatever the
 			// result, since UpdateViews only finishes or shows a toast.
 			DataMgr.getIns().setEmergencyPhone(temp);
 			HttpProtocolFactory.getIns().updateUserInfo();// 请求服务器修改紧急电话
 		}
 	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		if (szCmd == ViewMgr.USERINFO_UPDATE) {
			// Success is wParam equal to "0"; anything else, null included, shows the error toast
			// and keeps the screen open.
			if (String.valueOf(wParam).equals("0")) {
				finish();
			} else {
				Toast.makeText(EmergencyPhoneActivity.this, getString(R.string.emergency_error), Toast.LENGTH_SHORT).show();
			}
		}		
	}
	
	@Override
	protected void onDestroy() {
		ViewMgr.getIns().UnRegisterView(this);
		super.onDestroy();
	}
}
