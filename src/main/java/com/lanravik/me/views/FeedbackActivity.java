/*
 * Collects a free-text suggestion of up to 500 characters and submits it with the user id.
 * Submission needs a network connection and non-empty text; the activity passes itself as callback
 * to submitFeedBack and gets FEEDBACK_SUCCESS or FEEDBACK_FAILED in UpdateViews. Success shows a
 * dialog whose button closes the screen; failure shows a toast and keeps the text for another try.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.lanravik.utils.NetWorkUtils;
import com.lanravik.views.CustomDialog;
import com.lanravik.views.ViewMgr;

/**
 * 
 * 意见反馈类：
 *
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity  extends  Activity implements BaseViewCallBack {	
	private static String TAG = FeedbackActivity.class.getSimpleName();// 调试名称
	
	@ViewInject(R.id.btn_feedback_back) private Button mBackBtn;
	@ViewInject(R.id.et_content)private EditText mSuggestionEt;
	@ViewInject(R.id.btn_submit) private Button mSubmitBtn;
	
	private Context mContext;
	private String mUserId = null;
	private String mNickName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    mContext = this;
		
	    ViewUtils.inject(this);//会自动初始化注入的组件

		initData();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
	}
	
	/**
	 * 
	 *初始化数据
	 */
	public void initData() {
		mSuggestionEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });// 设置反馈意见字数上限为500
		// User id and name are read once on creation; the id is what submitFeedBack receives.
		mUserId = DataMgr.getIns().getUserId();
		mNickName = DataMgr.getIns().getUserName();
	}
	
	@OnClick({R.id.btn_feedback_back,R.id.btn_submit})
    public void onClick(View v){
    	switch (v.getId()) {
		case R.id.btn_feedback_back://点击返回按钮，返回上一个界面
			finish();
			break;
			
		case R.id.btn_submit: //点击提交按钮，提交数据
			//获取数据
			String suggestionStr=mSuggestionEt.getText().toString();
			
			// The network check comes first, so with no connection the empty-text toast is never
			// shown. The text is sent as typed, untrimmed, so only a field with no characters at
			// all is rejected here.
			if(NetWorkUtils.isNetworkConnected(mContext)){//判断是否连接上网络
        		
				if(!TextUtils.isEmpty(suggestionStr)){//判断反馈意见是否为空
				
				   HttpProtocolFactory.getIns().submitFeedBack(mUserId, suggestionStr, this);//调用接口
				
				}else{
				Toast.makeText(mContext, R.string.feedback_forbidden_null,
						Toast.LENGTH_SHORT).show();//提交的反馈意见为空
				}
			
			}else{
			  Toast.makeText(mContext, R.string.about_check_network,
					  Toast.LENGTH_SHORT).show();//没有连接上網絡
			 }
			
			break;
		default:
			break;
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Other commands are ignored; a failure leaves the typed text in place so the user can submit
	 * again.
	 */
	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		
		//更新反馈意见提交状态
    	if (szCmd == ViewMgr.FEEDBACK_SUCCESS) {
    		promptFeedBackSuccess();
    		
    	} else if (szCmd == ViewMgr.FEEDBACK_FAILED) {
    		Toast.makeText(mContext, R.string.feedback_submit_failed, Toast.LENGTH_SHORT).show();
    	}
		
	}
	
	/**
	 * 
	 * 方法说明：提示意见反馈提交成功
	 */
	public void promptFeedBackSuccess()
	{
			// The screen closes only from this dialog's button, so it stays until the user
			// confirms the success message.
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_toast);
			builder.setMessage(R.string.feedback_submit_successful);
			builder.setPositiveButton(R.string.feedback_i_got,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
					finish();
				}
			});
			builder.create().show();
	}
}
