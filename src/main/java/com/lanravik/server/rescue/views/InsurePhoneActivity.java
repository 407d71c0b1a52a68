/*
 * Shows the user's saved insurer choice, read from the "baoxian" preferences as index "position".
 * That one index picks the icon from mImageIds and the name and phone number from the bx_name and
 * bx_number arrays. The dial button opens a bottom dialog with that number, and confirming it
 * shows a toast and starts a call. The change button opens ChoiceInsureActivity and closes this
 * screen.
 */
package com.lanravik.server.rescue.views;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.views.CustomDialogBelow;

/**
 * 保险拨打电话和修改保险
 */
public class InsurePhoneActivity extends Activity implements View.OnClickListener {
    private ImageButton backbt;//返回
    private Button phonebt;//拨打电话
    private Button changebt;//修改保险
    private ImageView bximg;//保险图标
    private TextView nametv, numbertv;//保险名字和电话
    SharedPreferences sp;
    Bundle bd;
    /**
     * One index into all three parallel arrays. It is read once in onCreate, with -1 when nothing
     * has been stored.
     */
    int position;
    /**
     * The order must match the bx_name and bx_number arrays item for item, since the same position
     * selects from all three.
     */
    private Integer[] mImageIds = {R.drawable.anbang,
            R.drawable.dadi, R.drawable.dazhong, R.drawable.huaan,
            R.drawable.huatai, R.drawable.kangtai, R.drawable.minan,
            R.drawable.pingan, R.drawable.renbao, R.drawable.renshou,
            R.drawable.taiping, R.drawable.taipingyang,
            R.drawable.tianan, R.drawable.xinhua, R.drawable.yangguang,
            R.drawable.yongan, R.drawable.yongchen, R.drawable.lianhe};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insure_phone);
        backbt = (ImageButton) findViewById(R.id.send_report_back_btn);
        backbt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        sp = getSharedPreferences("baoxian", MODE_PRIVATE);
        position = sp.getInt("position", -1);
        String[] iconname = getResources().getStringArray(R.array.bx_name);
        String[] phonenumber = getResources().getStringArray(R.array.bx_number);
        bximg = (ImageView) findViewById(R.id.baoxian_image);
        bximg.setImageResource(mImageIds[position]);
        nametv = (TextView) findViewById(R.id.baoxian_name);
        nametv.setText(iconname[position]);
        numbertv = (TextView) findViewById(R.id.baoxian_number);
        numbertv.setText(phonenumber[position]);
        phonebt = (Button) findViewById(R.id.baoxian_boda);
        changebt = (Button) findViewById(R.id.baoxian_change);
        phonebt.setOnClickListener(this);
        changebt.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baoxian_boda:
                // Reads the number again from the resource array rather than from numbertv. Both
                // come from the same index.
                String str1 = getResources().getStringArray(R.array.bx_number)[position];
                String[] str2 = new String[]{str1};
                CustomDialogBelow.ShowDialog(this, "", str2, new CustomDialogBelow.DialogItemClickListener() {

                    @Override
                    public void confirm(String result) {
                        Toast.makeText(InsurePhoneActivity.this.getApplicationContext(), result, Toast.LENGTH_LONG).show();
                        // ACTION_CALL places the call directly without the dialer screen, which
                        // needs the CALL_PHONE permission.
                        Intent callIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + result));
                        startActivity(callIntent);

                    }

                });

                break;
            case R.id.baoxian_change:
                Intent intent = new Intent(this, ChoiceInsureActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack. The choice it shows is read
                // only in onCreate.
                finish();
                break;
        }
    }
}
