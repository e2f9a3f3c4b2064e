/*
 * Turns app broadcasts about new chat messages, notices, news, reminders, phone notices, meeting
 * minutes, leave messages, work-flow requests, approvals and schedules into local notification
 * rows and Android status-bar notifications. onReceive hands each intent to checkNotification,
 * which switches on the "type" extra to a caseX method. That method loads the record from the
 * database, drops it if it is seen, revoked or sent by the current user, stores a MessageNotice
 * through DBSevice and may raise a screen popup event. Its sendX partner then shows the
 * lock-screen page and calls configNotification. Chat messages go through notifiyManager instead.
 * The lazily cached dbSevice and qihuaJni fields, the static MediaPlayer and the "notification"
 * badge counter in SharedUtil are shared by all paths.
 */
package com.ixvivik.qihua.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.empl.XiaomiHomeBadger;
import com.ixvivik.qihua.notification.screennotice.ScreenNoticeActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedUtil;
import com.ixvivik.qihua.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

public class QihuaNotification extends BroadcastReceiver {
	/**
	 * The only action checkNotification acts on; intents with any other action are ignored.
	 */
	public static final String NOTIFI_ACTION = "com.ixvivik.qihua.norification.receiver";
	public static final String NOTIFI_GROUPNOTICE_ACTION = "com.ixvivik.qihua.norification.groupnotice_receiver";
	/**
	 * Counts chat notifications posted by this receiver instance; only notifiyManager increments
	 * it.
	 */
	public int number = 0;
	/**
	 * Holds the "type" extra of the last handled intent; SendlocalNotifiy_notic declares its own
	 * local of the same name.
	 */
	public int type = 0;
	/**
	 * Static so one player, created on first use by playNotification, is reused by every receiver
	 * instance.
	 */
	private static MediaPlayer mMediaPlayer;
	/**
	 * Filled lazily by getDbSevice; the caseX methods test for null before each use.
	 */
	private DBSevice dbSevice;
	public QihuaJni qihuaJni;
	/**
	 * Built with no Looper argument, so it posts to the looper of the thread that constructed this
	 * receiver.
	 */
	private Handler handler = new Handler();

	@Override
	public void onReceive(final Context context, Intent intent) {	
		// The new thread only posts the work back through handler, so checkNotification runs on
		// the handler's thread, not on this one.
		new Thread(){
			public void run() {
				handler.post(new Runnable(){
					public void run() {
						checkNotification(intent);
					}
				});
				super.run();
			}
		}.start();
	}
	
	private void checkNotification(Intent intent){
		QIhuaAPP mLQihuaAPP = QIhuaAPP.getInstance();
		if (intent.getAction().equals(NOTIFI_ACTION)) {
			// Only the chat case uses "ID"; every other case takes its record key from arg3.
			int messageid = intent.getIntExtra("ID", -1);
			type = intent.getIntExtra("type", 0);
			// For types 9, 13 and 15 arg3 is parsed as a plain integer; for the other non-chat
			// types the id is first taken out with DecodeArgument(arg3, "id").
			String arg3 = intent.getStringExtra("arg3");
			switch (type) {
				case 1://聊天消息
					case1(mLQihuaAPP, messageid, arg3);
					break;
				case 7://接收电话通知
					caseTelNotice(mLQihuaAPP,arg3);
					break;
				case 8://接收提醒通知
					caseRemind(mLQihuaAPP,arg3);
					break;
				case 9://应用消息(请假申请通知)
					caseAppMsg(mLQihuaAPP,arg3);
					break;
				case 10086://通知公告
					case10086(mLQihuaAPP, arg3);
					break;
				case 10087://新闻资讯通知
					case10087(mLQihuaAPP, arg3);
					break;
				case 11://会议纪要
					caseCNSummary(mLQihuaAPP, arg3);
					break;
				case 12://办事申请
					caseFlow(mLQihuaAPP, arg3);
					break;
				case 13://审批事项
					caseApproval(mLQihuaAPP, arg3);
					break;
				case 14://日程通知
					caseSchedule(mLQihuaAPP, arg3);
					break;
				case 15://日程提醒
					caseScheduleRemind(mLQihuaAPP, arg3);
					break;
				default:
					break;
			}
		}	
	}
	
	/*日程提醒*/
	private void caseScheduleRemind(Context mLQihuaAPP, String arg3) {
		// arg3 is the remind id itself; a non-numeric value throws NumberFormatException.
		if(arg3 != null && arg3.length() > 0) {
			if(qihuaJni == null) {
				qihuaJni = getQihuaJni(mLQihuaAPP);
			}
			int remindid = Integer.valueOf(arg3);
			ScheduleRemind remind = ScheduleDbManager.getInstance().getScheduleRemindById(remindid);
			// The remind points to its schedule by server id (SchID); the schedule is looked up
			// only when the remind exists.
			Schedule schedule = remind != null ? ScheduleDbManager.getInstance().getScheduleByServId(remind.SchID) : null;
			// A revoked schedule (RevokeFlag 1) yields no row and no notification, even if its
			// remind is found.
			if(remind != null && schedule != null && schedule.RevokeFlag != 1) {
				MessageNotice msg = new MessageNotice();
					msg.msgid = schedule.ID;
					msg.senduser = schedule.SendUserID + "";
					msg.subject = schedule.Subject;
					msg.type = 15;
					msg.senddate = schedule.CreateTime;
					if(dbSevice == null) {
						dbSevice = getDbSevice(mLQihuaAPP);
					}
					dbSevice.instertToQihua_LocalNotication(msg);
					// Popup event 1007 is raised only while the "isScreenLocked" preference is
					// false; the row is stored either way.
					if(!PreferenceHelper.getBoolean("isScreenLocked", false)) {
						ScreenPopupManager.getInstance().notifyDataSetChanged(1007);
					}
					sendScheduleRemind(mLQihuaAPP, schedule);
			}
		}
		
	}

	private void sendScheduleRemind(Context mLQihuaAPP, Schedule schedule) {
		// The lock-screen page is shown before the empty-subject check, so it appears even when no
		// status-bar notification follows.
		showScreenActivity(mLQihuaAPP);
		String text = schedule.Subject;
		if (TextUtils.isEmpty(text))
			return;

		configNotification(mLQihuaAPP, schedule.ID, "日程提醒", text,
				"scheduleRemind", schedule);
	}
	
	/*日程*/
	private void caseSchedule(Context mLQihuaAPP, String arg3) {
		if(arg3 != null && arg3.length() > 0) {
			if(qihuaJni == null) {
				qihuaJni = getQihuaJni(mLQihuaAPP);
			}
			// The decoded id is the local schedule id, and it becomes msgid of the stored row.
			int messageid = Integer.parseInt(qihuaJni.DecodeArgument(arg3, "id"));
			Schedule schedule = ScheduleDbManager.getInstance().getScheduleById(messageid);
			if(schedule != null && schedule.RevokeFlag != 1) {
				MessageNotice msg = new MessageNotice();
					msg.msgid = messageid;
					msg.senduser = schedule.SendUserID + "";
					msg.subject = schedule.Subject;
					msg.type = 14;
					msg.senddate = schedule.CreateTime;
					if(dbSevice == null) {
						dbSevice = getDbSevice(mLQihuaAPP);
					}
					dbSevice.instertToQihua_LocalNotication(msg);
					if(!PreferenceHelper.getBoolean("isScreenLocked", false)) {
						// Event 1006 marks schedules, as 1007 marks schedule reminds.
						ScreenPopupManager.getInstance().notifyDataSetChanged(1006);
					}
					sendSchedule(mLQihuaAPP, schedule);
			}
		}
		
	}

	private void sendSchedule(Context mLQihuaAPP, Schedule schedule) {
		showScreenActivity(mLQihuaAPP);
		String text = schedule.Subject;
		if (TextUtils.isEmpty(text))
			return;

		configNotification(mLQihuaAPP, schedule.ID, "日程", text,
				"schedule", schedule);
	}

	/*审批事项*/
	private void caseApproval(Context mLQihuaAPP, String arg3) {
		if(arg3 != null && arg3.length() > 0) {
			if(qihuaJni == null) {
				qihuaJni = getQihuaJni(mLQihuaAPP);
			}
			int messageid = Integer.parseInt(arg3);
			if(dbSevice == null) {
				dbSevice = getDbSevice(mLQihuaAPP);
			}
			// An unknown id ends here, before any row is stored.
			ApproveMsg approveMsg = dbSevice.getApprovalMsg(messageid);
			if(approveMsg == null)
				return;
			MessageNotice msg = new MessageNotice();
				msg.msgid = messageid;
				msg.senduser = approveMsg.fromuser + "";
				// For an unknown servtype this is "", and the row is still stored with an empty
				// subject.
				msg.subject = getApprovalMsgContent(approveMsg);
				msg.type = 13;
				msg.senddate = approveMsg.msgtime;
				if(dbSevice == null) {
					dbSevice = getDbSevice(mLQihuaAPP);
				}
				dbSevice.instertToQihua_LocalNotication(msg);
				if(!PreferenceHelper.getBoolean("isScreenLocked", false)) {
					// Event 1005 marks approvals.
					ScreenPopupManager.getInstance().notifyDataSetChanged(1005);
				}
			sendApproval(mLQihuaAPP, approveMsg);
		}	
	}

	private void sendApproval(Context mLQihuaAPP, ApproveMsg msg) {
		showScreenActivity(mLQihuaAPP);
		// Only pending approvals (State 0) get a status-bar notification; the row and popup have
		// already been written.
		if (msg.State != 0)
			return;

		String info = getApprovalMsgContent(msg);
		if (TextUtils.isEmpty(info))
			return;

		configNotification(mLQihuaAPP, msg.ID, "审批事项", info,
				"approval", msg);
	}

	/**
	 * Reads dbSevice directly for servtype 3, so it needs dbSevice to be set first; caseApproval
	 * sets it before the call. Example: servtype 3 whose flow has flowtype 2 gives "[用章申请]
	 * 您有用章申请待审批"; any other flowtype, a missing flow or an unknown servtype gives "".
	 */
	private String getApprovalMsgContent(ApproveMsg msg) {
		String info = "";
		if (msg.servtype == 1) {
			info = "[新闻审批] " + "您有新闻资讯待审批";
		} else if (msg.servtype == 2) {
			info = "[会议请假] " + "您有会议请假待审批";
		} else if (msg.servtype == 3) {
			YqflowInfo flowInfo = dbSevice.getFlowInfoBySerID(msg.ServID);
			if (flowInfo == null)
				return "";
			if (flowInfo.flowtype == 2)
				info = "[用章申请] " + "您有用章申请待审批";
			else if (flowInfo.flowtype == 1)
				info = "[车辆申请] " + "您有车辆申请待审批";
		}

		return info;
	}
	
	//内部工作流申请
	private void caseFlow(Context mLQihuaAPP, String arg3) {
		if(arg3 != null && arg3.length() > 0) {
			if(qihuaJni == null) {
				qihuaJni = getQihuaJni(mLQihuaAPP);
			}
			// The id stays a String here and is converted with Integer.valueOf for both the lookup
			// and msgid.
			String messageid = qihuaJni.DecodeArgument(arg3, "id");
			if(dbSevice == null) {
				dbSevice = getDbSevice(mLQihuaAPP);
			}
			YqflowInfo yqflowInfo = dbSevice.getFlowInfoByID(Integer.valueOf(messageid));
			if(yqflowInfo == null)
				return;
			
			MessageNotice msg = new MessageNotice();
				msg.msgid = Integer.valueOf(messageid);
				msg.senduser = yqflowInfo.sendUser + "";
				// Falls back to the reason when the prompt text is empty; sendFlow uses the same
				// rule for the notification text.
				msg.subject = TextUtils.isEmpty(yqflowInfo.prompttext) ? yqflowInfo.reason : yqflowInfo.prompttext;
				msg.type = 12;
				msg.senddate = yqflowInfo.updatetime;
				if(dbSevice == null) {
					dbSevice = getDbSevice(mLQihuaAPP);
				}
				dbSevice.instertToQihua_LocalNotication(msg);
			// Flows raise no popup event, unlike remind, tel-notice, approval and schedule
			// records.
			sendFlow(mLQihuaAPP, yqflowInfo);
		}	
	}
	
	public void sendFlow(Context mLQihuaAPP, YqflowInfo data){
		showScreenActivity(mLQihuaAPP);
		
		String info = TextUtils.isEmpty(data.prompttext) ? data.reason : data.prompttext;
		// No empty-text check here, unlike sendSchedule and sendApproval.
		configNotification(mLQihuaAPP, data.ID, "办事申请", info, "flow", data);
	}
	
	/*应用消息*/
	private void caseAppMsg(Context mLQihuaAPP, String arg3) {
		if(arg3 != null && arg3.length() > 0) {
			if(qihuaJni == null) {
				qihuaJni = getQihuaJni(mLQihuaAPP);
			}
			int messageid = Integer.parseInt(arg3);
			if(dbSevice == null) {
				dbSevice = getDbSevice(mLQihuaAPP);
			}
			AppMessage appMsg = dbSevice.getAppMessageById(messageid);
			// Only leave messages pass: servtype 4 (pending), 5 (approved) and 6 (rejected); any
			// other type is dropped.
			if(appMsg == null || (!(appMsg.servtype == 4 || appMsg.servtype == 5 || appMsg.servtype == 6)))
				return;
			
			// Already-seen messages (SeeFlag 1) are neither stored nor notified.
			if(appMsg.SeeFlag != 1 ){
				String msgContent = "";
				switch (appMsg.servtype) {
					case 4:
						msgContent = "[会议]您有请假申请待审批。";
						break;
					case 5:
						msgContent = "[会议]您的请假申请已批准。";
						break;
					case 6:
						msgContent = "[会议]您的请假申请未批准。";
						break;
					default:
						break;
				}
				MessageNotice msg = new MessageNotice();
					msg.msgid = messageid;
					msg.senduser = "";
					msg.subject = msgContent;
					// The row's type is the servtype (4 to 6), not the broadcast type 9.
					msg.type = appMsg.servtype;
					msg.senddate = appMsg.msgtime;
					if(dbSevice == null) {
						dbSevice = getDbSevice(mLQihuaAPP);
					}
					dbSevice.instertToQihua_LocalNotication(msg);
					sendAppMsg(mLQihuaAPP, appMsg);
			}
		}	
	}
	
	public void sendAppMsg(Context mLQihuaAPP, AppMessage msg) {
		showScreenActivity(mLQihuaAPP);
		// The title joins "[会议]-" with the message description, while the body text depends only
		// on servtype.
		String subject = "[会议]-" + msg.msgdesc;
		String info = "";
		switch (msg.servtype) {
			case 4:
				info = "您有请假申请待审批。";
				break;
			case 5:
				info = "您的请假申请已批准。";
				break;
			case 6:
				info = "您的请假申请未批准。";
				break;
			default:
				break;
		}
		configNotification(mLQihuaAPP, msg.ID, subject, info, "appMessage", msg);
	}
	
	/*接收会议纪要*/
	private void caseCNSummary(Context mLQihuaAPP, String arg3) {
		if(arg3 != null && arg3.length() > 0) {
			if(qihuaJni == null) {
				qihuaJni = getQihuaJni(mLQihuaAPP);
			}
			int messageid = Integer.parseInt(qihuaJni.DecodeArgument(arg3, "id"));
			if(dbSevice == null) {
				dbSevice = getDbSevice(mLQihuaAPP);
			}
			ConfNoticeSummary item = dbSevice.getConfNoticeSummaryByID(messageid);
			// Minutes the current user sent (senduser equal to the JNI account) or has already
			// seen are skipped.
			if(item != null && item.SeeFlag != 1 && !item.senduser.equals(qihuaJni.GetUserAccount())){
				MessageNotice msg = new MessageNotice();
					msg.msgid = messageid;
					msg.senduser = item.senduser;
					msg.subject = item.subject;
					msg.type = 11;
					msg.senddate = item.curtime;
					if(dbSevice == null) {
						dbSevice = getDbSevice(mLQihuaAPP);
					}
					dbSevice.instertToQihua_LocalNotication(msg);
					
					sendCNSummary(mLQihuaAPP, item);
			}
		}	
	}
	
	public void sendCNSummary(Context mLQihuaAPP, ConfNoticeSummary data) {
		showScreenActivity(mLQihuaAPP);
		// Example: sendName "Li" gives the title "Li发出的会议纪要", with the minutes subject as body.
		String subject = data.sendName + "发出的会议纪要";
		String info = data.subject;
		configNotification(mLQihuaAPP, data.id, subject, info,
				"confSummary", data);
	}

	/*接收提醒通知*/
	private void caseRemind(Context mLQihuaAPP, String arg3) {
		if(arg3 != null && arg3.length() > 0) {
			if(qihuaJni == null) {
				qihuaJni = getQihuaJni(mLQihuaAPP);
			}
			int messageid = Integer.parseInt(qihuaJni.DecodeArgument(arg3, "id"));
			if(dbSevice == null) {
				dbSevice = getDbSevice(mLQihuaAPP);
			}
			//获取提醒记录
			Recvremind recvremind = dbSevice.getRecvRemindById(messageid);
			// SeeFlag is a boxed Integer here; null counts as unseen.
			if(recvremind != null && (recvremind.SeeFlag == null || recvremind.SeeFlag != 1)){
				MessageNotice msg = new MessageNotice();
					msg.msgid = messageid;
					msg.senduser = recvremind.SendUser;
					msg.subject = recvremind.Subject;
					msg.type = 8;
					msg.senddate = recvremind.CreateTime;
					if(dbSevice == null) {
						dbSevice = getDbSevice(mLQihuaAPP);
					}
					dbSevice.instertToQihua_LocalNotication(msg);
					
					if(!PreferenceHelper.getBoolean("isScreenLocked", false)) {
						// Event 1004 marks reminders.
						ScreenPopupManager.getInstance().notifyDataSetChanged(1004);
					}
					sendRemind(mLQihuaAPP, recvremind);
			}
		}	
	}
	
	public void sendRemind(Context mLQihuaAPP, Recvremind data) {
		showScreenActivity(mLQihuaAPP);
		// The title names the sender; the body is the reminder subject.
		String subject = data.SendName + "发出的提醒";
		String info = data.Subject;
		configNotification(mLQihuaAPP, data.ID, subject, info, "remind", data);
	}
	
	/*接收电话通知*/
	private void caseTelNotice(Context mLQihuaAPP, String arg3) {
		if(arg3 != null && arg3.length() > 0) {
			if(qihuaJni == null) {
				qihuaJni = getQihuaJni(mLQihuaAPP);
			}
			int messageid = Integer.parseInt(qihuaJni.DecodeArgument(arg3, "id"));
			if(dbSevice == null) {
				dbSevice = getDbSevice(mLQihuaAPP);
			}
			TelNotice item = dbSevice.getTelNoticeById(messageid);
			// Seen phone notices (SeeFlag 1) are skipped.
			if(item != null && item.SeeFlag != 1){
				MessageNotice msg = new MessageNotice();
					msg.msgid = messageid;
					msg.senduser = item.SendUser;
					msg.subject = item.Subject;
					msg.type = 7;
					msg.senddate = item.CreateTime;
					if(dbSevice == null) {
						dbSevice = getDbSevice(mLQihuaAPP);
					}
					dbSevice.instertToQihua_LocalNotication(msg);
					
					if(!PreferenceHelper.getBoolean("isScreenLocked", false)) {
						// Event 1003 marks phone notices.
						ScreenPopupManager.getInstance().notifyDataSetChanged(1003);
					}
					sendTelNotice(mLQihuaAPP, item);
			}
		}	
	}
	
	public void sendTelNotice(Context mLQihuaAPP, TelNotice data) {
		showScreenActivity(mLQihuaAPP);
		String subject = data.SendName + "发出的电话通知";
		String info = data.Subject;
		configNotification(mLQihuaAPP, data.ID, subject, info,
				"telNotice", data);
	}

	private void case10087(Context mLQihuaAPP, String arg3) {
		if(arg3 != null && arg3.length() > 0) {
			if(qihuaJni == null) {
				qihuaJni = getQihuaJni(mLQihuaAPP);
			}
			int messageid = Integer.parseInt(qihuaJni.DecodeArgument(arg3, "id"));
			// A fresh DBServiceNews is opened for each news broadcast, on the database named by
			// Save.getDBName.
			DBServiceNews dbServiceNews = new DBServiceNews(mLQihuaAPP,
					Save.getDBName(mLQihuaAPP.getApplicationContext()), qihuaJni);
			NewsVo news = dbServiceNews.getNewsByID(messageid);
			// Revoked news (Revoke 1) and seen news are skipped; a null SeeFlag counts as unseen.
			if(news != null && news != null && news.Revoke != 1 && (news.SeeFlag == null || news.SeeFlag != 1)){
				MessageNotice msg = new MessageNotice();
					msg.msgid = messageid;
					msg.senduser = news.Senduser;
					msg.subject = news.Subject;
					msg.type = 10087;
					msg.senddate = news.CreateTime;
					if(dbSevice == null) {
						dbSevice = getDbSevice(mLQihuaAPP);
					}
					// ApproveFlag 0 (awaiting approval) and 1 (approved) notify any receiver; 2
					// (rejected) notifies only when the sender is the current account. A null or
					// other flag stores nothing.
					if(news.ApproveFlag != null && news.ApproveFlag == 0 ) {//审批
						dbSevice.instertToQihua_LocalNotication(msg);
						
						SendlocalNotifiy_news(mLQihuaAPP, news);
					} else if(news.ApproveFlag != null && news.ApproveFlag == 1 ) {//审批结果-通过
						dbSevice.instertToQihua_LocalNotication(msg);

						SendlocalNotifiy_news(mLQihuaAPP, news);
					} else if(news.ApproveFlag != null && news.ApproveFlag == 2 && msg.senduser.equals(qihuaJni.GetUserAccount())) {//审批结果-不通过
						dbSevice.instertToQihua_LocalNotication(msg);

						SendlocalNotifiy_news(mLQihuaAPP, news);
					} 
			}
		}	
	}
	
	// 发送新闻通知
	public void SendlocalNotifiy_news(final Context mLQihuaAPP, NewsVo news) {
		showScreenActivity(mLQihuaAPP);
		String info = "";
		// ApproveFlag is unboxed here; case10087 calls this only with 0, 1 or 2, so it is never
		// null on that path.
		if (news.ApproveFlag == 0) {
			info = "我的审批: " + news.Subject;
		} else if (news.ApproveFlag == 2) {
			info = "您的新闻被驳回";
		} else if (news.ApproveFlag == 1) {
			info = "新闻 : " + news.Subject;
		}
		// All news notifications carry the fixed title "云信通".
		configNotification(mLQihuaAPP, news.ID, "云信通", info,
				"news", news);
	}

	private void case10086(Context mLQihuaAPP, String arg3) {
		if(arg3 != null && arg3.length() > 0) {
			if(qihuaJni == null) {
				qihuaJni = getQihuaJni(mLQihuaAPP);
			}
			int messageid = Integer.parseInt(qihuaJni.DecodeArgument(arg3, "id"));
			if(dbSevice == null) {
				dbSevice = getDbSevice(mLQihuaAPP);
			}
			Notice mNotice = dbSevice.getNoticeById(messageid);
			
			// Only notices whose SendStatus is empty or "0" and whose SeeFlag is not "1" go on.
			if(mNotice != null && (TextUtils.isEmpty(mNotice.SendStatus) || mNotice.SendStatus.equals("0"))&& !mNotice.SeeFlag.equals("1")){
				MessageNotice msg = new MessageNotice();
					msg.msgid = messageid;
					msg.senduser = mNotice.sendUser;
					msg.subject = mNotice.Subject;
					// The row's type is the notice's own Type (0 announcement, 1 survey, 2 notice,
					// per the switch below), not 10086.
					msg.type = Integer.parseInt(mNotice.Type);
					msg.senddate = mNotice.CreateTime;
					if(dbSevice == null) {
						dbSevice = getDbSevice(mLQihuaAPP);
					}
					// The row is stored and the popup raised before the revoke and delete checks,
					// so a revoked or deleted notice still gets both, only without a status-bar
					// notification.
					dbSevice.instertToQihua_LocalNotication(msg);
					String revoke = mNotice.Revoke;
					String deleted = mNotice.Deleted;
					
					// Only Type 2 notices raise a popup: subtype 1 (meeting) gives event 1001, any
					// other subtype 1002.
					if(!PreferenceHelper.getBoolean("isScreenLocked", false) && Integer.parseInt(mNotice.Type) == 2) {//加载弹框通知
						int eventId = 0;
						if(mNotice.subtype == 1) {
							eventId = 1001;//会议通知事件
						} else {
							eventId = 1002;//文件通知
						}
						ScreenPopupManager.getInstance().notifyDataSetChanged(eventId);
					} 
					if(revoke != null && revoke.equals("1")) {//撤销
						return;
					}
					if(deleted != null && deleted.equals("1")) {//删除
						return;	
					}
						
					SendlocalNotifiy_notic(mLQihuaAPP, mNotice);
			}
		}	
	}
	
	// 发送通知
	public void SendlocalNotifiy_notic(final Context mLQihuaAPP, Notice notic) {
		showScreenActivity(mLQihuaAPP);
		if(dbSevice == null) {
			dbSevice = getDbSevice(mLQihuaAPP);
		}
		
		// The display name comes from the local user table and falls back to the name carried by
		// the notice.
		UserInfor mUserInfor = dbSevice.getUserInfor(notic.sendUser);
		String sendusername = "";
		if (mUserInfor != null && mUserInfor.Name.length() > 0) {
			sendusername = mUserInfor.Name;
		} else {
			sendusername = notic.sendname;
		}
		
		String nocitinfo = "";
		// Example: sender "Li", Type "2", subtype 1, Subject "S" builds "Li发出的会议通知: S"; an unknown
		// Type leaves "Li发出的: S".
		nocitinfo = sendusername + "发出的";
		int type = Integer.parseInt(notic.Type);
		switch (type) {
		case 2:// 通知
			if(notic.subtype == 1) {
				nocitinfo += "会议通知";
			} else {
				nocitinfo += "通知";
			}
			break;
		case 1:// 调查
			nocitinfo += "调查";
			break;
		case 0:// 公告
			nocitinfo += "公告";
			break;

		default:
			break;
		}
		nocitinfo += ": " + notic.Subject;
		configNotification(mLQihuaAPP, notic.ID, "云信通", nocitinfo,
				"notice", notic);
	}

	/* 通知聊天消息 */
	private void case1(Context mLQihuaAPP, int messageid, String arg3) {
		if(dbSevice == null) {
			dbSevice = getDbSevice(mLQihuaAPP);
		}
		// Chat uses the "ID" extra, not arg3.
		Message msg = dbSevice.GetUserMessage(messageid);
		if(msg == null)
			return;
		//去掉自己发给自己的消息
		if(qihuaJni == null) {
			qihuaJni = getQihuaJni(mLQihuaAPP);
		}
		UserInfor userInfor = dbSevice.getUserInfor(qihuaJni.GetUserID());
		// Skips messages from the current user's own account (when that user is found locally) and
		// messages already seen (seeflag 1).
		if((userInfor == null || !msg.fromuser.equals(userInfor.Account)) && (msg.seeflag == null || msg.seeflag != 1)) {
			MessageNotice msgNotice = new MessageNotice();
			// gid is the chat partner's UserID for one-to-one chats, or the GroupID for group
			// chats (totype other than 0); it stays unset when no match is found.
			if (msg.totype == 0) {// 单聊
				if(msg.fromuser.equals(qihuaJni.GetUserAccount())) {
					UserInfor userInfor2 = dbSevice.getUserInfor(msg.touser);
					if(userInfor2 != null) {
						msgNotice.gid = userInfor2.UserID;
					}
				} else {
					UserInfor userInfor2 = dbSevice.getUserInfor(msg.fromuser);
					if(userInfor2 != null)
						msgNotice.gid = userInfor2.UserID;
				}
				
			} else {//群聊
				ChatGroup group = dbSevice.GetChatGroupAccont(msg.touser);
				if (group != null)
					msgNotice.gid = group.GroupID;
			}
			msgNotice.msgid = msg.ID;
			msgNotice.senduser = msg.fromuser;
			
			switch (msg.msgtype) {
				case 0:
				// Type 0 and every unlisted msgtype show the text content; media and system types
				// show a fixed tag.
				default://文本
					msgNotice.subject = "" + msg.content;
					break;
				case 5://文件
					msgNotice.subject = "[文件]";
					break;
				case 6://图片
					msgNotice.subject = "[图片]";
					break;
				case 7://语音
					msgNotice.subject = "[语音]";
					break;	
				case 8://小视频
					msgNotice.subject = "[小视频]";
					break;
				case 9://系统通知
					msgNotice.subject = "[系统通知]";
					break;
			}
			
			// -1 marks the stored row as a chat message, apart from the positive types of the
			// other cases.
			msgNotice.type = -1;
			msgNotice.senddate = msg.sendtime;
			// 推送到数据库
			if(dbSevice == null) {
				dbSevice = getDbSevice(mLQihuaAPP);
			}if(msg.msgtype != 9) {//系统通知消息不需要通知
				dbSevice.instertToQihua_LocalNotication(msgNotice);
				
				/*
				 * 设备1已登录且客户端状态为真时不推送
				 */
				if(!(qihuaJni.IsDeviceLogin(1) == 1 && Save.getClientState(mLQihuaAPP))){
					notifiyManager(mLQihuaAPP,msg,msgNotice);
				}
			}
		} 
	}

	/*
	 * 云信通推送
	 */
	public void notifiyManager(final Context mLQihuaAPP,Message msg,MessageNotice msgNotice){
		
		// Returns before any screen, sound or badge work when there is no message.
		if(msg == null){
			return;
		}
		int id = msg.msgid;
		int gmstype = 0;
		//聊天消息提醒类型
		if(msg.totype == 1){
			QihuaJni mQihuaJni = getQihuaJni(mLQihuaAPP);
			String groupid = msg.touser + "";
			gmstype = mQihuaJni.GetGroupMsgShowType(groupid);
		}
		//群消息提醒类型为1时不通知
		if(gmstype == 1) {
			return;
		}

		PowerManager pm = (PowerManager)mLQihuaAPP.getSystemService(Context.POWER_SERVICE);
		// Unlike showScreenActivity, which reads the "isScreenLocked" preference, this path checks
		// the real screen state through PowerManager.
		boolean isScreenOff = !pm.isScreenOn(); 
		Intent intent = new Intent("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE");
		mLQihuaAPP.sendBroadcast(intent);
		if(isScreenOff) {
			ScreenManager.getScreenManager().popAllScreenNoticeActivity();
			//显示锁屏通知页面
			Intent SNAIntent = new Intent(mLQihuaAPP, ScreenNoticeActivity.class);  
			SNAIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			// Any open lock-screen notice pages are popped first, so only one is on screen.
			mLQihuaAPP.startActivity(SNAIntent);
		}
		NotificationManager mManager = (NotificationManager) mLQihuaAPP
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new  NotificationCompat.Builder(mLQihuaAPP);
		if(dbSevice == null) {
			dbSevice = getDbSevice(mLQihuaAPP);
		}
		UserInfor userInfor = dbSevice.getUserInfor(msgNotice.senduser);
		// Without the sender in the local user table no notification is posted, though the
		// new-message broadcast has already gone out.
		if(userInfor == null)
			return;
			
		this.number++;
		// Example: sender "Li" sending "hi" gives "（来自:Li）hi"; in group "G" it becomes
		// "（来自讨论组:G）Li:hi".
		String message = "（来自:" + userInfor.Name + "）" + msgNotice.subject;
		if (msg.totype==1) {
			ChatGroup group = dbSevice.GetChatGroupAccont(
					msg.touser);
			if (group != null)
				message = "（来自讨论组:" + group.Groupname
						+ "）" + userInfor.Name + ":"
						+ msgNotice.subject;
		}
		// cancelAll removes every notification this app is showing, including those posted by
		// configNotification, before the one chat notification is posted again.
		mManager.cancelAll();//取消已有通知
		
		
		RemoteViews remoteViews = new RemoteViews(mLQihuaAPP.getPackageName(),
				R.layout.notification);
		remoteViews.setImageViewResource(R.id.notification_icon,
				R.drawable.qihua_app_icon);
		remoteViews.setTextViewText(R.id.notification_title, "云信通");
		remoteViews.setTextViewText(R.id.notification_name, message);
		remoteViews.setTextViewText(R.id.notification_time,
				StringUtils.formatSmartDateTimeChatNotice(new Date(System.currentTimeMillis()), "HH:mm"));

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle("云信通");
		inboxStyle.addLine(message);
		builder.setStyle(inboxStyle);
		builder.setContentTitle("云信通");
		builder.setContentText(message);
		builder.setTicker(message);
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.qihua_app_icon);
		builder.setDefaults(Notification.DEFAULT_LIGHTS);

		Intent skipIntent = new Intent(mLQihuaAPP, IntentSkipActivity.class);
		skipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// IntentSkipActivity receives the message and "chat" flag, plus the group for group chats,
		// to choose where to go.
		skipIntent.putExtra("message", msg);
		skipIntent.putExtra("flag", "chat");
		if (msg.totype == 1) {
			if(dbSevice == null) {
				dbSevice = getDbSevice(mLQihuaAPP);
			}
			ChatGroup group = dbSevice.GetChatGroupAccont(msg.touser);
			if (group != null)
				skipIntent.putExtra("ChatGroup", group);
		}
		// Chats use request code 1: FLAG_UPDATE_CURRENT swaps the extras of their one shared
		// PendingIntent, as their one notification (12580) is replaced.
		builder.setContentIntent(PendingIntent.getActivity(mLQihuaAPP, 1, skipIntent,
				PendingIntent.FLAG_UPDATE_CURRENT));
		Notification n = builder.build();

		// One-to-one chats ring when RingType is 0 and vibrate 500 ms when MsgShowType is 0. Group
		// chats also need the group's own show type to be 0.
		if (msg.totype == 0) {
			if (getQihuaJni(mLQihuaAPP).GetRingType() == 0 && msg.msgtype != 9) {
				playNotification(mLQihuaAPP);
			}
			if (getQihuaJni(mLQihuaAPP).GetMsgShowType() == 0 && msg.msgtype != 9) {
				Vibrator vibrator = (Vibrator)mLQihuaAPP.getSystemService(Context.VIBRATOR_SERVICE);   
				vibrator.vibrate(500);   
			}
		} else {
			if (getQihuaJni(mLQihuaAPP).GetRingType() == 0
					&& getQihuaJni(mLQihuaAPP).GetGroupMsgShowType(msg.touser) == 0 && msg.msgtype != 9) {
				playNotification(mLQihuaAPP);
			}
			if (getQihuaJni(mLQihuaAPP).GetMsgShowType() == 0
					&& getQihuaJni(mLQihuaAPP).GetGroupMsgShowType(msg.touser) == 0 && msg.msgtype != 9) {
				Vibrator vibrator = (Vibrator)mLQihuaAPP.getSystemService(Context.VIBRATOR_SERVICE);   
				vibrator.vibrate(500);   
			}
		}
		
		// The badge counter is read, incremented, saved and read back. Example: a stored 4 becomes
		// 5, and 5 is shown on the launcher badge and passed to the Xiaomi badger.
		SharedUtil state = new SharedUtil(mLQihuaAPP);
		int notification = state.getIntValueByKey("notification");
		notification = notification + 1;
		state.saveIntValue("notification",notification);
		int num = state.getIntValueByKey("notification");
		ShortcutBadger.applyCount(mLQihuaAPP,num);
		
		XiaomiHomeBadger.xiaoMiBadge(n, notification);
		// Fixed id 12580, so each new chat notification replaces the previous one.
		mManager.notify(12580, n);
		
	}
	
	private void showScreenActivity(final Context mLQihuaAPP) {
		// Broadcasts the new-message action every time, but opens the lock-screen notice page only
		// when the "isScreenLocked" preference is true.
		boolean isScreenLocked = PreferenceHelper.getBoolean("isScreenLocked", false);
		Intent intent = new Intent("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE");
		mLQihuaAPP.sendBroadcast(intent);
		
		if(isScreenLocked) {
			ScreenManager.getScreenManager().popAllScreenNoticeActivity();
			//显示锁屏通知页面
			Intent SNAIntent = new Intent(mLQihuaAPP, ScreenNoticeActivity.class);  
			SNAIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			mLQihuaAPP.startActivity(SNAIntent);
		} 
	}


	//通知
	public void configNotification(final Context mLQihuaAPP, int id, String title, String msg, String type,
			Object data) {

		NotificationManager mManager = (NotificationManager) mLQihuaAPP
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;
		NotificationCompat.Builder builder = new  NotificationCompat.Builder(mLQihuaAPP);

		RemoteViews remoteViews = new RemoteViews(mLQihuaAPP.getPackageName(),
				R.layout.notification);
		remoteViews.setImageViewResource(R.id.notification_icon,
				R.drawable.qihua_app_icon);

		remoteViews.setTextViewText(R.id.notification_time,
				StringUtils.formatSmartDateTimeChatNotice(new Date(System.currentTimeMillis()), "HH:mm"));
		builder.setContentTitle(title);
		builder.setContentText(msg);
		builder.setTicker(msg);
		builder.setAutoCancel(true);//设置通知被点击一次是否自动取消
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.qihua_app_icon);
		builder.setDefaults(Notification.DEFAULT_LIGHTS);

		Intent intent = new Intent(mLQihuaAPP, IntentSkipActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// data must implement Serializable, or this cast throws ClassCastException; every caller
		// in this class passes its record object.
		intent.putExtra("message", (Serializable) data);
		intent.putExtra("flag", type);

		// Each record of each kind has its own notification and its own PendingIntent (Android
		// tells PendingIntents apart by request code, not by extras), so a tap opens that record.
		int key = (type + id).hashCode();
		builder.setContentIntent(PendingIntent.getActivity(mLQihuaAPP, key, intent,
				PendingIntent.FLAG_UPDATE_CURRENT));

		notification = builder.build();
		/*通知徽章数*/
		SharedUtil state = new SharedUtil(mLQihuaAPP);
		// Same read, increment, save and read-back of the shared badge counter as in
		// notifiyManager, so chat and other notifications add to one count.
		int notificationNO = state.getIntValueByKey("notification");
		notificationNO = notificationNO + 1;
		state.saveIntValue("notification", notificationNO);
		int num = state.getIntValueByKey("notification");
		ShortcutBadger.applyCount(mLQihuaAPP, num);
		XiaomiHomeBadger.xiaoMiBadge(notification, notificationNO);
		
		// Vibration is added to the defaults before posting, only when MsgShowType is 0.
		if (getQihuaJni(mLQihuaAPP).GetMsgShowType() == 0) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// A repeat for the same record replaces its earlier notification.
		mManager.notify(key, notification);

		// The sound is played by the app's own player after posting, rather than through the
		// notification defaults.
		if (getQihuaJni(mLQihuaAPP).GetRingType() == 0) {
			playNotification(mLQihuaAPP);
			MLog.i("tag","play notification");
		} else {
			MLog.i("tag", "notification ring close");
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
	}

	public void playNotification(final Context mLQihuaAPP) {
		try {
			// Created once and kept in the static field; if creation fails, the exception from the
			// next call is caught and printed.
			if (mMediaPlayer == null) {
				mMediaPlayer = MediaPlayer.create(mLQihuaAPP, R.raw.shuidi);
			}

			// A player that is already playing is only logged; start is still called.
			if (mMediaPlayer.isPlaying()) {
				MLog.i("tag", "notification stop mMediaPlayer");
			}
			mMediaPlayer.start();//播放音乐
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	/**
	 * Caches the application's DBSevice in the field on first call; the context's application must
	 * be a QIhuaAPP.
	 */
	public DBSevice getDbSevice(Context context) {
		if (dbSevice == null) {
			dbSevice = ((QIhuaAPP) context.getApplicationContext())
					.dbSevice();
		}
		return dbSevice;
	}

	/**
	 * Caches the JNI bridge from QIhuaAPP on first call and returns the same instance afterwards.
	 */
	public QihuaJni getQihuaJni(Context context) {
		if (qihuaJni == null) {
			qihuaJni = QIhuaAPP.getContxtQihuajin(context);
		}
		return qihuaJni;
	}
	
}
