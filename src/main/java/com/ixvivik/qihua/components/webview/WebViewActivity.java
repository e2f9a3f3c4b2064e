/*
 * Shows a web page in an ADWebView whose address is built by the native QihuaJni call from an
 * intent extra. A WebViewHelper, made from the page type and intent data, handles the title,
 * menus, JS prompts, activity results and closing. onCreate must read the intent and build the URL
 * before init, because init loads the page and creates the helper that later callbacks rely on.
 * Server replies arriving through HanderRecvMsg show toasts, reload the page or, after a
 * successful forward, open a list screen and close this one.
 */
package com.ixvivik.qihua.components.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.IntentSkipActivity;
import com.ixvivik.qihua.soft.helpers.WebViewHelper;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity;
import com.ixvivik.qihua.soft.notice.MessageofMoreActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ADWebView;

public class WebViewActivity extends BaseActivity implements View.OnClickListener, ADWebView.ADWebViewListener {
    private ADWebView rootRel = null;//WebView

    private QihuaJni jni;
    private String url = "";
    /**
     * Comes from the "titleType" extra and falls back to "xinwen". It selects the helper's title
     * and menus, and after a forward it decides which screen opens next.
     */
    private String type = "";//界面类型
    /**
     * Serializable extra handed to the helper. For the "tongzhi" type it is checked for a Notice
     * whose subtype picks the screen to open after a forward.
     */
    private Object data;
    public RelativeLayout menuBar;
    public TextView exportMenu, addMenu;
    public TextView title;

    private WebViewHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        setSwipeBackEnable(false);
        String type_url = getIntent().getStringExtra("key_intowebviewpage");
        jni = QIhuaAPP.getContxtQihuajin(this);
        // The URL comes from the native layer, built from the "key_intowebviewpage" extra, and is
        // loaded by init.
        url = jni.CreateWebUrl(type_url, 0);
        if (getIntent().getStringExtra("titleType") != null) {
            type = getIntent().getStringExtra("titleType");
        } else {
            type = "xinwen";
        }
        data = getIntent().getSerializableExtra("data");
        setContentView(R.layout.webview_layout);
        init();
        MLog.i("aaa", "webview11 " + url);
    }

    private void init() {
        menuBar = (RelativeLayout) findViewById(R.id.title_layout_right_more);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_layout_title);
        exportMenu = (TextView) findViewById(R.id.web_right_menu1);
        addMenu = (TextView) findViewById(R.id.web_right_menu2);
        // Both extra menu items and the more bar start hidden; onPageFinished later has the helper
        // decide which ones to show for the loaded url.
        exportMenu.setVisibility(View.GONE);
        exportMenu.setOnClickListener(this);
        addMenu.setVisibility(View.GONE);
        addMenu.setOnClickListener(this);
        menuBar.setOnClickListener(this);
        rootRel = (ADWebView) findViewById(R.id.webview_layout_webViewRel);
        rootRel.setActivity(this);
        rootRel.loadUrl(url);
        rootRel.setADWebViewListener(this);
        menuBar.setVisibility(View.GONE);
        // The helper needs the web view, so it is built only after the view is found, and it then
        // fills in the title and menus for the page type.
        helper = new WebViewHelper(this, data, type, rootRel);
        helper.configTitle(title);
        helper.configMenus(type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the helper, which handles it by request code.
        helper.activityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the user selection kept by ChooseHelper when this page closes.
        ChooseHelper.clearAllSelectedUser();
        // The web view is hidden and released before the helper is released.
        if (rootRel != null) {
            rootRel.setVisibility(View.GONE);
            rootRel.ReleaseWeb();
        }
        helper.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed by returning true, so the helper decides how to leave
            // instead of the default finish.
            case KeyEvent.KEYCODE_BACK:
                helper.activityFinish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                helper.activityFinish();
                break;
            case R.id.title_layout_right_more:
                helper.showMenu(menuBar);
                break;
            case R.id.web_right_menu1:
                // Export is not done in the app; this only tells the user to export on a PC.
                Toast.makeText(WebViewActivity.this, "请在PC上导出", Toast.LENGTH_SHORT).show();
                break;
            case R.id.web_right_menu2:
                helper.addjoinpants();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the application context, not the activity.
     */
    public Context GetContext() {
        return getApplicationContext();
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Only the prompt message and default value go to the helper, and its answer is returned.
        return helper.onJsPrompt(message, defaultValue);
    }

    @Override
    public boolean onPageFinished(WebView view, String url) {
        // Menu visibility is decided per loaded url, each time a page finishes loading.
        helper.configMenuVisible(menuBar, exportMenu, addMenu, url);
        return false;
    }

    @Override
    public void HanderRecvMsg(int iCmd, int socketResult, int len, String sData, String sResult, String sTitle) {
        // The base class handles the message first.
        super.HanderRecvMsg(iCmd, socketResult, len, sData, sResult, sTitle);
        switch (iCmd) {
            // Adding attendees shows success and reloads the page whatever socketResult is, so the
            // page shows the new list.
            case 200034://添加与会人

            {
                showToast("添加与会人成功");
                rootRel.webView.reload();
                dismissDialog();
            }
            break;
            case 200035:
                showToast("添加人成功");
                rootRel.webView.reload();
                dismissDialog();
                break;
            case 200040:
                dismissDialog();
                // A socketResult of 0 means success; any other value means failure.
                if (socketResult == 0) {
                    Toast.makeText(this, "变更成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "变更失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 200105://收藏
                dismissDialog();
                // 0 means saved, 1 means it was already saved, and any other value means failure.
                if (socketResult == 0) {
                    Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                } else if (socketResult == 1) {
                    Toast.makeText(this, "已收藏", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case 200030://转发
                dismissDialog();
                if (socketResult == 0) {
                    Toast.makeText(WebViewActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
                    Intent intent;
                    // Picks the next screen by page type. For example, "tongzhi" with a Notice of
                    // subtype 1 opens MeetingNoticeActivity, while subtype 0 opens
                    // MessageofMoreActivity.
                    if (type.equals("confSummary") || type.equals("CNLEAVE")) {
                        intent = new Intent(this, MeetingNoticeActivity.class);
                    } else if (type.equals("tongzhi") && data != null && data instanceof Notice
                            && ((Notice) data).subtype == 1) {
                        intent = new Intent(this, MeetingNoticeActivity.class);
                    } else {
                        intent = new Intent(this, MessageofMoreActivity.class);
                    }
                    // The next screen gets fromValue 100, and finish takes this page off the back
                    // stack.
                    intent.putExtra("fromValue", 100);

                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(WebViewActivity.this, "转发失败", Toast.LENGTH_SHORT).show();
                }
                break;
            // A successful forward here always goes to the meeting minutes screen, whatever the
            // page type.
            case 200046:
            {
                dismissDialog();
                if (socketResult == 0) {
                    Toast.makeText(WebViewActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, MeetingMinutesActivity.class);
                    intent.putExtra("fromValue", 100);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(WebViewActivity.this, "转发失败", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Passes the listener straight to the helper.
     */
    public void intentSkip(IntentSkipActivity.IntentSkipListener intentSkipListener) {
        helper.intentSkip(intentSkipListener);
    }

}
