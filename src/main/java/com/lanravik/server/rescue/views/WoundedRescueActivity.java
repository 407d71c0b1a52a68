/*
 * Shows an emergency rescue form with the car plate, the user's phone, the accident address and an
 * emergency contact, and sends it as a rescue request. On a first run a welcome panel hides the
 * form until its open button is pressed. After that, init and addressThread start the same way as
 * on later runs. Fields are filled from caches and DataMgr, from child activities through
 * onActivityResult, and from HTTP replies delivered to UpdateViews. UpdateViews is registered with
 * ViewMgr in onCreate and unregistered in onDestroy. The address comes either from a background
 * GPS poll posted to the main-thread handler or from PositionActivity, and a manual pick sets
 * locationStopped so a late GPS result is dropped.
 */
package com.lanravik.server.rescue.views;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.CarData;
import com.lanravik.data.DataMgr;
import com.lanravik.http_protocol.RequsetPerRescue;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.utils.NetWorkUtils;
import com.lanravik.views.ViewMgr;
import com.zenvonex.tools.ACache;
import com.zenvonex.tools.ToastUtil;

/**
 * 应急救援
 */
public class WoundedRescueActivity extends Activity implements BaseViewCallBack {
    /**
     * Red badge, made visible in onCreate when the launch status is 1 or 3 and hidden when the
     * DEALED_Per_RESCUE command arrives.
     */
    @ViewInject(R.id.iv_per_hongdian)
    private ImageView iv_per_hongdian;

    public static final String BUNDLE_DATA_FLAG = "bundle-data-flag";

    public static final String BUNDLE_DATA_HIDE_CONTRLS = "bundle-data-show-contrls";
    public static final int HIDE_CONTRLS_DEL = 1;// 1隐藏删除控件

    private LatLng car_position = null;
    private Geocoder coder;

    @ViewInject(R.id.send_report_back_btn)
    private ImageView m_backIV;

    @ViewInject(R.id.tv_linkman_phone)
    public TextView linkman_phone;

    private EditText m_contanctnum_et;
    @ViewInject(R.id.et_user_phone)
    private TextView tvUserPhone;
    @ViewInject(R.id.tv_car_info)
    private TextView tvCarInfo;
    @ViewInject(R.id.et_accident_address)
    private TextView tvAccidentAddress;
    @ViewInject(R.id.send_report_send_btn)
    private Button m_sendBtn;
    @ViewInject(R.id.ll_car_info)
    private LinearLayout llCarInfo;
    private CarData.CarInfo carInfo;
    private String CarLicense;
    @ViewInject(R.id.ll_user_phone)
    private LinearLayout llUserPhone;
    @ViewInject(R.id.ll_accident_address)
    private LinearLayout llAccidentAddress;
    /**
     * Coordinates sent with the rescue request; they stay 0 until the location thread or the
     * PositionActivity result sets them.
     */
    private double mPersonLat;
    private double mPersonLon;

    private String addressName;
    /**
     * Volatile because the main thread writes it (onActivityResult, onDestroy) while the polling
     * thread reads it in its loop condition.
     */
    private volatile boolean locationStopped;
    private static final int GET_LOCATION_OK = 0;
    private static final int GET_RESCUE_PHONE_OK = 1;

    private ACache cache;
    private String serviceId;
    private boolean isFirstRunning;
    private SharedPreferences sp;
    @ViewInject(R.id.sv_mian)
    private LinearLayout svMain;
    private RelativeLayout welcome_rl;
    @ViewInject(R.id.rescue_rec)
    private ImageButton rescue_rec;
    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread; only GET_LOCATION_OK is handled, and a blank address leaves the field unchanged.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_LOCATION_OK:
                    if (null != addressName && !"".equals(addressName.trim())) {
                        tvAccidentAddress.setText(addressName);
                    }
                    break;
            }
        }

        ;
    };

    @OnClick(R.id.btn_open)
    private void onOpenClick(View v) {
        // Stores false under the same key onCreate reads, so later launches skip the welcome
        // panel; commit writes synchronously.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsFirstRunning_wr", false);
        editor.commit();

        svMain.setVisibility(LinearLayout.VISIBLE);
        welcome_rl.setVisibility(RelativeLayout.GONE);
        init();
        addressThread();
    }

    @OnClick({R.id.send_report_back_btn,
            R.id.ll_car_info, // 车牌
            R.id.ll_user_phone, // 手机
            R.id.send_report_send_btn, R.id.btn_linkman, R.id.ll_accident_address, R.id.rescue_rec})
    private void onRescueClick(View v) {
        // Each child activity is started with its own request code (car 1, phone 13, position 15,
        // contact 11), which onActivityResult matches against.
        switch (v.getId()) {
            case R.id.send_report_back_btn:
                finish();
                break;
            case R.id.rescue_rec:
                Intent intent = new Intent(this, HumResStatueActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_car_info:
                Intent intent1 = new Intent(this, CarIdInputActivity.class);
                // carInfo may still be null here if no cached car info exists and no server reply
                // has arrived.
                intent1.putExtra("CarLicense", carInfo);
                startActivityForResult(intent1, 1);
                break;
            case R.id.ll_user_phone:
                startActivityForResult(new Intent(this, SetingPhoneActivity.class), 13);
                break;
            case R.id.ll_accident_address:
                startActivityForResult(new Intent(this, PositionActivity.class), 15);
                break;
            case R.id.send_report_send_btn:
                sendRescueRequsetr();
                break;
            case R.id.btn_linkman:
                startActivityForResult(new Intent(this, LinkManActivity.class), 11);
                break;
            default:
                break;
        }
    }

    /**
     * 请求救援的接口
     */
    private void sendRescueRequsetr() {
        // Checks run in order plate, phone, address; the first empty one shows its hint and
        // nothing is sent.
        if (TextUtils.isEmpty(tvCarInfo.getText().toString().trim())) { // 输入车牌号码
            ToastUtil.show(this, getResources().getString(R.string.woundedrescue_dialog_carnum_title));
        } else if (TextUtils.isEmpty(tvUserPhone.getText().toString().trim())) { // 联系电话号码
            ToastUtil.show(this, getResources().getString(R.string.rescue_user_phone_hint));
        } else if (TextUtils.isEmpty(tvAccidentAddress.getText().toString().trim())) { // 当前地址
            ToastUtil.show(this, getResources().getString(R.string.accident_address_hint_more_new));
        } else {
            // If neither GPS nor PositionActivity has set the coordinates, they are sent as "0.0";
            // the reply comes back through UpdateViews as REQUEST_RESCUS.
            HttpProtocolFactory.getIns().requestRescue(String.valueOf(mPersonLat), String.valueOf(mPersonLon),
                    serviceId, tvUserPhone.getText().toString(), tvCarInfo.getText().toString(), this);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.woundedrescue_main_layout);

        // Injection must run before svMain and the other annotated views are used below.
        ViewUtils.inject(this);
        // Registers this activity so HTTP replies are delivered to UpdateViews.
        ViewMgr.getIns().RegisterView(this);
        car_position = new LatLng(32.065559, 118.791297);
        coder = new Geocoder(this);
        serviceId = getIntent().getStringExtra("tag_serviceId");
        welcome_rl = (RelativeLayout) findViewById(R.id.main_welcom_rl);
        Button btn_open = (Button) findViewById(R.id.btn_open);
        sp = getSharedPreferences("Welcom_Data", 0);
        // Defaults to true, so the welcome panel shows until onOpenClick has stored false.
        isFirstRunning = sp.getBoolean("IsFirstRunning_wr", true);
        if (isFirstRunning) {
            welcome_rl.setVisibility(RelativeLayout.VISIBLE);
            svMain.setVisibility(LinearLayout.GONE);
        } else {
            welcome_rl.setVisibility(RelativeLayout.GONE);
            svMain.setVisibility(LinearLayout.VISIBLE);
            addressThread();
            init();
        }

        // -1 means the extra was absent; only the statuses 1 and 3 show the badge.
        int rescusStatue = getIntent().getIntExtra("rescusStatue", -1);
        if (rescusStatue != -1 && (rescusStatue == 1 || rescusStatue == 3)) {
            iv_per_hongdian.setVisibility(View.VISIBLE);
        }


    }

    /**
     * 定位线程
     */
    private void addressThread() {
        final GetGPS getGPS = new GetGPS(this, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls until GetGPS reports a non-null address or locating is stopped. Coordinates
                // are re-read on every pass, so the values kept come from the pass that first saw
                // the address.
                double lat = 0, lon = 0;
                String name = null;
                while (name == null && !locationStopped) {
                    lat = getGPS.latitude;
                    lon = getGPS.longitude;
                    name = getGPS.addressName;
                }
                if (name != null) {
                    // Values are copied into finals so the posted runnable can capture them.
                    final double fLat = lat, fLon = lon;
                    final String fName = name;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, because the user may have picked
                            // an address or the activity may have been destroyed after the poll
                            // ended; in that case the GPS result is dropped.
                            if (!locationStopped) {
                                mPersonLat = fLat;
                                mPersonLon = fLon;
                                addressName = fName;
                                new Message();
                                handler.sendEmptyMessage(GET_LOCATION_OK);
                            }
                        }
                    });
                }
                // The location listener is released once an address is obtained or locating stops.
                getGPS.destroyAMapLocationListener();
            }
        }).start();
    }

    private void init() {
        // User id used to build the per-user phone cache key "MOBILE_NO_" + id.
        String m_userId = DataMgr.getIns().getUserData().getData().getSzUserID(); // key SetingPhoneActivity writes
        cache = ACache.get(getApplicationContext());
        String linkPhone = DataMgr.getIns().getEmergencyPhone();
        String userPhone = cache.getAsString("MOBILE_NO_" + m_userId);
        carInfo = NetWorkUtils.getLocalCacheCarInfo(getApplicationContext());
        if (carInfo != null) {
            CarLicense = carInfo.carNumber;
        }

        // A blank or null stored contact phone triggers a server request for the contact instead.
        if (linkPhone != null && linkPhone.trim().length() != 0) {
            linkman_phone.setText(linkPhone);
        } else {
            HttpProtocolFactory.getIns().getLinkMan(this);
        }

        // Phone priority: the per-user cached value, then DataMgr's phone if it is non-empty,
        // otherwise the field stays empty.
        if (userPhone != null) {
            tvUserPhone.setText(userPhone);
        } else {
            String PhoneNum = DataMgr.getIns().getPhoneNum();
            if (!TextUtils.isEmpty(PhoneNum)) {
                tvUserPhone.setText(PhoneNum);

            }
        }

        if (CarLicense != null) {
            tvCarInfo.setText(CarLicense);
        }
        //获取车牌号，自动调用 50
        HttpProtocolFactory.getIns().getCarInfo(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch needs both the request code and the result code the child returns, e.g. 11
        // with 10 for the contact.
        if (requestCode == 11 && resultCode == 10) {
            String linkPhone = data.getStringExtra("linkPhone");
            linkman_phone.setText(linkPhone);
        }
        if (requestCode == 13 && resultCode == 12) {
            String userPhone = data.getStringExtra("userPhone");
            tvUserPhone.setText(userPhone);
        }

        if (requestCode == 15 && resultCode == 14) {
            // Ends GPS polling so the background thread cannot overwrite the manually chosen
            // address.
            locationStopped = true;
            String personPosition = data.getStringExtra("personPosition");
            String lat = data.getStringExtra("lat");
            String lon = data.getStringExtra("lon");
            if (!TextUtils.isEmpty(personPosition)) {
                tvAccidentAddress.setText(personPosition);
            }
            // The longitude is parsed only when the latitude is non-empty, so both extras are
            // expected together.
            if (!TextUtils.isEmpty(lat)) {
                mPersonLat = Double.valueOf(lat);
                mPersonLon = Double.valueOf(lon);
            }

        }
        if (requestCode == 1 && resultCode == 9 && data != null) {
            String usercn = data.getStringExtra("usercn");
            // Keeps carInfo in step so a later tap on the plate row passes the new number to
            // CarIdInputActivity.
            if (carInfo != null) {
                carInfo.carNumber = usercn;
            }
            tvCarInfo.setText(usercn);

        }

    }

    @Override
    public void UpdateViews(int szCmd, Object re, Object lParam) {
        // Command 25 is the rescue request reply, 50 the car info reply, and 74 clears the badge;
        // other commands are ignored.
        switch (szCmd) {
            case ViewMgr.REQUEST_RESCUS:
                if (re != null) {

                    RequsetPerRescue.Result res = (RequsetPerRescue.Result) re;
                    // Result 0 opens the status screen; 2, 9009 and 9257 show fixed messages; any
                    // other code shows the server's extMsg.
                    if (res.result == 0) {
                        ToastUtil.show(this, "请求发送成功，稍后客服将回拨电话！");
                        Intent intent = new Intent(this, HumResStatueActivity.class);
                        startActivity(intent);
                    } else if (res.result == 2) {
                        ToastUtil.show(this, "请求已提交，等待处理");
                    } else if (res.result == 9009) {
                        ToastUtil.show(this, "请求已提交，等待处理，紧急联系人没上线");
                    } else if (res.result == 9257) {
                        ToastUtil.show(this, "您已请求救援，请耐心等待");
                    } else {
                        ToastUtil.show(this, res.extMsg);
                    }
                } else {
                    ToastUtil.show(this, "请求异常");
                }
                break;
            case ViewMgr.GOT_CAR_INFO_OK:
                if (re != null) {
                    CarData carData = (CarData) re;
                    if (carData != null) {
                        // carInfo is replaced even when the new plate is blank, but the text field
                        // is only updated for a non-blank plate.
                        carInfo = carData.data;
                        /**
                         * 设置车牌号码
                         */
                        if (!TextUtils.isEmpty(carData.data.carNumber.trim())) {
                            tvCarInfo.setText(carData.data.carNumber);
                        }
                    }
                }
                break;
            case ViewMgr.DEALED_Per_RESCUE: // the personal rescue was handled
                iv_per_hongdian.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Set before unregistering so the polling loop exits and any already-posted runnable skips
        // its update.
        locationStopped = true;
        ViewMgr.getIns().UnRegisterView(this);
        super.onDestroy();
    }


}
