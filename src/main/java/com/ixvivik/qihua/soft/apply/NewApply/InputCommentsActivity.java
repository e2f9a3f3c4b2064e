/*
 * Collects a free-text reason and hands it back to the caller. The title, notice text, input hint
 * and an integer state come in as Intent extras. Each one that is missing or empty either hides
 * its view or leaves the default in place. On "确定" the keyboard is closed and the typed text
 * returns with RESULT_OK, together with the unchanged state. The state lets the caller tell which
 * action the reason belongs to.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.FastClickUtil;

public class InputCommentsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLeft;
    private RelativeLayout titleRight;
    private TextView tvRight;
    private TextView titlecontext;
    private TextView content_tv;
    private EditText tv_content_infor;
    private String title;
    private  String notice;
    private String hint;
    /**
     * Passed through untouched from the "state" extra to the result; 0 when the caller sends none.
     */
    private int state =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_comments);
        title=getIntent().getStringExtra("title");
        notice=getIntent().getStringExtra("notice");
        hint=getIntent().getStringExtra("hint");
        state = getIntent().getIntExtra("state", 0);
        initView();
    }
    private void initView(){
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("确定");
        tvRight.setTextSize(16);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        content_tv=(TextView)findViewById(R.id.content_tv);
        tv_content_infor=(EditText) findViewById(R.id.tv_content_infor);
        // A missing or empty title hides the title bar text; a missing notice hides the
        // explanation line.
        if (!TextUtils.isEmpty(title)){
            titlecontext.setText(title);
        }else {
            titlecontext.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(notice)){
            content_tv.setText(notice);
        }else {
            content_tv.setVisibility(View.GONE);
        }
        // The layout's own hint is kept when no hint extra is given.
        if (!TextUtils.isEmpty(hint)){
            tv_content_infor.setHint(hint);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Finishing without setResult leaves the caller with RESULT_CANCELED and no reason.
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                confirmReason(v);
                break;
        }
    }
    private void confirmReason(View v) {
        // Repeated taps within FastClickUtil's interval are ignored, so only one result is sent.
        if(FastClickUtil.isFastClick()){
            return;
        }
        //收起键盘
        InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the tapped view's window token before the activity closes.
        im.hideSoftInputFromWindow(v.getWindowToken(),0);
        // The text is not checked, so an empty reason is returned as an empty string.
        String contentStr = tv_content_infor.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("state", state);
        intent.putExtra("reason", contentStr);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
