/*
 * Shows the news items awaiting approval, loaded from DBServiceNews into a DragListView and
 * refreshed on pull, on resume, after a rejection returns RESULT_OK, and after revoke or approve
 * results. The adapter receives this activity, and the public methods RevokNews, ApproNews,
 * BohuiNews, DelNews and EditNews carry out the actions on a single item. Revoke and approve send
 * requests through jni, and their results arrive in HanderRecvMsg as 200022 and 200023, which
 * reload the list. mlist is shared by the click handler, the back check and the search box, which
 * swaps in search results or a reordered full list from worker threads. Leaving by the title
 * button or the back key asks for confirmation while any item still has ApproveFlag 0.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 待审核列表
 */
public class AuditActivity extends BaseActivity implements View.OnClickListener {

	/** 普通样式的新闻列表 */
	DragListView lv_audit;

	RelativeLayout title_btnBack;
	/**
	 * 搜索输入框
	 */
	private ClearEditText search_news;
	/**
	 * 为空时显示的视图
	 */
	private ImageView empty_view;
	/** 列表适配器 */
	AuditActivityAdapter adapter;

	/**
	 * Current contents of the list; it is replaced rather than edited on each reload, so each
	 * reassignment is followed by adapter.setList, and clicks and ifBack read whatever it holds at
	 * that moment.
	 */
	List<NewsVo> mlist;

	private Context context;

	/**
	 * Obtained from QIhuaAPP; revoke and approve use this instance, while item clicks and EditNews
	 * use the base class's mQihuaJni.
	 */
	private QihuaJni jni;

	private DBServiceNews dbnews;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit);
		context = this;
		this.jni = QIhuaAPP.getContxtQihuajin(this);
		dbnews = new DBServiceNews(context, Save.getDBName(getApplicationContext()), jni);
		initView();
	}

	private void initView() {
		title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
		lv_audit = (DragListView) findViewById(R.id.lv_audit);
		// Pull-to-refresh is on and load-more is off, which is why onLoadMore is empty.
		lv_audit.setRefreshableAndLoadMoreable(true, false);
		search_news = (ClearEditText) findViewById(R.id.search_news);
		empty_view = (ImageView) findViewById(R.id.empty_view);
		title_btnBack.setOnClickListener(this);
		mlist = new ArrayList<NewsVo>();
		mlist = dbnews.getAuditNews();
		adapter = new AuditActivityAdapter(mlist,context,this,jni);
		lv_audit.setAdapter(adapter);
		lv_audit.setEmptyView(empty_view);
		initEdit();
		lv_audit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows shift adapter positions, e.g. with one header a tap on the first
				// item arrives as 1 and becomes index 0 into mlist.
				position = position - lv_audit.getHeaderViewsCount();
				mQihuaJni.SetSeeInfo(4, mlist.get(position).ID);
				Intent intent = new Intent(AuditActivity.this, WebViewActivity.class);
				// The viewer gets the URL, the subject, the whole NewsVo and the Type as a string.
				intent.putExtra("key_intowebviewpage", mlist.get(position).URL);
				intent.putExtra("key_webviewpagetitle", mlist.get(position).Subject);
				intent.putExtra("data", mlist.get(position));
				intent.putExtra("key_compytitle", mlist.get(position).Type + "");
				startActivity(intent);
			}
		});
		lv_audit.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
			@Override
			public void onRefresh() {
				// A refresh reloads from the database and toggles the empty view by hand according
				// to the new size.
				mlist = dbnews.getAuditNews();
				adapter.setList(mlist);
				adapter.notifyDataSetChanged();
				lv_audit.completeRefresh();
				if (mlist.size() > 0) {
					empty_view.setVisibility(View.GONE);
				} else {
					empty_view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadMore() {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on resume picks up changes made in the edit or reject screens.
		mlist = dbnews.getAuditNews();
		adapter.setList(mlist);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_btnBack:
				ifBack();
				break;

		}

	}

	/**
	 * An empty list exits at once; otherwise the first item with ApproveFlag 0 triggers a
	 * confirmation, and the activity closes only when the user confirms.
	 */
	private void ifBack() {
		if (mlist == null || mlist.size() <= 0) {
			finish();
			return;
		}
		boolean isexit = false;
		for (NewsVo nv : mlist) {
			if (nv.ApproveFlag == 0) {
				isexit = true;
				break;
			}
		}
		if (isexit) {
			new UIAlertView().show("您还有新闻待审批", "是否退出?", "取消", "确定", new UIAlertView.AlertCallBack() {
				@Override
				public void onCallBack(boolean isok) {
					if (isok) AuditActivity.this.finish();
				}
			}, context);
		} else {
			finish();
		}
	}

	/**
	 * 撤回新闻
	 *
	 * @param ID
	 */
	public void RevokNews(int ID) {
		// Without a connection only a toast is shown and no loading dialog is opened, so
		// HanderRecvMsg has nothing to dismiss.
		if (!ConUtil.isConn(this)) {
			showToast("网络连接失败");
			return;
		}
		showLoadingDialog("正在撤回...");
		jni.RevokeMsgNews(ID);
	}

	/**
	 * 审批新闻
	 *
	 * @param ID
	 */
	public void ApproNews(int ID) {
		if (!ConUtil.isConn(this)) {
			showToast("网络连接失败");
			return;
		}
		showLoadingDialog("请稍后...");
		jni.ApproveMsgNews(ID, 0, "");

	}

	/**
	 * 驳回新闻
	 *
	 * @param editNews
	 */
	public void BohuiNews(NewsVo editNews) {
		Intent intent = new Intent(context, ReasonforRefusalActivity.class);
		intent.putExtra("news", editNews);
		// The request code 10086 is matched in onActivityResult, which reloads only when the
		// result is RESULT_OK.
		startActivityForResult(intent, 10086);
	}

	/**
	 * 删除新闻
	 *
	 * @param editNews
	 */
	public void DelNews(NewsVo editNews) {
		// Deletion here touches only the local database; removal from mlist depends on NewsVo
		// equality, so an object not held in mlist removes just the database row.
		dbnews.DelNews(editNews.ID);
		if (mlist.contains(editNews)) {
			mlist.remove(editNews);
			adapter.setList(mlist);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 编辑新闻
	 *
	 * @param editNews
	 */
	public void EditNews(NewsVo editNews) {
		// An AuthServiceCreate(2) result of 0 blocks editing with a toast.
		if (mQihuaJni.AuthServiceCreate(2) == 0) {
			showToast("没有编辑权限");
			return;
		}
		Intent intent = new Intent(context, AddNewsActivity.class);
		intent.putExtra("news", editNews);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10086 && resultCode == RESULT_OK) {
			mlist = dbnews.getAuditNews();
			adapter.setList(mlist);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 处理信息
	 */
	@Override
	public void HanderRecvMsg(int MsgType, int errorCode, int paraml, String paramStr1, String paramStr2, String paramStr3) {
		super.HanderRecvMsg(MsgType, errorCode, paraml, paramStr1, paramStr2, paramStr3);
		switch (MsgType) {
			case 200022:
				dismissDialog();
				if (errorCode == 0) {
					showToast("撤回成功");
					mlist = dbnews.getAuditNews();
					adapter.setList(mlist);
					adapter.notifyDataSetChanged();
				} else {
					showToast("撤回失败");
				}
				break;
			case 200023:
				dismissDialog();
				if (errorCode == 0) {
					showToast("操作成功");
					// After a successful approval the item whose ID came back in paraml is marked
					// read before the reload; errorCode 17 gets its own message.
					dbnews.setNewsToReadByID(paraml);
					mlist = dbnews.getAuditNews();
					adapter.setList(mlist);
					adapter.notifyDataSetChanged();
				} else if (errorCode == 17) {
					showToast("操作失败，新闻已被审批");
				} else {
					showToast("操作失败");
				}
				break;
		}

	}

	/*
	 * 点击输入框以外的区域时隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN only, the keyboard is hidden when a focused EditText is touched outside
		// its bounds, and the event is still dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions go to the window first and fall back to onTouchEvent when it does not
		// consume them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	public boolean isShouldHideInput(View v, MotionEvent ev) {
		if (v != null && v instanceof EditText) {
			int[] leftTop = {0, 0};
			v.getLocationInWindow(leftTop);
			// Bounds are in window coordinates, and the strict comparisons count a touch exactly
			// on the edge as outside.
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 初始化 eidttext .
	 */
	private void initEdit() {
		search_news.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

				// A non-empty query searches on a worker thread and posts the result back to the
				// UI thread through the list view.
				if (search_news.getText().toString().trim() != null && search_news.getText().toString().trim().length() > 0) {
					final String query = search_news.getText().toString().trim();
					new Thread(new Runnable() {
						@Override
						public void run() {
							final List<NewsVo> mlist = new ArrayList<NewsVo>();
							mlist.addAll(dbnews.searchNews(query, 200));
							lv_audit.post(new Runnable() {
								@Override
								public void run() {
									// The result is dropped if the text changed while the search
									// ran, so a late result cannot overwrite a newer one.
									if (!query.equals(search_news.getText().toString().trim())) {
										return;
									}
									AuditActivity.this.mlist = mlist;
									adapter.setList(mlist);
									adapter.notifyDataSetChanged();
								}
							});
						}
					}).start();

				} else {
					// Clearing the text empties the visible list at once, reloads all pending news
					// in the background and hides the keyboard.
					mlist.clear();
					adapter.notifyDataSetChanged();
					new Thread(new Runnable() {
						@Override
						public void run() {
							final List<NewsVo> mlist = new ArrayList<NewsVo>();
							mlist.addAll(dbnews.getAuditNews());
							List<NewsVo> mlist2 = new ArrayList<NewsVo>();
							mlist2.addAll(0,mlist);
							ArrayList<NewsVo> newslist = new ArrayList<NewsVo>();
							if(mlist2.size()>0){
								for(NewsVo vo :mlist2){
									// Pinned items (toptime of one or two characters, with
									// isShowTopImg true) move to the front, keeping their order:
									// with A, B, C and A and C pinned, newslist becomes C, A and
									// the prepends give A, C, B.
									if(vo.toptime!=null&&vo.toptime.length()>0&&vo.toptime.length()<=2&&StringUtils.isShowTopImg(vo.endtoptime,vo.istop)){
										mlist.remove(vo);
										newslist.add(0,vo);
									}
								}
							}
							if(newslist.size()>0){
								for(int j = 0 ; j < newslist.size() ; j ++){
									mlist.add(0,newslist.get(j));
								}
							}
							lv_audit.post(new Runnable() {
								@Override
								public void run() {
									// If the user has typed a query again, this full list is not
									// applied.
									if (search_news.getText().toString().trim().length() > 0) {
										return;
									}
									AuditActivity.this.mlist = mlist;
									adapter.setList(mlist);
									adapter.notifyDataSetChanged();
								}
							});
						}
					}).start();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 返回键监听 退出前确认是否还有待审批的新闻
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to ifBack and reported as handled, so the system never finishes the
		// activity directly.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				ifBack();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

}
