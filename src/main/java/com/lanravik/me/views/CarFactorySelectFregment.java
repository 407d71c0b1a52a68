/*
 * Lets the user pick a car brand, either from ten fixed buttons or from a list fetched from the
 * server. The list is sorted by a pinyin key and shown with sticky letter headers and a side
 * letter index. onCreateView inflates and injects the views, then initDate binds an adapter over
 * listMap and requests the list. The reply comes back through UpdateViews, which refills and sorts
 * listMap in place, notifies the adapter and connects the letter index. Either kind of pick writes
 * the brand and icon into StartActivity.carInfo and asks the host MainFrameLayout to open its
 * right layout.
 */
package com.lanravik.me.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.Carinfo;
import com.lanravik.http_protocol.getCarInfoList;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.smartboxhost.LetterIndexView;
import com.lanravik.smartboxhost.ProxyApplication;
import com.lanravik.smartboxhost.StickListHeadersListView;
import com.lanravik.smartboxhost.StickyGridHeadersBaseAdapterWrapper;
import com.lanravik.smartboxhost.StickyGridHeadersSimpleArrayAdapter;
import com.lanravik.views.StartActivity;
import com.zenvonex.tools.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lanravik.views.ViewMgr;

public class CarFactorySelectFregment extends Fragment implements BaseViewCallBack {
	@ViewInject(R.id.car_factory_back_btn)
	private ImageView m_backIV;
	/** 车厂列表 **/
	@ViewInject(R.id.stick_list_lv)
	private StickListHeadersListView on_sale_car_type_lv;

	@ViewInject(R.id.item_car1)
	private TextView car_type1;
	@ViewInject(R.id.item_car1)
	private TextView car_type2;
	@ViewInject(R.id.item_car1)
	private TextView car_type3;
	@ViewInject(R.id.item_car1)
	private TextView car_type4;
	@ViewInject(R.id.item_car1)
	private TextView car_type5;

	@ViewInject(R.id.fri_all_letterIndexPrompt_view)
	private TextView m_all_letterIndexPromptView;

	/**
	 * The adapter holds this same list instance, so it is only cleared, filled and sorted in
	 * place. Assigning a new list here would leave the adapter showing the old one.
	 */
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();

	private String keyCarNameKey;
	private StickyGridHeadersSimpleArrayAdapter mOnSaleCarTypeAdapter;
	private Map<String, List<HashMap<String, Object>>> mCarIdInfoMap;
	/** 首字母检索 **/
	@ViewInject(R.id.prefix_letter_index_ll)
	private LetterIndexView prefix_letter_index_ll;
	private View view;
	/**
	 * Filled lazily from the wrapper's static listCount when the first letter message arrives.
	 * Each value is used as a row to select.
	 */
	List<Integer> listCount = null;
	/**
	 * Static, so the last brand picked outlives this fragment instance.
	 */
	public static String carBrand;
	/**
	 * 接收listview当前显示哪个字母的消息
	 *
	 */
	private Handler m_letterIndexPromptHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 indexes listCount. For example, arg1 = 2 with listCount [0, 5, 9] selects row
			// 9. An out-of-range index or a negative entry changes nothing.
			case 16717949:
				int position = msg.arg1;
				// Read again while still null or empty, in case the wrapper fills it after the
				// first message.
				if (null == listCount || listCount.size() == 0) {
					listCount = StickyGridHeadersBaseAdapterWrapper.listCount;
				}
				if (null != listCount && position >= 0
						&& position < listCount.size()) {
					int selectPos = listCount.get(position);
					if (selectPos >= 0) {
						on_sale_car_type_lv.setSelection(selectPos);
					}
				}
				break;
			// The second message code only redraws the letter index view.
			case 16717950:
				Log.e("hero", " do this action after 20 s");
				prefix_letter_index_ll.invalidate();
				break;

			default:
				break;
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.car_factory, null);
		// Binds the annotated fields and handlers inside the inflated view. This must come before
		// initDate, which uses those fields.
		ViewUtils.inject(this,view);
		initDate();
		return view;
	}



	@OnClick({R.id.item_car1, R.id.item_car2,R.id.item_car3, R.id.item_car4,R.id.item_car5,R.id.item_car6,
			R.id.item_car7,R.id.item_car8,R.id.item_car9,R.id.item_car10})
	public void ontypeClick(View v) {
		// An id that matches no case leaves carBrand at its previous value, which is null if
		// nothing was picked yet.
		switch (v.getId()) {
			case R.id.item_car1:
				carBrand = "丰田";
				break;
			case R.id.item_car2:
				carBrand = "大众";
				break;
			case R.id.item_car3:
				carBrand = "福特";
				break;
			case R.id.item_car4:
				carBrand = "本田";
				break;
			case R.id.item_car5:
				carBrand = "别克";
				break;
			case R.id.item_car6:
				carBrand = "奥迪";
				break;
			case R.id.item_car7:
				carBrand = "现代";
				break;
			case R.id.item_car8:
				carBrand = "雪佛兰";
				break;
			case R.id.item_car9:
				carBrand = "奔驰";
				break;
			case R.id.item_car10:
				carBrand = "宝马";
				break;
			default:
				break;
		}
		StartActivity.carInfo.setCarBrand(carBrand);
		// For button picks the icon is set to the brand name itself, while list picks use the
		// row's "car_image".
		StartActivity.carInfo.setIcon(carBrand);
		((MainFrameLayout)getActivity()).openRightLayout();
	}

	@OnItemClick(R.id.stick_list_lv)
	public void onListItemClick(AdapterView<?> parent, View view, int which,
								long id) {
		// which is used directly as an index into listMap.
		carBrand = (String)listMap.get(which).get("car_name");
		StartActivity.carInfo.setCarBrand(carBrand);
		StartActivity.carInfo.setIcon((String)listMap.get(which).get("car_image"));
		((MainFrameLayout)getActivity()).openRightLayout();
	}

	@OnClick(R.id.car_factory_back_btn)
	public void onBackClick(View v) {
		getActivity().finish();
	}

	private void findViews() {
		// Called only after data arrives. Letter touches on the index then send messages to the
		// handler above, and the index shows the current letter in the prompt view.
		prefix_letter_index_ll.setEventHandle(m_letterIndexPromptHandler);
		prefix_letter_index_ll.setPromptView(m_all_letterIndexPromptView);
	}

	private void initDate() {
		if (listMap != null) {
			listMap.clear();
		}

		// The adapter starts on the empty list. The rows arrive later through UpdateViews.
		mOnSaleCarTypeAdapter = new StickyGridHeadersSimpleArrayAdapter(getActivity()
				.getApplicationContext(), listMap, R.layout.on_sale_list_header,
				R.layout.car_type_list_item);

		// The adapter posts to the same handler as the letter index.
		mOnSaleCarTypeAdapter.setHandler(m_letterIndexPromptHandler);
		on_sale_car_type_lv.setAdapter(mOnSaleCarTypeAdapter);

		Bitmap mOnSaleCarHeadBitmap = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.acronym_title_bg);
		mOnSaleCarTypeAdapter.setHeadBitmap(mOnSaleCarHeadBitmap);
		mOnSaleCarTypeAdapter.notifyDataSetInvalidated();
		// Asynchronous; this fragment is the callback, and the list is handled in UpdateViews
		// under RESULT_CARINFOLIST_BY_DIF_FACTORY.
		HttpProtocolFactory.getIns().getCarInfoLists(this);
	}

	@Override
	public void UpdateViews(int szCmd, Object resul, Object lParam) {
		switch (szCmd) {
			case ViewMgr.RESULT_CARINFOLIST_BY_DIF_FACTORY:
				// A null result is ignored, and the current list stays as it is.
				if (resul != null) {
					getCarInfoList.Result resultClass = (getCarInfoList.Result) resul;
					insertSortKey(resultClass);
				}
				break;

			default:
				break;
		}
	}

	public void insertSortKey(getCarInfoList.Result result) {
		// The list is cleared before the data check, so a result with null data empties it without
		// notifying the adapter or calling findViews.
		listMap.clear();
		if (result.data != null){
			for(Carinfo carInfo : result.data){
				Map<String, Object> infoMap = new HashMap<String, Object>();
				String carName = carInfo.getCarBrand();
				String namepy =  CommonUtils.createSortKey(ProxyApplication.getAppContext(), carName);
				// Three brand names get fixed keys in place of the generated ones, which sets
				// where they sort.
				if ("长安".equals(carName)){
					namepy = "CHANG 长  AN 安 ";
				}
				if ("长安商用".equals(carName)){
					namepy = "CHANG 长  AN 安  SHANG 商  YONG 用 ";
				}
				if ("长城".equals(carName)){
					namepy = "CHANG 长  CHENG 城 ";
				}
				infoMap.put("car_pinyin", namepy);
				infoMap.put("car_name", carName);
				infoMap.put("car_image", carInfo.getIcon());
				listMap.add(infoMap);
			}

			// Plain String.compareTo on the keys, so it is case-sensitive. For example, "CHANG 长
			// AN 安 " sorts before "CHANG 长  CHENG 城 " because they first differ at 'A' versus 'C'.
			// A null key would throw.
			Collections.sort(listMap, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> element1,
								   Map<String, Object> element2) {
					String key1 = (String) element1.get("car_pinyin");
					String key2 = (String) element2.get("car_pinyin");
					return (key1.compareTo(key2));
				}
			});

			// The adapter is notified only after sorting, so rows appear in sorted order.
			mOnSaleCarTypeAdapter.notifyDataSetInvalidated();
			findViews();
		}
	}
}
