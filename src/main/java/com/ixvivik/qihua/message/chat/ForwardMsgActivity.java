/*
 * Lets the user pick where to forward a message: a list of recent contacts and groups, a live user
 * search, and two header rows that open the contact and group pickers. Picking a target hands the
 * message from the "message" extra to ForwardMsgHelper.sendMsg. When the helper calls back, the
 * result is passed to an open ChatMessageAcivity and this screen closes. A picker that returns
 * FORWARD_RESULT_CODE for FORWARD_REQUEST_CODE also closes this screen, and a tap outside a
 * focused EditText hides the soft keyboard.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ForwardMsgHelper;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public class ForwardMsgActivity extends BaseActivity implements View.OnClickListener,
        ForwardMsgHelper.ForwardMsgCallback {
    /**
     * Both picker screens are started with this code, and only the pair 100 and 101 in
     * onActivityResult finishes this activity.
     */
    public static final int FORWARD_REQUEST_CODE = 100;
    public static final int FORWARD_RESULT_CODE = 101;

    private RelativeLayout backLayout;

    private TextView title;
    private RelativeLayout selectContact, selectGroup;
    private ArrayList<Message> messageList = new ArrayList<>();
    private MessageNewContactAdapter adapter;
    private ListView contactListView;
    private View headView;
    private ClearEditText searchEdit;
    private ListView searchListView;
    private ForwardSearchAdapter searchAdapter;
    /**
     * The search adapter reads this list directly, and the text watcher rewrites it on the UI
     * thread.
     */
    private ArrayList<UserInfor> userInfoList = new ArrayList<>();
    private ForwardMsgHelper helper;
    private Message forwardMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_msg);
        forwardMsg = (Message) getIntent().getSerializableExtra("message");
        helper = new ForwardMsgHelper(this, mQihuaJni);
        initView();

    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_layout_title);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        searchEdit = (ClearEditText) findViewById(R.id.searchEdit);
        contactListView = (ListView) findViewById(R.id.contactListView);
        searchListView = (ListView) findViewById(R.id.searchlistview);
        // The header is inflated without a parent and attached to the contact list in
        // initListView.
        headView = LayoutInflater.from(this).inflate(R.layout.forward_list_head, null, false);
        selectContact = (RelativeLayout) headView.findViewById(R.id.select_contact);
        selectGroup = (RelativeLayout) headView.findViewById(R.id.select_group);

        title.setText("发送到");
        backLayout.setOnClickListener(this);
        selectContact.setOnClickListener(this);
        selectGroup.setOnClickListener(this);

        // The watcher calls searchAdapter, which initListView creates on the next line, before any
        // text can be typed.
        searchEdit.addTextChangedListener(textWatcher);

        initListView();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final String searchContent = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(searchContent)) {
                // Any non-empty text swaps the contact list out for the search list.
                contactListView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
                // Each text change starts a new thread for the database search. The list update and
                // adapter refresh are posted back to the UI thread, for the current text only.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The database result is copied into a new list before being handed to the
                        // UI thread.
                        final ArrayList<UserInfor> result =
                                new ArrayList<>(dbSevice.getFIndUserInfor(searchContent));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!searchContent.equals(searchEdit.getText().toString())) {
                                    return;
                                }
                                userInfoList.clear();
                                userInfoList.addAll(result);
                                searchAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            } else {
                // Empty text brings the contact list back and empties the search results, so old
                // matches do not flash up at the start of the next search.
                contactListView.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);

                userInfoList.clear();
                searchAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void initListView() {
        // messageList is replaced by the database list before the adapter is built on it.
        messageList = dbSevice.getMessageNewContact();
        adapter = new MessageNewContactAdapter(this, messageList, dbSevice, mQihuaJni);
        // The header is added as not selectable and before setAdapter, which older Android
        // releases require; it shifts every adapter index by one in the click listener below.
        contactListView.addHeaderView(headView, null, false);
        contactListView.setAdapter(adapter);

        searchAdapter = new ForwardSearchAdapter(this, userInfoList, dbSevice);
        searchListView.setAdapter(searchAdapter);

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting 1 skips the header row; tapping the first contact row gives position
                // 1, which is adapter item 0.
                Message message = (Message) adapter.getItem(position - 1);
                // totype 0 means a single user, so the name and account come from userInfor; any
                // other value takes the name from the group account, and the account is the
                // group's only when totype is 1, otherwise an empty string.
                String name = message.totype == 0 ? message.userInfor.Name :
                        mQihuaJni.GetGroupName(message.chatGroup.GroupAccount);
                String account = message.totype == 0 ? message.userInfor.Account :
                        message.totype == 1 ? message.chatGroup.GroupAccount : "";
                helper.sendMsg(account, forwardMsg, name, ForwardMsgActivity.this);
            }
        });
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfor userInfor = (UserInfor) searchAdapter.getItem(position);
                // A PhoneVisible result of 0 shows a toast and stops before sending; any other
                // value goes on to send.
                int phoneVisible = mQihuaJni.PhoneVisible(userInfor.UserID, 0);
                if(phoneVisible==0){
                    Toast.makeText(ForwardMsgActivity.this,userInfor.Name+"的联系方式保密，不能转发。",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                helper.sendMsg(userInfor.Account, forwardMsg, userInfor.Name,
                        ForwardMsgActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.select_contact:
                // Both pickers get the same message extra and the same request code, so
                // onActivityResult treats them alike.
                Intent intent = new Intent(ForwardMsgActivity.this, ForwardChoseContactActivity.class);
                intent.putExtra("message", forwardMsg);
                startActivityForResult(intent, FORWARD_REQUEST_CODE);
                break;
            case R.id.select_group:
                Intent intent1 = new Intent(ForwardMsgActivity.this, ForwardChoseGroupActivity.class);
                intent1.putExtra("message", forwardMsg);
                startActivityForResult(intent1, FORWARD_REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving a picker with back gives a different result code, so this screen stays open.
        if (requestCode == FORWARD_REQUEST_CODE && resultCode == FORWARD_RESULT_CODE) {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks the keyboard, and it still calls the normal dispatch, so the
        // touched view receives the event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go first to the window and then to onTouchEvent, the same order as default
        // Activity dispatch.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // A focused view that is not an EditText, or no focus at all, never hides the keyboard.
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds are strict; for an EditText at left 20, top 100, 300 wide and 40 high, a
            // touch at (150, 160) is outside and returns true, one at (150, 120) returns false,
            // and a touch exactly on an edge counts as outside.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public void callback(String result, Message forwordMsg) {
        // ScreenManager is asked for a running ChatMessageAcivity; if none is found the result is
        // dropped, but the screen still finishes.
        ChatMessageAcivity chatMessageAcivity = (ChatMessageAcivity) ScreenManager.getScreenManager()
                .getActivity(ChatMessageAcivity.class);
        if (chatMessageAcivity != null) {
            chatMessageAcivity.addForwardMsg(result);
        }
        finish();
    }
}
