/*
 * Shows the user's bound device and links to its details. Each onResume reads the static
 * DataMgr.mTerminalID to show either the "no device" text or the device row, then labels the row
 * from DataMgr.mDeviceType, so returning from the scanner refreshes the screen. Tapping the row
 * opens MyDeviceActivity. The title bar's "添加" action shows a toast and opens CaptureActivity to
 * scan a device.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravik.data.DataMgr;
import com.lanravik.imhereobd.ScanLife.CaptureActivity;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.utils.ToastUtil;
import com.lanravik.views.TitleBar;
import com.lanravik.views.TitleBarFactory;

public class MyDeviceListActivity extends Activity implements View.OnClickListener {

    private RelativeLayout deviceRly;//小盒子和canbox布局
    private TextView nodevTx,smartTx;
    private String teminalState;//是否激活设备

    private String deviceType = null;//设备种类
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_devicelist);

        // initview must run after setContentView, since it looks views up by id. onResume relies
        // on the fields it sets.
        initview();
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //先检测是否激活
        if(checkTerminalState()){
            nodevTx.setVisibility(View.GONE);
            deviceRly.setVisibility(View.VISIBLE);
        }else{
            nodevTx.setVisibility(View.VISIBLE);
            deviceRly.setVisibility(View.GONE);
        }

        // Read from the static DataMgr.mDeviceType. "64" labels the row smartbox and "94" canbox.
        // Any other non-empty type only shows a toast. A null or empty type leaves the label as
        // laid out.
        deviceType = DataMgr.mDeviceType;
        if(deviceType != null && !TextUtils.isEmpty(deviceType)){
            if("64".equals(deviceType)){
                smartTx.setText("smartbox");
            }else if("94".equals(deviceType)){
                smartTx.setText("canbox");
            }else{
                ToastUtil.show(this,"设备无法识别");
            }
        }

    }

    private void initview() {
        nodevTx = (TextView) findViewById(R.id.tvnodevice);
        smartTx = (TextView) findViewById(R.id.tvsmart);
        deviceRly = (RelativeLayout) findViewById(R.id.Rly_device);

        // onClick below acts only on R.id.Rly_device; other ids fall through to default.
        deviceRly.setOnClickListener(this);

    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarFactory.setGreenBackgroundRightTextTitleBar(this,
                titleBar,
                "我的设备");
        TextView addButton = (TextView) titleBar.addAction(new TitleBar.TextAction("添加") {
            @Override
            public void performAction(View view) {
                Toast.makeText(getApplicationContext(), "添加", Toast.LENGTH_SHORT).show();
                Intent lnt = new Intent(MyDeviceListActivity.this, CaptureActivity.class);
                startActivity(lnt);
            }
        });
    }

    /**
     * 检测设备是否绑定
     * @return
     */
    private boolean checkTerminalState(){
        // Reads the static in-memory field, not the stored value that MeFragment reads through
        // readTiminalUserId2Xml. A non-empty id counts as bound.
        teminalState = DataMgr.mTerminalID;
        if(teminalState != null && !TextUtils.isEmpty(teminalState)){//已绑定
            return true;
        }else{//未绑定
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.Rly_device:
                // The row always opens MyDeviceActivity, even while a type-less or unrecognised
                // device keeps its laid-out label.
                MyDeviceActivity.actionStart(MyDeviceListActivity.this);
                break;
            default:
                break;
        }
    }
}
