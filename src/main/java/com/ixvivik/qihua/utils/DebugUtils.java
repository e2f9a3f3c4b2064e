/*
 * Debug helpers. setServerIP takes a server address passed in through an Intent, stores it, and
 * flips the debug switch when the address matches a known one. writeLog and writeResetMessage
 * append text records about the current user and the native layer's account state to files under
 * LOG_PATH. Both writers build a snapshot from Save and QihuaJni and pass it to writeToFile, which
 * appends rather than overwrites. writeLog does nothing unless Constent.ISDEBUG is set;
 * writeResetMessage always writes.
 */
package com.ixvivik.qihua.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugUtils {

    public static final String DEFAULT_LOG_NAME = "log.txt";
    public static final String RESET_LOG_NAME = "reset_table_log.txt";
    /**
     * True only after the most recent setServerIP call received a non-empty "url" extra.
     */
    public static boolean FROM_DEBUG_TOOL = false;

    public static final String LOG_PATH =  Environment.getExternalStorageDirectory().getPath() +
            "/qihua/log/";

    public static void setServerIP(Intent data){
        // Cleared first so that an intent without a URL leaves the flag showing that no debug-tool
        // address was applied.
        FROM_DEBUG_TOOL = false;
        Bundle bundle = data.getExtras();
        String url = null;
        if(bundle != null){
            url = bundle.getString("url");
        }

        // A URL equal to DEBUG_IP turns debug mode on and one equal to IP turns it off. Any other
        // value leaves ISDEBUG untouched but is still saved, so Constent.getIp returns it from
        // then on.
        if(!TextUtils.isEmpty(url)) {
            FROM_DEBUG_TOOL = true;
            if(url.equals(Constent.DEBUG_IP)){
                Constent.ISDEBUG = true;
            }else  if(url.equals(Constent.IP)){
                Constent.ISDEBUG = false;
            }

            Save.putServerip(QIhuaAPP.getInstance(),url);
            MLog.i("aaa","----->"+bundle.getString("gb"));
            // Only when the intent also carries a "gb" extra with the value "gb" is SetSeeInfoAll
            // called, once for each argument 1 through 8 in that order.
            if("gb".equals(bundle.getString("gb"))){
                QihuaJni mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
                mQihuaJni.SetSeeInfoAll(1);
                mQihuaJni.SetSeeInfoAll(2);
                mQihuaJni.SetSeeInfoAll(3);
                mQihuaJni.SetSeeInfoAll(4);
                mQihuaJni.SetSeeInfoAll(5);
                mQihuaJni.SetSeeInfoAll(6);
                mQihuaJni.SetSeeInfoAll(7);
                mQihuaJni.SetSeeInfoAll(8);
            }
        }
    }

    /**
     * Unlike writeLog, this always writes, to RESET_LOG_NAME. operType and con1 are logged as
     * dialogid and status, and loginAcc and multName as arg1 and arg2. The password parameter is
     * never written; its arg3 slot is masked.
     */
    public static void writeResetMessage(int operType, int con1, String loginAcc,
                                         String multName, String password) {
        String userName = Save.getUserInforName(QIhuaAPP.getInstance());

        // The company ID saved for this user name is logged next to the one QihuaJni reports, so
        // the two values can be read side by side.
        int compId = Save.getCompID(QIhuaAPP.getInstance(), userName);
        StringBuilder sb = new StringBuilder();
        sb.append("\r\n\r\n RESET TABLE ");

        sb.append("\r\n date: " + getFormatDate());
        sb.append("\r\n userName: " + userName);
        // the stored password is never written in clear text
        sb.append("\r\n password: ******");
        sb.append("\r\n account: " + QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserAccount());
        sb.append("\r\n save compId: " + compId);
        sb.append("\r\n jni compId: " + QihuaJni.getInstance(QIhuaAPP.getInstance()).GetCompID());
        sb.append("\r\n UserID: " + QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserID());
        sb.append("\r\n dialogid: " + operType);
        sb.append("\r\n status: " + con1);
        sb.append("\r\n arg1: " + loginAcc);
        sb.append("\r\n arg2: " + multName);
        sb.append("\r\n arg3: ******");

        writeToFile(sb.toString(), RESET_LOG_NAME);
    }

    public static void writeLog(String msg) {
        // Gated on the debug switch, so a release build writes nothing unless setServerIP has
        // turned debug mode on.
        if (Constent.ISDEBUG) {
            String userName = Save.getUserInforName(QIhuaAPP.getInstance());

            int compId = Save.getCompID(QIhuaAPP.getInstance(), userName);
            StringBuilder sb = new StringBuilder();
            sb.append("\r\n\r\nlog: " + msg);

            sb.append("\r\n date: " + getFormatDate());
            sb.append("\r\n userName: " + userName);
            // the stored password is never written in clear text
            sb.append("\r\n password: ******");
            sb.append("\r\n account: " + QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserAccount());
            sb.append("\r\n save compId: " + compId);
            sb.append("\r\n jni compId: " + QihuaJni.getInstance(QIhuaAPP.getInstance()).GetCompID());
            sb.append("\r\n UserID: " + QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserID());
            writeToFile(sb.toString(), DEFAULT_LOG_NAME);

        }
    }

    private static String getFormatDate() {
        Date date = new Date();
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // callers.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return df.format(date);
    }

    /**
     * Creates the log folder on demand, then opens the file in append mode so each record follows
     * earlier ones. Write and close errors are only printed, so logging never throws to the
     * caller.
     */
    private static void writeToFile(String msg, String fileName) {
        File logPath = new File(LOG_PATH);
        if (!logPath.exists()) {
            logPath.mkdirs();
        }
        BufferedWriter mWriter = null;
        try {
            File file = new File(LOG_PATH, fileName);

            mWriter = new BufferedWriter(new FileWriter(file, true));
            mWriter.write(msg);
            mWriter.flush();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (mWriter != null) {
                try {
                    mWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
