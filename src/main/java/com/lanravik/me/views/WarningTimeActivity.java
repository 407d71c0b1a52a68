/*
 * Lets the user choose a daily time span, either as a start and end clock time or as all day, and
 * hands the choice back to the caller as an activity result. init reads the incoming "time" extra,
 * which is either the all-day marker "全天" or "start-end", and fills the two text rows or ticks the
 * checkbox. Each row opens a fresh hour/minute dialog from createTimeDialog, preloaded with the
 * row's current text. The dialog's confirm listener writes the picked time back unless it equals
 * the other row. The back key and the cancel checkbox both go through saveData_transfer, which
 * builds the result string and finishes.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.smartboxhost.ChooseTimeForHourAndMinDialog;
import com.zenvonex.tools.ToastUtil;

public class WarningTimeActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener  {

	/**
	 * Container of the two time rows; hidden while the all-day box is ticked.
	 */
	@ViewInject(R.id.layout_root_time_set)
	private LinearLayout layoutRootTime;
	@ViewInject(R.id.fortify_time_set_result)
	private TextView tvRow_1TimeValue;
	@ViewInject(R.id.fortify_date_set_result)
	private TextView tvRow_2TimeValue;

	@ViewInject(R.id.all_day_checkbox)
	private CheckBox chkBox;

	@ViewInject(R.id.fortify_time_setting_cancel)
	private CheckBox cb_back;

	/**
	 * Held in fields so the confirm listeners can dismiss the dialog they belong to; each click
	 * replaces the field with a new dialog.
	 */
	private ChooseTimeForHourAndMinDialog dialogStart;
	private ChooseTimeForHourAndMinDialog dialogEnd;

	/**
	 * Extra key under which saveData_transfer returns the span to the caller.
	 */
	private static final String KEY_DAY_SPAN = "daySpan";

	@OnClick({R.id.layout_local_time_set})
	private void onStartTimeClick(View v){
		showStartDialog();
	}

	@OnClick({R.id.layout_time_end_set})
	private void onEndtTimeClick(View v){
		showEndDialog();
	}

	/**
	 * Even this cancel control saves the current choice and returns RESULT_OK rather than
	 * discarding it.
	 */
	@OnClick(R.id.fortify_time_setting_cancel)
	private void onBackClick(View v){
		saveData_transfer();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning_time);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		// Registered before the setChecked(true) below, so an incoming all-day value also hides
		// the time rows through onCheckedChanged.
		chkBox.setOnCheckedChangeListener(this);
		String time= getIntent().getStringExtra("time");
		if(time!=null&&!time.equals("")){
			if(time.equals("全天")){
				chkBox.setChecked(true);
			}else{
				// For example "08:00-18:00" splits into "08:00" for the start row and "18:00" for
				// the end row.
				String[] times = time.split("-");
				tvRow_1TimeValue.setText(times[0]);
				tvRow_2TimeValue.setText(times[1]);
			}
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked) {
			// INVISIBLE keeps the rows' space in the layout, so the screen does not shift when the
			// box is toggled.
			layoutRootTime.setVisibility(View.INVISIBLE);
		}else{
			layoutRootTime.setVisibility(View.VISIBLE);
		}
	}


	// --------------------------------- 选择时间 ----------------------------------------
	private void showStartDialog() {

		ChooseTimeForHourAndMinDialog.OnClickGetTimeListener confirmListener = new ChooseTimeForHourAndMinDialog.OnClickGetTimeListener() {
			@Override
			public void onClick(String time) {
				String endTime = tvRow_2TimeValue.getText().toString();
				// Only a string identical to the end row is rejected: picking "08:00" while the
				// end shows "08:00" shows a toast and leaves the start unchanged. The order of
				// start and end is not checked.
				if (time.compareTo(endTime) == 0) {
					ToastUtil.show(WarningTimeActivity.this, "请选择时间区间");
				} else {
					tvRow_1TimeValue.setText(time);
				}
				if (null != dialogStart) {
					dialogStart.dismiss();
				}
			}
		};

		dialogStart = createTimeDialog(confirmListener);

		dialogStart.show();

		// Runs after show so the pickers start at the row's current value: "12:30" sets hour 12
		// and minute 30. An unparsable part is printed and the picker keeps its default.
		String textTime = tvRow_1TimeValue.getText().toString();
		if (textTime != null && !"".equals(textTime)) {
			String[] time = textTime.split(":");
			if (time != null && time.length >= 2) {
				try {
					dialogStart.setCurrentHourP(Integer.parseInt(time[0]));
					dialogStart.setCurrentMinuteP(Integer.parseInt(time[1]));
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showEndDialog() {
		ChooseTimeForHourAndMinDialog.OnClickGetTimeListener endTimeConfirmListener = new ChooseTimeForHourAndMinDialog.OnClickGetTimeListener() {
			@Override
			public void onClick(String time) {
				String startTime = tvRow_1TimeValue.getText().toString();
				if(time.compareTo(startTime) == 0){
					ToastUtil.show(WarningTimeActivity.this, "请选择时间区间");
				}else{
					tvRow_2TimeValue.setText(time);
				}
				if (null != dialogEnd) {
					dialogEnd.dismiss();
				}
			}
		};

		dialogEnd = createTimeDialog(endTimeConfirmListener);

		dialogEnd.show();

		String textTime = tvRow_2TimeValue.getText().toString();
		if (textTime != null && !"".equals(textTime)) {
			String[] time = textTime.split(":");
			if (time != null && time.length >= 2) {
				try{
					dialogEnd.setCurrentHourP(Integer.parseInt(time[0]));
					dialogEnd.setCurrentMinuteP(Integer.parseInt(time[1]));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds one dialog whose cancel button just dismisses it and whose confirm button calls the
	 * given listener, which is responsible for dismissing it.
	 */
	private ChooseTimeForHourAndMinDialog createTimeDialog(
			ChooseTimeForHourAndMinDialog.OnClickGetTimeListener confirmListener) {
		ChooseTimeForHourAndMinDialog timedialog = new ChooseTimeForHourAndMinDialog(WarningTimeActivity.this);
		timedialog.setTitle(getResources().getString(R.string.set_time));
		timedialog.setCancelGetTimeButtonListener(getResources().getString(R.string.dialog_cancel),
				new ChooseTimeForHourAndMinDialog.OnclickCancelTimeListener() {
					@Override
					public void onClick() {
						timedialog.dismiss();
					}
				});
		timedialog.setGetTimeButtonListener(
				getResources().getString(R.string.ok), confirmListener);
		return timedialog;
	}


	// --------------------------------- 返回事件 ----------------------------------------

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		// Consuming the back key (returning true) stops the default finish so the span is returned
		// first; saveData_transfer finishes the activity itself.
		if(keyCode == KeyEvent.KEYCODE_BACK && !this.isFinishing()) {
			saveData_transfer();
			res = true;
		} else
			res = super.onKeyDown(keyCode, event);

		return res;
	}

	private void saveData_transfer() {
		String time_set;
		if(chkBox.isChecked()){
			time_set = "全天";
		} else {
			time_set = tvRow_1TimeValue.getText().toString()+"-"+tvRow_2TimeValue.getText().toString();
			// Full-day bounds are normalised, so "00:00"+"-"+"23:59" is returned as "全天", the same
			// as when the box is ticked.
			if ("00:00-23:59".equals(time_set)) {
				time_set = "全天";
			}
		}
		Intent intent = new Intent();
		intent.putExtra(KEY_DAY_SPAN, time_set);
		setResult(Activity.RESULT_OK, intent);
		finish();

	}
}
