/*
 * Shows the state of the user's current road rescue. Two seconds after creation it asks the server
 * for the rescue record and shows the latest step as text. On the AMap view it draws either the
 * driving route from the rescue car to the user's car or a single position marker. When the record
 * has reached state 8 or beyond, it reads the rating, adds a "rated" step if one exists and lights
 * the matching one of four emoji buttons. The activity passes itself as the callback to each
 * HttpProtocolFactory request, UpdateViews dispatches on the command code, and m_rescueID,
 * roadResult and m_emojiValue carry state between these steps.
 */
package com.lanravik.server.rescue.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.http_protocol.getCommentRescue;
import com.lanravik.http_protocol.queryRescueMessage;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.views.CustomDialog;
import com.lanravik.views.ViewMgr;
import com.zenvonex.tools.ToastUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RoadResStatueAcivity extends Activity implements BaseViewCallBack,
		RouteSearch.OnRouteSearchListener, AMap.InfoWindowAdapter, GeocodeSearch.OnGeocodeSearchListener {
	
	@ViewInject(R.id.back_btn)
	private ImageView back_btn;
	@ViewInject(R.id.map_position)
	private MapView mapView;
	@ViewInject(R.id.tv_road_statue)
	private TextView tv_road_statue;
	@ViewInject(R.id.tv_road_statue_data)
	private TextView tv_road_statue_data;
	@ViewInject(R.id.tv_per_talk)
	private TextView tv_per_talk;
	@ViewInject(R.id.rl_road_statuemsg)
	private RelativeLayout rl_road_statuemsg;
	@ViewInject(R.id.rl_to_detail_statue)
	private RelativeLayout rl_to_detail_statue;
	@ViewInject(R.id.rl_road_comment)
	private RelativeLayout rl_road_comment;
	@ViewInject(R.id.rl_road_msg)
	private RelativeLayout rl_road_msg;
	@ViewInject(R.id.bt_road_rescue_tousu)
	private Button bt_road_rescue_tousu;

	@ViewInject(R.id.txt_emoji_bad)
	private TextView txt_emoji_bad;
	@ViewInject(R.id.txt_emoji_ok)
	private TextView txt_emoji_ok;
	@ViewInject(R.id.txt_emoji_good)
	private TextView txt_emoji_good;
	@ViewInject(R.id.txt_emoji_great)
	private TextView txt_emoji_great;
	
	private DrivePath drivePath;
	private AMap aMap;
	private String strDistance;
	private DriveRouteResult driveRouteResult; // 驾车模式查询结果
	// 驾车模式
	private int drivingMode = 0;
	// 定义 marker声明
	private Marker SOSCarMarker,myCarMarker;
	/**
	 * Created once in init; its results arrive in onDriveRouteSearched.
	 */
	private RouteSearch routeSearch;
	/**
	 * Created and registered in init; its results arrive in onRegeocodeSearched.
	 */
	private GeocodeSearch mGeocoderSearch;
	private String addressName;
	/**
	 * Zero until dealWithRoadStatue copies roadRescueRecId into it; requestAddComment sends
	 * nothing while it is not positive, so ratings are blocked until a record has loaded.
	 */
	private int  m_rescueID;
	private queryRescueMessage.Result roadResult; //查询调度后返回的数据结果
	private getCommentRescue.Result roadCommentResult;//查询评价内容后返回的数据结果
	
	/**
	 * Short status titles indexed by a step's orderState from 0 to 9; index 5 is empty, and index
	 * 9 is used only for the rated step added in dealWithRoadStatueWithCommoment.
	 */
	private final String[] roadStatue =new String[]{
			"亲，暂无救援记录!",
			"服务已接受,等待处理",
			"调度成功",
			"调度成功，等待救援车发车",
			"救援车到达，作业中",
			"",
			"拖车开始，正在赶往目的地",
			"拖车到达目的地",
			"服务完成，等待评价",
			"评价完成"
	};
	
	/**
	 * Longer messages for tv_per_talk, indexed the same way as roadStatue; the fixed distance text
	 * at index 3 is replaced by strDistance when a driving route is found.
	 */
	private final String[] roadStatue2 =new String[]{
			"亲，暂无救援记录!",
			"您的服务已被受理，系统正在调度车辆",
			"系统已调度完成，正在准备发车",
			"救援车辆已经出发，距离你4.1KM,预计10分钟达到，请耐心在事发地点附近等待救援",
			"救援车辆已经到达您的附近，请注意周围救援车",
			"",
			"您的汽车正在拖运，请耐心等待",
			"您的汽车已到达目的地",
			"救援完成，请给本次救援评价，我们会根据您的反馈改善用户体验",
			"感谢您的评价，我们会认真对待每一位客户的意见，谢谢"
	};
	
	// 0 代表后台给值异常，重新设置未发表意见
	// 1,2,3,4 分别代表emoji 的值，-1 为客户端没有给值
	private int m_emojiValue = -1;
	private final int m_rescueType = 2; //道路救援传2
	
	@OnClick({ R.id.rl_rescue_info})
	private void onToDetailClick(View v){
		// Each extra is added only when its source is present, so the detail screen must cope with
		// missing keys; m_rescueID and the step list are sent together only once a record has
		// loaded.
		Intent intent = new Intent(this, RoadResStatuesActivity.class);
		if(strDistance != null){
			intent.putExtra("strDistance", strDistance);
		}
		if(addressName != null){
			intent.putExtra("addressName", addressName);
		}
		if(roadResult != null){
			intent.putExtra("m_rescueID", m_rescueID);
			intent.putParcelableArrayListExtra("list", roadResult.detail);
		}
		if(roadResult != null && !TextUtils.isEmpty(roadResult.lat) && !TextUtils.isEmpty(roadResult.lng)){
			intent.putExtra("lat", roadResult.lat);
			intent.putExtra("lng", roadResult.lng);
		}
		startActivity(intent);
		
	}
	
	/**
	 * Both ids open the same call dialog and differ only in the string resource that supplies the
	 * number.
	 */
	@OnClick({ R.id.rl_rescue_callphone,R.id.bt_road_rescue_tousu})
	public void onCallClick(View v) {
		switch (v.getId()) {
		case R.id.rl_rescue_callphone:
			String szPhone = getString(R.string.zhongdaophone);
			CustomDialog.showCallDialog(this, szPhone);
			break;
		case R.id.bt_road_rescue_tousu:
			String tsPhone = getString(R.string.tousuphone);
			CustomDialog.showCallDialog(this, tsPhone);
			break;
		default:
			break;
		}
	}


	@OnClick({ R.id.back_btn, R.id.bt_call_phone,  R.id.txt_emoji_bad, R.id.txt_emoji_ok, R.id.txt_emoji_good, R.id.txt_emoji_great})
	private void onClickBack(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.bt_call_phone:
			String szPhone = "400-000-0000";
			CustomDialog.showCallDialog(this, szPhone);
			break;
		// The four emoji buttons map to ratings 1 to 4 in order, the same values that setEmojiUI
		// and the server's cr.type use.
		case R.id.txt_emoji_bad:
			requestAddComment(1);
			break;
		case R.id.txt_emoji_ok:
			requestAddComment(2);
			break;
		case R.id.txt_emoji_good:
			requestAddComment(3);
			break;
		case R.id.txt_emoji_great:
			requestAddComment(4);
			break;
		}
	}
	//添加评价区
	private boolean requestAddComment(int value){
		// Sends only when the tapped rating differs from the current one or none is known: with
		// m_emojiValue 3, tapping the third emoji returns false and sends nothing, while tapping
		// the first with a positive m_rescueID sets m_emojiValue to 1 and sends the request.
		boolean bFlag = false;
		if(-1 == m_emojiValue //客户端没有给值，之前肯定没有评论过
			|| m_emojiValue != value){
			//没有救援记录时不做任何操作
			if(m_rescueID > 0){
				// Set before the server answers, because the RESCUS_SAVEComment branch of
				// UpdateViews reads it as the rating just sent.
				m_emojiValue = value;
				HttpProtocolFactory.getIns().saveOrUpdateComentRescues(String.valueOf(m_rescueID), String.valueOf(m_rescueType), String.valueOf(value), RoadResStatueAcivity.this);
				bFlag = true;
			}
		}
		return bFlag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avtivity_road_rescue_one);
		// Must run right after setContentView: it fills the @ViewInject fields and wires the
		// @OnClick handlers, and mapView would be null on the next line without it.
		ViewUtils.inject(this);

		// MapView needs its lifecycle forwarded, starting with onCreate and the saved state,
		// before init calls getMap.
		mapView.onCreate(savedInstanceState);
		init();
		//延时查询救援信息
		mapView.postDelayed(new Runnable() {
			@Override
			public void run() {
				HttpProtocolFactory.getIns().queryRescueMessages("", "", "", "",
					RoadResStatueAcivity.this, true);
			}
		}, 2000);
	}

	private void init() {
		// The null check lets init run again without creating a second set of search objects.
		if (aMap == null) {
			aMap = mapView.getMap();

			//设置默认不显示缩放按钮
			aMap.getUiSettings().setZoomControlsEnabled(false);
			routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);
			mGeocoderSearch = new GeocodeSearch(this);
			mGeocoderSearch.setOnGeocodeSearchListener(this);
		}

	}

	/**
	 * 方法必须重写 与父类保持一致
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写 与父类保持一致
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();

	}

	/**
	 * 方法必须重写 与父类保持一致
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

	}

	/**
	 * 方法必须重写 与父类保持一致
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	public void UpdateViews(int szCmd, Object resul, Object lParam) {
		// Has one branch each for saving a rating, reading the rating and reading the rescue
		// record; in every branch a null result changes nothing.
		switch (szCmd) {
		case ViewMgr.RESCUS_SAVEComment: // 添加评价
			if (null != resul) {
				// m_emojiValue already holds the rating just sent, so this draws that emoji lit;
				// the follow-up read then greys all four and relights whatever value the server
				// returns.
				if(-1 != m_emojiValue){
					setEmojiUI(m_emojiValue, false);
				}
				setEmojiUI(m_emojiValue, true);
				requestGetCommentValue(m_rescueID);
				// A rated rescue is handled: the badges of the road rescue clear.
				ViewMgr.getIns().NotifyUpdate(ViewMgr.DEALED_Road_RESCUE, 0, 0);
			}
			break;
		case ViewMgr.RESCUS_GETComment: // 获取评价
			if (null != resul) {
				 // Stored so dealWithRoadStatueWithCommoment can read cr.
				 roadCommentResult = (getCommentRescue.Result) resul;
				//先固定TEXTVIEW
				for(int i = 1; i <= 4; i++){
					setEmojiUI(i, false);
				}
				dealWithRoadStatueWithCommoment(); //有评论的时候了。
			}
			break;
		case ViewMgr.ROAD_RESCUS_Record: // 查询救援信息
			if (null != resul) {
				roadResult = (queryRescueMessage.Result) resul;
				
				//没有调度记录
				//或者是暂无调度请求记录
				if(roadResult.detail == null){
					rl_road_statuemsg.setVisibility(View.VISIBLE);
					tv_per_talk.setVisibility(View.VISIBLE);
			    	tv_per_talk.setText(roadStatue2[0]);
				}else if(roadResult.result == 9005
						&& "没有道路救援请求".equals(roadResult.extMsg)){
					rl_road_statuemsg.setVisibility(View.VISIBLE);
					tv_per_talk.setVisibility(View.VISIBLE);
			    	tv_per_talk.setText(roadStatue2[0]);
				}else if(roadResult.result == 9009){
					rl_road_statuemsg.setVisibility(View.VISIBLE);
					tv_per_talk.setVisibility(View.VISIBLE);
			    	tv_per_talk.setText("系统异常");
				}else if(roadResult.result == 0){	
					dealWithRoadStatue();//有调度记录或者调度完成
					
				}
			}
			break;
		}

	}
	
	
	/**
	 * Runs after the rating read and expects roadResult to be loaded already. A non-zero cr.type
	 * means a rating exists: a step with orderState 9 is appended, the comment panel is hidden and
	 * the rated texts are shown. The last step then decides whether the panel opens. Example:
	 * cr.type 3 appends a step 9, no case matches and the panel stays hidden; cr.type 0 appends
	 * nothing, and a last step of 8 shows the panel with that step's time.
	 */
	private void dealWithRoadStatueWithCommoment(){
		
		if(roadCommentResult.cr != null){
			m_emojiValue = roadCommentResult.cr.type;
			if(m_emojiValue != 0){
				queryRescueMessage.Result.details item = new queryRescueMessage.Result.details();
				// This dateTime is createtime's string form and does not pass through timeFormat
				// like the record's own steps.
				item.dateTime = roadCommentResult.cr.createtime.toString();
				item.state = String.valueOf(roadCommentResult.cr.type);
				item.orderState = 9;
				rl_road_comment.setVisibility(View.GONE);
				rl_road_statuemsg.setVisibility(View.VISIBLE);
				tv_road_statue_data.setText(item.dateTime);
				tv_per_talk.setVisibility(View.VISIBLE);
		    	tv_per_talk.setText(roadStatue2[9]);
		    	tv_road_statue.setText(roadStatue[9]);
		    	// Appended to the same list that onToDetailClick hands to the detail screen, so
		    	// the rated step appears there too.
		    	roadResult.detail.add(item);
			}
			//设置OK,GOOD，A+
			setEmojiUI(roadCommentResult.cr.type, true);
		}
	    //确定状态
		int size = roadResult.detail.size();
		switch (roadResult.detail.get(size - 1).orderState) {
		case 8:
	    	 tv_road_statue.setText(roadStatue[8]);
			 tv_road_statue_data.setText(roadResult.detail.get(size - 1).dateTime);
	         rl_road_comment.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * Reads the string as epoch milliseconds and formats it in the device's default time zone; a
	 * non-numeric string throws NumberFormatException.
	 */
	private String timeFormat(String time) {
		Date d = new Date(Long.parseLong(time));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(d);
	}
	
	//在调度没有完成之前进行查询
	//没有调度记录的情况另外处理
	private void dealWithRoadStatue(){
		
		// With both rescue-car and own-car coordinates it starts a route search that begins at the
		// rescue car; with only the own car's position it adds a single marker and centres on it
		// at zoom 16. The search is asynchronous, so the texts set below can later be replaced by
		// onDriveRouteSearched.
		if(!TextUtils.isEmpty(roadResult.thirdLat) && !TextUtils.isEmpty(roadResult.lat)){
			LatLonPoint sosCar = new LatLonPoint(Double.parseDouble(roadResult.thirdLat), Double.parseDouble(roadResult.thirdLng));
			LatLonPoint myCar = new LatLonPoint(Double.parseDouble(roadResult.lat), Double.parseDouble(roadResult.lng));
			searchRouteResult(sosCar, myCar);
		}else if(!TextUtils.isEmpty(roadResult.lat)){
			double lat = Double.parseDouble(roadResult.lat);
			double lon = Double.parseDouble(roadResult.lng);
			//更新定位信息
			SOSCarMarker = aMap.addMarker(new MarkerOptions()
			.anchor(0.5f, 0.5f)
			.position(new LatLng(lat, lon))
			.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.repairt)).draggable(true)
			.period(50));
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon),16));
		}

		rl_to_detail_statue.setVisibility(View.VISIBLE);
		int size = roadResult.detail.size();
		m_rescueID = roadResult.roadRescueRecId;
	    //状态总列表time转化
		String time;
		// Converts each step's dateTime in place from milliseconds to display text, so the list
		// passed to the detail screen holds formatted times.
		for(queryRescueMessage.Result.details it : roadResult.detail){
			time = timeFormat(it.dateTime);
			it.dateTime = time;
		}
		//确定状态
		queryRescueMessage.Result.details item = roadResult.detail.get(size - 1);
		// orderState  255表示无服务
		if (roadResult.orderState == 255) {
   		    tv_per_talk.setVisibility(View.VISIBLE);
		    rl_road_statuemsg.setVisibility(View.VISIBLE);
	    	tv_road_statue.setText("无服务或者服务结束");
			tv_road_statue_data.setText(item.dateTime);
	    	tv_per_talk.setText("无服务或者服务结束");
  		}else if(roadResult.orderState == -1){
   		    tv_per_talk.setVisibility(View.VISIBLE);
		    rl_road_statuemsg.setVisibility(View.VISIBLE);
	    	tv_road_statue.setText("本次服务已取消");
			tv_road_statue_data.setText(item.dateTime);
	    	tv_per_talk.setText("本次服务已取消");
		}else if(roadResult.orderState < 8){	
			tv_per_talk.setVisibility(View.VISIBLE);
		    rl_road_statuemsg.setVisibility(View.VISIBLE);
	    	tv_road_statue.setText(roadStatue[item.orderState]);
			tv_road_statue_data.setText(item.dateTime);
	    	tv_per_talk.setText(roadStatue2[item.orderState]);
		}else {
			// For states 8 and above the texts come from the rating read, handled in
			// dealWithRoadStatueWithCommoment.
			requestGetCommentValue(m_rescueID);
		}
	}
	
	/**
	 * Starts an asynchronous drive route query with drivingMode 0 and no waypoints, avoid areas or
	 * avoid roads; the result comes back in onDriveRouteSearched.
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode,
				null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}
	
	/**
	 * The answer arrives later as RESCUS_GETComment in UpdateViews, and the returned true says
	 * nothing about success.
	 */
	private boolean requestGetCommentValue(int rescueID){
		//获取后台给的评论的值
		HttpProtocolFactory.getIns().getComentRescues(String.valueOf(m_rescueType), String.valueOf(rescueID), RoadResStatueAcivity.this);
		return true;
	}
	
	@SuppressLint("NewApi")
	private void setEmojiUI(int value, boolean isLightupOrSetGrey){
		
		// Picks the color resource that getColor resolves below: the rescue content color when
		// greyed, the comment color when lit.
		int color = R.color.rescue_content;;
		if(isLightupOrSetGrey){//点亮时使用评价字体颜色
			color = R.color.comment_content;
		}
		// Values 1 to 4 select bad, ok, good and great; any other value, including 0 and -1,
		// changes nothing. Each case looks its view up again with findViewById instead of using
		// the injected field.
		switch(value){
		case 1:
			TextView txt_emoji_bad ;
			int imageID;
			if(isLightupOrSetGrey){
				imageID = R.drawable.comment_bad_selected;
			}else{
				imageID = R.drawable.comment_bad_unselected;
			}
			txt_emoji_bad = (TextView) findViewById(R.id.txt_emoji_bad);
			Drawable drawable = getResources().getDrawable(imageID);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			txt_emoji_bad.setCompoundDrawables(null, drawable, null, null);
			txt_emoji_bad.setTextColor(getResources().getColor(color));
			break;
		case 2:
			TextView txt_emoji_ok ;
			int imageID1;
			if(isLightupOrSetGrey){
				imageID1 = R.drawable.comment_ok_selected;
			}else{
				imageID1 = R.drawable.comment_ok_unselected;
			}
			txt_emoji_ok = (TextView) findViewById(R.id.txt_emoji_ok);
			Drawable drawable1 = getResources().getDrawable(imageID1);
			// 这一步必须要做,否则不会显示.
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
			txt_emoji_ok.setCompoundDrawables(null, drawable1, null, null);
			txt_emoji_ok.setTextColor(getResources().getColor(color));
			break;
		case 3:
			TextView txt_emoji_good ;
			int imageID2;
			if(isLightupOrSetGrey){
				imageID2 = R.drawable.comment_good_selected;
			}else{
				imageID2 = R.drawable.comment_good_unselected;
			}
			txt_emoji_good = (TextView) findViewById(R.id.txt_emoji_good);
			Drawable drawable2 = getResources().getDrawable(imageID2);
			// 这一步必须要做,否则不会显示.
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
			txt_emoji_good.setCompoundDrawables(null, drawable2, null, null);
			txt_emoji_good.setTextColor(getResources().getColor(color));
			break;
		case 4:
			TextView txt_emoji_great ;
			int imageID3;
			if(isLightupOrSetGrey){
				imageID3 = R.drawable.comment_great_selected;
			}else{
				imageID3 = R.drawable.comment_great_unselected;
			}
			txt_emoji_great = (TextView) findViewById(R.id.txt_emoji_great);
			Drawable drawable3 = getResources().getDrawable(imageID3);
			// 这一步必须要做,否则不会显示.
			drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
			txt_emoji_great.setCompoundDrawables(null, drawable3, null, null);
			txt_emoji_great.setTextColor(getResources().getColor(color));
			break;
		}
		
		
	}

	
	/**
	 * Only driving routes are requested here, so the bus, walk and ride callbacks stay empty.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
		
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult rts, int rCode) {
		// AMap's success code is success. 27 and 32 are reported as network and key errors, and any other code is
		// shown raw.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (rts != null && rts.getPaths() != null) {
				if (rts.getPaths().size() > 0) {
					driveRouteResult = rts;
					drivePath = driveRouteResult.getPaths().get(0);
					
					//进行调度的路径规划
					DecimalFormat df = new DecimalFormat("#.00");
					strDistance = "救援车辆已经出发，距离你" + df.format(drivePath.getDistance()/1000.0) + "km,预计" + df.format(drivePath.getDuration()/60.0) + "分钟达到，请耐心在事发地点附近等待救援";
					// The distance message replaces tv_per_talk only while no rating is known (0
					// or -1), so the rated text is kept; strDistance is stored for the detail
					// screen either way.
					if( m_emojiValue == 0
						|| m_emojiValue == -1){
						
						tv_per_talk.setText(strDistance);
					}

					// Removes markers drawn earlier, such as a single position marker, before the
					// route overlay is drawn.
					aMap.clear();
					// The start point, which is the rescue car, gets the sos icon, and the end
					// point, the user's car, gets the repairt icon.
					DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
							this, aMap, drivePath, driveRouteResult.getStartPos(),
							driveRouteResult.getTargetPos()) {
						@Override
						protected BitmapDescriptor getEndBitmapDescriptor() {
							return BitmapDescriptorFactory
									.fromResource(R.drawable.repairt);
						};

						@Override
						protected BitmapDescriptor getStartBitmapDescriptor() {
							return BitmapDescriptorFactory
									.fromResource(R.drawable.sos);
						};

					};
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					// zoomToSpan fits the whole route, then zoomOut backs off one level so the end
					// markers are not at the screen edge.
					drivingRouteOverlay.zoomToSpan();
					aMap.moveCamera(CameraUpdateFactory.zoomOut());
				} else {
					ToastUtil.show(this, R.string.no_result);
				}

			} else {
				ToastUtil.show(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(this, R.string.error_key);
		} else {
			ToastUtil.show(this, "其他错误：" + rCode);
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
		
	}

	@Override
	public void onRideRouteSearched(RideRouteResult arg0, int arg1) {

	}
    /**
     * 监听自定义infowindow窗口的infocontents事件回调
     */
    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }


	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated for each marker whose window is shown; render fills only its
		// snippet text.
		View infoWindow = getLayoutInflater().inflate(
                R.layout.custom_info_window, null);
        render(marker, infoWindow);
        return infoWindow;
	}
	
	 /**
     * 自定义infowinfow窗口
     */
    public void render(Marker marker, View view) {
            // A marker without a snippet gets empty text instead of whatever the layout holds.
            String snippet = marker.getSnippet();
            if (snippet != null) {
                SpannableString snippetText = new SpannableString(snippet);
                TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
                snippetUi.setText(snippetText);
            } else {
                ((TextView) view.findViewById(R.id.snippet)).setText("");
            }
    }


	/**
	 * Forward geocoding results are ignored; only onRegeocodeSearched acts on geocoder results.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			RegeocodeAddress rAddrs = result.getRegeocodeAddress();
			if (result != null && rAddrs != null) {
				// The address is the formatted address followed directly by the first POI's string
				// form, with no separator.
				addressName = rAddrs.getFormatAddress();
				List<PoiItem> pois = rAddrs.getPois();
				if (pois != null && pois.size() > 0) {
					addressName += pois.get(0);
				}
				// The marker goes at the point the reverse-geocode query asked about, with the
				// address as its snippet, so getInfoWindow shows it when showInfoWindow runs.
				RegeocodeQuery query = result.getRegeocodeQuery();
				SOSCarMarker = aMap.addMarker(new MarkerOptions()
													.anchor(0.5f, 0.5f)
													.position(new LatLng(query.getPoint().getLatitude(), 
															query.getPoint().getLongitude())).snippet(addressName).icon(BitmapDescriptorFactory
															.fromResource(R.drawable.sos)).draggable(true)
																.period(50));
				SOSCarMarker.showInfoWindow();
			} else {
				Toast.makeText(RoadResStatueAcivity.this, "获取爱车位置信息失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(RoadResStatueAcivity.this, "网络异常，获取爱车位置信息失败", Toast.LENGTH_SHORT).show();
		}
	}

}
