/*
 * Lets the user enter a contact phone for road rescue and hands it back to the caller with result
 * code 12. init registers a watcher that shows the clear button only while text is present, then
 * pre-fills the field from ACache under "MOBILE_NO_" plus the logged-in user id. saveSettingMess
 * writes an accepted number under that same key, which RoadRescueActivity reads on its next init.
 */
package com.lanravik.server.rescue.views;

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
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.zenvonex.tools.ACache;
import com.zenvonex.tools.ToastUtil;

public class SetingPhoneActivity extends Activity {

	private String TAG = "SetingPhoneActivity";

	@ViewInject(R.id.send_report_back_btn)
	private ImageView m_backIV;

	@ViewInject(R.id.send_btn)
	private Button m_sendBtn;

	@ViewInject(R.id.phone_number_del)
	private Button btnClear;
	/**
	 * 手机号输入框
	 */
	@ViewInject(R.id.et_remark_word)
	private EditText m_user_phoneET;

	private SetingPhoneActivity m_context;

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
		m_user_phoneET.setText("");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roadrescue_activity_phone);
		ViewUtils.inject(this); // 注入view和事件
		init();
	}

	private String m_userId;

	public void saveSettingMess() {
		// Nothing happens, not even a toast, when no user id was loaded in init.
		if (!TextUtils.isEmpty(m_userId)) {
			userPhone = m_user_phoneET.getText().toString();
			Log.e("phone_setting", "userPhone is :" + userPhone);
			if (TextUtils.isEmpty(userPhone)) {
				ToastUtil.show(this, R.string.set_phone_num_alert);
			} else {
				// Accepts exactly 11 characters with no digit check, so a 10- or 12-character
				// entry shows the error. An accepted number is cached per user and returned under
				// extra "userPhone".
				if (userPhone.length() < 11 || userPhone.length() > 11) {
					ToastUtil.show(this, R.string.violation_input_error_phoneno);
				} else {
					cache.put("MOBILE_NO_" + m_userId, userPhone);
					Intent i = new Intent();
					i.putExtra("userPhone", userPhone);
					setResult(12, i);
					finish();
				}
			}
		}
	}

	private ACache cache;
	private String userPhone;

	private void init() {
		m_user_phoneET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the clear button while the field holds any text and hides it when the
				// field is empty.
				if (s.length() > 0) {
					btnClear.setVisibility(View.VISIBLE);
				} else {
					btnClear.setVisibility(View.INVISIBLE);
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

		DataMgr mDataMgr = DataMgr.getIns();
		mDataMgr.init(this);
		m_userId = mDataMgr.getUserData().getData().getSzUserID();
		cache = ACache.get(getApplicationContext());

		String phone = cache.getAsString("MOBILE_NO_" + m_userId);
		if (phone != null) {
			setPhone(phone);
		}
	}

	/**
	 * 显示数据
	 * 
	 * @param phone
	 */
	private void setPhone(String phone) {
		if (phone != null) {
			// A blank value, the literal "null" or the rescue_user_phone_hint text is not put in
			// the field. A real number is set with the cursor moved to its end.
			if (TextUtils.isEmpty(phone.trim()) || phone.equals("null")
					|| getResources().getString(R.string.rescue_user_phone_hint)
							.equals(phone)) {

			} else {
				m_user_phoneET.setText(phone);
				m_user_phoneET.setSelection(phone.length());
				btnClear.setVisibility(View.VISIBLE);
			}
		}
	}

}
