/*
 * Bundles a server result, a user profile, login session details and a completed profile into one
 * holder. data, loginInfo and completeUser start as empty objects, so their getters return
 * non-null until a setter passes null, while res stays null until setRes is called. The nested
 * classes are plain field holders whose accessors each read or write a single field.
 */
package com.lanravik.data;

import com.lidroid.xutils.db.annotation.Transient;
import com.zenvonex.tools.NotHttpParam;

public class UserData {
	
	/**
	 * Null until setRes is called, so callers must check it before reading resultCode or msg.
	 */
	public Res res;
	/**
	 * Created along with each holder, so getData().setSzUserName(...) works on a fresh UserData
	 * without calling setData first.
	 */
	public UserInfo data = new UserInfo();
	public LoginInfo loginInfo = new LoginInfo();
	public CompleteUserInfo completeUser = new CompleteUserInfo();
	
	/**
	 * Returns whatever setRes stored, or null.
	 */
	public Res getRes() {
		return res;
	}

	public void setRes(Res res) {
		this.res = res;
	}

	public UserInfo getData() {
		return data;
	}

	public void setData(UserInfo data) {
		this.data = data;
	}

	public LoginInfo getLi() {
		return loginInfo;
	}

	public void setLi(LoginInfo li) {
		this.loginInfo = li;
	}
	
	/**
	 * Returns the completeUser field; the accessor name differs from the field name.
	 */
	public CompleteUserInfo getCompleteUserInfo() {
		return completeUser;
	}

	public void setCompleteUserInfo(CompleteUserInfo completeUserInfo) {
		this.completeUser = completeUserInfo;
	}

	/**
	 * Fields are package-private, so code outside com.lanravik.data reaches them only through these
	 * accessors.
	 */
	public static class CompleteUserInfo {
		String nickName;
		String userPhoto;
		String carId;
		String carNumber;
		String userId;
		String sex;

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getUserPhoto() {
			return userPhoto;
		}

		public void setUserPhoto(String userPhoto) {
			this.userPhoto = userPhoto;
		}

		public String getCarId() {
			return carId;
		}

		public void setCarId(String carId) {
			this.carId = carId;
		}

		public String getCarNumber() {
			return carNumber;
		}

		public void setCarNumber(String carNumber) {
			this.carNumber = carNumber;
		}

		/**
		 * Lists all six fields in declaration order.
		 */
		@Override
		public String toString() {
			return "CompleteUserInfo [nickName=" + nickName + ", userPhoto="
					+ userPhoto + ", carId=" + carId + ", carNumber="
					+ carNumber + ", userId=" + userId + ", sex=" + sex + "]";
		}
	}

	/**
	 * Fields are public, so they can be read or written directly as well as through the accessors
	 * below.
	 */
	public static class LoginInfo {
		public String appId;
		public String openid;
		public String accessToken;
		public String type;
		public String logType;
		public String channelId;
		public String userAppId;
		public String appType;
		/**
		 * Written by both setRembermPassword and setIsRembermPassword; read by
		 * getIsRembermPassword.
		 */
		public boolean isRembermPassword;
		/**
		 * Starts false for a new instance until setLoginSuccess(true) is called.
		 */
		public boolean isLoginSuccess = false;

		/**
		 * The method and the field share the name isLoginSuccess, which Java allows because fields
		 * and methods live in separate namespaces.
		 */
		public boolean isLoginSuccess() {
			return isLoginSuccess;
		}

		public void setLoginSuccess(boolean isLoginSuccess) {
			this.isLoginSuccess = isLoginSuccess;
		}

		/**
		 * Has the same effect as setIsRembermPassword below.
		 */
		public void setRembermPassword(boolean isRembermPassword) {
			this.isRembermPassword = isRembermPassword;
		}

		public String getLogType() {
			return logType;
		}

		public void setLogType(String logType) {
			this.logType = logType;
		}

		public String getChannelId() {
			return channelId;
		}

		public void setChannelId(String channelId) {
			this.channelId = channelId;
		}

		public String getUserAppId() {
			return userAppId;
		}

		public void setUserAppId(String userAppId) {
			this.userAppId = userAppId;
		}

		public String getAppType() {
			return appType;
		}

		public void setAppType(String appType) {
			this.appType = appType;
		}

		public boolean getIsRembermPassword() {
			return isRembermPassword;
		}

		public void setIsRembermPassword(boolean isRembermPassword) {
			this.isRembermPassword = isRembermPassword;
		}

		public String getAppId() {
			return appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public String getOpenid() {
			return openid;
		}

		public void setOpenid(String openid) {
			this.openid = openid;
		}

		public String getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		/**
		 * Lists all ten fields in declaration order.
		 */
		@Override
		public String toString() {
			return "LoginInfo [appId=" + appId + ", openid=" + openid
					+ ", accessToken=" + accessToken + ", type=" + type
					+ ", logType=" + logType + ", channelId=" + channelId
					+ ", userAppId=" + userAppId + ", appType=" + appType
					+ ", isRembermPassword=" + isRembermPassword
					+ ", isLoginSuccess=" + isLoginSuccess + "]";
		}
	}

	/**
	 * The Sz-prefixed accessors map onto fields without the prefix (getSzUserName reads userName,
	 * getSzSex reads sex, and so on), except szHeadImgLocalPath and szLoginID, whose fields keep
	 * it.
	 */
	public static class UserInfo {
		/**
		 * Read and written by two accessor pairs, getSzUserID/setSzUserID and getUserId/setUserId,
		 * so either pair sees the other's writes.
		 */
		String userId;
		String userName;
		String passWord;
		String sex;
		String phoneNumber;
		String emergencyMobile;
		String headImgPath;
		@NotHttpParam
		String szHeadImgLocalPath;
		@Transient
		String age;
		@NotHttpParam
		String szLoginID;
		String carId;
		String qqUid;
		String sinaUid;
		String wxUid;

		public String getQqUid() {
			return qqUid;
		}

		public void setQqUid(String qqUid) {
			this.qqUid = qqUid;
		}

		public String getSinaUid() {
			return sinaUid;
		}

		public void setSinaUid(String sinaUid) {
			this.sinaUid = sinaUid;
		}

		public String getWxUid() {
			return wxUid;
		}

		public void setWxUid(String wxUid) {
			this.wxUid = wxUid;
		}

		public String getCarId() {
			return carId;
		}

		public void setCarId(String carId) {
			this.carId = carId;
		}

		public String getSzLoginID() {
			return szLoginID;
		}

		public void setSzLoginID(String szLoginID) {
			this.szLoginID = szLoginID;
		}

		/**
		 * Reads the same field as getUserId below.
		 */
		public String getSzUserID() {
			return userId;
		}

		/**
		 * Writes userId, the same field that setUserId writes.
		 */
		public void setSzUserID(String szUserID) {
			this.userId = szUserID;
		}

		public String getSzUserName() {
			return userName;
		}

		public void setSzUserName(String szUserName) {
			this.userName = szUserName;
		}

		public String getSzSex() {
			return sex;
		}

		public void setSzSex(String szSex) {
			this.sex = szSex;
		}

		public String getSzEmergencyMobile() {
			return emergencyMobile;
		}

		public void setSzEmergencyMobile(String szEmergencyMobile) {
			this.emergencyMobile = szEmergencyMobile;
		}

		public String getSzPhoneNumber() {
			return phoneNumber;
		}

		public void setSzPhoneNumber(String szPhoneNumber) {
			this.phoneNumber = szPhoneNumber;
		}

		public String getSzPassword() {
			return passWord;
		}

		public void setSzPassword(String szPassword) {
			this.passWord = szPassword;
		}

		public String getSzHeadImgPath() {
			return headImgPath;
		}

		public void setSzHeadImgPath(String szHeadImgPath) {
			this.headImgPath = szHeadImgPath;
		}

		public String getSzHeadImgLocalPath() {
			return szHeadImgLocalPath;
		}

		public void setSzHeadImgLocalPath(String szHeadImgLocalPath) {
			this.szHeadImgLocalPath = szHeadImgLocalPath;
		}

		public String getSzAge() {
			return age;
		}

		public void setSzAge(String szAge) {
			this.age = szAge;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		/**
		 * Builds the string from every field of UserInfo in declaration order.
		 */
		@Override
		public String toString() {
			return "UserInfo [userId=" + userId + ", userName=" + userName
					+ ", passWord=" + passWord + ", sex=" + sex
					+ ", phoneNumber=" + phoneNumber + ", emergencyMobile="
					+ emergencyMobile + ", headImgPath=" + headImgPath
					+ ", szHeadImgLocalPath=" + szHeadImgLocalPath + ", age="
					+ age + ", szLoginID=" + szLoginID + ", carId=" + carId
					+ ", qqUid=" + qqUid + ", sinaUid=" + sinaUid + ", wxUid="
					+ wxUid + "]";
		}
	}

}
