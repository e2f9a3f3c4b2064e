/*
 * Shows the current user's chat and service-message list. The list is reloaded from the database
 * on a background thread, and tapping a row opens a chat or service screen. Reloads come from
 * resume, a local refresh broadcast, pull-to-refresh, the DataRefrush and HanderRecvMsg callbacks,
 * and deletes, and all of them go through refrushMessageDatas, which keeps at most one load
 * waiting behind the running one. Each result is handed to the main thread, copied into the list
 * the adapter shares, and followed by an unread-count broadcast. A PC-login hint header is added
 * or removed when the login-state message arrives, and onDestroy nulls the list view so late
 * results are dropped.
 */
package com.ixvivik.qihua.fragmentTab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseNewFragment;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.listener.MessageListLitener;
import com.ixvivik.qihua.message.ClientLoginSettingActivity;
import com.ixvivik.qihua.message.MessageListAdapter;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.announce.NoticeActivity;
import com.ixvivik.qihua.soft.apply.NewApply.NoticeFlowActivity;
import com.ixvivik.qihua.soft.appmsg.AppMessageActivity;
import com.ixvivik.qihua.soft.callrecord.VoIPofMoreActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity;
import com.ixvivik.qihua.soft.news.AuditActivity;
import com.ixvivik.qihua.soft.news.NewsofMoreActivity;
import com.ixvivik.qihua.soft.notice.MessageofMoreActivity;
import com.ixvivik.qihua.soft.remind.RemindActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleListActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRemindListActivity;
import com.ixvivik.qihua.soft.survey.SurveyofMoreActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeActivity;
import com.ixvivik.qihua.soft.telmeeting.MeetingofMoreActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.MessageDraftUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 个人消息列表fragment
 */
@SuppressLint("ValidFragment")
public class MessageListPersonFragment extends BaseNewFragment implements
		MessageListLitener, View.OnClickListener {
	/**
	 * The same list object is passed to the adapter in initData2, so changes show after
	 * notifyDataSetChanged; the load thread never writes it, only the callback posted back through
	 * mhHandler.
	 */
	private ArrayList<Message> messages = new ArrayList<Message>();
	private DragListView listView;
	private ImageView empty_view;
	private MessageListAdapter adapter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	private MessageDraftUtil messageDraftUtil;
	/**
	 * Activity captured in onCreate; refrushMessageDatas, IsVisNew and DataRefrush return early
	 * while it is null.
	 */
	private Context context;

	@Override
	public void initListener() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		messageDraftUtil = new MessageDraftUtil(getActivity()
				.getApplicationContext());
		// Any refresh broadcast reruns onResume, which re-registers the listener, reloads the list
		// and resets the hint text.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST".equals(intent.getAction())) {
					onResume();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
		broadcastManager = LocalBroadcastManager.getInstance(context);
		// Registered once per onCreate and unregistered in onDestroy.
		broadcastManager.registerReceiver(mReceiver, filter);
	}

	@Override
	public void initViewFromXML() {

	}

	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructed it; load
	 * results and the delayed refresh of DataRefrush run there.
	 */
	private Handler mhHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.draglistview, null);
		listView = (DragListView) view.findViewById(R.id.listview);
		// 配置客户端登录状态提示布局
		client_login_hint_view = LayoutInflater.from(getContext()).inflate(
				R.layout.client_login_hint_layout, null);
		// The hint header is inflated here but not attached to the list; HanderRecvMsg adds or
		// removes it once the login state is known.
		client_login_root = (LinearLayout) client_login_hint_view
				.findViewById(R.id.client_login_root);
		client_login_root.setOnClickListener(this);
		client_login_hint_text = (TextView) client_login_hint_view
				.findViewById(R.id.client_login_hint_text);

		empty_view = (ImageView) view.findViewById(R.id.empty_view);
		return view;
	}

	@Override
	public void initData() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so listView and empty_view exist when initData2 wires them.
		initData2();

	}

	private View client_login_hint_view;
	private LinearLayout client_login_root;
	private TextView client_login_hint_text;

	@Override
	public void onResume() {
		// Registers for message-list callbacks on every resume; onDestroy clears it again.
		mQihuaJni.messageListLitener = this;
		refrushMessageDatas();
		// The hint text depends on the stored client state; the longer text adds that phone
		// notifications are off.
		if (Save.getClientState(getContext())) {
			client_login_hint_text.setText("Window云信通已登录，手机消息通知已关闭");
		} else {
			client_login_hint_text.setText("Window云信通已登录");
		}
		super.onResume();
	}

	private void refrushMessageDatas() {
		if (context == null) {
			return;
		}
		// Dropping queued loads before pushing a fresh one makes bursts collapse: if three
		// requests arrive while a load runs, only one more load runs after it.
		workers.clear();
		workers.push(generateRunnable());
		execute();
	}

	/**
	 * Stack used as a one-slot queue; isExecute marks that a load thread is running.
	 */
	Stack<Runnable> workers = new Stack<Runnable>();
	boolean isExecute = false;

	public Runnable generateRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				isExecute = true;
				// The database read runs on the worker thread, and its result stays in tempList
				// until the main-thread callback copies it in.
				final ArrayList<Message> tempList = dbSevice
						.GetNewMessageList(QIhuaAPP.getUserAccount(context));
				mhHandler.post(new Runnable() {
					@Override
					public void run() {
						// The flag is cleared first so later requests can start work; if the view
						// was destroyed meanwhile, the result is dropped and no queued load is
						// started.
						isExecute = false;
						if (listView == null) {
							return;
						}
						messages.clear();
						if (tempList != null) {
							messages.addAll(0, tempList);
						}
						// The draft helper gets the reloaded list before notifyDataSetChanged, so
						// whatever it changes appears in the same redraw.
						messageDraftUtil.getMessageNewWithDraft(messages);
						adapter.notifyDataSetChanged();
						// Ends the pull-to-refresh indicator whichever path asked for the load.
						listView.completeRefresh();
						IsVisNew();
						// Starts the load queued while this one ran, if any.
						execute();
					}
				});
			}
		};
	}

	/**
	 * At most one load thread runs at a time. isExecute is set before the worker thread starts and
	 * cleared in the posted callback, which then calls execute again to start whatever is still
	 * on the stack.
	 */
	public void execute() {
		if (workers.size() > 0 && !isExecute) {
			Runnable poll = workers.pop();
			if (!isExecute && poll != null) {
				// Set on the caller's thread before the thread starts, so an execute call made
				// before the worker reaches run cannot start a second thread.
				isExecute = true;
				Thread thread = new Thread(poll);
				thread.start();
			}
		}
	}

	private void initData2() {

		adapter = new MessageListAdapter(messages, mQihuaJni, context);
		// Pull-to-refresh on and load-more off, so onLoadMore stays empty.
		listView.setRefreshableAndLoadMoreable(true, false);
		listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
			@Override
			public void onRefresh() {
				refrushMessageDatas();
			}

			@Override
			public void onLoadMore() {

			}
		});
		listView.setAdapter(adapter);
		// empty_view shows in place of the list while the adapter has no rows.
		listView.setEmptyView(empty_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter positions count header views; with the login hint shown, tapping the
				// first message gives position 1, and 1 - 1 = 0 indexes messages.
				final int position1 = position
						- listView.getHeaderViewsCount();
				final Message msg = messages.get(position1);
				// isservice 0 rows are user or group chats chosen by totype, 1 rows are service
				// entries; other values open nothing but still reach IsVisNew.
				if (msg.isservice == 0) {
					// Chats need both checks to be nonzero; either returning 0 shows the "service
					// not enabled" toast and skips IsVisNew.
					if (mQihuaJni.SupportService(1) == 0
							|| mQihuaJni.AuthServiceCreate(1) == 0) {
						Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (messages.get(position1).totype == 0) {
						Intent msgIntent = new Intent(context,
								ChatMessageAcivity.class);
						msgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						msgIntent.putExtra("User",
								messages.get(position1).userInfor);
						startActivity(msgIntent);
						final String userAccount = messages.get(position1).userInfor.Account;
						// SeeMessage runs off the main thread after the chat screen is started,
						// using the account read into a final local beforehand.
						new Thread() {
							@Override
							public void run() {
								super.run();
								mQihuaJni.SeeMessage(userAccount);
							}
						}.start();

					} else if (messages.get(position1).totype == 1) {
						Intent msgIntent = new Intent(context,
								ChatMessageAcivity.class);
						msgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						msgIntent.putExtra("ChatGroup",
								messages.get(position1).chatGroup);
						startActivity(msgIntent);
						final String groupAccount = messages.get(position1).chatGroup.GroupAccount;
						new Thread() {
							@Override
							public void run() {
								super.run();
								mQihuaJni.SeeMessage(groupAccount);
							}
						}.start();
					}
				} else if (msg.isservice == 1) {
					Intent intent = null;
					// Each servicetype opens one screen, gated on the SupportService id it checks;
					// a 0 result toasts and returns before IsVisNew, and types with no case open
					// nothing.
					switch (msg.servicetype) {

					case 0:
						if (mQihuaJni.SupportService(4) == 0) {
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}
						intent = new Intent(context, NoticeActivity.class);
						startActivity(intent);
						break;
					case 3:
						if (mQihuaJni.SupportService(2) == 0) {
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The DBServiceNews instance is not kept; only its constructor runs before
						// the news screen opens.
						new DBServiceNews(
								context, Save.getDBName(context
										.getApplicationContext()), mQihuaJni);
						intent = new Intent(context, NewsofMoreActivity.class);
						startActivity(intent);
						break;
					case 2:
						if (mQihuaJni.SupportService(3) == 0) {
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}
						intent = new Intent(context, MessageofMoreActivity.class);
						startActivity(intent);
						break;
					case 1:
						if (mQihuaJni.SupportService(7) == 0) {
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}
						intent = new Intent(context, SurveyofMoreActivity.class);
						startActivity(intent);
						break;
					case 5:
						if (mQihuaJni.SupportService(5) == 0) {
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}
						intent = new Intent(context, MeetingofMoreActivity.class);
						startActivity(intent);
						break;
					case 8:
						if (mQihuaJni.SupportService(10) == 0) {
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}
						intent = new Intent(context, RemindActivity.class);
						startActivity(intent);
						break;
					case 4:
						if (mQihuaJni.SupportService(17) == 0) {
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The unread call count is cleared before the call-record screen opens.
						mQihuaJni.ClearUnReadCall();
						intent = new Intent(context, VoIPofMoreActivity.class);
						startActivity(intent);
						break;
					case 7:
						if (mQihuaJni.SupportService(2) == 0) {
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}
						intent = new Intent(context, TelNoticeActivity.class);
						startActivity(intent);
						break;
					case 6:
						if (mQihuaJni.SupportService(2) == 0) {
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Besides the service check, this entry needs GetApproveAuth nonzero,
						// otherwise a "no permission" toast shows.
						if (mQihuaJni.GetApproveAuth() == 0) {
							Toast.makeText(context, "您没有权限", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						intent = new Intent(context, AuditActivity.class);
						startActivity(intent);
						break;
					case 9:
						// The checks are joined by &&, so this entry opens if either service is
						// supported.
						if (mQihuaJni.SupportService(2) == 0
								&& mQihuaJni.SupportService(13) == 0) {
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}
						intent = new Intent(getActivity(), AppMessageActivity.class);
						startActivity(intent);
						break;
					case 10:
						if (mQihuaJni.SupportService(13) == 0) {
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}
						intent = new Intent(getActivity(), MeetingNoticeActivity.class);
						startActivity(intent);
						break;
					case 11:
						if (mQihuaJni.SupportService(13) == 0) {
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}
						intent = new Intent(getActivity(), MeetingMinutesActivity.class);
						startActivity(intent);
						break;
					case 12:
						if (mQihuaJni.SupportService(11) == 0) {
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}
						intent = new Intent(getActivity(), NoticeFlowActivity.class);
						startActivity(intent);
						break;
					case 13:
						// Opens if any one of the three services is supported.
						if (mQihuaJni.SupportService(11) == 0
								&& mQihuaJni.SupportService(201) == 0
								&& mQihuaJni.SupportService(13) == 0) {
							Toast.makeText(context, "您未开通此服务",
									Toast.LENGTH_SHORT).show();
							return;
						}
						intent = new Intent(getActivity(),
								ApprovalMsgActivity.class);
						startActivity(intent);
						break;
					case 14:
						// Schedule entries open without a service check.
						startActivity(new Intent(getActivity(), ScheduleListActivity.class));
						break;
					case 15:
						startActivity(new Intent(getActivity(), ScheduleRemindListActivity.class));
						break;
					}
				}
				IsVisNew();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final int position1 = position
						- listView.getHeaderViewsCount();
				// The bounds check keeps a long press on the header (position1 = -1) from
				// throwing; delMsg is then null and confirming does nothing.
				final Message delMsg = position1 >= 0 && position1 < messages.size()
						? messages.get(position1) : null;
				UIAlertView alert = new UIAlertView();
				alert.show("提示", "确定要删除吗?", "取消", "确定",
						new UIAlertView.AlertCallBack() {
							@Override
							public void onCallBack(boolean isSure) {
								if (isSure && delMsg != null) {
									if (delMsg.isservice == 0) {
										// Chat rows clear the draft stored for the account, then
										// delete stored messages between fromuser and touser;
										// service rows are deleted by msgid.
										messageDraftUtil.setMessageDraft(
												delMsg.account,
												null, 0);
										dbSevice.DeleteUserMessageId(
												delMsg.fromuser,
												delMsg.touser);
									} else if (delMsg.isservice == 1) {
										dbSevice.DeleteServiceMessage(delMsg.msgid);
									}
									// Removes the row from memory at once, only when it is still
									// in the list, and at most once. The refresh below then
									// reloads the list from the database.
									for (int i = 0; i < messages.size(); i++) {
										if (messages.get(i) == delMsg) {
											messages.remove(i);
											break;
										}
									}
									adapter.notifyDataSetChanged();
									refrushMessageDatas();
								}
							}
						}, context);
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
		// First load, once the adapter and listeners are in place.
		refrushMessageDatas();
	}

	@Override
	public void fillView() {

	}

	/**
	 * Sends ACTION_COUNT_MESSAGE_NUM through the local broadcast manager after each load and after
	 * taps that did not return early.
	 */
	private void IsVisNew() {
		if (context == null) {
			return;
		}
		Intent taskIntent = new Intent();
		taskIntent.setAction("com.ixvivik.qihua.action.ACTION_COUNT_MESSAGE_NUM");
		LocalBroadcastManager.getInstance(context).sendBroadcast(taskIntent);
	}

	@Override
	public void onDestroy() {
		// Clears both callbacks so mQihuaJni holds no reference to this fragment after
		// destruction.
		mQihuaJni.personNetWorkLitener = null;
		mQihuaJni.messageListLitener = null;
		try {
			broadcastManager.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Nulled in finally even if unregistering throws; a load callback still in flight then
			// sees listView null and drops its result.
			listView = null;
			empty_view = null;
		}
		super.onDestroy();
	}

	@Override
	public void DataRefrush() {
		if (context == null) {
			return;
		}
		// Delays the reload by 50 ms and runs it through mhHandler, so workers and isExecute are
		// touched on the handler's thread whichever thread calls DataRefrush.
		mhHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refrushMessageDatas();
			}
		}, 50);
	}

	@Override
	public void HanderRecvMsg(int msgtype, int from, int to, String content,
			String duration, String url) {
		super.HanderRecvMsg(msgtype, from, to, content, duration, url);
		// The listed types only trigger a reload; 100024 updates the PC-login header, and any
		// other type is ignored.
		switch (msgtype) {
		case 100004:
		case 100020:
		case 100029:
		case 100030:
		case 100302:
		case 100303:
		case 100304:
		case 100306:
		case 200004:
		case 200015:
		case 200020:
		case 200031:
		case 200032:
		case 200207:
		case 200307:
		case 200400:
		case 200600:
		case 200620:
		case 200700:
			refrushMessageDatas();
			break;
		// 是否登录
		case 100024:
			int result = mQihuaJni.IsDeviceLogin(1);
			MLog.i("aaa", "==result=" + result);
			if (result == 1) {
				adapter.setPcLogin(true);
				// Removing before adding keeps the header from being added twice when the login
				// message repeats; it is added as not selectable, so taps reach it through onClick
				// on its root view.
				listView.removeHeaderView(client_login_hint_view);
				listView.addHeaderView(client_login_hint_view, null, false);
			} else if (result == 0) {
				adapter.setPcLogin(false);
				listView.removeHeaderView(client_login_hint_view);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the root of the login hint header is handled, opening the client login settings
		// screen.
		switch (v.getId()) {
		// 客户端登录状态
		case R.id.client_login_root:
			Intent intent = new Intent(getContext(),
					ClientLoginSettingActivity.class);
			startActivity(intent);
			break;
		}
	}

}
