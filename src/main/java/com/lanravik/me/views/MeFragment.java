/*
 * Fragment for the user's "me" page: it shows the name, id and head image and decides whether the
 * integral and start-warning rows appear. subInit, the hook passed to BaseFragment through
 * setInitData, registers with ViewMgr so that UpdateViews receives commands, and onDestroy
 * unregisters. onResume sets row visibility from the stored device service list, or from the
 * device type when there is no list, and then refreshes the user info directly. Menu rows open the
 * activity whose class name is stored in their view tag.
 */
package com.lanravik.me.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.callback.SubInit;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobd.ScanLife.CaptureActivity;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.TakePictureFromSystem;
import com.lanravik.utils.StringUtils;
import com.lanravik.views.BaseFragment;
import com.lanravik.views.ViewMgr;

import java.util.List;

public class MeFragment extends BaseFragment implements SubInit, BaseViewCallBack {

	private final String tag = "MeFragment";

	private String teminalState;//是否激活设备

	@ViewInject(R.id.me_head)
	private ImageView mIVHead;
	@ViewInject(R.id.me_id)
	private TextView mTVId;
	@ViewInject(R.id.me_name)
	private TextView mTVName;
	@ViewInject(R.id.me_integral_item)
	private RelativeLayout me_integral;
	@ViewInject(R.id.me_startwarning)
	private RelativeLayout me_startwarning;
	@ViewInject(R.id.setting_title)
	private TextView mTvSetting;

	private String deviceType = null;//设备种类

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataMgr d = DataMgr.getIns();
		// DataMgr is initialised with the host activity before the reads in onResume and in the
		// click handlers.
		d.init(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.setInitData(R.layout.me_fragment, this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		ViewMgr.getIns().UnRegisterView(this);
		super.onDestroy();
	}

	@Override
	public void subInit(Object o) {
		ViewMgr.getIns().RegisterView(this);

		// 获取本地图片作为当前用户的头像
		TakePictureFromSystem.getIns().init(getActivity()).generateHeadImg();

	}

	@Override
	public void onResume() {
		super.onResume();
		List<String> mServiceList = DataMgr.getIns().readDeviceService();
		// With a service list, rows are only switched to VISIBLE here, so a code missing from the
		// list leaves its row as it already was. Code "5" controls the integral row and code "6"
		// the start-warning row.
		if(mServiceList != null && mServiceList.size() > 0){//服务列表如果存在,则根据服务列表来显示
			if(mServiceList.contains("5")){//服务列表中有数据积分，则显示
				me_integral.setVisibility(View.VISIBLE);
			}
			if(mServiceList.contains("6")){//服务列表中有车况评估，则显示
				me_startwarning.setVisibility(View.VISIBLE);
			}
		}else{//服务列表不存在,按设备类型显示
			showByDeviceType();
		}
		// Called directly with zero arguments, so the name and id refresh on every resume and not
		// only when ViewMgr sends the command.
		UpdateViews(ViewMgr.UPDATE_ME_USERINFO,0,0);

	}

	/**
	 * 根据设备类型展示积分和车况评估
	 */
	private void showByDeviceType() {
		deviceType = DataMgr.getIns().readdeviceType2Xml();//重新检查类型
		// Types "022", "032" and "64" show both rows. Any other type, or one that
		// StringUtils.isNull accepts, hides both.
		if(!StringUtils.isNull(deviceType)){
			if("022".equals(deviceType)
					|| "032".equals(deviceType)
					|| "64".equals(deviceType)){
				me_integral.setVisibility(View.VISIBLE);
				me_startwarning.setVisibility(View.VISIBLE);
			}else{
				me_integral.setVisibility(View.GONE);
				me_startwarning.setVisibility(View.GONE);
			}
		}else{
			me_integral.setVisibility(View.GONE);
			me_startwarning.setVisibility(View.GONE);
		}

	}

	@OnClick({R.id.me_car_item,R.id.me_person_item,R.id.me_4sshop_item,R.id.me_setting_item,R.id.me_integral_item,R.id.me_startwarning})
	private void onClickItem(View view){
		try {
			// The tag holds a fully qualified class name. A null tag does nothing, and an unknown
			// name only prints the stack trace.
			String szClass = (String)view.getTag();
			if(szClass != null)
				startActivity(new Intent(getActivity(), Class.forName(szClass)));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测设备是否绑定
	 * @return
	 */
	private boolean checkTerminalState(){
		// Returns true only for a non-empty terminal user id read through DataMgr; the value is
		// also kept in teminalState.
		teminalState = DataMgr.getIns().readTiminalUserId2Xml();
		if(teminalState != null && !TextUtils.isEmpty(teminalState)){//已绑定
			return true;
		}else{//未绑定
			return false;
		}
	}

	@OnClick(R.id.me_my_device)
	private void onClickScanCode(View view){
		// Without a bound terminal the user goes to CaptureActivity to scan one; with one, to
		// MyDeviceActivity.
		if(!checkTerminalState()){
			Intent lnt = new Intent(getActivity(), CaptureActivity.class);
			startActivity(lnt);
		}else{
			MyDeviceActivity.actionStart(getActivity());
		}
	}

	@Override
	public void UpdateViews(int szCmd, Object wParam, Object lParam) {
		switch (szCmd) {
		case ViewMgr.HEAD_IMG_UPDATE:// 获取头像的时候设置到界面上
			// For this command, wParam must be a Bitmap.
			Bitmap head = (Bitmap) wParam;
			mIVHead.setImageBitmap(head);
			break;
		case ViewMgr.UPDATE_ME_USERINFO:// 刷新用户信息
			String uId = DataMgr.getIns().readUserIdAlias2Xml();
			// The alias takes priority. When it is null or empty, the plain user id is shown
			// instead.
			if (uId == null || uId.equals("")) {
				uId = DataMgr.getIns().getUserId();
			}
			mTVName.setText(DataMgr.getIns().getUserName());
			mTVId.setText(uId);
			break;
		case ViewMgr.UN_BOUND_TN:// 无终端
			// Hides both rows whatever the service-list or device-type rules set in onResume,
			// though the next onResume may show them again.
			me_integral.setVisibility(View.GONE);
			me_startwarning.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	public static int CODE = 12191131;
	public static String KEY_SN = "SN_KEY";

}
