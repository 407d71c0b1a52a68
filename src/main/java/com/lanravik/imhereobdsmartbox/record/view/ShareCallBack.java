package com.lanravik.imhereobdsmartbox.record.view;

/**
 * Callback receiving a status code and an accompanying text string.
 */
public interface ShareCallBack {
	void onComplete(int stCode , String his);   // pass the result to caller
}
