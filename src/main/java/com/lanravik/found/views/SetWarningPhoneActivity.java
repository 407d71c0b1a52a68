/*
 * Lets the user enter the phone number that receives warnings and validates it. When the warning
 * switch cached for the current user is on, it rebuilds the warning schedule from cached values
 * and uploads it with the number through HttpProtocolFactory. The save path reads ACache entries
 * keyed by a name plus DataMgr.mUserID. It turns the cached time and day text into the begin/end
 * times, week mask or date range the request needs, then stores the number locally, returns it in
 * the result Intent and closes. The server reply reaches UpdateViews, which only reports a failed
 * upload, and a number passed in the starting Intent is shown for editing.
 */
package com.lanravik.found.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.http_protocol.AddUserFortifySet;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.server.rescue.views.SetingPhoneActivity;
import com.zenvonex.tools.ACache;
import com.zenvonex.tools.CommonUtils;
import com.zenvonex.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import com.lanravik.views.ViewMgr;

public class SetWarningPhoneActivity extends Activity implements BaseViewCallBack{
	private SetingPhoneActivity m_context;
	@ViewInject(R.id.send_report_back_btn)
	private ImageView m_backIV;// 返回按钮
	@ViewInject(R.id.send_btn)
	private Button m_sendBtn;
	@ViewInject(R.id.et_remark_word)
	private EditText m_user_phoneET;
	private String m_userId;
	@ViewInject(R.id.phone_number_del)
	private Button btnClear;

	private ACache cache;
	private String userPhone;
	private String TAG = "SetingPhoneActivity";
	/**
	 * Holds the cached openStatue value for the current user; only the text "1" leads to an
	 * upload.
	 */
	private String CheckedFlag;

	@OnClick(R.id.send_btn)
	private void onSaveButtonClick(View v) {
		saveSettingMess();
	}

	@OnClick(R.id.send_report_back_btn)
	private void onBackButtonClick(View v) {
		finish();
	}

	@OnClick(R.id.phone_number_del)
	private void onDelButtonClick(View v) {
		// Clearing the text fires the TextWatcher set up in init, which hides this clear button
		// again.
		m_user_phoneET.setText("");
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roadrescue_activity_phone);
		// Injection must run before init, because init uses the injected EditText and clear
		// button; the @ViewInject fields stay null and the @OnClick handlers stay unbound until
		// this call.
		ViewUtils.inject(this);
		init();
	}


	/**
	 * An empty entry or one that CommonUtils.isMobile rejects only shows a toast and keeps the
	 * screen open; a valid number is always stored, returned and the screen closed, whether or not
	 * a request was sent.
	 */
	public void saveSettingMess() {

		userPhone = m_user_phoneET.getText().toString();
		Log.e("yinzl", "userPhone is :" + userPhone);
		if (TextUtils.isEmpty(userPhone)) {
			ToastUtil.show(this, R.string.set_phone_num_alert);
		} else if (!CommonUtils.isMobile(userPhone)) {
			ToastUtil.show(this, R.string.violation_input_error_phoneno);
		} else {
			cache = ACache.get(getApplicationContext());
			// Every cache key is suffixed with DataMgr.mUserID, so each user's switch, schedule
			// and number are kept apart.
			CheckedFlag = cache.getAsString("openStatue"+DataMgr.mUserID);
			if ("1".equals(CheckedFlag)) {
					String time=cache.getAsString("time"+DataMgr.mUserID);
					String data=cache.getAsString("data"+DataMgr.mUserID);

				String choiceModeStr=cache.getAsString("choiceMode"+DataMgr.mUserID);

				// A missing choiceMode entry counts as 0, the week mode; 1 is the date-range mode,
				// and any other value sends nothing.
				int choiceMode=0;
				if (!TextUtils.isEmpty(choiceModeStr)){
					choiceMode=Integer.parseInt(choiceModeStr);
				}
				// Without both a cached time and a cached day/date entry no request is sent, but
				// the number is still saved below.
				if (!TextUtils.isEmpty(time)&&!TextUtils.isEmpty(data)) {
						String sTime,eTime;
						// 全天 (all day) maps to the full 00:00 to 23:59 window; any other text is
						// split on "-", so "08:00-18:00" gives sTime 08:00 and eTime 18:00.
						if (time.equals("全天")) {
							sTime="00:00";
							eTime="23:59";
						}else {
							String[] times=time.split("-");
							sTime=times[0];
							eTime=times[1];
						}
						if (choiceMode==0) {
							// In week mode the date fields still need values, so both carry
							// today's date formatted yyyy-MM-dd, sent with timeFlag "0".
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
							String curentData = format.format(new Date());

							// Masks run Sunday to Saturday from left to right, as
							// AddUserFortifySet documents: every day is 1111111, weekend 1000001
							// (Sunday and Saturday), working days 0111110.
							if (data.equals("每天")) {
								HttpProtocolFactory.getIns().addUserFortifySet(CheckedFlag, sTime, eTime,
										"1111111", curentData, curentData, "0", userPhone, this);
							}else if (data.equals("周末")) {
								HttpProtocolFactory.getIns().addUserFortifySet(CheckedFlag, sTime, eTime,
										"1000001", curentData, curentData, "0", userPhone, this);
							}else if (data.equals("工作日")) {
								HttpProtocolFactory.getIns().addUserFortifySet(CheckedFlag, sTime, eTime,
										"0111110", curentData, curentData, "0", userPhone, this);
							}else {
								// For an explicit day list, all seven days start off and each
								// named day is switched on; index 0 is Sunday, so "周一,周三" yields
								// 0101000. Unknown names are ignored and a repeated name sets the
								// same slot again.
								char[] weekpa = new char[7];
								weekpa[0]='0';
								weekpa[1]='0';
								weekpa[2]='0';
								weekpa[3]='0';
								weekpa[4]='0';
								weekpa[5]='0';
								weekpa[6]='0';
								String[] datas=data.split(",");
									for (int i = 0; i < datas.length; i++) {
										if (datas[i].equals("周一")) {
										weekpa[1]='1';
									}else if (datas[i].equals("周二")) {
										weekpa[2]='1';
									}else if (datas[i].equals("周三")) {
										weekpa[3]='1';
									}else if (datas[i].equals("周四")) {
										weekpa[4]='1';
									}else if (datas[i].equals("周五")) {
										weekpa[5]='1';
									}else if (datas[i].equals("周六")) {
										weekpa[6]='1';
									}else if (datas[i].equals("周日")) {
										weekpa[0]='1';
									}
								}

									HttpProtocolFactory.getIns().addUserFortifySet(CheckedFlag, sTime, eTime,
											String.copyValueOf(weekpa), curentData, curentData, "0", userPhone, this);
							}
						}else if (choiceMode==1) {
							// The cached text is "yyyy-MM-dd-yyyy-MM-dd", as WarningActivity saves it.
							String data1 = data.substring(0, 10);
							// Index 10 is the hyphen between the two dates, so the end date starts
							// at 11; both dates go out with an empty week mask and timeFlag "1".
							String data2 = data.substring(11);
							HttpProtocolFactory.getIns().addUserFortifySet(CheckedFlag, sTime,
									eTime, "", data1,data2,"1",
									userPhone, this);
						}
				}

			}else {
				// With the switch off nothing is uploaded, but the number is still stored and
				// returned below.
				ToastUtil.show(SetWarningPhoneActivity.this,"启动预警未启动");

			}
			//保存到本地
			cache.put("Warning_Phone"+DataMgr.mUserID,userPhone);
			// Result code 1 with the Warning_Phone extra hands the saved number back to the
			// starting activity.
			Intent data=new Intent();
			data.putExtra("Warning_Phone",userPhone);
			setResult(1,data);
			finish();
		}
	}

	private void init() {
		// Shows the clear button only while the field has text.
		m_user_phoneET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					btnClear.setVisibility(View.VISIBLE);
				} else {
					btnClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Pre-fills the field with a number passed in under Warning_Phone.
		String strphone = getIntent().getStringExtra("Warning_Phone");
		if (strphone != null && !"".equals(strphone)) {
			setPhone(strphone);
		}

	}
	
	private void setPhone(String phone) {
		// Rejects null, blank text and the literal text "null", leaving the field empty in those
		// cases.
		if (phone == null || TextUtils.isEmpty(phone.trim()) || phone.equals("null")) {
			return;
		}
		m_user_phoneET.setText(phone);
		// Puts the cursor after the last digit.
		m_user_phoneET.setSelection(phone.length());
		btnClear.setVisibility(View.VISIBLE);
	}

	@Override
	public void UpdateViews(int szCmd, Object resul, Object lParam) {
		switch (szCmd) {
			case ViewMgr.START_WARNING:
				if (resul != null) {
					AddUserFortifySet.Result entity = (AddUserFortifySet.Result) resul;
					if (entity.res.resultCode != 0) {
						ToastUtil.show(SetWarningPhoneActivity.this, "接收号码上传失败");
						return;
					}
				}
				break;
			default:
				break;
		}
	}
}
