/*
 * Lists the stored meeting records and lets the user reload, page further, delete or open them,
 * while also reacting to conference callbacks from the native layer. Records are read on a worker
 * thread from dbSevice and then applied on the main thread through mHandler, into the static
 * meetings list that MeetingAdapter displays. onResume registers this activity as both listeners
 * on mQihuaJni and onDestroy removes them. Tapping a record opens the host screen, enters the
 * conference or shows the record's details, depending on the service checks, EndFlag and IsMyConf.
 */
package com.ixvivik.qihua.soft.telmeeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Meeting;
import com.ixvivik.qihua.listener.MeettConfLitener;
import com.ixvivik.qihua.listener.OnScrollMoreListener;
import com.ixvivik.qihua.listener.StartMeetNetWorkLitener;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

/**
 * 更多会议纪录
 *
 */
public class MeetingofMoreActivity extends BaseActivity implements StartMeetNetWorkLitener,MeettConfLitener,OnScrollMoreListener.OnLoadMoreListener,View.OnClickListener{

    private MeetingAdapter meetingAdapter;
    private DragListView listView;
    private ImageView meet_add;
    /**
     * Static, so the records outlive one activity instance and are shared by every instance;
     * refrushDatas clears and refills this list in place, but the re-enter dialog in showLogOut
     * replaces it with a new list.
     */
    private static ArrayList<Meeting> meetings = new ArrayList<>();
    private ImageView empty_view;
    /**
     * Both handlers are created when the activity is constructed, so their posted tasks run on the
     * main thread; mHandler applies database results and mhHandler runs the native conference
     * callbacks.
     */
    private Handler mHandler = new Handler();
    private Handler mhHandler = new Handler();
    /**
     * Stays false until the first onResume, so the load that onCreate already started is not
     * repeated right after it.
     */
    private boolean flag = false;
    @Override
    public void onDestroy() {
        // Clearing the listeners stops native callbacks from reaching a destroyed activity and
        // from posting dialogs onto it.
        mQihuaJni.meettConfLitener = null;
        mQihuaJni.startMeetNetWorkLitener = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_frament);

        meet_add = (ImageView) findViewById(R.id.meet_add);
        listView = (DragListView) findViewById(R.id.meeting_fragment_listview);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        empty_view = (ImageView) findViewById(R.id.empty_view);
        listView.setRefreshableAndLoadMoreable(true,false);
        listView.setOnRefreshAndLoadMoreListener(onAndLoadMoreListener);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        refrushDatas();

        // The add button appears only when AuthServiceCreate(5) is nonzero; opening a record
        // checks the same value together with SupportService(5).
        if (mQihuaJni.AuthServiceCreate(5)== 0){
            meet_add.setVisibility(View.GONE);
        }else{
            meet_add.setVisibility(View.VISIBLE);
        }

        //跳转到会议联系人
        meet_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMeetingAddMemberView(MeetingofMoreActivity.this,0,0,null);
            }
        });

    }

    @Override
    public void onLoadMore(AbsListView view) {
        refrushDatasMore();
    }


    private AdapterView.OnItemLongClickListener onItemLongClickListener= new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

            // Row positions include header views, so they are shifted to index meetings; with one
            // header, row 3 maps to meetings index 2.
            final int meetingIndex= position - listView.getHeaderViewsCount();
            new UIAlertView().show("提示", "确定要删除吗?",  "取消", "确定",
                    new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean but_id) {
                            if (but_id) {
                                // Only a return value of 1 removes the record locally; any other
                                // value leaves the list unchanged and shows a toast.
                                int i = mQihuaJni.DeleteConf(meetings.get(meetingIndex).ID);
                                Log.w("ceshi", "i=="+i);
                                if (i == 1) {
                                    meetings.remove(meetingIndex);
                                    meetingAdapter.notifyDataSetChanged();
                                } else {
                                    ConUtil.showToast(MeetingofMoreActivity.this, "删除会议记录失败");
                                }
                            }
                        }
                    }
                    ,MeetingofMoreActivity.this);
            // This reload starts as soon as the dialog is shown, before the user picks a button,
            // and runs in the background while the dialog stays open.
            refrushDatas();
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    };

    /**
     * Its loading flag is set and cleared around each page load in refrushDatasMore.
     */
    OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(this);
    //列表点击的监听
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int meetingIndex= position - listView.getHeaderViewsCount();
            //查询会议权限，没有则搞提示
            if(mQihuaJni.SupportService(5) != 0 &&
                    mQihuaJni.AuthServiceCreate(5) != 0) {
                // The formatted creation time is only passed on in the last branch, which handles
                // finished meetings.
                String srcText = ConUtil.timeFormat(meetings.get(meetingIndex).CreateTime);
                //判断是否是会议主持人和自己参加了的会议，来判断是否进入会议主持页面或者进入会议室,当前会议没有结束
                if (meetings.get(meetingIndex).EndFlag == 0 && mQihuaJni.IsMyConf("" + meetings.get(meetingIndex).ConfTermId) == 1) {
                    Intent intent = new Intent(MeetingofMoreActivity.this, MeettingStarting.class);
                    intent.putExtra("data", meetings.get(meetingIndex).Accounts);
                    intent.putExtra("meetingId", meetings.get(meetingIndex).ConfTermId);
                    intent.putExtra("meetingEntyFlag", true);
                    startActivity(intent);
                }else if (meetings.get(meetingIndex).EndFlag == 0){
                    mQihuaJni.EnterConf(""+meetings.get(meetingIndex).ConfTermId);
                }else {
                    Intent intent = new Intent(MeetingofMoreActivity.this, ConfirmationMeetingInforAcitvity.class);
                    intent.putExtra("data", meetings.get(meetingIndex).Accounts);
                    intent.putExtra("createTime1", srcText);
                    startActivity(intent);
                }
            }else{
                new UIAlertView().show("", "您未开通此服务",  "知道了", "", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean but_id) {

                    }
                },MeetingofMoreActivity.this);
            }

        }
    };

    /**
     * Builds a confirmation dialog for rejoining an unfinished meeting; the dialog is shown first
     * and its window content is then replaced with the inflated layout, with the texts and buttons
     * filled in afterwards.
     */
    public void showLogOut(final String meetingId,String meetingName){
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();// 创建一个 AlertDialog对话框
        alertDialog.setCancelable(true);
        alertDialog.show();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.set_logout_dialog_item, null, false);

        Window win = alertDialog.getWindow(); // 得到对话框窗口
        win.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing this flag lets the dialog window take input method focus.
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        win.setContentView(dialogView);
        TextView dialog_title = (TextView) dialogView.findViewById(R.id.dialog_title);
        dialog_title.setText("重新进入会议");
        TextView dialog_content = (TextView) dialogView.findViewById(R.id.dialog_content);
        dialog_content.setText(meetingName + "会议还没有结束,是否重新进入?");
        Button seure_no =(Button) dialogView.findViewById(R.id.set_logout_dialog_item_cancleBtn);
        seure_no.setText("取消进入");
        Button seure_yes =(Button)dialogView.findViewById(R.id.set_logout_dialog_item_sureBtn);
        seure_yes.setText("重新进入");
        seure_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        seure_yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    // Looks the meeting up by term ID and takes the accounts of the first match;
                    // if nothing matches, MeettingStarting receives an empty list.
                    meetings = dbSevice.GetMeetingFind(meetingId);
                    ArrayList accounts = new ArrayList<>();
                    if (meetings.size()>0){
                        accounts.addAll(meetings.get(0).Accounts);
                    }
                    Intent intent = new Intent(MeetingofMoreActivity.this, MeettingStarting.class);
                    intent.putExtra("data", accounts);
                    intent.putExtra("meetingId",meetingId);
                    intent.putExtra("meetingEntyFlag", true);
                    startActivity(intent);
                    alertDialog.cancel();
            }
        });
    }

    //下拉刷新上提加载更多的监听
    private DragListView.onRefreshAndLoadMoreListener onAndLoadMoreListener = new DragListView.onRefreshAndLoadMoreListener( ) {
        @Override
        public void onRefresh() {
            refrushDatas();
        }

        @Override
        public void onLoadMore() {
            refrushDatasMore();
        }
    };

    @Override
    public void MeettConf(int msgID, final int Status, int conf_type, final String ConfTermID, final String Sponsor, final String ConfName) {
        // The callback may arrive on a thread other than the main one, so the work is posted to
        // mhHandler before touching views or showing dialogs.
        mhHandler.post(new Runnable() {
            @Override
            public void run() {
                int status = Status;
                // Only status 0 is handled: if IsMyConf returns 1 the user is asked whether to
                // re-enter, otherwise the conference is entered directly; every other status is
                // ignored.
                if (status == 0) {
                    int mettingId = mQihuaJni.IsMyConf("" + ConfTermID);
                    if (mettingId == 1) {
                        showLogOut(ConfTermID, ConfName);
                    } else {
                        mQihuaJni.EnterConf("" + ConfTermID);
                    }
                }
            }
        });
    }

    @Override
    public void NetWorkLink(int msgID, final int Status, int conf_wparam, final String Prompt, final String sponsor, final String ActivityType, final boolean type) {
        mhHandler.post(new Runnable() {
            @Override
            public void run () {
                boolean conferenceState = type;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are registered on each resume, so callbacks only reach this activity from the
        // first onResume until onDestroy.
        mQihuaJni.startMeetNetWorkLitener = this;
        mQihuaJni.meettConfLitener = this;

        if (flag){
            refrushDatas();
        }else {
            flag=true;
        }

    }

    /**
     * Full reload: the query runs on a new thread, then the main thread clears and refills
     * meetings, creates and attaches the adapter with its empty view on first use, and ends the
     * list's refresh state.
     */
    private void refrushDatas() {
        new Thread(){
            public void run() {
                MLog.i("chenhao", "refrushDatas");
                final ArrayList<Meeting> tempList = dbSevice.GetMeetingList(0);
                MLog.i("chenhao", "tempList = " + tempList);

                mHandler.post(new Runnable() {
                    @Override
                    public void run () {
                        // Clearing and refilling on the main thread keeps the adapter's data from
                        // changing while the list is drawing.
                        meetings.clear();
                        meetings.addAll(tempList);
                        MLog.i("chenhao", "meetings = " + String.valueOf(meetings));
                        if (meetingAdapter == null) {
                            meetingAdapter = new MeetingAdapter(meetings, dbSevice);
                            listView.setAdapter(meetingAdapter);
                            listView.setEmptyView(empty_view);
                        } else {
                            meetingAdapter.setMeetings(meetings);
                            meetingAdapter.notifyDataSetChanged();
                        }
                        listView.completeRefresh();
                    }
                });
            };
        }.start();
    }

    private void refrushDatasMore() {
        // Marked as loading before the worker starts and cleared only after the new page is
        // appended on the main thread.
        onScrollMoreListener.setLoadingMore(true);
        new Thread(){
            public void run() {
                // The creation time of the last loaded record is the paging cursor; meetings must
                // not be empty here, since get(-1) would throw on the worker thread.
                final ArrayList<Meeting> tempList = dbSevice.GetMeetingListMore(0,meetings.get(meetings.size()-1).CreateTime);

                mHandler.post(new Runnable() {
                    @Override
                    public void run () {
                        // The new page is appended after the existing records without checking for
                        // duplicates.
                        meetings.addAll(tempList);
                        if (meetingAdapter == null) {
                            meetingAdapter = new MeetingAdapter(meetings, dbSevice);
                            listView.setAdapter(meetingAdapter);
                        } else {
                            meetingAdapter.setMeetings(meetings);
                            meetingAdapter.notifyDataSetChanged();
                        }

                        listView.completeRefresh();
                        onScrollMoreListener.setLoadingMore(false);
                    }
                });
            };
        }.start();
    }

    @Override
    public void HanderRecvMsg(int iMsgType, int wParam, int lParam, String strTextParam, String strContentParam, String strAttachParam) {
        super.HanderRecvMsg(iMsgType, wParam, lParam, strTextParam, strContentParam, strAttachParam);
        // On this message type onResume is called directly, which re-registers both listeners and,
        // because flag is already true by then, reloads the list.
        if (iMsgType == 100408) {
            onResume();
        }
    }

    @Override
    public void onClick(View v) {
        // The left part of the title bar acts as the back button and closes the activity.
        if (v.getId() ==R.id.title_layout_leftRel){
            finish();
        }
    }
}
