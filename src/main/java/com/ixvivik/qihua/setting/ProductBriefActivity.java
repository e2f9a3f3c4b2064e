/*
 * Shows the product brief screen as one image stretched to the screen width, with the left title
 * button closing the activity. The image view is sized from the default display's width, and its
 * height wraps its content.
 */
package com.ixvivik.qihua.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;

public class ProductBriefActivity extends BaseActivity implements
        View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productbrief);
        ((TextView) findViewById(R.id.title_layout_title)).setText("产品简介");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        ImageView vv=(ImageView) findViewById(R.id.newhand3);
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    int width = wm.getDefaultDisplay().getWidth();
	    ViewGroup.LayoutParams layoutParams = vv.getLayoutParams();
	    // The view takes the full display width, so the image scales to the screen instead of to
	    // the layout's size.
	    layoutParams.width = width;
        layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        vv.setLayoutParams(layoutParams);
        vv.setMaxWidth(width);
        // The height cap is five times the width; a 1080-pixel-wide display allows up to 5400
        // pixels.
        vv.setMaxHeight(width *5);
		String com = getPackageName();
		// Only the com.ixvivik.qihua.txljxt package swaps in newhand3. Other packages keep whatever
		// image the layout sets.
		if (com.equals("com.ixvivik.qihua.txljxt")) {
			vv.setImageResource(R.drawable.newhand3);

		}

    }

    @Override
    public void onClick(View v) {
        // Only the back button has a click action; other ids fall through to default.
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;

            default:
                break;
        }
    }
}
