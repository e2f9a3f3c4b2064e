/*
 * Lists the leave messages of one flow and lets the user post new ones or delete them. The flow id
 * comes from the launching intent's flowID extra and defaults to 0. Messages load from dbSevice on
 * a worker thread and are swapped into the shared list on the UI thread. Sending and removing go
 * through mQihuaJni, and their outcomes arrive later in HanderRecvMsg, which reloads the list or
 * drops the remembered row.
 */
package com.ixvivik.qihua.soft.apply.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.FlowText;
import com.ixvivik.qihua.soft.apply.adapters.LeaveMessageAdapter;
import com.ixvivik.qihua.view.DragListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ApplyMessageActivity extends BaseActivity implements View.OnClickListener, LeaveMessageAdapter.LeaveMessageListener{

    private RelativeLayout titleleft;
    private TextView titlecontext;
    private DragListView listView;
    private EditText replyContent;
    private TextView replySend;
    private LeaveMessageAdapter adapter;

    /**
     * The adapter is given this same list object, so it is changed in place and never replaced.
     */
    private ArrayList<FlowText> messages = new ArrayList<FlowText>();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private int flowID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        setContentView(R.layout.activity_tel_notice_reply);
        flowID = getIntent().getIntExtra("flowID", 0);

        initView();
        initData();
    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("留言");
        titleleft.setOnClickListener(this);
        listView = (DragListView) findViewById(R.id.reply_list);
        replyContent = (EditText) findViewById(R.id.reply_content);
        replySend = (TextView) findViewById(R.id.reply_send);
        replySend.setOnClickListener(this);

        adapter = new LeaveMessageAdapter(this, this, messages);
        listView.setAdapter(adapter);
    }

    private void initData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database query runs on a plain worker thread, and its result is copied into
                // messages only inside runOnUiThread, where the adapter reads the list.
                final ArrayList<FlowText> temps = dbSevice.getFlowMessageByFlowID(flowID);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before addAll replaces the whole list, so the reload after each
                        // successful send does not duplicate entries.
                        messages.clear();
                        messages.addAll(temps);
                        adapter.notifyDataSetChanged();
                        // Scrolls back to the first row after each reload.
                        listView.setSelection(0);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.reply_send:
                sendReply();
                break;
            default:
                break;
        }
    }

    private void sendReply(){
        String message = replyContent.getText().toString();
        // Empty input is ignored; otherwise the loading dialog is shown, the text is sent, the box
        // is cleared and the keyboard is hidden, and the result arrives later as message 200710.
        if(!TextUtils.isEmpty(message)){
            showLoadingDialog();
            mQihuaJni.SendFlowText(flowID, message);
            replyContent.setText("");
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    replyContent.getWindowToken(), 0);
        }
    }

    //发送消息返回
    @Override
    public void HanderRecvMsg(int msgID, int state, int wParam, String lParam, String err, String seid) {
        super.HanderRecvMsg(msgID, state, wParam, lParam, err, seid);
        switch (msgID) {
            case 200710: //回复留言
                dismissDialog();
                // A state of 0 reloads the whole list from the database, so the newly sent message
                // shows up.
                if (state == 0) {
                    initData();
                } else {
                    // On a failed send, the returned lParam is put back into the input box.
                    replyContent.setText(lParam);
                }
                break;
            case 200711:
                dismissDialog();
                if (state == 0) {
                    // Removes the row recorded by removeMsg; removePosition holds only the last
                    // position that was requested.
                    messages.remove(removePosition);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Set by removeMsg before the delete result comes back as message 200711.
     */
    private int removePosition = 0;

    @Override
    public void removeMsg(int position, int messageID) {
        showLoadingDialog();
        mQihuaJni.RemoveFlowText(messageID);
        removePosition = position;
    }

}
