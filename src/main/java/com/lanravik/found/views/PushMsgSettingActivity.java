/*
 * Lets the user edit four alert switches and the warning phone number. onCreate injects the views
 * and loads the switch state from the PushMsgData singleton. Checkbox clicks write straight into
 * that switch object, and onDestroy saves it with saveSwitch. The phone number comes from ACache
 * under "Warning_Phone" plus the user id, or else from DataMgr, which also seeds the cache.
 * Tapping the number opens SetWarningPhoneActivity, and its result updates the label.
 */
package com.lanravik.found.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.data.DataMgr;
import com.lanravik.data.PushMsgData;
import com.lanravik.imhereobdsmartbox.R;
import com.zenvonex.tools.ACache;

/**
 * 报警推送消息设置
 */

@ContentView(R.layout.activity_msg_setting)
public class PushMsgSettingActivity extends Activity {

    @ViewInject(R.id.is_remind)
    private CheckBox mCheckRemind;
    @ViewInject(R.id.is_display_notifybar)
    private CheckBox mCheckDisplayNotifybar;
    @ViewInject(R.id.is_voices)
    private CheckBox mCheckVoice;
    @ViewInject(R.id.is_shake)
    private CheckBox mCheckShake;
    @ViewInject(R.id.m_m_p_tv_phone_number)
    private TextView mTVPhoneNum;
    /**
     * Passed to startActivityForResult; onActivityResult does not check it.
     */
    private int requestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);

        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Saves the switches edited on this screen before the activity is torn down.
        PushMsgData.getIns().saveSwitch();
        super.onDestroy();
    }

    private void setupViews() {
        PushMsgData data = PushMsgData.getIns();
        // readSwitch must run before getSwitch is read, so the checkboxes show the stored values.
        data.readSwitch();
        mCheckRemind.setChecked(data.getSwitch().isbRemind());
        mCheckDisplayNotifybar
                .setChecked(data.getSwitch().isbNotifyBar());
        mCheckVoice.setChecked(data.getSwitch().isbVoice());
        mCheckShake.setChecked(data.getSwitch().isbShake());

        // The cache key includes the user id, so each user keeps their own warning number.
        String Warning_Phone = ACache.get(getApplicationContext()).getAsString("Warning_Phone" + DataMgr.mUserID);
        if (Warning_Phone != null) {
            mTVPhoneNum
                    .setText(Warning_Phone);
        } else {
            String strPhoneNum = DataMgr.getIns().getPhoneNum();
            // A number is used only if it is longer than two characters: "13" is ignored, while
            // "13800000000" is shown and written to the cache.
            if ((strPhoneNum != null) && (strPhoneNum.length() > 2)) {
                mTVPhoneNum
                        .setText(strPhoneNum);
                ACache.get(getApplicationContext()).put("Warning_Phone" + DataMgr.mUserID,
                        strPhoneNum);
            }
        }
    }

    @OnClick({R.id.is_remind, R.id.is_display_notifybar, R.id.is_voices, R.id.is_shake})
    private void onClickSwitch(View view) {
        // When the click fires, isChecked already returns the new state, so that value is copied
        // into the matching switch.
        boolean bCheck = ((CheckBox) view).isChecked();
        switch (view.getId()) {
            case R.id.is_remind:
                PushMsgData.getIns().getSwitch().setbRemind(bCheck);
                break;
            case R.id.is_display_notifybar:
                PushMsgData.getIns().getSwitch().setbNotifyBar(bCheck);
                break;
            case R.id.is_voices:
                PushMsgData.getIns().getSwitch().setbVoice(bCheck);
                break;
            case R.id.is_shake:
                PushMsgData.getIns().getSwitch().setbShake(bCheck);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.m_m_p_rl_warning_number)
    private void onClickPhoneItem(View view) {
        Intent intent = new Intent(this, SetWarningPhoneActivity.class);
        String strphone = mTVPhoneNum.getText().toString();
        // An empty label sends no extra, so the next screen starts without a number.
        if (strphone != null && !"".equals(strphone)) {
            intent.putExtra("Warning_Phone", strphone);
        }

        startActivityForResult(intent, requestCode);
    }

    @OnClick(2131230947)
    private void onclickBack(View view) {
        // Leaves without a result; the switches are still saved in onDestroy.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned intent carrying "Warning_Phone" updates the label, whatever the request or
        // result code. A return with no data leaves the label as it was.
        if (data != null) {
            String Warning_Phone = data.getStringExtra("Warning_Phone");
            if (Warning_Phone != null) {
                mTVPhoneNum.setText(Warning_Phone);
            }
        }
    }


}
