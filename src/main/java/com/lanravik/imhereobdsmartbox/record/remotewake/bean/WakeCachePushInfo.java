/*
 * Serializable holder for one wake-status push (media id, status, request sequence), so it can be
 * written to a cache file with FileUtils.writeObjectToFile; toString prints all three fields for
 * logging.
 */
package com.lanravik.imhereobdsmartbox.record.remotewake.bean;

import java.io.Serializable;

/**
 * 唤醒状态推送，缓存在本地文件中并随广播传给远程唤醒页
 */
public class WakeCachePushInfo implements Serializable {

	/**
	 * Kept fixed so cached objects still read back; if it changes, old cache files no longer
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String mediaId;
	private String status;
	private String requestSeq;

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRequestSeq() {
		return requestSeq;
	}

	public void setRequestSeq(String requestSeq) {
		this.requestSeq = requestSeq;
	}

	@Override
	public String toString() {
		return "WakeCachePushInfo [mediaId=" + mediaId + ", status=" + status + ", requestSeq=" + requestSeq + "]";
	}
}
