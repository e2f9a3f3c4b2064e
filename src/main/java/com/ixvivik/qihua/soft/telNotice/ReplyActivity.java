/*
 * Shows the replies to one phone notice and sends new ones. The notice ID comes from the "id"
 * intent extra. Replies load from the local database on a background thread and are copied into
 * the shared list on the UI thread. Sending goes through the native bridge, and the result arrives
 * later in HanderRecvMsg. There, method 200606 with status 0 puts a locally built reply at the
 * top; any other status puts the delivered content back into the input. The adapter holds the same
 * list instance, so edits to replys followed by notifyDataSetChanged are what refresh the view.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.TelNoticeReply;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReplyActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleleft;
    private TextView titlecontext;
    private DragListView listView;
    private EditText replyContent;
    private TextView replySend;

    private ReplyAdapter adapter;
    /**
     * Shared by reference with ReplyAdapter and only changed on the UI thread.
     */
    private ArrayList<TelNoticeReply> replys = new ArrayList<>();
    /**
     * Stamps the creation time of replies built locally after a successful send.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private int msgID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        setContentView(R.layout.activity_tel_notice_reply);
        // initView must run first, because the UI-thread runnable started by initData uses the
        // adapter it creates.
        initView();
        initData();
    }

    private void initView() {

        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("回复");
        titleleft.setOnClickListener(this);
        listView = (DragListView) findViewById(R.id.reply_list);
        replyContent = (EditText) findViewById(R.id.reply_content);
        replySend = (TextView) findViewById(R.id.reply_send);
        replySend.setOnClickListener(this);

        // The adapter receives the same list object, not a copy, so later edits to replys reach it
        // directly.
        adapter = new ReplyAdapter(replys,mQihuaJni.GetUserAccount(),dbSevice);
        listView.setAdapter(adapter);
    }

    private void initData() {

        // Falls back to 0 when the starting intent carries no "id" extra.
        msgID = getIntent().getIntExtra("id",0);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The database query runs off the main thread; its result is handed over through
                // the final local temps.
                final ArrayList<TelNoticeReply> temps = dbSevice.getReplyByTelNoticeID(msgID);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling happen together on the UI thread, so the adapter
                        // never sees a half-updated list.
                        replys.clear();
                        replys.addAll(temps);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.reply_send:
                sendReply();
                break;
        }
    }

    private void sendReply() {
        String str = replyContent.getText().toString();
        if (!TextUtils.isEmpty(str)){
            // No list entry is added here; the input is cleared at once, and the entry appears
            // only when the 200606 result arrives.
            mQihuaJni.SendTelNotifyReply(msgID,0,str);
            replyContent.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(replyContent.getWindowToken(), 0);
        }
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogId, String content, String localPath, String ReplaceID) {
        super.HanderRecvMsg(methodid, status, dialogId, content, localPath, ReplaceID);
        MLog.i("tag","methodid:"+methodid+"  status:"+status+" --dialogid:"+dialogId);
        // Only results with this method id are handled here; all others go just to the base class.
        if (methodid == 200606){
            if (status == 0){
                TelNoticeReply reply = new TelNoticeReply();
                reply.userInfor = dbSevice.getUserInfor(mQihuaJni.GetUserAccount());
                reply.CreateTime = sdf.format(new Date(System.currentTimeMillis()));
                reply.SendContent = content;
                // Newest reply goes to index 0, and the list scrolls to it.
                replys.add(0, reply);
                adapter.notifyDataSetChanged();
                listView.setSelection(0);      // 滚动到指定位置
            }else{
                // On a failed send, the content delivered with the result is put back into the
                // input box.
                replyContent.setText(content);
            }
        }
    }
}
