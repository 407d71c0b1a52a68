/*
 * Shows the about screen. onCreate has xUtils inject the layout's views and the back-button click
 * handler, then fills the version label with the app name, a "V" and the app's version name. If
 * the version lookup throws, a version string resource is used instead.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.imhereobdsmartbox.R;
import com.zenvonex.tools.CommonHelper;

/**
 * 关于页面
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends Activity{
    @ViewInject(R.id.tv_version)
    private TextView mVersionTv;
    @ViewInject(R.id.ibtn_about_back)
    private ImageButton mBackIBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initData, because mVersionTv stays null until xUtils binds it.
        ViewUtils.inject(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.ibtn_about_back)
    private void onClickBack(View v) {
        finish();
    }

    /**
     * @Description 设置的数据
     */
    public void initData(){
        String versonCode = null;
        try {
            versonCode = CommonHelper.getInstance().getAppVersionName(this);
        } catch (Exception e) {
            versonCode = this.getResources().getString(R.string.app_verson_code);
        }
        // There is no separator, so an app name "Box" with version "1.2" is shown as "BoxV1.2".
        String appversonStr=this.getResources()
                .getString(com.lanravik.smartboxbaselib.R.string.app_name)+"V"+versonCode;
        mVersionTv.setText(appversonStr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
