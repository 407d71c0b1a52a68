/*
 * Holds the 4S shop reply that getServiceInfo's SAX handler fills element by element, for
 * MaintenanceActivity to show.
 */
package com.lanravik.data;

/**
 * The 4S shop serving the terminal. resultCode and msg sit at the top level of the reply, not
 * under res.
 */
public class ServiceInfo {
	/**
	 * Public and written directly by the handler; an element missing from the reply leaves its
	 * field null.
	 */
	public String resultCode;
	public String msg;
	private String sName;
	private String sAddress;
	private String sPhoneNum;
	private String sImgUrl;

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public String getsAddress() {
		return sAddress;
	}

	public void setsAddress(String sAddress) {
		this.sAddress = sAddress;
	}

	public String getsPhoneNum() {
		return sPhoneNum;
	}

	public void setsPhoneNum(String sPhoneNum) {
		this.sPhoneNum = sPhoneNum;
	}

	public String getsImgUrl() {
		return sImgUrl;
	}

	public void setsImgUrl(String sImgUrl) {
		this.sImgUrl = sImgUrl;
	}
}
