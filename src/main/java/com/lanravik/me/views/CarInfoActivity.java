/*
 * Shows the user's car record (model, plate, purchase and insurance dates), lets the user edit it
 * and submits it to the server. onCreate requests the record through HttpProtocolFactory and
 * meanwhile fills the form from the local cache; the reply and the save result both arrive in
 * UpdateViews. mMyCarInfo is the record being edited: the loaded data, the model read back from
 * StartActivity.carInfo in onResume and the two date dialogs write into it, while the province
 * picked via onNewIntent only sets the plate button. updateMyCarInfo validates the form, rebuilds
 * the plate and submits mMyCarInfo; on success it is cached and the activity closes.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.CarData;
import com.lanravik.data.Carinfo;
import com.lanravik.data.DataMgr;
import com.lanravik.http_protocol.GetCarInfo;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.utils.NetWorkUtils;
import com.lanravik.utils.StringUtils;
import com.lanravik.views.ChooseDateActivity;
import com.lanravik.views.SelectProvinceActivity;
import com.lanravik.views.StartActivity;
import com.zenvonex.tools.CommonUtils;
import com.zenvonex.tools.ToastUtil;
import com.lanravik.views.ViewMgr;

/**
 * 车辆信息显示及修改
 * 
 * **/
@ContentView(R.layout.activity_car_info)
public class CarInfoActivity extends Activity implements BaseViewCallBack  {
	private static String TAG = CarInfoActivity.class.getSimpleName();
	@ViewInject(R.id.ibtn_back)
	private ImageButton mBackIBtn;
	@ViewInject(R.id.tv_car_type)
	private TextView mCarTypeTv;
	@ViewInject(R.id.lly_select_cartype)
	private LinearLayout mSelectCarTypeLly;
	@ViewInject(R.id.lly_car_number)
	private LinearLayout mCarNumberLly;
	@ViewInject(R.id.tv_car_number)
	private EditText mCarNumberTv;
	
	@ViewInject(R.id.lly_buy_car)
	private LinearLayout mBuyCarDateLly;
	@ViewInject(R.id.tv_buy_date)
	private TextView mBuyCarDateTv;
	@ViewInject(R.id.tv_insure_data)
	private TextView mInsuerDateTv;
	@ViewInject(R.id.lly_insure_car)
	private LinearLayout mInsureCarLly;
	@ViewInject(R.id.btn_save)
    private Button mSaveBtn;
	@ViewInject(R.id.bt_select_plateNo)
	private Button provBt;
	private Context mContext;
	private String mUserId;
	/**
	 * Shared by both date dialogs; each show call creates a new dialog and overwrites this
	 * reference, which the button listeners then use to dismiss it.
	 */
	private ChooseDateActivity mChooseDateDialog;

	private boolean runBack = false;
	/**
	 * The record that is edited and finally submitted; UpdateViews replaces it wholesale with the
	 * server's object when the car info arrives.
	 */
	private CarData.CarInfo mMyCarInfo = new CarData.CarInfo();
	/** 车型的ID等信息在StartActivity.carInfo中 */
	public static Carinfo carInfo = new Carinfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before any view field is touched, since it binds the @ViewInject fields and
		// @OnClick handlers and sets the @ContentView layout; without it the fields stay null.
		ViewUtils.inject(this);
		mContext = this;
		DataMgr dataMgr = DataMgr.getIns();
		// DataMgr is initialised with this activity before the user data is read from it.
		dataMgr.init(this);
		mUserId = dataMgr.getUserData().getData().getSzUserID();
		
		initData();
    }
	
    // 数据初始化
 	private void initData(){
 		//获取车辆信息
 	    HttpProtocolFactory.getIns().getCarInfo(this);
 		//本地缓存
 		CarData.CarInfo lca = NetWorkUtils.getLocalCacheCarInfo(getApplicationContext());
 		// Fills the form from the cache straight away so data shows before the network reply; when
 		// GOT_CAR_INFO_OK arrives the server copy overwrites it. With nothing cached,
 		// refreshMyCarInfo gets null and leaves the form unchanged.
 		refreshMyCarInfo(lca);
 	}
	
	/**
	 * Runs on first show and on return from the model picker. The model is applied only when
	 * factory, type and name are all non-null, joined as "factory type name", e.g. factory "A",
	 * type "B", name "C" give "A B C". The car id is replaced only by a non-empty one, so a
	 * selection without id keeps the loaded id.
	 */
	@Override
	protected void onResume() {
		// 设置车型
		if(StartActivity.carInfo != null){
			this.carInfo = StartActivity.carInfo;
		}
		if(carInfo.getCarFactory() != null && carInfo.getCarName() != null && carInfo.getCarType() != null){
			String str1 = carInfo.getCarName();
			String str2 = carInfo.getCarType();
			String str3 = carInfo.getCarFactory();
			String cartype = str3 + " " + str2 + " " + str1;
			mCarTypeTv.setText(cartype);
			mMyCarInfo.setCarType(cartype);
			//车辆的ID
			String newCarId = carInfo.getCarId();
			if(!TextUtils.isEmpty(newCarId)){
				mMyCarInfo.setCarId(newCarId);
			}
		}
		super.onResume();
	}

	/**
	 * The province picker returns through a new intent with a "province" extra; only the button
	 * text changes here, and it joins the plate at save time.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getStringExtra("province") != null) {
			provBt.setText(intent.getStringExtra("province"));
		}
	}
	
	// 点击事件
	// 返回键
	@OnClick(R.id.ibtn_back)
	public void onClickView(View v) {
		finish();
	}
	
	/**
	 * lly_select_cartype opens MainFrameLayout for the model, whose choice comes back through
	 * StartActivity.carInfo in onResume; bt_select_plateNo starts the province picker with the
	 * value 3.
	 */
	@OnClick({ R.id.lly_select_cartype, R.id.bt_select_plateNo,R.id.lly_buy_car,
			R.id.lly_insure_car, R.id.btn_save })
	public void onClickCarInfo(View v) {
		switch (v.getId()) {
		case R.id.lly_select_cartype:
		    Intent intent = new Intent(this,MainFrameLayout.class);
			startActivity(intent);
			break;
		case R.id.bt_select_plateNo:
			SelectProvinceActivity.actionstart(this, 3);
			break;
		case R.id.lly_buy_car:
			showDataDialog();
			break;
		case R.id.lly_insure_car:
			showInsureDataDialog();
			break;
		case R.id.btn_save:// 保存车辆信息

			// Only validates and submits; the activity closes later in UpdateViews once
			// UPDATE_CAR_INFO_OK arrives.
			updateMyCarInfo();

		default:
			break;
		}
	}

	@Override
	public void UpdateViews(int szCmd, Object result, Object lParam) {

		switch (szCmd) {
		case ViewMgr.GOT_CAR_INFO_OK:
			//获取车辆信息
			CarData carData = (CarData)result;
			// The server object becomes the edited record before refreshMyCarInfo runs, so that
			// call copies each field from mMyCarInfo onto itself while filling the views.
			mMyCarInfo = carData.data;
	        //本地缓存
			NetWorkUtils.saveLocalCacheCarInfo(mMyCarInfo, getApplicationContext());
			//更新界面
			refreshMyCarInfo(carData.getData());
			Log.e(TAG, "data = " + carData.getData().toString());
			break;
		// After a successful save the submitted record is cached so the next open shows it before
		// the server reply, then the activity closes.
		case ViewMgr.UPDATE_CAR_INFO_OK:
			//本地缓存
			NetWorkUtils.saveLocalCacheCarInfo(mMyCarInfo, getApplicationContext());
			GetCarInfo getCarInfo = new GetCarInfo();
			getCarInfo.getData();
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 刷新车辆信息
	 * @param myCarInfo 车辆信息
	 */
	private void refreshMyCarInfo(CarData.CarInfo myCarInfo) {
		// Null input leaves both the views and mMyCarInfo untouched. The model label is set only
		// when the trimmed type is neither empty nor "其他 其他 其他", but the type is copied into
		// mMyCarInfo either way.
		if(myCarInfo != null){
			if(!"其他 其他 其他".equals(myCarInfo.carType.trim()) && !"".equals(myCarInfo.carType.trim())){
				mCarTypeTv.setText(myCarInfo.getCarType());//车辆型号
			}
			
			try {
				//车型
			  mMyCarInfo.setCarType(myCarInfo.getCarType());
			  //车牌号
			  if (!TextUtils.isEmpty(myCarInfo.getCarNumber())) {
				  // The plate is kept as one string whose first character is the province, e.g.
				  // "粤B12345" puts "粤" on the button and "B12345" in the field; updateMyCarInfo
				  // rejoins them the same way. An exception in this block sets the button to "粤".
				  provBt.setText(myCarInfo.getCarNumber().substring(0, 1));
					mCarNumberTv
					.setText(myCarInfo.getCarNumber().substring(1, myCarInfo.getCarNumber().length()));//车牌号
				}
			} catch (Exception e) {
				provBt.setText("粤");
			}
			// Copied outside the emptiness check, so an empty plate from the source also empties
			// the record's plate.
			mMyCarInfo.setCarNumber(myCarInfo.getCarNumber());
			mBuyCarDateTv.setText(myCarInfo.getPurchaseTime());//车辆购买日期
   			mMyCarInfo.setPurchaseTime(myCarInfo.getPurchaseTime());
   			
   			mInsuerDateTv.setText(myCarInfo.getInsureTime());//车辆保险日期
   			mMyCarInfo.setInsureTime(myCarInfo.getInsureTime());
   			
   			mMyCarInfo.setCarId(myCarInfo.getCarId());
	    }
	}

	// 显示日历选择对话框
	private void showDataDialog() {
		// 自定义日期选择控件
		mChooseDateDialog = new ChooseDateActivity(this, R.style.Dialog_Style);
		// Not cancelable, so Back would not close it by itself; the key listener below dismisses
		// it on Back instead.
		mChooseDateDialog.setCancelable(false);
		mChooseDateDialog.setTitle(getString(R.string.setting_buy_cardate));
		
		// 设置默认日期
		String buyCarDate = mBuyCarDateTv.getText().toString();
		// Pre-selects the date currently shown when it splits on "-" into at least three parts,
		// e.g. "2015-06-01" gives year 2015, month 6, day 1; otherwise the dialog keeps its own
		// default.
		if(buyCarDate != null){
			String tempArrays[] = buyCarDate.split("-");
			if(tempArrays.length > 2){
				mChooseDateDialog.setCurrentYear(Integer.parseInt(tempArrays[0]));
				mChooseDateDialog.setCurrentMonth(Integer.parseInt(tempArrays[1]));
				mChooseDateDialog.setCurrentDay(Integer.parseInt(tempArrays[2]));
			}
		}
		
		mChooseDateDialog.setCancelGetDateButtonListener(
				getString(R.string.btn_cancel),
				new ChooseDateActivity.OnclickCancelDateListener() {
					@Override
					public void onClick() {
						mChooseDateDialog.dismiss();
					}
				});
		
		mChooseDateDialog.setGetDateButtonListener(
				getString(R.string.dialog_sure),
				new ChooseDateActivity.OnClickGetDateListener() {
					// A picked date updates the label and the record only when
					// CommonUtils.compareDate accepts it; otherwise a toast is shown and the
					// dialog stays open.
					@Override
					public void onClick(String date) {
						// 提交日期
						if (CommonUtils.compareDate(date)) {
							mBuyCarDateTv.setText(date);
							mMyCarInfo.setPurchaseTime(date);
							mChooseDateDialog.dismiss();
						} else {
							ToastUtil.show(
									CarInfoActivity.this,
									CarInfoActivity.this
											.getString(R.string.toast_time_today));
						}
					}
				});
		
		mChooseDateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean ret = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							ret = true;
						}
						return ret;
					}
				});

		mChooseDateDialog.show();
	}
	
	// 显示保险时间选择对话框
	private void showInsureDataDialog() {
		// 自定义日期选择控件
		mChooseDateDialog = new ChooseDateActivity(this, R.style.Dialog_Style);
		// Same flow as the purchase-date dialog, bound to the insurance label and insureTime, with
		// its own title and rejection message.
		mChooseDateDialog.setCancelable(false);
		mChooseDateDialog.setTitle(getString(R.string.insure_data));
		
		// 设置默认日期
		String insureTime = mInsuerDateTv.getText().toString();
		if(insureTime != null){
			String tempArrays[] = insureTime.split("-");
			if(tempArrays.length > 2){
				mChooseDateDialog.setCurrentYear(Integer.parseInt(tempArrays[0]));
				mChooseDateDialog.setCurrentMonth(Integer.parseInt(tempArrays[1]));
				mChooseDateDialog.setCurrentDay(Integer.parseInt(tempArrays[2]));
			}
		}
		
		mChooseDateDialog.setCancelGetDateButtonListener(
				getString(R.string.btn_cancel),
				new ChooseDateActivity.OnclickCancelDateListener() {
					@Override
					public void onClick() {
						mChooseDateDialog.dismiss();
					}
				});
		
		mChooseDateDialog.setGetDateButtonListener(
				getString(R.string.dialog_sure),
				new ChooseDateActivity.OnClickGetDateListener() {
					@Override
					public void onClick(String date) {
						// 提交日期
						if (CommonUtils.compareDate(date)) {
							mInsuerDateTv.setText(date);
							mMyCarInfo.setInsureTime(date);
							mChooseDateDialog.dismiss();
						} else {
							ToastUtil.show(
									CarInfoActivity.this,
									CarInfoActivity.this
											.getString(R.string.in_time_today));
						}
					}
				});
		
		mChooseDateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean ret = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							ret = true;
						}
						return ret;
					}
				});

		mChooseDateDialog.show();
	}
	
	/** 更新我的车型信息 */
	private void updateMyCarInfo() {
	
		// Checks run in this order and only the first failing one shows its toast: model text, car
		// id, plate field, full plate via StringUtils.isPlateNumber, purchase date, insurance
		// date. The car id comes from the loaded record or the model picker.
		if(TextUtils.isEmpty(mCarTypeTv.getText().toString().trim())){//判断车型是否含有信息
			ToastUtil.show(this, R.string.please_set_cartype_tips);
		}
		else if(TextUtils.isEmpty(mMyCarInfo.getCarId())){
			ToastUtil.show(this,  R.string.please_no_cartid_tips);
		}
		else if(TextUtils.isEmpty(mCarNumberTv.getText().toString().trim())){
			ToastUtil.show(this, R.string.please_set_car_number_tips);
		}
		else if(!StringUtils.isPlateNumber(provBt.getText().toString()+mCarNumberTv.getText().toString())){
			ToastUtil.show(this, R.string.please_set_car_number_right);
		}
		else if(TextUtils.isEmpty(mBuyCarDateTv.getText().toString().trim())){
			ToastUtil.show(this, R.string.please_set_car_purchasedate_tips);
		}
		else if(TextUtils.isEmpty(mInsuerDateTv.getText().toString().trim())){
			ToastUtil.show(this, R.string.please_set_car_insuredate_tips);
		}
		else{
			// The plate is rebuilt as button text plus field text, e.g. "粤" and "B12345" give
			// "粤B12345", the same value that passed isPlateNumber.
			mMyCarInfo.setCarNumber(provBt.getText().toString()+mCarNumberTv.getText().toString());
			HttpProtocolFactory.getIns().updateCarInfo(mMyCarInfo, this);
		}
	}

}
