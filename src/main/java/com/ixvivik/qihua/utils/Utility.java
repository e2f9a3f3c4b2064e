package com.ixvivik.qihua.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Assorted static helpers: storage folder, dp conversion, time and size formatting, network
 * state, opening files and attachment icons.
 */
public class Utility {

	/**
	 * Messages that follow the previous one within this gap share its time header.
	 */
	private static final long CHAT_TIME_GAP = 5 * 60 * 1000;

	/**
	 * The download folder (.../qihua/downloder), created if missing. Callers append "/" and a file
	 * name.
	 */
	public static String CreatSdcard() {
		String path = Constent.BasePath + "downloder";
		FileHelper.creatDir(path);
		return path;
	}

	/**
	 * Inserts the current time before the extension, so a download does not overwrite an existing
	 * file: "/a/b.doc" gives "/a/b_1500000000000.doc".
	 */
	public static String addTimestampToPath(String path) {
		long time = System.currentTimeMillis();
		int dot = path.lastIndexOf(".");
		int slash = path.lastIndexOf("/");
		if (dot > slash) {
			return path.substring(0, dot) + "_" + time + path.substring(dot);
		}
		return path + "_" + time;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dip2px(Context context, int dpValue) {
		return dip2px(context, (float) dpValue);
	}

	/**
	 * Returns a header text when the message needs a time header (the first message, or one sent
	 * more than five minutes after the previous), else null.
	 */
	public static String formatChatTime(long beforeTime, long nowTime) {
		if (beforeTime != 0 && nowTime - beforeTime <= CHAT_TIME_GAP) {
			return null;
		}
		return formatDate(nowTime, "yyyy-MM-dd HH:mm");
	}

	public static String formatDate(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * Audio length: 8 gives "8秒", 75 gives "1分15秒".
	 */
	public static String formatDuration(int seconds) {
		if (seconds < 60) {
			return seconds + "秒";
		}
		return seconds / 60 + "分" + seconds % 60 + "秒";
	}

	/**
	 * Call timer: 125 gives "02:05", 3725 gives "01:02:05".
	 */
	public static String secToTime(int time) {
		if (time <= 0) {
			return "00:00";
		}
		int hour = time / 3600;
		int minute = time % 3600 / 60;
		int second = time % 60;
		if (hour > 0) {
			return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
		}
		return unitFormat(minute) + ":" + unitFormat(second);
	}

	private static String unitFormat(int i) {
		return i < 10 ? "0" + i : String.valueOf(i);
	}

	/**
	 * File size for display: 512 gives "512B", 1536 gives "1.5KB", 3145728 gives "3MB".
	 */
	public static String formatThemeSize(long size) {
		DecimalFormat df = new DecimalFormat("#.#");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * A null size counts as 0.
	 */
	public static String formatThemeSize(Integer size) {
		return formatThemeSize(size == null ? 0L : size.longValue());
	}

	/**
	 * Path of the file behind a picker result: file:// URIs, media and primary-storage documents,
	 * and content URIs of the media store. Null when it cannot be found.
	 */
	public static String getRealPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":");
			if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
				Uri contentUri;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					contentUri = MediaStore.Files.getContentUri("external");
				}
				return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
			} else if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && split.length > 1) {
				if ("primary".equalsIgnoreCase(split[0])) {
					return Constent.ExternalStorageRootPath + "/" + split[1];
				}
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Whether the text holds a real date ("yyyy-MM-dd HH:mm", seconds may follow). Empty text
	 * and placeholders such as "0000-00-00 00:00:00" give false.
	 */
	public static boolean isDateAvailable(String date) {
		return parseTime(date) != null;
	}

	/**
	 * Whether the time ("yyyy-MM-dd HH:mm[:ss]") has passed. A missing or unreadable time has
	 * not.
	 */
	public static boolean isEnd(String time) {
		Date date = parseTime(time);
		return date != null && date.getTime() < System.currentTimeMillis();
	}

	private static Date parseTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
		for (String pattern : patterns) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				format.setLenient(false);
				return format.parse(time.trim());
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}

	/**
	 * 0: no network, 1: WiFi, 2: mobile or other network.
	 */
	public static int isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return 0;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		return 2;
	}

	/**
	 * Whether the app's process is in the foreground.
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String processName = context.getApplicationInfo().processName;
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if ((process.processName.equals(processName) || process.processName.equals(context.getPackageName()))
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the file in an app that views its type; a toast tells when there is none.
	 */
	public static void OpenFile(String filePath, Context context) {
		File file = new File(filePath);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Another app reads the file, so it is handed over through the app's FileProvider.
			intent.setDataAndType(FileProvider.getUriForFile(context, "com.ixvivik.qihua.txl.fileprovider", file),
					getMimeType(file.getName()));
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "系统中没有可以打开此类型文件的应用，请您下载后在尝试打开", Toast.LENGTH_LONG).show();
		}
	}

	private static String getMimeType(String fileName) {
		String type = null;
		String extension = getExtension(fileName);
		if (extension.length() > 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return type == null ? "*/*" : type;
	}

	private static String getExtension(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf(".");
		if (dot < 0 || dot < fileName.lastIndexOf("/")) {
			return "";
		}
		return fileName.substring(dot + 1).toLowerCase();
	}

	/**
	 * Sets the attachment icon for the file type of the path (the same icons as the file
	 * cabinet).
	 */
	public static void setFujianIcon(ImageView imageView, String path) {
		String type = getExtension(path);
		int res;
		if (type.equals("txt")) {
			res = R.drawable.geshi04;
		} else if (type.equals("doc") || type.equals("docx")) {
			res = R.drawable.geshi03;
		} else if (type.equals("gif")) {
			res = R.drawable.geshi02;
		} else if (type.equals("psd")) {
			res = R.drawable.geshi01;
		} else if (type.equals("jpg") || type.equals("jpeg")) {
			res = R.drawable.geshi06;
		} else if (type.equals("png")) {
			res = R.drawable.geshi07;
		} else if (type.equals("zip") || type.equals("rar")) {
			res = R.drawable.geshi09;
		} else if (type.equals("xls") || type.equals("xlsx")) {
			res = R.drawable.geshi08;
		} else {
			res = R.drawable.geshi05;
		}
		imageView.setImageResource(res);
	}

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
