/*
 * Edits a temporary emergency contact phone number. init fills the field from DataMgr's stored
 * emergency phone and shows the clear button whenever the field has text. On save, the text is
 * checked only for length and handed back to the caller as the "linkPhone" extra with result code
 * 10. This screen stores nothing itself, and its UpdateViews callback does nothing.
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
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.zenvonex.tools.ACache;
import com.zenvonex.tools.ToastUtil;

public class LinkManActivity extends Activity implements BaseViewCallBack{
	@ViewInject(R.id.phone_number_del)
	private Button btnClear;
	@ViewInject(R.id.send_report_back_btn)
	private ImageView m_backIV;
	@ViewInject(R.id.et_remark_word)
	private EditText m_user_phoneET;
	@ViewInject(R.id.send_btn)
	private Button m_sendBtn;
	private String m_userId;
	private ACache cache;
	/**
	 * Holds the text read at the last save.
	 */
	private String linkPhones;//紧急联系人的电话号码
	private String TAG = "LinkManActivity";
	
	@OnClick({R.id.send_btn })
	private void onSaveButtonClick(View view){
		saveSettingMess();
	}
	@OnClick({ R.id.send_report_back_btn })
	private void onBackButtonClick(View view) {
		finish();
	}
	
	@OnClick(R.id.phone_number_del)
	private void onDelButtonClick(View view) {
		m_user_phoneET.setText("");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.woundedrescue_linkman_layout);
		ViewUtils.inject(this);
		init();
	}
	public void saveSettingMess() {
		linkPhones = m_user_phoneET.getText().toString();
		Log.e("devuser", "userPhone is :" + linkPhones);
		
		// Accepts empty text or exactly 11 characters, checking length only and not digits.
		// Example: "1234" gets the error toast, while "" is returned as an empty extra.
		if(!TextUtils.isEmpty(linkPhones) && (linkPhones.length()<11 || linkPhones.length()>11)){
			ToastUtil.show(this, R.string.violation_input_error_phoneno);
		}else{
			Intent intent = new Intent();
			intent.putExtra("linkPhone", m_user_phoneET.getText().toString());
			
			// The caller must check for result code 10 to read the extra.
			setResult(10, intent);
			ToastUtil.show(this, "临时紧急联系人保存成功");
			finish();
			
		}
	}
	@Override
	public void UpdateViews(int cmd, Object data, Object param) {
		
	}
	private void init(){
		// Keeps the clear button's visibility in step with whether the field has text, including
		// text set by setPhone.
		m_user_phoneET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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
		
		// 获取到保存的紧急联系电话
		String linkPhone = DataMgr.getIns().getEmergencyPhone();
		// Only a trimmed, non-empty stored number is passed on, and setPhone filters it further.
		if (linkPhone != null && linkPhone.trim().length() != 0) {
			setPhone(linkPhone);
		}
	}
	/**
     * 控制输入框显示内容
     * 
     * @param phone
     */
    private void setPhone(String phone) {
        // Skips null, blank input, the literal "null" and the hint string, so none of them is
        // shown as a number.
        if (phone == null || TextUtils.isEmpty(phone.trim()) || phone.equals("null")
                || this.getResources().getString(R.string.rescue_user_phone_hint).equals(phone)) {
            return;
        }
        m_user_phoneET.setText(phone);
        // Puts the cursor after the last character.
        m_user_phoneET.setSelection(phone.length());
        btnClear.setVisibility(View.VISIBLE);
    }
}
