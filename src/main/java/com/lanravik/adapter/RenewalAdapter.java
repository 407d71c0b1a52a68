/*
 * Binds a list of renewal options to a ListView, with title rows at positions 0 and 2 between the
 * data rows, and lets the user toggle each option or pick a sub-option from a bottom dialog.
 * Choices are written into the RenewalBean list and into static fields of RenewalFactory, which
 * recomputes the list and the total. After each bind, toggle and dialog choice, the total divided
 * by 10000 is posted to the given Handler as Message.what.
 */
package com.lanravik.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravik.data.RenewalBean;
import com.lanravik.data.RenewalFactory;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.utils.L;
import com.lanravik.utils.UIUtils;
import com.lanravik.views.CustomDialogBelow;

import java.util.List;

public class RenewalAdapter extends BaseAdapter {

    /**
     * These must equal the values getItemViewType returns, since getView compares against them to
     * pick the layout and holder.
     */
    final int TYPE_COMMON = 0;
    final int TYPE_TITLE = 1;

    /**
     * Indexed by data position in showDialog; its five entries cover positions 0 to 4, the only
     * ones a row click opens.
     */
    private String[] titles = {"", "", "", "", ""};
    private Context mContext;
    private Handler mHandler;
    RenewalFactory factory;
    private List<RenewalBean> mDatas;

    /**
     * The static carMoney and carTime are set before the factory builds the list; being static,
     * they are shared by every adapter and factory.
     */
    public RenewalAdapter(Context mContext, final Handler mHandler, int carMoney, int carTime) {
        this.mContext = mContext;
        this.mHandler = mHandler;
        RenewalFactory.carMoney = carMoney;
        RenewalFactory.carTime = carTime;
        factory = new RenewalFactory();
        mDatas = factory.createRenewalDatas();
        L.d(carMoney + "");
        L.d(carTime + "");
    }

    public List<RenewalBean> getmDatas() {
        return mDatas;
    }

    public void print() {
        for (int i = 0; i < mDatas.size(); i++) {
            L.d(mDatas.get(i).toString());
        }

    }

    @Override
    public int getItemViewType(int position) {
        int viewtype = 0;
        // Positions 0 and 2 are title rows (type 1); every other position is a data row (type 0).
        if (position == 0 || position == 2) {
            viewtype = 1;
        }
        return viewtype;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void printLength() {
        L.d(mDatas.size() + "size");
    }

    @Override
    public int getCount() {
        // Two extra rows for the titles, so six options give eight rows.
        return mDatas.size() + getTitleCount();
    }

    public int getTitleCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // Title positions also map to a data index, so positions 0 and 2 both return data item 0.
        return mDatas.get(getDataReallyPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        TitleHolder tHolder = null;
        int type = getItemViewType(position);
        // A recycled view without a tag gets a fresh layout. The tag's holder type matches the row
        // type because the list reuses views only within the view type that getItemViewType
        // reports.
        if (convertView == null || convertView.getTag() == null) {
            if (type == TYPE_COMMON) {
                holder = new ViewHolder();
                convertView = initViewHolder(holder, convertView);
            } else if (type == TYPE_TITLE) {
                tHolder = new TitleHolder();
                convertView = initTitleHolder(tHolder, convertView);
            }
        } else {
            if (type == TYPE_COMMON) {
                holder = (ViewHolder) convertView.getTag();
            } else if (type == TYPE_TITLE) {
                tHolder = (TitleHolder) convertView.getTag();
            }
        }
        if (type == TYPE_TITLE) {
            titleSet(tHolder, position);
        } else if (type == TYPE_COMMON) {
            dataSet(holder, position, convertView);
        }
        return convertView;

    }

    private View initTitleHolder(TitleHolder holder, View convertView) {
        convertView = UIUtils.inflate(R.layout.item_renewal_title);
        holder.tv = (TextView) convertView.findViewById(R.id.tv_item_resume_title);
        convertView.setTag(holder);
        return convertView;
    }

    private View initViewHolder(ViewHolder holder, View convertView) {
        convertView = UIUtils.inflate(R.layout.item_renewal);
        holder.cb = (CheckBox) convertView.findViewById(R.id.cb_rene_item_gou);
        holder.tvMain = (TextView) convertView.findViewById(R.id.tv_rene_item_main);
        holder.tvSub = (TextView) convertView.findViewById(R.id.tv_rene_item_sub);
        holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_rene_item_money);
        holder.iv = (ImageView) convertView.findViewById(R.id.iv_rene_item_right);
        holder.ivGou = (ImageView) convertView.findViewById(R.id.iv_rene_item_gou);
        convertView.setTag(holder);
        return convertView;
    }

    private void titleSet(TitleHolder holder, int position) {
        if (position == 0) {
            holder.tv.setText("");
        } else if (position == 2) {
            holder.tv.setText("");
        }
    }

    static class ViewHolder {
        CheckBox cb;
        TextView tvMain, tvSub, tvMoney;
        ImageView iv, ivGou;

    }

    static class TitleHolder {
        TextView tv;
    }

    private void dataSet(final ViewHolder holder, int position, View convertView) {
        final int dataPosition = getDataReallyPosition(position);

        holder.cb.setChecked(mDatas.get(dataPosition).getHas());
        holder.tvMain.setText(mDatas.get(dataPosition).getMainInfo());
        // Items whose main text matches the compared literal show the fixed tick image in place of
        // a toggleable checkbox.
        if (TextUtils.equals(mDatas.get(dataPosition).getMainInfo(), "")) {
            holder.ivGou.setVisibility(View.VISIBLE);
            holder.cb.setVisibility(View.INVISIBLE);
        } else {
            holder.ivGou.setVisibility(View.INVISIBLE);
            holder.cb.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mDatas.get(dataPosition).getSubInfo())) {
            // Data item 4 also shows the carCSRYSet index chosen in the second dialog of
            // showDialog.
            if (dataPosition != 4) {
                holder.tvSub.setText("(" + mDatas.get(dataPosition).getSubInfo() + ")");
            } else {
                holder.tvSub.setText("(" + mDatas.get(dataPosition).getSubInfo() + "," + RenewalFactory.carCSRYSet + ")");
            }
        } else {
            holder.tvSub.setText("");
        }

        updateTextMoney(holder, dataPosition);

        if (mDatas.get(dataPosition).getSubInfos() == null) {
            convertView.setClickable(false);
            holder.iv.setVisibility(View.INVISIBLE);
        } else {
            holder.iv.setVisibility(View.VISIBLE);
        }

        // Posting the total on every bind lets values already set in the data reach the handler
        // before any user action.
        updateTotal();//更新一下，基于有默认值的
        holder.cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The captured final dataPosition makes each listener toggle the item it was bound
                // with; a rebind replaces the listener.
                boolean b = mDatas.get(dataPosition).getHas();
                mDatas.get(dataPosition).setHas(!b);//取反

                updateTotal();
                updateTextMoney(holder, dataPosition);


            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps the index inside the titles array and the cases of showDialog.
                if (dataPosition < 5) {
                    showDialog(dataPosition);

                }
            }
        });
    }

    /**
     * Positions 0, 1 and 2 give 0, and higher positions subtract the two title rows, so position 5
     * gives item 3 and data rows sit at 1, 3, 4 and on.
     */
    private int getDataReallyPosition(int position) {
        int dataPosition = 0;
        if (position <= 1) {
            dataPosition = 0;
        } else if (position > 2) {
            dataPosition = position - 2;
        }
        return dataPosition;
    }

    public void updateTextMoney(ViewHolder holder, int dataPosition) {
        if (mDatas.get(dataPosition).getHas()) {
            // Only selected items show their money divided by 10000; unselected ones show empty
            // text.
            holder.tvMoney.setText(mDatas.get(dataPosition).getMoney() / 10000L + "");
        } else {
            holder.tvMoney.setText("");
        }
    }

    public void showDialog(final int position) {
        CustomDialogBelow.ShowDialog(mContext, titles[position], mDatas.get(position).getSubInfos(), new CustomDialogBelow.DialogItemClickListener() {

            @Override
            public void confirm(String result) {
                // The picked text becomes the sub info, and getItem turns the bean's choice into
                // the index kept in this position's static field.
                mDatas.get(position).setSubInfo(result);
                int item = RenewalFactory.getItem(mDatas.get(position));

                switch (position) {
                    case 0:
                        RenewalFactory.carType = item;
                        break;
                    case 1:
                        RenewalFactory.carMoneyTop = item;
                        break;
                    case 2:
                        RenewalFactory.carMoneyHH = item;
                        break;
                    case 3:
                        RenewalFactory.carGlass = item;
                        break;
                    case 4:
                        // For item 4 the index picks an amount from CSRY_MOENY, then a second
                        // dialog asks for a CAR_PEOPLE_CSRY entry whose index goes into carCSRYSet
                        // before another refresh.
                        RenewalFactory.carCSRYMoney = RenewalBean.CSRY_MOENY[item];

                        CustomDialogBelow.ShowDialog(mContext, "", RenewalBean.CAR_PEOPLE_CSRY, new CustomDialogBelow.DialogItemClickListener() {

                            @Override
                            public void confirm(String result) {
                                L.d(mDatas.get(position).toString());
                                for (int i = 0; i < RenewalBean.CAR_PEOPLE_CSRY.length; i++) {
                                    if (RenewalBean.CAR_PEOPLE_CSRY[i] == result) {
                                        RenewalFactory.carCSRYSet = i;
                                        break;
                                    }
                                }
                                uiAndDataUpdate();
                            }
                        });
                        break;

                    default:
                        break;

                }
                // Runs for every position, including 4 right after the second dialog is requested,
                // so the first choice refreshes too.
                uiAndDataUpdate();
            }
        });
    }

    /**
     * The factory recomputes the beans from the static choices first, so the posted total and the
     * redrawn rows both use updated data.
     */
    private void uiAndDataUpdate() {

        factory.update(mDatas);
        updateTotal();
        notifyDataSetChanged();
    }

    public void updateTotal() {

        Message msg = new Message();
        // The total divided by 10000 and cast to int travels in what; a zero delay queues it on
        // the handler's thread.
        msg.what = (int) (RenewalFactory.getTotal(mDatas) / 10000L);
        mHandler.sendMessageDelayed(msg, 0L);
    }

}
