/*
 * Shows insurer logos in a grid and records which one the user picks. Names come from
 * R.array.bx_name and logos from mImageIds, matched by index. The chosen index is kept in the
 * "baoxian" preferences under "position" so the mark reappears next time. A tap moves the check
 * mark, saves the index, and reports it through HttpProtocolFactory with this activity as
 * callback. It then opens InsurePhoneActivity with the same index and finishes. UpdateViews turns
 * the report's success or failure into a toast.
 */
package com.lanravik.server.rescue.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.views.ViewMgr;

/**
 * 选择保险页面
 */
public class ChoiceInsureActivity extends Activity implements BaseViewCallBack {

    private GridView gridview;
    /**
     * Index of the chosen insurer; -1 when none has been saved.
     */
    private int checked = -1;
    private ImageButton backbt;
    /**
     * Cell currently showing the mark, so the next tap can clear it; set in getView when the saved
     * index is bound, and in the click listener.
     */
    private GridItem last;
    private String[] iconName;
    SharedPreferences sp;  //申明变量sp

    /**
     * Array order defines the index that is saved, reported and passed on, so reordering changes
     * what stored positions mean.
     */
    private Integer[] mImageIds = {
            R.drawable.anbang,
            R.drawable.dadi,
            R.drawable.dazhong,
            R.drawable.huaan,
            R.drawable.huatai,
            R.drawable.kangtai,
            R.drawable.minan,
            R.drawable.pingan,
            R.drawable.renbao,
            R.drawable.renshou,
            R.drawable.taiping,
            R.drawable.taipingyang,
            R.drawable.tianan,
            R.drawable.xinhua,
            R.drawable.yangguang,
            R.drawable.yongan,
            R.drawable.yongchen,
            R.drawable.lianhe
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choiceinsure);

        backbt = (ImageButton) findViewById(R.id.send_report_back_btn);  //获取当前view中定义的back按钮
        backbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceInsureActivity.this.finish();
            }
        });
        // Must have at least as many entries as mImageIds, since getView reads both arrays at the
        // same position.
        iconName = getResources().getStringArray(R.array.bx_name);  //名称数组
        sp = getSharedPreferences("baoxian", Context.MODE_PRIVATE); //指定操作的文件名称(创建一个保存在程序私有目录的的配置文件)
        checked = sp.getInt("position", -1); //读取出键position的值，否则返回-1
        gridview = (GridView) findViewById(R.id.images);
        gridview.setSelector(new ColorDrawable(0)); //点击保险后去掉阴影
        // Reuses GridItem cells; the check state is set on every bind from checked, so a recycled
        // cell never keeps a stale mark.
        class ImageAdapter extends BaseAdapter {

            private Context context;

            public ImageAdapter(Context context) {
                super();
                this.context = context;
            }

            @Override
            public int getCount() {
                return mImageIds.length;
            }

            @Override
            public Integer getItem(int position) {
                return mImageIds[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                GridItem griditem;
                if (convertView == null) {
                    griditem = new GridItem(context);
                } else {
                    griditem = (GridItem) convertView;

                }
                griditem.setBg(getItem(position));
                // 设置一下保险公司名称
                griditem.text.setText(iconName[position]);
                // For example, with checked at 3, only the cell bound for position 3 shows the
                // mark and becomes last.
                if (position == checked) {
                    griditem.setChecked(true);
                    last = griditem;
                } else {
                    griditem.setChecked(false);
                }
                return griditem;
            }

        }
        gridview.setAdapter(new ImageAdapter(this));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    final int position, long id) {
                if (last != null) {
                    last.setChecked(false);
                    Log.d("qiansheng", "position:" + position);
                }
                ((GridItem) v).setChecked(true);
                last = (GridItem) v;
                checked = position;
                // 把当前选中的保险  position 写入到配置文件
                sp = getSharedPreferences("baoxian", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();  //获取编辑器
                editor.putInt("position", position); //存入数据
                editor.commit();   //提交修改
                // 上报保险数据
                HttpProtocolFactory.getIns().updateMsgLog(String.valueOf(position),ChoiceInsureActivity.this);

                Intent intent = new Intent(ChoiceInsureActivity.this, InsurePhoneActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
                // Finishing after the start removes this chooser from the back stack.
                finish();
            }

        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void UpdateViews(int szCmd, Object wParam, Object lParam) {
        // Codes other than the two insurance update results are ignored.
        switch (szCmd) {
            case ViewMgr.UPDATE_INSUR:
                Toast.makeText(this,"更新成功",Toast.LENGTH_LONG).show();
                break;

            case ViewMgr.UPDATE_INSUR_FAILED:
                Toast.makeText(this,"更新失败",Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
