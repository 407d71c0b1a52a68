/*
 * Singleton around the system WifiManager, holding the application context. Hotspot state and the
 * mobile data switch are reached by reflection on methods that are not public API. Any failure
 * there is logged and turned into false or no action. Hotspot clients are read by parsing the
 * kernel ARP table text file, optionally keeping only those that answer a probe. The remaining
 * methods pass straight through to WifiManager.
 */
package com.lanravik.imhereobdsmartbox.record.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.imhereobdsmartbox.record.IPCam.ClientScanResult;
import com.lanravik.imhereobdsmartbox.record.utils.LogTool;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机热点、WiFi 和移动数据的管理：
 * M7 记录仪连在手机热点上（客户端取自 ARP 表），M5 记录仪自身是热点、手机连上它。
 */
public class WifiAPManager {
	private static final String TAG = "WifiAPManager";
	private static final String ARP_TABLE = "/proc/net/arp";

	private static WifiAPManager mInstance;

	private final Context mContext;
	private final WifiManager mWifiManager;

	private WifiAPManager(Context context) {
		// Keeps the application context so the singleton does not hold on to an Activity.
		mContext = context.getApplicationContext();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized WifiAPManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WifiAPManager(context);
		}
		return mInstance;
	}

	/**
	 * 手机热点是否打开
	 */
	public boolean isWifiAPEnable() {
		try {
			// Any reflection or invocation failure logs and returns false, so false can also mean
			// the state could not be read.
			Method method = mWifiManager.getClass().getMethod("isWifiApEnabled");
			return (Boolean) method.invoke(mWifiManager);
		} catch (Throwable e) {
			LogTool.e(TAG, "isWifiApEnabled: " + e);
			return false;
		}
	}

	/**
	 * 手机热点上的客户端
	 *
	 * @param onlyReachable 只返回能 ping 通的客户端
	 */
	public ArrayList<ClientScanResult> getClientList(boolean onlyReachable) {
		ArrayList<ClientScanResult> result = new ArrayList<ClientScanResult>();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(ARP_TABLE));
			String line;
			while ((line = br.readLine()) != null) {
				// IP address, HW type, Flags, HW address, Mask, Device
				String[] splitted = line.split(" +");
				// At least 6 fields and a MAC-shaped field 3 are required. This skips the header
				// line: splitting it puts "type" in field 3.
				if (splitted.length >= 6 && splitted[3].matches("..:..:..:..:..:..")) {
					// 只在要求时探测（探测是网络操作）
					boolean isReachable = onlyReachable && InetAddress.getByName(splitted[0]).isReachable(300);
					if (!onlyReachable || isReachable) {
						// Stores IP, MAC and device name; when onlyReachable is false, the
						// reachable flag is always false.
						result.add(new ClientScanResult(splitted[0], splitted[3], splitted[5], isReachable));
					}
				}
			}
		} catch (IOException e) {
			LogTool.e(TAG, "getClientList: " + e);
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * M5 记录仪的地址（设置项 record_m5_camera_host）；手机没有连上任何 WiFi 时为空
	 */
	public String getCameraIp() {
		DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
		// A gateway of 0 means no DHCP lease, so no WiFi connection. Otherwise the fixed host from
		// the resource is returned, whatever network is joined.
		if (dhcpInfo == null || dhcpInfo.gateway == 0) {
			return "";
		}
		return mContext.getString(R.string.record_m5_camera_host);
	}

	public void changeWifiState(boolean enabled) {
		mWifiManager.setWifiEnabled(enabled);
	}

	/**
	 * 打开或关闭移动数据
	 */
	public void changeMobileState(boolean enabled) {
		try {
			ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// setMobileDataEnabled is not public API. If the lookup or call fails it is only
			// logged, and the caller is never told.
			Method method = manager.getClass().getMethod("setMobileDataEnabled", boolean.class);
			method.invoke(manager, enabled);
		} catch (Throwable e) {
			LogTool.e(TAG, "setMobileDataEnabled: " + e);
		}
	}

	public List<WifiConfiguration> getConfiguredNetworks() {
		return mWifiManager.getConfiguredNetworks();
	}

	public boolean enableNetwork(int netId, boolean disableOthers) {
		return mWifiManager.enableNetwork(netId, disableOthers);
	}

	public WifiInfo getWiFiConnectInfo() {
		return mWifiManager.getConnectionInfo();
	}
}
