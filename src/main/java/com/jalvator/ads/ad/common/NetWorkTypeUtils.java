/*
 * Classifies the active network as none, wifi, ethernet, a mobile generation or unknown, and gives
 * each class a short text name. getNetworkType reads the active network from ConnectivityManager
 * and, for mobile, maps the radio subtype through getMobileType. getNetworkTypeName only turns
 * that result into its text. Example: a connected mobile network with subtype LTE gives
 * NETWORK_4G, and its name is "4g".
 */
package com.jalvator.ads.ad.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkTypeUtils {

    /**
     * Each constant carries the lowercase text that getTypeName returns.
     */
    public enum NetworkType {
        NETWORK_NO("none"),
        NETWORK_UNKNOWN("unknown"),
        NETWORK_WIFI("wifi"),
        NETWORK_ETHERNET("ethernet"),
        NETWORK_2G("2g"),
        NETWORK_3G("3g"),
        NETWORK_4G("4g"),
        NETWORK_5G("5g");

        private final String typeName;

        NetworkType(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    /**
     * Type of the active network; mobile networks are told apart by their radio subtype.
     */
    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            // Any failure reading the network, including a null manager, gives UNKNOWN, not NO, so
            // callers cannot tell it apart from an unclassified connection.
            return NetworkType.NETWORK_UNKNOWN;
        }
        // A network that exists but is not connected counts as no network.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                // Only mobile networks are split further; wifi and ethernet need no subtype.
                return getMobileType(info.getSubtype());
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    /**
     * Text form of getNetworkType, e.g. "wifi" or "4g".
     */
    public static String getNetworkTypeName(Context context) {
        return getNetworkType(context).getTypeName();
    }

    private static NetworkType getMobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, mobile service carried over wifi, is counted as 4G together with LTE.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.NETWORK_5G;
            // Subtypes not listed, including the unknown subtype, fall through to UNKNOWN.
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
