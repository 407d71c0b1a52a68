/*
 * Holder with two public fields: result status and file list.
 */
package com.lanravik.imhereobdsmartbox.record.remotewake.bean;

import com.lanravik.data.Res;

import java.util.List;

/**
 * 媒体文件列表接口的返回：{"res":{"resultCode","msg"},"data":[文件…]}
 */
public class WakeResResult {
	public Res res;
	public List<WakeFileInfoVo> data;
}
