package com.lanravik.callback;

/**
 * Implementers get the request type with untyped params and extra, so they must cast both
 * according to that type.
 */
public interface BaseViewCallBack {
	/**
	 * update data
	 * @param requestType 
	 * @param params
	 */
	void UpdateViews(int requestType,Object params,Object extra);
}
