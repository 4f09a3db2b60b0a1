/*
 * Collects device, SIM, network, locale and hardware facts for the SDK through static helpers that
 * keep no state between calls. Most helpers return null, false or 0 when the context is null, a
 * permission is not granted or a lookup fails. Telephony values come from TelephonyManager, and
 * only after a READ_PHONE_STATE check. Advertising values come from Google Play services by
 * reflection and must be read off the main thread. MAC, CPU and memory values are parsed from
 * files under /sys and /proc, and getMacAddress relies on the private loadAddress, getNetworkType
 * on getNetworkInfo and getLocalLanguage on getLocal.
 */
package com.galnotra.sdk.common.util;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取设备信息的工具.
 */
public final class DeviceUtils {

    /**
     * 获取设备的标识信息，不同的设备获取的内容不一样，有可能是IMEI，有可能是MEID，或者是其它的一些特征值。
     */
    public final static String getDeviceId(Context context) {
        // The checkSelfPermission result is compared with 0, the value of
        // PackageManager.PERMISSION_GRANTED, so TelephonyManager is queried only when
        // READ_PHONE_STATE is granted; otherwise, or with a null context or service, null is
        // returned.
        if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == 0) {
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getDeviceId();
            }
        }
        return null;
    }

    /**
     * 获取Android ID
     * @param context
     * @return Android ID
     */
    public final static String getAndroidId(Context context) {
        if (context == null) {
            return null;
        }
        // The value comes from the secure settings table through the context's ContentResolver, so
        // no telephony permission is needed here.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取Google的广告ID
     * @param context
     * @return Google广告ID
     */
    public final static String getGoogleAdId(Context context) {
        // A thread with no Looper gets null from myLooper, which never equals the main looper, so
        // plain worker threads pass; only a caller on the main thread is rejected, and this check
        // runs before the null-context check.
        Looper l = Looper.myLooper();
        boolean bIsMainThread =  (l == Looper.getMainLooper());
        if (bIsMainThread) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }

        if (context == null) {
            return null;
        }

        String strId = null;
        try {
            // Reflection means there is no compile-time reference to Play services; a missing
            // class or method, or a failing call, is caught, printed, and leaves strId null.
            Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method mtdInfo = advertisingIdClientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            mtdInfo.setAccessible(true);
            // getAdvertisingIdInfo is static, so it is invoked with a null receiver; the returned
            // info object then supplies getId through a second reflective call, and its result is
            // cast to String.
            Object info = mtdInfo.invoke(null, context);
            Class<?> infoClass = info.getClass();
            Method mtdId = infoClass.getDeclaredMethod("getId");
            mtdId.setAccessible(true);
            Object id = mtdId.invoke(info);
            strId = (String)(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strId;
    }

    /**
     * 返回用户是否打开了限制广告追踪功能
     * @param context
     * @return true 用户选择了限制广告追踪, 返回false如果没有选择或是获取失败。
     */
    public final static boolean isLimitAdTrackingEnabled(Context context) {
        // Same main-thread rule as getGoogleAdId: a caller on the main thread gets
        // IllegalStateException even when the context is null.
        Looper l = Looper.myLooper();
        boolean bIsMainThread =  (l == Looper.getMainLooper());
        if (bIsMainThread) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }

        if (context == null) {
            return false;
        }

        boolean bResult = false;
        try {
            Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method mtdInfo = advertisingIdClientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            mtdInfo.setAccessible(true);
            Object info = mtdInfo.invoke(null, context);
            Class<?> infoClass = info.getClass();
            // Follows the same reflective path as getGoogleAdId but reads
            // isLimitAdTrackingEnabled; any failure leaves bResult false, so false means either
            // not limited or not known.
            Method mtdId = infoClass.getDeclaredMethod("isLimitAdTrackingEnabled");
            mtdId.setAccessible(true);
            Object lat = mtdId.invoke(info);
            bResult = (Boolean)(lat);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * 获取SIM卡序列号
     * @param context
     * @return SIM卡序列号
     */
    public final static String getSerialNumber(Context context) {
        // Returns the SIM serial under the same READ_PHONE_STATE guard as getDeviceId.
        if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == 0) {
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getSimSerialNumber();
            }
        }
        return null;
    }

    /**
     * 获取设备运营商
     * @param context
     * @return 设备运营商
     */
    public final static String getDeviceCarrier(Context context) {
        // Returns the registered network operator name under the same permission guard.
        if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == 0) {
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getNetworkOperatorName();
            }
        }
        return null;
    }

    /**
     * Reads the whole sysfs file /sys/class/net/<interfaceName>/address into a string, e.g.
     * "wlan0" reads /sys/class/net/wlan0/address. Any IOException, including a missing file,
     * yields null. The content is returned untrimmed, and callers trim it.
     */
    private final static String loadAddress(String interfaceName) {
        BufferedReader reader = null;
        try {
            String filePath = "/sys/class/net/" + interfaceName + "/address";
            StringBuilder fileData = new StringBuilder(1000);
            reader = new BufferedReader(new FileReader(filePath), 1024);
            char[] buf = new char[1024];
            int numRead = 0;
            while((numRead = reader.read(buf)) != -1){
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
            return fileData.toString();
        } catch (IOException ex) {
            return null;
        } finally {
            // The reader is closed in finally on both the success and the failure path; a close
            // failure is only printed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException exx){
                    exx.printStackTrace();
                }
            }
        }
    }


    /**
     * 获取设备的MAC地址
     * @param context
     * @return 设备MAC地址
     */
    public final static String getMacAddress(Context context) {
        String macSerial = null;
        // Sources are tried in order: wlan0, then eth0, then WifiManager. The first non-null value
        // is trimmed and returned. A file that exists but is empty gives "" and ends the search,
        // and null is returned only when all three sources fail.
        macSerial = loadAddress("wlan0");
        if (macSerial != null) {
            return macSerial.trim();
        }

        macSerial = loadAddress("eth0");
        if (macSerial != null) {
            return macSerial.trim();
        }

        // The WifiManager fallback is used only with a non-null context.
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    macSerial = wifiInfo.getMacAddress();
                    if (macSerial != null) {
                        return macSerial.trim();
                    }
                }
            }
        }

        return macSerial;
    }

    /**
     * 获取设备联网类型
     * @param context
     * @return 设备联网类型
     */
    public final static String getNetworkType(Context context){
        // Returns the type name of the active network, or null when there is no context or no
        // active network.
        NetworkInfo info = getNetworkInfo(context);
        if (info == null) {
            return null;
        }
        return info.getTypeName();
    }

    /**
     * 获取网络状态
     * @param context
     * @return 设备当前网络状态
     */
    public final static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that null passes
        // through to getNetworkType.
        return manager.getActiveNetworkInfo();
    }

    /**
     * 获取SIM卡的IMSI
     * @param context
     * @return 设备IMSI
     */
    public final static String getIMSI(Context context){
        // Reads the IMSI through getSubscriberId after the same READ_PHONE_STATE check as
        // getDeviceId.
        if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == 0) {
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return  tm.getSubscriberId();
        }
        return null;
    }

    /**
     * 获取设备类型，一般是手机或者平板
     * @param context
     * @return 手机或者平板，无法判断时返回null
     */
    public final static String getDeviceType(Context context){
        if (context == null) {
            return null;
        }
        String strDeviceType = null;
        Configuration cfg = context.getResources().getConfiguration();
        // The mask keeps only the size bits of screenLayout. SMALL and NORMAL map to "phone", and
        // LARGE and XLARGE map to "tablet". An undefined size falls to default and leaves null.
        switch (cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                strDeviceType = "phone";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                strDeviceType = "phone";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                strDeviceType = "tablet";
                break;
            default:
                break;
        }
        return strDeviceType;
    }



    /**
     * 获取设备品牌
     * @return 设备品牌
     */
    public final static String getDeviceBrand(){
        return Build.BRAND;
    }

    /**
     * 获取设备型号
     * @return 设备型号
     */
    public final static String getDeviceModel(){
        return Build.MODEL;
    }

    /**
     * 获取系统的Locale配置
     * @param context
     * @return Locale
     */
    public final static Locale getLocal(Context context){
        if (context == null) {
            return null;
        }
        Configuration config = context.getResources().getConfiguration();
        // Reads the primary locale from the resources configuration instead of Locale.getDefault.
        return  config.locale;
    }

    /**
     * 获取本地语言
     * @param context
     * @return 本地语言
     */
    public final static String getLocalLanguage(Context context){
        Locale locale = getLocal(context);
        if (locale == null) {
            return null;
        }
        // getLanguage gives the language code, e.g. "en" for an English locale.
        return locale.getLanguage();
    }

    /**
     * 获取系统版本号
     * @return 系统版本号
     */
    public final static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Uses the long standard-time display name of the default time zone, in the default locale, so
     * daylight saving is not reflected in the name.
     */
    public final static String getTimezoneName() {
        TimeZone tz = TimeZone.getDefault();
        if (tz!= null) {
            return tz.getDisplayName();
        } else {
            return null;
        }
    }



    /**
     * 获取设备的CPU型号
     * @return CPU型号
     */
    public final static String getCPUModel() {
        // Scans /proc/cpuinfo line by line and returns the text after the first line that wholly
        // matches "Hardware : value" or "model name : value", in any letter case. For example,
        // "model name\t: X" yields "X". Null comes back when the file is missing or unreadable, or
        // when neither line appears.
        File cpuinfoFile = new File("/proc/cpuinfo");
        if (!cpuinfoFile.exists()) {
            return null;
        }
        BufferedReader bufReader = null;


        try {
            bufReader = new BufferedReader(new FileReader(cpuinfoFile));
            String ln;
            while ((ln = bufReader.readLine()) != null) {
                String regEx = "[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)";
                Pattern p = Pattern.compile(regEx);
                Matcher matcher = p.matcher(ln);
                boolean rs = matcher.matches();
                if (rs) {
                    return matcher.group(1);
                }

                // "model name" needs exactly one whitespace character between the two words, while
                // the spaces around the colon may be any count, including none.
                regEx = "[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)";
                p = Pattern.compile(regEx);
                matcher = p.matcher(ln);
                rs = matcher.matches();
                if (rs) {
                    return matcher.group(1);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }


        return null;
    }

    /**
     * 获取设备的内存信息
     * @return kB的内存大小
     */
    public final static long getTotalMemorySize() {
        // Returns the MemTotal value in kB from /proc/meminfo. For the line "MemTotal:  3915372
        // kB", the lazy group stops before the space ahead of kB, so "3915372" is parsed to
        // 3915372. The result is 0 when the file is missing or unreadable, has no such line, or
        // the number does not parse.
        File meminfo = new File("/proc/meminfo");
        if (!meminfo.exists()) {
            return 0;
        }
        BufferedReader bufReader = null;


        try {
            bufReader = new BufferedReader(new FileReader(meminfo));
            String ln;

            while ((ln = bufReader.readLine()) != null) {
                String regEx = "[mM][eE][mM][tT][oO][tT][aA][lL]\\s*:\\s*(.*?)\\s*[kK][bB]";
                Pattern p = Pattern.compile(regEx);
                Matcher matcher = p.matcher(ln);
                boolean rs = matcher.matches();
                if (rs) {
                    String strNum = matcher.group(1);
                    return Long.parseLong(strNum);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } finally {
            // The reader is closed whether the scan returned a value, found nothing or threw.
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }

        return 0;
    }

}
