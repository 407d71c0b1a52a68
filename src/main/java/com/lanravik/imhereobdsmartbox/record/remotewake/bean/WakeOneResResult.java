/*
 * Holder with two public fields: result status and one file.
 */
package com.lanravik.imhereobdsmartbox.record.remotewake.bean;

import com.lanravik.data.Res;

/**
 * 单个媒体文件接口的返回：{"res":{"resultCode","msg"},"data":{文件}}
 */
public class WakeOneResResult {
	public Res res;
	public WakeFileInfoVo data;
}
