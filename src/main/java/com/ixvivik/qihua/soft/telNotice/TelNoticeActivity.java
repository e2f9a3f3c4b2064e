/*
 * Two-tab screen of phone notices: page 0 holds received notices (type 0) and page 1 holds sent
 * notices (type 1), each a TelNoticeFragment in a ViewPager. A search box filters the current
 * page's fragment; clearing it resets that list and hides the keyboard. Tab changes through a
 * click, a swipe or a new intent with fromValue 100 go through setSelect, which clears the search
 * and resets the list left behind. The activity sets itself as the native bridge's
 * chatMessageListener in onCreate and onResume and clears it in onDestroy. While set, file
 * progress is forwarded to both fragments. Resends record the id from RepeatSendTelNotify, and
 * HanderRecvMsg matches method 200601 results against it.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public class TelNoticeActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener {

    private RelativeLayout back;
    private ImageView add;
    private ClearEditText search;
    private TextView received;
    private TextView sent;
    private ViewPager pager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Both fragments are created with the activity; setPager gives them their type arguments.
     */
    private TelNoticeFragment sentFragment = new TelNoticeFragment();
    private TelNoticeFragment receivedFragment = new TelNoticeFragment();
    private TelNotice resendTelNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_notice);
        sethideInputOnTouchOutside(true);
        // Set again in onResume, so this activity is the listener whenever it returns to the
        // front.
        mQihuaJni.chatMessageListener = this;
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Defaults to 0 when the intent has no fromValue extra.
        int value= intent.getIntExtra("fromValue", 0);
        // Value 100 opens the sent page. If that page is already current, setCurrentItem would not
        // fire onPageSelected, so setSelect is called directly to clear the search and reset the
        // other page.
        if(value==100){
            if(pager.getCurrentItem()==1){
                setSelect(1,false);
            }
            else {
                pager.setCurrentItem(1,false);
            }

        }
    }

    private void initView() {
        back = (RelativeLayout) findViewById(R.id.phone_notice_back);
        add = (ImageView) findViewById(R.id.phone_notice_add);
        search = (ClearEditText) findViewById(R.id.phone_notice_search);
        received = (TextView) findViewById(R.id.phone_notice_received);
        sent = (TextView) findViewById(R.id.phone_notice_sent);
        pager = (ViewPager) findViewById(R.id.phone_notice_pager);
        back.setOnClickListener(this);
        add.setOnClickListener(this);
        received.setOnClickListener(this);
        sent.setOnClickListener(this);
        setPager();

        search.addTextChangedListener(textWatcher);
        // The add button is shown only when this native permission check returns nonzero.
        if (mQihuaJni.AuthServiceCreate(9) == 0) {
            add.setVisibility(View.GONE);
        }else{
            add.setVisibility(View.VISIBLE);
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = search.getText().toString();
            // fragments is indexed by page, 0 received and 1 sent, so the current page picks the
            // fragment to filter.
            if (!TextUtils.isEmpty(str)){
                ((TelNoticeFragment) fragments.get(pager.getCurrentItem())).searchData(str);
            }else{
                ((TelNoticeFragment) fragments.get(pager.getCurrentItem())).resetList();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * 设置ViewPager
     */
    private void setPager() {
        Bundle bundle = new Bundle();
        // Sent uses type 1 and received type 0, the same values deleteNotice branches on.
        bundle.putInt("type",1);
        sentFragment.setArguments(bundle);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type",0);
        receivedFragment.setArguments(bundle2);

        fragments.clear();
        // The order of adding fixes the page index: received first at 0, sent at 1.
        fragments.add(receivedFragment);
        fragments.add(sentFragment);

        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        // A limit of 3 exceeds the two pages, so neither fragment's view is dropped when the user
        // switches tabs.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setSelect(position,false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // isFirst=true only highlights the received tab, without clearing the search or resetting
        // any list during setup.
        setSelect(0,true);
    }

    /**设置选中的页签
     *
     * @param position
     */
    private void setSelect(int position,boolean isFirst) {
        received.setSelected(position == 0);
        sent.setSelected(position == 1);
        // On a real switch, clearing the search text also runs the watcher, which resets the page
        // now current. The branch below resets the page just left. For example, moving to page 1
        // resets sentFragment through the watcher and receivedFragment here.
        if(!isFirst){
            search.setText("");
            if(position == 0){
                sentFragment.resetList();
            }
            else{
                receivedFragment.resetList();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_notice_back:
                finish();
                break;
            case R.id.phone_notice_add:
                Intent intent = new Intent( TelNoticeActivity.this, AddTelNoticeActivity.class);
                startActivity(intent);
                // Clears any pending resend id when the add screen opens.
                resendId = 0;
                break;
            case R.id.phone_notice_received:
                pager.setCurrentItem(0,false);
                break;
            case R.id.phone_notice_sent:
                pager.setCurrentItem(1,false);
                break;
        }
    }

    private int resendId = 0;
    public void reSendNotice(TelNotice telNotice){
        // Without a connection, only a toast is shown: no loading dialog opens and nothing is
        // sent.
        if(!ConUtil.isConn(this)){
            showToast("网络连接失败");
            return;
        }
        showLoadingDialog("正在发送...");
        resendTelNotice = telNotice;
        // Keeps the id returned by the native resend so the later asynchronous result can be
        // matched to this request.
        resendId = mQihuaJni.RepeatSendTelNotify(telNotice.ID);
        MLog.i("tag","resendId:"+resendId);
    }

    /**
     * The local record is always deleted; only type 1 or 0 also removes the notice from the sent
     * or received fragment.
     */
    public void deleteNotice(TelNotice telNotice,int type){
        dbSevice.deleteTelNotice(telNotice.ID);
        if(type == 1){
            sentFragment.deleteNotice(telNotice);
        }else if(type == 0){
            receivedFragment.deleteNotice(telNotice);
        }
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogId, String content, String localPath, String ReplaceID) {
        super.HanderRecvMsg(methodid, status, dialogId, content, localPath, ReplaceID);

        // Reacts only to method 200601 results whose dialogId equals the last stored resend id;
        // anything else goes to the base class only.
        if(methodid == 200601 && dialogId==resendId){
            dismissDialog();
            if(status == 0){
                // On success the local copy of the original notice is removed and the sent list is
                // reloaded.
                if(dialogId==resendId && resendTelNotice!=null){
                    dbSevice.deleteTelNotice(resendTelNotice.ID);
                }
                showToast("发送成功");
                sentFragment.resetList();
            }else{
                showToast("发送失败");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mQihuaJni.chatMessageListener = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled so the bridge no longer calls into this activity once it is destroyed.
        mQihuaJni.chatMessageListener = null;
    }

    @Override
    public void GetMessageFileProgress(int serverMsgID, int percent) {
        // Each fragment is updated only while attached, because an unattached fragment has no
        // views to update.
        if(receivedFragment.isAdded()){
            receivedFragment.updateProgress(serverMsgID, percent);
        }
        if(sentFragment.isAdded()){
            sentFragment.updateProgress(serverMsgID, percent);
        }
    }
    /**
     * The remaining listener callbacks do nothing on this screen.
     */
    @Override
    public void AddMessage(int serverMsgID) {
    }
    @Override
    public void SendAddTeam(int teamID, int methodid, int status, String OperatorUseName, String teamName, String account) {
    }
    @Override
    public void SendFailStatuas(int methodid, int status) {
    }
    @Override
    public void sendMessageFileProgress(int serverMsgID, int percent) {
    }
}
