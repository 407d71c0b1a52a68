/*
 * Shows a week of driving statistics as four charts in a list: a mileage and time histogram, a
 * score line chart, a top-speed line chart and a bar chart of six bad-habit categories. onCreate
 * builds the charts and fills them with zeros through initChart. Half a second later it calls
 * setStartDate, which sets the seven labels in mStrDates, shows the range in tv_Date and requests
 * scores for that range. The reply arrives in UpdateViews, which matches each record to a label by
 * its M月d日 text and refills all four charts. The arrow buttons move the range a week at a time
 * through the same setStartDate path.
 */
package com.lanravik.smartbox.drive;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.http_protocol.getDriveScore;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.lanravik.smartbox.drive.statistgraph.CusChartView;
import com.lanravik.smartbox.drive.statistgraph.CusHistogramData;
import com.lanravik.smartbox.drive.statistgraph.CusHistogramView;
import com.lanravik.smartbox.drive.statistgraph.CusLineChartView;
import com.lanravik.smartbox.drive.statistgraph.CusPointData;
import com.lanravik.smartbox.drive.statistgraph.CusSingleHistogramData;
import com.lanravik.smartbox.drive.statistgraph.CusSingleHistogramView;
import com.zenvonex.tools.CommonHelper;
import com.zenvonex.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于进行驾驶行为数据统计和评分
 */
@ContentView(R.layout.smartbox_activity_chart)
public class StatisActivity extends Activity implements BaseViewCallBack {
    @ViewInject(R.id.iv_Statis_Back)
    private ImageView iv_Statis_Back;
    @ViewInject(R.id.iv_Statis_Share)
    private ImageView iv_Statis_Share;
    @ViewInject(R.id.iv_Date_Back)
    private ImageView iv_Date_Back;
    @ViewInject(R.id.iv_Date_Next)
    private ImageView iv_Date_Next;
    @ViewInject(R.id.tv_Date)
    private TextView tv_Date;

    /**
     * The four chart views in list order; ChartViewListAdapter hands out these same instances as
     * its rows.
     */
    private List<View> mChartViewList;
    private CusLineChartView mCusDriveHabitsChartView;
    private CusLineChartView mCusChartSpeedView;
    private CusHistogramView mCusMileageTimeView;
    private CusSingleHistogramView mCusDiagnoseView;

    /**
     * Span added to the start date to get the end date; 6 gives seven labels because getDateArray
     * returns span+1 entries.
     */
    private int mDays = 6;
    private String mLastDay = null;
    /**
     * First day of the shown range; onCreate resets it to today minus mDays, and preDate and
     * nextDate move it by a week.
     */
    private Date mCurStartDate = TimeHelper.getCurDate();
    private Date mToday = TimeHelper.getCurDate();
    /**
     * X-axis labels in M月d日 form, also used as the keys that UpdateViews matches records against;
     * onCreate replaces these initial values before any chart is filled.
     */
    private String[] mStrDates = {"7月7号", "7月8号", "7月9号", "7月10号", "7月11号", "7月12号", "7月13号"};

    /**
     * Bar labels for the diagnose chart; index k here, in colorCategorys and in each worryDrive
     * array refers to the same category.
     */
    private String[] strCategory = {"超速", "急加速", "急减速", "急转弯", "长怠速", "疲驾"};
    //超速							   -5968022
    //急加速							-37780
    //急减速							 -5968022
    //急转弯							-82305
    //长怠速				 			-5968022
    //疲驾							  -37780

    int[] colorCategorys = {-5968022, -37780, -5968022, -82305, -5968022, -37780};

    /**
     * Dispatches the header and date-arrow clicks; an id the switch does not list does nothing.
     */
    @OnClick({2131231533, 2131231534, 2131231535, 2131231536, 2131231537})
    public void onStatisClick(View v) {
        switch (v.getId()) {
            case R.id.iv_Statis_Back:
                finish();
                break;
            case R.id.iv_Statis_Share:
                toShared();
                break;
            case R.id.iv_Date_Back:
                // Back and next move the range by exactly seven days while keeping a span of six,
                // so consecutive weeks neither overlap nor leave a gap.
                preDate(7);
                break;
            case R.id.iv_Date_Next:
                nextDate(7);
                break;
        }
    }

    /**
     * Captures the whole window as an image and opens the share sheet; if the screenshot yields no
     * path, only the share text is sent.
     */
    private void toShared() {
        String imagePath = CommonHelper.screenShotToSDCard(
                getResources().getString(com.lanravik.smartboxbaselib.R.string.app_name), getWindow().getDecorView());
        Log.e("Share ImagePateh", String.valueOf(imagePath));
        if (imagePath != null) {
            CommonHelper.shareByAndroid(StatisActivity.this, getResources().getString(R.string.share_theme), imagePath);
        } else {
            CommonHelper.shareByAndroid(StatisActivity.this, getResources().getString(R.string.share_theme));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The chart views are inflated on their own, outside the activity layout, so they can sit
        // in the list as fixed rows.
        mCusMileageTimeView = (CusHistogramView) View.inflate(this, R.layout.smartbox_chart_mileagetime, null);
        mCusDriveHabitsChartView = (CusLineChartView) View.inflate(this, R.layout.smartbox_chart_drivehabit, null);
        mCusChartSpeedView = (CusLineChartView) View.inflate(this, R.layout.smartbox_chart_maxspeed, null);
        mCusDiagnoseView = (CusSingleHistogramView) View.inflate(this, R.layout.smartbox_chart_badhabit, null);
        // Sets the layout from @ContentView and fills the @ViewInject fields; findViewById below
        // and the tv_Date check in setStartDate depend on this having run.
        ViewUtils.inject(this);
        mChartViewList = new ArrayList<View>();
        mChartViewList.add(mCusMileageTimeView);
        mChartViewList.add(mCusDriveHabitsChartView);
        mChartViewList.add(mCusChartSpeedView);
        mChartViewList.add(mCusDiagnoseView);
        // A point count of 7 matches the seven date labels, and the diagnose chart's 6 matches the
        // six entries of strCategory.
        mCusDriveHabitsChartView.InitChart("驾驶习惯评分", 7, 100, "单位：分");
        mCusMileageTimeView.InitChart("里程及时间", 7, "里程(Km)", 200, "时间(min)", 720);
        mCusDiagnoseView.InitChart("不良驾驶习惯诊断", 6, "单位：次", 80);
        mCusChartSpeedView.InitChart("最高时速", 7, 200, "单位：km/h");
        mCusChartSpeedView.setMaxWarn(true);
        mCusChartSpeedView.setMaxWarnValue(120);
        mCusDriveHabitsChartView.setMinWarn(true);
        mCusDriveHabitsChartView.setMinWarnValue(60);
        ListView chartListView = (ListView) findViewById(R.id.Id_Chart_List);
        chartListView.setAdapter(new ChartViewListAdapter());
        // Start is today minus mDays, so with mDays at 6 the labels run from six days ago through
        // today.
        mCurStartDate = TimeHelper.getCurDate();
        mCurStartDate = TimeHelper.addTime(mCurStartDate, -mDays);
        mStrDates = TimeHelper.getDateArray(mCurStartDate, mDays);
        // The request runs 500 ms later on the UI thread, while initChart below draws zeroed
        // charts straight away.
        mCusDriveHabitsChartView.postDelayed(new Runnable() {

            @Override
            public void run() {
                setStartDate(mCurStartDate, mDays);
            }
        }, 500);
        initChart();
    }

    /**
     * Builds one zero entry per date label for the score, speed and mileage/time charts and one
     * zero bar per category, then pushes them to the views; UpdateViews also falls back to this
     * when the reply holds no records.
     */
    public void initChart() {
        ArrayList<CusPointData> Linelist = new ArrayList<CusPointData>();
        ArrayList<CusPointData> Pointlist = new ArrayList<CusPointData>();
        List<CusHistogramData> HistogramList = new ArrayList<CusHistogramData>();

        List<CusSingleHistogramData> SingleList = new ArrayList<CusSingleHistogramData>();
        for (int i = 0; i < mStrDates.length; i++) {
            CusPointData data = new CusPointData(mStrDates[i], 0, false);
            Linelist.add(data);
            CusHistogramData SpeedTimeData = new CusHistogramData();
            SpeedTimeData.setXText(mStrDates[i]);
            int[] cylinderData = new int[2];
            cylinderData[0] = 0;
            cylinderData[1] = 0;
            SpeedTimeData.setCylinderData(cylinderData);
            HistogramList.add(SpeedTimeData);
            CusPointData maxSpeeddata = new CusPointData(mStrDates[i], 0, false);
            Pointlist.add(maxSpeeddata);

        }
        int[] worryDrive = new int[6];
        for (int n = 0; n < worryDrive.length; n++) {
            CusSingleHistogramData cusData = new CusSingleHistogramData();
            cusData.setCylinderData(worryDrive[n]);
            cusData.setXText(strCategory[n]);
            cusData.setColor(colorCategorys[n]);
            SingleList.add(cusData);
        }
        setDriveHabitsChartData(Linelist);
        setLineChartSpeedData(Pointlist);
        // Fixed scales for the empty charts: 200 above and 100 below for the mileage/time bars,
        // and 20 for the diagnose bars.
        setMileageTimeData(HistogramList, 200, 100);
        setDiagnoseData(SingleList, 20);
    }

    /**
     * 设置日期范围，也就是起始日期加上跨度
     *
     * @param date
     * @param toDay 跨度
     */
    public void setStartDate(Date date, int toDay) {
        // Returns without requesting anything if the views were not injected or no date was given.
        if (tv_Date == null || date == null) {
            return;
        }
        mCurStartDate = date;
        // The labels are rebuilt before the request, so UpdateViews matches the reply against the
        // new range.
        mStrDates = TimeHelper.getDateArray(date, toDay);
        Date toDate;
        toDate = TimeHelper.addTime(date, toDay);
        // A range that crosses a year boundary is shown with full yyyy-MM-dd dates, since M月d日
        // carries no year.
        if (toDate.getYear() != date.getYear()) {
            String strFromDate = TimeHelper.formatDate(date, TimeHelper.mDatePatternEN);
            String strToDate = TimeHelper.formatDate(toDate, TimeHelper.mDatePatternEN);
            tv_Date.setText(strFromDate + "-" + strToDate);
        } else {
            String strFromDate = TimeHelper.formatDate(date, TimeHelper.mDatePatternShort);
            String strToDate = TimeHelper.formatDate(toDate, TimeHelper.mDatePatternShort);
            tv_Date.setText(strFromDate + "-" + strToDate);
        }
        // The request uses mDays, not toDay; both are 6 with the current callers.
        getFromNetWrok(mCurStartDate, mDays);
    }

    /**
     * Sends start and end as yyyy-MM-dd strings, with the end days after the start (six with days
     * at 6); the reply comes back to UpdateViews because this activity is passed as the callback.
     */
    private void getFromNetWrok(Date date, int days) {
        String startTime = TimeHelper.formatDate(date, TimeHelper.mDatePatternEN);
        String endTime = TimeHelper.addTime(startTime, days, TimeHelper.mDatePatternEN);
        HttpProtocolFactory.getIns().getDriveScores(startTime, endTime, this);
    }

    /**
     * 日期向后移动toDay日期，日期往前，而图表数据往后走
     *
     * @param toDay
     */
    public void preDate(int toDay) {
        // With toDay at 7 the start moves back seven days and the span becomes 6, giving the
        // previous seven-day week.
        setStartDate(TimeHelper.addTime(mCurStartDate, -toDay), toDay - 1);
    }

    /**
     * 日期向后移动toDay日期， 日期往后，而图表数据往右走
     *
     * @param toDay
     */
    public void nextDate(int toDay) {
        Date toDate = TimeHelper.addTime(mCurStartDate, toDay - 1);
        TimeHelper.formatDate(toDate, TimeHelper.mDatePatternEN);
        TimeHelper.formatDate(mToday, TimeHelper.mDatePatternEN);
        // With toDay at 7 the start moves forward seven days and the span stays 6, giving the
        // following week.
        setStartDate(TimeHelper.addTime(mCurStartDate, toDay), toDay - 1);
    }

    public void setDriveHabitsChartData(ArrayList<CusPointData> list) {
        if (null != mCusDriveHabitsChartView) {
            mCusDriveHabitsChartView.setData(list);
        }
    }

    /**
     * 里程与时间
     *
     * @param list
     * @param aboveMaxValue
     * @param blowMaxValue
     */
    public void setMileageTimeData(List<CusHistogramData> list, int aboveMaxValue, int blowMaxValue) {
        // The above scale pairs with the mileage bar (cylinderData[0]) and the below scale with
        // the time bar, as UpdateViews passes maxMileage and maxMileageTime in that order.
        if (null != mCusMileageTimeView) {
            mCusMileageTimeView.setAboveMaxHight(aboveMaxValue);
        }
        mCusMileageTimeView.setBelowMaxHight(blowMaxValue);
        mCusMileageTimeView.setData(list);
    }

    /**
     * 不良驾驶习惯诊断
     *
     * @param list
     * @param maxValue
     */
    public void setDiagnoseData(List<CusSingleHistogramData> list, int maxValue) {
        // maxValue sets the bar scale; UpdateViews passes the largest of the six totals.
        if (null != mCusDiagnoseView) {
            mCusDiagnoseView.setAboveMaxHight(maxValue);
        }
        mCusDiagnoseView.setData(list);
    }

    /**
     * 最高时速
     *
     * @param list
     */
    public void setLineChartSpeedData(ArrayList<CusPointData> list) {
        if (null != mCusChartSpeedView) {
            mCusChartSpeedView.setData(list);
        }
    }

    @Override
    protected void onDestroy() {
        mCusDriveHabitsChartView.finishThread();
        mCusMileageTimeView.finishThread();
        mCusDiagnoseView.finishThread();
        mCusChartSpeedView.finishThread();
        super.onDestroy();

    }

    @Override
    public void UpdateViews(int cmd, Object response, Object param) {
        // A null response is treated as a network failure: a toast is shown and the charts keep
        // their previous data.
        if (null == response) {
            ToastUtil.show(this, R.string.error_network);
            return;
        }
        int speedtimes = 0;//超速
        int acceltimes = 0;//急加速
        int braketimes = 0; //急减速
        int turntimes = 0;//急转弯
        int longIding = 0;//怠速
        int tiredDrive = 0;//疲驾
        getDriveScore.Result result = (getDriveScore.Result) response;
        Map<String, CusPointData> driveScoreMap = new HashMap<String, CusPointData>();
        Map<String, CusHistogramData> SpeedTimeMap = new HashMap<String, CusHistogramData>();
        Map<String, CusPointData> maxSpeedMap = new HashMap<String, CusPointData>();
        // Every label is seeded with zero entries, so a day without a record still shows a point
        // or bar at zero.
        for (int i = 0; i < mStrDates.length; i++) {
            CusPointData data = new CusPointData(mStrDates[i], 0, false);
            driveScoreMap.put(mStrDates[i], data);
            CusHistogramData SpeedTimeData = new CusHistogramData();
            SpeedTimeData.setXText(mStrDates[i]);
            int[] cylinderData = new int[2];
            cylinderData[0] = 0;
            cylinderData[1] = 0;
            SpeedTimeData.setCylinderData(cylinderData);
            SpeedTimeMap.put(mStrDates[i], SpeedTimeData);
            CusPointData maxSpeeddata = new CusPointData(mStrDates[i], 0, false);
            maxSpeedMap.put(mStrDates[i], maxSpeeddata);
        }
        // With no list the method returns before any chart is updated, so the charts keep what
        // they showed.
        if (result.list == null) {
            return;
        }
        List<getDriveScore.Result.Rec> recs = result.list;
        // Starting at Integer.MIN_VALUE lets the first record set the scale; once records are
        // read, both values are at least 0 because negatives are clamped.
        int maxMileage = Integer.MIN_VALUE;
        int maxMileageTime = Integer.MIN_VALUE;

        for (int i = 0; i < recs.size(); i++) {
            getDriveScore.Result.Rec rec = recs.get(i);
            // A null record ends the whole update at once, with no chart updated, even if earlier
            // records were read.
            if (rec == null) {
                return;
            }
            // Math.rint rounds halves to even, so "12.5" gives 12 and "13.5" gives 14; a
            // non-numeric string here or in the fields below throws NumberFormatException out of
            // this callback.
            int mileage = (int) Math.rint(Float.parseFloat(rec.mileage));
            if (mileage < 0) {
                mileage = 0;
            }
            int onlineTime = Integer.parseInt(rec.onlineTime);
            if (onlineTime < 0) {
                onlineTime = 0;
            }
            // driveDateStr：日行程起始日期，格式“yyyy-MM-dd”
            String driveDate = rec.driveDateStr;
            // The event counts are summed over all records, including records whose date falls
            // outside the shown labels.
            acceltimes += Integer.parseInt(rec.acceltimes);
            braketimes += Integer.parseInt(rec.braketimes);
            speedtimes += Integer.parseInt(rec.speedtimes);
            turntimes += Integer.parseInt(rec.turntimes);
            longIding += Integer.parseInt(rec.longIding);
            tiredDrive += Integer.parseInt(rec.tiredDrive);

            // The yyyy-MM-dd date is reformatted as M月d日 so that it equals a label key; if parsing
            // fails, both steps give null and the record's entries are stored under a null key
            // that no label reads.
            Date theDriveDate = TimeHelper.formatDate(driveDate, TimeHelper.mDatePatternEN);
            String timeDate = TimeHelper.formatDate(theDriveDate, TimeHelper.mDatePatternShort);
            CusHistogramData SpeedTimeData = new CusHistogramData();
            SpeedTimeData.setXText(timeDate);
            int[] cylinderData = new int[2];
            cylinderData[0] = mileage;
            cylinderData[1] = onlineTime;
            SpeedTimeData.setCylinderData(cylinderData);
            if (mileage > maxMileage) {
                maxMileage = mileage;
            }
            if (onlineTime > maxMileageTime) {
                maxMileageTime = onlineTime;
            }
            // put replaces the zero placeholder for that day; with two records on the same day,
            // the later one wins.
            SpeedTimeMap.put(timeDate, SpeedTimeData);
            CusPointData data = new CusPointData(timeDate, Float.parseFloat(rec.score), true);
            driveScoreMap.put(timeDate, data);
            CusPointData maxSpeeddata = new CusPointData(timeDate, Float.parseFloat(rec.maxSpeed), true);
            maxSpeedMap.put(timeDate, maxSpeeddata);
        }
        // The lists are rebuilt in mStrDates order, so each chart gets exactly one entry per label
        // and entries under other keys are dropped.
        if (recs.size() > 0) {
            ArrayList<CusPointData> Linelist = new ArrayList<CusPointData>();
            List<CusHistogramData> HistogramList = new ArrayList<CusHistogramData>();
            ArrayList<CusPointData> Pointlist = new ArrayList<CusPointData>();
            List<CusSingleHistogramData> SingleList = new ArrayList<CusSingleHistogramData>();
            for (int j = 0; j < mStrDates.length; j++) {
                CusHistogramData SpeedTimeData = SpeedTimeMap.get(mStrDates[j]);
                HistogramList.add(SpeedTimeData);
                CusPointData data = driveScoreMap.get(mStrDates[j]);
                Linelist.add(data);
                CusPointData maxSpeeddata = maxSpeedMap.get(mStrDates[j]);
                Pointlist.add(maxSpeeddata);
            }
            setMileageTimeData(HistogramList, maxMileage, maxMileageTime);
            setDriveHabitsChartData(Linelist);
            setLineChartSpeedData(Pointlist);

            // The order matches strCategory and colorCategorys.
            int[] worryDrive = new int[6];
            int maxDiagnose = Integer.MIN_VALUE;
            worryDrive[0] = speedtimes;//超速
            worryDrive[1] = acceltimes;//急加速
            worryDrive[2] = braketimes; //急减速
            worryDrive[3] = turntimes;//急转弯
            worryDrive[4] = longIding;//怠速
            worryDrive[5] = tiredDrive;//疲驾
            for (int k = 0; k < worryDrive.length; k++) {

                CusSingleHistogramData cusData = new CusSingleHistogramData();
                cusData.setCylinderData(worryDrive[k]);
                cusData.setXText(strCategory[k]);
                cusData.setColor(colorCategorys[k]);
                SingleList.add(cusData);
                if (worryDrive[k] > maxDiagnose) {
                    maxDiagnose = worryDrive[k];
                }
            }
            setDiagnoseData(SingleList, maxDiagnose);
        } else {
            // An empty record list resets all charts to zeros.
            initChart();
        }
    }

    /**
     * Serves the four prebuilt charts as list rows and ignores convertView, so each position
     * returns its own chart; every entry must be a CusChartView for the cast in getView.
     */
    class ChartViewListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mChartViewList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CusChartView cusView = (CusChartView) mChartViewList.get(position);
            if (null != cusView) {
                // doAnimate runs each time the list binds this row, for example when it scrolls
                // back into view.
                cusView.doAnimate();
            }
            return cusView;
        }

    }

}
