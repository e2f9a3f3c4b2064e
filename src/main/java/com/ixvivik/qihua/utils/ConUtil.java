/*
 * Static helpers for an Android app, grouped loosely: connectivity checks with a call-or-settings
 * fallback, soft keyboard control, string and date formatting, bitmap decoding, recoloring and
 * saving, sharing files through system intents, and opening settings or other apps' screens. No
 * fields are kept, so each method works only from its arguments, the system services it fetches
 * from the given Context, and the file system. A few methods chain: isShowDialog shows the call
 * dialog when isConn fails, getActivitySnapshot and savePictureBitmap call requestScanFile after
 * writing, and shareActivitySnapshot passes the snapshot path to sendImgTo. Methods that show
 * dialogs, toasts or start activities need a Context that can do so, usually an Activity, and are
 * called on the UI thread.
 */
package com.ixvivik.qihua.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConUtil {

    /**
     * Scans the running processes for the first one whose name equals this package and returns
     * true when its importance is anything other than IMPORTANCE_FOREGROUND, so
     * visible-but-not-focused or service states also count as background. If no process with this
     * package name is listed, the method returns false and treats the app as foreground.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                MLog.i("mmm","此appimportace =" + appProcess.importance + ",context.getClass().getName()=" + context.getClass().getName());
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    MLog.i("mmm","处于后台" + appProcess.processName);
                    return true;
                } else {
                    MLog.i("mmm","处于前台" + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }


    /**
     * Returns true when isConn reports an available network; otherwise it shows the call dialog
     * for the given number before returning false, so the caller only needs to act on true.
     */
    public static boolean isShowDialog(final Context context,String phone) {
        if (isConn(context)) {
            return true;
        } else {
            showDialog(context,phone);
            return false;
        }
    }


    /**
     * The dialog is shown before its window is configured: setContentView is applied to the window
     * of the already-shown AlertDialog, replacing its default layout with the inflated
     * network_dialog_item view, and the buttons are looked up in that view.
     */
    private static void showDialog(final Context mContext,final String phone) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.network_dialog_item, null, false);
        Window window = alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets views inside the dialog take the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(mView);
        Button cancelBtn = (Button) mView.findViewById(R.id.network_dialog_item_cancleBtn);
        Button sureBtn = (Button) mView.findViewById(R.id.network_dialog_item_sureBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_CALL dials directly instead of opening the dialer, so the call is placed
                // only if the app holds the CALL_PHONE permission; the dialog closes after the
                // activity is started.
                Uri uri=Uri.parse("tel:" + phone);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);

                mContext.startActivity(intent);
                alertDialog.cancel();

            }
        });

    }


    /**
     * Returns true as soon as find() meets any single character in the range U+4E00 to U+9FA5
     * anywhere in the string; for example "abc一" is true and "abc" is false. A null string throws
     * when the matcher is created.
     */
    public static boolean isContainsChinese(String str) {
        String regEx = "[\u4e00-\u9fa5]";
        Pattern pat = Pattern.compile(regEx);
        Matcher matcher = pat.matcher(str);
        return matcher.find();

    }


    /**
     * Above SDK 10 the public ACTION_WIRELESS_SETTINGS action is used; older versions target a
     * wireless settings component by explicit class name. Any exception from either path triggers
     * one retry with the main settings component, and a failure of that retry is silently ignored,
     * so the method never throws.
     */
    public static void intoNetWork(Context paramContext) {
        try {
            if (Build.VERSION.SDK_INT > 10) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                paramContext.startActivity(intent);
            } else {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                intent.setComponent(comp);
                intent.setAction("android.intent.action.VIEW");
                paramContext.startActivity(intent);

            }
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings");
                intent.setComponent(comp);
                intent.setAction("android.intent.action.VIEW");
                paramContext.startActivity(intent);
            } catch (Exception e2) {

            }

        }
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it reports
     * the active network's isAvailable flag. getActiveNetworkInfo is queried twice, once for the
     * null check and once for the value.
     */
    public static boolean isConn(Context paramContext) {
        if (paramContext != null) {
            ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (localConnectivityManager.getActiveNetworkInfo() != null) {
                return localConnectivityManager.getActiveNetworkInfo().isAvailable();
            }
        }
        return false;
    }

    /**
     * Mobile networks are described by their subtype through the int overload, Wi-Fi returns
     * "WIFI", and every other case (null context or manager, no active network, or any other
     * network type) falls through to the int overload with NETWORK_TYPE_UNKNOWN.
     */
    public static String getNetworkTypeName(Context paramContext) {

        if (paramContext != null) {
            ConnectivityManager manager = (ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null) {
                    int type = info.getType();
                    if (type == ConnectivityManager.TYPE_MOBILE) {
                        return getNetworkTypeName(info.getSubtype());
                    } else if (type == ConnectivityManager.TYPE_WIFI) {
                        return "WIFI";
                    }
                }
            }
        }
        return getNetworkTypeName(TelephonyManager.NETWORK_TYPE_UNKNOWN);
    }

    /**
     * Maps the integer codes listed in the switch to their display names; any code not listed,
     * including NETWORK_TYPE_UNKNOWN which is 0, returns "UNKNOWN". For example 13 gives "LTE" and
     * 0 gives "UNKNOWN".
     */
    public static String getNetworkTypeName(int paramInt) {
        switch (paramInt) {
            case 1:
                return "GPRS";
            case 2:
                return "EDGE";
            case 3:
                return "UMTS";
            case 8:
                return "HSDPA";
            case 9:
                return "HSUPA";
            case 10:
                return "HSPA";
            case 4:
                return "CDMA";
            case 7:
                return "CDMA - 1xRTT";
            case 5:
                return "CDMA - EvDo rev. 0";
            case 6:
                return "CDMA - EvDo rev. A";
            case 12:
                return "CDMA - EvDo rev. B";
            case 14:
                return "CDMA - eHRPD";
            case 11:
                return "iDEN";
            case 13:
                return "LTE";
            case 15:
                return "HSPA+";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view; the view must be attached,
     * since its window token identifies the target window.
     */
    public static void hideKeyBoard(Context c, View view) {
        InputMethodManager manager = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * SHOW_FORCED keeps the keyboard open until it is explicitly hidden, rather than letting it
     * close when the user leaves the view.
     */
    public static void showKeyBoard(Context c, View view) {
        InputMethodManager manager = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Treats null, the empty string and whitespace-only strings alike: " \t" returns true, " a "
     * returns false.
     */
    public static boolean isEmpty(String text) {
        if (text == null)
            return true;
        if (text.length() == 0) {
            return true;
        } else if (text.trim().length() == 0) {

            return true;
        }


        return false;
    }


    /**
     * Crops the centered square of the source whose side is the shorter edge, then paints it
     * through a filled circle. For a 300x200 bitmap, rec is 200 and the source rectangle is (50,
     * 0, 250, 200); for 200x300 it is (0, 50, 200, 250).
     */
    public static Bitmap toRoundCorner(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int rec = (w < h) ? w : h;
        Bitmap output = null;

        Rect sTargeRect = null;

        // Centered square crop of the source
        if (w > h) {
            sTargeRect = new Rect((w - rec) / 2, 0, w - (w - rec) / 2,
                    rec);
        } else {
            sTargeRect = new Rect(0, (h - rec) / 2, rec,
                    h - (h - rec) / 2);
        }
        output = Bitmap.createBitmap(rec,
                rec, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, rec, rec);
        paint.setAntiAlias(true);
        // The canvas is first cleared to fully transparent, so pixels outside the circle stay
        // transparent in the output.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(rec / 2, rec / 2, rec / 2, paint);

        // SRC_IN keeps the bitmap only where the circle was drawn, so the grey color never shows;
        // it only acts as the mask.
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, sTargeRect, rect, paint);
        return output;
    }

    /**
     * Recursively sums the lengths of all regular files below the directory; directory entries add
     * nothing themselves. If listFiles returns null, for example when given a plain file, the
     * resulting exception is caught and the total so far, possibly 0, is returned.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Only the app's external cache directory is touched, and only while external storage reports
     * MEDIA_MOUNTED.
     */
    public static void cleanExternalCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes only the direct children of the directory; File.delete does not remove a non-empty
     * subdirectory, so such entries stay, and delete results are ignored.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

    /**
     * Falls back to getRandomStr when the device id is null, so the result changes on each call on
     * such devices; getDeviceId is called twice when it is non-null.
     */
    public static String getIMEI(Context mContext) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String id = "";
        if (tm.getDeviceId() != null) {
            id = tm.getDeviceId();
        } else {
            id = getRandomStr(mContext);
        }
        return id;
    }

    /**
     * Concatenates the current time in milliseconds with a random number from 0 to 998 as decimal
     * text, without padding; for example time 1000 and random 42 give "100042", so result lengths
     * vary.
     */
    public static String getRandomStr(Context c) {
        Random random = new Random();
        return "" + System.currentTimeMillis() + random.nextInt(999);
    }


    /**
     * Builds a multi-line text report of telephony values, one "Name = value" line each ending in
     * a newline; values the system returns as null are written as "null".
     */
    public static String getPhoneId(Context mContext) {
        StringBuilder mSvcomm = new StringBuilder();
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mSvcomm.append("DeviceId(IMEI) = " + tm.getDeviceId() + "\n");
        mSvcomm.append("DeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion() + "\n");
        mSvcomm.append("Line1Number = " + tm.getLine1Number() + "\n");
        mSvcomm.append("NetworkCountryIso = " + tm.getNetworkCountryIso() + "\n");
        mSvcomm.append("NetworkOperator = " + tm.getNetworkOperator() + "\n");
        mSvcomm.append("NetworkOperatorName = " + tm.getNetworkOperatorName() + "\n");
        mSvcomm.append("NetworkType = " + tm.getNetworkType() + "\n");
        mSvcomm.append("PhoneType = " + tm.getPhoneType() + "\n");
        mSvcomm.append("SimCountryIso = " + tm.getSimCountryIso() + "\n");
        mSvcomm.append("SimOperator = " + tm.getSimOperator() + "\n");
        mSvcomm.append("SimOperatorName = " + tm.getSimOperatorName() + "\n");
        mSvcomm.append("SimSerialNumber = " + tm.getSimSerialNumber() + "\n");
        mSvcomm.append("SimState = " + tm.getSimState() + "\n");
        mSvcomm.append("SubscriberId(IMSI) = " + tm.getSubscriberId() + "\n");
        mSvcomm.append("VoiceMailNumber = " + tm.getVoiceMailNumber() + "\n");
        return mSvcomm.toString();
    }

    /**
     * Loads the "new.ttc" asset font on every call and applies it to the view;
     * Typeface.createFromAsset throws if the asset cannot be read.
     */
    public static void setTextTypeface(Context c, TextView tv) {
        Typeface mTypeface = Typeface.createFromAsset(c.getAssets(), "new.ttc");
        tv.setTypeface(mTypeface);
    }





    /**
     * Formats epoch milliseconds as "yyyy-MM-dd" in the device's default time zone;
     * timeFormat(long) below does the same with dots as separators.
     */
    public static String timeFormatting(long times) {
        String sr = "";
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(times);
        String time = sdr.format(date);

        sr = "" + time;

        return sr;
    }

    public static String timeFormat(long times) {
        String sr = "";
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date(times);
        String time = sdr.format(date);

        sr = "" + time;

        return sr;
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string to "MM-dd HH:mm", dropping year and seconds. On a
     * ParseException the input is returned unchanged, so callers always get a string back.
     */
    @SuppressLint("SimpleDateFormat")
    public static String timeFormat(String times) {
        String sr = "";
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outfullFormat  = new SimpleDateFormat("MM-dd HH:mm");
        try {
            sr+=outfullFormat .format(sdr.parse(times));
        } catch (ParseException e) {
            e.printStackTrace();
            sr+=times;
        }


        return sr;
    }

    /**
     * Extracts only the four-digit year from a "yyyy-MM-dd HH:mm:ss" string, logging the result;
     * unparseable input is returned as given.
     */
    @SuppressLint("SimpleDateFormat")
    public static String timeFormatlong(String times) {
        String sr = "";
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outfullFormat  = new SimpleDateFormat("yyyy");
        try {
            sr+=outfullFormat .format(sdr.parse(times));
            MLog.i("day","timeFormatlong="+sr);
        } catch (ParseException e) {
            e.printStackTrace();
            sr+=times;
            MLog.i("day","timeFormatime="+sr);
        }


        return sr;
    }

    /**
     * Parses and reformats with the same pattern, which normalizes the text: SimpleDateFormat is
     * lenient by default, so an out-of-range field rolls over, for example minute 61 becomes
     * minute 1 of the next hour. Unparseable input is returned unchanged.
     */
    @SuppressLint("SimpleDateFormat")
    public static String timeFormatEnd(String times) {
        String sr = "";
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            sr+=sdr .format(sdr.parse(times));
        } catch (ParseException e) {
            e.printStackTrace();
            sr+=times;
        }


        return sr;
    }


    /**
     * Keeps only the hour and minute, as "HH:mm", of a "yyyy-MM-dd HH:mm:ss" string; unparseable
     * input is returned unchanged.
     */
    @SuppressLint("SimpleDateFormat")
    public static String timeFormatHHmm(String times) {
        String sr = "";
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outfullFormat  = new SimpleDateFormat("HH:mm");
        try {
            sr+=outfullFormat .format(sdr.parse(times));
        } catch (ParseException e) {
            e.printStackTrace();
            sr+=times;
        }


        return sr;
    }


    /**
     * Parses a "yyyy-MM-dd" date and writes three views: the day of month padded to two digits
     * ("07"), the year and 1-based month joined with fixed Chinese year and month characters, and
     * the English weekday name. On a ParseException no view is changed.
     */
    public static void timeFormat(String times, TextView monthTV, TextView dayTV, TextView weekTv) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outfullFormat = new SimpleDateFormat("yyyy.MM.dd EEEE");
        try {
            Date date = sdr.parse(times);
            String outTime = outfullFormat.format(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            String currentDayStr = currentDay + "";
            // Pads single-digit days so the day view always shows two digits: day 7 becomes "07",
            // day 12 stays "12".
            if (currentDay < 10) {
                currentDayStr = "0" + currentDayStr;
            }
            dayTV.setText(currentDayStr);
            // Calendar.MONTH is zero-based, so 1 is added: a January date gives month index 0 and
            // shows as 1.
            String MonthTvText = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
            monthTV.setText(MonthTvText);
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            String weekStr = "Monday";
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the cases
            // below.
            switch (week) {
                case 1:
                    weekStr = "Sunday";
                    break;
                case 2:
                    weekStr = "Monday";
                    break;
                case 3:
                    weekStr = "Tuesday";
                    break;
                case 4:
                    weekStr = "Wednesday";
                    break;
                case 5:
                    weekStr = "Thursday";
                    break;
                case 6:
                    weekStr = "Friday";
                    break;
                case 7:
                    weekStr = "Saturday";
                    break;
            }
            weekTv.setText(weekStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns today's weekday as 0 for Sunday through 6 for Saturday, by subtracting 1 from
     * Calendar.DAY_OF_WEEK.
     */
    public static int getWeekDayIndex() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Same parsing and weekday logic as timeFormat with views, but the month view gets only the
     * 1-based month followed by a slash without padding (month index 2 shows "3/"), and no year is
     * shown.
     */
    public static void mainTimeFormat(String times, TextView monthTV, TextView dayTV, TextView weekTv) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outfullFormat = new SimpleDateFormat("yyyy.MM.dd EEEE");
        try {
            Date date = sdr.parse(times);
            String outTime = outfullFormat.format(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            String currentDayStr = currentDay + "";
            if (currentDay < 10) {
                currentDayStr = "0" + currentDayStr;
            }
            calendar.get(Calendar.YEAR);
            String MonthTvText = (calendar.get(Calendar.MONTH) + 1) + "/";
            monthTV.setText(MonthTvText);
            dayTV.setText(currentDayStr);
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            String weekStr = "Monday";
            switch (week) {
                case 1:
                    weekStr = "Sunday";
                    break;
                case 2:
                    weekStr = "Monday";
                    break;
                case 3:
                    weekStr = "Tuesday";
                    break;
                case 4:
                    weekStr = "Wednesday";
                    break;
                case 5:
                    weekStr = "Thursday";
                    break;
                case 6:
                    weekStr = "Friday";
                    break;
                case 7:
                    weekStr = "Saturday";
                    break;
            }
            weekTv.setText(weekStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }


    }


    /**
     * Returns null instead of throwing when the font asset cannot be loaded, so callers must check
     * the result.
     */
    public static Typeface getTypeFace(Context mContext, String fontPath) {
        Typeface mTypeface = null;
        try {
            mTypeface = Typeface.createFromAsset(mContext.getAssets(), fontPath);
        } catch (Exception e) {

        }
        return mTypeface;
    }

    /**
     * Parses four underscore-separated numbers given in percent into a RectF of fractions in left,
     * top, right, bottom order: "10_20_30_40" gives 0.1, 0.2, 0.3, 0.4. Null input, a count other
     * than four, or any non-numeric part returns null.
     */
    public static RectF strToRect(String str) {
        if (str == null)
            return null;
        String[] cor = str.split("_");
        if (cor.length != 4)
            return null;
        RectF textBound = null;
        try {
            textBound = new RectF();
            textBound.left = Float.parseFloat(cor[0]) / 100.0f;
            textBound.top = Float.parseFloat(cor[1]) / 100.0f;
            textBound.right = Float.parseFloat(cor[2]) / 100.0f;
            textBound.bottom = Float.parseFloat(cor[3]) / 100.0f;
        } catch (Exception e) {
            return null;
        }
        return textBound;
    }

    /**
     * Walks the string one character at a time and passes each single character through
     * getIntValue, so digits are kept in place and every other character becomes a random digit:
     * "12X" gives "12" followed by a digit from 0 to 8. The result always has the input's length.
     */
    public static String analysis(String yourIdCard) {
        String result = "";
        for (int i = 0; i < yourIdCard.length(); i++) {
            String distr = yourIdCard.substring(i, i + 1);
            distr = getIntValue(distr);
            result += distr;
        }
        return result;
    }

    // Returns the string itself if it is all digits, otherwise a random digit 0-8
    public static String getIntValue(String src) {
        if (isNumeric(src) == true) {
            return src;
        } else {
            // Math.random() * 9 lies in [0, 9), so the cast yields 0 to 8; 9 is never produced.
            return (int) (Math.random() * 9) + "";
        }
    }

    /**
     * Scans from the last character backwards and fails on the first non-digit; the empty string
     * has no characters to check and returns true. Character.isDigit also accepts digits from
     * scripts other than ASCII.
     */
    public static boolean isNumeric(String str) {
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }

        return true;
    }


    /**
     * The three toast helpers do nothing when the context is null; the error variant prefixes a
     * fixed Chinese label and a newline to the message.
     */
    public static void showToast(Context paramContext, String paramString) {
        if (paramContext != null) {
            Toast.makeText(paramContext, paramString, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showErrerToast(Context paramContext, String paramString) {
        if (paramContext != null) {
            Toast.makeText(paramContext, "错误提示：\n" + paramString, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context paramContext, String paramString) {
        if (paramContext != null) {
            Toast.makeText(paramContext, paramString, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests GET_PERMISSIONS so the returned info lists the app's requested permissions; returns
     * null if the package lookup fails.
     */
    public static PackageInfo getPackageInfo(Context context) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }


    /**
     * Reads the label from the application info of this package; returns null if the lookup fails.
     */
    public static String getApplicationName(Context context) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        String applicationName = null;
        try {
            applicationName = (String) pm.getApplicationLabel(
                    pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return applicationName;
    }


    /**
     * Always returns false; no device property is checked.
     */
    public static boolean isWidthHeightAvailable() {
        return false;
    }


    /**
     * Decodes the image in two passes: the first with inJustDecodeBounds only reads the size, the
     * second decodes with a sample size derived from the longer edge. With a longest edge of 1800
     * px, be is 1800 / 600 + 1 = 4; any edge under 600 gives 1, keeping full size. The result is
     * written as JPEG at quality 80 to NewPath under the same name.
     */
    public static void reduceImage(String name, String SrcPath, String NewPath)
            throws FileNotFoundException {
        File newDir = new File(NewPath);

        // The target directory is created before decoding so the output stream can be opened
        // later.
        if (!newDir.exists()) {
            newDir.mkdirs();
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeFile(SrcPath + "/" + name, opts);

        opts.inJustDecodeBounds = false;

        int width = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;

        int be = width / 600 + 1;

        opts.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(SrcPath + "/" + name, opts);

        // A null bitmap means the file could not be decoded; the method returns without creating
        // an output file.
        if (bitmap == null) {
            return;
        }

        FileOutputStream b = null;
        b = new FileOutputStream(NewPath + "/" + name);

        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, b);
        try {
            b.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        bitmap.recycle();
    }

    /**
     * inPurgeable let older Android versions reclaim the decoded pixel memory under pressure; from
     * Lollipop on the flag is ignored and the decode is an ordinary full-size one.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap getSuitableBitmap(String sourceImgPath) {

        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;

        bm = BitmapFactory.decodeFile(sourceImgPath, options);
        return bm;
    }

    /**
     * First reads only the bounds; outWidth and outHeight stay -1 when the file cannot be decoded,
     * and null is returned. Otherwise the sample size is the longer edge divided by centralPixe: a
     * 4000 px edge with centralPixe 1000 gives 4, so the decode is about 1000 px. BitmapFactory
     * treats sizes of 1 or less as full size and rounds other values down to a power of two, so 3
     * acts as 2.
     */
    @SuppressLint("NewApi")
    public static Bitmap centralDecoder(String mCurrentPhotoPath, int centralPixe) {

        Bitmap centralBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferQualityOverSpeed = true;

        centralBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, options);

        int mImgOriginHeight = options.outHeight;
        int mImgOriginWidth = options.outWidth;

        if (mImgOriginWidth != -1 && mImgOriginHeight != -1) {

            int pixLimt = mImgOriginHeight > mImgOriginWidth ? mImgOriginHeight : mImgOriginWidth;


            int inSampleSize = pixLimt / centralPixe;


            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;

            centralBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, options);
        } else {

            centralBitmap = null;
        }
        return centralBitmap;

    }

    /**
     * Saves to a fixed subfolder of the public Pictures directory using the current time in
     * milliseconds as the file name, with no extension, at JPEG quality 75. Returns the full path
     * on success, and null for a null bitmap, a folder that cannot be created, or a failed
     * compress; stream errors propagate as IOException.
     */
    public static String saveBitmap(Bitmap mBitmap) throws IOException {
        String bitPath = "";
        if (mBitmap == null) return null;
        String bitFolder = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + File.separator + "BeautyIndex";
        File folder = new File(bitFolder);
        if (!folder.exists()) {
            if (!folder.mkdirs()) return null;
        }
        bitPath = System.currentTimeMillis() + "";
        String bitmapPath = folder + "/" + bitPath;
        FileOutputStream fos = new FileOutputStream(bitmapPath);
        boolean isSuccess = mBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
        fos.close();
        bitPath = isSuccess ? (bitFolder + "/" + bitPath) : null;
        return bitPath;
    }

    /**
     * Creates the folder if needed, then writes only when it exists and is writable, at JPEG
     * quality 80. Returns the written path, or null for a null bitmap or folder, an unwritable
     * folder, or a failed compress.
     */
    public static String saveBitmap(Bitmap mBitmap, String folder, String filename) throws IOException {
        if (mBitmap == null || folder == null) return null;
        File dir = new File(folder);
        if (!dir.exists()) dir.mkdirs();
        if (dir.exists() && dir.canWrite()) {
            String bitmapPath = dir + "/" + filename;
            FileOutputStream fos = new FileOutputStream(bitmapPath);
            boolean isSuccess = mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
            return isSuccess ? bitmapPath : null;
        }
        return null;
    }

    // Pixels with any alpha become fully transparent; transparent pixels take the given color.
    public static void reverseBitmap(Bitmap bitmap, int color) {
        // Only mutable bitmaps are changed; an immutable one is left as it is with no error, so
        // callers must pass a mutable copy. For example 0x80FF0000 becomes 0 and 0x00123456
        // becomes the given color.
        if (bitmap == null) return;
        boolean isMutable = bitmap.isMutable();
        if (isMutable) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                int a = c & 0xFF000000;
                if ((a & 0xFF000000) != 0) c = 0;
                else c = color;
                argb[i] = c;
            }
            bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        }
    }

    // Transparent pixels take the background color; pixels equal to foreground become transparent.
    public static void reverseBitmap(Bitmap bitmap, int background, int foreground) {
        // Any alpha above zero counts as visible; only pixels matching foreground exactly, alpha
        // included, are cleared, and other visible pixels keep their value. An immutable bitmap is
        // silently left unchanged.
        if (bitmap == null) return;
        boolean isMutable = bitmap.isMutable();
        if (isMutable) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                int a = c & 0xFF000000;
                if ((a & 0xFF000000) == 0) {
                    c = background;
                } else if (c == foreground) {
                    c = 0;
                }
                argb[i] = c;
            }
            bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        }
    }

    // Makes every partly transparent pixel fully opaque.
    public static void reverse(Bitmap bitmap) {
        // Fully transparent pixels keep alpha 0 and their color bits; any other alpha is raised to
        // 0xFF with RGB kept, so 0x80112233 becomes 0xFF112233. Immutable bitmaps are left
        // unchanged.
        if (bitmap == null) return;
        boolean isMutable = bitmap.isMutable();
        if (isMutable) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                int a = c & 0xFF000000;
                if ((a & 0xFF000000) != 0) a = 0xFF000000;
                c = a | (c & 0xFFFFFF);
                argb[i] = c;
            }
            bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        }
    }

    /**
     * True on any release above GINGERBREAD_MR1, that is API 11 or later.
     */
    public static boolean enableMutable() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    /**
     * Joins brand, fingerprint and manufacturer, lowercases them and checks for a fixed vendor
     * token anywhere in the combined text.
     */
    public static boolean isMIUI() {
        StringBuilder sb = new StringBuilder();
        sb.append(Build.BRAND);
        sb.append(Build.FINGERPRINT);
        sb.append(Build.MANUFACTURER);
        return sb.toString().toLowerCase().contains("xiaomi");
    }

    /**
     * Compares Build.DEVICE against two fixed device codes; any other value returns false.
     */
    public static boolean isFlyme() {
        String deviceName = Build.DEVICE;
        return deviceName.equals("mx") || deviceName.equals("m9");
    }

    /**
     * Caps a count for display: negative time is clamped to 0, and if time plus offset exceeds max
     * the text is max followed by "+". With max 99 and offset 1, time 99 gives "99+" and time 98
     * gives "98".
     */
    public static String trimTimeTo(int max, int offset, int time) {
        if (time < 0) time = 0;
        if (time + offset > max) return max + "+";
        return Integer.toString(time);
    }


    /**
     * Draws the text in red at size 60, centered horizontally on a 200x200 transparent bitmap;
     * longer text is clipped at the edges.
     */
    public static Bitmap txt2Bitmap(String txt) {

        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(60);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFF0000);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float fontHeight = fm.descent - fm.ascent;
        // The baseline is placed so the font's ascent-to-descent box is centered vertically: y
        // equals 100 minus (ascent + descent) / 2. With ascent -56 and descent 14, fontHeight is
        // 70 and y is 100 - 14 + 35 = 121.
        canvas.drawText(txt, 200 / 2, 200 / 2 - fm.descent + fontHeight / 2, textPaint);

        return bitmap;
    }

    /**
     * Offers the file to any app that accepts a SEND of any type, through a chooser titled with
     * the given text; the stream is a file: Uri built from the path.
     */
    public static void sendFileTo(Context ctx, String path, String title) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        Intent chooser = Intent.createChooser(share, title);
        ctx.startActivity(chooser);
    }


    /**
     * Finds share targets whose application process name contains "bluetooth", keyed by that name,
     * so duplicates keep the last match. Two fixed package names are tried in order and the first
     * found wins; otherwise an arbitrary entry from the HashMap is used, since its iteration order
     * is unspecified. The intent is then limited to that package, or a toast reports that no
     * matching app was found.
     */
    public static void sendFileToByBlooth(Context mContext, String path) {

        String[] packName = {"com.android.bluetooth", "com.mediatek.bluetooth"};

        Intent localIntent = new Intent();
        localIntent.setAction(Intent.ACTION_SEND);
        localIntent.setType("*/*");
        localIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(path)));
        PackageManager localPackageManager = mContext.getPackageManager();
        List<ResolveInfo> resInfos = localPackageManager.queryIntentActivities(localIntent, 0);
        HashMap<String, ActivityInfo> infoMap = new HashMap<>();

        for (ResolveInfo info : resInfos) {
            ActivityInfo aInfo = info.activityInfo;
            String pkgName = aInfo.applicationInfo.processName;
            if (pkgName.contains("bluetooth")) {
                infoMap.put(pkgName, aInfo);
            }
        }
        ActivityInfo aInfo = null;

        for (String  targetName : packName) {
            aInfo = infoMap.get(targetName);
            if(aInfo!=null){
                break;
            }
        }

        if(aInfo==null&&infoMap.size()>0){
             aInfo = (ActivityInfo)infoMap.values().toArray()[0];
        }

        if(aInfo!=null){
            localIntent.setPackage(aInfo.packageName);
            mContext.startActivity(localIntent);
        }else{
            Toast.makeText(mContext,"没有发现合适的蓝牙程序",Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Shares one JPEG through a chooser with a fixed Chinese title.
     */
    public static void sendImgTo(Context ctx, String path) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        ctx.startActivity(Intent.createChooser(share, "分享至"));
    }


    /**
     * Renders the window's root view into a bitmap of the view's current size and saves it in
     * DCIM, named by the current time to the second, so two snapshots within one second write to
     * the same file. The bitmap is recycled after compression and a media scan is requested.
     * Returns the absolute path, or null only when the output file cannot be opened.
     */
    public static String getActivitySnapshot(Activity mContext) {
        View v = mContext.getWindow().getDecorView().getRootView();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        String fileName = dateFormat.format(date) + ".jpg";
        File pictureFile = new File(dir, fileName);
        Bitmap screenBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(screenBitmap));
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(pictureFile);
            screenBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            screenBitmap.recycle();
            requestScanFile(mContext, pictureFile);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            // Closing happens in finally so the stream is released on both the success and the
            // failure path; close errors are ignored.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return pictureFile.getAbsolutePath();
    }

    /**
     * Takes a snapshot and, unless saving failed, opens the image share chooser for it.
     */
    public static void shareActivitySnapshot(Activity mContext) {
        String imgFilePath = getActivitySnapshot(mContext);
        if (imgFilePath == null) return;
        sendImgTo(mContext, imgFilePath);
    }

    /**
     * Broadcasts a media-scan request so the file shows up in media indexes such as the gallery.
     */
    public static void requestScanFile(Context ctx, File filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(filePath));
        ctx.sendBroadcast(scanIntent);
    }

    /**
     * Starts a fixed launcher activity of another package by explicit class name, with NEW_TASK
     * and CLEAR_TOP so it can be launched from any context and reuses an existing task. Failures
     * such as ActivityNotFoundException are passed to the caller through the declared throws
     * clause.
     */
    public static void gotoWechat(Context ctx) throws Exception {

        Intent i = new Intent();
        i.setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setAction("YOUR_WECHAT_ACCOUNT_ID");
        i.putExtra("LauncherUI_From_Biz_Shortcut", true);

        ctx.startActivity(i);
    }

    /**
     * Opens the system details screen for this package, identified by the package: URI.
     */
    public static void gotoAppSetting(Context ctx) throws Exception {
        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.parse("package:" + ctx.getPackageName()));
        ctx.startActivity(localIntent);
    }

    public static void gotoSecuritySetting(Context ctx) throws Exception {
        Intent localIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        ctx.startActivity(localIntent);
    }

    /**
     * A BitmapDrawable returns its backing bitmap directly without rendering. Other drawables are
     * drawn into a new ARGB_8888 bitmap of their intrinsic size, where a size of 0 or less becomes
     * 1, so a drawable reporting -1 yields a 1x1 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() <= 0 ? 1 : drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() <= 0 ? 1 : drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Takes everything after the first '?' (the whole string if there is none), splits on '&',
     * then splits each pair on '='. A key without '=' maps to "", a later duplicate key overwrites
     * an earlier one, only the text between the first and second '=' is kept as the value, and no
     * URL decoding is done. For "a?x=1&y" the map is x to "1" and y to "".
     */
    public static HashMap<String, String> getUrlParams(String url) {
        String[] ps = url.substring(url.indexOf("?") + 1).split("&");
        HashMap<String, String> pMap = new HashMap<>();
        for (String s : ps) {
            String[] prm = s.split("=");
            pMap.put(prm[0], prm.length > 1 ? prm[1] : "");
        }
        return pMap;
    }

    /**
     * Converts the current wallpaper drawable; any exception, for example from WallpaperManager,
     * results in null.
     */
    public static Bitmap getWallPaperBitmap(Context ctx) {
        try {
            return drawableToBitmap(WallpaperManager.getInstance(ctx).getDrawable());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Saves at JPEG quality 100 into DCIM under a timestamp name to the second and requests a
     * media scan even if compress failed. Returns the compress result, or false for a null bitmap
     * or an unwritable directory; stream errors propagate as IOException.
     */
    public static boolean savePictureBitmap(Context context, Bitmap bitmap) throws IOException {
        if (bitmap == null) return false;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (dir.exists() && dir.canWrite()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date(System.currentTimeMillis());
            String fileName = dateFormat.format(date) + ".jpg";
            File pictureFile = new File(dir, fileName);
            FileOutputStream out = new FileOutputStream(pictureFile);
            boolean isSucess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            requestScanFile(context, pictureFile);
            return isSucess;
        }
        return false;
    }


    /**
     * Shows the nonetwork_item layout with a title built from the permission text plus a fixed
     * Chinese suffix and a fixed Chinese button label, configuring the window after show() as in
     * showDialog.
     */
    public static void showToPermissionManagerDialog(final Context context, String premissionTxt) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.nonetwork_item, null, false);
        TextView titleTV = (TextView) mView.findViewById(R.id.tv_title);
        Button cancelBtn = (Button) mView.findViewById(R.id.nonetwork_item_Btn);
        titleTV.setText(premissionTxt + "权限被禁用，请打开权限");
        cancelBtn.setText("到授权管理页面开启");
        Window window = alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(mView);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed permission-manager component of another package by explicit class
                // name; if it is missing the exception is swallowed, and the dialog is closed in
                // either case.
                try {
                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                    intent.setComponent(comp);
                    intent.setAction("android.intent.action.VIEW");
                    context.startActivity(intent);
                } catch (Exception e) {

                }
                alertDialog.cancel();
            }
        });

    }

}
