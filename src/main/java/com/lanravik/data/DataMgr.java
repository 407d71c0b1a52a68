/*
 * Keeps the signed-in user's session in memory and mirrors login, device and service details into
 * preferences storage. The single instance needs init before anything touches mPF or mUserData;
 * init loads the remembered login ID and password into a new UserData. Either logSuccess overload
 * copies the server result into UserData, opens mUserPF with the user ID, saves IDs, records the
 * first terminal and then issues a car info request. Static fields such as mTerminalID and mUserID
 * expose the current session to other classes.
 */
package com.lanravik.data;

import android.content.Context;

import com.lanravik.http_protocol.GetCarInfo;
import com.lanravik.http_protocol.RegistUser;
import com.lanravik.http_protocol.ValidateThirdLogin;
import com.lanravik.http_protocol.loginBaiduCloundNew;
import com.lanravik.smartboxhost.ProxyApplication;
import com.zenvonex.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

public class DataMgr {
	
	/**
	 * Created only in init; the read accessors return null when it or its data part is missing,
	 * but the setters dereference it directly and need init first.
	 */
	private UserData mUserData;
	private ServiceInfo mSI;
	/**
	 * mPF is built from the application context alone and holds the app-wide keys; mUserPF is
	 * built with the user ID at login and stays null until then.
	 */
	private Preferences mPF;
	private Preferences mUserPF;
	private CarData mCD;
	private final static String USER_ID= "USER_ID";
	private final static String LOGIN_ID="LOGIN_ID";
	private final static String LOGIN_KEY="LOGIN_KEY";
	private final static String LOGIN_REMEMBER="LOGIN_REMEMBER";
	private final static String LOCAL_HEAD_IMG_PATH= "Local_Head_Img_path";
	private final static String LOCAL_TIMINALUSERID = "local_timinaluserid";
	private final static String LOCAL_GSMSN= "local_gsmsn";
	private final static String LOCAL_USERID_ALIAS = "local_userid_alias";
	private final static String LOCAL_OPENID_QQ= "openId_qq";
	private final static String LOCAL_OPENID_WEIXIN = "openId_weixin";
	private final static String LOCAL_OPENID_WEIBO = "openId_weibo";
	private final static String LOCAL_LOGIN_TYPE = "login_type";
	
	/**
	 * Static session values filled from login results and terminal info; logoutClearData clears
	 * mTerminalID and mUserID.
	 */
	public static String mTerminalID;
	public static String mUserID;
	public static String mDeviceType;
	public static CarInfoBean mCarInfoBean=new CarInfoBean();
	public static String mDeviceNO;
	 
	/**
	 * Holder idiom: the JVM creates sDataMgr the first time getIns touches this class, giving one
	 * instance without explicit locking.
	 */
	private static class DataMgrHolder {
		private static DataMgr sDataMgr = new DataMgr();
	}

	private DataMgr() {
	}

	public static DataMgr getIns() {
		return DataMgrHolder.sDataMgr;
	}
	
	public CarData getmCD() {
		return mCD;
	}

	public void setmCD(CarData mCD) {
		this.mCD = mCD;
	}
	
	public UserData getUserData() {
		return mUserData;
	}
	
	/**
	 * Reads mUserData's login info directly, so init must have run; true only when remember is set
	 * and both the login ID and the password are non-empty.
	 */
	public boolean isAutoLogin() {
		boolean isRem = mUserData.getLi().getIsRembermPassword();
		return 	isRem && (getLoginID() != null && !getLoginID().equals(""))&&(getPassword() != null&&!getPassword().equals(""));
	}

	public String getLoginID() {
		return mUserData!=null&&mUserData.getData()!=null?mUserData.getData().getSzLoginID():null;
	}
	
	public String getPassword() {
		return iSNullUserData() ? null : mUserData.getData().getSzPassword();
	}
	
	public String getPhoneNum() {
		return iSNullUserData() ? null : mUserData.getData().getSzPhoneNumber();
	}
	
	/**
	 * Returns the previous number to the caller; requires non-null user data.
	 */
	public String setPhoneNum(String newNum) {
		String old = mUserData.getData().getSzPhoneNumber();
		mUserData.getData().setSzPhoneNumber(newNum);
		return old;
	}
	
	public String getHeadImgUrl() {
		return iSNullUserData() ? null : mUserData.getData().getSzHeadImgPath();
	}
	
	public String getHeadImgLocalpath() {
		return iSNullUserData() ? null : mUserData.getData().getSzHeadImgLocalPath();
	}
	
	/**
	 * Always updates memory, but writes to storage only once a login has opened mUserPF, so a path
	 * set before login is not persisted.
	 */
	public void setHeadImgLocalPathAndSave(String local) {
		mUserData.getData().setSzHeadImgLocalPath(local);
		if (mUserPF != null) {
			mUserPF.saveSpDataString(LOCAL_HEAD_IMG_PATH, local);
		}
	}
	
	public String getUserId() {
		return iSNullUserData() ? null : mUserData.getData().getSzUserID();
	}
	
	public String getUserName() {
		return iSNullUserData() ? null : mUserData.getData().getSzUserName();
	}
	
	public String setUserName(String userName) {
		String oldName = getUserName();
		mUserData.getData().setSzUserName(userName);
		return oldName;
	}
	
	public String getEmergencyPhone() {
		return iSNullUserData() ? null : mUserData.getData().getSzEmergencyMobile();
	}
	
	public void setEmergencyPhone(String szEmergencyMobile) {
		mUserData.getData().setSzEmergencyMobile(szEmergencyMobile);
	}

	/**
	 * Keeps the third-party credentials in the login info in memory only; nothing here writes them
	 * to storage.
	 */
	public void setThirdValidateLoginInfo(String appId,String openId,String accessToken,String type){
		mUserData.getLi().setAppId(appId);
		mUserData.getLi().setOpenid(openId);
		mUserData.getLi().setAccessToken(accessToken);
		mUserData.getLi().setType(type);
	}

	/**
	 * Third-party login result: unlike the other overload it also saves the user ID as the login
	 * ID, and it does not set the login-success flag.
	 */
	public void logSuccess(ValidateThirdLogin.Result data){
		mUserData.getData().setSzUserName(data.data.userName);
		mUserData.getData().setSzUserID(data.data.userID);
		mUserID = data.data.userID;
		if("0".equals(data.data.sex)){

		}
		mUserData.getData().setSzSex(data.data.sex);
		mUserData.getData().setSzPhoneNumber(data.data.phoneNumber);
		mUserData.getData().setSzEmergencyMobile(data.data.emergencyMobile);
		mUserData.getData().setSzHeadImgPath(data.data.headImgPath);
		mUserData.getData().setSzAge(data.data.age);
		mUserData.getData().setQqUid(data.data.qqUid);
		mUserData.getData().setWxUid(data.data.wxUid);
		mUserData.getData().setSinaUid(data.data.sinaUid);
		// Opening the user's own Preferences here lets a head image path saved in an earlier
		// session for the same user be restored.
		mUserPF = new Preferences(ProxyApplication.mAppContext,data.data.userID);
		String localImgPath = mUserPF.readSpDataString(LOCAL_HEAD_IMG_PATH, null);
		if (localImgPath!=null) {
			mUserData.getData().setSzHeadImgLocalPath(localImgPath);
		}

		saveLoginId2Xml(mUserID);
		saveUserId2Xml(mUserID);
		saveUserIdAlias2Xml(data.data.userAlias);
		getTeminalByInfo(data.data.timinalInfo);
		getCarInfo();

	}
	/**
	 * Parses comma-separated entries of the form terminalUserId|gsmsn|type|deviceNo, the last part
	 * optional, and takes the first entry whose type passes the check; "a|b|64|n1,c|d|77" picks a,
	 * b, 64 and n1.
	 */
	public void getTeminal(String str){
		if(str!=null&&!str.equals("")){
			String[] val=str.split(",");
			for(String temp:val){
				String[] ids=temp.split("\\|");
				// Accepted types are the listed literals or any type whose second character is 2,
				// such as "12"; the first match ends the scan.
				if("64".equals(ids[2])||"94".equals(ids[2])||ids[2].indexOf("2")==1||"01".equals(ids[2])||"031".equals(ids[2])){
					mTerminalID=ids[0];
					mDeviceType=ids[2];
					if(ids.length>=4){
						mDeviceNO=ids[3];
						saveDeviceNO2Xml(ids[3]);
					}
					saveTiminalUserId2Xml(ids[0]);
					saveGsmsn2Xml(ids[1]);
					saveDeviceType2Xml(ids[2]);
					break;
				}
			}
		}
	}

	/**
	 * Only the first terminal is used; a null or empty list writes empty strings and a zero
	 * service count to storage but leaves the static mTerminalID, mDeviceType and mDeviceNO as
	 * they were.
	 */
	public void getTeminalByInfo(ArrayList<TiminalInfo> timinalInfo){
		if(timinalInfo!=null &&(!(timinalInfo.size()==0))){
			if(timinalInfo.size()>0){
				mTerminalID=timinalInfo.get(0).timinalUserId;
				mDeviceType=timinalInfo.get(0).timinalType;
				mDeviceNO=timinalInfo.get(0).timinalNO;
				saveTiminalUserId2Xml(timinalInfo.get(0).timinalUserId);
				saveGsmsn2Xml(timinalInfo.get(0).timinalSN);
				saveDeviceType2Xml(timinalInfo.get(0).timinalType);
				saveDeviceNO2Xml(timinalInfo.get(0).timinalNO);
				saveDeviceService(timinalInfo.get(0).service);
			}
		}else{
			saveTiminalUserId2Xml("");
			saveGsmsn2Xml("");
			saveDeviceType2Xml("");
			saveDeviceNO2Xml("");
			saveDeviceService(null);
		}
	}
	
	
	public void setLoginIDAndPassword(String loginid, String password) {
		mUserData.getData().setSzLoginID(loginid);
		mUserData.getData().setSzPassword(password);
	}

	public void registerSuccessSaveUserId(RegistUser.Result data){
		mPF.saveSpDataString(USER_ID,data.data.userId);
		mUserData.getData().setSzUserID(data.data.userId);
	}

	/**
	 * Password login result: sets the login-success flag from the result but, unlike the
	 * third-party overload, does not save the login ID.
	 */
	public void logSuccess(loginBaiduCloundNew.Result data){
		mUserData.getData().setSzUserName(data.data.userName);
		mUserData.getData().setSzUserID(data.data.userID);
		mUserID = data.data.userID;
		if("0".equals(data.data.sex)){

		}
		mUserData.getData().setSzSex(data.data.sex);
		mUserData.getData().setSzPhoneNumber(data.data.phoneNumber);
		mUserData.getData().setSzEmergencyMobile(data.data.emergencyMobile);
		mUserData.getData().setSzHeadImgPath(data.data.headImgPath);
		mUserData.getData().setSzAge(data.data.age);
		mUserData.getLi().setLoginSuccess(data.bLoginSuccuss);
		mUserData.getData().setQqUid(data.data.qqUid);
		mUserData.getData().setWxUid(data.data.wxUid);
		mUserData.getData().setSinaUid(data.data.sinaUid);
		mUserPF = new Preferences(ProxyApplication.mAppContext,data.data.userID);
		String localImgPath = mUserPF.readSpDataString(LOCAL_HEAD_IMG_PATH, null);
		if (localImgPath!=null) {
			mUserData.getData().setSzHeadImgLocalPath(localImgPath);
		}

		saveUserId2Xml(mUserID);
		saveUserIdAlias2Xml(data.data.userAlias);
		getTeminalByInfo(data.data.timinalInfo);
		getCarInfo();

	}

	/**
	 * A new GetCarInfo is built and asked for data on each login; nothing here keeps the request
	 * object.
	 */
	private void getCarInfo(){
		GetCarInfo demoInfo = new GetCarInfo();
		demoInfo.getData();
	}

	/**
	 * Guards init so repeated calls keep the existing session instead of rebuilding it from
	 * storage.
	 */
	private boolean mHasInit = false;
	public void init(Context context) {
		if (!mHasInit) {
			mHasInit =true;
			mPF = new Preferences(ProxyApplication.mAppContext);
			mSI = new ServiceInfo();
			mUserData = new UserData();
			
			boolean isRemember = readLoginRememberFromXml();
			mUserData.getLi().setIsRembermPassword(isRemember);
			
			// The stored login ID and password are loaded only as a pair; if either is empty,
			// neither goes into UserData, so isAutoLogin stays false.
			String szLoginID = readLoginIdFromXml();
			if ((szLoginID!=null && !szLoginID.equals("")))
			{
				String szPassword = readLoginPwdFromXml();
				if( (szPassword!=null && !szPassword.equals(""))) {
					mUserData.getData().setSzLoginID(szLoginID);
					mUserData.getData().setSzPassword(szPassword);
				}	
			}
		}
	}

	public UserData setUserData(UserData user){
		return user;
	}

	public void setUserLi(String baiduUserid,String channelId){
		if(!iSNullUserData()){
			mUserData.getLi().setChannelId(channelId);
			mUserData.getLi().setUserAppId(baiduUserid);
		}
	}

	/**
	 * A number counts as bound only when it is longer than two characters; empty or very short
	 * values read as unbound.
	 */
	public boolean isBindPhoneNum() {
		if(iSNullUserData()){
			return false;
		}
		if((mUserData.getData().getSzPhoneNumber()!=null)&&(mUserData.getData().getSzPhoneNumber().length()>2)){
			return true;
		}
		return false;
	}
	
	
	
	public void saveUserIdAlias2Xml(String userid_alias) {
		mPF.saveSpDataString(LOCAL_USERID_ALIAS, userid_alias);
	}
	
	public String readUserIdAlias2Xml(){
		return mPF.readSpDataString(LOCAL_USERID_ALIAS, "");
	}
	
	public void saveTiminalUserId2Xml(String timinaluserid) {
		mPF.saveSpDataString(LOCAL_TIMINALUSERID, timinaluserid);
	}
	
	public void saveGsmsn2Xml(String gsmsn) {
		mPF.saveSpDataString(LOCAL_GSMSN, gsmsn);
	}
	
	public String readTiminalUserId2Xml(){
		return mPF.readSpDataString(LOCAL_TIMINALUSERID, "");
	}
	
	public String readGsmsn2Xml(){
		return mPF.readSpDataString(LOCAL_GSMSN, "");
	}
	
	public void saveUserId2Xml(String userid) {
		mPF.saveSpDataString(USER_ID, userid);
	}

	/**
	 * Services are stored as a count under Service_Size plus one entry per index, Service_0,
	 * Service_1 and so on; null or empty writes a count of 0, and old indexed entries stay behind
	 * but are no longer read, since the count bounds readDeviceService.
	 */
	public void saveDeviceService(ArrayList<String> list){
		mPF.saveSpDataInt("Service_Size",0);
		if((list!=null)&&(list.size()!=0)){
			mPF.saveSpDataInt("Service_Size",list.size());
			for(int i=0;i<list.size();i++){
				mPF.saveSpDataString("Service_"+i,list.get(i));
			}
		}else{
			mPF.saveSpDataInt("Service_Size",0);
		}

	}

	/**
	 * Reads back Service_Size entries; an indexed entry missing despite the count comes back as an
	 * empty string rather than being skipped.
	 */
	public List readDeviceService(){
		List<String> list=new ArrayList<String>();
		int size=mPF.readSpDataInt("Service_Size",0);
		for(int i=0;i<size;i++ ){
			String str=mPF.readSpDataString("Service_"+i,"");
			list.add(str);
		}
		return list;
	}
	
	public void saveDeviceType2Xml(String deviceType) {
		mPF.saveSpDataString("deviceType", deviceType);
	}
	
	public String readdeviceType2Xml(){
		return mPF.readSpDataString("deviceType", "");
	}

	public void saveDeviceNO2Xml(String deviceNO) {
		mPF.saveSpDataString("deviceNO", deviceNO);
	}
	
	public String readdeviceNO2Xml(){
		return mPF.readSpDataString("deviceNO", "");
	}

	public void saveBaiduChannelID2Xml(String deviceNO) {
		mPF.saveSpDataString("bdChannelID", deviceNO);
	}
	
	public String readBaiduChannelID2Xml(){
		return mPF.readSpDataString("bdChannelID", "");
	}

	public void saveBaiduUserID2Xml(String deviceNO) {
		mPF.saveSpDataString("bdUserID", deviceNO);
	}
	
	public String readBaiduUserID2Xml(){
		return mPF.readSpDataString("bdUserID", "");
	}
	
	/**
	 * Returns null before init and an empty string when nothing has been saved.
	 */
	public String readUserIdFromXml() {
		return mPF==null?null:mPF.readSpDataString(DataMgr.USER_ID, "");
	}
	
	public void saveLoginId2Xml(String logid) {
		mPF.saveSpDataString(LOGIN_ID, logid);
	}
	
	public String readLoginIdFromXml() {
		return mPF==null?null:mPF.readSpDataString(LOGIN_ID, "");
	}
	
	public String readLoginPwdFromXml() {
		return mPF==null?null:mPF.readSpDataString(LOGIN_KEY, "");
	}
	
	/**
	 * Defaults to true, so with nothing stored the password counts as remembered.
	 */
	public boolean readLoginRememberFromXml() {
		return mPF.readSpDataBoolean(LOGIN_REMEMBER, true);
	}
	
	public void saveLoginPwd2Xml(String pwd) {
		mPF.saveSpDataString(LOGIN_KEY, pwd);
	}
	
	public void saveLoginRemember2Xml(boolean re) {
		mPF.saveSpDataBoolean(LOGIN_REMEMBER, re);
	}

	public void setServiceInfo(ServiceInfo si) {
		if (si != null) {
			mSI = si;
		}
	}
	
	public ServiceInfo getServiceInfo() {
		return mSI;
	}
	
	public String readLoginType2Xml(){
		return mPF.readSpDataString(LOCAL_LOGIN_TYPE, "");
	}
	
	/**
	 * Clears the stored password, terminal ID, GSM serial, alias and service list, and blanks the
	 * in-memory contact fields; the stored login ID, user ID and remember flag are kept. Needs
	 * UserData to exist, as the setters dereference it.
	 */
	public void logoutClearData(){
		String password=DataMgr.getIns().getPassword();
		DataMgr.getIns().setUserData(null);
		DataMgr.getIns().saveLoginPwd2Xml("");
		DataMgr.getIns().saveGsmsn2Xml("");
		mTerminalID=null;
		mUserID=null;
		DataMgr.getIns().saveTiminalUserId2Xml("");
		DataMgr.getIns().saveUserIdAlias2Xml("");
		DataMgr.getIns().setEmergencyPhone("");
		DataMgr.getIns().setHeadImgLocalPathAndSave("");
		DataMgr.getIns().setPhoneNum("");
		DataMgr.getIns().setUserName("");
		DataMgr.getIns().saveDeviceService(null);
		if(!iSNullUserData()){
			mUserData.getData().setSzUserName("");
			mUserData.getData().setSzPassword("");

		}

	}
	
	/**
	 * True when UserData or its data part is missing; the read accessors use it to return null
	 * instead of throwing.
	 */
	private boolean iSNullUserData(){
		if(mUserData==null || mUserData.getData()==null){
			return true;
		}else{
			return false;
		}
	}
}
