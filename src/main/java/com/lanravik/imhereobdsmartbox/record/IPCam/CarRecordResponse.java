/*
 * A plain holder for a response's retmsg text, read and set through accessors.
 */
package com.lanravik.imhereobdsmartbox.record.IPCam;

public class CarRecordResponse {
    private String retmsg;

    public String getRetmsg() {
        return retmsg;
    }

    public void setRetmsg(String retmsg) {
        this.retmsg = retmsg;
    }
}
