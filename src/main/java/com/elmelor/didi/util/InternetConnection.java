/*
 * Reads the device's network state: whether the active connection is up, through
 * ConnectivityManager, and the first IPv4 address that is not a loopback address, found by walking
 * every network interface.
 */
package com.elmelor.didi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network state of the device.
 */
public class InternetConnection {

	private static final String TAG = "InternetConnection";

	/**
	 * True when the active network is connected.
	 */
	public static boolean isConnectedToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without the service, the device counts as offline.
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null result means there is no active network, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * The first IPv4 address of the device that is not a loopback address, or "" when it has none.
	 */
	public static String getIpAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// A raw address of 4 bytes is IPv4; IPv6 addresses have 16 bytes and are
					// skipped. The first match in the order the system lists interfaces wins.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// An error leaves the result as the empty string instead of throwing.
			Log.e(TAG, "getIpAddress:" + e.getMessage());
		}
		return "";
	}
}
