/*
 * Lets the user choose a car model and enter a plate number, then submits them with the stored
 * profile fields through HttpProtocolFactory.completeUserInfo. Tapping the model text or logo
 * requests the car list. UpdateViews sorts that list into listMap and opens MainFrameLayout, and
 * onResume reads the chosen model back from the static StartActivity.carInfo. After a successful
 * submit, either MainActivity opens (when the activity was started with BACK_MAINACTIVITY) or a
 * background login runs with the stored id and password. A successful login saves both and opens
 * MainActivity. The activity registers with ViewMgr in onCreate and unregisters in onDestroy so
 * network results can reach UpdateViews.
 */
package com.lanravik.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.CarData;
import com.lanravik.data.Carinfo;
import com.lanravik.data.DataMgr;
import com.lanravik.data.UserData;
import com.lanravik.http_protocol.getCarInfoList;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.logic.LoginLogic;
import com.lanravik.me.views.MainFrameLayout;
import com.lanravik.smartboxhost.AsyncBitmapLoader;
import com.zenvonex.preferences.Preferences;
import com.zenvonex.tools.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 完善个人信息车辆界面
 */
@ContentView(R.layout.activity_personal_carinfo)
public class CompleteCarInfoActivity extends Activity implements
		BaseViewCallBack
{
	@ViewInject(R.id.btn_complete)
	private Button mBtnComplete;
	@ViewInject(R.id.tv_skip)
	private TextView mTvNext;
	@ViewInject(R.id.tv_cartype)
	private TextView mTvCarType;
	@ViewInject(R.id.tv_select_plateNo)
	private TextView mTvSelectPlateNo;
	@ViewInject(R.id.et_plateNo)
	private EditText mEditPlateNo;
	@ViewInject(R.id.img_logo)
	private ImageView mImgLogo;
	@ViewInject(R.id.layout_personal_info)
	private LinearLayout mLayoutCarInfo;
	
	/**
	 * userId and password are captured in initViews; loginToBackground sends them, and loginResult
	 * saves them after a successful login.
	 */
	private String					userId;
	private String					password;
	private Context					mContext;
	private Preferences 			mPreferences;
	/**
	 * Receives the "factory-type" text and the car id that onResume reads from
	 * StartActivity.carInfo.
	 */
	private CarData.CarInfo 		mMyCarInfo	= new CarData.CarInfo();
	/**
	 * One map per car from the latest list result, sorted by its sort key; insertSortKey clears it
	 * before each rebuild.
	 */
	private List<Map<String,Object>> listMap 	= new ArrayList<Map<String,Object>>();
	/**
	 * Set from the BACK_MAINACTIVITY extra; while true, back, skip and a successful submit return
	 * to MainActivity instead of logging in.
	 */
	private boolean					back_mainact = false;
	/**
	 * The profile being completed, taken from DataMgr's user data; the car id and plate are
	 * written into it before it is submitted.
	 */
	private	 UserData.CompleteUserInfo  info    = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		// Must run before initViews, because it fills the @ViewInject fields and binds the
		// @OnClick handlers for the @ContentView layout.
		ViewUtils.inject(this);
		// Registration lets network results come back through UpdateViews; onDestroy undoes it.
		ViewMgr.getIns().RegisterView(this);
		HttpProtocolFactory.getIns().init(this);
		// Read in onResume for a saved plate prefix.
		mPreferences = new Preferences(this);
		initViews();

	}

	/**
	 * 初始化界面
	 *
	 */
	@SuppressLint("NewApi")
	private void initViews()
	{
		info = DataMgr.getIns().getUserData().getCompleteUserInfo(); //给内容赋值回来
		// login userid 
		userId   = DataMgr.getIns().readUserIdFromXml(); 
		// login password 
		password = DataMgr.getIns().getUserData().getData().getSzPassword(); 	
		mTvCarType.setText(getResources().getString(R.string.please_set_cartype_tips));
		// Default prefix; onResume replaces it with the "lable" preference whenever that is
		// non-empty.
		mTvSelectPlateNo.setText("粤");
		
		Intent intent = getIntent();
		// The extras may be absent; getBoolean returns false when the key is missing.
		if(intent.getExtras() !=null)
		{
			if(intent.getExtras().getBoolean("BACK_MAINACTIVITY"))
				back_mainact = true;
		}
	}
	
	/**
	 * 返回
	 * @param view
	 */
	@OnClick(R.id.img_back)
	private void onClickBack(View view)
	{
		if(back_mainact )
		{	
			startActivity(new Intent(this,MainActivity.class));	
		}
		
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		ViewMgr.getIns().UnRegisterView(this);
		super.onDestroy();
	}

	/**
	 * 点击事件处理
	 * @param view
	 */
	@SuppressLint("NewApi")
	@OnClick({R.id.tv_skip,R.id.tv_select_plateNo,R.id.tv_cartype,R.id.img_logo,R.id.btn_complete})
	private void onClickViews(View view)
	{
		switch (view.getId())
		{
			// With the back flag set, skip clears the flag and opens MainActivity without
			// submitting or finishing. Otherwise it submits the profile as it stands, sending the
			// head image URL rather than the local path.
			case R.id.tv_skip:  
					if(back_mainact)
					{
						back_mainact =false;
						startActivity(new Intent(mContext,MainActivity.class));
					}else
					// 网络请求(完善)
					HttpProtocolFactory.getIns().completeUserInfo(info.getNickName(),DataMgr.getIns().getHeadImgUrl(),
																  info.getSex()   ,info.getCarId(),info.getCarNumber(),this);					
			    break;
			case R.id.img_logo:
			// Both views request the car list; the reply arrives in UpdateViews as
			// RESULT_CARINFOLIST_BY_DIF_FACTORY.
			case R.id.tv_cartype:
				HttpProtocolFactory.getIns().getCarInfoLists(this);   
				break;
			case R.id.tv_select_plateNo:  
				 // Request code 1; no onActivityResult here, and onResume reads the prefix from
				 // the "lable" preference instead.
				 SelectProvinceActivity.actionstart(this, 1);
				break;
			case R.id.btn_complete:
				// Prefix text plus typed text, e.g. "粤" + "B12345" gives "粤B12345".
				String plateNo = mTvSelectPlateNo.getText().toString()
						+ mEditPlateNo.getText().toString();
				
				// Only the typed part is tested, because the prefix alone makes the joined string
				// non-empty.
				boolean bWrongplateNo = ((plateNo == null) || mEditPlateNo
						.getText().toString().equals(""));
				if (bWrongplateNo)
				{
					Toast.makeText(mContext, "亲,输入车牌号！", Toast.LENGTH_SHORT).show();	
				} else
				{
					// The plate goes into info before the request; this path sends the local head
					// image path.
					info.setCarNumber(plateNo);
					// 网络请求(完善)
					HttpProtocolFactory.getIns().completeUserInfo(info.getNickName(),DataMgr.getIns().getHeadImgLocalpath(),
																  info.getSex()   ,info.getCarId(),info.getCarNumber(),this);						
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume()
	{
		// An empty saved value leaves the current prefix text in place.
		String card = mPreferences.readCardString("lable", "");
		if (card != null && !"".equals(card))
		{
			mTvSelectPlateNo.setText(card);
		}		
		
		// StartActivity.carInfo is a static shared across activities; creating an empty one here
		// makes the null checks below fail until a model has been chosen.
		if(StartActivity.carInfo == null)
			StartActivity.carInfo = new Carinfo();
		if (StartActivity.carInfo.getCarFactory() != null
				&& StartActivity.carInfo.getCarName() != null
				&& StartActivity.carInfo.getCarType() != null
				&& StartActivity.carInfo.getIcon() != null
				&& StartActivity.carInfo.getIcon() != null)
		{
			String carGrade = StartActivity.carInfo.getCarName();
			String carSerialName = StartActivity.carInfo.getCarType();
			String carFactory = StartActivity.carInfo.getCarFactory();
			// E.g. factory "F" and type "T" display as "F-T".
			final String carTypeText = carFactory + "-" + carSerialName;
			mTvCarType.setText(carTypeText);
			mMyCarInfo.setCarType(carTypeText);
			String carId = StartActivity.carInfo.getCarId();
			// An empty car id leaves the previous id in info and in the user data.
			if(!TextUtils.isEmpty(carId))
			{
				mMyCarInfo.setCarId(carId);
				info.setCarId(carId);
				DataMgr.getIns().getUserData().getData().setCarId(carId);		
			}

			//update car pic...
			AsyncBitmapLoader.getInstance().loadImg(
					StartActivity.carInfo.getIcon(), mImgLogo,
					new AsyncBitmapLoader.ImageLoaderCallback()
						{
							@Override
							public void refresh(ImageView iv, Bitmap bitmap,String tag)
							{
								try
								{
									// The loader hands back the target view and the bitmap; any
									// exception is printed, not rethrown.
									iv.setImageBitmap(bitmap);
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}, null, false);
		}
		super.onResume();
	}
	
	/**
	 * For each car it builds the name "brand(factory)", e.g. brand "A" and factory "B" give
	 * "A(B)". It derives a sort key from that name with CommonUtils.createSortKey and stores both
	 * with the raw factory and brand, then sorts ascending by key.
	 */
	public void insertSortKey(getCarInfoList.Result result) {
		listMap.clear();
		for (Carinfo carInfo : result.data) {
			Map<String, Object> infoMap = new HashMap<String, Object>();
			StringBuffer sb = new StringBuffer();
			sb.append(carInfo.getCarBrand()).append("(")
					.append(carInfo.getCarFactory()).append(")");
			String carName = sb.toString();
			// 存放所有车名称
			String namepy = CommonUtils.createSortKey(getApplicationContext(), carName);
			infoMap.put(ImHereLibConstant.KEY_CAR_PINYIN, namepy);
			infoMap.put(ImHereLibConstant.KEY_CAR_NAME, carName);
			infoMap.put(ImHereLibConstant.KEY_CAR_FACTORY, carInfo.getCarFactory());
			infoMap.put(ImHereLibConstant.KEY_CAR_BRAND, carInfo.getCarBrand());
			listMap.add(infoMap);
		}
		// 排序
		Collections.sort(listMap, new Comparator<Map<String, Object>>() {

			@Override
			public int compare(Map<String, Object> element1,
					Map<String, Object> element2) {

				String key1 = (String) element1.get(ImHereLibConstant.KEY_CAR_PINYIN);
				String key2 = (String) element2.get(ImHereLibConstant.KEY_CAR_PINYIN);

				// String.compareTo orders by UTF-16 code units, so it is case-sensitive.
				return key1.compareTo(key2);
			}

		});
	}
	public void intent2CarFactory() {
		//进入车辆网络添加界面;
		startActivity(new Intent(this, MainFrameLayout.class));
	}

	/**
	 * 请求网络回调处理
	 * @param szCmd 调用接口的命令值
	 * @param result 结果对象
	 * @param lParam 额外参数
	 */
	@Override
	public void UpdateViews(int szCmd, Object result, Object lParam)
	{
		switch(	szCmd)	// commad...
		{
		case ViewMgr.RESULT_CARINFOLIST_BY_DIF_FACTORY:   // 车型列表
			if (result != null) {

				// Only non-null results are cast, sorted and followed by opening the model screen.
				getCarInfoList.Result resultClass = (getCarInfoList.Result) result;
				insertSortKey(resultClass);
				intent2CarFactory(); // draw the cartype view	
			}
			break;
		case ViewMgr.COMPLETE_USERINFO_RESULT: // 完善信息
			// Status: 0 success, 1 the server answered but the request failed, 2 connection error;
			// other values are ignored.
			switch((int)result)
			{
			case 0:
				// On success with the flag set, it opens MainActivity without finishing. Otherwise
				// it logs in to fetch a token, and that reply returns here as LOGIN_RESULT.
				if(back_mainact)
				{
					back_mainact =false;
					startActivity(new Intent(this,MainActivity.class));
				}
				else loginToBackground(userId, password);
			    break;
			case 1:
				String msg = "服务器成功返回数据，但是业务失败";
				Toast.makeText(this, msg,Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(this, getString(R.string.connect_err),Toast.LENGTH_LONG).show();
				break;
			default:break;
			}
			break;
		case ViewMgr.LOGIN_RESULT: // 登录
				switch((int)result)
				{
				case 0: // 登录成功
					loginResult(true);  
					break;
				case 1:  
					String msg = "服务器成功返回数据，但是业务失败";
					// lParam carries the server code; String.valueOf(null) yields "null", and only
					// "8002" switches the message to wrong account or password.
					String msgTmp = String.valueOf(lParam);
					if (msgTmp!=null && msgTmp.equals("8002"))
						msg = "账号密码错误";
					Toast.makeText(this, msg,Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(this, getString(R.string.connect_err),Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(this, "不是自动登录", Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(this, "请检测网络", Toast.LENGTH_LONG).show();
					// Besides the toast, this case calls LoginLogic.reBind.
					LoginLogic.reBind();
					break;
				}
				break;
		case ViewMgr.EXIT_SYSTEM:
			// ViewMgr can close this screen through this command.
			finish();
			break;
		default:break;
		}
	}
	// 登录
	private void loginResult(boolean bLoginSuccess)
	{
		// On success it persists the id and password before opening MainActivity and finishing
		// this screen.
		if (bLoginSuccess)  // 成功
		{
			DataMgr.getIns().saveLoginId2Xml(userId);  
			DataMgr.getIns().saveLoginPwd2Xml(password);
			startActivity(new Intent(this,MainActivity.class));
			finish();
		}else{
			Toast.makeText(this, "自动登陆失败",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 登陆到后台获取token
	 * @param account
	 * @param pwd
	 */
	private void loginToBackground(String account, String pwd)
	{
		// The credentials are stored in DataMgr before login(this, true) so the request can use
		// them; the reply comes back through UpdateViews.
		DataMgr.getIns().setLoginIDAndPassword(account, pwd);
		HttpProtocolFactory.getIns().login(this,true);
	}
}
