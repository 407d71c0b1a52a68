/*
 * Edits a car's licence plate and returns it to the caller. ViewUtils.inject sets the layout from
 * @ContentView and binds the fields and the click handler; init then caps input at 8 characters
 * and loads the CarInfo passed as "CarLicense". On save the trimmed text must be non-empty and
 * pass CommonUtils.isCarId. If the passed car had a blank plate, the new plate is sent through
 * HttpProtocolFactory with this activity as callback, and the result is delivered only when
 * UpdateViews receives UPDATE_CAR_INFO_OK; otherwise the plate is returned at once as a temporary
 * one. Both paths return it under "usercn" with result code 9.
 */
package com.lanravik.server.rescue.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.CarData;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.utils.NetWorkUtils;
import com.zenvonex.tools.CommonUtils;
import com.zenvonex.tools.ToastUtil;
import com.lanravik.views.ViewMgr;

@ContentView(R.layout.activity_license_plate)
public class CarIdInputActivity extends Activity implements BaseViewCallBack {
    @ViewInject(R.id.et_remark_word)
    private EditText m_user_cnET;
    @ViewInject(R.id.phone_number_del)
    private Button btnClear;
    @ViewInject(R.id.btn_remark_back)
    private ImageView m_backIV;
    @ViewInject(R.id.btn_remark_save)
    private Button m_sendBtn;
    /**
     * Trimmed plate from the last save, kept so UpdateViews can return it after the server
     * confirms.
     */
    private String userKm;
    private CarData.CarInfo carInfo;
    /**
     * True only when the passed car info had a blank plate; it selects the server-update branch on
     * save.
     */
    private boolean isCarIdEmpty;

    @OnClick({R.id.btn_remark_save, R.id.btn_remark_back, R.id.phone_number_del})
    private void OnClickButton(View view) {
        switch (view.getId()) {
            case R.id.btn_remark_save:
                userKm = m_user_cnET.getText().toString();
                // Trimming follows the emptiness check, so input of only spaces becomes "" and is
                // then rejected by the check below.
                if (!TextUtils.isEmpty(userKm)) {
                    userKm = userKm.trim();
                }
                String toastTx = getResources().getString(R.string.setting_toast_carid_hint);
                if (TextUtils.isEmpty(userKm)) {
                    ToastUtil.show(this, toastTx);
                } else if (!CommonUtils.isCarId(userKm)) {
                    ToastUtil.show(this, R.string.setting_input_true_carid_hint);
                } else if(carInfo == null) {
                    ToastUtil.show(this, "亲，网络有点问题");
                } else {
                    // Writes the plate into carInfo before either branch, so the uploaded object
                    // and the one cached later both carry it.
                    carInfo.setCarNumber(userKm);
                    if(isCarIdEmpty) {
                        HttpProtocolFactory.getIns().updateCarInfo(carInfo, this);
                    } else {
                        // This branch sends nothing to the server; only the caller receives the
                        // plate.
                        Intent inta = new Intent();
                        inta.putExtra("usercn", userKm);
                        setResult(9, inta);
                        ToastUtil.show(this, "临时车牌号保存成功");
                        finish();
                    }

                }
                break;
            case R.id.btn_remark_back:
                finish();
                break;
            case R.id.phone_number_del:
                m_user_cnET.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        // 限制输入字符个数
        InputFilter[] filter = {new InputFilter.LengthFilter(8)};
        // Set before the setText below, so a preset plate is also limited to 8 characters.
        m_user_cnET.setFilters(filter);
        carInfo = (CarData.CarInfo)getIntent().getSerializableExtra("CarLicense");
        if(carInfo!=null) {
            String str = carInfo.carNumber;
            // A non-blank plate is shown together with its clear button; the watcher is added
            // afterwards and does not see this setText, hence the explicit visibility.
            if(!TextUtils.isEmpty(str.trim())) {
                m_user_cnET.setText(str);
                btnClear.setVisibility(View.VISIBLE);
            } else {
                isCarIdEmpty = true;
            }
        }

        m_user_cnET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button follows the text: visible for any character, hidden when the
                // field is empty.
                if (s.length() > 0) {
                    btnClear.setVisibility(View.VISIBLE);
                } else {
                    btnClear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void UpdateViews(int szCmd, Object wParam, Object lParam) {
        switch (szCmd) {
            case ViewMgr.GOT_CAR_INFO_OK:
                if(wParam!=null) {
                    CarData carData = (CarData)wParam;
                    if(carData!=null) {
                        // Replaces the passed info with the server copy; isCarIdEmpty keeps the
                        // value computed in init.
                        carInfo = carData.data;
                        m_user_cnET.setText(carData.data.carNumber);
                    }
                }
                break;
            case ViewMgr.UPDATE_CAR_INFO_OK:{
                // Caches the updated info, new plate included, before returning the result.
                NetWorkUtils.saveLocalCacheCarInfo(carInfo, getApplicationContext());
                Intent inta = new Intent();
                inta.putExtra("usercn", userKm);
                setResult(9, inta);
                finish();
                break;
            }
            default:
                break;
        }
    }
}
