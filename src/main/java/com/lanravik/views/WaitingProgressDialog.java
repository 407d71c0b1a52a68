/*
 * Shows one shared loading dialog after a delay and keeps it up until the last matching dismiss.
 * getIns builds or reuses the singleton. show() either starts a background thread that waits about
 * two seconds and then posts MSG_SHOW to DialogHandle, or shows at once. Each real show raises the
 * static count and each dismiss() lowers it, and only the dismiss that reaches zero closes the
 * window. mbReceiveDestroy is set by that dismiss or when getIns replaces the dialog, and it stops
 * a pending timer so the old dialog is never shown late.
 */
package com.lanravik.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.lanravik.imhereobdsmartbox.R;

import java.lang.ref.WeakReference;

/**@类标签： android
 * @类描述：加载控件显示
  */
public class WaitingProgressDialog extends Dialog
{
	private final String tag = "waitdlg";
	private static WaitingProgressDialog sInstance = null;//全局实例
	private DialogHandle mHandler;
	private Context mContext = null;//上下文
	private long mTimeSlice = 0;//进度条的时间片
	private long mWaitingShowTime = 2000;//进度条显示时间
	private boolean mbReceiveDestroy=false;//是否销毁
	private boolean mWaiting=false;
	
	 public WaitingProgressDialog(Context context, int theme)
	 {
		super(context, theme);
	 }

	/**
	 * Counts shows made through showthis. It is static, so every instance shares it. subReference
	 * stops at zero, so extra dismiss() calls never push it below zero.
	 */
	private static int mReference = 0;
	private int addReference()
	{
		return ++mReference;
	}

	private int subReference()
	{
		if(mReference > 0)
			mReference--;
		return mReference;
	}

	/**
	 * The first call, or a call with a different context while the dialog is not shown, builds the
	 * dialog and stops the old one's timer. Other calls return the same instance and ignore the
	 * new message.
	 */
	public static WaitingProgressDialog getIns(Context context, String strMessage)
	{
		if(sInstance == null || (sInstance.mContext != context && !sInstance.isShowing()))
		{
			if(sInstance != null)
				sInstance.mbReceiveDestroy = true;
			sInstance = new WaitingProgressDialog(context, R.style.WaitingDialog);
			sInstance.setContentView(R.layout.progress_bg);
			sInstance.getWindow().getAttributes().gravity = Gravity.CENTER;
			sInstance.setMessage(strMessage);
			sInstance.mContext = context;
			sInstance.mHandler = new DialogHandle(sInstance);
		}
		return sInstance;
	}
	
	public static void destory()
	{
		if(sInstance != null)
		{
			sInstance.dismiss();
		}
	}

	public int MSG_SHOW = 0x20150717;

	@Override
	public void show()
	{
		// The delayed path runs only for an idle dialog with no live shows. A second show() while
		// the timer is still running, or any show() while the count is positive, displays at once
		// and adds a count.
		if(mWaiting == false && mReference == 0)
		{
			mWaiting = true;
			if(mContext == null)return;
			Thread mythread=new Thread()
			{
				public void run()
				{
					try
					{
						// Adds 200 ms per pass until the total passes the wait time: from 0 it
						// leaves at 2200, after 11 passes (about 2.2 s), and the check below then
						// passes. A dismiss() that sets mbReceiveDestroy ends the loop early, and
						// then nothing is posted.
						while(mbReceiveDestroy == false && mTimeSlice <= mWaitingShowTime)
						{
							mTimeSlice += 200;
							sleep(200);
						}
					}
					catch (Exception e)
					{
						return;
					}
					finally
					{
						if(mTimeSlice > mWaitingShowTime &&
								mbReceiveDestroy == false)
						{
							// DialogHandle's implicit Handler() bound to the Looper of the thread
							// that called getIns, so showthis runs there rather than on this timer
							// thread.
							mHandler.sendEmptyMessage(MSG_SHOW);
						}
						mWaiting = false;
						mTimeSlice = 0;
					}
				}
			};
			mythread.start();
		}
		else
		{
			showthis();
		}
		Log.e(tag, "show waiting dialog" + " and reference = "+mReference);
	}

	/**
	 * Shows nothing when there is no context or the owning Activity is finishing, and releases the
	 * singleton instead. Otherwise it shows the window and counts one reference.
	 */
	private void showthis()
	{
		if(mContext == null)
		{
			destory();
		}
		else if(mContext != null 
			&& mContext instanceof Activity 
			&& ((Activity)mContext).isFinishing())
		{
			destory();
		}
		else
		{
			super.show();
			addReference();
		}   
	}

	public void showOne()
	{
		super.show();
	}

	@Override
	public void dismiss()
	{
		// Only the dismiss that brings the count to zero closes the window, cancels a pending
		// timer and clears the singleton, so the next getIns builds a new dialog.
		if(subReference() == 0)
		{
			if(sInstance != null)
			{
				sInstance.mbReceiveDestroy = true;
			}
			super.dismiss();
			sInstance = null;
		}
		Log.e(tag, "dismiss waiting dialog" + " and reference = "+mReference);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Log.e(tag, "WaitingProgressDialog onStop");
		// Resets the shared count and instance, so the next show() starts from a fresh state.
		mReference = 0;
		sInstance = null;
	}

	public WaitingProgressDialog setMessage(String strMessage)
	{
		TextView tvMsg = (TextView)findViewById(R.id.id_tv_loadingmsg);
		if(tvMsg != null)
		{
			tvMsg.setText(strMessage);
			tvMsg.setTextColor(0xFF535353);
		}
		return this;
	}

	static class DialogHandle extends Handler{

		private WeakReference<WaitingProgressDialog> mOuterActivity;

		public DialogHandle(WaitingProgressDialog activity) {

			mOuterActivity = new WeakReference<WaitingProgressDialog>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if(sInstance != null && msg.what == sInstance.MSG_SHOW)
			{
				sInstance.showthis();
			}
		 }
	}

}
