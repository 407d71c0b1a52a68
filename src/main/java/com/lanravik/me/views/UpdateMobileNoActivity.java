/*
 * Changes the account's mobile number in two steps: request a verification code for the new
 * number, then submit the number and code. Sending the code hides the send link and starts a
 * worker thread that counts down from 60 seconds. It posts the remaining time to mHandlerTime and,
 * at zero, messages mHandler to show the link again. The submit result arrives in UpdateViews,
 * which saves the new number in DataMgr on success or shows a message chosen by the server's
 * return code.
 */
package com.lanravik.me.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.zenvonex.tools.StringUtils;
import com.lanravik.views.ViewMgr;

@ContentView (R.layout.activity_update_mobileno_act)
public class UpdateMobileNoActivity extends Activity implements BaseViewCallBack {
	@ViewInject(R.id.title)
	private TextView mTvTitle;
	@ViewInject(R.id.img_back)
	private ImageView mImgBack;
	@ViewInject(R.id.register_phoneNumber)
	private EditText mEditPhoneNumber;
	@ViewInject(R.id.img_delete)
	private ImageView mImgDelete;
	@ViewInject(R.id.tv_sendCaptcha)
	private TextView mTvSendCaptcha;
	@ViewInject(R.id.forgetpwd_captcha)
	private EditText mEditCaptcha;
	@ViewInject(R.id.et_set_pwd)
	private EditText mEditPwd;
	@ViewInject(R.id.layout_next)
	private LinearLayout mLayoutNext;
	@ViewInject(R.id.btn_next)
	private Button btnNext;
	@ViewInject(R.id.tv_time_show)
	private TextView tv_time;
	
	private Handler mHandlerTime = null;
	// Seconds left in the countdown: reset to 60 on each send, decremented by the worker thread
	// and read by the posted label updates.
	private int time = 60;
	// Written by both the send click and the next click; UpdateViews saves whichever value was set
	// last.
	private String phoneNumber = "";
	private String captcha = "";
	// Runs when the countdown ends: it shows the send link again and hides the timer, and it does
	// not check the message code.
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mTvSendCaptcha.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.GONE);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initViews();		
		// Bound to the UI thread so the countdown thread can update tv_time through it.
		mHandlerTime = new Handler();
	}

	private void initViews(){

		mEditPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                	// The clear button is shown only while the number field has text.
                	showAccountDelBtn(s.length() > 0);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	}
	private void showAccountDelBtn(boolean isShowDel) {
        mImgDelete.setVisibility(isShowDel ? View.VISIBLE : View.INVISIBLE);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@OnClick(R.id.img_back)
	private void onClickBack(View v){
		finish();
	}
	@OnClick(R.id.tv_sendCaptcha)
	private void onClickSendCaptcha(View view){
		phoneNumber = mEditPhoneNumber.getText().toString().trim();
		boolean curPhoneNull = ( phoneNumber == null || (phoneNumber != null && phoneNumber.equals("")) );
		// stringFormat_Number returns true for a badly formatted number
		boolean curPhoneFormat = !curPhoneNull && !StringUtils.stringFormat_Number(phoneNumber);
		// Accepts only a non-empty trimmed number that passes the format check and has exactly 11
		// characters; any failure shows the same toast.
		if( curPhoneNull || !curPhoneFormat || phoneNumber.length() != 11){
			 Toast.makeText(this, getString(R.string.register_input_phonenumber), Toast.LENGTH_SHORT).show();
		}else {
			 HttpProtocolFactory.getIns(this).getMbValidCode(phoneNumber, "1");
			 mTvSendCaptcha.setVisibility(View.GONE);
			 tv_time.setVisibility(View.VISIBLE);
			 time = 60;
				new Thread(new Runnable(){  
				    public void run(){  
				    	// Runs 60 rounds of about one second each: a round decrements time, posts
				    	// a label update and sleeps, so the label goes from 59秒 down to 0秒, and
				    	// mHandler is messaged when time reaches 0.
				    	while ( time>0 ) {  
							time--;
							mHandlerTime.post(new Runnable() {
							    @Override  
							    public void run() {
							    	tv_time.setText(time+"秒");
							    }  
							});
							try {  
								Thread.sleep(1000);  
							} catch (InterruptedException e) {  
								e.printStackTrace();  
							}  
							if(time == 0){
								mHandlerTime.removeCallbacks(this);
								mHandler.sendEmptyMessage(1);
							}
				    	}  
				    }  
					
				}).start();
		}
	}
	@OnClick(R.id.btn_next)
	private void onClickNextBtn(View view){
		// Unlike the send path, the number is not trimmed here, so surrounding spaces count toward
		// the 11-character check.
		phoneNumber = mEditPhoneNumber.getText().toString();
		captcha =  mEditCaptcha.getText().toString();
		boolean curPhoneNull = ( phoneNumber == null || (phoneNumber != null && phoneNumber.equals("")) );
		boolean curCaptchaNull = ( captcha == null || (captcha != null && captcha.equals("")) );
		if( curPhoneNull){
			 Toast.makeText(this, getString(R.string.register_input_phonenumber), Toast.LENGTH_SHORT).show();
		}else if (phoneNumber.length() != 11) {
			Toast.makeText(this, getString(R.string.register_input_phonenumber2), Toast.LENGTH_SHORT).show();
		}else if(curCaptchaNull){
			Toast.makeText(this, getString(R.string.captcha_cannot_null), Toast.LENGTH_SHORT).show();
		}else{
			// Passes this activity as the callback, matching the UPDATE_MOBILE_NO_RESULT command
			// handled in UpdateViews.
			HttpProtocolFactory.getIns().updateUserMobileNo(phoneNumber, captcha,this);	
		}
	}

	@OnClick(R.id.img_delete)
	private void onClickDel(View view) {
		switch (view.getId()) {
		case R.id.img_delete:
			mEditPhoneNumber.setText("");
			break;

		default:
			break;
		}
	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		if (szCmd == ViewMgr.UPDATE_MOBILE_NO_RESULT) {
			// wParam 0 means a reply with a server return code in lParam; 1 shows a generic
			// failure toast.
			switch((Integer)wParam){
			case 0:
				final int nReturnCode = Integer.valueOf(lParam.toString());
				if (nReturnCode == 0) {
					Toast.makeText(
							this,
							getString(R.string.updata_mobileNo_succeed),
							Toast.LENGTH_LONG).show();
					// Stores phoneNumber from the last click as the local number before closing.
					DataMgr.getIns().setPhoneNum(phoneNumber);
					finish();
				} else {
					String strInfo = null;
					// A nonzero code picks the message: 9080 the captcha error, 9081 the phone
					// number error, 9084 the not-registered message, and any other code the
					// parameter error.
					switch (nReturnCode) {
					case 9080:
						strInfo = getString(R.string.captcha_error);
						break;
					case 9081:
						strInfo = getString(R.string.phone_num_error);
						break;
					case 9084:
						strInfo = getString(R.string.phone_num_no_register);
						break;

					default:
						strInfo = getString(R.string.param_error);
						break;
					}
					Toast.makeText(
							this,
							strInfo,
							Toast.LENGTH_LONG).show();
					return;
				}
				break;
			case 1:
				Toast.makeText(this, R.string.updata_mobileNo_error, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

}
