/*
 * Plate number editor that shows the text passed in the "CarLicense" extra and limits input to 8
 * characters. A clear button is shown while the field has text. Saving trims the input, validates
 * it with CommonUtils.isCarId and returns it to the caller.
 */
package com.lanravik.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.imhereobdsmartbox.R;
import com.zenvonex.tools.CommonUtils;
import com.zenvonex.tools.ToastUtil;

/**
 * 车牌号的输入界面
 *
 */

@ContentView(R.layout.activity_license_plate)
public class LicensePlateActivity extends Activity
{
	@ViewInject(R.id.btn_remark_save)
	private Button m_sendBtn;
	@ViewInject(R.id.btn_remark_back)
	private ImageView m_backIV;
	@ViewInject(R.id.et_remark_word)
	private EditText m_user_cnET;
	@ViewInject(R.id.phone_number_del)
	private Button   btnClear;
	
	private String userKm;
	@OnClick({R.id.btn_remark_back,R.id.btn_remark_save,
		R.id.phone_number_del,R.id.btn_remark_back})
	private void OnClickButton(View view){
		switch (view.getId())
		{
		case R.id.btn_remark_back:  	
			finish();
			
			break;
			
		case R.id.phone_number_del:
			m_user_cnET.setText("");
			break;
			
		case R.id.btn_remark_save: 
			userKm = m_user_cnET.getText().toString();
			// Trimming happens only for non-empty text, so input made only of spaces becomes empty
			// and shows the empty hint.
			if (!TextUtils.isEmpty(userKm))
			{
				userKm = userKm.trim();
			}
			String toastTx = getResources().getString(
					R.string.setting_toast_carid_hint);
			// 为空就提示
			if (TextUtils.isEmpty(userKm))
			{
				ToastUtil.show(this, toastTx);
				// 错误就提示
			} else if (!CommonUtils.isCarId(userKm))
			{
				ToastUtil.show(this, R.string.setting_input_true_carid_hint);
			} else
			{
				// 正确送回
				Intent data = new Intent();
				data.putExtra("usercn", userKm);
				// The caller gets result code 9 with the trimmed plate under "usercn". Back
				// finishes without setting a result, which leaves RESULT_CANCELED.
				this.setResult(9, data);
				finish();
			}
			
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
	    // Set before setText, so LengthFilter also cuts preset text from the extra down to its
	    // first 8 characters.
	    InputFilter[] filter = {new InputFilter.LengthFilter(8)};   
        m_user_cnET.setFilters(filter);
		String carLicense = getIntent().getStringExtra("CarLicense");
		// TextUtils.isEmpty already covers null.
		if (!TextUtils.isEmpty(carLicense) && null!=carLicense)
		{
			m_user_cnET.setText(carLicense);
			// Shown directly because the watcher is attached after setText and does not fire for
			// the preset text.
			btnClear.setVisibility(View.VISIBLE);
		}
		
		m_user_cnET.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3)
			{
				if(s.length()>0){
					btnClear.setVisibility(View.VISIBLE);
				}else{
					btnClear.setVisibility(View.INVISIBLE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
	}
}
