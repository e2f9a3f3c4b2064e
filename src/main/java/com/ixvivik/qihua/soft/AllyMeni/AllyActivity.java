/*
 * Shows a grid of Usershow entries, and each entry opens its url in WebViewActivity. Entries from
 * the local store (dbSevice) appear at once, while mQihuaJni.GetUserShow runs on a worker thread;
 * when message 200041 arrives, the grid is reloaded from the store. Typing in the search box swaps
 * the grid for a list filled by a keyword query run off the UI thread. The fields data and list
 * are replaced by reference, and the click listeners index into them, so each field must be the
 * list its adapter shows.
 */
package com.ixvivik.qihua.soft.AllyMeni;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public class AllyActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout titleleft,titleright;
	private TextView titlecontext;
	private GridView gridView;
	
	private ClearEditText edit_search;
	private ListView listView;
	private ArrayList<Usershow> data =new ArrayList<Usershow>();
	private  ArrayList<Usershow> list = new ArrayList<>();
	
	private MyGridViewAdapter adapter;
	private SearchListViewAdapter adapter_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivty_ally);
		initTitle();
		// initView must run before initData and initEdit, because they use the grid and list it
		// finds. initEdit also needs adapter_search, which initData creates.
		initView();
		initData();
		initEdit();
	}
	private void initData(){
		showLoadingDialog("加载数据请稍等");
		Thread t= new Thread( new Runnable() {
			public void run() {
				mQihuaJni.GetUserShow();
			}
		});
		t.start();
	    data.clear();
    	 // Meanwhile the locally stored entries are shown at once. The search adapter starts out
    	 // holding the search result list.
    	 data=dbSevice.getUsershowlist();
    	 adapter=new MyGridViewAdapter(this,data);
    	 gridView.setAdapter(adapter);
    	 gridView.setOnItemClickListener(gvListener);

		adapter_search=new SearchListViewAdapter(this,list);
		listView.setAdapter(adapter_search);
		listView.setOnItemClickListener(lvListener);


    }
	private void initView(){
		edit_search=(ClearEditText)findViewById(R.id.search_ally);
		listView=(ListView)findViewById(R.id.lv_ally);
		gridView =(GridView)findViewById(R.id.gv_ally);
		
	}
	private void initTitle(){
		  titleleft =(RelativeLayout)findViewById(R.id.title_layout_leftRel);
		  titleright =(RelativeLayout)findViewById(R.id.title_layout_rightRel);
		  titleleft.setOnClickListener(this);
		  titlecontext=(TextView)findViewById(R.id.title_layout_title);
		  titlecontext.setText("盟友风采");
	}
	/**
	 * 编辑框改变监听器
	 */
	private void initEdit() {
		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Any non-empty text shows the list. Emptying the box shows the grid again and
				// leaves the last results in the list adapter.
				if (edit_search.getText().toString() != null
						&& edit_search.getText().toString().length() >=1) {
					gridView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					final String keyword= edit_search.getText().toString();
					new Thread(new Runnable() {
						@Override
						public void run() {
						   final ArrayList<Usershow> result=dbSevice.getUsershowlist(keyword);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Queries can finish out of order. If "ab" and then "abc" is
									// typed, a late result for "ab" no longer matches the box and
									// is dropped, so only the latest keyword's results are shown.
									if (!keyword.equals(edit_search.getText().toString())) {
										return;
									}
									list.clear();
									list=result;
									adapter_search.setData(list);
								}
							});
						}
					}).start();
				} else {
					adapter_search.notifyDataSetChanged();
					gridView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		});
	}



	AdapterView.OnItemClickListener lvListener= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		  // Position i indexes list, which is the same list last passed to adapter_search.
		  startActivity(new Intent(AllyActivity.this,WebViewActivity.class).putExtra("key_intowebviewpage",list.get(i).url)
		  .putExtra("key_webviewpagetitle","盟友风采").putExtra("titleType","mengyou"));

		}
	};

    AdapterView.OnItemClickListener gvListener= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            startActivity(new Intent(AllyActivity.this,WebViewActivity.class).putExtra("key_intowebviewpage",data.get(i).url)
                    .putExtra("key_webviewpagetitle","盟友风采").putExtra("titleType","mengyou"));

        }
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;

		}
	}



	@Override
	public void HanderRecvMsg(int msgid, int param1, int param2, String result, String id, String param3) {

		super.HanderRecvMsg(msgid, param1, param2, result, id, param3);
		// Only message 200041 is handled here. It closes the loading dialog opened in initData and
		// reads the store again off the UI thread.
		if(msgid == 200041){
			dismissDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final ArrayList<Usershow> result=dbSevice.getUsershowlist();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							data.clear();
							data=result;
							adapter.setData(data);
						}
					});
				}
			}).start();

		}
	}

}
