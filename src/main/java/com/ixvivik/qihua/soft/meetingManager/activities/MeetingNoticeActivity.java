/*
 * Shows meeting notices on a two-page ViewPager, with MeetingNoticeReceiveFragment as page 0 and
 * MeetingNoticeWriteFragment as page 1, and two text tabs whose backgrounds and colors track the
 * selected page. Page changes, tab clicks, returns from other activities and new intents all lead
 * to the current fragment's initData. Text in the search box goes to that fragment's searchData
 * instead. Clearing the search box on a page switch fires the text watcher, and the watcher's
 * empty-text branch reloads whichever page is current. Dragging either WaterDrop badge updates the
 * database and sends a local refresh broadcast.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dk.view.drop.DropCover;
import com.dk.view.drop.WaterDrop;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.components.adapter.MyFragmentAdapter;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingNoticeReceiveFragment;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingNoticeWriteFragment;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public class MeetingNoticeActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds the two page titles set in the static block; only the inner FragmentAdapter reads it,
	 * for its titles and its page count.
	 */
	private static final String[] CONTEN;

	private RelativeLayout iv_back;
	private ImageView  iv_add;
	private ClearEditText search_news;
	ViewPager pager;
    TextView wofachude,woshoudaode;
    private WaterDrop txtNewCom;
    private WaterDrop txtNewMes; 
	/**
	 * Both fragment instances are created once with the activity and reused, so initData and
	 * searchData always reach the same objects the pager shows.
	 */
	MeetingNoticeReceiveFragment layoutLeft = new MeetingNoticeReceiveFragment();
	MeetingNoticeWriteFragment layoutRight = new MeetingNoticeWriteFragment();
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Set in onCreate and cleared on the first onResume, so the tab chosen from the intent extra
     * is applied once and later resumes keep the user's page.
     */
    private boolean isFirstLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QIhuaAPP.destoryActivity("send");
		setContentView(R.layout.activity_meeting_notice);
		isFirstLoad = true;
		initView();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);       
		imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(isFirstLoad){
			isFirstLoad = false;
			// A fromValue of 100 opens page 1 and highlights wofachude; any other value, including
			// the default 0 when the extra is missing, opens page 0 and highlights woshoudaode.
			int from = getIntent().getIntExtra("fromValue", 0);
			if(from == 100 ){
				pager.setCurrentItem(1,false);
				wofachude.setBackgroundResource(R.drawable.corners_bgright);
				wofachude.setTextColor(getResources().getColor(R.color.white));
				woshoudaode.setBackgroundResource(R.drawable.corners_bgleft1);
				woshoudaode.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			}else{
				pager.setCurrentItem(0,false);
				woshoudaode.setBackgroundResource(R.drawable.corners_bgleft);
				woshoudaode.setTextColor(getResources().getColor(R.color.white));
				wofachude.setBackgroundResource(R.drawable.corners_bgright1);
				wofachude.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			}
		}
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only fromValue 100 does anything here. ViewPager ignores setCurrentItem for the page
        // already shown and fires no onPageSelected, so when page 1 is showing its data is
        // reloaded directly; otherwise the page switch reaches setSelect, which reloads it.
        int from = intent.getIntExtra("fromValue", 0);
        if(from==100){
            if(pager.getCurrentItem()==1 && layoutRight != null && layoutRight.isAdded()){
            	layoutRight.initData();
            }else{
            	pager.setCurrentItem(1,false);
            }
        }
    }
	
	private void initView() {
		// Clearing first keeps the list at exactly two entries, so index 0 is layoutLeft and index
		// 1 is layoutRight, matching the page numbers used elsewhere.
		fragments.clear();
        fragments.add(layoutLeft);
        fragments.add(layoutRight); 
		woshoudaode= (TextView) findViewById(R.id.woshoudaode);
		woshoudaode.setOnClickListener(this);
		wofachude= (TextView) findViewById(R.id.wofachude);
		wofachude.setOnClickListener(this);
		txtNewCom = (WaterDrop) findViewById(R.id.qihua_my_phone_list_leftRed);
		txtNewMes = (WaterDrop) findViewById(R.id.qihua_my_phone_list_rightRed);
		iv_add = (ImageView) findViewById(R.id.iv_add); 
		search_news = (ClearEditText) findViewById(R.id.search_news); 
		iv_add.setOnClickListener(this);
	    // A result of 0 hides the add button; any nonzero result shows it.
	    int result = (int)mQihuaJni.AuthServiceCreate(13);//会议权限
		if(result==0){
			iv_add.setVisibility(View.GONE);
		}
		else{
			iv_add.setVisibility(View.VISIBLE);
		}
		iv_back = (RelativeLayout) findViewById(R.id.title_btnBack); 
		iv_back.setOnClickListener(this);
		FragmentViewPagerAdapter  fragmentAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        pager = (ViewPager) findViewById(R.id.pager);
        // With only two pages, a limit of 3 keeps both fragments attached, so the isAdded checks
        // can pass for the page that is not visible.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(fragmentAdapter);	
	    initEdit();
	    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	        @Override
	        public void onPageScrollStateChanged(int arg0) {  }

	        @Override
	        public void onPageScrolled(int arg0, float arg1, int arg2) {   }
	        @Override
	        public void onPageSelected(int arg0) {
	            setSelect(arg0);
	        }
	    });
		
		// After a drag on the left badge, the database service's updateAllCompanynotice is called
		// and a refresh action is broadcast through LocalBroadcastManager, which reaches only
		// receivers inside this app process.
		txtNewCom.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
            @Override
            public void onDrag() {
            	//更新所有新消息为已读
            	QIhuaAPP.getInstance().dbSevice().updateAllCompanynotice();
            	Intent intent = new Intent();
                intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
                LocalBroadcastManager.getInstance(MeetingNoticeActivity.this).sendBroadcast(intent);
            }
        });
		
        // The right badge follows the same pattern, but calls updateAllMessageListSeeFlagRead
        // before broadcasting the same refresh action.
        txtNewMes.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {

            @Override
            public void onDrag() {
            	//更新所有新消息为已读
            	QIhuaAPP.getInstance().dbSevice().updateAllMessageListSeeFlagRead();
            	Intent intent = new Intent();
                intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
                LocalBroadcastManager.getInstance(MeetingNoticeActivity.this).sendBroadcast(intent);
            }
        });
	}

    //点击文字卡片事件处理  选择切换Fragment
    @SuppressLint("NewApi")
    private void setSelect(int i) {
        switch (i) {
        case 1:
        	woshoudaode.setBackgroundResource(R.drawable.corners_bgleft1);
			woshoudaode.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			wofachude.setBackgroundResource(R.drawable.corners_bgright);
			wofachude.setTextColor(getResources().getColor(R.color.white));	
			// If the box holds text, clearing it fires the watcher, which reloads the current
			// page; initData is called directly only when the box is already empty, so the page
			// loads once either way.
			if(search_news.getText().toString().trim()!=null&&search_news.getText().toString().trim().length()>0){
				//页面跳转的时候 清空查询
				search_news.setText("");
			}else{
				if(layoutRight != null && layoutRight.isAdded()){
					 layoutRight.initData();
				}
			}
            break;  
        case 0:
        	woshoudaode.setBackgroundResource(R.drawable.corners_bgleft);
			woshoudaode.setTextColor(getResources().getColor(R.color.white));
			wofachude.setBackgroundResource(R.drawable.corners_bgright1);
			wofachude.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			if(search_news.getText().toString().trim()!=null&&search_news.getText().toString().trim().length()>0){
				//页面跳转的时候 清空查询
				search_news.setText("");
			}else{
				if(layoutLeft != null && layoutLeft.isAdded()){
					layoutLeft.initData();
				}
			}
            break;
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			// The new notice screen gets its field labels and a noticeType of 300 as extras.
			Intent intent = new Intent(this,AddMeetingNoticeActivity.class);
			intent.putExtra("titleStr", "通知标题");
			intent.putExtra("contentStr", "通知内容");
			intent.putExtra("title", "通知");
			intent.putExtra("noticeType", 300);
			startActivity(intent);
			break;
		case R.id.title_btnBack: 
			finish(); 
			break;
	 
		// Tab clicks only move the pager; setSelect restyles the tabs through the page listener.
		case R.id.wofachude: 
			pager.setCurrentItem(1,false);
			break;
		case R.id.woshoudaode: 
			pager.setCurrentItem(0,false);
			break;
		}

	}
	/**
	 * On ACTION_DOWN, the keyboard is hidden when the touch falls outside the focused EditText,
	 * and the event is then dispatched as normal. Other actions go to the window first and fall
	 * back to onTouchEvent when no view consumes them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获得当前得到焦点的View
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent事件了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its bounds
	 * in window coordinates. For example, a box at left 20, top 100, 300 wide and 50 tall keeps
	 * touches with 20<x<320 and 100<y<150. Because the comparisons are strict, x=20 counts as
	 * outside. A null or non-EditText view returns false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Uses the same clear-or-reload rule as setSelect, so the visible page is refreshed
		// exactly once on return.
		if (!TextUtils.isEmpty(search_news.getText().toString().trim())) {
			search_news.setText("");
		}else{
			if(pager.getCurrentItem()==0){
				if(layoutLeft != null && layoutLeft.isAdded()){
					layoutLeft.initData();
				}
			}else if(pager.getCurrentItem()==1){
				if(layoutRight != null && layoutRight.isAdded()){
					layoutRight.initData();
				}
			}
		}
	}

	 /**
	  * Maps position 0 to layoutLeft, position 1 to layoutRight and any other position back to
	  * layoutLeft. Returning POSITION_NONE from getItemPosition makes ViewPager treat every item
	  * as changed whenever the adapter is notified.
	  */
	 class FragmentAdapter extends MyFragmentAdapter {  

	        public FragmentAdapter(FragmentManager fm) {
	            super(fm); 
	        }

	        @Override
	        public Fragment getItem(int position) {
	            if(position == 0){
	            	return layoutLeft;
	            }else if(position == 1){
	            	return layoutRight;
	            }else{
	            	return layoutLeft;
	            }
	        }

			 @Override  
			 public CharSequence getPageTitle(int position) {  
				 // The modulo keeps the index inside the two titles for any non-negative position.
				 return CONTEN[position % CONTEN.length].toUpperCase();  
			 }  

			 @Override  
			 public int getCount() {  
				 return CONTEN.length;  
			 }  

			 @Override
			 public int getItemPosition(Object object) {
				 return POSITION_NONE;
			 }

	    }
	static {
		 CONTEN = new String[] { "我接收的", "我编写的"};
	}
	
	 /**
	  * 监听输入改变
	  */
	 private void initEdit(){
		 search_news.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Each non-empty change starts a new thread that reads the current page and
					// the trimmed text when it runs, not when it is typed. Empty or
					// whitespace-only text reloads the current page and hides the keyboard.
					if(search_news.getText().toString().trim()!=null&&search_news.getText().toString().trim().length()>0){
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								if(pager.getCurrentItem()==0){
									layoutLeft.searchData(search_news.getText().toString().trim());
								}else if(pager.getCurrentItem()==1){
									layoutRight.searchData(search_news.getText().toString().trim());
								}
							}
						}).start();
					}else{
						if(pager.getCurrentItem()==0){
							if(layoutLeft != null && layoutLeft.isAdded()){
								layoutLeft.initData();
							}
						}else if(pager.getCurrentItem()==1){
							if (layoutRight != null && layoutRight.isAdded()) {
								layoutRight.initData();
							}
						}
						//去掉软件盘
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0);
						}
					}
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		 
	 }

	/**
	 * Only delegates to the superclass; the activity does no extra cleanup of its own.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
	}

}
