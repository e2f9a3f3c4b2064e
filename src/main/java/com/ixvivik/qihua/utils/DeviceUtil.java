/*
 * Reads device identifiers and build details for the running phone. getUniqueId combines the
 * Android ID with the default IMEI. getDeviceImei tries vendor-specific dual-SIM lookups through
 * reflection before falling back to the standard TelephonyManager call. Each IMEI lookup catches
 * its own exceptions and returns null instead of failing.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DeviceUtil {

    /**
     * 获取默认IMEI号
     */
    public static String getDefaultIMEI(Context context) {
        TelephonyManager tm =
                (TelephonyManager) context.getApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            // getDeviceId requires the phone-state permission; without it the SecurityException is
            // caught and null is returned.
            imei = tm.getDeviceId();
        }catch (SecurityException e){
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 制造设备厂家
     */
    public static String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取设备系统版本
     */
    public static String getDeviceSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        return "" + Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Prefers the IMEI and falls back to the Android ID: with no readable IMEI the result is the
     * Android ID, and if both are empty it is the empty string.
     */
    public static String getUniqueId(Context context) {
        String id1 = getAndroidId(context);
        String id2 = getDefaultIMEI(context);
        id1 = TextUtils.isEmpty(id1) ? "" : id1;
        id2 = TextUtils.isEmpty(id2) ? "" : id2;
        String uniqueId = TextUtils.isEmpty(id2) ? id1 : id2;
        return uniqueId;
    }

    /**
     * Preference order is the MTK dual-SIM IMEI, then the Qualcomm one, then the default IMEI, and
     * finally an empty string, so the result is never null. All three lookups run even when the
     * first one succeeds.
     */
    private static String getDeviceImei(Context context) {
        String imei = getMtkDoubleSimImei(context.getApplicationContext());
        String gtimei = getGaotongDoubleSimImei(context);

        String gdimei = getDefaultIMEI(context);

        if(TextUtils.isEmpty(imei)){
            if(!TextUtils.isEmpty(gtimei)){
                imei = gtimei;
            }else if(!TextUtils.isEmpty(gdimei)){
                imei = gdimei;
            }else {
                imei = "";
            }
        }

        return imei;
    }

    /**
     * 获取双卡手机的IMEI(MTK)
     */
    private static String getMtkDoubleSimImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Reads SIM slot constants from an internal telephony class and invokes the hidden
            // getDeviceIdGemini method for the first slot. On devices without these members the
            // exception is caught and null is returned.
            Class<?> c = Class.forName("com.android.internal.telephony.Phone");
            Field field = c.getField("GEMINI_SIM_1");
            field.setAccessible(true);
            Integer gemini_sim_1 = (Integer) field.get(null);
            field = c.getField("GEMINI_SIM_2");
            field.setAccessible(true);
            Integer gemini_sim_2 = (Integer) field.get(null);
            Method method = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
            imei = (String) method.invoke(tm, gemini_sim_1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }


    /**
     * 获取双卡手机的IMEI（高通）
     */
    private static String getGaotongDoubleSimImei(Context context) {
        String imei = null;
        try {
            //MSimTelephonyManager
            Class<?> c = Class.forName("android.telephony.MSimTelephonyManager");
            Object msm = context.getApplicationContext().
                    getSystemService("phone_msim");

            // Finds getDeviceId(int) on the multi-SIM manager class and calls it for slot 0 on the
            // "phone_msim" service object. A missing class, method or service ends in the catch
            // with a null result.
            Method mtdIMEI = c.getMethod("getDeviceId", new Class[]{int.class});
            imei = (String) mtdIMEI.invoke(msm,0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }
}
