/*
 * Keeps the alert switches for remind, notification bar, voice and vibrate in memory and persists
 * them through a Preferences opened with a user ID. The inner class is non-static, so its
 * saveSwitch and readSwitch use the outer instance's mPF and key strings. init or
 * getSwitchOnUserOffline must run before getSwitch, saveSwitch or readSwitch, since those two
 * create both the switch object and the store.
 */
package com.lanravik.data;

import com.lanravik.smartboxhost.ProxyApplication;
import com.zenvonex.preferences.Preferences;

public class PushMsgData {
	private StartWarningSwitchData mStartWarnSwitchData;
	private Preferences mPF;
	private String SWITCH_KEY_REMIND ="REMIND_KEY";
	private String SWITCH_KEY_VOICE ="VOICE_KEY";
	private String SWITCH_KEY_SHAKE ="SHAKE_KEY";
	private String SWITCH_KEY_DISPLAY ="DISPLAY_KEY";
	
	/**
	 * All switches start true, the same defaults readSwitch uses when nothing is stored.
	 */
	public class StartWarningSwitchData {
		public boolean bRemind = true;
		public boolean bNotifyBar = true;
		public boolean bVoice = true;
		public boolean bShake = true;
		/**
		 * 是否提醒
		 * @return
		 */
		public boolean isbRemind() {
			return bRemind;
		}
		/**
		 * 设置是否提醒
		 * @param bRemind
		 */
		public void setbRemind(boolean bRemind) {
			this.bRemind = bRemind;
		}
		/**
		 * 是否显示在通知栏
		 * @return
		 */
		public boolean isbNotifyBar() {
			return bNotifyBar;
		}
		/**
		 * 设置是否显示在通知栏
		 * @param bNotifyBar
		 */
		public void setbNotifyBar(boolean bNotifyBar) {
			this.bNotifyBar = bNotifyBar;
		}
		/**
		 * 是否语音播放
		 * @return
		 */
		public boolean isbVoice() {
			return bVoice;
		}
		/**
		 * 设置是否语音播放
		 * @param bVoice
		 */
		public void setbVoice(boolean bVoice) {
			this.bVoice = bVoice;
		}
		/**
		 * 是否震动提醒
		 * @return
		 */
		public boolean isbShake() {
			return bShake;
		}
		/**
		 * 设置是否震动提醒
		 * @param bShake
		 */
		public void setbShake(boolean bShake) {
			this.bShake = bShake;
		}

		/**
		 * Writes all four switches together; bNotifyBar is stored under the DISPLAY key.
		 */
		public void saveSwitch(){
			mPF.saveSpDataBoolean(SWITCH_KEY_DISPLAY, bNotifyBar);
			mPF.saveSpDataBoolean(SWITCH_KEY_REMIND, bRemind);
			mPF.saveSpDataBoolean(SWITCH_KEY_SHAKE, bShake);
			mPF.saveSpDataBoolean(SWITCH_KEY_VOICE, bVoice);
		}

		public void readSwitch(){
			bNotifyBar=mPF.readSpDataBoolean(SWITCH_KEY_DISPLAY, true);
			bRemind=mPF.readSpDataBoolean(SWITCH_KEY_REMIND, true);			
			bShake=mPF.readSpDataBoolean(SWITCH_KEY_SHAKE, true);
			bVoice=mPF.readSpDataBoolean(SWITCH_KEY_VOICE, true);
		}
	}

	private static class PushMsgDataHodler {
		private static PushMsgData pmd = new PushMsgData();
	}

	protected PushMsgData(){}

	public static PushMsgData getIns(){
		return PushMsgDataHodler.pmd;
	}

	/**
	 * Opens the store with the static DataMgr.mUserID as it is at call time, then loads the
	 * switches from it.
	 */
	public void init(){
		mStartWarnSwitchData = new StartWarningSwitchData();
		mPF = new Preferences(ProxyApplication.mAppContext,DataMgr.mUserID);
		mStartWarnSwitchData.readSwitch();
	}

	/**
	 * Uses the last user ID that DataMgr saved instead of the live session, and replaces both the
	 * switch object and the store that later saves will use.
	 */
	public StartWarningSwitchData getSwitchOnUserOffline(){
		mStartWarnSwitchData = new StartWarningSwitchData();
		String lastUserID = DataMgr.getIns().readUserIdFromXml();
		mPF = new Preferences(ProxyApplication.mAppContext,lastUserID);
		mStartWarnSwitchData.readSwitch();
		return mStartWarnSwitchData;
	}
	
	public StartWarningSwitchData getSwitch(){
		return mStartWarnSwitchData;
	}

	public void saveSwitch(){
		mStartWarnSwitchData.saveSwitch();
	}

	public void readSwitch(){
		mStartWarnSwitchData.readSwitch();
	}
	
}
