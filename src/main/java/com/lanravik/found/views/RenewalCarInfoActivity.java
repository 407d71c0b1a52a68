/*
 * Collects and validates a car's plate, purchase date, insurance date and price before renewal.
 * Fields are pre-filled from DataMgr.mCarInfoBean when it exists. On "next", getUiData copies the
 * widgets into fields and checkInput validates them. If the values differ from the stored bean,
 * commit2System uploads them without waiting for the reply, and RenewalActivity opens with the
 * price and purchase date. Prices are typed in units of ten thousand and kept internally as whole
 * numbers.
 */
package com.lanravik.found.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravik.config.NetConfig;
import com.lanravik.data.CarInfoBean;
import com.lanravik.data.DataMgr;
import com.lanravik.http_protocol.GetCarInfo;
import com.lanravik.http_protocol.HttpBaseCallBack;
import com.lanravik.http_protocol.KJRequestHelper;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.utils.StringUtils;
import com.lanravik.utils.ToastUtil;
import com.lanravik.views.ChooseDateActivity;
import com.lanravik.views.SelectProvinceActivity;
import com.zenvonex.tools.CommonUtils;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;

public class RenewalCarInfoActivity extends Activity implements View.OnClickListener {
	private LinearLayout buycarlly, insurelly;
	private TextView mBuyCarDateTv, mInsuerDateTv;
	private Button provBt, nextBt;
	private EditText carnumed, priceed;
	private ImageButton backBt;
	private ChooseDateActivity mChooseDateDialog;
	/**
	 * Snapshot of the form filled by getUiData; commit and its helpers read these, so getUiData
	 * must run first.
	 */
	private String carProv, carNumber, carProAndNumber ,carBuyDate, carInsuerDate;
	/**
	 * Whole-number price, i.e. the typed value times 10000 and truncated; 0 means empty.
	 */
	private int carPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_info_renewal);
		initView();
		initData();
	}

	private void initView() {
		backBt =(ImageButton)findViewById(R.id.ibtn_back);
		provBt = (Button) findViewById(R.id.bt_select_plateNo);
		buycarlly = (LinearLayout) findViewById(R.id.lly_buy_car);
		mBuyCarDateTv = (TextView) findViewById(R.id.tv_buy_date);
		insurelly = (LinearLayout) findViewById(R.id.lly_insure_car);
		mInsuerDateTv = (TextView) findViewById(R.id.tv_insure_data);
		nextBt = (Button) findViewById(R.id.btn_next);
		carnumed = (EditText) findViewById(R.id.tv_car_number);
		priceed = (EditText) findViewById(R.id.tv_price_data);
		backBt.setOnClickListener(this);
		provBt.setOnClickListener(this);
		buycarlly.setOnClickListener(this);
		insurelly.setOnClickListener(this);
		nextBt.setOnClickListener(this);
		setPricePoint(priceed);
	}

	/**
	 * With no stored car info the form stays blank.
	 */
	private void initData() {
		if(DataMgr.mCarInfoBean!=null){
		String carNumber = DataMgr.mCarInfoBean.carNumber;
		if(!TextUtils.isEmpty(carNumber)){
			// The first character of the stored plate goes on the province button and the rest
			// into the number field.
			provBt.setText(carNumber.substring(0, 1));
			carnumed.setText(carNumber.substring(1, carNumber.length()));
		}
		mBuyCarDateTv.setText(DataMgr.mCarInfoBean.purchaseTime);
		mInsuerDateTv.setText(DataMgr.mCarInfoBean.insureTime);
		String carPriceText = "";
		try {
			String carPriceDouble = DataMgr.mCarInfoBean.carPrice;
			// Stored price is shown in ten-thousands, for example 125000 becomes "12.5". A price
			// that cannot be parsed falls back to "0.0".
			carPriceText = CarInfoBean.getCarPrice(carPriceDouble) / 10000.0 + "";
		} catch (NumberFormatException e) {
			e.printStackTrace();
			carPriceText = "0.0";
		}
		// A zero price leaves the field empty instead of showing "0.0".
		priceed.setText(carPriceText.equals("0.0") ? null : carPriceText);
		}
	}

	/**
	 * Reads every widget into the snapshot fields used by checkInput, haveChange and
	 * commit2System.
	 */
	private void getUiData() {
		carProv = provBt.getText().toString();
		carNumber = carnumed.getText().toString();
		carProAndNumber =carProv+carNumber;
		carBuyDate = mBuyCarDateTv.getText().toString();
		carInsuerDate = mInsuerDateTv.getText().toString();
		if (!TextUtils.isEmpty(priceed.getText().toString())) {
			// Converts the typed ten-thousands back to whole units, for example "12.5" gives
			// 125000. The int cast drops any fraction beyond that.
			carPrice = (int) (Double.valueOf(priceed.getText().toString()) * 10000);
		} else {
			carPrice = 0;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an intent carrying a "province" extra changes the province button; other new
		// intents leave it as it is.
		if (intent.getStringExtra("province") != null)
			provBt.setText(intent.getStringExtra("province"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.bt_select_plateNo:
			// The argument 2 is passed through to SelectProvinceActivity unchanged.
			SelectProvinceActivity.actionstart(this, 2);
			break;
		case R.id.lly_buy_car:
			showDataDialog();
			break;
		case R.id.lly_insure_car:
			showInsureDataDialog();
			break;
		case R.id.btn_next:
			commit();
			break;
		}
	}
	/**
	 * The order is snapshot, validate, optional upload, then navigation. RenewalActivity opens as
	 * soon as input is valid, whether or not an upload happened or succeeded.
	 */
	private void commit(){
		getUiData();
		if(checkInput()){
			if(haveChange()){
				commit2System(); 
			}
			// Passes the whole-number price as text and the purchase date string, which
			// RenewalActivity parses as yyyy-MM-dd.
			RenewalActivity.actionStart(this, carPrice+"", carBuyDate);
		}
	}
	
	/**
	 * Posts the edited car info. Only a CODE_OK reply triggers a GetCarInfo fetch; the screen does
	 * not wait for it.
	 */
	private void commit2System(){
		KJHttp http = new KJHttp();
		HttpParams params = KJRequestHelper.getBasicToken2Params();
		// mCarInfoBean is not null here, because haveChange returns false when it is null, so
		// commit never reaches this call in that case.
		params.put("carId", DataMgr.mCarInfoBean.carId);
		params.put("carNumber", carProAndNumber);
		params.put("purchaseTime", carBuyDate);
		params.put("insureTime", carInsuerDate);
		params.put("carPrice", carPrice);
		http.post(NetConfig.API_UPLOAD_CARINFO, params, new HttpBaseCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (resultCode == HttpBaseCallBack.CODE_OK) {
					GetCarInfo getCarInfo = new GetCarInfo();
					getCarInfo.getData();
				}
			}
		});
	}
	
	/**
	 * Reports a change by comparing one concatenated string of the four current values with the
	 * same concatenation of the stored bean. The stored price is truncated to int so it lines up
	 * with carPrice. A null bean counts as no change.
	 */
	private boolean haveChange(){
		boolean has =false;
		CarInfoBean mCarInfoBeanBefore = DataMgr.mCarInfoBean;
		if (mCarInfoBeanBefore != null && !TextUtils.equals(carProAndNumber + carBuyDate
				+ carInsuerDate+carPrice, mCarInfoBeanBefore.carNumber + mCarInfoBeanBefore.purchaseTime
				+ mCarInfoBeanBefore.insureTime+(int) CarInfoBean.getCarPrice(DataMgr.mCarInfoBean.carPrice))) {
			has = true;
		}

		return has;
	
	}
	/**
	 * Checks run in a fixed order and stop at the first failure, so only one toast is shown per
	 * attempt. The plate is checked for emptiness before StringUtils.isPlateNumber.
	 */
	private boolean checkInput(){
		boolean result = true;
		if(TextUtils.isEmpty(carProAndNumber)){
			ToastUtil.show(getApplicationContext(), "车牌号不能为空");
			result = false;
		}else if(!StringUtils.isPlateNumber(carProAndNumber)){
			ToastUtil.show(getApplicationContext(), "车牌号格式错误");
			result = false;
		}else if(TextUtils.isEmpty(carBuyDate)){
			ToastUtil.show(getApplicationContext(), "请选择购车时间");
			result = false;
		}else if(TextUtils.isEmpty(carInsuerDate)){
			ToastUtil.show(getApplicationContext(), "请选择投保时间");
			result = false;
		}else if(carPrice==0){
			ToastUtil.show(getApplicationContext(), "购车金额不能为空");
			result = false;
		}
		return result;
	}
	
	/**
	 * Limits a price field to at most four integer digits and four decimals, and stops leading
	 * zeros. Each setText call fires the watcher again on the corrected text, which already meets
	 * the rules.
	 */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {//这部分是处理小数点后只能输4位
				if (s.toString().contains(".")) {
					// Counts the characters after the dot; "1.23456" has five, so it is cut to
					// "1.2345" and the cursor moves to the end.
					if (s.length() - 1 - s.toString().indexOf(".") > 4) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 5);
						editText.setText(s);
						editText.setSelection(s.length());
					}
					// More than four digits before the dot keeps only the last four, for example
					// "12345.6" becomes "2345.6".
					if(s.toString().indexOf(".")>4){
						s = s.toString().subSequence(s.toString().indexOf(".")-4, s.length());
						editText.setText(s);
					}
				} else if (s.length() > 4 && !s.toString().contains(".")) {
					s = s.toString().subSequence(s.length() - 4, s.length());
					editText.setText(s);
				}
				// A lone "." becomes "0." with the cursor after it.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					editText.setText(s);
					editText.setSelection(2);
				}
				//这个地方是处理第一次只能0.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					// A leading zero must be followed by a dot; "05" is reduced to "0".
					if (!s.toString().substring(1, 2).equals(".")) {
						editText.setText(s.subSequence(0, 1));
						editText.setSelection(1);
						return;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Opens a date picker for the purchase date. The picker is not cancelable by the framework's
	 * own handling, so only the cancel button and the key listener close it.
	 */
	private void showDataDialog() {
		mChooseDateDialog = new ChooseDateActivity(this, R.style.Dialog_Style);
		mChooseDateDialog.setCancelable(false);
		mChooseDateDialog.setTitle(getString(R.string.setting_buy_cardate));
		String date = mBuyCarDateTv.getText().toString();
		// Pre-selects the shown date only when it splits on "-" into at least three parts; a blank
		// field keeps the picker's default.
		if (date != null) {
			String[] str = date.split("-");
			if (str.length > 2) {
				mChooseDateDialog.setCurrentYear(Integer.parseInt(str[0]));
				mChooseDateDialog.setCurrentMonth(Integer.parseInt(str[1]));
				mChooseDateDialog.setCurrentDay(Integer.parseInt(str[2]));
			}
		}
		mChooseDateDialog.setCancelGetDateButtonListener(getString(R.string.btn_cancel), new ChooseDateActivity.OnclickCancelDateListener() {
			@Override
			public void onClick() {
				mChooseDateDialog.dismiss();
			}
		});

		mChooseDateDialog.setGetDateButtonListener(getString(R.string.dialog_sure), new ChooseDateActivity.OnClickGetDateListener() {
			@Override
			public void onClick(String date) {
				// A date accepted by CommonUtils.compareDate is shown and the dialog closes; a
				// rejected date shows a toast and leaves the dialog open.
				if (CommonUtils.compareDate(date)) {
					mBuyCarDateTv.setText(date);
					mChooseDateDialog.dismiss();
				} else {
					ToastUtil.show(RenewalCarInfoActivity.this, getString(R.string.toast_time_today));
				}
			}
		});
		mChooseDateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean consumed = false;
				// Key code 4 closes the dialog and is consumed; every other key is passed on.
				if (keyCode == 4) {
					dialog.dismiss();
					consumed = true;
				}
				return consumed;
			}
		});
		mChooseDateDialog.show();
	}

	/**
	 * Same flow as showDataDialog, but it reads and writes the insurance date and uses its own
	 * title and rejection message.
	 */
	private void showInsureDataDialog() {
		mChooseDateDialog = new ChooseDateActivity(this, R.style.Dialog_Style);
		mChooseDateDialog.setCancelable(false);
		mChooseDateDialog.setTitle(getString(R.string.insure_data));
		String date = mInsuerDateTv.getText().toString();
		if (date != null) {
			String[] str = date.split("-");
			if (str.length > 2) {
				mChooseDateDialog.setCurrentYear(Integer.parseInt(str[0]));
				mChooseDateDialog.setCurrentMonth(Integer.parseInt(str[1]));
				mChooseDateDialog.setCurrentDay(Integer.parseInt(str[2]));
			}
		}
		mChooseDateDialog.setCancelGetDateButtonListener(getString(R.string.btn_cancel), new ChooseDateActivity.OnclickCancelDateListener() {
			@Override
			public void onClick() {
				mChooseDateDialog.dismiss();
			}
		});

		mChooseDateDialog.setGetDateButtonListener(getString(R.string.dialog_sure), new ChooseDateActivity.OnClickGetDateListener() {
			@Override
			public void onClick(String date) {
				if (CommonUtils.compareDate(date)) {
					mInsuerDateTv.setText(date);
					mChooseDateDialog.dismiss();
				} else {
					ToastUtil.show(RenewalCarInfoActivity.this, getString(R.string.in_time_today));
				}
			}
		});
		mChooseDateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean consumed = false;
				if (keyCode == 4) {
					dialog.dismiss();
					consumed = true;
				}
				return consumed;
			}
		});
		mChooseDateDialog.show();
	}
}
