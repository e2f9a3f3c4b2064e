/*
 * Classifies the active connection through the connectivity service. WiFi is checked first, then
 * mobile subtypes are grouped into generations.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixvivik.qihua.QIhuaAPP;

/**
 * Kind of the active connection: "WiFi", "4G", "3G", "2G", or "未知" when there is none or it
 * is not recognised.
 */
public class NetWorkUtil {

	public String getCurrentNetworkType() {
		// Reaches the service through the application instance, so callers need no Activity
		// context.
		ConnectivityManager manager = (ConnectivityManager) QIhuaAPP.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service, no active network and a network that is not connected all give the
		// unknown answer.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "未知";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WiFi";
		}
		// Connected networks that are neither WiFi nor mobile are reported as unknown.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "未知";
		}
		// The mobile subtype picks the generation label. Subtypes not listed here, including
		// NETWORK_TYPE_UNKNOWN, give the unknown answer.
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
			case TelephonyManager.NETWORK_TYPE_NR:
				return "4G";
			default:
				return "未知";
		}
	}
}
