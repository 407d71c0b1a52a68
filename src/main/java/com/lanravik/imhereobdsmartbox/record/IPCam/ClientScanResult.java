/*
 * Immutable record of one network client: its IP address, hardware address, device name and
 * reachability flag are fixed in the constructor and exposed only through getters.
 */
package com.lanravik.imhereobdsmartbox.record.IPCam;

/**
 * 手机热点上的一个客户端（来自 ARP 表）
 */
public class ClientScanResult {
    private String ipAddr;
    private String hwAddr;
    private String device;
    private boolean isReachable;

    public ClientScanResult(String ipAddr, String hwAddr, String device, boolean isReachable) {
        this.ipAddr = ipAddr;
        this.hwAddr = hwAddr;
        this.device = device;
        this.isReachable = isReachable;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public String getHwAddr() {
        return hwAddr;
    }

    public String getDevice() {
        return device;
    }

    public boolean isReachable() {
        return isReachable;
    }
}
