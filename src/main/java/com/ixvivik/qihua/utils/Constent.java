/*
 * Holds app-wide constants: server addresses and ports, storage paths, intent extra keys and
 * broadcast action strings. It also holds the mutable debug switch that chooses between the
 * addresses. init sets ISDEBUG from the APK's debuggable flag, and ISDEBUG stays false until init
 * or DebugUtils.setServerIP sets it. setServerIP can also store a server address, which getIp then
 * prefers over both built-in addresses.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ixvivik.qihua.QIhuaAPP;

public class Constent {

	public static boolean isMeettingStart = false;

	public static final String DEBUG_IP = "203.0.113.10";
	public static final int DEBUG_PORT = 9080;

	public static final String IP = "app-server.example";
	public static final int PORT = 9080;

	/**
	 * Starts false; set by init from the build flag and may be changed again by
	 * DebugUtils.setServerIP.
	 */
	public static boolean ISDEBUG;

	/**
	 * Resolution order: a non-empty server address saved through Save wins, then DEBUG_IP in a
	 * debug build, then IP. For example, a debug build with a saved address returns the saved one,
	 * and with nothing saved returns DEBUG_IP.
	 */
	public static String getIp(){
		if((Save.getServerip(QIhuaAPP.getInstance()) != null)&&(Save.getServerip(QIhuaAPP.getInstance()).length() > 0 )) {
			return Save.getServerip(QIhuaAPP.getInstance());
		}
		if(ISDEBUG) {
			return DEBUG_IP;
		}
		return IP;
	}

	/**
	 * Unlike getIp, the port ignores any saved address and depends only on ISDEBUG; both ports are
	 * 9080, so the result is the same either way.
	 */
	public static int getPort(){
		if(ISDEBUG) {
			return DEBUG_PORT;
		}

		return PORT;
	}

	/**
	 * Stores the debuggable flag in ISDEBUG and also returns it, so callers can branch on the
	 * result directly.
	 */
	public static boolean init(Context mContext){
		ISDEBUG = isApkDebugable(mContext);
		return ISDEBUG;
	}

	/**
	 * Reads FLAG_DEBUGGABLE from the app's ApplicationInfo; any exception falls through to false,
	 * treating the build as a release build.
	 */
	public static boolean isApkDebugable(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {

		}
		return false;
	}
		public static final String TELPREFIX = "0";

		// sd卡文件路径
		public final static String ExternalStorageRootPath = EnvironmentStateUtils.getExternalStorageDirectory().getPath();
		/**
		 * These paths are computed once, when the class is first loaded, from the external storage
		 * root; each one ends with "/" so file names can be appended directly.
		 */
		public final static String BasePath = ExternalStorageRootPath + "/qihua/";
		public static final String LogPath = BasePath + "log/";
		public static final String DbPath = BasePath + "db/";
		public static final String ImagePath = BasePath + "image/";
		public static final String AUDIO_PATH = BasePath + "downloder/audio/";
		public static final String DEFAULT_REMIND_AUDIO = BasePath + "remind/";
		public static final String VIDEO_COVER_PATH = BasePath + "downloder/cover/";

		public static final String FLOW_ATTACHMENT_PATH = BasePath + "/attachment/";

		//界面跳转的传参（key和value）
		public static final String KEY_COMPYTITLE = "key_compytitle";
		public static final String KEY_WEBVIEWPAGETITLE = "key_webviewpagetitle";
		public static final String KEY_INTOWEBVIEWPAGE = "key_intowebviewpage";

		public static final String KEY_DIALOG_ID = "dialog_id";

		public static final String KEY_CALLING = "calling";
		public static final String KEY_CALLUSER = "calluser";

		public static final String KEY_USERINFOR = "user";
		public static final String KEY_PERSONALINFO = "KEY_PERSONALINFO";
		public static final String KEY_VIEDEO_FLAG = "video";
		
		/**
		 * Generic extra keys for passing up to three result values back through an Intent.
		 */
		public static final String KEY_RESULTARG1 = "arg1";
		public static final String KEY_RESULTARG2 = "arg2";
		public static final String KEY_RESULTARG3 = "arg3";

		// Action相关
		public static final String ACTION_KEEPALIVE = "com.ixvivik.qihua.action.ACTION_KEEPALIVE";
		public static final String ACTION_DAEMON_KEEPALIVE = "com.ixvivik.qihua.action.ACTION_DAEMON_KEEPALIVE";
		public static final String ACTION_REFRESH_CONTACT_FRAGMENT = "com.ixvivik.qihua.action.ACTION_REFRESH_CONTACT_FRAGMENT";
		public static final String ACTION_REFRESH_CONTACT_LIST = "com.ixvivik.qihua.action.ACTION_UPDATE_CONTACT_LIST";
		public static final String ACTION_SYNC_CONTACT_COMPLETE = "com.ixvivik.qihua.action.ACTION_SYNC_CONTACT_COMPLETE";
		public static final String ACTION_COUNT_MESSAGE_NUM="com.ixvivik.qihua.action.ACTION_COUNT_MESSAGE_NUM";
		public static final String ACTION_SHOW_MESSAGE_NUM="com.ixvivik.qihua.action.ACTION_SHOW_MESSAGE_NUM";
		/**
		 * Same string as the platform's boot-completed broadcast action, not an app-specific one.
		 */
		public static final String ACTION_BOOT="android.intent.action.BOOT_COMPLETED";
		public static final String ACTION_REFRUSH_MESSAGELIST="com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST";
		public static final String ACTION_REFRUSH_CHATACTIVITY="com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY";
		public static final String ACTION_REFRUSH_CHATTITLE="com.ixvivik.qihua.action.ACTION_REFRUSH_CHATTITLE";
		
		public static final String ACTION_CAMARESET_DAILOG="com.ixvivik.qihua.action.ACTION_CAMARESET_DAILOG";
		
		public static final String ACTION_CONTACTSET_DAILOG="com.ixvivik.qihua.action.ACTION_CONTACTSET_DAILOG";
		
		public static final String ACTION_MEDIASET_DAILOG="com.ixvivik.qihua.action.ACTION_MEDIASET_DAILOG";
		public static final String ACTION_SCREENNOTICE_NEWMESSAGE = "com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE";

		public static final String ACTION_SCREENNOTICE_DELETE = "com.ixvivik.qihua.action.ACTION_SCREENNOTICE_DELETE";

		public static final String ACTION_APP_UPDATE = "com.ixvivik.qihua.action.ACTION_APP_UPDATE";
		public static final String ACTION_APP_START_DOWNLOAD = "com.ixvivik.qihua.action.ACTION_APP_START_DOWNLOAD";
		
		
	}
