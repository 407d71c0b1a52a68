/*
 * Lets the signed-in user link or unlink QQ, Sina Weibo and WeChat accounts. initView labels each
 * button from the cached user info: a null or empty uid offers binding, any other value offers
 * unbinding. A click stores loginType and appId, then either opens the unbind dialog or starts the
 * social SDK login. The SDK's result arrives in getSsoInfo, which sends the bind request, and
 * server replies reach UpdateViews, which updates the cached uid and the button label. The
 * activity registers with ViewMgr in onCreate and unregisters in onDestroy.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.callback.SSOCompleteCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.data.UserData;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.utils.UMPlatform;
import com.lanravik.views.CustomDialog;
import com.lanravik.views.ViewMgr;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;

/**
 * 关联社交网络
 */
@ContentView(R.layout.activity_relecance_social)
public class RelevanceSocialActivity extends Activity implements
		BaseViewCallBack, SSOCompleteCallBack {
	
	@ViewInject(R.id.rel_social_weixin)
	private Button btn_weixin;
	@ViewInject(R.id.rel_social_qq)
	private Button btn_qq;
	@ViewInject(R.id.rel_social_weibo)
	private Button btn_weibo;
	
	/**
	 * Cached user record from DataMgr. It may be null, in which case every button reads 绑定 (bind),
	 * and later callbacks reload it before writing to it.
	 */
	private UserData.UserInfo userInfo;
	
	/**
	 * Third-party id from the last SSO result. getSsoInfo sets it, and a successful bind stores it
	 * into userInfo as that platform's uid.
	 */
	private String openid = "";
	
	/**
	 * Set on each click for the chosen platform and sent with the bind request in getSsoInfo.
	 */
	private String appId;
	
	// "1" = QQ, "2" = Sina Weibo, "3" = WeChat
	private String loginType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before initView, because initView writes to the injected buttons,
		// which are still null until then.
		ViewUtils.inject(this);
		ViewMgr.getIns().RegisterView(this);
		initView();
		UMPlatform.getUMInstance().registerPlatform(RelevanceSocialActivity.this);
		
	}
	
	@OnClick(R.id.img_back)
	private void onClickBack(View v) {
		finish();
	}
	
	private void initView(){
		userInfo = DataMgr.getIns().getUserData().getData();
		String weixintext="",qqtext="",weibotext="";
		if (userInfo != null) {
			// A null or empty uid means the platform is not linked, so its button offers 绑定
			// (bind); any other value offers 解绑 (unbind).
			if (userInfo.getQqUid()==null||userInfo.getQqUid().equals("")) {
				qqtext="绑定";
			} else {
				qqtext="解绑";
			}
			if (userInfo.getWxUid()==null||userInfo.getWxUid().equals("")) {
				weixintext="绑定";
			} else {
				weixintext="解绑";
			}
			if (userInfo.getSinaUid()==null||userInfo.getSinaUid().equals("")) {
				weibotext="绑定";
			} else {
				weibotext="解绑";
			}
			btn_weixin.setText(weixintext);
			btn_qq.setText(qqtext);
			btn_weibo.setText(weibotext);
		}else {
			btn_weixin.setText("绑定");
			btn_qq.setText("绑定");
			btn_weibo.setText("绑定");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewMgr.getIns().UnRegisterView(this);
	}
	
	@OnClick({R.id.rel_social_weixin,R.id.rel_social_qq,R.id.rel_social_weibo})
	private void thirdLoginOnClick(View view) {
		// The uids are read again on each click, so changes made by earlier bind or unbind replies
		// are used. A null userInfo leaves all three null, and every click then starts a login.
		String qq = userInfo != null ? userInfo.getQqUid() : null;
		String weixin = userInfo != null ? userInfo.getWxUid() : null;
		String weibo = userInfo != null ? userInfo.getSinaUid() : null;
		switch (view.getId()) {
		case R.id.rel_social_weixin:
			// loginType and appId are kept in fields because getSsoInfo and UpdateViews run later
			// and use them to tell which platform a reply belongs to.
			loginType = "3";
			appId = "YOUR_WEIXIN_APP_ID";
			// An existing link opens the unbind dialog instead, and the break skips the login call
			// below.
			if (weixin != null&& !weixin.equals("")) {
				CustomDialog.unBindThridAccount(RelevanceSocialActivity.this,
								userInfo.getWxUid(), loginType);
				break;
			}
			UMPlatform.getUMInstance().login(RelevanceSocialActivity.this,
					SHARE_MEDIA.WEIXIN, RelevanceSocialActivity.this);
			break;
		case R.id.rel_social_qq:
			loginType = "1";
			appId = "YOUR_QQ_APP_ID";
			if (qq != null && !qq.equals("")) {
					CustomDialog.unBindThridAccount(RelevanceSocialActivity.this,
							userInfo.getQqUid(), loginType);
					break;
			}
			UMPlatform.getUMInstance().login(RelevanceSocialActivity.this,
					SHARE_MEDIA.QQ, RelevanceSocialActivity.this);
			break;
		case R.id.rel_social_weibo:
			loginType = "2";
			appId = "YOUR_SINA_APP_ID";
			if (weibo != null && !weibo.equals("")) {
					CustomDialog.unBindThridAccount(RelevanceSocialActivity.this,
							userInfo.getSinaUid(), loginType);
					break;
			}
			UMPlatform.getUMInstance().login(RelevanceSocialActivity.this,
					SHARE_MEDIA.SINA, RelevanceSocialActivity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * For a bind reply, lParam 9090 is checked first and shows the already-bound message whatever
	 * wParam holds; otherwise wParam 0 means success. On success the platform chosen by loginType
	 * gets openid as its uid and its button switches to 解绑; on failure its button goes back to 绑定.
	 * Both params must be non-null, and their text must parse as integers.
	 */
	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		if (szCmd == ViewMgr.BIND_THIRDACCOUNT_RESULT) {
			if (Integer.valueOf(lParam.toString()) == 9090) {
				Toast.makeText(this, "该账号已被绑定", Toast.LENGTH_SHORT).show();
			} else if (Integer.valueOf(wParam.toString()) == 0) {
				Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
				switch (Integer.valueOf(loginType)) {
				case 1:
					userInfo.setQqUid(openid);//解绑键值设置为openId
					btn_qq.setText("解绑");
					break;
				case 2:
					userInfo.setSinaUid(openid);
					btn_weibo.setText("解绑");
					break;
				case 3:
					userInfo.setWxUid(openid);
					btn_weixin.setText("解绑");
					break;

				default:
					break;
				}
			} else {
				Toast.makeText(this, "绑定失败，请检查网络", Toast.LENGTH_SHORT).show();
				switch (Integer.valueOf(loginType)) {
				case 1:
					btn_qq.setText("绑定");
					break;
				case 2:
					btn_weibo.setText("绑定");
					break;
				case 3:
					btn_weixin.setText("绑定");
					break;

				default:
					break;
				}
			}
		}else if (szCmd == ViewMgr.UNBIND_THIRDACCOUNT_RESULT) {
			// Unbind success clears the uid to an empty string, which initView and
			// thirdLoginOnClick treat as not linked. Failure leaves the uid as it was and restores
			// the 解绑 label.
			if (Integer.valueOf(wParam.toString()) == 0) {
				Toast.makeText(this, "已解绑", Toast.LENGTH_SHORT).show();
				// Reloads the user record if it was null when the screen opened, so the uid below
				// can be cleared.
				if (userInfo==null) {
					userInfo = DataMgr.getIns().getUserData().getData();
					
				}
				switch (Integer.valueOf(loginType)) {
				case 1:
					btn_qq.setText("绑定");
					userInfo.setQqUid("");
					break;
				case 2:
					userInfo.setSinaUid("");
					btn_weibo.setText("绑定");
					break;
				case 3:
					userInfo.setWxUid("");
					btn_weixin.setText("绑定");
					break;

				default:
					break;
				}
			} else {
				Toast.makeText(this, "解绑失败，请检查网络", Toast.LENGTH_SHORT).show();
				switch (Integer.valueOf(loginType)) {
				case 1:
					btn_qq.setText("解绑");
					break;
				case 2:
					btn_weibo.setText("解绑");
					break;
				case 3:
					btn_weixin.setText("解绑");
					break;

				default:
					break;
				}
			}
		}

	}

	/**
	 * Takes the SDK's login result map; a null map sends nothing. The key for the id depends on
	 * the platform: QQ and WeChat use openid, Weibo uses uid. The platform comes from loginType,
	 * which the click that started the login has set.
	 */
	@Override
	public void getSsoInfo(Map<String, Object> info) {
		if (info != null) {
			if (userInfo==null) {
				userInfo = DataMgr.getIns().getUserData().getData();
				
			}
			switch (Integer.valueOf(loginType)) {
			case 1:
				openid = (String) info.get("openid");
				break;
			case 2:
				// Concatenating with an empty string turns a non-String uid, such as a number,
				// into text; a missing key gives the text null.
				openid = info.get("uid") + "";
				break;
			case 3:
				openid = (String) info.get("openid");
				break;
			default:
				break;
			}
			String accessToken = (String) info.get("access_token");
			HttpProtocolFactory.getIns().bindThirdAccount(appId,
					openid, loginType, accessToken,
					RelevanceSocialActivity.this);
		}

	}
	

	/**
	 * Sends the unbind request with this activity as the callback, whose UpdateViews handles
	 * unbind replies.
	 */
	public void unbind(String id,String type) {
		HttpProtocolFactory.getIns().unBindThirdAccount(id,type, RelevanceSocialActivity.this);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finds the SDK's SSO handler for this request code and passes it the result, so the login
		// started in thirdLoginOnClick can finish. Results with no matching handler are ignored.
		UMSsoHandler ssoHandler = UMPlatform.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
}
