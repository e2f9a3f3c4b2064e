/*
 * Shows two pages in a ViewPager: received reminders at index 0 (fragment argument type 0) and
 * sent reminders at index 1 (type 1). Users switch pages by tapping the tab labels or swiping.
 * Each page change highlights the matching tab and resets the list of any fragment that is
 * attached. The search box filters only the page on screen. The activity registers itself as the
 * chat message listener in onCreate and onResume, clears it in onDestroy, and forwards file
 * progress to both fragments.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public class RemindActivity extends BaseActivity implements View.OnClickListener ,ChatMessageListener{

	private RelativeLayout back;
	private ImageView add;
	private ClearEditText search;
	private ViewPager pager;
	private TextView received,sent;

	private ArrayList<Fragment> fragments=new ArrayList<Fragment>();

	private RemindFragment  sentFragment=new RemindFragment(),receivedFragment=new RemindFragment();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_remind);
		this.sethideInputOnTouchOutside(true);
		mQihuaJni.chatMessageListener=this;
		initView();
		
		// A launch extra of 100 opens the sent page. If the pager is already on that page,
		// setCurrentItem would not fire onPageSelected, so setSelect is called directly.
		if(getIntent().getIntExtra("fromValue", 0) == 100) {
			if(pager.getCurrentItem() == 1) {
				this.setSelect(1);
			} else {
				pager.setCurrentItem(1, false);
			}
		}
	}
	
	@Override  
    protected void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);  
        
        // Applies the same rule when the activity is brought back with a new intent instead of
        // being recreated.
        if(intent.getIntExtra("fromValue", 0) == 100) {
			if(pager.getCurrentItem() == 1) {
				this.setSelect(1);
			} else {
				pager.setCurrentItem(1, false);
			}
		}
    }
	
	private void initView(){
		back=(RelativeLayout)findViewById(R.id.remind_back);
		add=(ImageView)findViewById(R.id.remind_add);
		search=(ClearEditText)findViewById(R.id.remind_search);
		received=(TextView)findViewById(R.id.remind_received);
		sent=(TextView)findViewById(R.id.remind_sent);
		pager=(ViewPager)findViewById(R.id.remind_pager);

		back.setOnClickListener(this);
		add.setOnClickListener(this);
		received.setOnClickListener(this);
		sent.setOnClickListener(this);
		setPager();
		search.addTextChangedListener(textWatcher);

		// The add button is shown only when this call returns a non-zero value.
		if(mQihuaJni.AuthServiceCreate(10)==0){
			add.setVisibility(View.GONE);
		}else{
			add.setVisibility(View.VISIBLE);
		}
	}

	private void setPager(){

		// The order of the fragments in the list must match the tab indices that setSelect and
		// onClick use: received at 0, sent at 1.
		Bundle bundle1=new Bundle();
		bundle1.putInt("type",1);
		sentFragment.setArguments(bundle1);

		Bundle bundle2=new Bundle();
		bundle2.putInt("type",0);
		receivedFragment.setArguments(bundle2);
		
		fragments.clear();
		fragments.add(receivedFragment);
		fragments.add(sentFragment);

		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
		// With only two pages, a limit of 3 keeps both fragments alive while off screen.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setSelect(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// onPageSelected does not fire for the starting page, so the received tab is highlighted
		// explicitly here.
		setSelect(0);
	}

	/**
	 * 选择tab效果展示
	 */
	private void setSelect(int i){
		received.setSelected(i==0);
		sent.setSelected(i==1);
		// A fragment's list is reset only after it has been attached. At first setup, neither
		// fragment is added yet, so only the tab states change.
		if (receivedFragment.isAdded()) {
			receivedFragment.resetList();
		}
		if (sentFragment.isAdded()) {
			sentFragment.resetList();
		}

	}

	TextWatcher textWatcher=new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String key =search.getText().toString();
			// Non-empty text filters the current page. Clearing the box resets that page and hides
			// the keyboard. Switching pages resets both lists even though the typed text stays in
			// the box.
			if (!TextUtils.isEmpty(key)){
				((RemindFragment) fragments.get(pager.getCurrentItem())).search(key);
			}else{
				((RemindFragment) fragments.get(pager.getCurrentItem())).resetList();
				InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The listener field lives on a shared object, so setting it again on resume makes this
		// screen the receiver if it was replaced while the screen was away.
		mQihuaJni.chatMessageListener=this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.remind_back://返回
			finish();
			break;
		case R.id.remind_add://添加提醒
			// Opens the add screen with an extra "type" of 1.
			Intent intent = new Intent(this,AddRemindActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.remind_sent:
			pager.setCurrentItem(1, false);
			break;
		case R.id.remind_received:
			pager.setCurrentItem(0, false);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		mQihuaJni.chatMessageListener=null;
	}
	
	@Override
	public void GetMessageFileProgress(int uProgress, int uTotalProgress) {
		// Progress goes to each fragment that is currently attached.
		if (receivedFragment.isAdded()){
			receivedFragment.updateProgress(uProgress,uTotalProgress);
		}
		if (sentFragment.isAdded()){
			sentFragment.updateProgress(uProgress,uTotalProgress);
		}
	}

	/**
	 * 删除数据
	 */
	public void deleteRevrmind(Recvremind recvremind,int type){
		// The database row is always deleted, but the received page's list is updated only when
		// the type is 0.
		dbSevice.deleteRecvremind(recvremind.ID);
		if(type == 0){
			receivedFragment.deleteRecvremind(recvremind);
		}
	}
	public void deleteSendremind(Sendremind sendremind,int type){
		// The database row is always deleted, but the sent page's list is updated only when the
		// type is 1.
		dbSevice.deleteSendmind(sendremind.ID);
		if(type == 1){
			sentFragment.deletesendremind(sendremind);
		}
	}

	@Override
	public void AddMessage(int type) {

	}

	@Override
	public void sendMessageFileProgress(int uProgress, int uTotalProgress) {

	}

	@Override
	public void SendAddTeam(int req_id, int user_id, int user_sex, String user_name, String user_icon,
			String user_hobby) {
		
	}
	@Override
	public void SendFailStatuas(int user_id, int request_class) {

	}

}
