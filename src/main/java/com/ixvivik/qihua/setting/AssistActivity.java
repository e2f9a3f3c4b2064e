/*
 * Lets the user clear chat, call or meeting records after a confirmation dialog. Each row's click
 * passes its own view id into showDeleteDialog, and the dialog callback switches on that same id
 * to pick which dbSevice delete runs and which toast to show. Clearing chats also sends a local
 * broadcast.
 */
package com.ixvivik.qihua.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;

public class AssistActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assist_layout);
		
		init();
	}
	private void init() {
		((View) findViewById(R.id.title_layout_leftRel)).setOnClickListener(this);
		findViewById(R.id.title_layout_rightRel).setVisibility(View.GONE); 
		((TextView) findViewById(R.id.title_layout_title)).setText("清空记录");
		
		findViewById(R.id.assist_layout_chatRel).setOnClickListener(this); 
		findViewById(R.id.assist_layout_callRel).setOnClickListener(this);
		findViewById(R.id.assist_layout_meetingRel).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		case R.id.assist_layout_chatRel:
			showDeleteDialog(R.id.assist_layout_chatRel);
			break;
			
		case R.id.assist_layout_callRel:
			showDeleteDialog(R.id.assist_layout_callRel);
			break;
		case R.id.assist_layout_meetingRel:
			showDeleteDialog(R.id.assist_layout_meetingRel);
			break;
		default:
			break;
		}
	}
	/**
	 * The id is the clicked row's view id, so the switch in the callback uses the same ids as
	 * onClick.
	 */
	public void showDeleteDialog(final int id) {
		UIAlertView dialog = new UIAlertView();
		dialog.show("提示", "确定要删除吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
			@Override
			public void onCallBack(boolean isLeft) {
				// Deletion runs only when the callback reports isLeft as true; otherwise the
				// dialog just closes.
				if (isLeft) {
					switch (id) {
					case R.id.assist_layout_chatRel:
						dbSevice.DeleteMessage();
						ConUtil.showToast(AssistActivity.this,"聊天记录已全部清空");
						Intent intent=new Intent();
						// In-process receivers for this action are told to reload chats; the call
						// and meeting cases send no broadcast.
						intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY");
						LocalBroadcastManager.getInstance(AssistActivity.this).sendBroadcast(intent);
						break;
					case R.id.assist_layout_callRel:
						dbSevice.DeleteCallphone();
						ConUtil.showToast(AssistActivity.this,"通话记录已全部清空");
						break;
					case R.id.assist_layout_meetingRel:
						dbSevice.DeleteMeeTing();
						ConUtil.showToast(AssistActivity.this,"会议记录已全部清空");
						break;
					default:
						break;
					}
				}
			}
		}, this);
 
	}

}
