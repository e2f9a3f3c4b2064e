/*
 * Offers two application types. Each row opens AddVehicleApply or AddChapterApply on top of this
 * screen, which stays on the back stack. FastClickUtil.isFastClick guards both launches, and the
 * left title button closes the screen.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.FastClickUtil;

public class ChooseApplyTypeActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout r_vehicle_relay,r_chapter_relay;
	private RelativeLayout titleLeft;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_apply_type_layout);
		initView();

    
	}
	private void initView() {
		titleLeft = (RelativeLayout) this.findViewById(R.id.title_layout_leftRel);
		TextView titlecontext = (TextView) this.findViewById(R.id.title_layout_title);
		titlecontext.setText("选择申请类型");
		
		r_vehicle_relay=(RelativeLayout) findViewById(R.id.r_vehicle_relay);
		r_chapter_relay=(RelativeLayout) findViewById(R.id.r_chapter_relay);
		
	    titleLeft.setOnClickListener(this);
	    r_vehicle_relay.setOnClickListener(this);
	    r_chapter_relay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		case R.id.r_vehicle_relay:
			// A click that FastClickUtil treats as too soon is dropped, so a double tap does not
			// open two copies of the same form.
			if (FastClickUtil.isFastClick()) {
				return;
			}
			startActivity(new Intent(ChooseApplyTypeActivity.this,AddVehicleApply.class));
			break;
		case R.id.r_chapter_relay:
			if (FastClickUtil.isFastClick()) {
				return;
			}
			// Uses startActivity, not startActivityForResult, so nothing from the opened form
			// comes back here.
			startActivity(new Intent(ChooseApplyTypeActivity.this,AddChapterApply.class));
			break;
		default:
			break;
		}	
	}


}
