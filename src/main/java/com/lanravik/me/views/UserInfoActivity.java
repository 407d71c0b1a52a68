/*
 * Shows the signed-in user's profile and lets the user edit it or open pages that edit it.
 * `onResume` fills every field from the `DataMgr` singleton, so edits made on child screens appear
 * on return. Registering with `ViewMgr` lets other code push a new head bitmap or user-id refresh
 * through `UpdateViews` for as long as the activity lives. Head-photo capture runs through the
 * shared `TakePictureFromSystem` instance: `choicePic` starts it and `onActivityResult` hands each
 * step back to it. Leaving by the action-bar button or the back key sends the profile to the
 * server and then finishes.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.data.UserData;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.logic.TakePictureFromSystem;
import com.lanravik.views.CustomDialog;
import com.lanravik.views.ViewMgr;

/**
 * Implements `BaseViewCallBack` so `ViewMgr` can deliver commands to `UpdateViews` while the
 * activity is registered.
 */
@ContentView(R.layout.userinfo_activity)
public class UserInfoActivity extends Activity implements BaseViewCallBack {
    @ViewInject(R.id.more_acount_head)
    private ImageView mIVHeadImg;
    @ViewInject(R.id.more_acount_nikename)
    private TextView mNickNameHit;
    @ViewInject(R.id.set_acount_sex)
    private TextView mSexHit;
    @ViewInject(R.id.set_myacount_phone_tx)
    private TextView mPhoneNumHit;
    @ViewInject(R.id.set_myacount_carid_tx)
    private TextView mTVUserID;
    @ViewInject(R.id.set_urgency_phone_tx)
    private TextView mUrgencyPhoneNumHit;
    @ViewInject(R.id.self_id)
    private RelativeLayout userIdLayout;
    @ViewInject(R.id.self_id_arrows)
    private Button mBtnIdArrows;

    @ViewInject(R.id.set_urgency_phone) private RelativeLayout urgencyPhoneLayout;

    @ViewInject(R.id.relation_social)
    private TextView mTvRelation_social;

    @ViewInject(R.id.tv_bind)
    private TextView tvBind;
    @ViewInject(R.id.tv_bind_qq)
    private TextView tvBindQQ;
    @ViewInject(R.id.tv_bind_weixin)
    private TextView tvBindWeixin;
    @ViewInject(R.id.tv_bind_sina)
    private TextView tvBindSina;
    /**
     * The same picker instance that starts a pick in `onClickImgHead` must receive the results in
     * `onActivityResult`.
     */
    private TakePictureFromSystem mT = TakePictureFromSystem.getIns();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before `initView`, because every `@ViewInject` field stays null until
        // injection.
        ViewUtils.inject(this);
        // Paired with `UnRegisterView` in `onDestroy`; between the two calls the activity can
        // receive `UpdateViews` commands.
        ViewMgr.getIns().RegisterView(this);
        TakePictureFromSystem.getIns().generateHeadImg();

        initView();
    }

    private void initView() {
        // While no alias is stored, the user-id row is clickable and shows its arrow, so
        // `onClickItem` can open `SetUserIdActivity`. Once an alias exists, the row is locked.
        String automa_alias_userid = DataMgr.getIns().readUserIdAlias2Xml();
        if(automa_alias_userid == null || automa_alias_userid.equals("")){
            userIdLayout.setFocusable(true);
            userIdLayout.setEnabled(true);
            mBtnIdArrows.setVisibility(View.VISIBLE);
        }
        else{
            userIdLayout.setEnabled(false);
            userIdLayout.setFocusable(false);
            mBtnIdArrows.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        ViewMgr.getIns().UnRegisterView(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String szPhone = DataMgr.getIns().getPhoneNum();
        // The phone is shown only when it is longer than two characters after trimming; otherwise
        // the layout's default text stays.
        if(szPhone != null && szPhone.trim().length()>2){
            mPhoneNumHit.setText(szPhone.trim());
        }
		
        String szNick = DataMgr.getIns().getUserName();
        // A blank nickname leaves the view unchanged; only a non-blank one is trimmed and shown.
        if(szNick != null && szNick.trim().length()>0){
        	szNick = szNick.trim();
            if(szNick == null || szNick.equals("")){
                szNick = DataMgr.getIns().getUserId();
            }
            mNickNameHit.setText(szNick);
        }
        
        String automa_alias_userid = DataMgr.getIns().readUserIdAlias2Xml();
        // Repeats only the locking branch of `initView`, so an alias saved in `SetUserIdActivity`
        // locks the row when this screen resumes.
        if(automa_alias_userid != null && automa_alias_userid.trim().length()>0){
        	automa_alias_userid = automa_alias_userid.trim();
            if(automa_alias_userid == null || automa_alias_userid.equals("")){
            	automa_alias_userid = DataMgr.getIns().getUserId();
            }
            mTVUserID.setText(automa_alias_userid);
            userIdLayout.setEnabled(false);
            userIdLayout.setFocusable(false);
            mBtnIdArrows.setVisibility(View.INVISIBLE);
        }

        UserData.UserInfo sexInfo = DataMgr.getIns().getUserData().getData();
        String szSex = sexInfo != null ? sexInfo.getSzSex() : null;
		// The stored sex is a numeric string: 0 shows 女 and any other integer shows 男. A
		// non-numeric value makes `Integer.valueOf` throw `NumberFormatException`.
		if(szSex != null && szSex.trim().length()>0){
			int dwSex = Integer.valueOf(szSex.trim());
			if(dwSex == 0){
				szSex = "女";
			}
			else{
				szSex = "男";
			}
			mSexHit.setText(szSex);
		}
        
        String emergencyMobile = DataMgr.getIns().getEmergencyPhone();
        if (emergencyMobile != null && emergencyMobile.trim().length() > 0) {
            emergencyMobile = emergencyMobile.trim();
            mUrgencyPhoneNumHit.setText(emergencyMobile);
        }
        // Rewrites the id text through the same path that `ViewMgr` uses, falling back to the raw
        // user id when no alias exists.
        UpdateViews(ViewMgr.UPDATE_USERID, 0, 0);
        
        UserData.UserInfo userInfo = DataMgr.getIns().getUserData().getData();
		// Each social label is visible only when its uid is non-empty. The generic bind prompt
		// shows only when all three are empty. When the profile data is null, the layout's
		// visibilities stay as they are.
		if(userInfo != null){
			if(TextUtils.isEmpty(userInfo.getQqUid())){
				tvBindQQ.setVisibility(View.GONE);
			}else{
				tvBindQQ.setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(userInfo.getWxUid())){
				tvBindWeixin.setVisibility(View.GONE);
			}else{
				tvBindWeixin.setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(userInfo.getSinaUid())){
				tvBindSina.setVisibility(View.GONE);
			}else{
				tvBindSina.setVisibility(View.VISIBLE);
			}
			tvBind.setVisibility(View.GONE);
	        if(TextUtils.isEmpty(userInfo.getQqUid()) && TextUtils.isEmpty(userInfo.getWxUid()) && TextUtils.isEmpty(userInfo.getSinaUid())){
	            tvBind.setVisibility(View.VISIBLE);
	        }
		}
    }

    @OnClick(R.id.action_bar_left_button)
    private void onClickSaveBack(View source) {
        // Pushes the edited profile to the server before closing, as the system back key does.
        HttpProtocolFactory.getIns().updateUserInfo();
        finish();
    }

    @Override
    public void onBackPressed() {
        // `super` is not called, so the system does not finish the activity here; `finish()`
        // happens inside `onClickSaveBack` after the upload call.
        onClickSaveBack(null);
    }

    @OnClick(R.id.more_acount_head)
    private void onClickImgHead(View source) {
        mT.choicePic(this);
    }

    /**
     * Dispatches on the clicked view's id. Any id that matches none of the named branches,
     * `unbind_phone` included, falls through to the tag-based launch.
     */
    @OnClick({2131231652, 2131231667, 2131231644, 2131231648, 2131231660, 2131231641, 2131231656, R.id.unbind_phone})
    private void onClickItem(View source) {
        if (source.getId() == R.id.self_id) {
            startActivity(new Intent(this, SetUserIdActivity.class));
        } else if (source.getId() == R.id.set_myacount_phone) {
                startActivity(new Intent(this, UpdateMobileNoActivity.class));
        } else if (source.getId() == R.id.more_acount_update_sex) {
            CustomDialog.showSexSelectDialog(this, mSexHit);
        }else if (source.getId() == R.id.set_myacount_password) {
                startActivity(new Intent(this, SetPassword.class));
        }else if (source.getId() == R.id.relation_social) {
			startActivity(new Intent(this, RelevanceSocialActivity.class));
	    }else {
            // The tag must hold a fully qualified activity class name. If the class cannot be
            // found, the exception is only printed and nothing opens.
            String szClass = (String) source.getTag();
            if (szClass != null) {
                try {
                    startActivity(new Intent(this, Class.forName(szClass)));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards each step of the photo flow to the picker only when the step returned
        // `RESULT_OK`. Cancelled steps and unknown request codes are ignored.
        switch (requestCode) {
            case TakePictureFromSystem.REQUEST_CODE_PHOTO:
                if (resultCode == RESULT_OK)
                    mT.onTakeCameraResult(this, resultCode, data);
                break;
            case TakePictureFromSystem.REQUEST_CODE_PICK:
                if (resultCode == RESULT_OK)
                    mT.onPickPhotoResult(this, resultCode, data);
                break;
            case TakePictureFromSystem.REQUEST_CODE_PHOTO_CROP:
                if (resultCode == RESULT_OK)
                    mT.onSelectImgResultTwo(resultCode, data);
                break;
            case TakePictureFromSystem.REQUEST_CODE_EDITPIC:
                if (resultCode == RESULT_OK)
                    mT.onEditImgResult(resultCode, data);
                break;

        }
    }

    @Override
    public void UpdateViews(int szCmd, Object wParam, Object lParam) {
        switch (szCmd) {
            case ViewMgr.HEAD_IMG_UPDATE:
                // The sender must pass a `Bitmap` as `wParam`, or the cast throws.
                mIVHeadImg.setImageBitmap((Bitmap) wParam);
                break;
			case ViewMgr.UPDATE_USERID:
				// Ignores both parameters: it shows the stored alias, or the user id when the
				// alias is null or empty.
				String szUserNick = DataMgr.getIns().readUserIdAlias2Xml();
	            if (szUserNick == null || szUserNick.equals(""))
	                szUserNick = DataMgr.getIns().getUserId();
	            mTVUserID.setText(szUserNick);
	            break;
        }
    }

}
