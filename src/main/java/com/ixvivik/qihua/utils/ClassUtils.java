/*
 * Looks up the most recent call-log entry for one phone number and returns it as a Call, taking
 * its display name and ID from the app's local database when that number is stored there. A
 * missing READ_CALL_LOG permission or no matching row returns the Call as freshly constructed.
 * Exceptions are printed and whatever was filled so far is returned, so the result is never null.
 */
package com.ixvivik.qihua.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Call;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassUtils {
	@SuppressLint("SimpleDateFormat")  
	public static Call getCallHistoryList(Context mContext,ContentResolver cr,String callnumber) {
		Call call = new Call();
		Cursor cursor = null;
		try {
			if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
				// Without call log permission an empty record is returned
				return call;
			}
			// The selection matches the number exactly, and appending " limit 1" to the default
			// sort order (newest first) keeps only the latest call.
			cursor = cr.query(CallLog.Calls.CONTENT_URI, null, "number=?",
					new String[] {callnumber}, CallLog.Calls.DEFAULT_SORT_ORDER+" limit 1");
			SimpleDateFormat sfd = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
			if (null != cursor && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					String time = sfd.format(new Date(cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.DATE))));
					String number = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.NUMBER));
					int callType =  cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
					int duration =  cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
					call.callnumber = number;
					call.status = callType;
					call.duration = duration;

					// With a local record, its name is used, or the raw number if that name is
					// null, and its ID is copied. Without one, the number stands in as the name
					// and ID 0 marks that nothing was found.
					Call contetCall = QIhuaAPP.getInstance().dbSevice().GetCallByCallNumber(number);
					if(contetCall != null){
						if(contetCall.calluser != null){
							call.calluser = contetCall.calluser;
						}else{
							call.calluser = number;
						}
						call.ID = contetCall.ID;
					}else{
						call.calluser = number;
						call.ID = 0;
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return call;
	}
}
