/*
 * Keeps the app's background link to its native messaging layer alive. The service runs in the
 * foreground and registers itself as a QihuaJni callback. It starts the native layer and logs in
 * again with stored credentials. On its own thread it also rescans the storage volumes for shared
 * documents into the database. Native events arrive through HanderRecvMsg and become version
 * updates, push-SDK setup, in-app broadcasts, group-notice dialogs or popup refreshes. On destroy
 * it unregisters the callback and starts itself again.
 */
package com.ixvivik.qihua.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.storage.StorageManager;

import com.huawei.push.HuaweiPushUtil;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBContactHelper;
import com.ixvivik.qihua.dialog.GroupNoticeDialog;
import com.ixvivik.qihua.dialog.PermissionSetDialog;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.receiver.MyBroadcastReceiver;
import com.ixvivik.qihua.utils.DebugUtils;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements CommonCallBack so that QihuaJni can deliver native events to HanderRecvMsg while the
 * service is registered.
 */
public class MyService extends Service implements CommonCallBack {

	private Handler mHandler = new Handler();
	/**
	 * Holds at most one permission dialog: showPermissionSetDialog dismisses the current one
	 * before it replaces it.
	 */
	private PermissionSetDialog dialog;
	/**
	 * Created lazily on the first group notice and then reused through resetView for later
	 * notices.
	 */
	private GroupNoticeDialog groupNoticeDialog;
	String loginmsg = "";
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only ever started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Enters the foreground before any other setup work runs.
		StartF();
		if(QihuaJni.isJniInit())
			System.out.println("service_onCreate1");
		else
			System.out.println("service_onCreate2");
		System.out.println("service_onCreate");
		// Registration pairs with removeCallBack in onDestroy, so no events reach this instance
		// after it is destroyed.
		QihuaJni.getInstance(QIhuaAPP.getInstance()).addCallback(this);
		// The document scan walks whole directory trees, so it runs off the main thread.
		Thread thread = new Thread(){
			@Override
			public void run() {
				synSdcardDocoments();
			};
		};
		thread.start();
		
	}
	/**
	 * Collects shared documents from every readable storage volume into one list, then replaces
	 * the file table with it. Synchronized so that two scans on this instance cannot interleave
	 * their delete and insert steps. Exceptions are printed and end the scan.
	 */
	public synchronized void synSdcardDocoments(){
		// Below API 11 nothing is scanned and the table is left untouched.
		if(Build.VERSION.SDK_INT >= 11){
		ArrayList<Document> listdate = new ArrayList<Document>(); 
		try {  
			StorageManager storageManager = (StorageManager)this.getSystemService(STORAGE_SERVICE);
			// getVolumePaths is hidden, so it is called by reflection
			java.lang.reflect.Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
			// getVolumePaths returns the root path of each storage volume, for example internal
			// storage and an SD card.
			String[] result = (String[]) getVolumePaths.invoke(storageManager);
			for (int i = 0; i < result.length; i++) { 
				String path =result[i];
				File f = new File(path);
				// Paths that are unreadable, missing or not directories are skipped without a log
				// entry.
				if(f.canRead() && f.exists() && f.isDirectory()){
					// On release 5.0.1 the method returns at the first readable volume, before the
					// database step, so the table keeps its earlier contents.
					if(Build.VERSION.RELEASE.equals("5.0.1")){
						return ;
					}else
					FileUtils.searchShareDocumentFile(f,listdate);
				}
			} 
			// The delete runs before the insert, so the table ends up holding exactly this scan's
			// results; if nothing was found, the table is left empty.
			DBContactHelper dbcontactHelper = new DBContactHelper(this);
			dbcontactHelper.delAllFiles();
			dbcontactHelper.insertFilesDatas(listdate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		MLog.i("yyy", "################# 启动 alarm clock");
		
		// Stays 0 when the intent is null, as on a system restart of a sticky service, or when the
		// "sync" extra is absent.
		int iFirstRun = 0;
		if(null != intent)
		{
			iFirstRun = intent.getIntExtra("sync", 0);
		}
		StartJNI(iFirstRun);
		// The value from the default implementation is returned, which lets the system recreate
		// the service after it is killed.
		return super.onStartCommand(intent, 1, startId);
	}

    @Override
    public void onStart(Intent intent, int startId){
    	super.onStart(intent, startId);
     }

   /**
    * Does work only while the native layer is uninitialised, so repeated start commands do not
    * re-init or log in twice. Auto-login happens only when Save reports a logged-in user with a
    * non-empty stored name. A null name or password becomes "". With ifirst equal to 1 the start
    * mode is set before the login call.
    */
   public void StartJNI(int ifirst){
       // 运行jni
       if(false == QihuaJni.isJniInit())
       {
    	   MLog.i("yyy", "################ start jni");
           // The instance is created with the application context before InitJni is handed this
           // service.
           QihuaJni.getInstance(QIhuaAPP.getInstance());
           QihuaJni.InitJni(this);

           if(Save.isLogged(getApplicationContext())){
               // 自动登陆
        	   String user_name = "", pw = "";
        	   user_name = Save.getUserInforName(getApplicationContext());
        	   pw = Save.getUserInforPw(getApplicationContext());
        	   
        	   if(null == user_name)
        		   user_name = "";
        	   if(null == pw)
        		   pw = "";
        	   
        	   if(user_name.length() > 0){
        		   MLog.i("yyy", "################ login to server123");
        		   if(1 == ifirst){
        			   QihuaJni.getInstance(QIhuaAPP.getInstance()).SetStartMode(1);
        		   }
        		   final String finalUserName = user_name;
        		   final String finalPwd = pw;
        		   // LoginToServer runs on a new thread, so onStartCommand returns without waiting
        		   // for the server.
        		   new Thread(new Runnable() {
        				
        				@Override
        				public void run() {
        					QihuaJni.getInstance(QIhuaAPP.getInstance()).LoginToServer(finalUserName,finalPwd);
        					
        				}
        			}).start();
        		   
        	   }
           }
       }
       else
       {
    	   MLog.i("yyy", "################ not start jni");
       }

   }

	/**
	 * Returns true only when a running process has this pid and a name equal to the package name,
	 * that is, when the code runs in the app's main process.
	 */
	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
	@Override
	public void HanderRecvMsg(int methodid,int status,int dialogid,String arg1,String arg2,
			String arg3){
		
		// Three events are handled whatever the login state: 200053, 100019 and 100006. All events
		// after them in the switch are ignored once Save reports the user as logged out.
		MLog.i("aaa", "HanderRecvMsg methodid = " + methodid + " status= " + status + " dialogid= " + dialogid + " arg1==" +arg1 + " arg2== " + arg2 + " arg3==  " + arg3); 
        if(200053 == methodid)
        {
            // An empty arg1 stores 0. Otherwise arg1 must parse as an integer, for example "12"
            // stores 12.
            Save.PutOPID(QIhuaAPP.getInstance(), Save.getUserInforName(getApplicationContext()), arg1.equals("") ? 0 : Integer.valueOf(arg1));
        }
		
        if(100019 == methodid){
        	DebugUtils.writeResetMessage(dialogid, status, arg1, arg2, arg3);
        }
        
		if (100006 == methodid) {
			MLog.i("sj", "==apk版本升级=JniMessage._EVENT_REPORT_SERVERVERSION=="+"版本号："+arg1+"==描述信息："+arg2+"==标记和地址："+arg3);
			if (arg1 != null && arg1.length() > 0) {
				// The stored server version is overwritten only by a non-empty value.
				Save.putServerVersion(getBaseContext(), arg1);
			}

			// 版本升级相关操作;
			String flag = QIhuaAPP.getInstance().getQIhuaJni()
					.DecodeArgument(arg3, "mustupdate");

			// Only flags "0" and "1" act; any other value, including null, skips update handling.
			// In the foreground the download service gets the URL, the flag and the description.
			// In the background only flag "1" resets settings, clears activities and logs the user
			// out.
			if ("0".equals(flag) || "1".equals(flag)) {
				if (isRunningForeground()) {
					String updateUrl = QihuaJni.getInstance(QIhuaAPP.getInstance()).DecodeArgument(arg3,
							"url1");
					
					Intent intent = new Intent(this, MDownloadService.class);
					intent.setAction("com.ixvivik.qihua.action.ACTION_APP_UPDATE");
					intent.putExtra("apk_update_url", updateUrl);
					intent.putExtra("apk_update_must_flaf", flag);
					intent.putExtra("apk_update_desc", arg2);
					// From API 26, a service started this way must promote itself with
					// startForeground soon after it starts.
					if(Build.VERSION.SDK_INT>=26){
						this.startForegroundService(intent);
					}else{
						this.startService(intent);
					}
					

				} else {
					if("1".equals(flag)){ // 强制更新
						QIhuaAPP.getInstance().restoreDefaultSettings();
						ScreenManager.getScreenManager().popAllActivityExceptOne(null);
						Save.setLoginState(getApplicationContext(),
								false);
					}	
				}
			}
		}


		if(false == Save.isLogged(getApplicationContext())){
			return;
		}

		// event ids reported by the native layer
		switch (methodid) {
		case 200002:
			// Only status 0 sets up push, marks login finished and reports online statistics.
			if (status == 0) {
				if (shouldInit()) {
					MLog.i("aaa","小米注册");
					// Gated by shouldInit so that MiPush registers only from the main process.
					MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
				}
				// A logger whose methods are all empty discards every log line from the MiPush
				// SDK.
				Logger.setLogger(this, new LoggerInterface() {
					@Override
					public void setTag(String tag) {
						// ignore
					}

					@Override
					public void log(String content, Throwable t) {
					}

					@Override
					public void log(String content) {
					}
				});
				HuaweiPushUtil.getInstance().init(getApplicationContext());
				HuaweiPushUtil.getInstance().setTags(QIhuaAPP.getInstance(),QihuaJni.getInstance(QIhuaAPP.getInstance()));

				QihuaJni.getInstance(QIhuaAPP.getInstance()).loginStateFinsh = 1;
				// The online report carries the current time formatted as yyyy-MM-dd HH:mm:ss and
				// runs on a worker thread.
				Thread thread = new Thread() {
					@Override
					public void run() {
						super.run();
						
						String st = StringUtils.formatDateTime(new Date(System.currentTimeMillis()),"yyyy-MM-dd HH:mm:ss");
						QihuaJni.getInstance(QIhuaAPP.getInstance()).SendOnlineStatis(0, st, 0, 0);
						
					}
				};
				thread.start();

			}
			break;
		case 100203: {
			MLog.i("mmm", "=========dialogid2==  " + dialogid);
			// Unlike the cases below, this broadcast is sent only when no chat is open and
			// dialogid is non-zero.
			if (Save.isChatting(getApplicationContext()) == false) {
				if (0 != dialogid) {
					Intent intent = new Intent(
							"com.ixvivik.qihua.norification.receiver");

					intent.putExtra("ID",dialogid);
					intent.putExtra("type", 1);
					intent.setPackage(getPackageName());
					intent.putExtra("arg3", arg3);
					this.sendBroadcast(intent);
				}
			}
			break;
		}
			
		// These cases all broadcast to the app's own notification receiver, restricted by
		// setPackage. They differ only in "type" and in which argument goes into "arg3".
		// 100004→10086, 100014→10087, 100020→7, 100021→8, 100025→11, 100029→12, 100032→14. The
		// cases 100026→9, 100030→13 and 100033→15 pass arg1 instead of arg3.
		case 100004: {
				
				MLog.i("mmm", "=========dialogid3==  " + dialogid);

				Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID",dialogid);
				intent.putExtra("type", 10086);
				intent.setPackage(getPackageName());
				intent.putExtra("arg3", arg3);
				this.sendBroadcast(intent);
				break;
		}
		
		case 100014:{
			MLog.i("mmm", "=========dialogid4==  " + dialogid);

			Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
			intent.putExtra("ID",dialogid);
			intent.putExtra("type", 10087);
			intent.setPackage(getPackageName());
			intent.putExtra("arg3", arg3);
			this.sendBroadcast(intent);
			break;
		}
		case 200015:
		case 200600:
		case 200620:
		case 200700:
		case 200800: {

			// Each of these five events triggers the same popup refresh with code 1002.
			ScreenPopupManager.getInstance().notifyDataSetChanged(1002);
			break;
		}
		case 100020:{
			MLog.i("mmm", "=========dialogid4==  " + dialogid);

			Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
			intent.putExtra("ID",dialogid);
			intent.putExtra("type", 7);
			intent.setPackage(getPackageName());
			intent.putExtra("arg3", arg3);
			this.sendBroadcast(intent);
			break;
		}
			
		case 100021:{
			Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
			intent.putExtra("ID",dialogid);
			intent.putExtra("type", 8);
			intent.setPackage(getPackageName());
			intent.putExtra("arg3", arg3);
			this.sendBroadcast(intent);
			break;
		}
		case 100025:{
			Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
			intent.putExtra("ID",dialogid);
			intent.putExtra("type", 11);
			intent.setPackage(getPackageName());
			intent.putExtra("arg3", arg3);
			this.sendBroadcast(intent);
			break;
		}
		case 100026:{
			Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
			intent.putExtra("ID",dialogid);
			intent.putExtra("type", 9);
			intent.setPackage(getPackageName());
			intent.putExtra("arg3", arg1);
			this.sendBroadcast(intent);
			break;
		}
		case 100029:{
			Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
			intent.putExtra("ID",dialogid);
			intent.putExtra("type", 12);
			intent.setPackage(getPackageName());
			intent.putExtra("arg3", arg3);
			this.sendBroadcast(intent);
			break;
		}
		
		case 100030:{
			Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
			intent.putExtra("ID",dialogid);
			intent.putExtra("type", 13);
			intent.setPackage(getPackageName());
			intent.putExtra("arg3", arg1);
			this.sendBroadcast(intent);
			break;
		}
		
		case 100032:{
			Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
			intent.putExtra("ID",dialogid);
			intent.putExtra("type", 14);
			intent.setPackage(getPackageName());
			intent.putExtra("arg3", arg3);
			this.sendBroadcast(intent);
			break;
		}
		case 100033:{
			Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
			intent.putExtra("ID",dialogid);
			intent.putExtra("type", 15);
			intent.setPackage(getPackageName());
			intent.putExtra("arg3", arg1);
			this.sendBroadcast(intent);
			break;
		}
		case 100302:
		case 100304:
		case 100306:{
			// With the app in the foreground the notice shows as a dialog, and the return skips
			// the broadcast. Dialog failures are printed and still skip it.
			if(Utility.isRunningForeground(this)){
				try{
					if(groupNoticeDialog == null){
	            		groupNoticeDialog = new GroupNoticeDialog(this, methodid, status, dialogid, arg1, arg2, arg3);
	        	   		groupNoticeDialog.show();
					}else{
						groupNoticeDialog.resetView(this, methodid, status, dialogid, arg1, arg2, arg3);
						groupNoticeDialog.show();
					}
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            	return;
			}

			// In the background each notice becomes a broadcast to the group-notice receiver with
			// a "msg" text built per event.
			Intent intent = new Intent("com.ixvivik.qihua.norification.groupnotice_receiver");
			intent.setPackage(getPackageName());
			switch (methodid) {
				case 100302:
					intent.putExtra("msg",arg2+"\u7f07\u3087\u7c8d\u5bb8\u8336\ue766\u7f07\u3084\u5bcc\u7459\uff46\u668e");
					this.sendBroadcast(intent);
					break;
				case 100304:
					intent.putExtra("msg",arg2+"\u7f07\u3084\u5bcc\u5bb8\u53c9\u59b8\u93b4\u6220\u0429\u95c4\u3087\u5162\u7f01\ufffd");
					this.sendBroadcast(intent);
					break;
				case 100306:
					try {
						// The group is looked up by arg1 and the user by arg2. The message names
						// both only when both lookups succeed, otherwise only the fixed text is
						// sent. arg3 equal to "1" selects the first of the two texts.
						ChatGroup chatGroup=QIhuaAPP.getInstance().dbSevice().GetChatGroupAccont(arg1);
						UserInfor userInfor=QIhuaAPP.getInstance().dbSevice().getUserInfor(arg2);
						if(chatGroup!=null&&userInfor!=null){
							intent.putExtra("msg",userInfor.Name+("1".equals(arg3)?"\u935a\u5c7e\u5270\u9354\u72b2\u53c6\u7f07\u3087\u7c8d":"\u93b7\u6394\u7cb7\u9354\u72b2\u53c6\u7f07\u3087\u7c8d")+chatGroup.Groupname);
						}else {
							intent.putExtra("msg",("1".equals(arg3)?"\u935a\u5c7e\u5270\u9354\u72b2\u53c6\u7f07\u3087\u7c8d":"\u93b7\u6394\u7cb7\u9354\u72b2\u53c6\u7f07\u3087\u7c8d"));
						}
						this.sendBroadcast(intent);
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
			}
		}
		break;
		// A count or id that is not a number stays 0. Both must be positive, for example arg1="57"
		// and arg2="3" broadcast msg_id 57 and msg_count 3, while arg2="" sends nothing.
		case 200004: {
			// 推送收到的消息ID及数量
			if (Save.isChatting(getApplicationContext()) == false) {

				int receiveMsgCount = 0;
				int msgID = 0;
				try {
					receiveMsgCount = Integer.parseInt(arg2);
				} catch (Exception e) {
				}

				try {
					msgID = Integer.parseInt(arg1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if((receiveMsgCount > 0) && (msgID > 0)){
					Intent intent0 = new Intent(
							"com.ixvivik.qihua.norification.receiver");

					intent0.putExtra("type", 2);// type:2 msg id
					intent0.setPackage(getPackageName());
					intent0.putExtra("ID",dialogid);
					intent0.putExtra("msg_id", msgID);
					intent0.putExtra("msg_count", receiveMsgCount);

					this.sendBroadcast(intent0);
				}
			}
			break;
		}
		}
	}

	@Override
	public void onDestroy() {
		// Exceptions are swallowed so that super.onDestroy always runs. The service unregisters,
		// leaves the foreground, then starts itself again with the KEEPALIVE action.
		try{
			QihuaJni.getInstance(QIhuaAPP.getInstance()).removeCallBack(this);
			StopF();
			
			 MLog.i("yyy", "#####Service on destroy");
	        
			 Intent intent = new Intent();
			 intent.setClass(this, MyService.class);
			 intent.setAction("com.ixvivik.qihua.action.ACTION_KEEPALIVE");
			 startService(intent); // 重新启动
		}catch (Exception e) {
		}
		
		super.onDestroy();
	}

	/**
	 * With DebugUtils.FROM_DEBUG_TOOL set this always returns true. Otherwise it compares the
	 * package of the top activity of the most recent task with this app's package.
	 */
	public boolean isRunningForeground() {
		if(DebugUtils.FROM_DEBUG_TOOL) {
			return (true);
		} else {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

			@SuppressWarnings("deprecation")
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			String currentPackageName = cn.getPackageName();
			return getPackageName().equals(currentPackageName);
		}
	}
	
	public void showPermissionSetDialog(Context context,String content){
		dismissPermissionSetDialog();
		dialog = new PermissionSetDialog(context, content);
		// Uses the system-alert window type because the caller may be the service rather than an
		// activity.
		dialog.setSystemAlertType();
		dialog.show();
	}
	
	public void dismissPermissionSetDialog(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Schedules a one-shot RTC_WAKEUP broadcast to MyBroadcastReceiver delay seconds from now, for
	 * example delay 30 fires at now plus 30000 ms. Setting the time zone leaves that instant
	 * unchanged. Because the PendingIntent is the same each call, a new call replaces any pending
	 * alarm.
	 */
	public void StartAlarm(int delay){
		Intent i = new Intent(this, MyBroadcastReceiver.class);   
		PendingIntent pi = PendingIntent.getBroadcast(this, 0,i,0);  
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);   
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());   
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));   
		calendar.add(Calendar.SECOND, delay);   
        
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
	}
	
	/**
	 * Posts ongoing notification id 1, whose tap intent restarts this service, and makes the
	 * service a foreground service.
	 */
	public void StartF(){
		Intent notificationIntent = new Intent(this, MyService.class);
		
		PendingIntent pendingIntent = PendingIntent.getService(this, 0,
		    notificationIntent, 0);
		
		Notification notification =  new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.btn_default)
                .setTicker("Main Service")
                .setContentTitle("Main")
                .setContentText("Main Service")
                .setContentIntent(pendingIntent)
                .setNumber(1)
                .getNotification();
		
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		startForeground(1, notification);
	}
	
	public void StopF(){
		// Passing true also removes the notification posted by StartF.
		stopForeground(true);
	}

}
