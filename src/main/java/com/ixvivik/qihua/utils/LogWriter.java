/*
 * Appends timestamped log entries, each with a device summary, to errorlog.txt or requestlog.txt
 * under Constent.LogPath. A single lazily created instance is shared, and the device summary is
 * built once, from the context passed on the first getInstance call. Each write creates the
 * directory and the file if needed, then opens the file in append mode, writes, flushes and closes
 * it. Both write methods are synchronized, so entries from concurrent callers do not interleave.
 */
package com.ixvivik.qihua.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 输出Log至txt文件
 * 
 */
public class LogWriter {
	private static LogWriter logWriter;
	private static String deviceInfo = "";
	private SimpleDateFormat df;
	private Writer mWriter;

	/**
	 * Later calls ignore their context because the device info is captured only on the first call.
	 */
	public static LogWriter getInstance(Context context) {
		if (logWriter == null) {
			logWriter = new LogWriter();
			deviceInfo = getMobileInfo(context);
		}
		return logWriter;
	}

	private LogWriter() {
	}

	@SuppressLint("SimpleDateFormat")
	public synchronized void printErr(String err) {
		try {
			FileHelper.creatDir(Constent.LogPath);
			File file = new File(Constent.LogPath + "errorlog.txt");
			if (!file.exists()) {
				boolean b = file.createNewFile();
				// If the file cannot be created, the entry is silently dropped.
				if (b == false) {
					return;
				}
			}
			df = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss] ");
			// Append mode keeps earlier entries, with a 2048-character buffer.
			mWriter = new BufferedWriter(new FileWriter(file, true), 2048);

			mWriter.write("createTime：" + "\n");
			mWriter.write(df.format(new Date()) + "\n");

			mWriter.write("deviceInfo：" + "\n");
			mWriter.write(deviceInfo + "\n");

			mWriter.write("Exception:" + "\n");
			mWriter.write(err + "\n");
			mWriter.write("\n" + "\n" + "\n"); // 写入换行符
			mWriter.flush();
			mWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录请求日志
	 */
	public synchronized void printRequest(int method, int err,
			int dialogid, String body1, String body2, String body3) {
		try {
			FileHelper.creatDir(Constent.LogPath);
			File file = new File(Constent.LogPath + "requestlog.txt");
			if (!file.exists()) {
			    file.createNewFile();
			}
			df = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss] ");
			mWriter = new BufferedWriter(new FileWriter(file, true), 2048);
			
			mWriter.write("createTime：" + "\n");
			mWriter.write(df.format(new Date()) + "\n");

			mWriter.write("deviceInfo：" + "\n");
			mWriter.write(deviceInfo + "\n");

			mWriter.write("Request:" + "\n");
			// Request fields go on one line joined by underscores, for example
			// "methodid:5_status:0_dialogid:2_arg1:..".
			mWriter.write("methodid:" + method);
			mWriter.write("_status:" + err);
			mWriter.write("_dialogid:" + dialogid);
			mWriter.write("_arg1:" + body1);
			mWriter.write("_arg2:" + body2);
			mWriter.write("_arg3:" + body3);
			mWriter.write("\n" + "\n" + "\n"); // 写入换行符
			mWriter.flush();
			mWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Builds "BRAND:x_MODEL:y_VERSION:z"; if a step throws, the part appended so far is returned.
	 */
	private static String getMobileInfo(Context context) {
		StringBuffer sb = new StringBuffer();

		try {

			sb.append("BRAND:" + Build.BRAND);
			sb.append("_MODEL:" + Build.MODEL);
			sb.append("_VERSION:" + getVersionInfo(context));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	private static String getVersionInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Used when the package info lookup fails.
			return "版本号未知";
		}
	}

}
