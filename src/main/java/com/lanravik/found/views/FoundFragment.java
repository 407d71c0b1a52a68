/*
 * Builds a screen of entry rows whose visibility depends on the bound device: recorders, remote
 * wake, magic box, maintenance, renewal and messages. On each resume it shows rows for the service
 * codes read through DataMgr. When there are no codes, it picks rows by the stored device type
 * instead. Row clicks open a fixed activity or the activity named in the row's tag. The fragment
 * registers with ViewMgr in subInit and unregisters in onDestroy, and in between UpdateViews shows
 * or hides the message red dot.
 */
package com.lanravik.found.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.callback.SubInit;
import com.lanravik.data.CarData;
import com.lanravik.data.DataMgr;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.magicbox.entity.CarStatesSingleton;
import com.lanravik.me.views.MainFrameLayout;
import com.lanravik.views.BaseFragment;
import com.lanravik.views.ViewMgr;

import java.util.ArrayList;
import java.util.List;

public class FoundFragment extends BaseFragment implements
        SubInit,BaseViewCallBack {

    /**
     * Red-dot badge on the message row, shown by GET_PUSH_MSG_RESULT and hidden by READ_PUSH_MSG.
     */
    @ViewInject(R.id.iv_msg_hongdian)
    public ImageView iv_msg_hongdian;

    @ViewInject(R.id.rly_canbox_maintenance)
    private RelativeLayout mCanbMaintenRly;
    @ViewInject(R.id.rly_canbox_renewal)
    private RelativeLayout mCanbRenewRly;
    @ViewInject(R.id.rly_remote_wake)
    private RelativeLayout mRemoteWakeRly;
    @ViewInject(R.id.rly_record_m5)
    private RelativeLayout mRecordM5Rly;
    @ViewInject(R.id.rly_record_m7)
    private RelativeLayout mRecordM7Rly;
    @ViewInject(R.id.rly_magic_box)
    private RelativeLayout mMagicBoxRly;
    private CarData carData = new CarData();
    private boolean isShowAll=false;
    /**
     * Rebuilt on each showByDeviceType call; one layout can appear in several pairs, one per
     * device type code it serves.
     */
    private List<Pair<RelativeLayout, String>> mLayoutMapList = new ArrayList<Pair<RelativeLayout, String>>();
    private String deviceType=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DataMgr is initialized with the activity before onResume reads the device services or
        // device type from it.
        DataMgr d = DataMgr.getIns();
        d.init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This fragment is passed as the SubInit, whose subInit registers it with ViewMgr.
        setInitData(R.layout.found_fragment,this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        //显示魔力盒
        if(CarStatesSingleton.getInstance().isCanuse_magicbox()){
            mMagicBoxRly.setVisibility(View.VISIBLE);
        }
        // Service codes map to rows: "1" M5 recorder, "2" M7 recorder, "3" remote wake, "4" magic
        // box, "7" maintenance and "9" renewal. This path only ever sets rows VISIBLE, so rows not
        // listed keep whatever state the layout or an earlier resume left.
        List<String> mServiceList =DataMgr.getIns().readDeviceService();
        if (mServiceList!=null&&mServiceList.size()>0) {
            if (mServiceList.contains("1")) {
                mRecordM5Rly.setVisibility(View.VISIBLE);
            }
            if (mServiceList.contains("2")) {
                mRecordM7Rly.setVisibility(View.VISIBLE);
            }
            if (mServiceList.contains("3")) {
                mRemoteWakeRly.setVisibility(View.VISIBLE);
            }
            if (mServiceList.contains("4")) {
                mMagicBoxRly.setVisibility(View.VISIBLE);
            }
            if(mServiceList.contains("7")){
                mCanbMaintenRly.setVisibility(View.VISIBLE);
            }
            if (mServiceList.contains("9")) {
                mCanbRenewRly.setVisibility(View.VISIBLE);
            }
        }else {
            // A null or empty service list falls back to choosing rows by device type.
            showByDeviceType();
        }

        super.onResume();
    }
    private void showByDeviceType() {
        // Clearing first keeps each resume from appending the same seven pairs again.
        mLayoutMapList.clear();
        List<RelativeLayout> displayRlyList = new ArrayList<RelativeLayout>();
        Pair<RelativeLayout,String> pair_1=Pair.create(mRecordM7Rly,"001");
        mLayoutMapList.add(pair_1);
        Pair<RelativeLayout,String> pair_2=Pair.create(mRecordM7Rly,"011");
        mLayoutMapList.add(pair_2);
        Pair<RelativeLayout,String> pair_3=Pair.create(mRecordM5Rly,"021");
        mLayoutMapList.add(pair_3);
        Pair<RelativeLayout,String> pair_4=Pair.create(mRecordM7Rly,"061");
        mLayoutMapList.add(pair_4);

        Pair<RelativeLayout,String> pair_5=Pair.create(mRemoteWakeRly,"031");
        mLayoutMapList.add(pair_5);
        Pair<RelativeLayout,String> pair_6=Pair.create(mRemoteWakeRly,"041");
        mLayoutMapList.add(pair_6);
        Pair<RelativeLayout,String> pair_7=Pair.create(mRemoteWakeRly,"051");
        mLayoutMapList.add(pair_7);

        deviceType = DataMgr.getIns().readdeviceType2Xml();
        // isShowAll is not set true anywhere in this class, so the filtering below always runs.
        if (!isShowAll) {
            for (Pair<RelativeLayout,String> pair: mLayoutMapList) {
                if (pair.second.equalsIgnoreCase(deviceType))
                    displayRlyList.add(pair.first);
                else {
                    // Non-matching pairs hide their layout at once, while matches are only
                    // collected; showing them after the loop matters because mRecordM7Rly and
                    // mRemoteWakeRly appear in several pairs. Example: for type "011",
                    // mRecordM7Rly is hidden by the "001" and "061" pairs, then shown again by the
                    // second loop.
                    pair.first.setVisibility(View.GONE);
                }
            }
            // If nothing matched, every listed row stays hidden; the magic box, maintenance and
            // renewal rows are not in the list and keep their current state.
            if (displayRlyList.size() != 0) {
                for (RelativeLayout rl: displayRlyList) {
                    rl.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    @Override
    public void onDestroy() {
        // Unregistering stops ViewMgr from calling UpdateViews on a destroyed fragment.
        ViewMgr.getIns().UnRegisterView(this);
        super.onDestroy();
    }

    @Override
    public void subInit(Object msg) {
        ViewMgr.getIns().RegisterView(this);
    }

    @OnClick({R.id.rly_canbox_maintenance})
    private void onClickItemTest(View view) {
        String brandStr = DataMgr.mCarInfoBean.brand;
        // A brand that is null, empty or "其他" is treated as no registered car.
        if(brandStr != null && !"".equals(brandStr) && !"其他".equals(brandStr) ){
            MaintenanceActivity.actionStart(getActivity());
        }else {
            // 注册车辆
            Intent intentr = new Intent(getActivity(), MainFrameLayout.class);
            // The "start" extra with value "fragment" is passed to MainFrameLayout for this
            // registration path.
            intentr.putExtra("start","fragment");
            startActivity(intentr);
        }

    }

    @OnClick(R.id.rly_canbox_renewal)
    private void onClickRenewal(View view) {
        Intent mIntent = new Intent(getActivity(), RenewalCarInfoActivity.class);
        startActivity(mIntent);
    }
    @OnClick({R.id.rly_record_m7,
            R.id.rly_magic_box, R.id.rly_remote_wake,R.id.rly_record_m5,R.id.rly_message})
    private void onClickItem(View view) {
        if (view.getId() == R.id.rly_message) {
            // The message row also sends READ_PUSH_MSG, which UpdateViews handles by hiding the
            // red dot.
            ViewMgr.getIns().NotifyUpdate(ViewMgr.READ_PUSH_MSG, 0, 0);
        }

        try {
            // The row's tag must hold a fully qualified activity class name. A null tag does
            // nothing, and an unknown name only prints the stack trace.
            String szClass = (String) view.getTag();
            if (szClass != null) {
                Intent intent = new Intent(getActivity(),Class.forName(szClass));
                startActivity(intent);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void UpdateViews(int szCmd, Object wParam, Object lParam) {
        switch (szCmd) {
            case ViewMgr.GET_PUSH_MSG_RESULT:
                // wParam must be an Integer here. A value of 1 marks a definite message whose dot
                // is left to UI interaction; any other value shows the dot.
                int data = (int)wParam;
                if(data == 1){
                    // 明确消息 此时 红点的消失与出现 交由 UI 交互处理;
                }else{
                    // 模糊消息 ： 默认规则： 只要有这条消息 就出现红点;
                    iv_msg_hongdian.setVisibility(View.VISIBLE);
                }
            break;
            case ViewMgr.READ_PUSH_MSG:
                // INVISIBLE hides the dot but keeps its space in the layout.
                iv_msg_hongdian.setVisibility(View.INVISIBLE);
            break;
        }
    }
}
