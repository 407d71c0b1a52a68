/*
 * Runs the account login screen and the Weixin, Sina Weibo and QQ sign-in buttons, and sends the
 * user on once the server has checked the login. A password login stores the typed credentials in
 * DataMgr and calls HttpProtocolFactory.login. A social login goes through UMPlatform, whose
 * result reaches getSsoInfo, and then calls validateThirdLogin. Both paths set mLoginSent first.
 * The answer comes back later as a ViewMgr LOGIN_RESULT command in UpdateViews, which only acts
 * while that flag is set. On success loginResult saves the credentials and opens either
 * MainActivity or the registration screen.
 */
package com.lanravik.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.callback.SSOCompleteCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.utils.NetWorkUtils;
import com.lanravik.utils.UMPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;

/**
 * Registered with ViewMgr from onCreate until onDestroy, so UpdateViews gets LOGIN_RESULT and
 * EXIT_SYSTEM commands only while this screen exists.
 */
@ContentView(R.layout.activity_login_act)
public class LoginAct extends BaseActivity implements BaseViewCallBack, SSOCompleteCallBack {

	@ViewInject(R.id.start_layout)
	private View mStartLayout;
	@ViewInject(R.id.et_account)
	private EditText mEditAccount;
	@ViewInject(R.id.et_password)
	private EditText mEditPwd;
	@ViewInject(R.id.img_delete)
	private ImageView mImgDelAccount;
	@ViewInject(R.id.img_pwd_del)
	private ImageView mImgDelPwd;

	@ViewInject(R.id.checkbox_agreement)
	private CheckBox mCheckAgreement;

	@ViewInject(R.id.tv_register)
	private TextView mRegister;

	@ViewInject(R.id.img_weixin)
	private ImageView mImgWeixin;

	@ViewInject(R.id.img_weibo)
	private ImageView mImgWeibo;

	@ViewInject(R.id.img_qq)
	private ImageView mImgQQ;

	/**
	 * appId and loginType are always set together by thirdLoginOnClick before the SSO login
	 * starts, and getSsoInfo reads them afterwards; loginType is "1" for QQ, "2" for Weibo and "3"
	 * for Weixin.
	 */
	private String appId;
	private String loginType;
	// 本界面发出的登录：登录成功是发给所有界面的（LoginLogic.sendCmdBusLoginSuccess），别的界面的登录不由本界面处理
	private boolean mLoginSent;
	
	private GeocodeSearch mGeocoderSearch;


	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// Fills the @ViewInject fields and binds the @OnClick handlers, so it must run before
		// initViews, which uses those fields.
		ViewUtils.inject(this);

		ViewMgr.getIns().RegisterView(this);
		initViews();
		UMPlatform.getUMInstance().registerPlatform(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ViewMgr.getIns().UnRegisterView(this);
	}

	/**
	 * 功能：授权完成后返回调用主界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The SSO handler is looked up by requestCode; the result is handed to it only when one
		// matches, so results from other started activities are passed on to super unchanged.
		UMSsoHandler ssoHandler = UMPlatform.getUMInstance().mController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("", "#### ssoHandler.authorizeCallBack");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Pre-fills the account and password saved by an earlier successful login, and shows each
	 * clear button only while its field has text.
	 */
	private void initViews() {
		String szLoginID = DataMgr.getIns().readLoginIdFromXml();
		if (szLoginID != null && !szLoginID.equals("")) {
			mEditAccount.setText(szLoginID);
			showAccountDelBtn(true);
		}

		String szLoginPwd = DataMgr.getIns().readLoginPwdFromXml();
		if (szLoginPwd != null && !szLoginPwd.equals("")) {
			mEditPwd.setText(szLoginPwd);
			showPwdDelBtn(true);
		}
		mCheckAgreement.setChecked(mCheckAgreement.isChecked() ? true : false);

		// Fires on every edit, including setText(""), so pressing a clear button also hides that
		// clear button.
		mEditAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null) {
					showAccountDelBtn(s.length() > 0);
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

		mEditPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null) {
					showPwdDelBtn(s.length() > 0);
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
		mImgDelAccount.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
	}

	private void showPwdDelBtn(boolean bShow) {
		mImgDelPwd.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
	}

	@OnClick(R.id.btn_login)
	private void onClickLogin(View view) {

		// Checks run in a fixed order: agreement box, then empty fields, then network. For
		// example, an unchecked agreement with both fields empty shows only the agreement tip.
		String account = mEditAccount.getText().toString();

		String pwd = mEditPwd.getText().toString();

		boolean bWrongAccount = false;
		if (account == null || (account != null && account.equals(""))) {
			bWrongAccount = true;
		}

		boolean bwrongPwd = false;
		if (pwd == null || (pwd != null && pwd.equals(""))) {
			bwrongPwd = true;
		}

		boolean agreement = mCheckAgreement.isChecked();
		if (!agreement) {
			Toast.makeText(this, getString(R.string.tips_agreement_check),
					Toast.LENGTH_SHORT).show();
		} else {
			if (bWrongAccount && bwrongPwd) { // 用户名、密码都为空时登录
				Toast.makeText(this, getString(R.string.cannot_null),
						Toast.LENGTH_SHORT).show();
			} else if (bWrongAccount) { // 用户名为空时登录
				Toast.makeText(this, getString(R.string.logid_cannot_null),
						Toast.LENGTH_SHORT).show();
			} else if (bwrongPwd) { // 密码为空时登录
				Toast.makeText(this, getString(R.string.password_cannot_null),
						Toast.LENGTH_SHORT).show();
			} else {
				if (NetWorkUtils.isNetworkConnected(this)) {
					// 用户名、密码都不为空时进行登录验证
					DataMgr.getIns().setLoginIDAndPassword(account, pwd);
					mLoginSent = true;
					HttpProtocolFactory.getIns().login(this,true);
				} else {
					Toast.makeText(this, R.string.network_not_connect,
							Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	@OnClick({ R.id.img_delete, R.id.img_pwd_del })
	private void onClickDel(View view) {
		if (view.getId() == R.id.img_delete) {
			mEditAccount.setText("");
		} else if (view.getId() == R.id.img_pwd_del) {
			mEditPwd.setText("");
		}
	}

	@OnClick(R.id.tv_findPwd)
	private void onClickFindPwd(View view) {
		Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.tv_agreement)
	private void onClickAgreement(View view) {
		Intent intent = new Intent(this, AgreenmentActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.tv_register)
	private void onClickRegister(View view) {

		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("FLAG_VIEW", 1);
		startActivity(intent);
	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		// The flag is cleared before the result is read, so each request is handled at most once;
		// wParam must be an Integer, or the cast throws.
		if (szCmd == ViewMgr.LOGIN_RESULT && mLoginSent) { // 登录验证回调
			mLoginSent = false;
			int msg = (Integer) wParam;
			switch (msg) {
			case 0: // 登录成功
				// On success lParam carries an Integer that loginResult compares with 1 to decide
				// whether the phone number must still be checked.
				int compeletCarInfo = (Integer) lParam;
				loginResult(true, compeletCarInfo);
				break;
			case 1: // 服务器返回错误
				// String.valueOf turns lParam into text, and a null becomes "null". Only the exact
				// text "8002" shows login_pswd_error; every other value shows
				// login_serverdata_error.
				String msgTmp = String.valueOf(lParam);
					if(msgTmp != null && msgTmp.equals("8002"))
						Toast.makeText(this,
								R.string.login_pswd_error, Toast.LENGTH_LONG)
								.show();
					else 
						Toast.makeText(this,
								R.string.login_serverdata_error, Toast.LENGTH_LONG)
								.show();
				break;
			case 2: // 登录失败
				Toast.makeText(this, getString(R.string.login_fail),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		} else if (szCmd == ViewMgr.EXIT_SYSTEM) {
			finish();
		}
	}

	private void loginResult(boolean bLoginSuccess, int compeletCarInfo) {
		if (bLoginSuccess) {
			// Saves the trimmed account and password that are still in the fields, so the next
			// initViews pre-fills them.
			DataMgr.getIns().saveLoginId2Xml(
					mEditAccount.getText().toString().trim());
			DataMgr.getIns().saveLoginPwd2Xml(
					mEditPwd.getText().toString().trim());
			// When compeletCarInfo is 1 and DataMgr has no phone number, or only spaces,
			// RegisterActivity opens with FLAG_VIEW 2. The return skips finish(), so this screen
			// stays underneath. In every other case MainActivity opens and this screen finishes.
			if(compeletCarInfo == 1) {
				String phoneNum = DataMgr.getIns().getPhoneNum();
				if(phoneNum == null || "".equals(phoneNum.trim())) {
					Intent intent = new Intent(this, RegisterActivity.class);
					intent.putExtra("FLAG_VIEW", 2);
					startActivity(intent);
					return;
				} else {
					startActivity(new Intent(this, MainActivity.class));
				}
			} else {
				startActivity(new Intent(this, MainActivity.class));
			}
			finish();
		} else {
			Toast.makeText(this, R.string.login_fail, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen, and the method returns true for every key, so no key reaches the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	@OnClick({R.id.img_weixin, R.id.img_weibo, R.id.img_qq})
	private void thirdLoginOnClick(View view) {
	    // Each button records its loginType and appId before starting the SSO login, because the
	    // callback can only tell which platform answered from these fields.
	    switch (view.getId()) {
	        case R.id.img_weixin:
	        	loginType = "3";
	        	appId = "YOUR_WEIXIN_APP_ID";
				UMPlatform.getUMInstance().login(this, SHARE_MEDIA.WEIXIN , this);
				break;
	        case R.id.img_weibo:
	        	loginType = "2";
	        	appId = "YOUR_WEIBO_APP_ID";
				UMPlatform.getUMInstance().login(this, SHARE_MEDIA.SINA, this);
				break;
	        case R.id.img_qq:
	        	loginType = "1";
	        	appId = "YOUR_QQ_APP_ID";
				UMPlatform.getUMInstance().login(this, SHARE_MEDIA.QQ, this);
				break;
	    }
	}

	@Override
	public void getSsoInfo(Map<String, Object> info) {
		// The waiting dialog is shown even when info is null, and this method never dismisses it.
		WaitingProgressDialog.getIns(this,
				getResources().getString(R.string.loading_for_loading)).show();
		if(info != null){
			//获取openId
			String openid = "";
			// Each platform names the user id differently: QQ uses "openid" and Weibo "uid", both
			// read with toString, while Weixin's "openid" is cast to String. Integer.valueOf
			// throws if loginType was never set.
			switch (Integer.valueOf(loginType)) {
			case 1:
				openid = info.get("openid").toString(); 
				break;
			case 2:
				openid = info.get("uid").toString(); 
				break;
			case 3:
				openid = (String)info.get("openid");
				break;
			default:
				break;
			}
			//获取accessToken
			String accessToken = (String)info.get("access_token");
			// The third-party id, token, appId and type are stored in DataMgr before the
			// validation request is sent, and mLoginSent routes the reply back into UpdateViews
			// like a password login.
			DataMgr.getIns().setThirdValidateLoginInfo(appId,openid,accessToken,loginType);
			mLoginSent = true;
			HttpProtocolFactory.getIns().validateThirdLogin(this,this);
		}
		
	}

}
