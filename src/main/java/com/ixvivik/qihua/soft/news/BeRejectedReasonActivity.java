/*
 * Shows the rejection reasons of the NewsVo passed as the "news" extra, one bulleted line per
 * non-empty reason, and closes when the back button is pressed.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.NewsVo;

public class BeRejectedReasonActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout title_btnBack;
    private TextView tv_reason_content;
    /**
     * Used as a regex by String.split; "&" has no special regex meaning, so it splits literally.
     */
    private String separator="&";
    private NewsVo news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_reason);
        initView();
    }

    private void initView() {
        title_btnBack=(RelativeLayout)findViewById(R.id.title_btnBack);
        tv_reason_content=(TextView)findViewById(R.id.tv_reason_content);
        Intent intent=getIntent();
        // The extra must be present, because setRejectReason reads RejectReason directly.
        news=(NewsVo)intent.getSerializableExtra("news");
        title_btnBack.setOnClickListener(this);
        tv_reason_content.setOnClickListener(this);
        setRejectReason();
    }

    private void setRejectReason() {
        // For example, "a&&b&" splits into "a", "", "b", since split drops trailing empties. The
        // empty entry is skipped, which gives "■  a\n■  b\n".
        String[]   reason = news.RejectReason.split(separator);
        String text ="";
        for(int i =0;i<reason.length;i++){
            if(!TextUtils.isEmpty(reason[i])){
                text=text+"■ "+" "+reason[i]+"\n";
            }
        }
        tv_reason_content.setText(text);
    }

    @Override
    public void onClick(View v) {
        // tv_reason_content is registered too but falls to default and does nothing.
        switch (v.getId()){
            case R.id.title_btnBack:
                finish();
                break;
            default:
                break;
        }
    }
}
