/*
 * Date-picker dialog with three NumberPicker wheels for year, month and day, each with increment
 * and decrement touch areas, plus confirm and cancel buttons. mTempCalendar holds the date the
 * wheels start from; initYear, initMonth and initDay read it in that order, because the day range
 * depends on the cached month and year. Year and month changes update currentYearPostion and
 * currentMonthPosition, then resize the day wheel through getDayCountFromCurrentMonth. Confirm
 * hands the wheels' values to OnClickGetDateListener as a year-month-day string, and cancel calls
 * OnclickCancelDateListener.
 */
package com.lanravik.views;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.smartboxhost.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择器
 * @ClassName:ChooseDateActivity
 */
public class ChooseDateActivity extends Dialog {

	/** 左键增减间距 **/
	private LinearLayout year_increment_Space = null;
	private LinearLayout year_decrement_Space = null;

	/** 中间键增减间距 **/
	private LinearLayout month_increment_Space = null;
	private LinearLayout month_decrement_Space = null;

	/** 右键增减间距 **/
	private LinearLayout day_increment_Space = null;
	private LinearLayout day_decrement_Space = null;

	/**获取时间并取消的按钮**/
	private LinearLayout true_but = null;
	private LinearLayout cancel_but = null;
	
	/**日期选择器的标题**/
	private TextView dialog_title_textView = null;
	/** 按钮上的文字 **/
	private TextView left_Click_Space_TextView = null;
	private TextView right_Click_Space_TextView = null;

	// / 表示日期的三个滚轮控件
	private NumberPicker mYearSpinner;
	private NumberPicker mMonthSpinner;
	private NumberPicker mDaySpinner;

	// / 时间中年的开始部分
	private final static int DEFAULT_START_YEAR = 1900;
	// / 时间中年的结束部分
	private final static int DEFAULT_END_YEAR = 2100;

	/**
	 * Created from the default locale at construction and written by setCurrentYear,
	 * setCurrentMonth and setCurrentDay, but never by wheel movement. Each show() therefore
	 * restores the last date set through those methods, or the construction date.
	 */
	private Calendar mTempCalendar;

	private Locale mCurrentLocale;

	// /上下文
	Context mContext;
	/**对话框监听事件**/
	OnClickGetDateListener mOnclickGetDateListener;
	OnclickCancelDateListener mOnclickCancelDateListener;
	// / 初始位置的东东
	private int initYearPosition = 0;
	private int initMonthPosition = 0;
	private int initDayPosition = 0;

	/**
	 * These hold actual values (year such as 2024, month 1–12), and getDayCountFromCurrentMonth
	 * reads them. They follow the wheels only through the listeners below and through the init and
	 * setTime paths.
	 */
	private int currentYearPostion = 0;
	private int currentMonthPosition = 0;

	/** 构造方法 */
	public ChooseDateActivity( Context context, int theme )
	{
		super( context, R.style.Dialog_Style );
		mContext = context;
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		this.setContentView( R.layout.date_layout );
		// The calendar must exist before initView runs, because initYear reads it.
		setCurrentLocale( Locale.getDefault() );
		this.initView();
	}

	@Override
	public void show()
	{
		// Rebuilding the wheels from the calendar on every show re-attaches their listeners. The
		// dialog then opens on the stored date rather than where the wheels were last left.
		initYear();
		initMonth();
		initDay();
		super.show();
	}

	/**
	 * 初始化默认显示
	 */
  private void initView() {
    // Year and month go first because initDay sizes the day wheel from the cached month and year
    // they set.
    initYear();
    initMonth();
    initDay();
    dialog_title_textView = (TextView) this.findViewById(R.id.date_dialog_title);
    left_Click_Space_TextView = (TextView) this
        .findViewById(R.id.left_click_space_text);
    right_Click_Space_TextView = (TextView) this
        .findViewById(R.id.right_click_space_text);

    true_but = (LinearLayout) this.findViewById(R.id.true_but);
    cancel_but = (LinearLayout) this.findViewById(R.id.cancel_but);
    // /为下边的两个功能按钮设置监听
    true_but.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // 获取时间的监听器去定义获取时间的格式
        if (mOnclickGetDateListener != null) {
          // getTime reads the wheels, not the calendar, so the string reflects what is currently
          // displayed.
          mOnclickGetDateListener.onClick(getTime());
          Log.e("yinzl", "getTime is :" + getTime());
        }
      }
    });

    cancel_but.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        if (mOnclickCancelDateListener != null) {
          mOnclickCancelDateListener.onClick();
        }
      }
    });

  }

  /**
   * 初始化日期区的年
   */
  private void initYear() {
    this.mYearSpinner = (NumberPicker) this.findViewById(R.id.year_picker);

		// The calendar's year is stored as both the initial and the current year. setCurrentYear
		// also sets the wheel range to 1900–2100 before applying the value.
		this.initYearPosition = mTempCalendar.get( Calendar.YEAR );
		this.currentYearPostion = this.initYearPosition;
		this.setCurrentYear( this.initYearPosition );

		this.year_increment_Space = (LinearLayout) this.findViewById( R.id.year_increment );
		this.year_decrement_Space = (LinearLayout) this.findViewById( R.id.year_decrement );

		this.mYearSpinner.setOnScrollListener( new NumberPicker.OnScrollListener()
		{

			@Override
			public void onScrollStateChange( NumberPicker view, int scrollState )
			{
				// State 0 is taken as scrolling having stopped; only then is the settled value
				// read and the day range recomputed. With February selected, moving from 2024 to
				// 2023 drops the day maximum from 29 to 28.
				if ( scrollState == 0 )
				{
					currentYearPostion = mYearSpinner.getValue();
					Log.e( "flag", currentYearPostion + "--"
							+ initYearPosition );
					Log.e( "month", currentMonthPosition + "--"
							+ initMonthPosition );
					ChooseDateActivity.this
							.updateDayControl( getDayCountFromCurrentMonth() );
				}
			}
		} );

		this.year_increment_Space.setOnTouchListener( new View.OnTouchListener()
		{

			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				// The step happens on press, and the day range is refreshed on release, once the
				// wheel holds its new value.
				if ( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					mYearSpinner.increment_Click();
				} else if ( event.getAction() == MotionEvent.ACTION_UP )
				{
					currentYearPostion = mYearSpinner.getValue();
					Log.e( "flag", currentYearPostion + "--"
							+ initYearPosition );
					Log.e( "month", currentMonthPosition + "--"
							+ initMonthPosition );
					ChooseDateActivity.this
							.updateDayControl( getDayCountFromCurrentMonth() );
				}
				// Returning true consumes the down event, which Android requires for this listener
				// to receive the matching up event.
				return true;
			}
		} );

		this.year_decrement_Space.setOnTouchListener( new View.OnTouchListener()
		{

			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				if ( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					mYearSpinner.decrement_Click();
				} else if ( event.getAction() == MotionEvent.ACTION_UP )
				{
					currentYearPostion = mYearSpinner.getValue();
					Log.e( "flag", currentYearPostion + "--"
							+ initYearPosition );
					Log.e( "month", currentMonthPosition + "--"
							+ initMonthPosition );
					ChooseDateActivity.this
							.updateDayControl( getDayCountFromCurrentMonth() );
				}
				return true;
			}
		} );
	}

	/***
	 * 初始化日期的月
	 */
	private void initMonth()
	{
		mMonthSpinner = (NumberPicker) this.findViewById( R.id.month_picker );

		// Calendar.MONTH counts from 0, so one is added to get 1–12 for the wheel; March is stored
		// as 2 and shown as 3.
		this.initMonthPosition = this.mTempCalendar.get( Calendar.MONTH ) + 1;
		this.currentMonthPosition = this.initMonthPosition;
		this.setCurrentMonth( this.initMonthPosition );

		this.month_increment_Space = (LinearLayout) this.findViewById( R.id.month_increment );
		this.month_decrement_Space = (LinearLayout) this.findViewById( R.id.month_decrement );

		this.mMonthSpinner.setOnScrollListener( new NumberPicker.OnScrollListener()
		{

			@Override
			public void onScrollStateChange( NumberPicker view, int scrollState )
			{
				// Same settle rule as the year wheel. Changing from month 1 to month 4 lowers the
				// day maximum from 31 to 30.
				if ( scrollState == 0 )
				{
					currentMonthPosition = mMonthSpinner.getValue();
					Log.e( "flag", currentYearPostion + "--"
							+ initYearPosition );
					Log.e( "month", currentMonthPosition + "--"
							+ initMonthPosition );
					ChooseDateActivity.this
							.updateDayControl( getDayCountFromCurrentMonth() );
				}
			}
		} );

		this.month_increment_Space.setOnTouchListener( new View.OnTouchListener()
		{

			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				if ( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					mMonthSpinner.increment_Click();
				} else if ( event.getAction() == MotionEvent.ACTION_UP )
				{
					currentMonthPosition = mMonthSpinner.getValue();
					Log.e( "flag", currentYearPostion + "--"
							+ initYearPosition );
					Log.e( "month", currentMonthPosition + "--"
							+ initMonthPosition );
					ChooseDateActivity.this
							.updateDayControl( getDayCountFromCurrentMonth() );
				}
				return true;
			}
		} );

		this.month_decrement_Space.setOnTouchListener( new View.OnTouchListener()
		{

			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				if ( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					mMonthSpinner.decrement_Click();
				} else if ( event.getAction() == MotionEvent.ACTION_UP )
				{
					currentMonthPosition = mMonthSpinner.getValue();
					Log.e( "flag", currentYearPostion + "--"
							+ initYearPosition );
					Log.e( "month", currentMonthPosition + "--"
							+ initMonthPosition );
					ChooseDateActivity.this
							.updateDayControl( getDayCountFromCurrentMonth() );
				}
				return true;
			}
		} );

	}

	/**
	 * 初始化日期的日
	 */
	private void initDay()
	{
		mDaySpinner = (NumberPicker) this.findViewById( R.id.day_picker );
		// The day has no current-value cache because no other wheel derives anything from it.
		this.initDayPosition = this.mTempCalendar.get( Calendar.DAY_OF_MONTH );
		this.setCurrentDay( this.initDayPosition );

		this.day_increment_Space = (LinearLayout) this.findViewById( R.id.day_increment );
		this.day_decrement_Space = (LinearLayout) this.findViewById( R.id.day_decrement );

		this.mDaySpinner.setOnScrollListener( new NumberPicker.OnScrollListener()
		{

			@Override
			public void onScrollStateChange( NumberPicker view, int scrollState )
			{
			}
		} );
		this.day_increment_Space.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				// Day steps affect no other wheel, so only the press is acted on, while true still
				// claims the whole gesture.
				if ( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					mDaySpinner.increment_Click();
				} else
				{
					event.getAction();
				}
				return true;
			}
		} );
		this.day_decrement_Space.setOnTouchListener( new View.OnTouchListener()
		{

			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				if ( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					mDaySpinner.decrement_Click();
				} else
				{
					event.getAction();
				}
				return true;
			}
		} );
	}

	/** 设置标题文字 **/
	public void setTitle( String title )
	{
		// Relies on initView having found the title view, which the constructor guarantees.
		this.dialog_title_textView.setText( title );
	}

	/** 设置当前年 **/
	public void setCurrentYear( Integer year )
	{
		// The range is applied before the value so the value falls inside it.
		this.updateYearControl();
		this.mYearSpinner.setValue( year );
		this.mTempCalendar.set( Calendar.YEAR, year );
	}

	/** 设置当前月 **/
	public void setCurrentMonth( Integer month )
	{
		this.updateMonthControl();
		this.mMonthSpinner.setValue( month );
		// Converted back to the calendar's 0-based month.
		this.mTempCalendar.set( Calendar.MONTH, month - 1 );
	}

	/** 设置当前日 **/
	public void setCurrentDay( Integer day )
	{
		// The day range comes from the cached month and year, not from mTempCalendar, so those
		// caches must already hold the intended month when this runs.
		this.updateDayControl( getDayCountFromCurrentMonth() );
		this.mDaySpinner.setValue( day );
		this.mTempCalendar.set( Calendar.DAY_OF_MONTH, day );
	}

	/** 设置现在时间 **/
	public void setTime( Integer setYear, Integer setMonth, Integer setDay )
	{
		// Runs day first, then month, then year; the cached month and year are updated first so
		// the day range matches the date being set, and the calendar keeps it for the next show.
		this.currentYearPostion = setYear;
		this.currentMonthPosition = setMonth;
		this.setCurrentDay( setDay );
		this.setCurrentMonth( setMonth );
		this.setCurrentYear( setYear );
	}

	/** 更新年的控件 **/
	private void updateYearControl()
	{
		this.mYearSpinner.setMinValue( DEFAULT_START_YEAR );
		this.mYearSpinner.setMaxValue( DEFAULT_END_YEAR );
	}

	/** 更新月的控件 **/
	private void updateMonthControl()
	{
		this.mMonthSpinner.setMinValue( 1 );
		this.mMonthSpinner.setMaxValue( 12 );
		this.mMonthSpinner.setFormatter( NumberPicker.sTwoDigitFormatter );
	}

	/** 更新日的控件 **/
	private void updateDayControl( int dayCountFromCurrentMonth )
	{
		Log.e( "maxValue", dayCountFromCurrentMonth + "" );
		this.mDaySpinner.setMinValue( 1 );
		// The maximum tracks the cached month and year, anywhere from 28 to 31, and is reapplied
		// on every year or month change.
		this.mDaySpinner.setMaxValue( dayCountFromCurrentMonth );
		this.mDaySpinner.setFormatter( NumberPicker.sTwoDigitFormatter );
	}

	/** 得到当前月的天数 **/
	private Integer getDayCountFromCurrentMonth()
	{
		// Months 1, 3, 5, 7, 8, 10 and 12 give 31, and 4, 6, 9 and 11 give 30; any other value
		// takes the February path.
		int maxValue = 28;
		if ( this.currentMonthPosition == 1
				|| this.currentMonthPosition == 3
				|| this.currentMonthPosition == 5
				|| this.currentMonthPosition == 7
				|| this.currentMonthPosition == 8
				|| this.currentMonthPosition == 10
				|| this.currentMonthPosition == 12 )
		{

			maxValue = 31;
		} else if ( this.currentMonthPosition == 4
				|| this.currentMonthPosition == 6
				|| this.currentMonthPosition == 9
				|| this.currentMonthPosition == 11 )
		{

			maxValue = 30;
		} else
		{
			// Gregorian leap rule: 2024 and 2000 give 29, while 1900 and 2023 give 28.
			if ( ( this.currentYearPostion % 4 == 0 && this.currentYearPostion % 100 != 0 )
					|| this.currentYearPostion % 400 == 0 )
			{
				maxValue = 29;
			} else
			{
				maxValue = 28;
			}

		}
		return maxValue;
	}

	/**
	 * 设置当前地区
	 */
	private void setCurrentLocale( Locale locale )
	{
		// Passing the locale already in use keeps the existing calendar and the date it holds.
		if ( locale.equals( this.mCurrentLocale ) )
		{
			return;
		}
		this.mCurrentLocale = locale;
		this.mTempCalendar = Calendar.getInstance( locale );
	}

	/** 获取时间 **/
	private String getTime()
	{
		int year;
		int month;
		int day;
		StringBuffer stringBuf = new StringBuffer();
		// Values come from the wheels, so the result matches the display even when the calendar
		// holds an older date.
		year = this.mYearSpinner.getValue();
		month = this.mMonthSpinner.getValue();
		day = this.mDaySpinner.getValue();
		stringBuf.append( year );
		stringBuf.append( "-" );
		// Month and day are zero-padded to two digits while the year is appended as is; 2024, 3, 7
		// becomes 2024-03-07.
		if ( month < 10 )
		{
			stringBuf.append( "0" + month );
		} else
		{
			stringBuf.append( month );
		}
		stringBuf.append( "-" );
		if ( day < 10 )
		{
			stringBuf.append( "0" + day );
		} else
		{
			stringBuf.append( day );
		}
		String result = stringBuf.toString();
		return result;
	}

	/** 设置获取日期并退出的按钮的监听以及获取时间 **/
	public void setGetDateButtonListener( String tip,
			OnClickGetDateListener onclickGetDateListener )
	{
		Log.e( "yinzl", "setGetDateButtonListener is :" + tip );
		// The tip becomes the confirm button's label.
		this.left_Click_Space_TextView.setText( tip );

		// /为下边的两个功能按钮设置监听
		true_but.setOnClickListener( new View.OnClickListener()
		{

			@Override
			// 获取时间的监听器去定义获取时间的格式
			public void onClick( View v )
			{
				if ( mOnclickGetDateListener != null )
				{
					mOnclickGetDateListener.onClick( getTime() );
					Log.e( "yinzl", "getTime is :" + getTime() );
				}
			}
		} );

		// The click handler reads the field only when clicked, so assigning the listener after
		// installing the handler still takes effect.
		this.setmOnclickGetDateListener( onclickGetDateListener );
	}

	/**
	 * 设置取消获取时间的按钮的监听
	 */
	public void setCancelGetDateButtonListener( String tip,
			OnclickCancelDateListener onClickCancelDate )
	{
		// The tip becomes the cancel button's label.
		this.right_Click_Space_TextView.setText( tip );
		cancel_but.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				// Only the callback runs here; closing the dialog is left to it.
				if ( mOnclickCancelDateListener != null )
				{
					mOnclickCancelDateListener.onClick();
				}
			}
		} );

		this.setmOnclickCancelDateListener( onClickCancelDate );
	}

	/**
	 * 获取时间的监听器
	 */
	public interface OnClickGetDateListener
	{
		/**
		 * Receives the date string built by getTime from the current wheel values.
		 */
		void onClick( String getDate );
	}

	/**
	 * 取消获取时间的监听器
	 */
	public interface OnclickCancelDateListener
	{
		void onClick();
	}

	/***
	 * 获取时间的监听器
	 */
	public OnClickGetDateListener getmOnclickGetDateListener()
	{
		return mOnclickGetDateListener;
	}

	/**
	 * 设置获取时间的监听器
	 */
	public void setmOnclickGetDateListener(
			OnClickGetDateListener onClickGetDateListener )
	{
		mOnclickGetDateListener = onClickGetDateListener;
	}

	/**
	 * 获取取消键的监听器
	 */
	public OnclickCancelDateListener getmOnclickCancelDateListener()
	{
		return mOnclickCancelDateListener;
	}

	/**
	 * 设置取消键的监听器
	 */
	public void setmOnclickCancelDateListener(
			OnclickCancelDateListener onclickCancelDateListener )
	{
		mOnclickCancelDateListener = onclickCancelDateListener;
	}

}
