/*
 * Edits the user's nickname: the field starts with the stored name, a clear button shows only
 * while there is text, and input is capped at 12 GBK bytes. Saving validates the name, writes it
 * into DataMgr and requests a user info update; the result arrives through ViewMgr as
 * USERINFO_UPDATE, which closes the screen on success or writes back the value kept at save time
 * on failure. The activity registers with ViewMgr in onCreate and unregisters in onDestroy, so it
 * gets that result only while alive.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.views.ViewMgr;
import com.zenvonex.tools.CommonUtils;
import com.zenvonex.tools.RegisterUtil;

import java.io.UnsupportedEncodingException;

@ContentView(R.layout.activity_nickname)
public class ChangeNicknameActivity extends Activity implements BaseViewCallBack {

    @ViewInject(R.id.more_name_input)
    EditText mNicknameEdit;
    @ViewInject(R.id.more_name_del)
    Button   mButtonDel;
    /**
     * Holds what DataMgr.setUserName returned at save; while it is empty a failure result restores
     * nothing and shows no toast.
     */
    private String mOldName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        ViewMgr.getIns().RegisterView(this);
        String nick = DataMgr.getIns().getUserName();
        if(nick != null && nick.length() > 0)
        {
            mNicknameEdit.setText(nick);
            mButtonDel.setVisibility(View.VISIBLE);
        }
        
        mNicknameEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s != null && s.length() > 0)
                    mButtonDel.setVisibility(View.VISIBLE);
                else
                    mButtonDel.setVisibility(View.INVISIBLE);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Counts GBK bytes, two per Chinese character, so six Chinese characters (12
                // bytes) fit and a seventh (14) drops the last character. The deletion changes s
                // and calls this method again, so a longer paste is trimmed one character per pass
                // until it fits. Encoding errors are ignored and the text kept.
                try{
                    String temp = s.toString();
                    int length = temp.getBytes("GBK").length;
                    if(length > 12)
                        s.delete(temp.length() - 1, temp.length());
                }catch (Exception e) {
                }
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        ViewMgr.getIns().UnRegisterView(this);
        super.onDestroy();
    }
    
    @OnClick(R.id.more_name_del)
    private void onClickDelButton(View view) {
        mNicknameEdit.setText("");
    }

    @Override
    public void UpdateViews(int szCmd, Object wParam, Object lParam) {
        // Success is wParam equal to "0"; any other value, null included since it becomes "null",
        // counts as failure.
        if (szCmd == ViewMgr.USERINFO_UPDATE) {
            if (String.valueOf(wParam).equals("0")) {
                finish();
            } else if (mOldName != null && !mOldName.equals("")) {
                DataMgr.getIns().setUserName(mOldName);
                Toast.makeText(ChangeNicknameActivity.this, getString(R.string.seting_username_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick(R.id.more_name_save)
    private void onClickSave(View view) {
        if (checkNewName()) {
            CommonUtils.hideImputMethode(this);
            // The trimmed name goes into DataMgr before the request is sent; the value setUserName
            // returns is kept in mOldName for the failure path in UpdateViews.
            mOldName = DataMgr.getIns().setUserName(mNicknameEdit.getText().toString().trim());
            HttpProtocolFactory.getIns().updateUserInfo();
        }
    }

    @OnClick(R.id.more_name_back)
    private void onClickBack(View view) {
        finish();
    }

    /**
     * Needs at least two characters and at most 12 GB2312 bytes, e.g. "ab" (2 bytes) or six
     * Chinese characters (12 bytes) go on to RegisterUtil.checkNickName, while seven Chinese
     * characters (14 bytes) get the too-long toast. An encoding or resource error returns false
     * without a toast.
     */
    public boolean checkNewName() {
        boolean ret = false;
        String name = mNicknameEdit.getText().toString().trim();
        try {
            if (name.length() >= 2 && name.getBytes("GB2312").length <= 12) {
                ret = RegisterUtil.checkNickName(this, name);
                if (ret == false)
                    Toast.makeText(this, getResources().getString(R.string.main_nike_prompt2),
                            Toast.LENGTH_SHORT).show();
            } else if (name.length() < 2) {
                Toast.makeText(this, getResources().getString(R.string.input_name_short_error),
                        Toast.LENGTH_SHORT).show();
            } else if (name.getBytes("GB2312").length > 12) {
                Toast.makeText(this, getResources().getString(R.string.input_name_long_error),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.input_name_error),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
