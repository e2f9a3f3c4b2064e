/*
 * Shows an approval-instructions screen titled "审批说明" whose only action is closing through the
 * title bar's left button.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;

public class ApproveInstructions extends BaseActivity implements View.OnClickListener{
	private RelativeLayout titleLeft;
	private TextView titlecontext,tv_approve_instructions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approve_instructions_activity);
		initView();
	}
	private void initView() {
		titleLeft = (RelativeLayout) this.findViewById(R.id.title_layout_leftRel);
		titlecontext = (TextView) this.findViewById(R.id.title_layout_title);
		titlecontext.setText("审批说明");
		// The view is bound, but this class sets no text on it; whatever it shows comes from the
		// layout.
		tv_approve_instructions = (TextView) findViewById(R.id.tv_approve_instructions);
		
		titleLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		default:
			break;
		}	
	}

}
