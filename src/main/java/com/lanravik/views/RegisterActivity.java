/*
 * Runs one screen for either account registration or binding a phone number for a third-party
 * account, chosen by the FLAG_VIEW intent extra. Tapping the send link checks the phone number,
 * requests a code through HttpProtocolFactory and starts a 60-second countdown on a background
 * thread. That thread posts label updates through mHandlerTime and finally messages mHandler to
 * bring the link back. The main button checks the password, captcha and phone, then sends
 * registUser or bindUserInfoForThird with this activity as the callback. Server results come back
 * through UpdateViews, which ViewMgr only calls while the activity is registered, from onCreate
 * until onDestroy.
 */
package com.lanravik.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zenvonex.tools.StringUtils;

@ContentView(R.layout.activity_register_act)
public class RegisterActivity extends Activity implements BaseViewCallBack {

	@ViewInject(R.id.register_phoneNumber)private EditText mEditPhoneNumber;
	@ViewInject(R.id.register_captcha)private EditText mEditCaptcha;
	@ViewInject(R.id.register_pwd)private EditText mEditPwd;
	@ViewInject(R.id.btn_register)private Button btnRegister;
	@ViewInject(R.id.img_delete)private ImageView mImgDelete;
	@ViewInject(R.id.tv_register)private TextView mRegisterTitle;
	@ViewInject(R.id.tv_sendCaptcha)private TextView mTvSendCaptcha;
	@ViewInject(R.id.img_back)private ImageView mImgBack;
	@ViewInject(R.id.tv_time_show)private TextView tv_time;
	/**
	 * Created in onCreate, so it is bound to the main thread. Every countdown label update is
	 * posted to it, which keeps the background thread from touching the view directly.
	 */
	private Handler mHandlerTime = null;
	/**
	 * Shared between the countdown thread and the label runnables. It is reset to 60 on each
	 * accepted send request.
	 */
	private int time = 60;
	private String phoneNumber = "";
	private String pwd;
	/**
	 * Stays 1 when the intent has no extras. It decides both the screen titles and which request
	 * onClickRegister sends.
	 */
	private int flag = 1;// 1:注册;其他:第三方账号绑定
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			mTvSendCaptcha.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.GONE);
		}	
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before getIntentFlag and initViews, because both use the injected view fields.
		ViewUtils.inject(this);
		// Without this registration, REGISTER_RESULT, BINDUSERINFO_FOR_THIRD and EXIT_SYSTEM would
		// never reach UpdateViews.
		ViewMgr.getIns().RegisterView(this);
		getIntentFlag();
		initViews();
		mHandlerTime = new Handler();
	}
	
	private void getIntentFlag(){
		Intent intent = getIntent();
		// If extras exist but carry no FLAG_VIEW, Bundle.getInt returns 0. That makes flag 0, and
		// the screen switches to binding mode.
		if (intent.getExtras() != null) {
			flag = intent.getExtras().getInt("FLAG_VIEW");
		}
		if (flag == 1) {
			mRegisterTitle.setText("注册");
			btnRegister.setText("注册");
		}else{
			mRegisterTitle.setText("手机号绑定");
			btnRegister.setText("绑定");
		}
	}

	private void initViews() {
		mEditPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null) {
					// INVISIBLE rather than GONE keeps the icon's space, so the layout does not
					// shift while typing.
					showAccountDelBtn(s.length() > 0 ? true : false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showAccountDelBtn(boolean bShow) {
		mImgDelete.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
	}

	@OnClick(R.id.tv_sendCaptcha)
	private void onClickSendCaptcha(View view){
		// Trimmed, so surrounding spaces do not count toward the 11-character rule below.
		phoneNumber = mEditPhoneNumber.getText().toString().trim();
		boolean bWrongAccount;
		if (phoneNumber == null || (phoneNumber != null && phoneNumber.equals(""))) {
			bWrongAccount = true;
		} else {
			bWrongAccount = false;
		}
		if (bWrongAccount) {
			Toast.makeText(this, getString(R.string.register_input_phonenumber), Toast.LENGTH_SHORT).show();
		}else{
			// Exactly 11 characters are required here. A 10- or 12-character entry only shows the
			// error toast.
			if (phoneNumber.length() != 11) {
				Toast.makeText(this, getString(R.string.phoone_reg_phone_number_error), Toast.LENGTH_SHORT).show();
			}else {
				// 获取验证码
				HttpProtocolFactory.getIns(this).getMbValidCode(phoneNumber, "0");
				// Hiding the link during the countdown stops a second request until mHandler
				// restores it.
				mTvSendCaptcha.setVisibility(View.GONE);
				tv_time.setVisibility(View.VISIBLE);
				Toast.makeText(this, getString(R.string.register_send_captcha), Toast.LENGTH_LONG).show();
				time = 60;
				// Each pass decrements time, posts a label update, then sleeps one second.
				// Starting from 60, the first label reads 59秒, and after 60 passes time reaches 0
				// and the loop ends. Each posted runnable reads time when it runs, not when it was
				// posted.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						while (time > 0) {
							time--;
							mHandlerTime.post(new Runnable() {
								@Override
								public void run() {
									tv_time.setText(time + "秒");
								}
							});
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							// On the last pass this sends the message that swaps the label back to
							// the send link.
							if (time == 0) {
								mHandlerTime.removeCallbacks(this);
								mHandler.sendEmptyMessage(1);
							}
						}
						
					}
				}).start();
			}
		}
	}
	
	@OnClick(R.id.btn_register)
	private void onClickRegister(View view) {
		// The password is kept in the field because UpdateViews stores it in the user data after a
		// successful result.
		pwd = mEditPwd.getText().toString();
		String captcha = mEditCaptcha.getText().toString();
		// This value is not trimmed, unlike in onClickSendCaptcha.
		phoneNumber = mEditPhoneNumber.getText().toString();
		boolean bwrongPwd, bWrongCaptcha;
		if (pwd == null || (pwd != null && pwd.equals(""))) {
			bwrongPwd = true;
		} else {
			bwrongPwd = false;
		}
		if (captcha == null || (captcha != null && captcha.equals(""))) {
			bWrongCaptcha = true;
		} else {
			bWrongCaptcha = false;
		}
		// The checks run in a fixed order: empty password, password format via
		// StringUtils.isInputPwd, empty captcha, then phone length. Only the first failure shows a
		// toast, and a request is sent only when all of them pass.
		if (bwrongPwd) {
			Toast.makeText(this,getString(R.string.password_cannot_null),Toast.LENGTH_SHORT).show();
		} else if (!StringUtils.isInputPwd(pwd)) {
			Toast.makeText(this,getString(R.string.main_pwd_length_limit), Toast.LENGTH_SHORT).show();
		} else if (bWrongCaptcha) {
			Toast.makeText(this,getString(R.string.captcha_cannot_null), Toast.LENGTH_SHORT).show();
		} else if (phoneNumber != null&& phoneNumber.length() >= 11) {
			if (flag == 1) {
				HttpProtocolFactory.getIns().registUser(phoneNumber, pwd, captcha,this);
			} else {
				HttpProtocolFactory.getIns().bindUserInfoForThird(phoneNumber,captcha, pwd, this);
			}
		} else {
			Toast.makeText(this,getString(R.string.phonenum_null), Toast.LENGTH_SHORT).show();
		}
	}
	
	@OnClick(R.id.img_delete)
	private void onClickDel(View view) {
		if (view.getId() == R.id.img_delete) {
			mEditPhoneNumber.setHint(getResources().getString(R.string.register_input_phonenumber));
			mEditPhoneNumber.setText("");
		} 
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering stops ViewMgr from calling into this activity after it is destroyed.
		ViewMgr.getIns().UnRegisterView(this);
		super.onDestroy();
	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		// wParam is cast to Integer, so any other type throws here. Status 0 means success, 1
		// means failure with a numeric code in lParam, and 2 means a connection error. Any other
		// status does nothing.
		if (szCmd == ViewMgr.REGISTER_RESULT) {// 注册返回
			switch ((Integer) wParam) {
			case 0:
				// The typed password is saved into the shared user data before
				// PersonalInofActivity opens. This screen is not finished, so back returns to it.
				DataMgr.getIns().getUserData().getData().setSzPassword(pwd);
				startActivity(new Intent(this, PersonalInofActivity.class));
				break;
			case 1://注册失败，提示错误信息
				String msg;
				// lParam must parse as an integer, or Integer.valueOf throws. 9080 selects
				// captcha_error, 9081 selects phone_num_error, 9084 selects phone_num_no_register,
				// and any other code selects param_error.
				int code = Integer.valueOf(lParam.toString());
				if (code == 9080) {
					msg = getString(R.string.captcha_error);
				} else if (code == 9081) {
					msg = getString(R.string.phone_num_error);
				} else if (code == 9084) {
					msg = getString(R.string.phone_num_no_register);
				}else{
					msg = getString(R.string.param_error);
				}
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				break;
			case 2://网络连接错误
				Toast.makeText(this, getString(R.string.connect_err), Toast.LENGTH_LONG).show();
				break;
			}
		} else if (szCmd == ViewMgr.BINDUSERINFO_FOR_THIRD) {// 第三方绑定
			switch ((Integer) wParam) {
			case 0://绑定成功
				// A status of 0 carrying 9080 is still shown as a captcha error. A null lParam
				// becomes "null" through String.valueOf, so it falls through to the success
				// branch.
				if (String.valueOf(lParam).equals("9080")) {
					Toast.makeText(this, getString(R.string.captcha_error),Toast.LENGTH_SHORT).show();
				}else{
					DataMgr.getIns().getUserData().getData().setSzPassword(pwd);
					DataMgr.getIns().getUserData().getData().setSzPhoneNumber(phoneNumber);
					Intent intent = new Intent(this, CompleteCarInfoActivity.class);
					// The BACK_MAINACTIVITY extra is passed as true to CompleteCarInfoActivity.
					intent.putExtra("BACK_MAINACTIVITY", true);
					startActivity(intent);
				}
				break;
			case 1://绑定失败
				// Every failure shows the captcha message unless lParam is exactly "9081".
				String msg = getString(R.string.captcha_error);
				String msgTmp = String.valueOf(lParam);
				if (msgTmp != null && msgTmp.equals("9081")) {
					msg = getString(R.string.phone_num_error);
				}
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				break;
			}
		} else if (szCmd == ViewMgr.EXIT_SYSTEM) {// 退出系统
			finish();
		}
	}

	@OnClick(R.id.img_back)
	private void onClickBack(View view) {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, not just back. Back closes the screen explicitly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}
}
