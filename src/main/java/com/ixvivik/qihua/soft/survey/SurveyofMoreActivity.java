/*
 * Shows the stored survey notices in a pull-to-refresh list with a search box. initData reads the
 * notices from the local database, moves currently pinned ones to the top and binds a new adapter.
 * onResume and pull-to-refresh rerun it through the handler. Typing a keyword swaps in database
 * search results, while clearing the box reloads the full list. The list field and the adapter
 * share one list object, which keeps click positions and deletes in step with what is shown.
 */
package com.ixvivik.qihua.soft.survey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class SurveyofMoreActivity extends BaseActivity implements View.OnClickListener {

	TextView titlecontext;
	RelativeLayout titleleft, titleright;
	DragListView mlistView;

	/**
	 * Must stay the same object the adapter displays. initData and searchData reassign it together
	 * with the adapter's list.
	 */
	private ArrayList<Notice> list = new ArrayList<Notice>();
	SurveyofMoreActivityAdapter adapter;
	private Handler mhHandler = new Handler();
	private ClearEditText search;
	private ImageView empty_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surveyof_more);
		initView();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initData();
	}

	private void initView() {
		titleleft = (RelativeLayout) this.findViewById(R.id.title_layout_leftRel);
		titleright = (RelativeLayout) this.findViewById(R.id.title_layout_rightRel);
		titleleft.setOnClickListener(this);
		titlecontext = (TextView) this.findViewById(R.id.title_layout_title);
		titlecontext.setText("调查");
		search = (ClearEditText) findViewById(R.id.phone_notice_search);
		mlistView = (DragListView) findViewById(R.id.lv_survey);
		empty_view = (ImageView) findViewById(R.id.empty_view);
		mlistView.setRefreshableAndLoadMoreable(true, false);
		mlistView.setOnItemClickListener(listener);
		mlistView.setOnItemLongClickListener(listenerlong);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_layout_leftRel:
				finish();
				break;
		}
	}

	private void initData() {
		// The loop walks the copy listT, because removing from list while iterating over it would
		// throw ConcurrentModificationException.
		list = dbSevice.getNoticeByType(1, 0);
		ArrayList<Notice> listT = new ArrayList<Notice>();
		listT.addAll(0, list);
		ArrayList<Notice> listTop = new ArrayList<Notice>();
		if (listT.size() > 0) {
			for (Notice mmember : listT) {
				// A notice counts as pinned when SendStatus is "0", toptime is set and
				// StringUtils.isShowTopImg accepts endtoptime and istop.
				if (mmember.SendStatus.equals("0") && mmember.toptime != null) {
					if (StringUtils.isShowTopImg(mmember.endtoptime, mmember.istop)) {
						list.remove(mmember);
						listTop.add(0, mmember);
					}
				}
			}
		}
		// listTop is built in reverse and then inserted at index 0 one by one, which reverses it
		// again. Example: [A,B,C] with A and C pinned gives listTop [C,A] and list [B], then [C,B]
		// and finally [A,C,B], so pinned items keep their original order.
		if (listTop.size() > 0) {
			for (int i = 0; i < listTop.size(); i++) {
				list.add(0, listTop.get(i));
			}
		}
		adapter = new SurveyofMoreActivityAdapter(list, this, dbSevice);
		mlistView.setAdapter(adapter);
		mlistView.setEmptyView(empty_view);
		mlistView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {

			@Override
			public void onRefresh() {
				refrushMessageDatas();
			}

			@Override
			public void onLoadMore() {
			}
		});
		// initData runs on every refresh; keep the watcher registered only once
		search.removeTextChangedListener(textWatcher);
		search.addTextChangedListener(textWatcher);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refrushMessageDatas();
	}

	private void refrushMessageDatas() {
		// Posting defers the reload until the current callback, such as a text change or onResume,
		// has returned.
		mhHandler.post(new Runnable() {

			@Override
			public void run() {
				initData();
				adapter.notifyDataSetChanged();
				mlistView.completeRefresh();
			}
		});

	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// List positions include the header rows of DragListView, so the header count is
			// subtracted to index into list.
			int pos = arg2 - mlistView.getHeaderViewsCount();
			// The notice is reported as seen before the revoke check, so revoked items are marked
			// as well.
			mQihuaJni.SetSeeInfo(3, list.get(pos).ID);
			if(list.get(pos).Revoke.equals("1")){

				new UIAlertView().show("提示","该调查已被撤回，无法阅读" ,
						"","确定", null, SurveyofMoreActivity.this);
			}else{
				startActivity(new Intent(SurveyofMoreActivity.this, WebViewActivity.class).putExtra("key_intowebviewpage", list.get(pos).URL).putExtra("key_webviewpagetitle", list.get(pos).Subject).putExtra("key_compytitle",""+list.get(pos).Type).putExtra("titleType", "diaocha"));
			}

		}
	};
	AdapterView.OnItemLongClickListener listenerlong = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
			final int pos = arg2 - mlistView.getHeaderViewsCount();
			// Only notices already read (SeeFlag "1") can be deleted. Returning true consumes the
			// long press so that no item click follows.
			if (list.get(pos).SeeFlag.equals("1")) {
				new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {

					@Override
					public void onCallBack(boolean msg) {
						if (msg) {
							if (list.contains(list.get(pos))) {
								// Deletes through the native layer and then the local database
								// before removing the row and redrawing.
								mQihuaJni.DeleteNotice(list.get(pos).ID);
								dbSevice.delNoticeById(list.get(pos).ID);
								list.remove(pos);
								adapter.notifyDataSetChanged();
							}

						}
					}
				}, SurveyofMoreActivity.this);

			} else {
				Toast.makeText(SurveyofMoreActivity.this, "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	};

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// A non-empty keyword shows search results. An empty box reloads the full list and
			// hides the keyboard.
			String ketStr = search.getText().toString();
			if (!TextUtils.isEmpty(ketStr)) {
				searchData(ketStr);
			} else {
				refrushMessageDatas();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	public void searchData(String keyStr) {
		// Switches the empty placeholder to the no-search-result image before the results load.
		empty_view.setImageResource(R.drawable.no_search_result);
		list = dbSevice.searchNoticeByType(1, 0, keyStr);
		if (list != null) {
			adapter.setList(list);
		}
	}

}
