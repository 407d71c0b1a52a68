/*
 * Lists the car models for the level passed in the "hierarchy" extra. A tapped row writes its id,
 * the type and its name into StartActivity.carInfo. init reads the extras and sends two requests.
 * The model list arrives through UpdateViews, which tags each row with a sort key and builds the
 * adapter. When the "start" extra is "fragment", the pick is also posted to the server, and on
 * success DataMgr.mCarInfoBean is updated and MaintenanceActivity opens. Otherwise the activity
 * just closes.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.config.NetConfig;
import com.lanravik.data.Carinfo;
import com.lanravik.data.DataMgr;
import com.lanravik.found.views.MaintenanceActivity;
import com.lanravik.http_protocol.HttpBaseCallBack;
import com.lanravik.http_protocol.KJRequestHelper;
import com.lanravik.http_protocol.getCarNameList;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.smartboxhost.CarIdInfoAdapter;
import com.lanravik.smartboxhost.StickListHeadersListView;
import com.lanravik.views.StartActivity;
import com.zenvonex.tools.CommonUtils;

import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpParams;
import com.lanravik.views.ViewMgr;

/**
 * 车型列表选择
 */
public class CarIdSelectActivity extends Activity implements BaseViewCallBack {
	@ViewInject(R.id.car_id_back_btn)
	private ImageView m_backIV;
	/** 车型列表 **/
	@ViewInject(R.id.carId_list_lv)
	private StickListHeadersListView mCarTypeListview;
	private CarIdInfoAdapter mAdapter;
	private List<Map<String, Object>> mListData;
	private String hierarchy;
	private String cartype;
	private String startact = null;
	/**
	 * Static. In the "fragment" path it is pointed at StartActivity.carInfo, so both names then
	 * refer to one object.
	 */
	public static Carinfo carInfo = new Carinfo();


	@OnClick(R.id.car_id_back_btn)
	public void onClickView(View v) {
		finish();
	}

	@OnItemClick(R.id.carId_list_lv)
	public void onListItemClick(AdapterView<?> parent, View view, int positon,
			long id) {
		Map<String, Object> item = mListData.get(positon);
		StartActivity.carInfo.setCarId((String)item.get("carId"));
		StartActivity.carInfo.setCarType(cartype);
		StartActivity.carInfo.setCarName((String)item.get("carName"));

		// Comparing from the literal side means a null startact takes the finish branch.
		if ("fragment".equals(startact)){
			if (StartActivity.carInfo != null){
				carInfo = StartActivity.carInfo;
			}
			String carId = carInfo.getCarId();
			commit2System(carId);
		}else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_id_select);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		if (null != intent) {
			hierarchy = intent.getStringExtra("hierarchy");
			cartype = intent.getStringExtra("cartype");
		}
		startact = getIntent().getStringExtra("start");
		HttpProtocolFactory.getIns().getCarInfo(this);
		HttpProtocolFactory.getIns().getCarNameLists(hierarchy, this);

	}

	@Override
	public void UpdateViews(int szCmd, Object result, Object lParam) {
		switch (szCmd) {
		case ViewMgr.RESULT_CARNAMELIST_BY_TYPE:
			if (result != null) {
				getCarNameList.Result resul = (getCarNameList.Result) result;
				// The response's own list is kept, and its rows are changed in place by
				// insertSortKey.
				mListData = resul.data;
				insertSortKey();
			}
			break;

		// Any result code other than RESULT_CARNAMELIST_BY_TYPE is ignored here.
		default:
			break;
		}
	}

	public void insertSortKey() {
		for (Map<String, Object> item : mListData) {
			// The key is built from cartype, not from the row, so every row gets the same value.
			String namepy = CommonUtils.createSortKey(this, cartype);
			item.put("car_pinyin", namepy);
		}
		// A new adapter is built for each result that arrives.
		mAdapter = new CarIdInfoAdapter(this, mListData,
				R.layout.on_sale_list_header, R.layout.car_id_listitem);
		mCarTypeListview.setAdapter(mAdapter);
		mAdapter.notifyDataSetInvalidated();
	}

	private void commit2System(String mcarId) {
		KJHttp http = new KJHttp();
		// The token parameters come first, and the chosen carId is added to them.
		HttpParams params = KJRequestHelper.getBasicToken2Params();
		params.put("carId", mcarId);
		http.post(NetConfig.API_UPLOAD_CARINFO, params, new HttpBaseCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Only CODE_OK with a non-null mCarInfoBean continues. In every other case nothing
				// changes and this activity stays open.
				if (resultCode == HttpBaseCallBack.CODE_OK) {
					if (DataMgr.mCarInfoBean != null) {
						DataMgr.mCarInfoBean.brand = StartActivity.carInfo.getCarBrand();
						DataMgr.mCarInfoBean.carId = CarIdSelectActivity.carInfo.getCarId();
						MaintenanceActivity.actionStart(CarIdSelectActivity.this);
						CarIdSelectActivity.this.finish();
					}
				}
			}
		});
	}

}
