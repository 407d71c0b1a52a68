/*
 * Edits the user's alarm settings: an on/off switch, a daily time span, and either a weekday set
 * or a date range. `init` first shows the values cached in `ACache` under keys suffixed with the
 * user id, then asks the server one second later. The `GET_WARNINGINFO` reply overwrites the
 * views. Saving is triggered by the save or back buttons or the back key. If nothing changed, the
 * screen closes; otherwise `onsaveClick` turns the displayed texts into `addUserFortifySet`
 * arguments, and the `START_WARNING` reply caches the switch state and closes the screen. The time
 * and day pickers are separate activities whose answers arrive in `onActivityResult`.
 */
package com.lanravik.me.views;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanravik.callback.BaseViewCallBack;
import com.lanravik.data.DataMgr;
import com.lanravik.http_protocol.AddUserFortifySet;
import com.lanravik.http_protocol.GetUserFortifySet;
import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.logic.HttpProtocolFactory;
import com.zenvonex.tools.ACache;
import com.zenvonex.tools.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import com.lanravik.views.ViewMgr;

/**
 * Listens to its own checkbox and passes itself as the callback of both server calls, so the
 * replies arrive in `UpdateViews`.
 */
public class WarningActivity extends Activity implements CompoundButton.OnCheckedChangeListener,BaseViewCallBack{
    
	
	@ViewInject(R.id.fortify_open_back)
	private ImageButton btn_back;
	
	@ViewInject(R.id.fortify_page1__save)
	private ImageButton btnSave;
	
	@ViewInject(R.id.fortify_layout_time)
	private RelativeLayout layout_time;
	
	@ViewInject(R.id.fortify_layout_date)
	private RelativeLayout layout_date;
	
	@ViewInject(R.id.fortify_tel_num_layout)
	private RelativeLayout fortify_tel_num_layout;
	
	@ViewInject(R.id.fortify_time_set_result)
	private TextView time_Set_Result;
	
	@ViewInject(R.id.fortify_date_set_result)
	private TextView date_Set_Result;
	
	@ViewInject(R.id.all_day_checkbox)
	private CheckBox chkBox;
	
	@ViewInject(R.id.fortify_prompt)
	private TextView tvPrompt;
	
	@ViewInject(R.id.layout_root_time_date)
	private LinearLayout layoutRoot;
	
	@ViewInject(R.id.vehicle_warning_welcome_page)
	private RelativeLayout rl_welcome;
	
	@ViewInject(R.id.img_exit)
	private ImageView img_exit;
	
	@ViewInject(R.id.btn_open)
	private Button btn_open;

	@OnClick(R.id.btn_open)
	private void onFirstOpenClick(View v)
	{
		// Hides the first-run welcome overlay shown by `isFirstOpen`, revealing the settings
		// beneath it.
		rl_welcome.setVisibility(View.GONE);
	}
	
	@OnClick(R.id.img_exit)
	private void onFirstExitClick(View v)
	{
		finish();
	}

	/**
	 * 保存
	 * @param v
	 */
	@OnClick({R.id.fortify_page1__save, R.id.fortify_open_back})
	private void onsaveClick(View v)
	{
		// `isChange` is set by the time row, the date row and the checkbox listener. When it is
		// false, closing sends nothing.
		if(!isChange)
		{
			finish();
			return;
		}
		
		// When no alarm phone came from the cache, the server or a picker, the account phone is
		// used and cached. An empty string is sent when neither exists.
		if(phoneNumber == null)
		{
			if(!TextUtils.isEmpty(DataMgr.getIns().getPhoneNum()))
			{
				phoneNumber = DataMgr.getIns().getPhoneNum();
				cache.put("Warning_Phone" + userId, phoneNumber);
			}else{
				phoneNumber = "";
			}
		}

		if(isCheckedFlag == 1)
		{
			String time = time_Set_Result.getText().toString();
			String data = date_Set_Result.getText().toString();
			
			// The texts are cached before the empty check, so an unfinished choice is still
			// remembered while the screen closes without a request.
			cache.put("time" + userId, time);
			cache.put("data" + userId, data);
			
			if(TextUtils.isEmpty(time)||TextUtils.isEmpty(data))
			{
				finish();
				return;
			}
			
			String sTime="";
			String eTime="";
			
			// 全天 maps to 00:00–23:59. Any other text must be "start-end" with exactly one '-',
			// because `split` index 1 is read.
			if(time.equals("全天"))
			{
				sTime="00:00";
				eTime="23:59";
			}else{
				String time_split[] = time.split("-");
				sTime = time_split[0];
				eTime = time_split[1];
			}
			
			// Week mode sends a seven-character mask, index 0 Sunday through 6 Saturday, with
			// today's date as both begin and end dates and mode flag "0". For example, 工作日 sends
			// 0111110.
			if(choiceMode==WarningDataActivity.FLAG_WEEK_MODE)
			{
				SimpleDateFormat format =   new SimpleDateFormat( "yyyy-MM-dd"); 
				String curentData =format.format(new Date());
				
				if(data.equals("每天"))
				{
					HttpProtocolFactory.getIns().addUserFortifySet(String.valueOf(isCheckedFlag), sTime, eTime, "1111111", curentData, curentData, "0", phoneNumber, this);
				}else if(data.equals("周末"))
				{
					HttpProtocolFactory.getIns().addUserFortifySet(String.valueOf(isCheckedFlag), sTime, eTime, "1000001", curentData, curentData, "0", phoneNumber, this);
				}else if(data.equals("工作日"))
				{
					HttpProtocolFactory.getIns().addUserFortifySet(String.valueOf(isCheckedFlag), sTime, eTime, "0111110", curentData, curentData, "0", phoneNumber, this);
				}else{
					// For a comma list such as 周一,周三, the matching slots are set, giving 0101000.
					// Labels that match no weekday are ignored.
					char weekpa[] = new char[]{'0','0','0','0','0','0','0'};
					String datas[] = data.split(",");
					for(int i=0;i<datas.length;i++)
					{
						if(datas[i].equals("周一"))
						{
							weekpa[1]='1';
						}else if(datas[i].equals("周二"))
						{
							weekpa[2]='1';
						}else if(datas[i].equals("周三"))
						{
							weekpa[3]='1';
						}else if(datas[i].equals("周四"))
						{
							weekpa[4]='1';
						}else if(datas[i].equals("周五"))
						{
							weekpa[5]='1';
						}else if(datas[i].equals("周六"))
						{
							weekpa[6]='1';
						}else if(datas[i].equals("周日"))
						{
							weekpa[0]='1';
						}
					}
					HttpProtocolFactory.getIns().addUserFortifySet(String.valueOf(isCheckedFlag), sTime, eTime, String.copyValueOf(weekpa), curentData, curentData, "0", phoneNumber, this);
				}
			}else if(choiceMode==WarningDataActivity.FLAG_DATE_MODE){
				// The date text is expected to be two ten-character dates joined by one separator,
				// the form the server reply writes. Characters 0–9 are the begin date, and
				// everything after index 10 is the end date.
				String data1 = data.substring(0, 10);
				String data2 = data.substring(11);
				HttpProtocolFactory.getIns().addUserFortifySet(String.valueOf(isCheckedFlag), sTime, eTime, "", data1, data2, "1", phoneNumber, this);
			}
		
		}
		else
		{
			SimpleDateFormat format =   new SimpleDateFormat( "yyyy-MM-dd"); 
			String curentData =format.format(new Date());
			
			// Turning the alarm off sends only the "0" flag with every other field empty.
			HttpProtocolFactory.getIns().addUserFortifySet(String.valueOf(isCheckedFlag), "", "", "", "", "", "", "", this);
		}
	}
	
	/**
	 * 设置时间
	 * @param v
	 */
	@OnClick(R.id.fortify_layout_time)
	private void onSetTimeClick(View v)
	{
		// Marks the screen changed before opening the picker, even if the picker is then
		// cancelled.
		isChange=true;
		setTime();
	}
	
	@OnClick(R.id.fortify_layout_date)
	private void onSetPhoneClick(View v)
	{
		isChange=true;
		setDate();
	}
	
	private static final int REQUEST_CODE_GET_PHONENUMBER = 1;
	private static final int REQUEST_CODE_GET_TIME = 2;
	private static final int REQUEST_CODE_GET_DATE = 3;
	private static final String KEY_PREFS_MODE = "choiceMode";
	private static final String KEY_PREFS_DATE ="prefsDate";
	private static final String KEY_PREFS_TIME="prefsTime";
	private static final String KEY_DAY_SPAN="daySpan";
	private int choiceMode = WarningDataActivity.FLAG_WEEK_MODE;
	/**
	 * Default day list, a workday selection. `setDateResultText` compares the picker's answer
	 * against this same literal.
	 */
	private String date_set = "周一,周二,周三,周四,周五";
	/**
	 * Open flag sent to the server: 1 when the checkbox is ticked, 0 otherwise. It also chooses
	 * the save branch in `onsaveClick`.
	 */
	private int isCheckedFlag = 0;
	private boolean isLastOpen=false;
	private boolean isChange=false;
	
	public SharedPreferences mSharedPreferences;	
	
	/**
	 * 设置时间
	 */
	private void setTime() {
		Intent intent_time = new Intent(this,WarningTimeActivity.class);
		String time_Result = time_Set_Result.getText().toString();
		// The current span text is passed so the picker can start from it. The picker's answer
		// comes back under "daySpan".
		intent_time.putExtra("time", time_Result);
		startActivityForResult(intent_time, REQUEST_CODE_GET_TIME);

	}

	/**
	 * 设置日期
	 */
	private void setDate() {
		Intent intent2 = new Intent(WarningActivity.this,WarningDataActivity.class);
		intent2.putExtra("DataOfDate", date_Set_Result.getText().toString());
		// Passes both the shown day text and the current mode, so the picker can reopen in week or
		// date mode.
		intent2.putExtra("choiceMode", choiceMode);
		startActivityForResult(intent2, REQUEST_CODE_GET_DATE);
		
	}
	
	private ACache cache;
	private String phoneNumber;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning);
		ViewUtils.inject(this);
		isFirstOpen();
		init();
	}
	
	private void isFirstOpen() {
		// The "isFirstLogin" flag is cleared the first time this screen opens, so the welcome
		// overlay shows only once for this app's data.
		mSharedPreferences = getSharedPreferences("SHAREDPREFERENCES", MODE_PRIVATE);
		boolean isFirstRun = mSharedPreferences.getBoolean("isFirstLogin", true);
		if (isFirstRun) {
			rl_welcome.setVisibility(View.VISIBLE);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("isFirstLogin", false);
			editor.commit();

			Log.i("info", "first start");
		} else {
			rl_welcome.setVisibility(View.GONE);
			Log.i("info", "not first start");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK
	            && !this.isFinishing()) {
	    	// While not already finishing, the back key runs the same save path as the buttons and
	    	// is reported as handled.
	    	onsaveClick(null);
	        handled = true;
	    }
	    if (!handled) {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}
	
	private void init()
	{
		// The listener is attached before the cached state is applied. A `setChecked(true)` below
		// therefore fires `onCheckedChanged`, which sets `isCheckedFlag` and marks the screen
		// changed.
		chkBox.setOnCheckedChangeListener(this);
		cache=ACache.get(getApplicationContext());
		//检测告警是否打开
		userId = DataMgr.getIns().getUserData().getData().getSzUserID();
		String CheckedFlag = cache.getAsString("openStatue"+userId);
		//获取时间
		String time = cache.getAsString("time"+userId);
		//获取日期
		String data = cache.getAsString("data"+userId);
		//电话
		phoneNumber = cache.getAsString("Warning_Phone"+userId);
		
		String choiceModeStr=cache.getAsString(KEY_PREFS_MODE+userId);
		if(!TextUtils.isEmpty(choiceModeStr))
		{
			// The cached mode is a decimal string written in `onActivityResult`; without one, week
			// mode remains.
			choiceMode = Integer.parseInt(choiceModeStr);
		}
		
		if(!TextUtils.isEmpty(CheckedFlag))
		{
			// A cached "0" means off; any other non-empty value means on.
			if(CheckedFlag.equals("0"))
			{
				chkBox.setChecked(false);
			}else{
				chkBox.setChecked(true);
				isLastOpen=true;
			}
		}
		if(!TextUtils.isEmpty(time))
		{
			time_Set_Result.setText(time);
		}
		if(!TextUtils.isEmpty(data))
		{
			date_Set_Result.setText(data);
		}
		
		// Fetches the server settings one second after setup. The reply replaces whatever the
		// cache showed.
		date_Set_Result.postDelayed(new Runnable() {
			@Override
			public void run() {
				HttpProtocolFactory.getIns().getUserFortifySet(WarningActivity.this);
			}
		} , 1000);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isChange=true;
		// Ticking shows the time/date rows and hides the prompt; unticking does the reverse.
		if(isChecked){
			layoutRoot.setVisibility(View.VISIBLE);
			tvPrompt.setVisibility(View.GONE);
			isCheckedFlag = 1;
		}else{
			layoutRoot.setVisibility(View.GONE);
			tvPrompt.setVisibility(View.VISIBLE);
			isCheckedFlag = 0;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// -1 is the value of `RESULT_OK`; cancelled pickers change nothing.
		if(resultCode==-1)
		{
			if(requestCode==REQUEST_CODE_GET_TIME)
			{
				String time_set = data.getStringExtra("daySpan");
				time_Set_Result.setText(time_set);
			}
			else if(requestCode==REQUEST_CODE_GET_DATE)
			{
				date_set=data.getStringExtra("choiceData");
				setDateResultText();
				// The mode is read after the text is set and cached at once, so the next `init`
				// reopens in the same mode.
				choiceMode =data.getIntExtra("choiceMode", WarningDataActivity.FLAG_WEEK_MODE);
				cache.put(KEY_PREFS_MODE+userId, String.valueOf(choiceMode));
			}
			else if(requestCode==REQUEST_CODE_GET_PHONENUMBER)
			{
				phoneNumber = data.getStringExtra("phoneNumber");
			}
		}
	}
	
	/**
	 * Collapses exact workday or weekend lists to their short labels; any other answer is shown
	 * verbatim.
	 */
	private void setDateResultText()
	{
		if("周一,周二,周三,周四,周五".equals(date_set))
		{
			date_Set_Result.setText("工作日");
		}else if("周六,周日".equals(date_set)){
			date_Set_Result.setText("周末");
		}
		else{
			date_Set_Result.setText(date_set);
		}
	}

	@Override
	public void UpdateViews(int szCmd, Object resul, Object lParam) {
		switch (szCmd) {
			case ViewMgr.START_WARNING:
				if(resul!=null)
				{
					AddUserFortifySet.Result result = (AddUserFortifySet.Result)resul;
					if(result.res.resultCode==0)
					{
						// The switch state is cached only when the server accepted it. The screen
						// closes on success, on failure and on a null reply alike.
						cache.put("openStatue"+userId, String.valueOf(isCheckedFlag));
					}else{
						ToastUtil.show(this, "网络可能有点问题..");
					}
				}
				finish();
			break;
		case ViewMgr.GET_WARNINGINFO:
			if(resul!=null)
			{
				GetUserFortifySet.Result result = (GetUserFortifySet.Result)resul;
				if(result.res.resultCode==0)
				{
					if(result.data!=null)
					{
						// `openFlag` 0 switches the alarm off and leaves the time and date texts
						// as they were. Any other value restores the full setting.
						if(result.data.openFlag==0)
						{
							chkBox.setChecked(false);
							isCheckedFlag = 0;
						}else{
							isCheckedFlag = 1;
							chkBox.setChecked(true);
							choiceMode=result.data.timeFlag;
							// `timeFlag` 0 is week mode, decoded from `weekpara`. Any other value
							// is date mode, shown as "begin-end", which `onsaveClick` splits by
							// position.
							if(result.data.timeFlag==0)
							{
								if(result.data.weekpara.equals("1111111"))
								{
									date_Set_Result.setText("每天");
								}else if(result.data.weekpara.equals("1000001")){
									date_Set_Result.setText("周末");
								}else if(result.data.weekpara.equals("0111110")){
									date_Set_Result.setText("工作日");
								}else if(!result.data.weekpara.equals("0000000")){
									String[] weekOfDays = new String[]{"周日","周一","周二","周三","周四","周五","周六"};
									char[] weekday = result.data.weekpara.toCharArray();
									
									StringBuffer sb = new StringBuffer();
									
									// Lists Monday through Saturday in order and puts Sunday last.
									// For example, 1100010 becomes 周一,周五,周日. A lone Sunday,
									// 1000000, becomes 周日.
									int i = 1;
									for(;i<weekday.length && weekday[i]!='1';i++);
									if(i<weekday.length)
										sb.append(weekOfDays[i]);
									for(i=i+1;i<weekday.length;i++)
									{
										if(weekday[i]=='1')
										{
											sb.append(",").append(weekOfDays[i]);
										}
									}
									// Sunday goes last; no separator when it is the only day
									if(weekday[0]=='1')
									{
										if(sb.length()==0)
											sb.append(weekOfDays[0]);
										else 
											sb.append(",").append(weekOfDays[0]);
									}
									
									date_Set_Result.setText(sb.toString());
								}else{
									date_Set_Result.setText("永不");
								}
							}else{
								if(!TextUtils.isEmpty(result.data.beginDate) && !TextUtils.isEmpty(result.data.endDate))
								{
									date_Set_Result.setText(result.data.beginDate+"-"+result.data.endDate);
								}
							}
							if(!TextUtils.isEmpty(result.data.beginTime) && !TextUtils.isEmpty(result.data.endTime))
							{
								if(result.data.beginTime.equals("00:00") && result.data.endTime.equals("23:59"))
								{
									time_Set_Result.setText("全天");
								}else{
									// Each time has its '-' characters replaced with '.', so the
									// joined "start-end" text holds a single '-' for `onsaveClick`
									// to split on.
									String sTime = result.data.beginTime.replace("-", ".");
									String eTIme = result.data.endTime.replace("-", ".");
									time_Set_Result.setText(sTime+"-"+eTIme);
								}
							}
							// The server phone is used only when no cached phone was loaded in
							// `init`.
							if(!TextUtils.isEmpty(result.data.mobile) && phoneNumber==null)
							{
								phoneNumber=result.data.mobile;
							}
						}
					}
				}
			}
			break;
		}
	}
}
