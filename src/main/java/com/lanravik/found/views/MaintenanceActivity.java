/*
 * Fills the car line once from DataMgr's static car bean and the shop lines from DataMgr's cached
 * ServiceInfo, then asks the server for fresh shop data. The reply comes back through UpdateViews,
 * which only reruns setupShop against the cache, so the cache must be updated before that callback
 * fires. The call button is enabled only while the cache holds a non-empty phone number.
 */
package com.lanravik.found.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.CarInfoBean;
import com.lanravik.data.DataMgr;
import com.lanravik.data.ServiceInfo;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.views.CustomDialog;
import com.lanravik.views.ViewMgr;

/**
 * 保养：显示车辆（品牌、车型）和负责保养的 4S 店，可拨打 4S 店电话预约。
 * 4S 店信息先取 DataMgr 的缓存，getServiceInfo 的回复（命令 20）到达后刷新。
 */
@ContentView(R.layout.activity_maintenance)
public class MaintenanceActivity extends Activity implements BaseViewCallBack {

	@ViewInject(R.id.tv_maintenance_car)
	private TextView mTvCar;
	@ViewInject(R.id.tv_maintenance_shop)
	private TextView mTvShop;
	@ViewInject(R.id.tv_maintenance_phone)
	private TextView mTvPhone;
	@ViewInject(R.id.btn_maintenance_call)
	private Button mBtnCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		CarInfoBean car = DataMgr.mCarInfoBean;
		// A null brand or name becomes empty text, so brand "A" with no name shows "A " rather
		// than "A null".
		if (car != null) {
			mTvCar.setText((car.brand == null ? "" : car.brand) + " "
					+ (car.carName == null ? "" : car.carName));
		}
		// Runs before the request so the cached shop appears at once instead of after the network
		// round trip.
		setupShop();
		HttpProtocolFactory.getIns().getServiceInfo(this);
	}

	/**
	 * Reads the cache on every call. A null shop name leaves the previous text in place, while a
	 * missing phone clears the number and disables the call button.
	 */
	private void setupShop() {
		ServiceInfo si = DataMgr.getIns().getServiceInfo();
		String phone = si == null ? null : si.getsPhoneNum();
		if (si != null && si.getsName() != null) {
			mTvShop.setText(si.getsName());
		}
		mTvPhone.setText(phone == null ? "" : phone);
		mBtnCall.setEnabled(!TextUtils.isEmpty(phone));
	}

	@OnClick(R.id.img_back)
	private void onClickBack(View v) {
		finish();
	}

	@OnClick(R.id.btn_maintenance_call)
	private void onClickCall(View v) {
		// Reads the cache again rather than the text view, and does nothing when the number is
		// empty, so an empty number never opens the call dialog.
		ServiceInfo si = DataMgr.getIns().getServiceInfo();
		if (si != null && !TextUtils.isEmpty(si.getsPhoneNum())) {
			CustomDialog.showCallDialog(this, si.getsPhoneNum());
		}
	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		// Any other command is ignored.
		if (szCmd == ViewMgr.GET_SERVICE_INFO_RESULT) {
			setupShop();
		}
	}

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, MaintenanceActivity.class);
		context.startActivity(intent);
	}
}
