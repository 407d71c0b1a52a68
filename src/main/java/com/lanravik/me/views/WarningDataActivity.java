/*
 * Lets the user choose when a warning applies, either as a repeating set of weekdays or as a start
 * and end date, and hands the choice back to the caller through setResult. The incoming intent
 * extras "choiceMode" and "DataOfDate" seed the state in onCreate: initListData fills checkeds and
 * mListData, ininlist binds the list, init wires the repeat checkbox and radio group and loads any
 * saved date range, and initRadioGroup picks the preset button that matches the days. choice_mode
 * decides which branch saveDate takes, mListData holds each day's tick, and flag is returned as
 * "choiceMode". Both the cancel button and the back key finish through saveDate.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.views.ChooseDateActivity;
import com.zenvonex.tools.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class WarningDataActivity extends Activity {
	/**
	 * Values carried in the "choiceMode" extra both ways: 0 means a weekday repeat list, 1 means a
	 * start and end date range.
	 */
	public static final int FLAG_WEEK_MODE = 0;
	public static final int FLAG_DATE_MODE = 1;
	@ViewInject(R.id.week_list)
	private ListView mListView;
	@ViewInject(R.id.btn_everyday)
	private RadioButton btn_everyday;
	@ViewInject(R.id.btn_workday)
	private RadioButton btn_workday;
	@ViewInject(R.id.btn_weekend)
	private RadioButton btn_weekend;
	private MyAdarpter adapter;
	private LayoutInflater mInflater;
	/**
	 * Keys 0 to 6 follow weekOfDays order, Monday through Sunday, and the adapter uses a list
	 * position directly as the key.
	 */
	private HashMap<Integer, WeekOfDAY> mListData;
	/**
	 * Only read while building mListData; initListData sets it to null afterwards, so saveDate
	 * spells the day names through setStrWeekOfDay instead.
	 */
	private String[] weekOfDays = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	@ViewInject(R.id.layout_week)
	private LinearLayout layout_week;
	@ViewInject(R.id.layout_setdate)
	private LinearLayout layout_setdate;
	@ViewInject(R.id.btn_group)
	private RadioGroup btn_group;
	@ViewInject(R.id.btn_repeat)
	private CheckBox btn_repeat;
	@ViewInject(R.id.btn_start_date)
	private RelativeLayout btn_start_date;
	@ViewInject(R.id.btn_end_date)
	private RelativeLayout btn_end_date;
	@ViewInject(R.id.txt_start_date)
	private TextView txt_start_date;
	@ViewInject(R.id.txt_end_date)
	private TextView txt_end_date;
	/**
	 * Holds one of the MODE_ constants; changeListData and saveDate both switch on it.
	 */
	private int choice_mode;
	private int flag = FLAG_DATE_MODE;
	/**
	 * One entry per day, Monday first; it is only the seed for mListData, and later taps change
	 * WeekOfDAY.isChoice, not this array.
	 */
	private boolean[] checkeds;
	private Calendar startDate;
	private Calendar endDate;
	/**
	 * In week mode this is "每天", "工作日", "周末" or a comma list of day names; in date mode it is
	 * start and end joined by '-'.
	 */
	private String oldData;
	@ViewInject(R.id.btn_cancel)
	private ImageButton btn_cancel;
	private int nowyear;
	private int nowmonth;
	private int nowday;

	private int startEnd = -1;

	// 开始日期和结束日期对于的View的id
	private final int START_DATE_ID = 0;
	private final int END_DATE_ID = 1;
	// 记录开始和结束日期的字符串
	private String strStartDate = "";
	private String strEndDate = "";

	// 日期选择dailog
	private ChooseDateActivity dataDialog;

	/**
	 * The zero-padded yyyy-MM-dd form has fixed width, so comparing these strings gives the same
	 * order as comparing the dates.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	private final int MODE_EVERYDAY = 0;
	private final int MODE_WORKDAY = 1;
	private final int MODE_WEEKEND = 2;
	private final int MODE_SETDATE = 3;

	/**
	 * Cancel does not discard changes; it saves the current choice and closes like the back key.
	 */
	@OnClick(R.id.btn_cancel)
	private void onBackClick(View view) {
		saveDate();
	}

	@OnClick(R.id.btn_start_date)
	private void onStartDataClick(View view) {
		startEnd = START_DATE_ID;

		// 取开始日期
		nowyear = startDate.get(Calendar.YEAR);
		nowmonth = startDate.get(Calendar.MONTH);
		nowday = startDate.get(Calendar.DATE);

		ChooseDateActivity.OnClickGetDateListener confirmListener = new ChooseDateActivity.OnClickGetDateListener() {
			public void onClick(String getDate) {
				if (dataDialog != null)
					dataDialog.dismiss();
				String newDate = getDate; // 获取到设置的日期
				String currDate = formatter.format(new Date()); // 当前的日期

				Log.i("info", "newDate=" + newDate + "-currDate="
						+ currDate);

				// Plain string comparison is enough here because both sides use the fixed-width
				// formatter pattern; a picked date equal to today passes.
				if (newDate.compareTo(currDate) >= 0) {
					String endDate = txt_end_date.getText().toString();
					// The new start is checked against the end date as displayed, so it must fall
					// strictly before it.
					if (checkDateAvailability(newDate, endDate)) {
						txt_start_date.setText(newDate);
					}
				} else {
					Toast.makeText(
							WarningDataActivity.this,
							R.string.startdate_donot_early_than_currdate,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		// The picker opens on the date shown in the text view, not on the startDate calendar read
		// just above.
		Integer[] dateEle = splitDate(txt_start_date.getText().toString());
		showDataChoiceDialog(confirmListener, dateEle[0], dateEle[1], dateEle[2]);
	}

	@OnClick(R.id.btn_end_date)
	private void onEndDataClick(View view) {
		startEnd = END_DATE_ID;

		nowyear = endDate.get(Calendar.YEAR);
		nowmonth = endDate.get(Calendar.MONTH);
		nowday = endDate.get(Calendar.DATE);

		ChooseDateActivity.OnClickGetDateListener endConfirmListener = new ChooseDateActivity.OnClickGetDateListener() {
			public void onClick(String getDate) {
				if (dataDialog != null)
					dataDialog.dismiss();

				String newDate = getDate;
				String startDate = txt_start_date.getText().toString();
				// Only the end date is changed here; the start-not-before-today rule is applied
				// only when the start is picked.
				if (checkDateAvailability(startDate, newDate)) {
					txt_end_date.setText(newDate);
				}
			}
		};

		Integer[] endDateEle = splitDate(txt_end_date.getText().toString());
		showDataChoiceDialog(endConfirmListener, endDateEle[0], endDateEle[1],
				endDateEle[2]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning_data);
		ViewUtils.inject(this);
		mInflater = LayoutInflater.from(this);
		// 0 is MODE_EVERYDAY, and all days start ticked; initListData may clear them according to
		// the incoming data.
		choice_mode = 0;
		checkeds = new boolean[] { true, true, true, true, true, true, true };
		// Order matters: the day data must exist before the adapter is built, and the adapter must
		// exist before init and initRadioGroup, whose radio listener calls changeListData on it.
		initListData();
		ininlist();
		init();
		initRadioGroup();
	}

	/**
	 * Selects the preset button only for exact patterns: Monday to Friday alone, Saturday and
	 * Sunday alone, or all seven. Any other mix keeps the button chosen in init, and the list
	 * keeps the individual ticks.
	 */
	private void initRadioGroup() {
		if (checkeds[0] && checkeds[1] && checkeds[2] && checkeds[3]
				&& checkeds[4] && !checkeds[5] && !checkeds[6]) {
			btn_group.check(R.id.btn_workday);
		} else if (!checkeds[0] && !checkeds[1] && !checkeds[2] && !checkeds[3]
				&& !checkeds[4] && checkeds[5] && checkeds[6]) {
			btn_group.check(R.id.btn_weekend);
		} else if (checkeds[0] && checkeds[1] && checkeds[2] && checkeds[3]
				&& checkeds[4] && checkeds[5] && checkeds[6]) {
			btn_group.check(R.id.btn_everyday);
		}
	}

	private void init() {
		// 重复设置
		btn_repeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ticking repeat switches to the weekday list and resets choice_mode to every day;
				// unticking shows the date range and makes saveDate return dates.
				if (isChecked) {
					flag = FLAG_WEEK_MODE;
					choice_mode = 0;
					layout_setdate.setVisibility(View.GONE);
					layout_week.setVisibility(View.VISIBLE);
					btn_group.setVisibility(View.VISIBLE);
				} else {
					flag = FLAG_DATE_MODE;
					choice_mode = 3;
					layout_week.setVisibility(View.GONE);
					btn_group.setVisibility(View.GONE);
					layout_setdate.setVisibility(View.VISIBLE);
				}
			}
		});

		// 默认为 每天
		btn_group.check(R.id.btn_everyday);
		// The default button is checked before this listener is set, so that first check does not
		// run the switch or rewrite the day list.
		btn_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each preset sets choice_mode, forces every day's tick through
						// changeListData, and highlights its own button while resetting the other
						// two.
						switch (checkedId) {
						case R.id.btn_everyday:
							choice_mode = MODE_EVERYDAY;
							layout_setdate.setVisibility(View.GONE);
							layout_week.setVisibility(View.VISIBLE);
							adapter.isEnable = true;
							changeListData();
							btn_everyday
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_period_d));
							btn_everyday.setTextColor(getResources().getColor(
									android.R.color.white));
							btn_workday
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_period_n));
							btn_workday
									.setTextColor(getResources().getColor(
											android.R.color.black));
							btn_weekend
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_period_n));
							btn_weekend.setTextColor(getResources().getColor(
									android.R.color.black));
							break;
						case R.id.btn_workday:
							choice_mode = MODE_WORKDAY;
							layout_setdate.setVisibility(View.GONE);
							layout_week.setVisibility(View.VISIBLE);
							adapter.isEnable = true;
							changeListData();
							btn_everyday
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_period_n));
							btn_everyday.setTextColor(getResources().getColor(
									android.R.color.black));
							btn_workday
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_period_d));
							btn_workday.setTextColor(getResources().getColor(
									android.R.color.white));
							btn_weekend
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_period_n));
							btn_weekend.setTextColor(getResources().getColor(
									android.R.color.black));
							break;
						case R.id.btn_weekend:
							choice_mode = MODE_WEEKEND;
							layout_setdate.setVisibility(View.GONE);
							layout_week.setVisibility(View.VISIBLE);
							adapter.isEnable = true;
							changeListData();
							btn_everyday
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_period_n));
							btn_everyday.setTextColor(getResources().getColor(
									android.R.color.black));
							btn_workday
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_period_n));
							btn_workday
									.setTextColor(getResources().getColor(
											android.R.color.black));
							btn_weekend
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_period_d));
							btn_weekend.setTextColor(getResources().getColor(
									android.R.color.white));
							break;
						}
					}
				});

		// Both dates default to today, so a fresh range starts and ends on the current day.
		startDate = Calendar.getInstance();
		endDate = Calendar.getInstance();
		strStartDate = strEndDate = formatter.format(new Date());// 初始化到当前时间
		txt_start_date.setText(strStartDate);
		txt_end_date.setText(strEndDate);

		// Expects oldData as start and end joined by '-': characters 0 to 9 are the start, index
		// 10 is the separator and index 11 onward is the end. If parsing fails, the calendars stay
		// at today while the text views still show the saved strings. Calling setChecked(false)
		// runs the repeat listener only if the box was ticked before.
		if (flag == FLAG_DATE_MODE) {
			btn_repeat.setChecked(false);
			strStartDate = oldData.substring(0, 10);
			strEndDate = oldData.substring(11);
			try {
				startDate.setTimeInMillis(formatter.parse(strStartDate)
						.getTime());
				endDate.setTimeInMillis(formatter.parse(strEndDate).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			txt_start_date.setText(strStartDate);
			txt_end_date.setText(strEndDate);
		}
	}

	/**
	 * Overwrites every day's tick from the preset, so any single-day taps made earlier are lost.
	 */
	private void changeListData() {
		for (int i = 0; i < 7; i++) {
			WeekOfDAY day = mListData.get(i);
			// Any other mode, such as MODE_SETDATE, leaves the ticks unchanged but still refreshes
			// the list.
			switch (choice_mode) {
			case MODE_EVERYDAY:
				day.isChoice = true;
				break;
			case MODE_WORKDAY:
				if (i == 5 || i == 6) {
					day.isChoice = false;
				} else {
					day.isChoice = true;
				}
				break;
			case MODE_WEEKEND:
				if (i == 5 || i == 6) {
					day.isChoice = true;
				} else {
					day.isChoice = false;
				}
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void initListData() {
		mListData = new HashMap<Integer, WeekOfDAY>();

		// Without the extra the screen opens in week mode.
		flag = this.getIntent().getIntExtra("choiceMode", FLAG_WEEK_MODE);
		oldData = this.getIntent().getStringExtra("DataOfDate");

		// Anything other than "每天" first clears all seven days, then ticks only the days that the
		// data names.
		if (flag == 0) {
			if (!"每天".equals(oldData)) {
				for (int i = 0; i < 7; i++) {
					checkeds[i] = false;
				}
			}
			if ("工作日".equals(oldData)) {
				checkeds[0] = true;
				checkeds[1] = true;
				checkeds[2] = true;
				checkeds[3] = true;
				checkeds[4] = true;
			} else if ("周末".equals(oldData)) {
				checkeds[5] = true;
				checkeds[6] = true;
			} else {
				// Unknown tokens are skipped, so "周一,周三" ticks just index 0 and index 2.
				String[] arrs = oldData.split(",");
				for (int i = 0; i < arrs.length; i++) {
					if ("周一".equals(arrs[i]))
						checkeds[0] = true;
					else if ("周二".equals(arrs[i]))
						checkeds[1] = true;
					else if ("周三".equals(arrs[i]))
						checkeds[2] = true;
					else if ("周四".equals(arrs[i]))
						checkeds[3] = true;
					else if ("周五".equals(arrs[i]))
						checkeds[4] = true;
					else if ("周六".equals(arrs[i]))
						checkeds[5] = true;
					else if ("周日".equals(arrs[i]))
						checkeds[6] = true;
				}
			}
		}

		for (int i = 0; i < 7; i++) {
			WeekOfDAY day = new WeekOfDAY();
			day.day = weekOfDays[i];
			day.isChoice = checkeds[i];

			mListData.put(i, day);
		}
		weekOfDays = null;
	}

	private void ininlist() {
		adapter = new MyAdarpter();
		mListView.setAdapter(adapter);
		// Tapping a row flips that day's tick in the shared WeekOfDAY object; saveDate reads the
		// same objects.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WeekOfDAY day = (WeekOfDAY) parent.getItemAtPosition(position);
				if (day.isChoice) {
					day.isChoice = false;
				} else {
					day.isChoice = true;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 适配器
	private class MyAdarpter extends BaseAdapter {
		/**
		 * Returned for every position by isEnabled, so it turns clicks on or off for all rows at
		 * once.
		 */
		private boolean isEnable = true;

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id comes from the day object's hashCode, so it is tied to the object and not to
			// its position.
			return mListData.get(position).hashCode();
		}

		@Override
		public boolean isEnabled(int position) {
			return isEnable;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view is inflated only when none is supplied, and its child
			// views are cached in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.fortify_setdate_list_item, null);
				holder.txv = (TextView) convertView
						.findViewById(R.id.day_of_week);
				holder.ckbox = (CheckBox) convertView
						.findViewById(R.id.haschecked);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WeekOfDAY day = (WeekOfDAY) getItem(position);
			holder.txv.setText(day.day);
			holder.ckbox.setChecked(day.isChoice);
			return convertView;
		}

		private class ViewHolder {
			TextView txv;
			CheckBox ckbox;
		}
	}

	private class WeekOfDAY {
		private String day;
		private boolean isChoice;
	}

	// 检查日期是否可用
	private boolean checkDateAvailability(String startDateStr, String endDateStr) {
		// An end equal to the start gives 0 and is rejected as well, so a valid range must cover
		// at least two different days.
		boolean result = true;
		if (endDateStr.compareTo(startDateStr) <= 0) {
			result = false;
			Toast.makeText(WarningDataActivity.this,
					R.string.enddate_donot_early_than_startdate,
					Toast.LENGTH_LONG).show();
		}
		return result;
	}

	// 日期选择器
	private void showDataChoiceDialog(ChooseDateActivity.OnClickGetDateListener confirmListener,
			Integer currentYear, Integer currentMonth, Integer currentDay) {
		// A new dialog is built on each call; the field keeps the latest one so the confirm and
		// cancel listeners can dismiss it.
		dataDialog = new ChooseDateActivity(WarningDataActivity.this,
				R.style.Dialog_Style);
		dataDialog.setTitle(getResources().getString(R.string.choice_data));
		dataDialog.setGetDateButtonListener(
				getResources().getString(R.string.ok), confirmListener);
		dataDialog.setCancelGetDateButtonListener(
				getResources().getString(R.string.btn_cancel),
				new ChooseDateActivity.OnclickCancelDateListener() {

					public void onClick() {
						dataDialog.dismiss();
					}
				});
		dataDialog.setCurrentYear(currentYear);
		dataDialog.setCurrentMonth(currentMonth);
		dataDialog.setCurrentDay(currentDay);
		dataDialog.show();
	}

	// 拆分日期
	private Integer[] splitDate(String date) {
		// Expects three dash-separated numeric parts; parseInt drops leading zeros, so a month
		// part "07" becomes 7.
		Integer[] dateEle = new Integer[3];

		String[] dateArr = date.split("-");
		dateEle[0] = Integer.parseInt(dateArr[0]);
		String month = dateArr[1];
		if (month.compareTo("09") <= 0) {
			month = month.substring(0);
		}
		dateEle[1] = Integer.parseInt(month);
		String day = dateArr[2];
		if (day.compareTo("09") <= 0) {
			day = day.substring(0);
		}
		dateEle[2] = Integer.parseInt(day);

		return dateEle;
	}

	/**
	 * Builds the result and finishes. In date mode an empty stored start or end shows a toast and
	 * returns without finishing, so the screen stays open.
	 */
	private void saveDate() {
		Intent data = new Intent();
		switch (choice_mode) {
		case MODE_EVERYDAY:
		case MODE_WORKDAY:
		case MODE_WEEKEND:
			StringBuilder sb = new StringBuilder();
			// This local shadows the field; it only marks the first chosen day so that later days
			// are preceded by a comma.
			boolean flag = true;
			int num = 0;

			for (int i = 0; i < 7; i++) {
				WeekOfDAY day = mListData.get(i);
				if (day.isChoice) {
					num++;
					if (flag) {
						flag = false;
						setStrWeekOfDay(sb, i);
					} else {
						sb.append(',');
						setStrWeekOfDay(sb, i);
					}
				}
			}

			// No ticked days gives "永不" and all seven give "每天"; otherwise the list is written in
			// Monday-to-Sunday order, for example Monday, Wednesday and Friday give "周一,周三,周五".
			if (num == 0) {
				data.putExtra("choiceData", "永不");
			} else if (num == 7) {
				data.putExtra("choiceData", "每天");
			} else {
				data.putExtra("choiceData", sb.toString());
			}
			break;
		case MODE_SETDATE:
			if ("".equals(strStartDate)) {
				ToastUtil.show(WarningDataActivity.this, "请设置开始日期");
				return;
			} else if ("".equals(strEndDate)) {
				ToastUtil.show(WarningDataActivity.this, "请设置结束日期");
				return;
			} else {
				// The emptiness check reads the strings stored in init, but the saved value is
				// taken from the text views, which the pickers update.
				String startDate = txt_start_date.getText().toString();
				String endDate = txt_end_date.getText().toString();
				data.putExtra("choiceData", startDate + "-"
						+ endDate);
			}
			break;
		default:
			break;
		}

		// Uses the field rather than the shadowing local, so the returned mode follows the repeat
		// checkbox.
		data.putExtra("choiceMode", this.flag);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves and finishes through saveDate; the isFinishing check stops a second back
		// press from calling saveDate again while the activity is closing.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing()) {
			saveDate();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Index 0 maps to 周一 and index 6 to 周日, the same order as mListData; any other index appends
	 * an empty string.
	 */
	private void setStrWeekOfDay(StringBuilder sb, int dayIndex) {
		String str = "";
		switch (dayIndex) {
		case 0:
			str = "周一";
			break;
		case 1:
			str = "周二";
			break;
		case 2:
			str = "周三";
			break;
		case 3:
			str = "周四";
			break;
		case 4:
			str = "周五";
			break;
		case 5:
			str = "周六";
			break;
		case 6:
			str = "周日";
			break;
		}
		sb.append(str);
	}
}
