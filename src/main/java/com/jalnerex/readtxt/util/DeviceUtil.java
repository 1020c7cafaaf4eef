/*
 * Reads device identifiers. IMEI and IMSI are read on demand, while Android ID, serial number and
 * MAC address are cached in static fields once, when the class is first used. The static block
 * goes through MyApplication.getApplication(), so that call must already return the application
 * when any member here is first touched. The MAC lookup tries three sources in turn, with
 * DEFAULT_MAC as their shared not-found value.
 */
package com.jalnerex.readtxt.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalnerex.readtxt.MyApplication;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class DeviceUtil {
    private static String ANDROID_ID;
    private static String SERIAL_NUM;
    private static String MAC;

    static {
        ANDROID_ID=getAndroidId();
        SERIAL_NUM=getSerialNum();
        MAC=getMacAddress();
    }

    /**
     * A compile-time constant, so it already holds its value when the static block above runs.
     */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";
    public static String getImei(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Math.random()*100000000 gives at most eight digits, and the eleven leading zeros pad it.
        // For example, 1234 becomes "000000000001234", whose last eleven characters "00000001234"
        // follow the "46000" prefix.
        String random = "00000000000"+(int)(Math.random()*100000000);
        // Without READ_PHONE_STATE, a generated 16-character value is returned instead of the real
        // one.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "46000"+random.substring(random.length()-11,random.length());
        }
        return tm.getDeviceId();
    }

    public static String getImsi(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String random = "00000000000"+(int)(Math.random()*100000000);
        // Same fallback as in getImei.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "46000"+random.substring(random.length()-11,random.length());
        }
        return tm.getSubscriberId();
    }

    private static String getAndroidId() {
        String ID = Settings.Secure.getString(MyApplication.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ID becomes an empty string.
        if (TextUtils.isEmpty(ID)) {
            ID = "";
        }
        return ID;
    }

    private static String getSerialNum() {
        return Build.SERIAL;
    }

    private static String getMacAddress() {
        String mac = getWifiMac();

        // Each later source is tried only when the one before it returned DEFAULT_MAC.
        if (DEFAULT_MAC.equals(mac)) {
            mac = getMacFromIp();
            if (DEFAULT_MAC.equals(mac)) {
                mac = getMacFromNetwork();
            }
        }
        return mac;
    }

    private static String getWifiMac() {
        WifiManager wm = (WifiManager) MyApplication.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing service, connection info or address maps to DEFAULT_MAC. A found address is
        // returned trimmed.
        if (wm == null) return DEFAULT_MAC;
        WifiInfo wi = wm.getConnectionInfo();
        if (wi == null) return DEFAULT_MAC;

        String mac = wi.getMacAddress();

        if (mac == null) return DEFAULT_MAC;
        if (TextUtils.isEmpty(mac.trim())) return DEFAULT_MAC;
        return mac.trim();
    }

    /**
     * 从设备ip中获取mac地址
     */
    private static String getMacFromIp() {
        InetAddress ip = getIp();
        if (ip == null) return DEFAULT_MAC;

        byte[] b = new byte[0];
        try {
            b = NetworkInterface.getByInetAddress(ip).getHardwareAddress();
        } catch (SocketException e) {
            e.printStackTrace();
            return DEFAULT_MAC;
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; b != null && i < b.length; i++) {
            if (i != 0)  buffer.append(":");
            //将十六进制byte转化为字符串
            String str = Integer.toHexString(b[i] & 0xFF);
            buffer.append(str.length() == 1 ? 0 + str : str);
        }
        return buffer.toString().toUpperCase();
    }

    private static InetAddress getIp() {
        InetAddress ip = null;
        try {
            //列举所有网络接口
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface != null && en_netInterface.hasMoreElements()) {
                //得到每一个网络接口绑定的所有IP
                NetworkInterface ni = en_netInterface.nextElement();
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                //遍历每一个接口绑定的所有IP
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    // Takes the first non-loopback address whose text has no colon, which rules
                    // out IPv6. A non-matching address is reset to null, so an interface with no
                    // match leaves ip null and the outer loop moves on.
                    if (!ip.isLoopbackAddress() && !ip.getHostAddress().contains(":"))
                        break;
                    else
                        ip = null;
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }


    private static String getMacFromNetwork() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is read. If there is none, DEFAULT_MAC is
                // returned.
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) return DEFAULT_MAC;

                    StringBuilder strBuilder = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X on a byte prints its unsigned two-digit hex form, so -85 gives
                        // "AB:". The trailing colon is removed below, and an empty address yields
                        // an empty string.
                        strBuilder.append(String.format("%02X:", b));
                    }

                    if (strBuilder.length() > 0) {
                        strBuilder.deleteCharAt(strBuilder.length() - 1);
                    }

                    return strBuilder.toString();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }
}
