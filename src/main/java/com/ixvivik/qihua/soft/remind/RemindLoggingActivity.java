/*
 * Shows the reminder history for one notice, or for a phone notice when the incoming type is 5,
 * and lets the user add another reminder. onCreate binds the views, then initData reads the intent
 * extras, joins the send-record IDs and asks mQihuaJni for the reminder details while a loading
 * dialog shows. The reply arrives in HanderRecvMsg, which reloads the shared list field from
 * dbSevice and refreshes the adapter. The adapter, getRemindCount and the add button all read that
 * same field. Tapping a row resolves its member string into users and opens
 * SendScopePeopleListActivity with them.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;

public class RemindLoggingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleleft, titleright;
    private TextView titlecontext;
    private RemindLoggingAdapter adapter;
    private ListView logging_list;
    /**
     * Rows of reminder details, each a map with keys such as endflag, starttime, method,
     * membercount and member. HanderRecvMsg replaces the whole list, so code must read this field
     * each time rather than keep a reference to an earlier list.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private Notice notice;
    /**
     * Users resolved from one row's member string; reused and cleared on every row tap before
     * being sent as the data extra.
     */
    private ArrayList<UserInfor> worksArray = new ArrayList<UserInfor>();
    private int mRemindId;
    /**
     * Send records from the intent; their IDs form the comma list used both for the detail request
     * and for the database query.
     */
    ArrayList<Sendremind> sendreminds = new ArrayList<>();
    /**
     * 5 means a phone notice identified by telnoticeid; any other value means a Notice was passed
     * in.
     */
    private int remindType = 0;
    private int telnoticeid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_logging_activity);
        initView();
        initData();
    }

    public int getRemindCount() {
        return list.size();
    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleright.setVisibility(View.VISIBLE);
        titleleft.setOnClickListener(this);
        titleright.setOnClickListener(this);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("提醒记录");
        logging_list = (ListView) findViewById(R.id.logging_list);
        adapter = new RemindLoggingAdapter();
        logging_list.setAdapter(adapter);
        logging_list.setOnItemClickListener(onClickListener);
    }

    private void initData() {
        // Only type 5 reads telnoticeid. Every other type, including the default used when the
        // extra is absent, expects a Notice extra, which onClick later reads for its ID and
        // subtype.
        remindType = getIntent().getIntExtra("type", 11100);
        if (remindType == 5){
            telnoticeid = getIntent().getIntExtra("telnoticeid",0);
        }else {
            notice = (Notice) getIntent().getSerializableExtra("notice");
        }
        if (sendreminds.size() > 0) {
            sendreminds.clear();
        }
        // The extra may be absent; getRecvUsers then returns an empty string rather than
        // iterating.
        sendreminds = (ArrayList<Sendremind>) getIntent().getSerializableExtra("sendreminds");
        showLoadingDialog("请稍侯");
        // The result comes back later through HanderRecvMsg, which also closes this dialog.
        mQihuaJni.GetRemindDetail(0, getRecvUsers());

    }


    /**
     * Splits a comma-separated value and looks up each part through dbSevice, in order, into
     * worksArray. Any exception stops the loop, and the users found up to that point are kept.
     */
    private void name(String valueNames) {
        try {
            worksArray.clear();
            String[] valueName = valueNames.split(",");
            for (int j = 0; j < valueName.length; j++) {
                UserInfor user = dbSevice.getUserInfor(valueName[j]);
                worksArray.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows with no member entry, or an empty one, ignore the tap.
            if (list != null && list.get(position).get("member") != null) {
                String name = list.get(position).get("member");
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                name(name);
                Intent intent = new Intent(RemindLoggingActivity.this, SendScopePeopleListActivity.class);
                // The users travel as a Serializable extra and are read back under the same key by
                // SendScopePeopleListActivity.
                intent.putExtra("data", worksArray);
                startActivity(intent);
            }
        }
    };

    /**
     * Joins every send-record ID with commas: IDs 3 and 7 give ",3,7", and dropping the first
     * character leaves "3,7". A null or empty list gives an empty string.
     */
    private String getRecvUsers() {
        String recvUsers = "";
        if (sendreminds != null && sendreminds.size() > 0) {
            for (int i = 0; i < sendreminds.size(); i++) {
                recvUsers += ("," + sendreminds.get(i).ID);
            }
            recvUsers = recvUsers.substring(1);
        }
        return recvUsers;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                // At most five reminders are allowed; the count is the number of rows currently
                // loaded.
                if (list.size() >= 5) {
                    showToast("最多创建5条提醒");
                    return;
                }
                Intent intent = new Intent(RemindLoggingActivity.this, AddRemindActivity.class);
                // The current row count is passed on under the key spinner.
                intent.putExtra("spinner", list.size());
                if (remindType != 5){
                    intent.putExtra("noticeId", notice.ID);
                    // Maps the notice subtype to the reminder type for AddRemindActivity: 0 (plain
                    // notice) to 2, 1 (meeting) to 3, 2 (activity) to 4. Any other subtype sends
                    // no type extra.
                    if (notice.subtype == 0) {
                        MLog.i("aaa", "notice.subtype+普通通知=000=");
                        intent.putExtra("type", 2);
                    } else if (notice.subtype == 1) {
                        MLog.i("aaa", "notice.subtype+会议通知=1111=");
                        intent.putExtra("type", 3);
                    } else if (notice.subtype == 2) {
                        MLog.i("aaa", "notice.subtype+活动通知=222=");
                        intent.putExtra("type", 4);
                    }
                }else {
                    intent.putExtra("telnoticeid",telnoticeid);
                    intent.putExtra("type",5);
                }
                startActivity(intent);
                // This screen closes instead of waiting for the new reminder, so its rows are
                // loaded again from scratch the next time it is opened.
                finish();
                break;
        }
    }

    @Override
    public void HanderRecvMsg(int methodId, int errorno, int errorno1, String recvbuf, String recvbuf1, String recvbuf2) {
        switch (methodId) {
            // remind detail result
            case 200622:
                // The dialog is dismissed whatever the error code, so a failed request does not
                // leave it showing; only a zero error code reloads the rows.
                dismissDialog();
                if (errorno == 0) {
                    // Rows are read from the local database using the same ID string that was sent
                    // in the request.
                    list = dbSevice.getRemindDetails(getRecvUsers());
                    adapter.notifyDataSetChanged();
                }
                break;
        }
        // The base class still receives every message after this handling.
        super.HanderRecvMsg(methodId, errorno, errorno1, recvbuf, recvbuf1, recvbuf2);
    }

    /**
     * Adapter over the list field; a row's position doubles as its item ID.
     */
    class RemindLoggingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }


        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder = null;
            if (convertView == null) {
                viewholder = new Viewholder();
                convertView = LayoutInflater.from(RemindLoggingActivity.this).inflate(R.layout.remind_loging_list_item, null);
                viewholder.prompt = (TextView) convertView.findViewById(R.id.prompt);
                viewholder.time = (TextView) convertView.findViewById(R.id.time);
                viewholder.type = (TextView) convertView.findViewById(R.id.type);
                viewholder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            // endflag 1 means the reminder has already fired (shown as reminded) and 0 that it has
            // not.
            String endFlag = list.get(position).get("endflag");
            if (endFlag.equals("1")) {
                viewholder.prompt.setText("已提醒");
            } else if (endFlag.equals("0")) {
                viewholder.prompt.setText("未提醒");
            }
            viewholder.time.setText(list.get(position).get("starttime"));
            // method 1 is a popup reminder and 2 a phone reminder. The recipient count is appended
            // only once fired: method 2, endflag 1 and membercount 4 read as phone reminder 4
            // people.
            String method = list.get(position).get("method");
            if (method.equals("1")) {//弹窗提醒
                if (endFlag.equals("1")) {
                    viewholder.type.setText("弹窗提醒" + list.get(position).get("membercount") + "人");
                } else {
                    viewholder.type.setText("弹窗提醒");
                }
            } else if (method.equals("2")) {//电话提醒
                if (endFlag.equals("1")) {
                    viewholder.type.setText("电话提醒" + list.get(position).get("membercount") + "人");
                } else {
                    viewholder.type.setText("电话提醒");
                }
            }
            return convertView;
        }

        class Viewholder {
            TextView prompt;
            TextView time;
            TextView type;
            ImageView arrow;
        }

    }
}
