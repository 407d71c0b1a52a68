/*
 * Changes the account password and then signs the user out. Save calls changePwd, which validates
 * both fields through checkNewPwd and sends the current and new passwords to the server. A
 * successful reply in UpdateViews starts a logout request. A successful logout clears the stored
 * password, opens the login screen and closes the main screen. The checkbox switches both fields
 * between masked and visible text.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.views.LoginAct;
import com.lanravik.views.MainActivity;
import com.lanravik.views.ViewMgr;
import com.zenvonex.tools.CommonUtils;
import com.zenvonex.tools.RegisterUtil;
import com.zenvonex.tools.StringUtils;
import com.zenvonex.tools.ToastUtil;

/**
 * 设置密码
 */
@ContentView(R.layout.activity_set_password)
public class SetPassword extends Activity implements BaseViewCallBack {
	/**
	 * Both fields are read trimmed, so leading or trailing spaces never reach the checks or the
	 * server.
	 */
	@ViewInject(R.id.more_pwd_new) EditText mNewPasswordEdit;
	@ViewInject(R.id.more_pwd_current) EditText mCurrentPasswordEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewMgr.getIns().RegisterView(this);
		ViewUtils.inject(this);
	}

	@Override
	protected void onDestroy() {
		ViewMgr.getIns().UnRegisterView(this);
		super.onDestroy();
	}
	
	/**
	 * 验证新密码是否正确
	 */
	public boolean checkNewPwd(){
		boolean bCheckOk = false;
		String strPwd = mNewPasswordEdit.getText().toString().trim();
		String strPwd1 = mCurrentPasswordEdit.getText().toString().trim();
		if(StringUtils.isInputPwd(strPwd)&&StringUtils.isInputPwd(strPwd1)){
			CommonUtils.hideImputMethode(this);
			if(RegisterUtil.isPwdPattern(strPwd) && RegisterUtil.isPwdPattern(strPwd1) ){
				bCheckOk = true;
			}else{
				Toast.makeText(this, getResources().getString(R.string.register_pwd_pattern), Toast.LENGTH_SHORT).show();
			} 
		}else{
			Toast.makeText(this, getResources().getString(R.string.main_pwd_length_limit), Toast.LENGTH_SHORT).show();
		}
		return bCheckOk;
	}
	
	/**
	 * 修改密码
	 */
	public void changePwd(){
		boolean bCheckOk = checkNewPwd();
		if(bCheckOk){
			CommonUtils.hideImputMethode(this);
			String strPwd = mCurrentPasswordEdit.getText().toString().trim();
			String strNewPwd = mNewPasswordEdit.getText().toString().trim();
			// The arguments go in this order: current password first, then new password.
			HttpProtocolFactory.getIns().modifyUserPwd(strPwd,strNewPwd,this);
		}
	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		if(szCmd == ViewMgr.MODIFYUSERPWD_RESULT){
			// A failed request (wParam 1) or lParam 9083 is an error; anything else is success and
			// triggers a logout.
			if(Integer.valueOf(wParam.toString()) != 0 || Integer.valueOf(lParam.toString()) == 9083){
				ToastUtil.show(SetPassword.this, getString(R.string.change_error));
			}else{
				Toast.makeText(this, getResources().getString(R.string.change_success), Toast.LENGTH_SHORT).show();
				HttpProtocolFactory.getIns().logout(this);
				finish();
			}
		}else if (szCmd == ViewMgr.LOGOUT_RESULT) {
			// Here wParam is cast to Boolean, unlike the Integer parsing used for the password
			// reply.
			if ((Boolean) wParam) {
				// Empties the saved login password, since it no longer matches the account.
				DataMgr.getIns().saveLoginPwd2Xml("");
				Intent intent = new Intent(SetPassword.this,
						LoginAct.class);
				startActivity(intent);
				// MainActivity.acivity is a static reference, so it is checked for null before it
				// is finished.
				if (MainActivity.acivity != null) {
					MainActivity.acivity.finish();
				}
				finish();
				return;
			} else {
				Toast.makeText(this, getString(R.string.logout_fialed), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	@OnClick(R.id.more_btn_save)
	private void onClickSave(View v){
		changePwd();
	}
	
	
	@OnClick(R.id.more_displaypassword)
	private void onClickDisplayPassword(View v){
		CheckBox checkBox = (CheckBox)v;
		// When checked, both passwords show as plain text; when unchecked, they are masked again.
		if(checkBox.isChecked()){
			mCurrentPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mNewPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else{
			mCurrentPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mNewPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	       
		}
		
	}
	
	@OnClick(2131230823)
	private void onClickBack(View v){
		finish();
	}
}
