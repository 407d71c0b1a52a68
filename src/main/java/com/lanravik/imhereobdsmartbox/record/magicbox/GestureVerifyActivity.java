/*
 * Unlocks the magic box screen with a previously saved gesture pattern. onCreate initialises
 * DataMgr, loads the user's avatar and builds a GestureContentView in verify mode with the stored
 * value from the "shoushipwd" extra. The view reports the result through checkedSuccess, which
 * opens MagicBoxActivity, or checkedFail, which shows an error. A separate validation request goes
 * to the server when the screen opens. The forgot-pattern link only shows a dialog with toasts.
 */
package com.lanravik.imhereobdsmartbox.record.magicbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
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
import com.lanravik.imhereobdsmartbox.record.magicbox.myview.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 登录手势密码
 * 
 */
public class GestureVerifyActivity extends Activity implements View.OnClickListener{

	private ImageLoader mImageLoader;
	
	private ImageView mImgUserLogo;// 用户头像
	private TextView mTextTip;// 提示文字
	private FrameLayout mGestureContainer;// 手势容器
	private GestureContentView mGestureContentView;// 手势view
	private TextView mTextForget;// 忘记手势按钮
	private ImageView mImgBack;// 返回按钮

	private Context mContext;
	/**
	 * Shared by every avatar load: the head drawable appears for an empty URL or a failed load,
	 * results are cached in memory and on disk, and RGB_565 halves memory per pixel compared with
	 * ARGB_8888.
	 */
	private final DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.head)
			.showImageOnFail(R.drawable.head)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(false)
			.build();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_verify);
		mContext = this;
		// DataMgr must be initialised before initViews, which reads the head image URL from it.
		DataMgr.getIns().init(this);
		mImageLoader = ImageLoader.getInstance();
		initViews();

	}
	
	private void initViews() {
		mImgUserLogo = (ImageView) findViewById(R.id.user_logo);
		// Loads asynchronously through the shared ImageLoader singleton, which must already be
		// configured elsewhere in the app.
		mImageLoader.displayImage(DataMgr.getIns().getHeadImgUrl(), mImgUserLogo, photoOptions);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
		mImgBack = (ImageView) findViewById(R.id.img_back);

		mImgBack.setOnClickListener(this);
		mTextForget.setOnClickListener(this);
        //请求手势密码
        HttpProtocolFactory.getInstance(mContext).magicValidatePwd("5060541", "1235789");

		// 初始化一个显示各个点的viewGroup，传入已保存的密码
        mGestureContentView = new GestureContentView(this,true,getIntent().getStringExtra("shoushipwd"),new GestureDrawline.GestureCallBack() {

            @Override
            public void onGestureCodeInput(String inputCode) {
            }
            @Override
            public void checkedSuccess() {
                // On success this screen closes and MagicBoxActivity starts, so Back from the box
                // does not return here.
                mGestureContentView.clearDrawlineState(0L);
                Toast.makeText(GestureVerifyActivity.this, "密码正确",1000).show();
                finish();
                Intent mintent = new Intent(GestureVerifyActivity.this, MagicBoxActivity.class);
                startActivity(mintent);
            }
            @Override
            public void checkedFail() {
                // 绘制错误
                mGestureContentView.clearDrawlineState(1300L);
                mTextTip.setVisibility(View.VISIBLE);
                mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>密码错误</font>"));
                // 左右移动动画
                Animation shakeAnimation = AnimationUtils.loadAnimation(
                        GestureVerifyActivity.this, R.anim.anim_text_shake);
                mTextTip.startAnimation(shakeAnimation);
            }
        });
		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		// The dialog has a single "确认" button. confirm receives the chosen item's text and only
		// that exact text shows a toast; cancel shows its own toast.
		case R.id.text_forget_gesture:
			// 忘记手势密码
			Toast.makeText(this, "待开发",0).show();
			final String [] charitems =new String[]{"确认"};
			MyDialog.showAlertView(this, 0, "请输入手机号", null, "取消", charitems, new MyDialog.OnAlertViewClickListener() {
				@SuppressLint("ShowToast")
				@Override
				public void confirm(String result) {
					if(result.equals("确认")){
						Toast.makeText(GestureVerifyActivity.this, result,1).show();
					}
				}

				@SuppressLint("ShowToast")
				@Override
				public void cancel() {
					Toast.makeText(GestureVerifyActivity.this, "取消",1).show();
				}
			});
			break;
		default:
			break;
		}
	}
	


}
