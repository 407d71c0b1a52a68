/*
 * Lets the user set a gesture unlock pattern by drawing it twice, or sends them straight to
 * GestureVerifyActivity when this user already has one stored and the screen was not opened from
 * the settings flow. Each drawn code comes back through the GestureCallBack given to
 * GestureContentView. The first valid draw is kept in mFirstPassword and shown on LockIndicator. A
 * matching second draw is hashed into pwdMd5 and sent to the server with this activity as the
 * reply callback. UpdateViews then stores a hash of pwdMd5 in a per-user ACache and, unless opened
 * from settings, opens MagicBoxActivity.
 */
package com.lanravik.imhereobdsmartbox.record.magicbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.IPCam.HttpProtocolFactory;
import com.lanravik.imhereobdsmartbox.record.magicbox.myview.GestureContentView;
import com.lanravik.imhereobdsmartbox.record.magicbox.myview.GestureDrawline;
import com.lanravik.imhereobdsmartbox.record.magicbox.myview.LockIndicator;
import com.lanravik.imhereobdsmartbox.record.view.RecordViewCallBack;
import com.zenvonex.encryption.SimpleMD5;
import com.zenvonex.tools.ACache;
import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;

/**
 * 手势编码页面
 *
 */
public class GestureEditActivity extends Activity implements View.OnClickListener, RecordViewCallBack{
    private TextView mTextTip;// 提示文字
    private FrameLayout mGestureContainer;// 手势表单容器
    private GestureContentView mGestureContentView;// 手势表单
    private TextView mTextReset;// 重设按钮
    private boolean mIsFirstInput = true;// 是否是第一次输入手势密码
    private String mFirstPassword = null;// 第一次输入的手势密码
    private LockIndicator mLockIndicator;// 手势锁屏



    private ImageView mImgBack;// 返回按钮

    /**
     * Set just before the save request. UpdateViews hashes it again for the local cache, so it
     * must be filled before the success reply arrives.
     */
    private String pwdMd5;
    private ACache cache;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
        // The cache name joins the user id with a suffix, so each user has a separate store;
        // UpdateViews writes to the same name and key.
        ACache mCache = ACache.get(getApplicationContext(), DataMgr.mUserID + "shoushipwd");
        String shoushiStr = mCache.getAsString("shoushipwd");
        // A stored pattern plus any launch other than "settingAct" in the "frome" extra hands the
        // saved value to GestureVerifyActivity and closes this screen; from settings the user may
        // draw a new pattern.
        if (!(TextUtils.isEmpty(shoushiStr))) {//有密码直接跳出授权页面去授权
            if(!("settingAct".equals(getIntent().getStringExtra("frome")))) {
                Intent intent = new Intent(this, GestureVerifyActivity.class);
                intent.putExtra("shoushipwd", mCache.getAsString("shoushipwd"));
                startActivity(intent);
                finish();
            }
        }
		initViews();
	}
	
	private void initViews() {
        mTextReset = (TextView)findViewById(R.id.text_reset);
        mTextReset.setClickable(false);
		mLockIndicator = (LockIndicator)findViewById(R.id.lock_indicator);
		mTextTip = (TextView)findViewById(R.id.text_tip);
		
		mGestureContainer = (FrameLayout)findViewById(R.id.gesture_container);

        mImgBack = (ImageView)findViewById(R.id.img_back);
        mImgBack.setOnClickListener(this);
        mTextReset.setOnClickListener(this);
		// 初始化一个显示各个点的viewGroup  
		mGestureContentView = new GestureContentView(this, false,"", new GestureDrawline.GestureCallBack() {

			@Override
			public void onGestureCodeInput(String inputCode) {
				// Codes shorter than four characters, or empty, are rejected and the drawing is
				// cleared at once without leaving the current stage.
				if (!isInputPassValidate(inputCode)) {
					mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>至少链接4个点, 请重新输入</font>"));
					mGestureContentView.clearDrawlineState(0L);
				} else {
					// First stage: keep the code and mirror it on the indicator so the user can
					// see the pattern to repeat, then enable the reset text.
					if (mIsFirstInput) {
						mFirstPassword = inputCode;
						updateCodeList(inputCode);
						mGestureContentView.clearDrawlineState(0L);
                        mTextReset.setClickable(true);
						mTextReset.setText("重新设置手势密码");
					} else {
						// Second stage: only an exact string match with the first draw leads to
						// the save.
						if (inputCode.equals(mFirstPassword)) {
							Toast.makeText(GestureEditActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
							mGestureContentView.clearDrawlineState(0L);

                            // 保存手势密码
                            pwdMd5 = SimpleMD5.encrypt(inputCode, 0, 32);
                            // Passing this activity as the callback makes the network layer report
                            // back through UpdateViews, where the cache is written.
                            HttpProtocolFactory.getInstance(GestureEditActivity.this).magicSavePwd("5030503", pwdMd5,GestureEditActivity.this);

						} else {
							// On a mismatch mFirstPassword is kept, so the next draw is compared
							// against the same first pattern.
							mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新绘制</font>"));
							// 左右移动动画
							Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.anim_text_shake);
							mTextTip.startAnimation(shakeAnimation);
							// 保持手势的轨迹1300ms
							mGestureContentView.clearDrawlineState(1300L);
						}
					}
					// Runs after both stages, so after a mismatch the flag stays false and every
					// later draw is a confirmation attempt until reset.
					mIsFirstInput = false;
				}
			}
            @Override
            public void checkedSuccess() {

            }
            @Override
            public void checkedFail() {

            }

		});
		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
		// An empty path clears the indicator at start-up.
		updateCodeList("");
	}
	
	/**
	 * 更新手势密码界面
	 * @param inputCode 输入的密码
	 */
	private void updateCodeList(String inputCode) {
		// 更新选择的图案
		mLockIndicator.setPath(inputCode);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back://返回按钮
			finish();
			
			break;
		case R.id.text_reset://重设按钮
			// Returns to the first stage; mFirstPassword is overwritten by the next valid draw.
			mIsFirstInput = true;
			updateCodeList("");
			mTextTip.setText("绘制解锁图案");
			break;
		default:
			break;
		}
	}
	


    /**
     * Example: "1235" has length 4 and passes, "123" fails, and null or "" fail through
     * TextUtils.isEmpty.
     */
    private boolean isInputPassValidate(String inputPassword) {
        if(TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
            return false;
        }
        return true;
    }
    @Override
    public void UpdateViews(int szCmd, Object wParam, Object lParam) {
        switch(szCmd) {
            case KeyConstants.MAGICBOX_SAVE_PWD_SUCCESS://保存手势密码
                finish();

                 // The cache holds a hash of pwdMd5 rather than pwdMd5 itself, and that value is
                 // what onCreate later hands to the verify screen.
                 String pwdcache = SimpleMD5.encrypt(pwdMd5, 0, 32);
                cache = ACache.get(getApplicationContext(), DataMgr.mUserID + "shoushipwd");
                cache.put("shoushipwd", pwdcache);
                // Only when the screen was not opened from settings does a successful save
                // continue into MagicBoxActivity; from settings it just closes.
                if(!("settingAct".equals(getIntent().getStringExtra("frome")))){//如果是其他页面跳转进来的直接跳出授权界面
                    Intent intent = new Intent(this, MagicBoxActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
}
