/*
 * Runs the screen of a conference call in progress: each participant is a grid tile with a call
 * state, a label shows elapsed time, and taps let the user hang up, redial or add members.
 * Participants arrive as a serialized list in the launching intent and live in arrayList, which
 * the adapter, the tap handlers, the add-member result and the event callback all read and change
 * in place. Native conference events reach HanderRecvMsg and network status reaches NetWorkLink;
 * both update shared state that the adapter or the one-second handler tick then shows. The tick
 * also runs a network-loss countdown that closes the conference.
 */
package com.ixvivik.qihua.soft.telmeeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.listener.MeetingLitener;
import com.ixvivik.qihua.listener.StartMeetNetWorkLitener;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.DialogUtil;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

/*
 * 会议进行中
 */
public class MeettingStarting extends BaseActivity implements OnClickListener, MeetingLitener, StartMeetNetWorkLitener,
        CommonCallBack {
    private GridView gridView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Tile avatar options: rounded corners, memory and disc caching, RGB_565 bitmaps, and the app
     * icon while loading, for an empty URI and on failure.
     */
    private DisplayImageOptions holdOptions;
    private MeetingStartAdapter adapter;
    /**
     * Participants in grid order; the adapter adds one extra tile after the last entry, and
     * indices from getArg1Index point into this list.
     */
    private ArrayList<SelectMeetingPerson> arrayList;
    private Button btnFooter;
    private Button btnCallorHang, btnCancel;
    private TextView longTime;
    /**
     * Set once in initView; the handler tick derives the elapsed-time label from it.
     */
    private long createTime;
    private int num = 1;
    private AlertDialog alertDialog;
    /**
     * Written only by runnables that NetWorkLink posts and read by the handler tick; it starts
     * true, so the countdown stays idle until a bad status arrives.
     */
    private boolean isNetWorkLink = true;
    private LinearLayout btnllayout;
    private RelativeLayout meeting_root;
    /**
     * Any touch on the root layout closes the per-member action bar and brings back the
     * end-meeting footer.
     */
    private OnTouchListener btnlllayoutListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            btnllayout.setVisibility(View.GONE);
            btnFooter.setVisibility(View.VISIBLE);
            // Returning false leaves the touch unconsumed, so the root view's normal handling
            // still runs.
            return false;
        }
    };
    private String meetThemeStr;// 会议主题
    private String selectedTels;// 入会号码
    /**
     * Set by the last grid tap: true makes the action button hang up telnumber, false makes it
     * redial. Both stay set after the bar closes.
     */
    private boolean misCalling = false;
    private String telnumber;
    private DialogUtil mDialogUtil;

    /**
     * Request code for the add-member screen; onActivityResult matches on it.
     */
    public static final int MEETING_STARTING_RESULT = 10090;
    /**
     * Number of consecutive one-second ticks seen without network; the first tick with network
     * resets it to zero.
     */
    private int noNetWorkTime;

    TelephonyManager mTelephonyMgr;
    private TeleListener mTeleListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole call.
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.meeting_starting);
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // 创建一个监听对象，监听电话状态改变事件
        mTeleListener = new TeleListener();
        // Call-state listening starts here and is switched off with LISTEN_NONE in onDestroy.
        mTelephonyMgr.listen(mTeleListener, PhoneStateListener.LISTEN_CALL_STATE);
        // initView must run before initdata: it looks up gridView and loads arrayList, and the
        // adapter created in initdata reads both.
        initView();
        initdata();

        isEntyConf();

        // Redraws the grid again one second after creation, but only when the list has entries and
        // the adapter exists.
        btnFooter.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (arrayList != null && arrayList.size() > 0 && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, 1000);

        adapter.notifyDataSetChanged();
    }

    private void isEntyConf() {
        // A true flag refreshes the current conference's display; otherwise a toast says members
        // are being invited.
        boolean inType = getIntent().getBooleanExtra("meetingEntyFlag", false);

        if (inType == true) {
            // DisplayConf is skipped when there is no current conference ID.
            if (mQihuaJni.GetCurConfID() != null)
                mQihuaJni.DisplayConf(mQihuaJni.GetCurConfID());
        } else {
            ConUtil.showToast(getApplicationContext(), "正在邀请会议室成员，请稍候...");
        }
    }

    /*
     * 初始化控件
     */
    private void initView() {
        // The participant list comes from the "data" extra; later code assumes it is not null.
        arrayList = (ArrayList<SelectMeetingPerson>) getIntent().getSerializableExtra("data");
        meetThemeStr = getIntent().getStringExtra("meetTheme");
        selectedTels = getIntent().getStringExtra("selectedTels");
        createTime = System.currentTimeMillis();

        holdOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.qihua_app_icon)
                .showImageForEmptyUri(R.drawable.qihua_app_icon).displayer(new RoundedBitmapDisplayer(10))
                .showImageOnFail(R.drawable.qihua_app_icon).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        View btnLeft = findViewById(R.id.title_layout_leftRel);
        RelativeLayout btnRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        btnLeft.setVisibility(View.GONE);
        btnRight.setVisibility(View.GONE);
        btnRight.setOnClickListener(this);
        TextView txtTitle = (TextView) findViewById(R.id.title_layout_title);
        // With no theme the title falls back to the first participant's name, so the list must
        // hold at least one entry in that case.
        if (meetThemeStr == null || meetThemeStr.length() == 0) {
            txtTitle.setText(arrayList.get(0).name + "召集的会议");
        } else {
            txtTitle.setText(meetThemeStr);
        }

        // 会议时间
        longTime = (TextView) findViewById(R.id.txtMeetingTime);
        // Registers this activity for meeting callbacks; onDestroy clears it.
        mQihuaJni.meetingLitener = this;
        gridView = (GridView) findViewById(R.id.gridView);
        btnFooter = (Button) findViewById(R.id.btnFooter);
        btnFooter.setText("结束会议");
        btnFooter.setOnClickListener(this);

        btnCallorHang = (Button) findViewById(R.id.btn_callOrHangup);
        btnCallorHang.setOnClickListener(btnhangorcallListener);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnllayout = (LinearLayout) findViewById(R.id.btn_llayout_meetStarBottom);

        meeting_root = (RelativeLayout) findViewById(R.id.meeting_root);
        meeting_root.setOnTouchListener(btnlllayoutListener);

        // Cancel only closes the action bar; misCalling and telnumber keep their values.
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnllayout.setVisibility(View.GONE);
                btnFooter.setVisibility(View.VISIBLE);
            }
        });
        // Its confirm callback removes the entry at the given position from arrayList.
        mDialogUtil = new DialogUtil(this);
        mDialogUtil.setmDoialogUtilListener(new deleteDialogListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Network status callbacks are registered on each resume, and the current conference is
        // redisplayed when one exists.
        mQihuaJni.startMeetNetWorkLitener = this;
        if (mQihuaJni.GetCurConfID() != null)
            mQihuaJni.DisplayConf(mQihuaJni.GetCurConfID());
    }

    private void initdata() {
        adapter = new MeetingStartAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(gridviewItemClickListener);

        // Starts the one-second tick; what 0 matches the doWork case in mHandler.
        mHandler.sendEmptyMessage(0);
        // Limits num to the list size when the list is shorter than num.
        if (arrayList != null && num > arrayList.size()) {
            num = arrayList.size();
        }
    }

    private void addMeetingPerson() {

        // The picked members come back through onActivityResult under MEETING_STARTING_RESULT.
        showMeetingAddMemberView(MeettingStarting.this, 2, MEETING_STARTING_RESULT, arrayList);
    }

    private OnItemClickListener gridviewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter has one slot more than the list, so every position below getCount() - 1
            // is a real participant.
            if (position < adapter.getCount() - 1) {// 不是最后一个
                // Position 0 never opens the action bar.
                if (position != 0) {
                    adapter.notifyDataSetChanged();
                    final String account = arrayList.get(position).Account;
                    // States 1 and 2 both set up a hang-up, 3 sets up a redial, and any other
                    // state leaves the bar hidden and the stored target unchanged.
                    if (arrayList.get(position).callState == 1) {// 在会中

                        btnFooter.setVisibility(View.GONE);
                        btnllayout.setVisibility(View.VISIBLE);
                        btnCallorHang.setText("挂断");
                        telnumber = account;
                        misCalling = true;
                    } else if (arrayList.get(position).callState == 2) {// 呼叫中
                        btnFooter.setVisibility(View.GONE);
                        btnllayout.setVisibility(View.VISIBLE);
                        btnCallorHang.setText("挂断");
                        telnumber = account;
                        misCalling = true;
                    } else if (arrayList.get(position).callState == 3) {// 未接通
                        btnFooter.setVisibility(View.GONE);
                        btnllayout.setVisibility(View.VISIBLE);
                        btnCallorHang.setText("重新呼叫");
                        misCalling = false;
                        telnumber = account;
                    }
                }
            }
            // The trailing slot opens the add-member screen.
            if (position == (adapter.getCount() - 1)) {
                addMeetingPerson();
            }
        }
    };

    private OnClickListener btnhangorcallListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts on the target and mode stored by the last grid tap.
            btnCallorHangLisener(misCalling, telnumber);
            btnllayout.setVisibility(View.GONE);
            btnFooter.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Hangs up when missCalling is true. Otherwise it builds a list of numbers for the account and
     * either dials the only number or offers a popup. An account with no local user record is
     * dialled with the account itself as the number.
     */
    private void btnCallorHangLisener(boolean missCalling, String telnum) {
        if (missCalling) {
            mQihuaJni.ConfHangUp(telnum);
        } else {
            // Built in order: first the number picked when the member joined, then each other
            // visible number not already listed.
            final List<String> tels = new ArrayList<String>();

            UserInfor user = dbSevice.getUserInfor(telnum);
            if (user != null) {
                // selectedType picks the field: 1 Mobile, 2 Phone1, 3 Phone2, 4 Phone3; any other
                // value adds nothing.
                for (SelectMeetingPerson s : arrayList) {
                    if (s.Account.equals(telnum)) {
                        switch (s.selectedType) {
                        case 1:// 手机
                            tels.add(user.Mobile);
                            break;
                        case 2:
                            tels.add(user.Phone1);
                            break;
                        case 3:
                            tels.add(user.Phone2);
                            break;
                        case 4:
                            tels.add(user.Phone3);
                            break;
                        }
                        // Stops at the first entry whose account matches.
                        break;
                    }
                }

                // A number counts as visible only when it is non-empty and PhoneVisible returns 1
                // for its slot.
                boolean mobileVisible = false, phone1Visible = false, phone2Visible = false, phone3Visible = false;
                if (!TextUtils.isEmpty(user.Mobile)) {
                    mobileVisible = QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(user.UserID, 0) == 1;
                }
                if (!TextUtils.isEmpty(user.Phone1)) {
                    phone1Visible = QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(user.UserID, 2) == 1;
                }
                if (!TextUtils.isEmpty(user.Phone2)) {
                    phone2Visible = QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(user.UserID, 3) == 1;
                }
                if (!TextUtils.isEmpty(user.Phone3)) {
                    phone3Visible = QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(user.UserID, 4) == 1;
                }

                // contains keeps a number out when it is already listed, so the picked number is
                // not repeated. Example: selectedType 1 with Mobile A and Phone1 B both visible
                // gives [A, B].
                if (mobileVisible) {
                    if (!tels.contains(user.Mobile))
                        tels.add(user.Mobile);
                }
                if (phone1Visible) {
                    if (!tels.contains(user.Phone1))
                        tels.add(user.Phone1);
                }
                if (phone2Visible) {
                    if (!tels.contains(user.Phone2))
                        tels.add(user.Phone2);
                }
                if (phone3Visible) {
                    if (!tels.contains(user.Phone3)) {
                        tels.add(user.Phone3);
                    }
                }
                // With exactly one number the invite goes out without a popup.
                if (tels.size() == 1) {
                    // 只有一个号码时直接呼叫
                    String ConstId = mQihuaJni.NewConfUser("", telnum, tels.get(0));
                    mQihuaJni.InviteToConf(ConstId);
                } else {
                    // The first entry is labelled as a redial of the earlier number and the rest
                    // as new calls; [A, B] becomes "重新呼叫：A", "呼叫：B". An empty list also takes this
                    // branch and shows no entries.
                    List<String> telnums = new ArrayList<String>();
                    for (int i = 0; i < tels.size(); i++) {
                        if (i == 0) {
                            telnums.add("重新呼叫：" + tels.get(0));
                        } else {
                            telnums.add("呼叫：" + tels.get(i));
                        }
                    }
                    ListPopup popup = new ListPopup(MeettingStarting.this);
                    // The popup is anchored under the elapsed-time label.
                    popup.show(longTime, telnums, new ListPopup.ClickItemListener() {
                        @Override
                        public void onClick(int indext) {
                            // This telnum is the chosen number, so it is passed as both the
                            // account and the number.
                            String telnum = tels.get(indext);
                            String ConstId = mQihuaJni.NewConfUser("", telnum, telnum);
                            mQihuaJni.InviteToConf(ConstId);
                        }
                    });
                }
            } else {
                String ConstId = mQihuaJni.NewConfUser("", telnum, telnum);
                mQihuaJni.InviteToConf(ConstId);
            }
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message code for the timer tick, the same 0 that initdata sends.
            final int doWork = 0;
            switch (msg.what) {
            case doWork:
                // Whole seconds since createTime, truncated; 2.9 s shows as 2.
                long time = (System.currentTimeMillis() - createTime) / 1000;
                String secToTime = Utility.secToTime((int) time);
                longTime.setText(secToTime);

                // With the network down, the tenth tick in a row shows a warning and the
                // thirteenth ends the meeting, about 13 seconds after the first offline tick.
                if (isNetWorkLink == false) {
                    noNetWorkTime++;
                    if (noNetWorkTime == 10) {
                        ConUtil.showToast(MeettingStarting.this, "网络异常，请检查网络");
                    } else if (noNetWorkTime == 13) {
                        // Removes any pending tick and returns before reposting, so the timer
                        // stops for good.
                        mHandler.removeMessages(doWork);
                        MeettingStarting.this.mQihuaJni.CloseConf();
                        // Sets the shared flag before InformationActivity starts.
                        Constent.isMeettingStart = true;
                        Intent intent = new Intent(MeettingStarting.this, InformationActivity.class);
                        startActivity(intent);
                        return;
                    }

                } else {
                    // One tick with network restarts the countdown from zero.
                    noNetWorkTime = 0;
                }
                // The handler reposts itself every second, so this is the only timer driving both
                // the elapsed-time label and the network countdown. Returning early above or
                // onDestroy stops it.
                mHandler.sendEmptyMessageDelayed(doWork, 1 * 1000);
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters callbacks and removes every pending handler message, so no tick touches the
        // views after destruction.
        mQihuaJni.meetingLitener = null;
        mTelephonyMgr.listen(mTeleListener, PhoneStateListener.LISTEN_NONE);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The footer closes the conference and leaves the screen; other ids, such as the hidden
        // right title button, do nothing.
        case R.id.btnFooter:
            mQihuaJni.CloseConf();
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Compares accounts only, so a member re-added under the same account is found.
     */
    private boolean isPersonInMeeting(String account) {
        for (SelectMeetingPerson s : arrayList) {
            if (s.Account.equals(account)) {
                return true;
            }
        }
        return false;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; cancelled or other codes leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case MEETING_STARTING_RESULT:
                ArrayList<SelectMeetingPerson> result = (ArrayList<SelectMeetingPerson>) data
                        .getSerializableExtra("data");
                ArrayList<SelectMeetingPerson> temps = new ArrayList<SelectMeetingPerson>();
                String confUsers = "";
                String tel = "";
                // Members already present are skipped; each new one is queued in temps and added
                // to the combined invite.
                for (SelectMeetingPerson s : result) {
                    if (!isPersonInMeeting(s.Account)) {
                        temps.add(s);
                        // Entries with isincompany 0 are resolved through the local user database.
                        // Any other value, or a missing record, dials the account directly.
                        tel = "";
                        // The database record is fetched once and kept on the entry for later use.
                        if (s.isincompany == 0 && s.userInfor == null) {
                            s.userInfor = dbSevice.getUserInfor(s.Account);
                        }
                        if (s.isincompany == 0 && s.userInfor != null) {

                            boolean mobileVisible = false, phone1Visible = false, phone2Visible = false, phone3Visible = false;
                            if (!TextUtils.isEmpty(s.userInfor.Mobile)) {
                                mobileVisible = QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(s.userInfor.UserID, 0) == 1;
                            }
                            if (!TextUtils.isEmpty(s.userInfor.Phone1)) {
                                phone1Visible = QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(s.userInfor.UserID, 2) == 1;
                            }
                            if (!TextUtils.isEmpty(s.userInfor.Phone2)) {
                                phone2Visible = QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(s.userInfor.UserID, 3) == 1;
                            }
                            if (!TextUtils.isEmpty(s.userInfor.Phone3)) {
                                phone3Visible = QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(s.userInfor.UserID, 4) == 1;
                            }

                            // The first visible number wins, in the order Mobile, Phone1, Phone2,
                            // Phone3, and selectedType records which one: only Phone2 visible
                            // gives selectedType 3. If none is visible, tel stays empty.
                            if (mobileVisible) {
                                tel = s.userInfor.Mobile;
                                s.selectedType = 1;
                            } else if (phone1Visible) {
                                tel = s.userInfor.Phone1;
                                s.selectedType = 2;
                            } else if (phone2Visible) {
                                tel = s.userInfor.Phone2;
                                s.selectedType = 3;
                            } else if (phone3Visible) {
                                tel = s.userInfor.Phone3;
                                s.selectedType = 4;
                            }
                        } else {
                            tel = s.Account;
                        }
                        // Each call gets the previous result as its first argument, so one string
                        // builds up for all new members.
                        confUsers = mQihuaJni.NewConfUser(confUsers, s.Account, tel);
                    }
                }
                // The invite is sent and the list grown only when at least one new member produced
                // a non-empty result.
                if (confUsers.length() > 0) {
                    mQihuaJni.InviteToConf("" + confUsers);
                    // New members are appended after the invite, so their tiles appear in pick
                    // order before the add tile.
                    arrayList.addAll(temps);
                    adapter.notifyDataSetChanged();
                }
                adapter.notifyDataSetChanged();

                break;
            }
        }
    }

    /**
     * Shows a cancellable, wrap-content dialog with an inviting-members message; the window is set
     * up after show() so the custom view replaces the default content.
     */
    public void showDialog() {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.set_fram_dialog_item, null, false);
        Window window = alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(view);
        TextView txtContent = (TextView) view.findViewById(R.id.set_fram_dialog_item_content);
        txtContent.setText("正在邀请会议室成员，请稍候...");
    }

    public class MeetingStartAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The extra count is the trailing add-member slot.
            return arrayList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Valid only for participant positions; the trailing slot has no list entry.
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold hold = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(MeettingStarting.this).inflate(R.layout.meeting_start_adapter, null);
                hold = new ViewHold();
                hold.imgHead = (ImageView) convertView.findViewById(R.id.meeting_start_adapter_imgHead);
                hold.meetState = (TextView) convertView.findViewById(R.id.meeting_start_adapter_stateTv);
                hold.txtName = (TextView) convertView.findViewById(R.id.meeting_start_adapter_txtName);
                convertView.setTag(hold);
            } else {
                hold = (ViewHold) convertView.getTag();
            }
            // Recycled views may have been hidden by the trailing-slot branch, so every child is
            // made visible again first.
            hold.txtName.setVisibility(View.VISIBLE);
            hold.meetState.setVisibility(View.VISIBLE);
            hold.imgHead.setVisibility(View.VISIBLE);


            if (position < arrayList.size()) {
                // Entries with isincompany 0 take their name and avatar from the local user
                // database; others use the name on the entry and a default icon.
                if (arrayList.get(position).isincompany == 0) {
                    UserInfor user = dbSevice.getUserInfor(arrayList.get(position).Account);
                    if (user != null) {
                        // The avatar URL is the server prefix from QIhuaAPP plus the stored icon
                        // name.
                        imageLoader.displayImage(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon, hold.imgHead,
                                holdOptions);
                        hold.txtName.setText(user.Name);
                        hold.account = user.Account;
                    }
                } else {
                    hold.imgHead.setImageResource(R.drawable.moren_icon);
                    hold.txtName.setText(arrayList.get(position).name);
                    hold.account = arrayList.get(position).Account;
                }
                // The raw state number is shown first; states 1, 2 and 3 then replace it with a
                // blank, calling or not-connected text.
                hold.meetState.setText(arrayList.get(position).callState + "");
                if (arrayList.get(position).callState == 1) {// 在会中
                    hold.meetState.setText("");
                } else if (arrayList.get(position).callState == 2) {// 呼叫中
                    hold.meetState.setText("呼叫中");
                } else if (arrayList.get(position).callState == 3) {// 未接通
                    hold.meetState.setText("未接通");
                }
            } else {
                // The add tile shows only while the list has fewer than 8 entries; with 8 members,
                // slot 8 is drawn with all its views hidden.
                if (position < 8) {
                    hold.txtName.setText("添加成员");
                    hold.meetState.setText("");
                    hold.imgHead.setImageResource(R.drawable.group_add_member);
                } else {
                    if (position > arrayList.size() - 1) {
                        hold.txtName.setVisibility(View.GONE);
                        hold.meetState.setVisibility(View.GONE);
                        hold.imgHead.setVisibility(View.GONE);
                    }

                }
            }
            return convertView;
        }

        /**
         * Caches the tile's child views in the row tag so recycled rows skip findViewById.
         */
        public class ViewHold {
            public ImageView imgHead;
            public TextView txtName, meetState;
            public String account;
        }

    }

    /**
     * Only the last argument is used; the rest are ignored.
     */
    @Override
    public void NetWorkLink(int arg0, int arg1, int arg2, String arg3, String arg4, String arg5, boolean isNetWorkOk) {
        final boolean lisNetWorkOk = isNetWorkOk;
        // Posting to mHandler moves the write onto the handler's thread, the same one that reads
        // isNetWorkLink in the tick.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (lisNetWorkOk) {
                    isNetWorkLink = true;
                } else {
                    isNetWorkLink = false;
                }
            }
        });
    }

    /**
     * Dialog callbacks: confirm removes the list entry at the given position and redraws; cancel
     * does nothing.
     */
    class deleteDialogListener implements DialogUtil.DoialogUtilListener {

        @Override
        public void sureBtn(int position) {
            arrayList.remove(position);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void cancelBtn(int position) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back is swallowed, so leaving needs the footer button, the end event or the network
        // timeout.
        case KeyEvent.KEYCODE_BACK:
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes call-state changes to the base class and does nothing else.
     */
    class TeleListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Maps an account or phone number from a conference event to a list index: it matches the
     * account directly, or for isincompany 0 entries the stored Mobile or Phone1. The first match
     * wins; -1 means no match.
     */
    public int getArg1Index(String account) {
        for (int i = 0; i < arrayList.size(); i++) {
            String s = arrayList.get(i).Account;
            if (s.equals(account)) {
                return i;
            } else {

                // Each non-matching entry costs one database lookup, so one call may read a record
                // per participant.
                if (arrayList.get(i).isincompany == 0) {
                    UserInfor user = dbSevice.getUserInfor(s);
                    if (user != null) {
                        // Phone2 and Phone3 are not compared here.
                        if (account.equals(user.Mobile) || account.equals(user.Phone1)) {
                            return i;

                        }
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void HanderRecvMsg(int arg0, int arg1, int arg2, String arg3, String arg4, String arg5) {
        // The base class sees every event before the meeting-specific handling.
        super.HanderRecvMsg(arg0, arg1, arg2, arg3, arg4, arg5);
        switch (arg0) {
        case 100420:// 成员呼叫状态变化
            // "calling" sets state 2 and "enterconf" sets state 1.
            if (arg4.equals("calling")) {
                int length = getArg1Index(arg3);
                if (length != -1 && length < arrayList.size()) {
                    arrayList.get(length).callState = 2;
                }
            } else if (arg4.equals("enterconf")) {
                int length = getArg1Index(arg3);
                if (length != -1 && length < arrayList.size()) {
                    arrayList.get(length).callState = 1;
                }
            } else {
                // Any other status text marks the member not connected (state 3).
                int length = getArg1Index(arg3);
                if (length != -1 && length < arrayList.size()) {
                    arrayList.get(length).callState = 3;
                }

            }
            // Redraws even when no member matched the event.
            adapter.notifyDataSetChanged();
            break;
        case 200302:// 邀请结果
            // arg1 of 0 refreshes the conference display; any other value marks the member in arg3
            // not connected.
            int call_state = arg1;
            if (call_state == 0) {
                mQihuaJni.DisplayConf(mQihuaJni.GetCurConfID());
            } else {
                String phonenum = arg3;
                int length = getArg1Index(phonenum);
                if (length != -1 && length < arrayList.size()) {
                    arrayList.get(length).callState = 3;
                }
                adapter.notifyDataSetChanged();
            }
            break;
        case 200310: {// 成员呼叫中
            // Marks the matched member as calling (state 2).
            int length = getArg1Index(arg3);
            if (length != -1 && length < arrayList.size()) {
                arrayList.get(length).callState = 2;
            }
            adapter.notifyDataSetChanged();
            break;
        }
        case 100408:// 会议结束
            // The confirmation screen opens only when CloseConf returns 0.
            if (mQihuaJni.CloseConf() == 0) {
                Intent intent = new Intent(this, ConfirmationMeetingInforAcitvity.class);
                startActivity(intent);
            }
            // This screen finishes whatever CloseConf returned.
            finish();
            break;
        default:
            break;
        }

    }

    @Override
    public String GetNameAccont() {
        return "";
    }
}
