/*
 * Static helpers for the update flow: reading a fixed package's version name, the app's display
 * name, cancelling a notification by id, and resolving folders under external storage. Both path
 * getters rewrite the shared BASE_PATH with the external storage root, append their subfolder and
 * create it when it is missing.
 */
package com.ixvivik.qihua.components.update;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.ixvivik.qihua.R;

import java.io.File;

public class GetConfig
{
	public static final String UPDATE_APKNAME = "qihua.apk";
	public static final String UPDATE_SAVENAME = "qihua.apk";
	
    /**
     * Returns the versionName, not a version code, of the fixed package named below, or null when
     * that package is not installed.
     */
    public static String getVerCode(Context context)
    {
        String verCode = null;
        try
        {
            verCode = context.getPackageManager().getPackageInfo(
            		"com.ViewCrator3d.selecttreasure", 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return verCode;

    }

    /**
     * Same lookup as getVerCode, but returns an empty string instead of null when the package is
     * missing.
     */
    public static String getVerName(Context context)
    {
        String verName= "";
        try
        {
            verName= context.getPackageManager().getPackageInfo(
            		"com.ViewCrator3d.selecttreasure", 0).versionName;
            
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return verName;
    }
    
    public static String getAppName(Context context)
    {
    	return context.getResources().getText(R.string.app_name).toString();
    }
    
    /**
     * 取消通知
     */
    public static void cancelNotif(Context context,int NOTIF)
    {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIF);
    }
    
    

    /** 存放头像路径 */
    public static String HEADER_DIR = "/qihua/head_pic";
    public static String PHOTO_DIR = "/qihua/photo_pic";
    /**
     * Empty until getHeaderPath or getPhotoPath runs, since each call overwrites it with the
     * external storage root.
     */
    public static String BASE_PATH = "";


	/**
	 * 头像文件路径
	 */
	public static String getHeaderPath() {
		BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
				.toString();
		// HEADER_DIR starts with a slash, so plain concatenation gives root/qihua/head_pic.
		File dir = new File(BASE_PATH + HEADER_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}




	/**
	 * 照片路径
	 */
	public static String getPhotoPath() {
		BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
				.toString();
		File dir = new File(BASE_PATH + PHOTO_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
