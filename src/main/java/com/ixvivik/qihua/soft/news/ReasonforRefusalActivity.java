/*
 * Lets a reviewer reject a news item by ticking preset reasons or typing their own, then sends the
 * rejection through the native layer. The news item comes from the "news" intent extra in
 * onCreate. iv_addClick validates the form, joins the chosen reasons and calls ApproveMsgNews. The
 * outcome arrives later in HanderRecvMsg, which closes the screen with RESULT_OK on success.
 */
package com.ixvivik.qihua.soft.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;

public class ReasonforRefusalActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout title_reasonBack;

	private TextView iv_add;

	private CheckBox box1,box2,box3,box4,box5,box6,box7;
	
	/**
	 * Loaded from R.array.reject_reason; boxes one to six read indexes 0 to 5, so the array needs
	 * at least six entries.
	 */
	private String[] rejectReasons;

	private EditText other_content;

	private QihuaJni jni;

	private NewsVo news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reason_refusal);
		jni = QIhuaAPP.getContxtQihuajin(this);
		Intent intent = getIntent();
		if (intent != null && intent.getSerializableExtra("news") != null) {
			news = (NewsVo) intent.getSerializableExtra("news");
		}
		rejectReasons = getResources().getStringArray(R.array.reject_reason);
        initView();
    }

	private void initView() {
	
		title_reasonBack = (RelativeLayout) findViewById(R.id.title_reasonBack);
		title_reasonBack.setOnClickListener(this);
		iv_add = (TextView) findViewById(R.id.iv_add);
		other_content = (EditText) findViewById(R.id.other_content);

		box1 = (CheckBox) findViewById(R.id.checkBox1);
		box2 = (CheckBox) findViewById(R.id.checkBox2);
		box3 = (CheckBox) findViewById(R.id.checkBox3);
		box4 = (CheckBox) findViewById(R.id.checkBox4);
		box5 = (CheckBox) findViewById(R.id.checkBox5);
		box6 = (CheckBox) findViewById(R.id.checkBox6);
		box7 = (CheckBox) findViewById(R.id.checkBox7);
		
		iv_add.setOnClickListener(this);
		
		// Box seven and the free-text field track each other: unchecking the box clears the text,
		// and the text watcher keeps the box checked while text is present.
		box7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    other_content.setText("");
                }
            }
        });
		
		other_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {      	
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {   	
            	// When the box listener clears the text, this runs again and sets the box
            	// unchecked, which it already is, so the two listeners do not loop.
            	box7.setChecked(!TextUtils.isEmpty(other_content.getText().toString()));
            }
            @Override
            public void afterTextChanged(Editable s) {           	
            } 
        });
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_reasonBack:
			finish();
			break;
		case R.id.iv_add:
			iv_addClick();
			break;
		}
	}

	public void iv_addClick() {
		if (!box1.isChecked() && !box2.isChecked() && !box3.isChecked() && !box4.isChecked() && !box5.isChecked()
                && !box6.isChecked() && !box7.isChecked()) {
            showToast("请选择驳回理由");
            return;
        }

        // Box seven counts only with non-blank text, since only its trimmed text is sent.
        if (box7.isChecked() && other_content.getText().toString().trim().length() == 0) {
            showToast("请输入驳回理由");
            return;
        }
        if (!ConUtil.isConn(this)) {
            showToast("网络连接失败");
            return;
        }
		// Each checked reason is appended with a leading '&'; for boxes one and three this gives
		// "&A&C", and substring(1) turns it into "A&C". The first check guarantees at least one
		// reason, so the string is never empty at the substring call.
		String reasonsText = "";
		if(box1.isChecked()) {
			reasonsText = reasonsText + "&" + rejectReasons[0];
		}
		if(box2.isChecked()) {
			reasonsText = reasonsText + "&" + rejectReasons[1];
		}
		if(box3.isChecked()) {
			reasonsText = reasonsText + "&" + rejectReasons[2];
		}
		if(box4.isChecked()) {
			reasonsText = reasonsText + "&" + rejectReasons[3];
		}
		if(box5.isChecked()) {
			reasonsText = reasonsText + "&" + rejectReasons[4];
		}
		if(box6.isChecked()) {
			reasonsText = reasonsText + "&" + rejectReasons[5];
		}
		if(box7.isChecked()) {
			reasonsText = reasonsText + "&" + other_content.getText().toString().trim();
		}
		reasonsText = reasonsText.substring(1);
        showLoadingDialog("请稍后...");
		// A return of 0 is treated as an immediate failure and the loading dialog is dismissed
		// here; any other value leaves it open until HanderRecvMsg handles message 200023.
		int result = jni.ApproveMsgNews(news.ID, 1, reasonsText);
		if(result == 0) {
			dismissDialog();
			showToast("操作失败");
		}
	}


	@Override
    public void HanderRecvMsg(int msgid, int err, int param, String param1, String param2, String param3) {
        super.HanderRecvMsg(msgid, err, param, param1, param2, param3);
        switch (msgid) {
            case 200023:
               dismissDialog();
                if(err == 0) {
					showToast("操作成功");
					setResult(Activity.RESULT_OK, getIntent());
					finish();
                }else if(err == 17) {
					showToast("操作失败，新闻已被审批");
                }else {
					showToast("操作失败");
				}

                break;
        }
    }
}
