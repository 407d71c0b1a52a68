/*
 * Holds a push's media id, status and sequence; with no setters, its private fields are filled
 * only reflectively, as by a JSON parser.
 */
package com.lanravik.imhereobdsmartbox.record.remotewake.bean;

/**
 * 极光推送 "wakestatus" 消息的 custom_content
 */
public class WakePushInfo {
	private String mediaId;
	private String status;
	private String seq;

	public String getMediaId() {
		return mediaId;
	}

	public String getStatus() {
		return status;
	}

	public String getSeq() {
		return seq;
	}
}
