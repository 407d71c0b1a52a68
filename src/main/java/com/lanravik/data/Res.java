/*
 * Holds a result code and a message as plain strings, each with its own getter and setter.
 */
package com.lanravik.data;

public class Res {
	
	public String resultCode;
	public String msg;

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}


}
