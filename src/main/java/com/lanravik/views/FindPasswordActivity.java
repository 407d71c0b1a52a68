/*
 * Resets a password in two steps: it sends a verification code to an 11-character phone number,
 * then submits the phone, code and new password. Sending the code hides the send text and starts a
 * background thread that counts down from 60 once per second, posting each value to the time label
 * through mHandlerTime. At zero the thread messages mHandler, which shows the send text again. The
 * reset reply reaches UpdateViews as RESETUSERPWD_RESULT: a server code of 0 finishes the screen,
 * and other codes show a mapped error.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.zenvonex.tools.StringUtils;

/**
 * 找回密码：发送验证码，然后用验证码重置密码
 */

@ContentView(R.layout.activity_findpwd_act)
public class FindPasswordActivity extends Activity implements
		BaseViewCallBack
{

	@ViewInject(R.id.forgetpwd_captcha)
	private EditText		mEditCaptcha;
	@ViewInject(R.id.forgetpwd_phoneNumber)
	private EditText		mEditPhoneNumber;
	@ViewInject(R.id.et_set_pwd)
	private EditText        mEditPwd;
	@ViewInject(R.id.img_delete)
	private ImageView		mImgDelete;
	@ViewInject(R.id.btn_next)
	private Button			btnNext;
	@ViewInject(R.id.title)
	private TextView        mTvTitle;
	@ViewInject(R.id.tv_sendCaptcha)
	private TextView		mTvSendCaptcha;
	@ViewInject(R.id.img_back)
	private ImageView		mImgBack;
	@ViewInject(R.id.layout_next)
	private LinearLayout	mLayoutNext;
	@ViewInject(R.id.tv_time_show)
	private TextView		tv_time;
	/**
	 * Created in onCreate on the UI thread, so runnables posted by the countdown thread update the
	 * label there.
	 */
	private Handler			mHandlerTime = null;
	/**
	 * Seconds left; written by the countdown thread and read by the posted label runnables.
	 */
	private int time = 60;
	/**
	 * Holds the number the last code was sent to; onClickNextBtn reads the field again instead.
	 */
	private String phoneNumber = "";

	// 倒计时结束后恢复"发送验证码"按钮
	@SuppressLint("HandlerLeak")
	Handler mHandler= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			mTvSendCaptcha.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.GONE);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initViews();
		mHandlerTime  = new Handler();
	}

	
	private void initViews()
	{
		
		// Shows the delete icon while the phone field has text.
		mEditPhoneNumber.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3)
			{
				if (null != s)
				{
					showAccountDelBtn(s.length() > 0);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{

			}

			@Override
			public void afterTextChanged(Editable arg0)
			{

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result for request code 123 closes this screen, whatever the result code.
		if (requestCode == 123)
		{
			finish();
		}
	}

	private void showAccountDelBtn(boolean bShow)
	{
		// INVISIBLE keeps the icon's layout space, so the row does not shift.
		mImgDelete.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@OnClick(R.id.img_back)
	private void onClickBack(View v)
	{
		finish();
	}
	
	/**
	 * 发送验证码，并开始60秒倒计时
	 * @param view
	 */
	@OnClick(R.id.tv_sendCaptcha)
	private void onClickSendCaptcha(View view)
	{
		phoneNumber = mEditPhoneNumber.getText().toString();
		
		// Empty input shows a prompt. Otherwise only the length is checked: it must be exactly 11
		// characters, so 10 digits fail.
		boolean bWrongAccount = ((phoneNumber == null) || phoneNumber
				.equals(""));
		if (bWrongAccount)
		{  // 1>为空
			Toast.makeText(this, getString(R.string.register_input_phonenumber), Toast.LENGTH_SHORT).show();
			
		} else if (phoneNumber.length() != 11)
		{    // 2>输入不合法
			Toast.makeText(this, getString(R.string.phoone_reg_phone_number_error),Toast.LENGTH_SHORT).show();	
		} else       
		{   // 3>完成输入
			Toast.makeText(this, getString(R.string.register_send_captcha), Toast.LENGTH_LONG).show();
	
			HttpProtocolFactory.getIns(this).getMbValidCode(phoneNumber,
					"1");
			mTvSendCaptcha.setVisibility(View.GONE);
			tv_time.setVisibility(View.VISIBLE);
			// Reset before each new thread, so every countdown starts from 60.
			time = 60;
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Each pass decrements, posts the label update and then sleeps one second, so
					// the label runs from 59 down to 0 over about 60 seconds.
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

						if (time == 0) {
							mHandlerTime.removeCallbacks(this);
							// At zero, this signals mHandler to bring back the send text.
							mHandler.sendEmptyMessage(1);
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * 下一步，校验输入后请求重置密码
	 * @param view
	 */
	@OnClick(R.id.btn_next)
	private void onClickNextBtn(View view)
	{
		String phoneNumber = mEditPhoneNumber.getText().toString();
		String captcha     = mEditCaptcha.getText().toString();
		String pwd         = mEditPwd.getText().toString();
		
		boolean bwrongPwd = ((pwd == null) || pwd
				.equals(""));
		boolean bWrongAccount = ((phoneNumber == null) || phoneNumber
				.equals(""));
		boolean bWrongCaptcha = ((captcha == null) || captcha
				.equals(""));
		
		// Checks run in order phone, captcha, password, and only the first failure is shown.
		if (bWrongAccount)
		{
			Toast.makeText(this,getString(R.string.phonenum_null), Toast.LENGTH_SHORT).show();	
		} else if (bWrongCaptcha)
		{
			Toast.makeText(this,getString(R.string.captcha_cannot_null), Toast.LENGTH_SHORT).show();
		}else if(bwrongPwd)
		{
			Toast.makeText(this, getString(R.string.password_cannot_null),Toast.LENGTH_SHORT).show();	
		}else 
		{  // 密码不合法
			// The format rule lives in StringUtils.isInputPwd; a rejected password shows the
			// length-limit message and sends nothing.
			if(!StringUtils.isInputPwd(pwd))
			{  
				Toast.makeText(this, getString(R.string.main_pwd_length_limit),Toast.LENGTH_SHORT).show();	
				return;
			}
			
			// 发送网络请求完成修改密码操作
			HttpProtocolFactory.getIns().resetUserPwd(phoneNumber, captcha, pwd, this);
		}
	}
	@OnClick(R.id.img_delete)
	private void onClickDel(View view)
	{
		if (view.getId() == R.id.img_delete)
		{
			mEditPhoneNumber.setText("");
		}
	}

	// 密码修改
	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam)
	{
		if (szCmd == ViewMgr.RESETUSERPWD_RESULT)
		{
			// wParam 0 means the server replied and lParam holds a numeric code; 1 shows the
			// generic modify-failed message.
			switch ((Integer) wParam)
			{
				case 0:
					String msg = getString(R.string.param_error);
					// Code 0 shows success and finishes; 9080 maps to the captcha error, 9081 to
					// the phone number error and 9084 to not registered. Any other code keeps the
					// param_error text.
					int code = Integer.valueOf(lParam.toString());
					// 成功
					if (code == 0)
					{
						Toast.makeText(this, getString(R.string.resetpwd_modify_succeed),
										Toast.LENGTH_LONG).show();
						finish();
						return;
					} else if (code == 9080)
					{ // error
						msg = getString(R.string.captcha_error);
					} else if (code == 9081)
					{
						msg = getString(R.string.phone_num_error);
					} else if (code == 9084)
					{
						msg = getString(R.string.phone_num_no_register);
					}
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(this, R.string.resetpwd_modify_error,	Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}	
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the screen, and returning true consumes every key, so no other key reaches
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{  		
			finish();
		}
		return true;
	}
}
