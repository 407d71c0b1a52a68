/*
 * Shows the service shop's logo, name, address and phone from DataMgr's ServiceInfo. onCreate
 * first renders whatever is already cached, then requests fresh info with this activity as the
 * callback; GET_SERVICE_INFO_RESULT simply re-runs setupViews on the updated DataMgr data. The
 * logo loads asynchronously and arrives in imageLoaded, and the call button opens a call dialog
 * for the stored number.
 */
package com.lanravik.me.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.data.ServiceInfo;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.logic.TakePictureFromNet;
import com.lanravik.views.CustomDialog;
import com.zenvonex.bmp.AsyncImageLoader;
import com.lanravik.views.ViewMgr;

@ContentView(R.layout.activity_4sshop)
public class My4sServiceActivity extends Activity implements BaseViewCallBack,AsyncImageLoader.ImageCallback {

	@ViewInject(R.id.shop_img)
	private ImageView mIVLog;
	@ViewInject(R.id.shop_name)
	private TextView mTVName;
	@ViewInject(R.id.shop_adress)
	private TextView mTVAddress;
	@ViewInject(R.id.shop_phonenum)
	private TextView mTVPhoneNum;
	
	@ViewInject(R.id.btn_call_shop)
	private Button mCallBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes from @ContentView. inject must run before setupViews touches the
		// fields.
		ViewUtils.inject(this);
		setupViews();
		HttpProtocolFactory.getIns().getServiceInfo(this);
	}


	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		switch (szCmd) {
		case ViewMgr.GET_SERVICE_INFO_RESULT:// 服务信息返回
			setupViews();
			break;
		default:
			break;
		}
	}
	
	private void setupViews() {
		// With no ServiceInfo nothing changes. Each field is set only when its value is non-null,
		// so a missing value keeps the text already shown.
		ServiceInfo si = DataMgr.getIns().getServiceInfo();
		if(si != null) {
			if(si.getsPhoneNum() != null) {
				mTVPhoneNum.setText("电话 : " + si.getsPhoneNum());
				// Enabled only for numbers longer than two characters: "12" leaves the button
				// disabled, while "123" enables it.
				mCallBtn.setEnabled(si.getsPhoneNum().length() > 2);
			}else{
				mCallBtn.setEnabled(false);
			}
			if(si.getsAddress() != null)
				mTVAddress.setText("地址 : " + si.getsAddress());
			if(si.getsName() != null)
				mTVName.setText(si.getsName());
			if(si.getsImgUrl() != null)
				TakePictureFromNet.loadImg(si.getsImgUrl(),this);
		}
	}
	
	@OnClick(2131230769)
	private void onClickBack(View view){
		finish();
	}
	
	@OnClick(R.id.btn_call_shop)
	private void onClickCallBtn(View view){
		// Reads ServiceInfo again at click time, so the latest reply is used. A null or empty
		// number shows no dialog.
		ServiceInfo si = DataMgr.getIns().getServiceInfo();
		if(si != null) {
			String szPhone = si.getsPhoneNum();
			if(!TextUtils.isEmpty(szPhone))
				CustomDialog.showCallDialog(this,szPhone);
		}
	}


	@Override
	public void imageLoaded(Bitmap img, String TAG) {
		Drawable d = new BitmapDrawable(getResources(),img);
		if(d != null)
			setImgBK(d);
	}
	
	@SuppressLint("NewApi")
	private void setImgBK(Drawable bmpDraw) {
		// Drawables with no minimum width are skipped. The logo becomes the view background, set
		// with setBackgroundDrawable up to API 16 and with setBackground above that.
		if(bmpDraw == null || bmpDraw.getMinimumWidth() <= 0)
			return;
		if(Build.VERSION.SDK_INT <= 16)
			mIVLog.setBackgroundDrawable(bmpDraw);
		else
			mIVLog.setBackground(bmpDraw);
	}

}
