/*
 * Shows the about screen: a title bar whose left button closes it, a version line built from this
 * package's versionName, and an intro row that opens ProductBriefActivity. The official-website
 * row is hidden and gets no click listener.
 */
package com.ixvivik.qihua.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView show_versionName;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
	
		init();
	}

	private void init() {
		((View) findViewById(R.id.title_layout_leftRel))
				.setOnClickListener(this);
		// The right title button is not used on this screen.
		findViewById(R.id.title_layout_rightRel).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_layout_title)).setText("关于");

		// Only versionName is read from the result; the text is a product label, two spaces,
		// "version", a space, then versionName.
		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 show_versionName = (TextView) findViewById(R.id.show_versionName);
		 // The package name selects which product label precedes the version. Only
		 // com.ixvivik.qihua.txljxt gets the first label, and every other package gets the second.
		 if(this.getPackageName().equals("com.ixvivik.qihua.txljxt")) {
			 show_versionName.setText("经信通" + "  "+"version"+" " + pinfo.versionName);
		 }else {
			 show_versionName.setText("云通讯录" + "  "+"version"+" " + pinfo.versionName);
		 }

		findViewById(R.id.about_layout_introRel).setOnClickListener(this);
		findViewById(R.id.about_layout_officialWebsiteRel).setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;

		case R.id.about_layout_introRel:
			// The intro row passes a page URL and the title "产品简介" as extras to
			// ProductBriefActivity.
			startActivity(new Intent(AboutActivity.this,
                    ProductBriefActivity.class)
                             .putExtra("key_intowebviewpage",
                    		"http://www.product-site.example")
                          .putExtra("key_webviewpagetitle", "产品简介")
			);
			break;

		// Opens WebViewActivity with the same URL under the title "官网"; the row is hidden, so a
		// layout click does not reach this case.
		case R.id.about_layout_officialWebsiteRel:
			startActivity(new Intent(AboutActivity.this,
					WebViewActivity.class).putExtra(
					"key_intowebviewpage",
					"http://www.product-site.example").putExtra(
							"key_webviewpagetitle", "官网"));
			break;
		default:
			break;
		}
	}


}
