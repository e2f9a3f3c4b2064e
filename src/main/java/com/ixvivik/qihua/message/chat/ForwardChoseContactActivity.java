/*
 * Lets the user pick a contact to forward a message to, either from a department tree or from a
 * name search. onCreate reads the message from the intent, builds the views, then loads the tree
 * on a worker thread with a synthetic company node as root. Picking a user forwards through
 * ForwardMsgHelper only when mQihuaJni.PhoneVisible returns 1 for that user; otherwise a toast
 * says the forward is refused. When the helper reports completion through callback, the activity
 * sets FORWARD_RESULT_CODE and finishes.
 */
package com.ixvivik.qihua.message.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ForwardMsgHelper;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public class ForwardChoseContactActivity extends BaseActivity implements View.OnClickListener,ForwardMsgHelper.ForwardMsgCallback{
	
	private RelativeLayout backLayout;
	private ListView contactListView;
	private ForwardChoseContactAdapter adapter;
	private ForwardSearchAdapter searchAdapter;
	/**
	 * Backing list shared with searchAdapter; the text watcher only refills it on the UI thread.
	 */
	private ArrayList<UserInfor> userInfoList = new ArrayList<UserInfor>();
	private ClearEditText searchEdit;
	private ListView searchListView;
	private TextView title;
	private Message forwardMsg;
	private ForwardMsgHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forward_chose_contact);
		// Passed to every helper.sendMsg call as the message being forwarded.
		forwardMsg = (Message) getIntent().getSerializableExtra("message");
		helper = new ForwardMsgHelper(this,mQihuaJni);
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_layout_title);
		backLayout = (RelativeLayout)findViewById(R.id.title_layout_leftRel);
		searchEdit = (ClearEditText)findViewById(R.id.searchEdit);
		contactListView = (ListView)findViewById(R.id.contactListView);
		searchListView = (ListView)findViewById(R.id.searchlistview);
		title.setText("发送到");
		backLayout.setOnClickListener(this);
		searchEdit.addTextChangedListener(textWatcher);
		
		adapter = new ForwardChoseContactAdapter(this,dbSevice);
		contactListView.setAdapter(adapter);
		adapter.setUserItemClickListener(new ForwardChoseContactAdapter.UserItemClickListener() {
			
			@Override
			public void clickUserItem(UserInfor info) {
				// A PhoneVisible result of 1 is the only value that allows forwarding; the search
				// list below applies the same rule.
				if (mQihuaJni.PhoneVisible(info.UserID,0)==1) {
					helper.sendMsg(info.Account, forwardMsg, info.Name,ForwardChoseContactActivity.this);
				}else {
					Toast.makeText(ForwardChoseContactActivity.this, info.Name+"的联系方式保密，不能转发", Toast.LENGTH_SHORT).show();
				}
			}
		});
		searchAdapter = new ForwardSearchAdapter(this, userInfoList,dbSevice);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				UserInfor info = (UserInfor) searchAdapter.getItem(arg2);
				if (mQihuaJni.PhoneVisible(info.UserID,0)==1) {
					helper.sendMsg(info.Account, forwardMsg, info.Name,ForwardChoseContactActivity.this);
				}else {
					Toast.makeText(ForwardChoseContactActivity.this, info.Name+"的联系方式保密，不能转发", Toast.LENGTH_SHORT).show();
				}
			}
		});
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
	
	/**
	 * Shows a loading dialog, then builds the tree off the UI thread: the company becomes a root
	 * node, and every top-level department is reparented under it through ParentID and
	 * parrentDept. The adapter is filled and the dialog dismissed in a runnable posted to
	 * mHandler.
	 */
	private void initData() {
		showLoadingDialog("请稍后...");
		new Thread() {
			public void run() {
				final ArrayList<Department> parrentD = dbSevice.getAllParrentDepartment();
				Department compD = new Department();
				// The company display name is used unless it is blank after trimming, in which
				// case the company name is used.
				if(mQihuaJni.GetCompDiaplay().trim().equals("")
						|| mQihuaJni.GetCompDiaplay().trim().length()==0){
					compD.Deptname =mQihuaJni.GetCompName();
		        }else{
		        	compD.Deptname =mQihuaJni.GetCompDiaplay();
		        }
				compD.DeptID = mQihuaJni.GetCompID();
				compD.ParentID = 0;
				ArrayList<Department> data = new ArrayList<Department>();
				for(Department d:parrentD){
					d.ParentID = compD.DeptID;
					d.parrentDept = compD;
					data.add(d);
				}
				compD.childDepts = data;
				// With the root inserted at index 0, the list holds the company node followed by
				// its own children, which also appear in compD.childDepts.
				parrentD.add(0,compD);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						adapter.setAllDataSource(parrentD);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	TextWatcher textWatcher = new TextWatcher() {
		

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
				// The text is read from the field rather than from s; an empty value restores the
				// contact tree and clears earlier search results.
				final String searchContent = searchEdit.getText().toString();
				if(!TextUtils.isEmpty(searchContent)){
					contactListView.setVisibility(View.GONE);
					 searchListView.setVisibility(View.VISIBLE);
					 // Every non-empty change starts a new query thread. That thread runs the query,
					 // then refills userInfoList and notifies the adapter on the UI thread.
					 new Thread(new Runnable() {
							
							@Override
							public void run() {
								final ArrayList<UserInfor> result = new ArrayList<UserInfor>(dbSevice.getFIndUserInfor(searchContent));
								 runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Results from an older query are dropped when the field
										// has changed since that query started, so a slow query
										// cannot overwrite newer results.
										if (!searchContent.equals(searchEdit.getText().toString())) {
											return;
										}
										userInfoList.clear();
										userInfoList.addAll(result);
										searchAdapter.notifyDataSetChanged();
									}
								});
							}
						}).start();
				}else{
					contactListView.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
					userInfoList.clear();
					 searchAdapter.notifyDataSetChanged();
				}
			}
			
			
			public void afterTextChanged(Editable s) {
				
			}
	};

	/**
	 * On ACTION_DOWN the keyboard is hidden when the focused view is an EditText and the touch
	 * falls outside it. Other actions go to the window first and reach onTouchEvent only if the
	 * window does not consume them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
	/**
	 * The bounds of v in window coordinates are compared with the event's coordinates. The
	 * comparisons are strict, so a touch exactly on an edge counts as outside. Focus on anything
	 * other than an EditText returns false.
	 */
	public  boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};// current location of the input box
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// touch inside the input box, keep the keyboard
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public void callback(String account, Message message) {
		setResult(ForwardMsgActivity.FORWARD_RESULT_CODE);
		finish();
	}
}
