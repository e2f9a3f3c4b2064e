/*
 * Shows the phone's contacts as a list sorted with PinyinComparator, with a letter side bar for
 * jumping and a search box for filtering. Selecting the page calls refdata, which loads contacts
 * through PersonalContactUtil on a new thread while handleMessage redraws the list every two
 * seconds until loading ends. updateList runs on mHandler and copies the shared contact list into
 * temporaryList, the unfiltered copy, and SourceDateList, the rows shown. filterData rebuilds
 * SourceDateList from temporaryList on every text change, and scroll events keep the side bar
 * letter in step with the first visible row.
 */
package com.ixvivik.qihua.contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.view.CharacterParser;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.PinyinComparator;
import com.ixvivik.qihua.view.SideBar;
import com.ixvivik.qihua.view.SortAdapter;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyPhotosFragment extends BaseFragment implements ContactPageChangeListener {
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Rows shown now, sorted and maybe filtered; the scroll listener reads it by list position.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	/**
	 * Unfiltered copy in load order; every filter starts from it, so each search runs over all
	 * contacts and not over the last result.
	 */
	private List<SortModel> temporaryList = new ArrayList<SortModel>();
	
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	/**
	 * Set by the loading thread after initPersonalContact returns; while false, handleMessage
	 * keeps polling.
	 */
	private boolean isInit = false;
	/**
	 * True while the list moves, so onScroll syncs the side bar only during a scroll.
	 */
	private boolean isScroll = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.qihua_my_photos, null, false);
		initViews(view);
		return view;
	}	

	/**
	 * The lists and adapter are kept, so loaded data outlives the view; updateList and
	 * setSlidbarText null-check mClearEditText and sideBar because work posted to mHandler can run
	 * after this.
	 */
	@Override
	public void onDestroyView() {
		// 销毁资源引用
		mClearEditText = null;
		sideBar = null;
		dialog = null;
		sortListView = null;
		super.onDestroyView();
	}

	private void initViews(View parent) {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) parent.findViewById(R.id.sidrbar);
		dialog = (TextView) parent.findViewById(R.id.dialog);
		
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no row has that letter, so the list stays where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) parent.findViewById(R.id.country_lvcountry);
		
		adapter = new SortAdapter(getActivity(), SourceDateList);
		sortListView.setAdapter(adapter);	
		
		mClearEditText = (ClearEditText) parent.findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filterData(s.toString());
			}
		});
		
		
		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { 
				// When scrolling stops, the side bar is synced once with the first visible row: if
				// that row's sortLetters is "C" while the bar shows "A", chooseCharacter("C") is
				// called; equal letters cause no call.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					isScroll = false;
					//当前第位个可见条目
					int position = sortListView.getFirstVisiblePosition(); 
					if (SourceDateList!=null && SourceDateList.size() > position) {
						SortModel sortModel = SourceDateList.get(position);
						if(!(sortModel.sortLetters.equals(sideBar.getSelectedLetter()))){
							sideBar.chooseCharacter(sortModel.sortLetters);
						}
					}
				}else{
					isScroll = true;
				}				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//当前第位个可见条目
				int position = sortListView.getFirstVisiblePosition(); 
				if (SourceDateList!=null && SourceDateList.size() > position && isScroll) {
					SortModel sortModel = SourceDateList.get(position);
					if(!(sortModel.sortLetters.equals(sideBar.getSelectedLetter()))){
						sideBar.chooseCharacter(sortModel.sortLetters);
					}
				}
			}
		});
	}
	
	/**
	 * 设置侧边栏侧边栏出现的字母
	 */
	private void setSlidbarText(){	
		//首字母提示集合
		ArrayList<String> letters = new ArrayList<String>();
		//通信录界面
		for(int i=0;i<SourceDateList.size();i++){
			// Letters keep the order of their first appearance in the sorted SourceDateList,
			// without duplicates; e.g. sortLetters A, A, C, # give A, C, #.
			String s = getAlpha(SourceDateList.get(i).sortLetters.charAt(0)+"");
			boolean isContain = letters.contains(s);
			if(!isContain){
				letters.add(s);
			}		
		}
		//更新侧边栏字标栏
		if (sideBar!=null) {
			sideBar.setB(letters);	
		}		
	}
	
	/**
	 * 获取该字符串首字符的大写形式，如果不是字母返回 #
	 * @param str 该字符串
	 * @return 大写首字母或 #
	 */
	private String getAlpha(String str) {
		// e.g. " bob" gives "B" after trimming, while "7" gives "#".
		String  sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	/**
	 * Each message redraws the list and, while isInit is false, queues the next one 2000 ms later,
	 * so contacts appear as loading adds them; once isInit is true it clears everything pending on
	 * mHandler, which ends the polling.
	 */
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(!isInit){
			updateList();
			mHandler.sendEmptyMessageDelayed(0, 2000L);

		}else{
				mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Shows what is already loaded at once, then loads on a new thread: the delayed message starts
	 * the polling, initPersonalContact waits for or skips a load already done, and isInit plus a
	 * last updateList show the final list.
	 */
	public void refdata(){
		updateList();
		// 数据初始化（可能的数据库操作）
		new Thread(){
			@Override
			public void run() {
				try {
					mHandler.sendEmptyMessageDelayed(0, 1000L);
					PersonalContactUtil.getInstance().initPersonalContact();
					isInit = true;
					updateList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * 列表刷新
	 */
	private void updateList() {
		// Runs on mHandler. temporaryList is filled before sorting, so it keeps load order; a
		// failing sort is printed and the rows are shown unsorted. The filter still in the box is
		// then applied again.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				List<SortModel> personalContacts = PersonalContactUtil.getInstance().getPersonalContacts();
				if(personalContacts != null) {
					SourceDateList.clear();
					SourceDateList.addAll(personalContacts);
					// 根据a-z进行排序源数据
					temporaryList.clear();
					temporaryList.addAll(SourceDateList);
					try {
						Collections.sort(SourceDateList, pinyinComparator);
					}catch (Exception e){
						e.printStackTrace();
					}
					if(adapter != null) {
						adapter.notifyDataSetChanged();
						// Keep the search text that is still in the box applied to the new data.
						if (mClearEditText != null && !TextUtils.isEmpty(mClearEditText.getText())) {
							filterData(mClearEditText.getText().toString());
						}
					}
					setSlidbarText();
				}
			}
		});
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			if (SourceDateList != null) {
				SourceDateList.clear();
				SourceDateList.addAll(temporaryList);
			}
		} else {
			filterDateList.clear();
			// A row matches when its name contains the text or its getSelling result starts with
			// it; both tests are case-sensitive. An empty text restores every row.
			for (SortModel sortModel : temporaryList) {
				String name = sortModel.name;
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
			SourceDateList.clear();
			SourceDateList.addAll(filterDateList);
		}
		// 根据a-z进行排序
		if (SourceDateList!=null) {
			// Sorted again because temporaryList is in load order, then handed to the adapter.
			Collections.sort(SourceDateList, pinyinComparator);
			adapter.updateListView(SourceDateList);
		}		
	}
	/**
	 * Offers a call or a text to tel; the dialog is shown before its window gets the custom
	 * layout, and each button starts its intent and then cancels the dialog.
	 */
	public void showPhoneDialog(final String tel) {
        final AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        LayoutInflater factory = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View containView = factory.inflate(R.layout.call_dialog_item, null, false);

        Window window = alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(containView);

        Button callButton = (Button) containView.findViewById(R.id.call_dialog_item_leftBtn);
        Button messageBUtton = (Button)containView.findViewById(R.id.call_dialog_item_rightBtn);

        callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Uri uri = Uri.parse("tel:" + tel);
                // ACTION_CALL places the call directly instead of opening the dialer, which needs
                // the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                startActivity(intent);
                alertDialog.cancel();
            }
        });
        messageBUtton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // ACTION_SENDTO with smsto: opens a messaging app addressed to tel, with an empty
                // body.
                Uri uri = Uri.parse("smsto:" + tel);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", "");
                startActivity(intent);
                alertDialog.cancel();
            }
        });
    }
	
	@Override
	public void onPageSelected() {
		refdata();
	}
}
