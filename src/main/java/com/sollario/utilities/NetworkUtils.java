/*
 * Tells whether the device is online, whether it is on Wi-Fi or ethernet, and what class of
 * connection it has, all from the active network's capabilities. A private helper looks up those
 * capabilities through ConnectivityManager and returns null when there is no context, no manager
 * or no active network. Each public method takes null to mean no connection (false, or "none").
 * Only the connection class goes further: when the transport is neither Wi-Fi nor ethernet, it
 * asks TelephonyManager for the data network type.
 */
package com.sollario.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

/**
 * The device's connection.
 */
public class NetworkUtils {

    private static NetworkCapabilities capabilities(Context context) {
        if (context == null) return null;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return null;
        Network network = manager.getActiveNetwork();
        // Only the active network is asked about, so a second network the device also holds plays
        // no part in any answer.
        return network == null ? null : manager.getNetworkCapabilities(network);
    }

    /** True when the device has a network connection to the internet. */
    public static boolean isConnected(Context context) {
        NetworkCapabilities capabilities = capabilities(context);
        // An active network that lacks the internet capability counts as not connected.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** True when the connection is Wi-Fi (or ethernet). */
    public static boolean isConnectedWifi(Context context) {
        NetworkCapabilities capabilities = capabilities(context);
        return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    /** The kind of connection: "wifi", "2g", "3g", "4g", "5g", "mobile" or "none". */
    public static String getNetworkClass(Context context) {
        NetworkCapabilities capabilities = capabilities(context);
        if (capabilities == null) return "none";
        // Ethernet is reported as "wifi", so callers can't tell the two apart. Checking this first
        // also means the telephony service is asked only on other transports.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "wifi";
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephony.getDataNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5g";
                // Any type not listed falls through to "mobile", including NETWORK_TYPE_UNKNOWN
                // and any type this switch doesn't name.
                default:
                    return "mobile";
            }
        } catch (SecurityException e) {
            // Reading the network type needs READ_PHONE_STATE
            return "mobile";
        }
    }
}
