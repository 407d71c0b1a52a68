/*
 * Shows the push messages held by PushMsgLogic in a pull-to-refresh list, or an empty-state layout
 * when there are none. The activity registers with ViewMgr in onCreate and unregisters in
 * onDestroy, and handles its command codes in UpdateViews: it redraws the list, ends the pull
 * gesture, deletes messages or shows a save toast. MsgAdapter reads the list again from
 * PushMsgLogic on every call and picks one of two row layouts by the type code in mt. The handle*
 * methods fill those rows and wire their buttons. Some buttons set haveMainten, save the message
 * through DB and call HttpProtocolFactory.updatepushmsglog.
 */
package com.lanravik.found.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DBPushData;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.logic.PushMsgLogic;
import com.lanravik.smartboxhost.AsyncBitmapLoader;
import com.lanravik.views.CustomDialog;
import com.lanravik.views.ViewMgr;
import com.zenvonex.db.DB;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

@ContentView(R.layout.activity_msg)
public class MessageActivity extends Activity
        implements
        BaseViewCallBack,
        PullToRefreshBase.OnRefreshListener<ListView> {

    @ViewInject(R.id.layout_failure)
    private RelativeLayout layout_failure;
    @ViewInject(R.id.msgs_list)
    private PullToRefreshListView mPullListView;
    /**
     * Created once in onCreate; UpdateViews and the service buttons call notifyDataSetChanged on
     * it after the message data changes.
     */
    private MsgAdapter mAdapter;
    private int mCurrentPage = 1;
    private final int COUNT_PAGE_SIZE = 10;
    /**
     * Holds the last text read by readFromAssets, which returns it.
     */
    private String text;

    /**
     * Only rows whose type code is "S11" react to a tap; they open FreindStatueActivity with the
     * whole DBPushData as the "PushData" extra.
     */
    @OnItemClick(R.id.msgs_list)
    public void onListItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        List<DBPushData> msgList = PushMsgLogic.getMsgList();
        if (msgList != null) {
            // The click position is one higher than the list index, so the first message row maps
            // to index 0; a null list skips this lookup entirely.
            DBPushData data = msgList.get(position - 1);
            if (data != null && "S11".equals(data.mt)) {
                Intent intent = new Intent(this, FreindStatueActivity.class);
                intent.putExtra("PushData", data);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The database must be initialised before getMsgList is called here or by the adapter,
        // whose getCount reads the same list.
        PushMsgLogic.initDB(this);
        // Injection fills layout_failure and mPullListView; before it they are null, so it must
        // come before setAdapter.
        ViewUtils.inject(this);
        ViewMgr.getIns().RegisterView(this);
        mAdapter = new MsgAdapter(this);
        mPullListView.setAdapter(mAdapter);
        List<DBPushData> msgList = PushMsgLogic.getMsgList();
        // Selects the position equal to the list size to scroll toward the newest end; for
        // example, 7 messages select position 7, and a null list selects 0.
        mPullListView.getRefreshableView().setSelection(
                msgList == null ? 0 : msgList.size());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the list is refreshed each time the screen is
        // shown, not only on first creation.
        ViewMgr.getIns().NotifyUpdate(ViewMgr.GET_PUSH_MSG_RESULT, 1, 0);
    }

    @Override
    protected void onDestroy() {
        // Pairs the RegisterView in onCreate and runs before super.onDestroy.
        ViewMgr.getIns().UnRegisterView(this);
        super.onDestroy();
    }

    /**
     * Exit simply finishes. Clear shows a toast when there is nothing to delete; otherwise it
     * opens CustomDialog.cleanMsgHit, and the deletion itself runs in UpdateViews on
     * CMD_DEL_PUSH_MSG.
     */
    @OnClick({R.id.fence_message_page_exit, R.id.fence_message_page_clear_record})
    private void onClickTitleButton(View view) {
        switch (view.getId()) {
            case R.id.fence_message_page_exit:
                finish();
                break;
            case R.id.fence_message_page_clear_record:
                List<DBPushData> msgList = PushMsgLogic.getMsgList();
                if (msgList == null || msgList.size() <= 0) {
                    Toast.makeText(this, getString(R.string.nothing_message_del), Toast.LENGTH_SHORT).show();
                    return;
                }
                CustomDialog.cleanMsgHit(this);
                break;
            default:
                break;
        }
    }

    /**
     * Visibility is set first, from the list size, whatever the command, so the empty-state layout
     * follows every update. A null or empty list shows layout_failure and hides the list.
     */
    @Override
    public void UpdateViews(int szCmd, Object wParam, Object lParam) {
        List<DBPushData> list = PushMsgLogic.getMsgList();
        if (list == null || list.size() == 0) {
            layout_failure.setVisibility(View.VISIBLE);
            mPullListView.setVisibility(View.GONE);
        } else {
            layout_failure.setVisibility(View.GONE);
            mPullListView.setVisibility(View.VISIBLE);
        }
        if (szCmd == ViewMgr.GET_PUSH_MSG_RESULT) {
            // wParam must be an Integer for this command, or the cast fails. A value of 0 redraws
            // the rows; any other value, such as the 1 sent from onResume, only ends the refresh
            // gesture.
            if ((Integer) wParam == 0) {
                mAdapter.notifyDataSetChanged();
            }
            mPullListView.onRefreshComplete();
        } else if (szCmd == ViewMgr.DEL_PUSH_MSG_RESULT) {
            mAdapter.notifyDataSetChanged();
        } else if (szCmd == ViewMgr.CMD_DEL_PUSH_MSG) {
            // Deleting before notifying matters, because the adapter reads the already-shortened
            // list when it redraws.
            PushMsgLogic.del();
            mAdapter.notifyDataSetChanged();
        } else if (szCmd == ViewMgr.HAVED_MAINTEN) {
            Toast.makeText(getApplicationContext(), "已保存成功", Toast.LENGTH_SHORT).show();
        } else if (szCmd == ViewMgr.HAVED_MAINTEN_FAILED) {
            Toast.makeText(getApplicationContext(), "已保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ends the pull gesture at once without loading anything, so pulling never fetches new pages.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mPullListView.onRefreshComplete();
    }

    /**
     * Keeps no copy of the data: every method asks PushMsgLogic for the current list, so
     * notifyDataSetChanged alone is enough to show changes.
     */
    public class MsgAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MsgAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            List<DBPushData> list = PushMsgLogic.getMsgList();
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            List<DBPushData> list = PushMsgLogic.getMsgList();
            // Returns null when there is no list; otherwise position must be within the list
            // bounds.
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final List<DBPushData> list = PushMsgLogic.getMsgList();
            // The list is not null-checked here; getView is only reached when getCount reported
            // rows, which needs a non-null list.
            DBPushData pushData = list.get(position);
            ViewHolder holder = null;
            ViewServiceHolder serviceHolder = null;
            if ("S11".equals(pushData.mt) || "C12".equals(pushData.mt) || "S10".equals(pushData.mt)) {
                if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.sos_pushmsg, null);
                    holder.ivMsgTypeIcon = (ImageView) convertView.findViewById(R.id.iv_msgTypeIcon);
                    holder.tvSendTime = (TextView) convertView.findViewById(R.id.send_time);
                    holder.tvMsgContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    holder.ivMapPosition = (ImageView) convertView.findViewById(R.id.map_position);
                    holder.tvAddress = (TextView) convertView.findViewById(R.id.send_address);//事发地点
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            } else {
                if ("C10".equals(pushData.mt) || "C11".equals(pushData.mt) || "C13".equals(pushData.mt)) {
                    if (convertView == null || !(convertView.getTag() instanceof ViewServiceHolder)) {
                        serviceHolder = new ViewServiceHolder();
                        convertView = mInflater.inflate(R.layout.service_pushmsg, null);
                        serviceHolder.tvSendTime = (TextView) convertView.findViewById(R.id.send_time);
                        serviceHolder.imginmsg = (ImageView) convertView.findViewById(R.id.img_baoyang);
                        serviceHolder.yuyuebt = (Button) convertView.findViewById(R.id.bt_yuyue);
                        serviceHolder.baoyangbt = (Button) convertView.findViewById(R.id.bt_baoyang);
                        serviceHolder.msgtv = (TextView) convertView.findViewById(R.id.tv_msg);
                        convertView.setTag(serviceHolder);
                    } else {
                        serviceHolder = (ViewServiceHolder) convertView.getTag();

                    }

                } else {
                    // Codes outside both groups fall back to the SOS layout and are drawn as plain
                    // warning text below.
                    if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                        holder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.sos_pushmsg, null);
                        holder.ivMsgTypeIcon = (ImageView) convertView.findViewById(R.id.iv_msgTypeIcon);
                        holder.tvSendTime = (TextView) convertView.findViewById(R.id.send_time);
                        holder.tvMsgContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                        holder.ivMapPosition = (ImageView) convertView.findViewById(R.id.map_position);
                        holder.tvAddress = (TextView) convertView.findViewById(R.id.send_address);//事发地点
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                }


            }

            // The second pass fills the holder chosen above. "S11" gets the map and address; "C12"
            // and "S10" hide them, because a recycled "S11" row may still show them.
            if ("S11".equals(pushData.mt) || "C12".equals(pushData.mt) || "S10".equals(pushData.mt)) {
                holder.tvSendTime.setText(list.get(position).sysTime);
                if (pushData.mt.equals("S11")) {
                    handleSosImgMessage(list, pushData, holder, position);
                } else {
                    holder.ivMsgTypeIcon.setImageResource(R.drawable.icon_strat_warning);
                    holder.ivMapPosition.setVisibility(View.GONE);
                    holder.tvAddress.setVisibility(View.GONE);
                    holder.tvMsgContent.setText(list.get(position).description);
                }

            } else {
                // Each service handler sets its own icon, buttons and listeners, since a recycled
                // row may still carry another type's setup.
                if ("C10".equals(pushData.mt) || "C11".equals(pushData.mt) || "C13".equals(pushData.mt)) {
                    serviceHolder.tvSendTime.setText(list.get(position).sysTime);
                    if ("C10".equals(pushData.mt)) {
                        handlebaoyangMessage(list, this, serviceHolder, position);
                    } else if ("C11".equals(pushData.mt)) {
                        handlexubaoMessage(list, serviceHolder, position);

                    } else if ("C13".equals(pushData.mt)) {
                        handlenianjianMessage(list, this, serviceHolder, position);

                    }
                } else {
                    // Same plain warning rendering as "C12"/"S10", used for unrecognised type
                    // codes.
                    holder.tvSendTime.setText(list.get(position).sysTime);
                    holder.ivMsgTypeIcon.setImageResource(R.drawable.icon_strat_warning);
                    holder.ivMapPosition.setVisibility(View.GONE);
                    holder.tvAddress.setVisibility(View.GONE);
                    holder.tvMsgContent.setText(list.get(position).description);
                }
            }
            return convertView;
        }
    }

    /**
     * Makes the map and address visible again, undoing a recycled row's hidden state. It builds a
     * static map URL with a marker at lon,lat, longitude first, and loads it asynchronously into
     * ivMapPosition. The callback puts the bitmap on the view it is handed.
     */
    private void handleSosImgMessage(List<DBPushData> list, final DBPushData pushData, ViewHolder holder, final int position) {
        holder.ivMapPosition.setVisibility(View.VISIBLE);
        holder.tvAddress.setVisibility(View.VISIBLE);
        StringBuilder imageURL = new StringBuilder();
        imageURL.append("http://restapi.amap.com/v3/staticmap?size=695*230&")
                .append("zoom=12&markers=-1,http://files.example:88/fileService/smartbox/img/sos.png,0:")
                .append(pushData.lon)
                .append(",")
                .append(pushData.lat)
                .append("&key")
                .append("=YOUR_AMAP_KEY");
        AsyncBitmapLoader.getInstance().loadImg(imageURL.toString(),
                holder.ivMapPosition,
                new AsyncBitmapLoader.ImageLoaderCallback() {
                    @Override
                    public void refresh(ImageView iv, Bitmap bitmap, String mDefautPath) {
                        iv.setImageBitmap(bitmap);
                    }
                },
                null,
                false);
        // The address and sender text come from the message; the sender name is read through
        // list.get(position), the same entry as pushData.
        holder.tvAddress.setText("事发地点:" + pushData.address);
        holder.ivMsgTypeIcon.setImageResource(R.drawable.icon_msg_sos);
        holder.tvMsgContent.setText("来自" + list.get(position).friendName + "的人伤救援紧急通知!");
    }

    @SuppressLint("ResourceAsColor")
    private void handlebaoyangMessage(final List<DBPushData> list, final BaseAdapter adapter, final ViewServiceHolder serviceHolder, final int position) {
        serviceHolder.imginmsg.setImageResource(R.drawable.icon_4s);
        serviceHolder.yuyuebt.setVisibility(View.VISIBLE);
        serviceHolder.yuyuebt.setText("马上预约");
        serviceHolder.yuyuebt.setBackgroundResource(R.drawable.item_click);
        serviceHolder.baoyangbt.setVisibility(View.VISIBLE);
        serviceHolder.yuyuebt.setBackgroundResource(R.drawable.item_click);
        serviceHolder.msgtv.setText(list.get(position).description);
        serviceHolder.yuyuebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageActivity.this, MaintenanceActivity.class);
                startActivity(intent);

            }
        });
        serviceHolder.baoyangbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBPushData pushData = null;
                if (list != null) {
                    pushData = list.get(position);
                }
                pushData.haveMainten = true;
                DB.getIns().saveOrUpdateOneItem(pushData);
                adapter.notifyDataSetChanged();
                HttpProtocolFactory.getIns().updatepushmsglog("1", "0", MessageActivity.this);

            }
        });
        // The button look follows the stored flag: haveMainten true makes the button grey and
        // unclickable, and false gives it the clickable background.
        DBPushData pushData = null;
        if (list != null) {
            pushData = list.get(position);
        }
        if (pushData.haveMainten) {
            serviceHolder.baoyangbt.setClickable(false);
            serviceHolder.baoyangbt.setText("已保养");
            serviceHolder.baoyangbt.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        } else {
            serviceHolder.baoyangbt.setText("已保养");
            serviceHolder.baoyangbt.setBackgroundResource(R.drawable.item_click);
        }

    }

    /**
     * Handles "C11" rows. The second button is made INVISIBLE, which keeps its layout space, and
     * the booking button opens RenewalCarInfoActivity.
     */
    private void handlexubaoMessage(final List<DBPushData> list, final ViewServiceHolder serviceHolder, final int position) {
        serviceHolder.imginmsg.setImageResource(R.drawable.icon_xubao);
        serviceHolder.yuyuebt.setVisibility(View.VISIBLE);
        serviceHolder.yuyuebt.setText("马上预约");
        serviceHolder.baoyangbt.setVisibility(View.INVISIBLE);
        serviceHolder.msgtv.setText(list.get(position).description);
        serviceHolder.yuyuebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageActivity.this, RenewalCarInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    private void handlenianjianMessage(final List<DBPushData> list, final BaseAdapter adapter, final ViewServiceHolder serviceHolder, final int position) {
        serviceHolder.imginmsg.setImageResource(R.drawable.icon_nianjian);
        serviceHolder.yuyuebt.setVisibility(View.VISIBLE);
        serviceHolder.yuyuebt.setText("已年检");
        serviceHolder.baoyangbt.setVisibility(View.INVISIBLE);
        serviceHolder.msgtv.setText(list.get(position).description);
        serviceHolder.yuyuebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBPushData pushData = null;
                if (list != null) {
                    pushData = list.get(position);
                }
                pushData.haveMainten = true;
                DB.getIns().saveOrUpdateOneItem(pushData);
                adapter.notifyDataSetChanged();
                HttpProtocolFactory.getIns().updatepushmsglog("0", "1", MessageActivity.this);
            }
        });
        DBPushData pushData = null;
        if (list != null) {
            pushData = list.get(position);
        }
        if (pushData.haveMainten) {
            serviceHolder.yuyuebt.setClickable(false);
            serviceHolder.yuyuebt.setText("已年检");
            serviceHolder.yuyuebt.setBackgroundColor(getResources().getColor(R.color.bg_gray));
        } else {
            serviceHolder.yuyuebt.setText("已年检");
            serviceHolder.yuyuebt.setBackgroundResource(R.drawable.item_click);

        }

    }

    /**
     * Opens the named asset and returns its text. If opening or reading throws, the stack trace is
     * printed and the previous value of text is returned, which is null if nothing was read
     * before.
     */
    private String readFromAssets(String fileName) {
        try {
            InputStream is = getAssets().open(fileName);
            text = readTextFromSDcard(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Reads the stream line by line through InputStreamReader's default charset and adds "\n"
     * after every line, including the last. For example, the lines "a" and "b" give "a\nb\n".
     */
    private String readTextFromSDcard(InputStream is) throws Exception {
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer("");
        String str;
        while ((str = bufferedReader.readLine()) != null) {
            buffer.append(str);
            buffer.append("\n");
        }
        return buffer.toString();
    }

    /**
     * Caches the views of a service_pushmsg row; its type is stored as the row tag so getView can
     * tell a service row from an SOS row.
     */
    public final class ViewServiceHolder {
        public Button yuyuebt;
        public Button baoyangbt;
        public ImageView ivMsgTypeIcon;
        public ImageView imginmsg;
        public TextView msgtv;
        public TextView tvSendTime;

    }

    /**
     * Caches the views of a sos_pushmsg row; getView reuses a recycled view only when its tag is
     * this type.
     */
    public final class ViewHolder {
        public ImageView ivMsgTypeIcon;
        public ImageView ivMapPosition;
        public TextView tvMsgContent;
        public TextView tvSendTime;
        public TextView tvAddress;//事发地点
    }

}
