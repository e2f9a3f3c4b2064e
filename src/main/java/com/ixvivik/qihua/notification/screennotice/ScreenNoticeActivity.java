/*
 * Shows pending notifications in a list over the lock screen and opens the one the user
 * double-taps. The list comes from the local notification table through the DB service and is
 * handed to ScreenNoticeMulMessagesAdapter. The list is reloaded from that table in initData, in
 * onResume and whenever the new-message broadcast arrives. The delete broadcast, the close icon
 * and opening an item all finish the activity. A double tap hands the chosen record to
 * IntentSkipActivity, with a flag string that names its kind.
 */
package com.ixvivik.qihua.notification.screennotice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseNewActivity;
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
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.IntentSkipActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;

import java.util.ArrayList;

public class ScreenNoticeActivity extends BaseNewActivity implements View.OnClickListener{

	private DBSevice db;
	private ArrayList<MessageNotice> datas = new ArrayList<MessageNotice>();
	private ListView listview;
	private ScreenNoticeMulMessagesAdapter mulMsgAdapter;
	private QihuaJni jni;
	private int lastClickId;
	private long lastClickTime;



	/**
	 * Registered in onCreate for two actions. The delete action closes the screen, and the
	 * new-message action re-reads the list into the adapter.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override

		public void onReceive(Context context, Intent intent) {
			MLog.i("zhege","BroadcastReceiver");
			if ("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_DELETE".equals(intent.getAction())) {
				MLog.i("zhege","BroadcastReceiver1");

				finish();
			}else if("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE".equals(intent.getAction())) {
				MLog.i("zhege","BroadcastReceiver2");

				getDatasMessage();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so the receiver is held only while the
		// activity exists.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MLog.i("news", "Screen=onCreate");
		super.onCreate(savedInstanceState);
		// These flags let the window appear above the keyguard and wake the display when it
		// starts.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE");
		mIntentFilter.addAction("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_DELETE");
		registerReceiver(mReceiver, mIntentFilter);
		db = QIhuaAPP.getInstance().dbSevice();
		jni = QIhuaAPP.getContxtQihuajin(this);
		// lastClickId is still 0 here, so getAction(0) returns the first action added, the
		// new-message one. Sending it makes registered receivers, mReceiver included, reload the
		// list.
		Intent intent = new Intent(mIntentFilter.getAction(lastClickId));
		this.sendBroadcast(intent);
	}

	@Override
	public void initViewFromXML() {
		setContentView(R.layout.activity_screennotice);
		MLog.i("zhege", "Screen=initViewFromXML");

		listview = (ListView) findViewById(R.id.listview);
		MLog.i("zhege", "Screen=onCreate");
	}

	@Override
	public void initData() {
		//获取数据库
		if( db == null ){
			db = QIhuaAPP.getInstance().dbSevice();
		}
		
		if (jni == null){
			jni = QIhuaAPP.getContxtQihuajin(this);
		}
		if( db == null ){
			db = QIhuaAPP.getInstance().dbSevice();
		}
		// The datas field and the adapter share this list, so a position from the click listener
		// indexes the same row that was drawn.
		datas = db.getAllNoticeFromQihua_LocalNotication();
		MLog.i("news","datas2="+datas.size());
		mulMsgAdapter = new ScreenNoticeMulMessagesAdapter(
				this, datas, db,jni);
		listview.setAdapter(mulMsgAdapter);

		getDatasMessage();
	}

	@Override
	public void fillView() {
		MLog.i("zhege", "Screen=fillView");

	}

	@Override
	public void initListener() {
		MLog.i("zhege", "Screen=initListener");
		findViewById(R.id.iv_close).setOnClickListener(this);




		// Opening needs two taps on the same msgid less than 1000 ms apart. For example, taps on
		// msgid 42 at t=5000 and t=5600 differ by 600, so the item opens. A second tap at t=6200
		// differs by 1200, so that tap just restarts the wait. Math.abs lets a backward clock step
		// still count.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// a second tap on the same item within one second opens it
				if (datas.get(position).msgid == lastClickId && Math.abs(lastClickTime-System.currentTimeMillis()) < 1000 ) {

					// Clearing both values means the next tap on this list starts a fresh pair.
					lastClickId = 0;
					lastClickTime = 0;
					MessageNotice msgNotice = datas.get(position);
					// The type codes here match the switch in the adapter's getView. Each branch
					// loads the record by msgid and passes it as the "message" extra, with a flag
					// string naming its kind.
					if(msgNotice.type == -1){
						Message item = db.GetUserMessage(msgNotice.msgid);

						Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						intent.putExtra("message", item);
						intent.putExtra("flag", "chat");

						// When totype is 1 the target is a group, and the group record is attached
						// when the lookup finds it.
						if(item.totype == 1){
							ChatGroup chatgrp = db.GetChatGroupAccont(item.touser);
							if(chatgrp!=null)
								intent.putExtra("ChatGroup", chatgrp);
						}
						startActivity(intent);

					}else if(msgNotice.type == 10087){
						DBServiceNews dbServiceNews = new DBServiceNews(ScreenNoticeActivity.this, Save.getDBName(getApplicationContext()),jni);
						NewsVo item = dbServiceNews.getNewsByID(msgNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						intent.putExtra("message", item);
						intent.putExtra("flag", "news");
						startActivity(intent);

					}else if(msgNotice.type == 7){
						TelNotice item = db.getTelNoticeById(msgNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						intent.putExtra("message", item);
						intent.putExtra("flag", "telNotice");
						startActivity(intent);

					}else if(msgNotice.type == 8){
						Recvremind item = db
								.getRecvRemindById(msgNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						intent.putExtra("message", item);
						intent.putExtra("flag", "remind");
						startActivity(intent);
					}else if(msgNotice.type == 11){
						ConfNoticeSummary item = db
								.getConfNoticeSummaryByID(msgNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						intent.putExtra("message", item);
						intent.putExtra("flag", "confSummary");
						startActivity(intent);
					}else if(msgNotice.type == 4 ||
							msgNotice.type == 5 ||
							msgNotice.type == 6 ){
						AppMessage appMsg = db
								.getAppMessageById(msgNotice.msgid);

						Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						intent.putExtra("message", appMsg);
						intent.putExtra("flag", "appMessage");
						startActivity(intent);
					}else if(msgNotice.type == 12){
						YqflowInfo item = db.getFlowInfoByID(msgNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						intent.putExtra("message", item);
						intent.putExtra("flag", "flow");
						startActivity(intent);
					}else if(msgNotice.type == 13){
						ApproveMsg item = db.getApprovalMsg(msgNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						intent.putExtra("message", item);
						intent.putExtra("flag", "approval");
						startActivity(intent);
					}else if(msgNotice.type == 14){
						Schedule item = ScheduleDbManager.getInstance().getScheduleById(msgNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						intent.putExtra("message", item);
						intent.putExtra("flag", "schedule");
						startActivity(intent);
					}else if(msgNotice.type == 15){

						Schedule item = ScheduleDbManager.getInstance().getScheduleById(msgNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						intent.putExtra("message", item);
						intent.putExtra("flag", "scheduleRemind");
						startActivity(intent);
					}else{
						// Every type not listed above, including 0, 1 and 2, opens as a Notice.
						Notice item = db.getNoticeById(msgNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
						intent.putExtra("message", item);
						intent.putExtra("flag", "notice");
						startActivity(intent);
					}
					// The list closes once the chosen item has been handed on.
					finish();

				}else{
					// A first tap, or a tap on a different item, only records the msgid and time
					// and shows a toast asking for a double tap.
					lastClickId = datas.get(position).msgid;
					lastClickTime = System.currentTimeMillis();
					showToast("双击进入云信通");
				}

			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up notifications stored while the activity was in the background.
		getDatasMessage();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_close:
			finish();
			break;
		}
	}
	/**
	 * 加载新的消息
	 */
	private void getDatasMessage() {
		MLog.i("zhege", "Screen=getDatasMessage");
		if( db == null ){
			db = QIhuaAPP.getInstance().dbSevice();
		}
		MLog.i("zhege", "Screen=getDatasMessage1");
		
		// The field now points at a new list, so the adapter must get the same reference for click
		// positions to match rows. While mulMsgAdapter is still null, before initData, only the
		// field is updated.
		datas = db.getAllNoticeFromQihua_LocalNotication();
		MLog.i("zhege", "datas1="+datas);
		MLog.i("zhege", "Screen=getDatasMessage2");
		if (mulMsgAdapter != null) {
			MLog.i("zhege", "Screen=mulMsgAdapter");
			mulMsgAdapter.setDatas(datas);
			mulMsgAdapter.notifyDataSetChanged();
		}
	}

}
