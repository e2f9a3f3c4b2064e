/*
 * Receives push SDK callbacks and turns them into app actions. Each of the three message callbacks
 * records the content and the first non-empty of topic, alias or user account, then, if the user
 * is logged in with a saved name, starts MyService with the keep-alive action and sync set to 1.
 * onCommandResult tracks command outcomes and, on a successful registration, passes the
 * registration id and the current native account to SetApnsToken. The fields hold only the latest
 * values seen by this receiver object.
 */
package com.mi.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class XiaomiMessageReceiver extends PushMessageReceiver {
	/**
	 * Registration id from the last successful register result; set by both onCommandResult and
	 * onReceiveRegisterResult.
	 */
	private String mRegId;
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;
	private String mMessage;
	private String mTopic;
	private String mAlias;
	private String mUserAccount;
	private String mStartTime;
	private String mEndTime;

	/**
	 * 这个方法用来接收服务器向客户端发送的透传消息。
	 */
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		
		MLog.i("aaa", "onReceivePassThroughMessage is call == " + message.toString());
		
		// Topic, alias and user account are checked in that order and only the first non-empty one
		// is stored, so a message carrying both a topic and an alias records only the topic.
		mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
			
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
			
		} else if (!TextUtils.isEmpty(message.getUserAccount())) {
			mUserAccount = message.getUserAccount();
		}
		 
		try { 
			// Only a logged-in user with a non-empty saved name triggers the service start;
			// otherwise the message is just recorded. Exceptions, such as one from startService,
			// are printed and swallowed.
			if(Save.isLogged(context)){
 				 
				String userInforName = Save.getUserInforName(context);
				if(userInforName!=null&&userInforName.length()>0){
						Intent intent1 = new Intent();
 						intent1.setClass(context, MyService.class);
						intent1.setAction("com.ixvivik.qihua.action.ACTION_KEEPALIVE");
						intent1.putExtra("sync", 1);
						context.startService(intent1);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	}

	/**
	 * 这个方法用来接收服务器向客户端发送的通知消息，这个回调方法会在用户手动点击通知后触发。
	 */
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		MLog.i("aaa", "onNotificationMessageClicked is call == " + message.toString());
		
		// Handles a tapped notification exactly like a pass-through message: record it, then start
		// MyService if logged in.
		mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
			
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
			
		} else if (!TextUtils.isEmpty(message.getUserAccount())) {
			mUserAccount = message.getUserAccount();
		}
		 
		try { 
			if(Save.isLogged(context)){
 				 
				String userInforName = Save.getUserInforName(context);
				if(userInforName!=null&&userInforName.length()>0){
						Intent intent1 = new Intent();
 						intent1.setClass(context, MyService.class);
						intent1.setAction("com.ixvivik.qihua.action.ACTION_KEEPALIVE");
						intent1.putExtra("sync", 1);
						context.startService(intent1);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 这个方法是在通知消息到达客户端时触发。另外应用在前台时不弹出通知的通知消息到达客户端也会触发这个回调函数。
	 */
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		MLog.i("aaa", "onNotificationMessageArrived is call == " + message.toString());
		// Same handling as the other message callbacks, so a notification that both arrives and is
		// tapped starts the service twice.
		mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
			
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
			
		} else if (!TextUtils.isEmpty(message.getUserAccount())) {
			mUserAccount = message.getUserAccount();
		}
		 
		try { 
			if(Save.isLogged(context)){
 				 
				String userInforName = Save.getUserInforName(context);
				if(userInforName!=null&&userInforName.length()>0){
						Intent intent1 = new Intent();
 						intent1.setClass(context, MyService.class);
						intent1.setAction("com.ixvivik.qihua.action.ACTION_KEEPALIVE");
						intent1.putExtra("sync", 1);
						context.startService(intent1);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 这个方法用来接收客户端向服务器发送命令后的响应结果。
	 */
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		MLog.i("aaa", "onCommandResult is call == " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A null or short argument list yields null for the missing positions; a one-item list
		// gives cmdArg1 set and cmdArg2 null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command)) {
			// A result code of 0 marks success; non-zero codes leave every field unchanged.
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				// The account is read from the native layer when the result arrives and is sent
				// together with the new registration id.
				String account = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserAccount();
				QihuaJni.getInstance(QIhuaAPP.getInstance()).SetApnsToken(account, mRegId, "YOUR_XIAOMI_PUSH_APP_ID");
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			// accept-time carries two arguments, stored as the start and end times.
			if (message.getResultCode() == 0L) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}
	}

	/**
	 * 这个方法用来接收客户端向服务器发送注册命令后的响应结果。
	 */
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		// Only logs and stores the registration id; the token is sent to the native layer from
		// onCommandResult.
		MLog.i("aaa", "onReceiveRegisterResult is call == " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				MLog.i("aaa", "onReceiveRegisterResult is mRegId == " + mRegId);
			}
		} 
	}

	/**
	 * Formats the current time with hh, the 12-hour clock with no AM/PM marker, so 14:05 prints as
	 * 02:05.
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getSimpleDate() {
		return new SimpleDateFormat("MM-dd hh:mm:ss").format(new Date());
	}

}
