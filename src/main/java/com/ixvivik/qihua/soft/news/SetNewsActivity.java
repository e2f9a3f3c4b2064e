/*
 * Shows a menu of news actions whose entries are hidden by two native permission checks.
 * AuthServiceCreate(2) returning 0 hides create and issued, and GetApproveAuth returning 0 hides
 * audit. Each visible entry opens its own activity.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.jni.QihuaJni;

public class SetNewsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView create_news, issued_news, audit_news;

	private QihuaJni qihuaJni;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_news);
		qihuaJni = QIhuaAPP.getContxtQihuajin(SetNewsActivity.this);
		initView();
	}

	private void initView() {
		RelativeLayout titleleft = (RelativeLayout) findViewById(R.id.title_btnBack);
		create_news = (ImageView) findViewById(R.id.create_news);
		issued_news = (ImageView) findViewById(R.id.issued_news);
		audit_news = (ImageView) findViewById(R.id.audit_news);

		if (qihuaJni.AuthServiceCreate(2) == 0) {
			create_news.setVisibility(View.GONE);
			issued_news.setVisibility(View.GONE);
		}

		if (qihuaJni.GetApproveAuth() == 0) {
			audit_news.setVisibility(View.GONE);
		}

		create_news.setOnClickListener(this);
		issued_news.setOnClickListener(this);
		audit_news.setOnClickListener(this);
		// Listeners are set on hidden buttons too, but a view with GONE visibility receives no
		// clicks.
		titleleft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_news:
			// This screen is finished after opening AddNewsActivity, so going back from there
			// skips the menu; the issued and audit screens keep it on the back stack.
			startActivity(new Intent(this, AddNewsActivity.class));
			finish();
			break;
		case R.id.issued_news:
			startActivity(new Intent(this, IssuedActivity.class));
			break;
		case R.id.audit_news:
			startActivity(new Intent(this, AuditActivity.class));
			break;

		case R.id.title_btnBack:
			finish();
			break;
		}
	}

}
