/*
 * Lists every chat group read from the local database and forwards the message from the "message"
 * extra to the group the user taps. Groups are read on a background thread and applied to the
 * adapter through mHandler. When ForwardMsgHelper reports the send through callback, this screen
 * returns FORWARD_RESULT_CODE, so the calling ForwardMsgActivity closes too.
 */
package com.ixvivik.qihua.message.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.contacts.PersonChatGroupAdapter;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.utils.ForwardMsgHelper;

import java.util.ArrayList;

public class ForwardChoseGroupActivity extends BaseActivity implements View.OnClickListener,
        ForwardMsgHelper.ForwardMsgCallback {

    private RelativeLayout backLayout;
    private TextView title;
    private ListView listView;
    /**
     * This is the same list instance given to PersonChatGroupAdapter; it changes only inside the
     * posted runnable, which then calls notifyDataSetChanged.
     */
    private ArrayList<ChatGroup> messages = new ArrayList<>();
    private PersonChatGroupAdapter adapter;
    private ForwardMsgHelper helper;
    private Message forwardMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_chose_group);
        forwardMsg = (Message) getIntent().getSerializableExtra("message");
        helper = new ForwardMsgHelper(this, mQihuaJni);
        initView();
        getChatGroup();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_layout_title);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        listView = (ListView) findViewById(R.id.listview);
        title.setText("发送到");
        backLayout.setOnClickListener(this);
        adapter = new PersonChatGroupAdapter(messages, mQihuaJni);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header view, so the click position indexes messages directly.
                ChatGroup chatGroup = messages.get(position);
                // The display name is fetched from mQihuaJni by group account and sent along with
                // the account; this activity is the callback that receives the outcome.
                String name = mQihuaJni.GetGroupName(chatGroup.GroupAccount);
                String account = chatGroup.GroupAccount;
                helper.sendMsg(account, forwardMsg, name, ForwardChoseGroupActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            default:
                break;
        }
    }

    private void getChatGroup() {
        new Thread() {
            @Override
            public void run() {
                // The database read runs off the main thread, and the list is only touched after
                // posting back through mHandler.
                final ArrayList<ChatGroup> tempList = dbSevice.GetAllChatGroup();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes each reload replace the list rather than append to
                        // it; a null result leaves the list empty.
                        messages.clear();
                        if (tempList != null) {
                            messages.addAll(tempList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    @Override
    public void callback(String result, Message forwordMsg) {
        // ForwardMsgActivity.onActivityResult finishes itself when it sees this code for
        // FORWARD_REQUEST_CODE, so the whole forward flow closes.
        setResult(ForwardMsgActivity.FORWARD_RESULT_CODE);
        finish();
    }
}
