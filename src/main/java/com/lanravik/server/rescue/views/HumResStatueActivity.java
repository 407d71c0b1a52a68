/*
 * Shows the state of the user's current human rescue order. On create and on each pull-to-refresh
 * it queries the rescue records, sorts them newest first into listStatue for MyAdapter's timeline,
 * and sets a status message from the newest record's handstatus. For handstatus 2 or 3 it also
 * fetches that order's rating, and that reply may put a rating row with handstatus "6" at the head
 * of the list before the address panel is shown. Tapping one of the four emoji views submits a
 * rating 1 to 4. Every server reply comes back through UpdateViews keyed by cmd, and all handlers
 * share listStatue, m_rescueID, m_emojiValue and m_isRefreshing.
 */
package com.lanravik.server.rescue.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.http_protocol.getCommentRescue;
import com.lanravik.http_protocol.getRescue;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.views.CustomDialog;
import com.lanravik.views.ViewMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HumResStatueActivity extends Activity implements BaseViewCallBack {
    @ViewInject(R.id.back_btn)
    private ImageButton back_btn;// 返回

    @ViewInject(R.id.txt_emoji_bad)
    private TextView txt_emoji_bad;// 差评

    @ViewInject(R.id.txt_emoji_good)
    private TextView txt_emoji_good;// 好评

    @ViewInject(R.id.txt_emoji_ok)
    private TextView txt_emoji_ok;// 一般

    @ViewInject(R.id.txt_emoji_great)
    private TextView txt_emoji_great;// 超好评

    @ViewInject(R.id.tv_human_sucess)
    private TextView tv_human_sucess; // 等待救援的消息
    @ViewInject(R.id.tv_human_talk)
    private TextView tv_human_talk; // 救援的状态
    @ViewInject(R.id.lv_hum_statue)
    private PullToRefreshListView lv_hum_statue;
    @ViewInject(R.id.rl_hum_address)
    private RelativeLayout rl_hum_address;
    @ViewInject(R.id.tv_hum_address)
    private TextView tv_hum_address;
    @ViewInject(R.id.rl_road_comment)
    private RelativeLayout rl_road_comment;

    /**
     * Created in init and bound to the list. It reads listStatue directly, so each change to that
     * list must be followed by notifyDataSetChanged.
     */
    private MyAdapter myAdapter;
    // 标识当前选中的emoji
    private int m_emojiValue = -1;
    // 评论等级对应的图标
    private int[] commont_value = {0, R.drawable.s_bad, R.drawable.s_ok,
            R.drawable.s_good, R.drawable.s_great};
    private String[] str_commont_value = {"未评论", "差评", "一般", "好评", "好评+"};

    //获取到当前救援单
    private int m_rescueID;
    /**
     * The same list object the adapter shows. A non-empty reply replaces it with the server's
     * list, which the rating handler later prepends to.
     */
    List<getRescue.Result.lists> listStatue = new ArrayList<getRescue.Result.lists>();
    // 救援状态的图片
    private int[] icons = {R.drawable.rescue_focus, R.drawable.rescue_process};
    // 状态显示的消息对应的msg
    private int[] talkMsg = {R.string.wujilu, R.string.xinxijieshouchenggong,
            R.string.jiuhuchechufa, R.string.jiuyuanwancheng, R.string.pinjiawancheng};
    /**
     * Set only by the pull gesture, so onRefreshComplete runs only for a pull-started query and
     * not for the one sent from onCreate.
     */
    private boolean m_isRefreshing = false;

    @OnClick({R.id.back_btn, R.id.bt_call_phone, R.id.txt_emoji_bad, R.id.txt_emoji_ok,
            R.id.txt_emoji_good, R.id.txt_emoji_great})
    private void onClickBack(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.bt_call_phone:
                //拨打电话
                String szPhone = "400-0000-000";
                CustomDialog.showCallDialog(this, szPhone);
                break;
            case R.id.txt_emoji_bad:
                requestAddComment(1);
                break;
            case R.id.txt_emoji_ok:
                requestAddComment(2);
                break;
            case R.id.txt_emoji_good:
                requestAddComment(3);
                break;
            case R.id.txt_emoji_great:
                requestAddComment(4);
                break;
            default:
                break;
        }
    }

    /**
     * 提交评论
     *
     * @param value 评论等级
     * @return 是否发起了请求
     */
    private boolean requestAddComment(int value) {
        // Tapping the rating that is already selected sends nothing. With m_emojiValue at -1 or 0,
        // any of 1 to 4 passes this check.
        if (-1 != m_emojiValue) {
            if (m_emojiValue == value) {
                return false;
            }
        }

        if (m_rescueID > 0) {
            // Set before the reply arrives, so the save handler lights this new value. Example:
            // the current value is 2 and the user taps great, so 4 is sent and m_emojiValue
            // becomes 4.
            m_emojiValue = value;
            HttpProtocolFactory.getIns().saveOrUpdateComentRescues(
                    String.valueOf(m_rescueID), "1", String.valueOf(value), this);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_humanrec);
        // Injection must come before init, which uses the injected list view.
        ViewUtils.inject(this);
        //进入界面即查询人工救援状态
        HttpProtocolFactory.getIns().getHumanRescue(this, true);
        init();
    }

    private void init() {
        lv_hum_statue.setOnRefreshListener(m_onRefreshListener);
        myAdapter = new MyAdapter();
        lv_hum_statue.setAdapter(myAdapter);
    }


    /**
     * The pull-to-refresh query uses the same call as onCreate, so its reply takes the same
     * HUMAN_RESCUE_UPDATE path.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> m_onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            m_isRefreshing = true;
            HttpProtocolFactory.getIns().getHumanRescue(HumResStatueActivity.this, true);
        }
    };

    @Override
    public void UpdateViews(int cmd, final Object data, Object param) {
        switch (cmd) {
            //人工救援查询接口
            case ViewMgr.HUMAN_RESCUE_UPDATE: {
                // Stops the pull animation before the reply is processed, even when data is null.
                if (m_isRefreshing) {
                    m_isRefreshing = false;
                    lv_hum_statue.onRefreshComplete();
                }
                if (data != null) {
                    getRescue.Result result = (getRescue.Result) data;
                    // Result code 9005 is handled like an empty list. Only the no-record message
                    // is set, and listStatue is left as it was.
                    if (result.result == 9005) {
                        //消息：没有记录默认仅展示无记录
                        tv_human_talk.setText(getString(talkMsg[0]));
                    } else if (result.result == 0 && result.list != null) {
                        if (result.list.size() == 0) {
                            //消息：没有记录默认展示无记录
                            tv_human_talk.setText(getString(talkMsg[0]));
                        } else {
                            //获取到当前救援单的id
                            m_rescueID = result.list.get(0).alarmid;
                            listStatue = result.list;
                            //排序
                            Collections.sort(listStatue,
                                    new Comparator<getRescue.Result.lists>() {
                                        public int compare(getRescue.Result.lists o1,
                                                           getRescue.Result.lists o2) {
                                            //按照时间倒序排序，这是时间靠后的排在前面
                                            return o2.responsetimeStr.compareTo(o1.responsetimeStr);
                                        }
                                    });
                            myAdapter.notifyDataSetChanged();
                            //进度状态
                            String handstatus = listStatue.get(0).handstatus;
                            if (!TextUtils.isEmpty(handstatus)) {
                                // A non-numeric status throws NumberFormatException. Statuses 2
                                // and 3 hand the address and list update to the cmd 28 reply.
                                // Statuses 4 and 5 return without showing the address.
                                switch (Integer.parseInt(handstatus)) {
                                    case 0:
                                        tv_human_talk.setText(getString(talkMsg[1]));
                                        break;
                                    case 1:
                                        tv_human_talk.setText(getString(talkMsg[2]));
                                        break;
                                    case 2:
                                        requestGetCommentValue(listStatue.get(0).alarmid);
                                        return;
                                    case 3:
                                        requestGetCommentValue(listStatue.get(0).alarmid);
                                        return;
                                    case 4:
                                        tv_human_talk.setText("亲，您已取消救援！");
                                        return;
                                    case 5:
                                        tv_human_talk.setText("亲，服务已被动终止！");
                                        return;
                                }
                                // Reached only for status 0, status 1 or a status not listed in
                                // the switch, such as 7. Statuses 4 and 5 return before this
                                // point.
                                rl_hum_address.setVisibility(View.VISIBLE);
                                tv_human_sucess.setVisibility(View.VISIBLE);
                                tv_human_sucess.setText("救援请求成功,救援进度将全程跟踪");
                                tv_hum_address.setText(listStatue.get(0).cityname);
                                // 进度列表信息更新
                                myAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            }
            //添加点评接口
            case ViewMgr.RESCUS_SAVEComment: {
                if (data != null) {
                    // requestAddComment has already stored the new value, so these two calls grey
                    // and then relight the same view. The other emoji keep their state until the
                    // rating query reply resets all four.
                    if (-1 != m_emojiValue) {
                        setEmojiUI(m_emojiValue, false);
                    }
                    setEmojiUI(m_emojiValue, true);
                    //进行获取评价
                    requestGetCommentValue(m_rescueID);
                    // A rated rescue is handled: the badges of the personal rescue clear.
                    ViewMgr.getIns().NotifyUpdate(ViewMgr.DEALED_Per_RESCUE, 0, 0);
                }
                break;
            }
            //获取点评接口
            case ViewMgr.RESCUS_GETComment: {
                if (data != null) {
                    getCommentRescue.Result result = (getCommentRescue.Result) data;
                    // 重新初始化
                    for (int i = 1; i <= 4; i++) {
                        setEmojiUI(i, false);
                    }
                    if (result.cr != null) {
                        m_emojiValue = result.cr.type;
                        // A type of 0 means no rating. No row is added, and the rating panel's
                        // visibility is then set by the status switch below.
                        if (m_emojiValue != 0) {
                            // Builds a display-only rating row. info holds the rating digit, which
                            // the adapter uses as an index, and "6" marks the row. Example: type 3
                            // gives info "3", which draws s_good and "好评".
                            getRescue getRescue = new getRescue();
                            getRescue.Result getresult = getRescue.new Result();
                            getRescue.Result.lists itemlist = getresult.new lists();
                            itemlist.responsetimeStr = result.cr.createtime
                                    .toString();
                            itemlist.info = String.valueOf(result.cr.type);
                            itemlist.handstatus = "6";
                            rl_road_comment.setVisibility(View.GONE);//隐藏
                            // Inserted at index 0 so the adapter draws it with the rating layout,
                            // above the newest server row.
                            listStatue.add(0, itemlist);
                        }

                        setEmojiUI(result.cr.type, true);
                    }
                    // Read after the possible prepend. With a rating row the status is 6, which
                    // shows talkMsg[4] and keeps the rating panel hidden. Otherwise status 2 or 3
                    // of the newest server row shows talkMsg[3] and reveals the panel.
                    String handstatus = listStatue.get(0).handstatus;
                    switch (Integer.parseInt(handstatus)) {
                        case 2:
                            tv_human_talk.setText(getString(talkMsg[3]));
                            rl_road_comment.setVisibility(View.VISIBLE);//显示
                            break;
                        case 3:
                            tv_human_talk.setText(getString(talkMsg[3]));
                            rl_road_comment.setVisibility(View.VISIBLE);//显示
                            break;
                        case 6:
                            tv_human_talk.setText(getString(talkMsg[4]));
                            break;
                    }
                }
                // This runs even when data is null. With the synthetic row at index 0, index 1 is
                // the newest server row; without it, index 0 is.
                rl_hum_address.setVisibility(View.VISIBLE);
                tv_human_sucess.setVisibility(View.VISIBLE);
                tv_human_sucess.setText("救援请求成功,救援进度将全程跟踪");
                tv_hum_address.setText(listStatue.get("6".equals(listStatue.get(0).handstatus) ? 1 : 0).cityname);
                myAdapter.notifyDataSetChanged();
                break;
            }

            default:
                break;
        }
    }

    /**
     * 获取评论的值
     *
     * @param rescueID
     */
    private boolean requestGetCommentValue(int rescueID) {
        // Always returns true. The reply arrives in UpdateViews as RESCUS_GETComment.
        HttpProtocolFactory.getIns().getComentRescues("1", String.valueOf(rescueID), this);
        return true;
    }

    /**
     * 设置对应的UI选中状态 如果isLightupOrSetGrey is true 置亮 否则置灰
     *
     * @param value              选择的emoji对应的类型
     * @param isLightupOrSetGrey 对应是否置亮标识
     */
    @SuppressLint("NewApi")
    private void setEmojiUI(int value, boolean isLightupOrSetGrey) {
        // Values outside 1 to 4 fall to default and change nothing.
        int textColor = isLightupOrSetGrey ? R.color.comment_content
                : R.color.rescue_content;
        switch (value) {
            case 1:// 差评
                int iResID = isLightupOrSetGrey ? R.drawable.comment_bad_selected
                        : R.drawable.comment_bad_unselected;
                Drawable bad_selected = getResources().getDrawable(iResID);
                // setCompoundDrawables draws nothing without bounds, so each branch sizes the
                // drawable to its minimum size before putting it above the text.
                bad_selected.setBounds(0, 0,
                        bad_selected.getMinimumWidth(),
                        bad_selected.getMinimumHeight());
                txt_emoji_bad.setCompoundDrawables(null, bad_selected, null,
                        null);
                txt_emoji_bad.setTextColor(getResources().getColor(textColor));
                break;
            case 2:// 一般
                iResID = isLightupOrSetGrey ? R.drawable.comment_ok_selected
                        : R.drawable.comment_ok_unselected;
                Drawable ok_selected = getResources().getDrawable(iResID);
                ok_selected.setBounds(0, 0, ok_selected.getMinimumWidth(),
                        ok_selected.getMinimumHeight());
                txt_emoji_ok.setCompoundDrawables(null, ok_selected, null,
                        null);
                txt_emoji_ok.setTextColor(getResources().getColor(textColor));

                break;
            case 3:// 较好
                iResID = isLightupOrSetGrey ? R.drawable.comment_good_selected
                        : R.drawable.comment_good_unselected;
                Drawable good_selected = getResources().getDrawable(iResID);
                good_selected.setBounds(0, 0,
                        good_selected.getMinimumWidth(),
                        good_selected.getMinimumHeight());
                txt_emoji_good.setCompoundDrawables(null, good_selected,
                        null, null);
                txt_emoji_good.setTextColor(getResources().getColor(
                        textColor));
                break;
            case 4:// 超好
                iResID = isLightupOrSetGrey ? R.drawable.comment_great_selected
                        : R.drawable.comment_great_unselected;
                Drawable great_selected = getResources().getDrawable(iResID);
                great_selected.setBounds(0, 0,
                        great_selected.getMinimumWidth(),
                        great_selected.getMinimumHeight());
                txt_emoji_great.setCompoundDrawables(null, great_selected,
                        null, null);
                txt_emoji_great.setTextColor(getResources().getColor(
                        textColor));
                break;
            default:
                break;
        }
    }

    /**
     * All reads come straight from listStatue, so positions follow the sorted order with any
     * rating row at 0.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listStatue.size();
        }

        @Override
        public Object getItem(int position) {
            return listStatue.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when a rating row is prepended.
            return position;
        }

        //加载不同的view
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // This condition holds for every convertView, so each call inflates a new row and no
            // recycled view is reused.
            if (convertView == null || convertView != null) {
                // Only the rating row at position 0 uses the second layout, and only that layout
                // fills iv_com_image.
                if (listStatue.get(0).handstatus.equals("6") && position == 0) {
                    convertView = getLayoutInflater().inflate(R.layout.hum_statue_listitem_two, parent,
                            false);
                    holder = new ViewHolder();
                    holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_yuandian);
                    holder.tv_statue = (TextView) convertView.findViewById(R.id.rescue_statues);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.rescue_time);
                    holder.iv_com_image = (ImageView) convertView.findViewById(R.id.rescue_commont_image);
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.hum_statue_listitem_one, parent,
                            false);
                    holder = new ViewHolder();
                    holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_yuandian);
                    holder.tv_statue = (TextView) convertView.findViewById(R.id.rescue_statues);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.rescue_time);
                }
            }
            //填充数据
            if (listStatue.size() == 1) {
                holder.tv_statue.setText(listStatue.get(position).info);
                holder.tv_time.setText(listStatue.get(position).responsetimeStr);
            } else if (listStatue.size() > 1) {
                holder.tv_time.setText(listStatue.get(position).responsetimeStr);
                //评论状态的展示
                if (listStatue.get(0).handstatus.equals("6") && position == 0) {
                    // Parses the rating digit as an index into both arrays. Example: info "4"
                    // gives s_great and "好评+".
                    holder.iv_com_image.setImageResource(commont_value[Integer.parseInt(listStatue.get(0).info)]);
                    holder.tv_statue.setText(str_commont_value[Integer.parseInt(listStatue.get(0).info)]);
                } else {
                    holder.tv_statue.setText(listStatue.get(position).info);
                }
                if (position == 0) {//第一项为红点
                    holder.iv_image.setImageResource(icons[0]);
                } else {//其他项为黑点
                    holder.iv_image.setImageResource(icons[1]);
                }
            } else {
                // Reached only for an empty list, and then getCount is 0.
                convertView = null;
            }
            return convertView;
        }

        /**
         * iv_com_image stays null for rows inflated from the first layout.
         */
        class ViewHolder {
            public TextView tv_statue;
            public TextView tv_time;
            public ImageView iv_image;
            public ImageView iv_com_image;
        }
    }
}
