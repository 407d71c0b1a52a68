/*
 * Hosts the car-factory selection fragment in the main content frame and fills the right-hand
 * drawer with a sticky-header list of car series. openRightLayout requests the series list for
 * CarFactorySelectFregment.carBrand, with this activity as the callback, and toggles the drawer.
 * The reply reaches UpdateViews, which keeps the raw map; insertSortKey then flattens and sorts it
 * into mListData for the adapter. Picking a row opens CarIdSelectActivity, records the factory
 * name on StartActivity.carInfo and closes this activity, passing the incoming "start" extra
 * along.
 */
package com.lanravik.me.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.http_protocol.getCarTypeList;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.smartboxhost.CarSerialInfoAdapter;
import com.lanravik.smartboxhost.StickListHeadersListView;
import com.lanravik.views.StartActivity;
import com.zenvonex.tools.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.lanravik.views.ViewMgr;

public class MainFrameLayout extends FragmentActivity implements BaseViewCallBack, AdapterView.OnItemClickListener {

	private CarFactorySelectFregment carFactorySelectFregment;

	public  DrawerLayout drawerLayout;
	private RelativeLayout left_menu_layout, right_xiaoxi_layout;
	private ActionBarDrawerToggle drawerbar;
	private TextView text;
	private String startact = null;

	@ViewInject(R.id.carfactory_list_lv)
	private StickListHeadersListView carfactory_list_lv;
	private CarSerialInfoAdapter mAdapter;
	/**
	 * Keyed by factory name, and each value holds that factory's series maps as received.
	 * insertSortKey adds keys to these same map objects.
	 */
	private Map<String, List<HashMap<String, Object>>> mCarSerialInfoMap;//车型从网络获取的map
	/**
	 * This is the list instance handed to CarSerialInfoAdapter. insertSortKey refills it in place
	 * and then invalidates the adapter, so the instance itself is never replaced.
	 */
	private List<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();//车型数据格式化


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, because initRightLayout looks up the drawer views with
		// findViewById.
		this.setContentView(R.layout.main_frame_activity);
		initView();
		startact = getIntent().getStringExtra("start");
	}


	public void initView() {
		carFactorySelectFregment = new CarFactorySelectFregment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction f_transaction = fragmentManager.beginTransaction();
		f_transaction.replace(R.id.main_content_frame_parent,carFactorySelectFregment);
		// commitAllowingStateLoss does not throw if the activity state was already saved, but the
		// fragment change may then be lost on restore.
		f_transaction.commitAllowingStateLoss();

		initRightLayout();
	}

	// 初始化菜单
	public void initLeftLayout() {
		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		drawerLayout.setScrimColor(0);// 设置阴影颜色

		left_menu_layout = (RelativeLayout) findViewById(R.id.main_left_drawer_layout);
		View menuView = getLayoutInflater().inflate(R.layout.menu_layout, null);
		text = (TextView) menuView.findViewById(R.id.text);
		text.setText("左边测试菜单");
		left_menu_layout.addView(menuView);
	}


	/**
	 * The list starts empty and stays empty until a car-type reply arrives through UpdateViews.
	 */
	public void initRightLayout() {
		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		drawerLayout.setScrimColor(0);// 设置阴影颜色
		right_xiaoxi_layout = (RelativeLayout) findViewById(R.id.main_right_drawer_layout);
		View xiaoxi_layout = getLayoutInflater().inflate(R.layout.xiaoxi_layout, null);

		carfactory_list_lv = (StickListHeadersListView) xiaoxi_layout.findViewById(R.id.carfactory_list_lv);
		carfactory_list_lv.setOnItemClickListener(this);

		mAdapter = new CarSerialInfoAdapter(this,mListData,R.layout.on_sale_list_header,R.layout.car_ser_listitem);

		right_xiaoxi_layout.addView(xiaoxi_layout);

		carfactory_list_lv.setAdapter(mAdapter);

		// The header bitmap is decoded once and handed to the adapter for its sticky section
		// headers.
		Bitmap mOnSaleCarHeadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.acronym_title_bg);
		mAdapter.setHeadBitmap(mOnSaleCarHeadBitmap);
		mAdapter.notifyDataSetInvalidated();
	}

	private void initEvent() {
		// 菜单抽屉内部有监听采用这种
		drawerbar = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_launcher, R.string.open, R.string.close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}
		};
	}

	/**
	 * Needs initLeftLayout to have run first, because left_menu_layout is assigned only there.
	 */
	public void openLeftLayout() {
		if (drawerLayout.isDrawerOpen(left_menu_layout)) {
			drawerLayout.closeDrawer(left_menu_layout);
		} else {
			drawerLayout.openDrawer(left_menu_layout);
		}
	}

	public void openRightLayout() {
		// The request fires on every call, including one that closes an open drawer. Its result
		// arrives later in UpdateViews, not here.
		HttpProtocolFactory.getIns().getCarTypeLists(CarFactorySelectFregment.carBrand,this);
		if (drawerLayout.isDrawerOpen(right_xiaoxi_layout)) {
			drawerLayout.closeDrawer(right_xiaoxi_layout);
		} else {
			drawerLayout.openDrawer(right_xiaoxi_layout);
		}
	}


	@Override
	public void UpdateViews(int szCmd, Object resul, Object lParam) {
		switch (szCmd) {
			case ViewMgr.RESULT_CARTYPELIST_BY_FACTORY:// 车型列表返回
				// A null result is ignored, so the list keeps whatever it showed before.
				if(resul != null) {
					getCarTypeList.Result result = (getCarTypeList.Result) resul;
					mCarSerialInfoMap = result.data;
					insertSortKey();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Clears mListData, then walks each factory, tags each of its series maps with the factory's
	 * sort key under "car_pinyin" and its name under "car_factroy", and appends the map. Clearing
	 * first stops a repeated reply from duplicating rows.
	 */
	public void insertSortKey() {
		mListData.clear();
		Set<String> carFactorySet = mCarSerialInfoMap.keySet();
		Iterator<String> iterator = carFactorySet.iterator();
		while(iterator.hasNext()) {
			String carFactory = iterator.next();
			List<HashMap<String, Object>> listMap = mCarSerialInfoMap.get(carFactory);
			String namepy = CommonUtils.createSortKey(this,carFactory);
			// All series of one factory share one key, so they end up next to each other. Example:
			// factory A has key "a" with series A1 and A2, and factory B has key "b" with series
			// B1. The result is A1, A2, B1, whatever order the map yields the factories in.
			for(HashMap<String, Object> carSer : listMap) {
				carSer.put("car_pinyin",namepy);
				carSer.put("car_factroy",carFactory);//把车厂名称也加进去
				mListData.add(carSer);
			}
		}

		// 排序（实现了中英文混排）
		Collections.sort(mListData, new Comparator<Map<String, Object>>() {

			@Override
			public int compare(Map<String, Object> element1,
							   Map<String, Object> element2) {
				// Collections.sort is stable, so series with equal keys keep the order in which
				// they were appended.
				String key1 = (String) element1.get("car_pinyin");
				String key2 = (String) element2.get("car_pinyin");

					return key1.compareTo(key2);
			}

		});
		// The visible rows change only after this call, since the adapter reads mListData.
		mAdapter.notifyDataSetInvalidated();
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// position indexes mListData directly. Each row carries "hierarchy" and "cartype", plus
		// the "car_factroy" value added in insertSortKey.
		Map<String,Object> item = mListData.get(position);
		Intent intent = new Intent(this,CarIdSelectActivity.class);
		if("fragment".equals(startact)){
			intent.putExtra("start", "fragment");
		}
		intent.putExtra("hierarchy", (String)item.get("hierarchy"));
		intent.putExtra("cartype", (String)item.get("cartype"));
		StartActivity.carInfo.setCarFactory((String)item.get("car_factroy"));//网络请求的车厂名称
		startActivity(intent);
		// finish closes this screen after the launch, so Back from CarIdSelectActivity does not
		// return here.
		finish();
	}
}
