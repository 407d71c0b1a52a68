/*
 * Shows the progress of one road rescue order: a timeline of status entries, the current status
 * text, the car's reverse-geocoded address, and a four-emoji rating row once the order waits for a
 * rating. Startup data comes from the launching Intent. Later data arrives through UpdateViews,
 * which HttpProtocolFactory calls with a command code after each protocol request made here. A
 * pull-to-refresh reloads the rescue record, which starts a drive-route search for the distance
 * text and a reverse geocode for the address; the AMap listener callbacks answer both
 * asynchronously. Orders at state 8 or above also fetch the comment, which may append a rating
 * entry with state 9 to listStatue, and MyAdapter renders listStatue newest first.
 */
package com.lanravik.server.rescue.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 类描述: 路怒救援
 *
 */
public class RoadResStatuesActivity extends Activity implements BaseViewCallBack
        ,RouteSearch.OnRouteSearchListener,GeocodeSearch.OnGeocodeSearchListener  {

    @ViewInject(R.id.back_btn)
    private ImageButton back_btn;
    @ViewInject(R.id.tv_hum_address)
    private TextView tv_hum_address;
    @ViewInject(R.id.tv_rescue_type)
    private TextView tv_rescue_type;
    /**
     * Set in requestAddComment before the server answers, and overwritten by the fetched comment
     * type, which can also be 0.
     */
    private int m_emojiValue = -1;// 表情对应的值，1=bad 2=ok 3=good 4=great -1重置表情为未选中
    //取到的爱车位置信息
    private GeocodeSearch mGeocoderSearch;
    @ViewInject(R.id.rl_hum_address)
    private RelativeLayout rl_hum_address;
    /**
     * Created in init; its drive-route answers arrive in onDriveRouteSearched.
     */
    private RouteSearch routeSearch;
    // 评论
    @ViewInject(R.id.rl_road_comment)
    private RelativeLayout rl_road_comment;
    /**
     * Indexed by the rating value 1..4, with index 0 standing for no comment and holding no image;
     * for example rating 3 maps to s_good.
     */
    private int[] commont_value = { 0, R.drawable.s_bad, R.drawable.s_ok,
            R.drawable.s_good, R.drawable.s_great };
    /**
     * Label for the same rating index as commont_value, for example 3 gives 好评.
     */
    private String[] str_commont_value = { "未评论", "差评", "一般", "好评", "好评+" };
    // emoji按钮
    @ViewInject(R.id.txt_emoji_bad)
    private TextView txt_emoji_bad;
    @ViewInject(R.id.txt_emoji_ok)
    private TextView txt_emoji_ok;
    @ViewInject(R.id.txt_emoji_good)
    private TextView txt_emoji_good;
    @ViewInject(R.id.txt_emoji_great)
    private TextView txt_emoji_great;
    //Bean
    private queryRescueMessage.Result roadResult;
    /**
     * Latest comment answer; only dealWithRoadStatueWithCommoment reads it.
     */
    private getCommentRescue.Result roadCommentResult;
    /**
     * Sent as the rescue type in both comment requests; 2 marks a road rescue, per the note in
     * requestAddComment.
     */
    private final int m_rescueType = 2;
    /**
     * Starts as the Intent extra (default -1) and is replaced by roadRescueRecId on each
     * successful refresh; rating is blocked while it is not positive.
     */
    private int m_rescueID;
    // 页面展示
    private MyAdapter myAdapter; // 自定义listview适配器
    /**
     * Passed as the route mode of every drive query.
     */
    private int drivingMode = 0;
    /**
     * Data source of MyAdapter, whose last entry counts as the newest; dealWithRoadStatue assigns
     * the server's detail list itself, so a rating entry appended later lands in that same list.
     */
    ArrayList<queryRescueMessage.Result.details> listStatue = new ArrayList<queryRescueMessage.Result.details>();
    /**
     * Formatted address plus first POI from the latest reverse geocode.
     */
    private String addressName;
    @ViewInject(R.id.tv_human_talk)
    private TextView tv_human_talk;
    @ViewInject(R.id.tv_human_sucess)
    private TextView tv_human_sucess;
    /**
     * Index 0 marks the newest row (position 0), index 1 every older row.
     */
    private int[] icons = new int[] { R.drawable.rescue_focus,
            R.drawable.rescue_process };// 原点图片

    private int[] talkMsg = new int[] {R.string.wujilu,R.string.xinxijieshouchenggong,R.string.jiuhuchechufa,R.string.jiuyuanwancheng,R.string.pinjiawancheng };
    // 按订单状态显示的说明文字
    private String[] roadStatue2 = new String[] { "无记录","您的服务已被受理，系统正在调度车辆", "系统已调度完成，正在准备发车",
            "救援车辆已经出发，距离你4.1KM,预计10分钟达到，请耐心在事发地点附近等待救援", "救援车辆已经到达您的附近，请注意周围救援车",
            "", "您的汽车正在拖运，请耐心等待", "您的汽车已到达目的地", "救援完成，请给本次救援评价，我们会根据您的反馈改善用户体验","感谢您的评价，我们会认真对待每一位客户的意见，谢谢"};

    @ViewInject(R.id.lv_hum_statue)
    private PullToRefreshListView lv_hum_statue;
    // 判断是否正在下拉刷新数据
    private boolean m_isRefreshing = false;

    /**
     * xUtils routes clicks on all six listed views here; each emoji maps to its rating value 1..4,
     * and the phone button opens a call dialog for the complaint number taken from resources.
     */
    @OnClick({R.id.back_btn,R.id.txt_emoji_bad,R.id.txt_emoji_ok,R.id.txt_emoji_good,R.id.txt_emoji_great,R.id.bt_call_phone })
    private void onClickBack(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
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
            case R.id.bt_call_phone:
                    String tsPhone = getString(R.string.tousuphone);
                    CustomDialog.showCallDialog(this, tsPhone);
                    break;
        }
    }

    /**
     * 根据传入值请求接口提交评论值
     * @param value 评论值 1=bad 2=ok 3=good 4=great
     */
    private boolean requestAddComment(int value) {
        // Example: with m_emojiValue 3, tapping good (3) sends nothing and returns false, while
        // tapping great (4) sends the request and returns true.
        if (!(-1 != m_emojiValue && m_emojiValue == value) //判断如果已点赞，就不再请求接口
                && m_rescueID > 0) // 无救援id不允许请求
        {
            // Recorded before the server replies, so RESCUS_SAVEComment lights this value and a
            // repeated tap is ignored even while the request is in flight.
            m_emojiValue = value;
            HttpProtocolFactory.getIns().saveOrUpdateComentRescues(
                    String.valueOf(m_rescueID),
                    String.valueOf(m_rescueType), // rescueType 1:人工救援
                    // 2:路怒救援
                    String.valueOf(value), this);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_humanrec);
        // Must run before init, which uses the injected views.
        ViewUtils.inject(this);
        init();
    }

    /**
     * 初始化地理编码、下拉刷新、传入的参数和列表
     */
    private void init() {
        // The geocoder must exist before getAddress is called a few lines below.
        mGeocoderSearch = new GeocodeSearch(this);
        mGeocoderSearch.setOnGeocodeSearchListener(this);
        tv_rescue_type.setText("道路救援");
        lv_hum_statue.setOnRefreshListener(m_onRefreshListener);
        // 获取传入的参数
        Intent intent = getIntent();
        // Coordinates arrive as strings; a non-numeric value makes parseDouble throw.
        String strlat = intent.getStringExtra("lat");
        String strlng = intent.getStringExtra("lng");
        if (!TextUtils.isEmpty(strlat) && !TextUtils.isEmpty(strlng)) {
            // 以纬度，经度拼好得到地址
            double lat = Double.parseDouble(strlat);
            double lng = Double.parseDouble(strlng);
            LatLng pos = new LatLng(lat, lng);
            getAddress(pos);
        }
        // A passed status list replaces the empty default list.
        ArrayList<queryRescueMessage.Result.details> list = intent
                .getParcelableArrayListExtra("list");
        if (null != list) {
            listStatue = list;
        }
        // A passed distance text is shown at once and may be replaced below by the last status
        // text.
        String strDistance = intent.getStringExtra("strDistance");
        if (null != strDistance) {
            tv_human_talk.setText(strDistance);
        }
        m_rescueID = intent.getIntExtra("m_rescueID", -1);
        int size = listStatue.size();
        if (size > 0) {
            tv_human_sucess.setText("救援请求成功,救援进度将全程跟踪");
            // The last entry's orderState indexes roadStatue2, for example state 6 shows the
            // towing text.
            tv_human_talk.setText(roadStatue2[listStatue.get(size - 1).orderState]);
            //无评价处理
            if(listStatue.get(size - 1).orderState == 8){//待评价时显示评论区
                rl_road_comment.setVisibility(View.VISIBLE);
            }
        }
        // The adapter is created after the Intent is read, so it starts with the passed list.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        myAdapter = new MyAdapter();
        lv_hum_statue.setAdapter(myAdapter);
    }

    /**
     * Receives the answers to the protocol requests made here; szCmd names the request and resul
     * holds the parsed result, and a null result is ignored for all three handled commands.
     */
    @Override
    public void UpdateViews(int szCmd, Object resul, Object lParam) {

        switch (szCmd) {
            case ViewMgr.ROAD_RESCUS_Record:// 查询救援信息，在这获取状态
                if (resul != null) {
                        roadResult = (queryRescueMessage.Result) resul;
                        if(!TextUtils.isEmpty(roadResult.thirdLat)
                        &&!TextUtils.isEmpty(roadResult.lat)) {
                            // The route runs from the rescue vehicle (the third coordinates) to
                            // the user's car, and its answer rewrites the distance text.
                            LatLonPoint sosCar = new LatLonPoint(Double.parseDouble(roadResult.thirdLat),Double.parseDouble(roadResult.thirdLng));
                            LatLonPoint myCar = new LatLonPoint(Double.parseDouble(roadResult.lat),Double.parseDouble(roadResult.lng));
                            searchRouteResult(sosCar,myCar);
                        }

                    // For state 8 the spinner keeps running until the comment answer closes it in
                    // RESCUS_GETComment.
                    if(m_isRefreshing && roadResult.orderState != 8){ //处理结束刷新 线程
                        m_isRefreshing = false;
                        lv_hum_statue.onRefreshComplete();
                    }
                    roadResult = (queryRescueMessage.Result) resul;
                    // Status is applied only when details exist and result is 0.
                    if (roadResult.detail != null && roadResult.result != 9005) {
                        if (roadResult.result == 0) {
                            dealWithRoadStatue();
                        }
                    }
                }
                break;

            case ViewMgr.RESCUS_SAVEComment://保存评论
                if (resul != null) {
                    // Greys and then lights the pending value, so the chosen emoji ends up
                    // highlighted; the other three are reset when the comment fetch that follows
                    // returns.
                    if (-1 != m_emojiValue) {
                        setEmojiUI(m_emojiValue, false);
                    }
                    setEmojiUI(m_emojiValue, true);
                    // 发送查询信息
                    requestGetCommentValue(m_rescueID);
                    // A rated rescue is handled: the badges of the road rescue clear.
                    ViewMgr.getIns().NotifyUpdate(ViewMgr.DEALED_Road_RESCUE, 0, 0);
                }
                break;
            case ViewMgr.RESCUS_GETComment: //获取评论 评论成功后 执行
                if (resul != null) {
                    if (m_isRefreshing) {//————关闭刷新线程
                        m_isRefreshing = false;
                        lv_hum_statue.onRefreshComplete();
                    }
                    roadCommentResult = (getCommentRescue.Result) resul;
                    // All four emoji are greyed first, so afterwards only the fetched rating is
                    // lit.
                    for (int i = 1; i <= 4; i++) {
                        setEmojiUI(i, false);
                    }
                    // 取评论接口
                    dealWithRoadStatueWithCommoment();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 如果车主评论了，添加评论与订单状态到listStatue
     * 如果最后的订单状态为8，显示评论emoji表情
     */
    private void dealWithRoadStatueWithCommoment() { //处理评论 项 显示在listView
        // cr is null when no comment exists; then only the state 8 check below runs.
        if(roadCommentResult.cr != null) {
            // 车主提交了评论，获取评论值，显示在listview上
            m_emojiValue = roadCommentResult.cr.type;
            // Type 0 means no rating and adds nothing. Example: type 4 appends an entry with
            // orderState 9 and state "4", which MyAdapter shows on top as s_great with 好评+.
            if(m_emojiValue != 0){
                queryRescueMessage.Result.details item = new queryRescueMessage.Result.details();
                item.dateTime = roadCommentResult.cr.createtime.toString();
                item.state = String.valueOf(roadCommentResult.cr.type);
                item.orderState = 9;
                rl_road_comment.setVisibility(View.GONE);
                tv_human_talk.setText(roadStatue2[9]);
                tv_human_sucess.setText("救援请求成功,救援进度将全程跟踪");
                listStatue.add(item);
            }
            // Lights the stored rating; type 0 matches no case in setEmojiUI and changes nothing.
            setEmojiUI(roadCommentResult.cr.type, true);
        }
        // 读取最后一个订单状态，如果是8，显示评论区
        // listStatue, not roadResult.detail: before any refresh only the list passed in is known.
        int size = listStatue.size();
        // Once a rating entry has been appended the last state is 9, so the comment row stays
        // hidden.
        switch (listStatue.get(size - 1).orderState) {
            case 8:
                rl_road_comment.setVisibility(View.VISIBLE);
                tv_human_sucess.setText("救援请求成功,救援进度将全程跟踪");
                break;
            default:
                break;
        }
        // listStatue改变了，自定义适配器的数据源也改变
        myAdapter.notifyDataSetChanged();
    }

    // 计算救援车到车辆的驾车路线
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        // 开始搜索路径规划方案
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        // Uses drivingMode with no via points, no avoid areas and an empty avoid road; the result
        // comes back in onDriveRouteSearched.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                fromAndTo, drivingMode, null, null, "");
        routeSearch.calculateDriveRouteAsyn(query);

    }

    /**
     * Emoji表情设置
     *
     * @param value
     *            emoji的对应值
     * @param isLightupOrSetGrey
     *            是点亮还是setGrey
     */
    @SuppressLint("NewApi")
    private void setEmojiUI(int value, boolean isLightupOrSetGrey) {
        // Lit uses the selected drawable with comment_content text color, grey uses the unselected
        // drawable with rescue_content; values outside 1..4 change nothing.
        int color;
        int imageID;
        if (isLightupOrSetGrey) {
            color = R.color.comment_content;
        } else {
            color = R.color.rescue_content;
        }
        switch (value) {
            case 1:
                if (isLightupOrSetGrey) {
                    imageID = R.drawable.comment_bad_selected;
                } else {
                    imageID = R.drawable.comment_bad_unselected;
                }
                // Each case looks up its emoji view by ID, the same view the injected field of
                // that name refers to.
                TextView txt_emoji_bad = (TextView) findViewById(R.id.txt_emoji_bad);

                Drawable drawable = getResources().getDrawable(imageID);
                // setCompoundDrawables draws only within the drawable's bounds, so they are set to
                // its minimum size first; the icon is placed above the text.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_emoji_bad.setCompoundDrawables(null, drawable, null, null);
                txt_emoji_bad.setTextColor(getResources().getColor(color));
                break;
            case 2:
                if (isLightupOrSetGrey) {
                    imageID = R.drawable.comment_ok_selected;
                } else {
                    imageID = R.drawable.comment_ok_unselected;
                }
                TextView txt_emoji_ok = (TextView) findViewById(R.id.txt_emoji_ok);
                drawable = getResources().getDrawable(imageID);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_emoji_ok.setCompoundDrawables(null, drawable, null, null);
                txt_emoji_ok.setTextColor(getResources().getColor(color));

                break;
            case 3:
                if (isLightupOrSetGrey) {
                    imageID = R.drawable.comment_good_selected;
                } else {
                    imageID = R.drawable.comment_good_unselected;
                }
                TextView txt_emoji_good = (TextView) findViewById(R.id.txt_emoji_good);
                drawable = getResources().getDrawable(imageID);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_emoji_good.setCompoundDrawables(null, drawable, null, null);
                txt_emoji_good.setTextColor(getResources().getColor(color));
                break;
            case 4:
                if (isLightupOrSetGrey) {
                    imageID = R.drawable.comment_great_selected;
                } else {
                    imageID = R.drawable.comment_great_unselected;
                }
                TextView txt_emoji_great = (TextView) findViewById(R.id.txt_emoji_great);
                drawable = getResources().getDrawable(imageID);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_emoji_great.setCompoundDrawables(null, drawable, null, null);
                txt_emoji_great.setTextColor(getResources().getColor(color));
                break;
            default:
                break;
        }
    }
    /**
     * 下拉刷新
     */
    private PullToRefreshBase.OnRefreshListener<ListView> m_onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Set before the request so that the answer in UpdateViews knows to close the spinner.
            m_isRefreshing = true;
            // The answer arrives in UpdateViews as ROAD_RESCUS_Record.
            HttpProtocolFactory.getIns().queryRescueMessages("", "","","",RoadResStatuesActivity.this,true);
        }
    };
    /**
     * Turns a millisecond timestamp string into yyyy-MM-dd HH:mm in the device time zone, for
     * example "86400000" gives 1970-01-02 00:00 under UTC; non-numeric input throws
     * NumberFormatException.
     */
    private String timeFormat(String time){
        Date d = new Date(Long.parseLong(time));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); //HH代表24小时 HH换成hh是12小时
        String dateNowStr = sdf.format(d);
        return dateNowStr;
    }

    /**
     * Applies a successful record answer: geocodes the car, takes the rescue ID, converts each
     * detail time in place, then swaps the list in unless the state is 255 or -1, in which case
     * the current list stays.
     */
    private void dealWithRoadStatue() {
        if (!TextUtils.isEmpty(roadResult.lat)
                && !TextUtils.isEmpty(roadResult.lng)) {
            double lat = Double.parseDouble(roadResult.lat);
            double lng = Double.parseDouble(roadResult.lng);
            LatLng pos = new LatLng(lat, lng);
            // 获取车辆地址
            getAddress(pos);
        }
        int size = roadResult.detail.size();
        // Later ratings and comment fetches use this ID.
        m_rescueID = roadResult.roadRescueRecId;
        // Each entry must still hold raw milliseconds here, because the formatted text cannot be
        // parsed a second time.
        for (queryRescueMessage.Result.details it: roadResult.detail){
            String time = timeFormat(it.dateTime);
            it.dateTime = time;
        }
        if (roadResult.orderState != 255 && roadResult.orderState != -1) {
            listStatue = roadResult.detail;
            myAdapter.notifyDataSetChanged();
            // Below 8 the progress text is shown at once. For 8 and above the comment is fetched
            // first.
            if (roadResult.orderState < 8) {
                tv_human_sucess.setText("救援请求成功,救援进度将全程跟踪");
                tv_human_talk.setText(roadStatue2[roadResult.orderState]);
            } else {// 去获取评论信息--orderstatues 8 是 评论
                requestGetCommentValue(m_rescueID);
            }
        }
    }

    // 取评论接口
    private boolean requestGetCommentValue(int rescueID) {
        // Arguments go type first, then ID, the reverse of saveOrUpdateComentRescues; the answer
        // arrives as RESCUS_GETComment, and the method returns true in every case.
        HttpProtocolFactory.getIns().getComentRescues(
                String.valueOf(m_rescueType), String.valueOf(rescueID), this);
        return true;
    }

    /**
     * Only drive routes are requested, so the bus, walk and ride callbacks stay empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // Uses only the first path, dividing distance by 1000 for km and duration by 60 for
        // minutes. Example: 4123 and 605 give 4.12 km and 10.08 minutes, and the #.00 pattern
        // prints a distance of 500 as .50 with no leading zero.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    final DrivePath drivePath = result.getPaths().get(0);
                    DecimalFormat    df   = new DecimalFormat("#.00");
                    tv_human_talk.setText("救援车辆已经出发，距离你"+df.format((drivePath.getDistance()/1000.0))+"km,预计"
                    +df.format(drivePath.getDuration()/60.0)+"分钟达到，请耐心在事发地点附近等待救援");
                }
            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A failing code shows a network error toast; success without an address shows a lookup
        // failure toast.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            RegeocodeAddress rAddrs = result.getRegeocodeAddress();
            if(result != null && rAddrs != null) {
                addressName = rAddrs.getFormatAddress();
                List<PoiItem> pois = rAddrs.getPois();
                if (pois != null && pois.size() > 0) {
                    // The first POI's string form is appended right after the formatted address,
                    // with no separator.
                    addressName = addressName +pois.get(0);
                }
                // The address row becomes visible only here.
                rl_hum_address.setVisibility(View.VISIBLE);
                tv_hum_address.setText(addressName+"附近");
            }else {
                Toast.makeText(this, "获取爱车位置信息失败", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this, "网络异常，获取爱车位置信息失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int arg1) {

    }

    // 获取爱车的位置
    public void getAddress(final LatLng address) {
        // Null is ignored; the query asks for results within 200 meters in AMap coordinates, and
        // the answer arrives in onRegeocodeSearched.
        if (address != null) {
            // 第一个参数表示一个Latlng，
            // 第二参数表示范围多少米，GeocodeSearch.AMAP表示是国测局坐标系还是GPS原生坐标系
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
                    address.latitude, address.longitude), 200, GeocodeSearch.AMAP);
            mGeocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        }
    }

    /*
     * 自定义listview适配器 orderState 状态 8：待评论 9：已评论
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads listStatue at call time, so replacing the field and then calling
            // notifyDataSetChanged is enough to show the new list.
            return listStatue.size();
        }

        @Override
        public Object getItem(int position) {
            return listStatue.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            int size = getCount();
            // 已评论时第一项使用评论布局
            if (convertView == null || convertView != null) {
                // The condition holds on every call, so each row inflates a fresh layout. When the
                // last entry is a rating (orderState 9), row 0 uses the comment layout, which adds
                // the rating image view.
                if(listStatue.get(size - 1).orderState == 9 && position == 0){
                    convertView = getLayoutInflater().inflate(
                            R.layout.hum_statue_listitem_two, parent, false);
                    holder = new ViewHolder();
                    holder.iv_image = (ImageView) convertView
                            .findViewById(R.id.iv_yuandian);
                    holder.tv_statue = (TextView) convertView
                            .findViewById(R.id.rescue_statues);
                    holder.tv_time = (TextView) convertView
                            .findViewById(R.id.rescue_time);
                    holder.iv_com_image = (ImageView) convertView.findViewById(R.id.rescue_commont_image);
                }else {
                    convertView = getLayoutInflater().inflate(
                            R.layout.hum_statue_listitem_one, parent, false);
                    holder = new ViewHolder();
                    holder.iv_image = (ImageView) convertView
                            .findViewById(R.id.iv_yuandian);
                    holder.tv_statue = (TextView) convertView
                            .findViewById(R.id.rescue_statues);
                    holder.tv_time = (TextView) convertView
                            .findViewById(R.id.rescue_time);
                }
            }
            // Rows are read newest first, with position p showing index size-p-1; for example size
            // 3 maps positions 0, 1, 2 to indices 2, 1, 0. With a single entry only the raw state
            // and time are set and no dot icon is chosen.
            if(size == 1){
                holder.tv_statue.setText(listStatue.get(size -position -1).state);
                holder.tv_time
                        .setText(listStatue.get(size -position -1).dateTime);
            }else if(size > 1){
                holder.tv_time
                        .setText(listStatue.get(size -position -1).dateTime);
                if(listStatue.get(size - 1).orderState == 9 && position == 0){ //评论过的
                    // For a rating entry, state holds the rating digit and indexes both arrays,
                    // for example "2" gives s_ok and 一般.
                    holder.iv_com_image.setImageResource(commont_value[Integer.parseInt(listStatue.get(size - 1).state)]);
                    holder.tv_statue.setText(str_commont_value[Integer.parseInt(listStatue.get(size - 1).state)]);
                }else {
                    holder.tv_statue.setText(listStatue.get(size - position -1 ).state);
                }
                // The newest row gets rescue_focus and every older row rescue_process.
                if(position == 0) {
                    holder.iv_image.setImageResource(icons[0]);
                }else {
                    holder.iv_image.setImageResource(icons[1]);
                }
            }else {
                // With no entries, null is returned.
                convertView = null;
            }
            return convertView;
        }
        /**
         * Holds one row's child views; iv_com_image is filled only for the comment layout.
         */
        class ViewHolder {
            public ImageView iv_image;
            public TextView tv_statue;
            public TextView tv_time;
            public ImageView iv_com_image;
        }
    }
}
