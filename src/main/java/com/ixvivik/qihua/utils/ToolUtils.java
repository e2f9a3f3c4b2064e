/*
 * Static helpers for an Android app: external storage state, JPEG save and sampled load, screen
 * size, MD5 hex digests, a concatenation of raw-contact versions, Chinese relative-time labels,
 * connectivity checks, and rounding and formatting of distances. The helpers are independent
 * except that formatMyOrderTime feeds formatTimestampFormat and formatDistance uses Rounding. Most
 * catch failures themselves and return null, empty, zero or false.
 */
package com.ixvivik.qihua.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("UseValueOf")
public class ToolUtils {

	public static boolean checkSDCardAvailable() {
		return (android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED));
	}

	public static void saveImage(File file, Bitmap bm) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting. The stream is closed in finally whether or
			// not compression succeeds, and errors are only printed.
			if (bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null on any failure, with nothing logged.
	 */
	public static Bitmap getImageFromFile(File file, int scale) {
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try {
			fis = new FileInputStream(file);
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inJustDecodeBounds = false;
			// A scale of 4 decodes at a quarter of the width and height. Values of 1 or less
			// decode at full size.
			bfo.inSampleSize = scale;
			bitmap = BitmapFactory.decodeStream(fis, null, bfo);
		} catch (Exception e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Returns 0 for a null context; otherwise it returns the width in pixels from the context's
	 * current display metrics.
	 */
	public static int getScreenWidth(Context context) {
		if (context == null) {
			return 0;
		}
		
		int i = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = context.getResources().getDisplayMetrics();
		if (null != metrics) {
			i = metrics.widthPixels;
		}
		
		return i;
	}
	
	public static int getScreenHeight(Context context) {
		if (context == null) {
			return 0;
		}
		
		int i = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = context.getResources().getDisplayMetrics();
		if (null != metrics) {
			i = metrics.heightPixels;
		}
		
		return i;
	}
	
    /**
     * Produces 32 lowercase hex characters. The input bytes use the platform default charset, so
     * the same text can hash differently under another charset.
     */
    public static String stringToMd5(String plainText) {  
        byte[] secretBytes = null;  
        try {  
            secretBytes = MessageDigest.getInstance("MD5").digest(plainText.getBytes());  
        } catch (NoSuchAlgorithmException e) {  
            e.printStackTrace();  
            return null;  
        }   
        StringBuilder md5code = new StringBuilder();  
        for (byte aByte : secretBytes) {  
            // Masking with 0xFF keeps negative bytes from sign-extending, so -1 prints as ff.
            md5code.append(String.format("%02x", 0xFF & aByte));  
        }  
    	return md5code.toString();
    }
    
	/**
	 * Joins the VERSION value of every raw contact, in cursor order and with no separator. On an
	 * exception the part built so far is returned.
	 */
	public static String getContactsVersion(Context ctx) {
		/** 读取联系人version字段 */
		StringBuffer sb = new StringBuffer();
		try {
			ContentResolver cr = ctx.getContentResolver();
			Cursor cursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
					null, null, null, null);

			while (cursor.moveToNext()) {
				sb.append(cursor.getString(cursor
						.getColumnIndex(ContactsContract.RawContacts.VERSION)));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	public static SimpleDateFormat ymdhms = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat md = new SimpleDateFormat("MM-dd HH:mm");
	
	/*格式化时间为刚刚、几分钟前、几小时前、昨天或日期*/
	public static String formatTimestampFormat(long time)
	{
		// Thresholds: one minute or less (including future times) gives just now; up to 59 minutes
		// gives minutes ago; since local midnight gives hours ago; within the day before gives
		// yesterday plus HH:mm; otherwise MM-dd HH:mm.
		String strTime = "";
		Long allCurTime = System.currentTimeMillis();
		Long allLastTime = time;
		Long allDiffTime = allCurTime-allLastTime;
		Date curDate = new Date();
		int nowDayTime = (curDate.getHours()*60+curDate.getMinutes());
		// Milliseconds elapsed since local midnight, used as the boundary for "today".
		int curDiffTime = nowDayTime*1000*60;
		
		//分钟计算
		Long minDiffTime = allDiffTime/(60*1000);
		// Integer division truncates, so a difference of 119 seconds is 1 minute and still counts
		// as just now.
		if(minDiffTime<=1)
		{
			strTime = "刚刚";
		}
		else if(minDiffTime<=59)
		{
			strTime = minDiffTime+"分钟前";
		}
		else if(allDiffTime-curDiffTime<0)
		{
			// At 10:00, a time 3 hours earlier gives 10,800,000 - 36,000,000 < 0, so the label is
			// 3 hours ago.
			strTime = allDiffTime/(60*60*1000)+"小时前";
		}
		else if((allDiffTime-curDiffTime-(24*60*60*1000))<0)
		{
			// At 10:00, yesterday 20:00 is 50,400,000 ms back. Minus 36,000,000 this leaves
			// 14,400,000, which is less than one day, so the label is yesterday 20:00.
			strTime = "昨天"+hm.format(new Date(time));
		}
		else
		{
			strTime = ""+md.format(new Date(time));
		}
		return strTime;
	}
	
	/**
	 * Text that does not match yyyy-MM-dd HH:mm:ss is returned unchanged.
	 */
	public static String formatMyOrderTime(String str) {
		String strTime = "";
		long time = 0;
		try {
			time = ymdhms.parse(str).getTime();
			strTime = formatTimestampFormat(time);
		} catch (ParseException e) {
			e.printStackTrace();
			strTime = ""+str;
		}
		return strTime;
	}
	
	public static boolean checkNet(Context context) {  
        try  
        {  
            ConnectivityManager connectivity = (ConnectivityManager) context  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
            if (connectivity != null)  
            {  
                NetworkInfo info = connectivity.getActiveNetworkInfo();  
                // True only with an active network that reports both isConnected and state
                // CONNECTED. A missing service or any exception gives false.
                if (info != null && info.isConnected())  
                {  
                    if (info.getState() == NetworkInfo.State.CONNECTED)  
                    {  
                        return true;  
                    }  
                }  
            }  
        }  
        catch (Exception e)  
        {  
        }  
        return false;  
    } 
	
	/**
	 * 距离四舍五入
	 * */
	public static int Rounding(String num)
	{
		// Throws NumberFormatException unless num is a whole integer.
		Integer iNum = new Integer(num);
		Integer j = new Integer(5);
		// Adding 5 and truncating rounds to the nearest ten, with halves going up: 34 gives 30, 35
		// gives 40, 567 gives 570. Results under 10, such as 3 becoming 0, are raised to 10.
		int k = (iNum+j)/10*10;
		if(k>=10)
		{
			return k;
		}
		else
		{
			return 10;
		}
	}
	 /** 
     * 格式化距离 
     * @param dinstance 距离，单位米
     */  
    public static String formatDistance(String dinstance) {  
        String str = "";  
        try {  
            // Unparsable input is caught below and yields an empty string.
            double dis = Double.parseDouble(dinstance);  
            DecimalFormat df = new DecimalFormat("#.0");  
            double dis_km = (dis / 1000);  
            if (dis_km < 1) {// 小于1000米以米数表示  
                // The metres are truncated before rounding, so 999.6 becomes 999 and then 1000m.
                // At or above 1000, "#.0" keeps one decimal, so 1234 gives 1.2km.
                str = Rounding(""+(int) dis) + "m";  
            } else if (dis_km >= 1 && dis_km < 10) {// 大于1000米小于10公里使用公里数，单位到百米  
                str = df.format(dis_km) + "km";  
            } else if (dis_km >= 10 && dis_km < 100) {// 大于10公里到100公里  
                str = df.format(dis_km) + "km";  
            } else if (dis_km >= 100) {// 大于100公里  
                str = ">100km";  
            }  
        } catch (Exception ex) {  
            ex.printStackTrace();  
        }  
        return str;  
    }
	
	
}
