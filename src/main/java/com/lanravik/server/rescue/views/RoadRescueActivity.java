/*
 * Collects a roadside-rescue request (car plate, contact phone, accident address, time and rescue
 * type) and sends it through HttpProtocolFactory. Form loading waits until a first-run welcome
 * panel has been dismissed; after that init and initData fill the fields from local caches and
 * start network queries. Their results come back through UpdateViews, and a car position also
 * triggers an asynchronous AMap reverse geocode that fills the address. Child screens started for
 * a result can replace the plate, phone or address and coordinates. The latitude and longitude
 * sent are whichever value arrived last, from a position update or from a map pick.
 */
package com.lanravik.server.rescue.views;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.CarData;
import com.lanravik.data.DataMgr;
import com.lanravik.http_protocol.RequestRoadRescue;
import com.lanravik.http_protocol.getRescuePhone;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.smartboxhost.MultiLayoutRadioGroup;
import com.lanravik.utils.NetWorkUtils;
import com.lanravik.views.CustomDialog;
import com.lanravik.views.ViewMgr;
import com.zenvonex.tools.ACache;
import com.zenvonex.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_road_rescue)
public class RoadRescueActivity extends Activity implements BaseViewCallBack,
        GeocodeSearch.OnGeocodeSearchListener {

    @ViewInject(R.id.sv_mian)
    private LinearLayout svMain;
    private RelativeLayout welcome_rl;

    @ViewInject(R.id.ll_accident_address)
    private TextView ll_accident_address;

    @ViewInject(R.id.ll_car_info)
    private LinearLayout ll_car_info;

    @ViewInject(R.id.ll_user_phone)
    private LinearLayout llUserPhone;

    @ViewInject(R.id.et_accident_time)
    private TextView tvAccidentTime;

    @ViewInject(R.id.et_user_phone)
    private TextView tvUserPhone;

    @ViewInject(R.id.tv_car_info)
    private TextView tvCarInfo;

    @ViewInject(R.id.et_accident_address)
    private TextView tvAccidentAddress;

    // 文件读取器
    private SharedPreferences sp;

    @ViewInject(R.id.ll_request)
    private LinearLayout ll_request;

    @ViewInject(R.id.road_rescue_phone_num)
    private TextView road_rescue_phone_num;

    @ViewInject(R.id.tv_service_name)
    private TextView tv_service_name;

    @ViewInject(R.id.iv_road_hongdian)
    private ImageView iv_road_hongdian;

    /**
     * 上次是否是第一次接入
     */
    private boolean isFirstRunning;

    private CarData.CarInfo carInfo;

    /**
     * Stays -1 until a radio button is checked, and sendRescueRequsetr refuses to send while it is
     * -1. The listener that changes it is only attached in init, so before init runs it cannot
     * leave -1.
     */
    protected int selectedRescueType = -1;

    // 车牌号
    private String CarLicense;

    /**
     * Latitude and longitude are 0.0 until a position update or a map pick sets them, so a request
     * sent before either arrives carries "0.0" for both.
     */
    private LatLng mCarPoision;
    // 汽车的实时坐标
    private double mCarLat, mCarLon;
    private String addressName;
    /**
     * Only assigned in init. The request-success branch of UpdateViews and setServiceInfo both
     * write to it, so they depend on init having run first.
     */
    private ACache cache;
    @ViewInject(R.id.rescue_rec)
    private ImageButton rescue_rec;

    @ViewInject(R.id.rescue_type_group)
    private MultiLayoutRadioGroup radioGroupRescueType;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);// 注入view和事件
        // Registered, as WoundedRescueActivity is, so that command 73 reaches UpdateViews.
        ViewMgr.getIns().RegisterView(this);
        welcome_rl = (RelativeLayout) findViewById(R.id.main_welcom_rl);
        Button button = (Button) findViewById(R.id.btn_open);
        sp = getSharedPreferences("Welcom_Data", MODE_PRIVATE);
        // The flag defaults to true, so the welcome panel shows until onOpenClick stores false.
        // While it shows, init and initData are skipped and no data is loaded.
        isFirstRunning = sp.getBoolean("IsFirstRunning_rr", true);
        if (isFirstRunning) {
            welcome_rl.setVisibility(View.VISIBLE);
            svMain.setVisibility(View.GONE);
            ll_request.setVisibility(View.GONE);
        } else {
            welcome_rl.setVisibility(View.GONE);
            svMain.setVisibility(View.VISIBLE);
            ll_request.setVisibility(View.VISIBLE);
            init();
            initData();
        }
        // Status 2 or 3 shows the red-dot indicator. Any other value, or a missing extra (-1),
        // leaves it in its layout state until DEALED_Road_RESCUE hides it.
        int rescusStatue = getIntent().getIntExtra("rescusStatue", -1);
        if (rescusStatue != -1) {
            if (rescusStatue == 2 || rescusStatue == 3) {
                iv_road_hongdian.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters before destruction so that ViewMgr stops delivering callbacks to this
        // finished instance.
        ViewMgr.getIns().UnRegisterView(this);
        super.onDestroy();
    }

    @OnClick(R.id.btn_open)
    private void onOpenClick(View v) {
        // commit writes the flag synchronously, so the next onCreate skips the welcome panel. init
        // and initData then do the loading that onCreate skipped on the first run.
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("IsFirstRunning_rr", false);
        e.commit();
        svMain.setVisibility(View.VISIBLE);
        ll_request.setVisibility(View.VISIBLE);
        welcome_rl.setVisibility(View.GONE);

        init();
        initData();
    }

    @OnClick(R.id.ll_car_info)
    private void onCarInfoClick(View view) {
        Intent intent = new Intent(RoadRescueActivity.this,
                CarIdInputActivity.class);
        // Passes the current CarInfo object, which may be null when no cached or fetched car info
        // exists. A plate returned under request code 1 is handled in onActivityResult.
        intent.putExtra("CarLicense", carInfo);
        startActivityForResult(intent, 1);
    }

    @OnClick(R.id.ll_user_phone)
    private void onUserPhoneClick(View view) {
        Intent intent = new Intent(RoadRescueActivity.this,
                SetingPhoneActivity.class);
        startActivityForResult(intent, 13);
    }

    @OnClick(R.id.rescue_rec)
    private void onRescueRecClick(View view) {
        Intent intent = new Intent(RoadRescueActivity.this,
                RoadResStatueAcivity.class);
        startActivity(intent);
    }

    @OnClick(2131230869)
    private void onBackClick(View view) {
        finish();
    }

    @OnClick(R.id.btn_send)
    private void onSendRequestClick(View view) {
        sendRescueRequsetr();
    }

    @OnClick(R.id.ll_accident_address)
    private void onSelectMapClick(View view) {
        Intent i = new Intent(RoadRescueActivity.this, PositionActivity.class);
        i.putExtra("tag", "RoadRescueActivity"); // 告诉使用者，是从道路救援的中文件进来的
        // Request code 15 pairs with result code 14 in onActivityResult, which reads the picked
        // address and its coordinates.
        startActivityForResult(i, 15);
    }

    /**
     * 发送救援请求
     */
    private void sendRescueRequsetr() {
        // Checks run in order and the first failure only shows a toast; nothing is sent until all
        // four pass. The phone is also rejected when it still shows the set_phone_num_alert text
        // rather than a number. The rescue type goes out as its numeric code, for example "5" for
        // the tow button, and the time is the text initData wrote. The response arrives at
        // UpdateViews as REQUEST_RoadRESCUS.
        if (TextUtils.isEmpty(tvCarInfo.getText().toString())) {
            ToastUtil.show(
                    this,
                    getResources().getString(R.string.woundedrescue_dialog_carnum_title));
        } else if (TextUtils.isEmpty(tvUserPhone.getText().toString().trim())
                || getResources().getString(R.string.set_phone_num_alert)
                .equals(tvUserPhone.getText().toString())) {
            ToastUtil.show(this,
                    getResources().getString(R.string.rescue_user_phone_hint));
        } else if (TextUtils.isEmpty(tvAccidentAddress.getText().toString()
                .trim())) {
            ToastUtil.show(
                    this,
                    getResources().getString(
                            R.string.accident_address_hint_more_new));
        } else if (selectedRescueType == -1) {
            ToastUtil
                    .show(this,
                            getResources().getString(
                                    R.string.road_request_type));
        } else {
            HttpProtocolFactory
                    .getIns()
                    .requestRoadRescue(String.valueOf(mCarLat),
                            String.valueOf(mCarLon),
                            tvUserPhone.getText().toString(),
                            tvCarInfo.getText().toString(),
                            String.valueOf(selectedRescueType),
                            tvAccidentTime.getText().toString(), this);
        }

    }

    private void init() {
        DataMgr mDataMgr = DataMgr.getIns();
        // DataMgr is initialised before its user data is read for the user id.
        mDataMgr.init(this);
        String m_userId = mDataMgr.getUserData().getData().getSzUserID(); // 登陆的用户名
        // 读取缓存的手机号
        cache = ACache.get(getApplicationContext());
        // Uses the same per-user key that SetingPhoneActivity writes. If nothing is cached under
        // it, the phone falls back to DataMgr's phone number, and an empty value leaves the field
        // untouched.
        String userPhone = cache.getAsString("MOBILE_NO_" + m_userId);
        carInfo = NetWorkUtils.getLocalCacheCarInfo(getApplicationContext());
        if (carInfo != null) {
            CarLicense = carInfo.carNumber;
        }
        // 返显手机号码
        if (userPhone != null) {
            tvUserPhone.setText(userPhone);
        } else {
            String PhoneNum = DataMgr.getIns().getPhoneNum();
            if (!TextUtils.isEmpty(PhoneNum)) {
                tvUserPhone.setText(PhoneNum);
            }
        }
        // 返显车牌信息
        if (CarLicense != null) {
            this.tvCarInfo.setText(CarLicense);
        }
        // Both requests answer asynchronously through UpdateViews: the position as
        // CAR_POISION_UPDATE and the car record as GOT_CAR_INFO_OK, which can overwrite the plate
        // shown from the local cache.
        HttpProtocolFactory.getIns().getCarLastPoision(this, true);
        HttpProtocolFactory.getIns().getCarInfo(this);

        radioGroupRescureType();
    }

    private void radioGroupRescureType() {
        radioGroupRescueType
                .setOnCheckedChangeListener(new MultiLayoutRadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(MultiLayoutRadioGroup group,
                                                 int checkedId) {
                        // Maps each button to the code that is sent. The codes do not follow
                        // button order: tow is 5, adding water 3 and the inner option 4. An
                        // unknown id leaves the previous selection in place.
                        switch (checkedId) {
                            case R.id.no_oil_rb:
                                selectedRescueType = 0;
                                break;
                            case R.id.pao_mao_rb:
                                selectedRescueType = 1;
                                break;
                            case R.id.bao_tai_rb:
                                selectedRescueType = 2;
                                break;
                            case R.id.tuo_che_rb:
                                selectedRescueType = 5;
                                break;
                            case R.id.add_water_rb:
                                selectedRescueType = 3;
                                break;
                            case R.id.nei_dian_rb:
                                selectedRescueType = 4;
                                break;
                            case R.id.else_rb:
                                selectedRescueType = 6;
                                break;
                            default:
                                break;
                        }

                    }

                });
    }

    private void initData() {
        // Stamps the current device time, with four spaces between date and time. The text is sent
        // unchanged as the accident time.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd    HH:mm:ss");
        String date = sDateFormat.format(new Date());
        tvAccidentTime.setText(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 9 from the plate screen updates both the label and carInfo, so a later visit to
        // that screen receives the edited number. When carInfo is null, only the label changes.
        if (requestCode == 1 && resultCode == 9 && data != null) {
            String usercn = data.getStringExtra("usercn");
            if (this.carInfo != null) {
                this.carInfo.carNumber = usercn;
            }
            tvCarInfo.setText(usercn);
        }
        if (requestCode == 13 && resultCode == 12) {
            String userPhone = data.getStringExtra("userPhone");
            tvUserPhone.setText(userPhone);
        }

        // A map pick replaces both the displayed address and the coordinates that will be sent.
        // Longitude is parsed only when latitude is non-empty, so the two always change together.
        if (requestCode == 15 && resultCode == 14) {
            String personPosition = data.getStringExtra("personPosition");
            String lat = data.getStringExtra("lat");
            String lon = data.getStringExtra("lon");
            if (!TextUtils.isEmpty(personPosition)) {
                tvAccidentAddress.setText(personPosition);
            }
            if (!TextUtils.isEmpty(lat)) {
                mCarLat = Double.valueOf(lat);
                mCarLon = Double.valueOf(lon);
            }
        }

    }

    @Override
    public void UpdateViews(int szCmd, Object resul, Object resul2) {
        switch (szCmd) {
            case ViewMgr.CAR_POISION_UPDATE:

                if (resul != null && resul2 != null) {

                    // resul2 is used as latitude and resul as longitude, both for the geocode
                    // query and for the stored coordinates.
                    updateCarPositionText((String) resul2, (String) resul);
                    mCarLat = Double.parseDouble((String) resul2);
                    mCarLon = Double.parseDouble((String) resul);
                }

                break;

            case ViewMgr.GOT_CAR_INFO_OK:
                if (resul != null) {
                    CarData car_infoData = (CarData) resul;
                    if (car_infoData != null && car_infoData.data != null) {
                        // The fetched record replaces carInfo, but the label changes only when the
                        // plate is non-blank, so an empty server plate keeps the cached one
                        // visible.
                        carInfo = car_infoData.data;
                        if (!TextUtils.isEmpty(car_infoData.data.carNumber
                                .trim()))
                            tvCarInfo.setText(car_infoData.data.carNumber);
                    }
                }
                ;
                break;

            case ViewMgr.REQUEST_RoadRESCUS:
                if (resul != null) {
                    RequestRoadRescue.Result roadRescue_result = (RequestRoadRescue.Result) resul;
                    if (roadRescue_result.res != null) {
                        // Result 0 counts as success and opens the status screen. On failure,
                        // errId "2" opens a call dialog and any other error shows the server's
                        // errMsg.
                        if (roadRescue_result.res.result == 0) {
                            ToastUtil.show(RoadRescueActivity.this, "请求发送成功，稍后客服将回拨电话！");
                            // On success the accident address shown is cached per terminal id
                            // (addressName is unset when the address was picked on the map).
                            cache.put("address" + DataMgr.mTerminalID,
                                    tvAccidentAddress.getText().toString());
                            Intent intent = new Intent(RoadRescueActivity.this,
                                    RoadResStatueAcivity.class);
                            startActivity(intent);
                        } else {
                            if ("2".equals(roadRescue_result.res.errId)) {
                                CustomDialog.showCallDialog2(
                                        RoadRescueActivity.this,
                                        "021-55550123");
                            } else {
                                ToastUtil.show(RoadRescueActivity.this,
                                        roadRescue_result.res.errMsg);
                            }
                        }
                    }
                }
                ;
                break;
            case ViewMgr.RESCUE_PHONE:
                if (resul != null) {
                    getRescuePhone.Result RescuerPhone = (getRescuePhone.Result) resul;
                    setServiceInfo(RescuerPhone);
                }
                break;
            case ViewMgr.DEALED_Road_RESCUE:
                iv_road_hongdian.setVisibility(View.INVISIBLE);
                break;
        }

    }

    /**
     * Non-empty fresh values are shown and cached under "rescuePhone" and "rescueName". Empty ones
     * fall back to the last cached value, so a server reply missing one field keeps the earlier
     * text. When info is null, nothing changes.
     */
    private void setServiceInfo(getRescuePhone.Result RescuerPhone) {
        if (RescuerPhone.info != null) {
            if (!TextUtils.isEmpty(RescuerPhone.info.phone)) {
                road_rescue_phone_num.setText("救援电话 ：" + RescuerPhone.info.phone);
                cache.put("rescuePhone", RescuerPhone.info.phone);
            } else {
                String phone = cache.getAsString("rescuePhone");
                if (!TextUtils.isEmpty(phone)) {
                    road_rescue_phone_num.setText("救援电话 ：" + phone);
                }
            }
            if (!TextUtils.isEmpty(RescuerPhone.info.name)) {
                tv_service_name.setText("本服务由" + RescuerPhone.info.name + "提供");
                cache.put("rescueName", RescuerPhone.info.name);
            } else {
                String name = cache.getAsString("rescueName");
                if (!TextUtils.isEmpty(name)) {
                    tv_service_name.setText("本服务由" + name + "提供");
                }
            }
        }
    }

    /**
     * 获取到行驶到的最后坐标
     */
    private void updateCarPositionText(String strLng, String strLat) {
        // The first argument becomes the latitude of the LatLng.
        mCarPoision = new LatLng(Double.parseDouble(strLng),
                Double.parseDouble(strLat));
        if (mCarPoision != null) {
            GeocodeSearch geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
            // Builds a reverse-geocode query with radius 1000 and AMAP coordinate type. The answer
            // arrives asynchronously in onRegeocodeSearched.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
                    mCarPoision.latitude, mCarPoision.longitude), 1000,
                    GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
        } else {
            ToastUtil.show(RoadRescueActivity.this,
                    R.string.get_last_car_location_failure);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

        // Only AMap's success code counts as success. Any other code toasts a network failure.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            RegeocodeAddress rAddrs = result.getRegeocodeAddress();
            if (result != null && rAddrs != null) {
                // The shown address is the formatted address plus the first POI's string form,
                // when there is one, followed by "附近". For example, address A with POI P becomes
                // "AP附近".
                addressName = rAddrs.getFormatAddress();
                List<PoiItem> pois = rAddrs.getPois();
                if (pois != null && pois.size() > 0) {
                    addressName += pois.get(0);
                }
                // 地址上拼接上附近
                addressName += "附近";
                // 显示出来
                tvAccidentAddress.setText(addressName);
            } else {
                Toast.makeText(RoadRescueActivity.this, "获取爱车位置信息失败", 0).show();
            }
        } else {
            Toast.makeText(RoadRescueActivity.this, "网络异常，获取爱车位置信息失败",
                    0).show();
        }

    }

}
