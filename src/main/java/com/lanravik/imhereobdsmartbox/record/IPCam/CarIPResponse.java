/*
 * Holds one host address, with its port removed, that answered a recorder check.
 */
package com.lanravik.imhereobdsmartbox.record.IPCam;

/**
 * 探测到的记录仪地址（不含端口）
 */
public class CarIPResponse {
    private String ip;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
