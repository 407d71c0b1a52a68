package com.lanravik.imhereobdsmartbox.record.constant;

/**
 * Holds only the one descriptor string and no other state.
 */
public class ShareConstants {
	// descriptor 是 umeng 的这个模块的描述符号
	public static final String DESCRIPTOR = "com.umeng.share";
}
