/*
 * Lists news the user has sent, loaded from the local database through DBServiceNews into an
 * IssuedActivityAdapter that shares the same mlist object. Taps open drafts in the editor and
 * other items in a web view. A long press offers deletion for drafts, items with SendStatus 1 and
 * rejected items that are not recalled. The list is reloaded from the database on a new intent, on
 * result code 100, and when message 200021 reports success after a resend. Search text triggers a
 * background query whose results are posted back to the UI thread and dropped if the text has
 * changed meanwhile. Touches outside the focused input hide the keyboard.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class IssuedActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout title_btnBack;
    private ListView lv_issued;
    private IssuedActivityAdapter adapter;
    private List<NewsVo> mlist;
    private DBServiceNews dbnews;
    private Context context;
    private ImageView empty_view;
    private ClearEditText search_news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issued);
        QIhuaAPP.destoryActivity("news");
        context = IssuedActivity.this;
        // dbnews must exist before initView, which loads the list from it.
        dbnews = new DBServiceNews(context, Save.getDBName(getApplicationContext()), mQihuaJni);
        initView();
        initEdit();
    }

    private void initView() {
        title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        title_btnBack.setOnClickListener(this);
        lv_issued = (ListView) findViewById(R.id.lv_issued);
        search_news = (ClearEditText) findViewById(R.id.search_news);
        empty_view = (ImageView) findViewById(R.id.empty_view);
        mlist = new ArrayList<NewsVo>();
        mlist = dbnews.getSendNews();
        adapter = new IssuedActivityAdapter(mlist, context, this, mQihuaJni);
        lv_issued.setAdapter(adapter);
        lv_issued.setEmptyView(empty_view);
        lv_issued.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Repeated taps within FastClickUtil's interval are ignored.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                final NewsVo newsVo = mlist.get(arg2);
                // draftflag may be null, so it is checked before unboxing. Drafts reopen in
                // AddNewsActivity, and everything else opens WebViewActivity with the URL,
                // subject, full record and Type as text.
                if (newsVo.draftflag != null && newsVo.draftflag == 1) {
                    EditNews(newsVo);
                } else {
                    startActivity(new Intent(IssuedActivity.this, WebViewActivity.class)
                            .putExtra("key_intowebviewpage", mlist.get(arg2).URL)
                            .putExtra("key_webviewpagetitle", mlist.get(arg2).Subject)
                            .putExtra("data", mlist.get(arg2))
                            .putExtra("key_compytitle", mlist.get(arg2).Type + ""));
                }
            }
        });
        lv_issued.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final NewsVo newsVo = mlist.get(i);
                // Deletion is offered only for drafts, for SendStatus 1, or for rejected items
                // that are not recalled. Returning true marks the long press as handled.
                if (newsVo != null && ((newsVo.draftflag != null && newsVo.draftflag == 1)
                        || newsVo.SendStatus == 1
                        || (newsVo.Revoke != 1 && newsVo.ApproveFlag == 2))) {
                    new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                                @Override
                                public void onCallBack(boolean isConfirm) {
                                    if(isConfirm){
                                        DelNews(newsVo);
                                    }
                                }
                            },
                            IssuedActivity.this);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateList();
    }

    /**
     * The database row is deleted by ID first; the in-memory list and adapter are updated only if
     * mlist holds an equal record.
     */
    public void DelNews(NewsVo news) {
        dbnews.DelNews(news.ID);
        if (mlist.contains(news)) {
            mlist.remove(news);
            adapter.setList(mlist);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * onActivityResult switches on resultCode, not on this request code 100, so the editor must
     * finish with result code 100 for the list to reload.
     */
    public void EditNews(NewsVo news) {
        Intent intent = new Intent(context, AddNewsActivity.class);
        intent.putExtra("news", news);
        startActivityForResult(intent, 100);
    }

    public void ShowLiyou(NewsVo news) {
        Intent intent = new Intent(context, BeRejectedReasonActivity.class);
        intent.putExtra("news", news);
        startActivity(intent);
    }

    /**
     * ID returned by RepeatSendMsgNews, compared with dialogResult in HanderRecvMsg to tell
     * whether a failure belongs to this resend.
     */
    int resendId = 0;

    public void ReSendNews(NewsVo news) {
        // Without a connection only a toast is shown. Otherwise the loading dialog stays up until
        // HanderRecvMsg receives message 200021.
        if (!ConUtil.isConn(this)) {
            showToast("网络连接失败");
            return;
        } else {
            showLoadingDialog("正在发送...");
            resendId = mQihuaJni.RepeatSendMsgNews(news.ID);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 100:
                updateList();

                break;
        }
    }

    @Override
    public void HanderRecvMsg(int nMsgId, int nResult, int dialogResult, String userName, String info, String device) {
        super.HanderRecvMsg(nMsgId, nResult, dialogResult, userName, info, device);
        MLog.i("aaa", "status" + nResult + "  methodid" + nMsgId + " dialogid" + dialogResult
                + " arg1" + userName + " arg2" + info);
        // The dialog is dismissed for any result of message 200021. Success reloads the list, and
        // a failure toast appears only when dialogResult matches resendId.
        if (nMsgId == 200021) {
            dismissDialog();
            if (nResult == 0) {
                updateList();
            } else if (resendId == dialogResult) {
                showToast("发送失败");
            }
        }
    }

    /**
     * mlist is replaced and handed to the adapter so both hold the same object, which the search
     * callbacks and DelNews rely on when they mutate mlist in place.
     */
    private void updateList() {
        mlist = dbnews.getSendNews();
        adapter.setList(mlist);
        adapter.notifyDataSetChanged();
    }


    private void initEdit() {
        search_news.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // trim() returns a string, so in effect only a non-empty trimmed text counts as a
                // search.
                if (search_news.getText().toString().trim() != null && search_news.getText().toString().trim().length() > 0) {

                    final String key = search_news.getText().toString().trim();
                    // The query runs off the UI thread, and its result is copied into a new list
                    // before being posted back.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            final List<NewsVo> result = new ArrayList<NewsVo>(dbnews.searchNews(key, 100));

                            lv_issued.post(new Runnable() {

                                @Override
                                public void run() {
                                    // A result is dropped if the text changed after the query
                                    // started, so fast typing shows only the latest search.
                                    if (!key.equals(search_news.getText().toString().trim())) {
                                        return;
                                    }
                                    // The list is mutated in place because the adapter holds this
                                    // same object.
                                    mlist.clear();
                                    mlist.addAll(result);
                                    adapter.setList(mlist);
                                    adapter.notifyDataSetChanged();

                                }
                            });
                        }
                    }).start();
                } else {
                    // Clearing the text empties the list at once, then reloads all sent news in
                    // the background. That reload is dropped if the user has typed again by the
                    // time it is posted.
                    mlist.clear();
                    adapter.setList(mlist);
                    adapter.notifyDataSetChanged();

                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            final List<NewsVo> result = new ArrayList<NewsVo>(dbnews.getSendNews());
                            lv_issued.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (search_news.getText().toString().trim().length() > 0) {
                                        return;
                                    }
                                    mlist.clear();
                                    mlist.addAll(result);
                                    adapter.setList(mlist);
                                    adapter.notifyDataSetChanged();

                                }
                            });
                        }
                    }).start();
                    // The keyboard is hidden once the search box is cleared.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0); // 隐藏键盘
                    }
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 点击输入框以外的区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden when the focused view is an EditText and the touch
        // falls outside it, and the event is then dispatched normally. Other actions go to the
        // window first and then to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少,否则所有的组件都不会有TouchEvents
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Bounds come from getLocationInWindow plus the view size, with strict comparisons. For an
     * EditText at left 20, top 100, width 300, height 50, a touch counts as inside only when
     * 20<x<320 and 100<y<150, so an edge touch counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached for non-DOWN events that no view consumed; it hides the keyboard attached to
        // search_news.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0); // 隐藏键盘
        return super.onTouchEvent(event);
    }
}
