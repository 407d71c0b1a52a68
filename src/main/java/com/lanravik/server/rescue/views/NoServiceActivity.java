/*
 * Chooses a layout and message from the launching intent's flags, used as a plain code. Code 3
 * shows the road no-service layout with no text set, codes 0, 1 and 2 show a closed, not-open or
 * expired message, and any other value shows the road-service-not-open message.
 */
package com.lanravik.server.rescue.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.imhereobdsmartbox.R;

/**
 * 服务不可用时的提示界面，根据intent的flags显示对应的服务状态
 */
public class NoServiceActivity extends Activity {
    @ViewInject(R.id.img_exit)
    private ImageButton img_exit;//返回

    @ViewInject(R.id.send_report_back_btn)
    private ImageView send_report_back_btn;//返回

    @ViewInject(R.id.tv_service_status)
    private TextView tv_service_status;

    /**
     * Only img_exit has a click handler here.
     */
    @OnClick({R.id.img_exit})
    public void onClickButton(View view) {
        switch (view.getId()) {
            case R.id.img_exit:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Compared as an exact value, so the caller must set exactly the code. Example:
        // setFlags(2) shows the expired message, but 2 combined with any other flag bit falls to
        // the last branch.
        int flags = this.getIntent().getFlags();

        // Injection follows setContentView in both branches, because the injected views come from
        // whichever layout was chosen.
        if (flags == 3) {
            setContentView(R.layout.activity_road_noserver);
            ViewUtils.inject(this);
        } else {
            setContentView(R.layout.woundedrescue_noservice_layout);
            ViewUtils.inject(this);
            String sStatus;
            if (flags == 0) {
                sStatus = this.getResources().getString(R.string.woundedrescae_service_hasclose);//服务已关闭
            } else if (flags == 1) {
                sStatus = this.getResources().getString(R.string.woundedrescae_service_notopen);//服务未开通
            } else if (flags == 2) {
                sStatus = this.getResources().getString(R.string.woundedrescae_service_haspast);//服务已到期
            } else {
                sStatus = this.getResources().getString(R.string.road_service_notopen);
            }
            tv_service_status.setText(sStatus);
        }
    }
}
