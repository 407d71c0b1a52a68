/*
 * Lets the user set an account alias: the next button validates the entered text and sends it with
 * updateUserAlias, and UpdateViews shows the result. On success it saves the alias locally and
 * closes the screen.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.os.Bundle;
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
import com.lanravik.views.ViewMgr;

/**
 * 个人中心设置别名界面
 */
@ContentView(R.layout.activity_set_userid)
public class SetUserIdActivity extends Activity implements BaseViewCallBack{
	
	@ViewInject(R.id.btn_next)
	private Button btnNext;
	@ViewInject(R.id.et_set_pwd)
	private EditText mEditPwd;
	@ViewInject(R.id.img_back)
	private ImageView mImgBack;
	@ViewInject(R.id.title)
	private TextView mTvTitle;
	
	/**
	 * Kept in a field so that UpdateViews saves the same text that was sent.
	 */
	private String userIdName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}
	
	@OnClick(R.id.img_back)
	private void onClickBack(View v) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@OnClick(R.id.btn_next)
	private void onClickLogin(View v){
		userIdName = mEditPwd.getText().toString();
		// Empty input, a failed StringUtils.stringFormat_three check, or a failed requireLength
		// check with bounds 6 and 16 each show set_userid_input, and nothing is sent.
		boolean bwrongPwd = userIdName == null ||(userIdName!=null && userIdName.equals(""));
		if((bwrongPwd || !StringUtils.stringFormat_three(userIdName)||!StringUtils.requireLength(userIdName, 6, 16))){
			Toast.makeText(this, getString(R.string.set_userid_input), Toast.LENGTH_SHORT).show();
		}else{ 
			HttpProtocolFactory.getIns().updateUserAlias(userIdName, this);
		}
	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		if(szCmd == ViewMgr.UPDATE_USERALIAS_RESULT){
			// wParam is cast straight to Integer, so it must arrive as an Integer. A value of 0
			// with lParam 9083 shows set_userid_error1, and 0 with any other lParam counts as
			// success. A value of 1 shows set_userid_error, and other values are ignored.
			switch ((Integer)wParam) {
			case 0:
				if(Integer.valueOf(lParam.toString()) == 9083){
					Toast.makeText(this, getString(R.string.set_userid_error1), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(this, getString(R.string.set_userid_succeed), Toast.LENGTH_LONG).show();
					DataMgr.getIns().saveUserIdAlias2Xml(userIdName);
					finish();
				}
				break;
				
			case 1:
				Toast.makeText(this, R.string.set_userid_error,Toast.LENGTH_LONG).show();
				break;
				
			default:
				break;
			}
			
		}
	}
}
