/*
 * Shows a renewal list for one car and posts the user's chosen renewal items to the server. The
 * car price and purchase date arrive as intent extras from actionStart. The date is reduced to an
 * age bucket, and both values go to RenewalAdapter together with the handler. Whatever posts to
 * that handler sets the running total in tvTotal. On submit, getParams reads the adapter's items
 * and that total to build the request, and a successful reply opens TipDialogActivity.
 */
package com.lanravik.found.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravik.adapter.RenewalAdapter;
import com.lanravik.config.NetConfig;
import com.lanravik.data.RenewalBean;
import com.lanravik.data.RenewalFactory;
import com.lanravik.http_protocol.HttpBaseCallBack;
import com.lanravik.http_protocol.KJRequestHelper;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.utils.ToastUtil;
import com.lanravik.views.TitleBar;
import com.lanravik.views.TitleBarFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;

public class RenewalActivity extends Activity implements View.OnClickListener {

	private TextView tvTotal, tvCommite;

	/**
	 * Handler passed to RenewalAdapter; a message's what field is written into tvTotal as plain
	 * digits, which getParams later parses back with Integer.parseInt.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			tvTotal.setText(msg.what + "");
		}
	};
	private RenewalAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renewal);
		initView();
		initTitleBar();
	}

	private void initView() {
		Intent intent=getIntent();
		// The extra must hold a whole number in string form, for example "125000"; getMoney does
		// no other conversion.
		int carMoney=getMoney(intent.getStringExtra("carMoney"));
		int carTime=getTime(intent.getStringExtra("carTime"));
		tvTotal = (TextView) findViewById(R.id.tv_insurance_money);
		ListView lv = (ListView) findViewById(R.id.lv_renewal);
		tvCommite = (TextView) findViewById(R.id.tv_resubmit);
		tvCommite.setOnClickListener(this);
		// The adapter receives the handler so it can report totals back, plus the price and the
		// age bucket from getTime (0 to 3).
		adapter = new RenewalAdapter(this, handler,carMoney,carTime);
		lv.setAdapter(adapter);
	}

	/**
	 * Parses a yyyy-MM-dd purchase date and returns an age bucket. It takes the difference in
	 * calendar years, then adds one when today's month is later or the day has been reached.
	 * Example: bought in month 3 of one year, today is month 5 of the next year; the difference is
	 * 1, month 5 > 3 makes it 2, and the bucket is 1.
	 */
	private int getTime(String stringTime) {
		Date date = null;
		Date nowDate=new Date();
		@SuppressWarnings("deprecation")
		SimpleDateFormat  formater=new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		try {
		 date=formater.parse(stringTime);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		@SuppressWarnings("deprecation")
		int year=nowDate.getYear()-date.getYear();
		if(nowDate.getMonth()>date.getMonth()){
			year++;
		}else if(nowDate.getMonth()==date.getMonth()){
			if(nowDate.getDate()>=date.getDate()){
				year++;
			}
		}
		// Counted year 1 maps to 0, years 2 to 3 map to 1, years 4 to 7 map to 2, and anything
		// else, including 0 or below, maps to 3.
		int time;
		if(year==1){
			time=0;
		}else if(1<year&&year<=3){
			time=1;
		}else if(3<year&&year<=7){
			time=2;
		}else{
			time=3;
		}
		return time;
	}

	/**
	 * Integer.valueOf throws NumberFormatException for null or non-integer text, which ends
	 * onCreate.
	 */
	private int getMoney(String moneyStr) {
		return Integer.valueOf(moneyStr);
	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		TitleBarFactory.setWhiteBackgroundRightTextTitleBar(this, titleBar, "续保");
		TextView helpView = (TextView) titleBar.addAction(new TitleBar.TextAction("帮助") {
			@Override
			public void performAction(View view) {
				RenewalHelpActivity.actionStart(RenewalActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_resubmit:
			// Submits the adapter's current item list as it stands when the button is tapped.
			commit(adapter.getmDatas());
			break;
		default:
			break;
		}
	}

	private void commit(List<RenewalBean> datas) {
		KJHttp http = new KJHttp();
		HttpParams params = getParams(datas);
		// The success toast and the follow-up screen appear only when the parsed resultCode equals
		// CODE_OK; any other code does nothing visible.
		http.post(NetConfig.APP_CANBOX_ADD, params, new HttpBaseCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (resultCode == HttpBaseCallBack.CODE_OK) {
					ToastUtil.show(getApplicationContext(), "提交成功");
					if (RenewalActivity.this != null) {
						Intent intent = new Intent(RenewalActivity.this, TipDialogActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Builds the save request on top of the token parameters. It reads the list by fixed position,
	 * so it needs at least nine items in this exact order, with position 0 the compulsory item and
	 * position 8 the damage-exclusion item.
	 */
	private HttpParams getParams(List<RenewalBean> datas) {
		HttpParams params = KJRequestHelper.getBasicToken2Params();
		params.put("methodName", "cnbop/api/userInsure/savaUserInsuranceDetail");
		params.put("serverName", "canbox");
		params.put("retType", "1");
		// The cast applies before the division, so the amount is truncated in whole ten-thousands,
		// for example 125000 becomes 12. An item whose getHas is false sends 0.
		params.put("compulsoryInsurance",datas.get(0).getHas()?(int)datas.get(0).getMoney()/10000 : 0);
		params.put("thirdLiabilityInsurance",datas.get(1).getHas()?(int)datas.get(1).getMoney()/10000 : 0);
		params.put("scratchesInsurance",datas.get(2).getHas()?(int)datas.get(2).getMoney()/10000 : 0);
		params.put("glassBreakeInsurance",datas.get(3).getHas()?(int)datas.get(3).getMoney()/10000 : 0);
		params.put("vehicleLiablityInsurance",datas.get(4).getHas()?(int)datas.get(4).getMoney()/10000 : 0);
		params.put("vicheDamageInsurance",datas.get(5).getHas()?(int)datas.get(5).getMoney()/10000 : 0);
		params.put("theftInsurance",datas.get(6).getHas()?(int)datas.get(6).getMoney()/10000 : 0);
		params.put("autoignitionInsurance",datas.get(7).getHas()?(int)datas.get(7).getMoney()/10000 : 0);
		params.put("damageExclutionInsurance",datas.get(8).getHas()?(int)datas.get(8).getMoney()/10000 : 0);
		// The seat type comes from the first item only.
		params.put("sitType",RenewalFactory.getItem(datas.get(0)));
		// Requires tvTotal to hold an integer; the total is sent exactly as displayed.
		params.put("sumInsurance", Integer.parseInt(tvTotal.getText().toString()));
		return params;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Pass carMoney as integer text and carTime as yyyy-MM-dd, because initView parses both
	 * without fallback.
	 */
	public static void actionStart(Context context,String carMoney,String carTime) {
		Intent intent = new Intent(context, RenewalActivity.class);
		intent.putExtra("carMoney", carMoney);
		intent.putExtra("carTime", carTime);
		context.startActivity(intent);
	}
}
