/*
 * Wi-Fi helpers that read the current connection from the system WifiManager: checking the
 * connected network name against an expected one, formatting DHCP addresses as dotted strings, and
 * reading the network name and MAC address. A failed name check can open a dialog whose positive
 * button launches the system Wi-Fi settings screen, so checkIsCurrentWifi, showToWifiSettingDialog
 * and toWifiSetting form one chain. The address getters use the application context from
 * MApplication, while the others use the Context passed in, which for the dialog must be able to
 * host an AlertDialog.
 */
package com.calsavex.funmily.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import androidx.appcompat.app.AlertDialog;

import com.aske.idku.R;
import com.calsavex.children.Util;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.utils.LogUtil;
import com.obtazo.library.util.StringUtil;

public final class WifiUtil {

    /**
     * Same as the three-argument check with the alert turned on, so a mismatch shows the settings
     * dialog.
     */
    public static boolean checkIsCurrentWifi(Context ctx, String name ) {
        return checkIsCurrentWifi( ctx, name,true);
    }


    /**
     * Matches by substring rather than equality, so the quotes the system may wrap around the SSID
     * do not matter: "\"Room5\"" contains "Room5". Missing connection info or an empty SSID counts
     * as not connected, and isAlert decides whether that result also prompts the user.
     */
    public static boolean checkIsCurrentWifi(Context ctx, String name ,boolean isAlert) {
        boolean isCurrent = false;
        WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(wifiInfo != null){
            String wssid = wifiInfo.getSSID();
            if(!StringUtil.isEmpty(wssid)){
                if(wssid.contains(name))
                    isCurrent = true;
            }
        }
        if(!isCurrent && isAlert)
            showToWifiSettingDialog(ctx);
        return isCurrent;
    }

    /**
     * Cancel is given a null listener, so it only dismisses the dialog.
     */
    public static void showToWifiSettingDialog(final Context ctx){
        new AlertDialog.Builder(ctx).setTitle(Util.getString(R.string.please_connect_room_wifi))
            .setMessage(Util.getString(R.string.wifi_connected)).setPositiveButton(Util.getString(R.string.go_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toWifiSetting(ctx);
            }
        }).setNegativeButton(Util.getString(R.string.cancel),null).create().show();
    }

    public static void toWifiSetting(Context ctx){
        ctx.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Returns the DHCP server address, not this device's own address; the gateway and the device
     * address are only logged. formatIpAddress reads the int in little-endian byte order, so the
     * lowest byte becomes the first dotted number. Returns null when the system gives no DHCP
     * info.
     */
    public static String getCurrentWifiIp() {
        WifiManager wifiManager = (WifiManager) MApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            String ipServer = Formatter.formatIpAddress(dhcpInfo.serverAddress);
            LogUtil.i("nero","serverAddress:"+ipServer);
            LogUtil.i("nero","gateway:"+Formatter.formatIpAddress(dhcpInfo.gateway));
            LogUtil.i("nero","ipAddress:"+Formatter.formatIpAddress(dhcpInfo.ipAddress));
            return ipServer;
        } else {
            return null;
        }
    }

    /**
     * Returns this device's own address from the same DHCP info, or null when there is none.
     */
    public static String getCurrentWifiPhoneIp() {
        WifiManager wifiManager = (WifiManager) MApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            String ip = Formatter.formatIpAddress(dhcpInfo.ipAddress);
            return ip;
        } else {
            return null;
        }
    }

    public static String getCurrentWifiMask() {
        WifiManager wifiManager = (WifiManager) MApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            String mask = Formatter.formatIpAddress(dhcpInfo.netmask);
            return mask;
        } else {
            return null;
        }
    }

    /**
     * Returns "" rather than null when there is no connection info; otherwise the address comes
     * back from the system unchanged.
     */
    public static String getCurrentWifiMacAddress(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String macAddress = wifiInfo.getMacAddress();
            return macAddress;
        } else {
            return "";
        }
    }

    /**
     * A null SSID gives null but missing connection info gives "", so callers can see two
     * different empty results.
     */
    public static String getCurrentWifiName(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            if (ssid == null) {
                return null;
            }
            // Strip the surrounding quotes the system puts around the SSID
            int len = ssid.length();
            // The length check keeps a lone quote character from counting as both ends; "\"Home\""
            // becomes "Home", while an unquoted name is returned as is.
            if (len > 1 && ssid.charAt(0) == '\"' && ssid.charAt(len - 1) == '\"') {
                return ssid.substring(1, len - 1);
            } else {
                return ssid;
            }
        } else {
            return "";
        }
    }
}
