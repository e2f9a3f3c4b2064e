/*
 * Shows the members of one chat group in a paged, searchable list, and lets the user open a
 * member's profile, remove or add members, or pick a member to take over group management.
 * onCreate reads the group from the intent, initView wires the title bar, list and search box, and
 * initData loads pages on a background thread. The userInfors list is shared by the adapter, the
 * click handlers, paging and search, and is changed on the UI thread. An "account" extra of 1
 * selects transfer mode, where the current user is left out and a confirmed tap returns the chosen
 * member. Replies to member add and delete requests arrive in HanderRecvMsg, which clears the list
 * and reloads it from index 0.
 */
package com.ixvivik.qihua.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class MoreGroupChatPersonActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout title_layout_leftRel;
	private TextView title_layout_title;
	private RelativeLayout title_layout_rightRel;
	private DragListView more_geoupperson_lv;

	private MorePersonAdapter adapter;
	private ArrayList<UserInfor> userInfors = new ArrayList<>();
	private ChatGroup chatGroup;
	private ClearEditText editText;
	/**
	 * Total member count read from the database, compared with loaded plus hidden rows to decide
	 * when paging ends; 0 until first fetched.
	 */
	private int groupMemberCount = 0;
	/**
	 * Rows fetched but left out because they are the current user in transfer mode; it is added to
	 * the next page offset and reset when loading from index 0.
	 */
	private int hiddenCount = 0;
	/**
	 * Raised on every keystroke; each search remembers its own value so only the newest result is
	 * applied.
	 */
	private int searchSeq = 0;
	private ImageView searchhide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_groupperson_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initView and initEdit read chatGroup, so it is read before initView runs.
		chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");
		initView();
		initData(0);
		sethideInputOnTouchOutside(true);
	}


	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			// List positions count header rows, so the header count is subtracted to index
			// userInfors; with one header, position 3 maps to index 2.
			final int finalPosition = position - more_geoupperson_lv.getHeaderViewsCount();
			// Removal is offered only when IsGroupManager returns 1 for the current user; other
			// users' long presses do nothing.
			int isAdmin = mQihuaJni.IsGroupManager(chatGroup.GroupAccount, QIhuaAPP.getUserAccount(MoreGroupChatPersonActivity.this));
			if (isAdmin == 1) {//管理员可以删除
				// The current user's own row gets a toast instead of the confirm dialog.
				if (!userInfors.get(finalPosition).Account.equals(mQihuaJni.GetUserAccount())) {
					new UIAlertView().show("提示", "确定要删除" + userInfors.get(finalPosition).Name + "吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
						@Override
						public void onCallBack(boolean isOk) {
							if (isOk) {
								// The row is dropped locally right after the request is sent; a
								// 200206 reply with error 0 later reloads the whole list.
								mQihuaJni.GroupDelUser(chatGroup.GroupAccount, userInfors.get(finalPosition).Account);
								userInfors.remove(finalPosition);
								adapter.notifyDataSetChanged();
							}
						}
					}, MoreGroupChatPersonActivity.this);
				} else {
					showToast("不能删除自己");
				}
			}
			// Returning true consumes the long press, so the item click listener does not also
			// run.
			return true;
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			position = position - more_geoupperson_lv.getHeaderViewsCount();

			final UserInfor userInfor = userInfors.get(position);
			// In transfer mode a confirmed tap sends the member back in the "user" extra and
			// closes; otherwise the member's profile opens.
			if (getIntent().getIntExtra("account", 0) == 1) {
				new UIAlertView().show("确定将组管理权转让给：", userInfor.Name + "(" + userInfor.Position + ")", "取消", "确定", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean isOk) {
						if (isOk) {
							Intent intent = new Intent();
							intent.putExtra("user", userInfor);
							setResult(0, intent);
							finish();
						}
					}
				}, MoreGroupChatPersonActivity.this);

			} else {
				startActivity(new Intent(MoreGroupChatPersonActivity.this, UserInforAcitvity.class).putExtra("User", userInfor));
			}
		}
	};
	private DragListView.onRefreshAndLoadMoreListener onAndLoadMoreListener = new DragListView.onRefreshAndLoadMoreListener() {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			// The current row count plus the hidden rows is used as the offset of the next page. For example, with 20
			// rows loaded, the next query starts at 20.
			initData(userInfors.size() + hiddenCount);
		}
	};

	public void initView() {
		more_geoupperson_lv = (DragListView) findViewById(R.id.more_geoupperson_lv);
		more_geoupperson_lv.setOnItemLongClickListener(onItemLongClickListener);
		more_geoupperson_lv.setOnItemClickListener(onItemClickListener);
		title_layout_leftRel = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		title_layout_leftRel.setOnClickListener(this);
		title_layout_title = (TextView) findViewById(R.id.title_layout_title);
		title_layout_rightRel = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		title_layout_rightRel.setOnClickListener(this);
		editText = (ClearEditText) findViewById(R.id.searchEdit);
		editText.setHintTextColor(getResources().getColor(R.color.hint_color));
		searchhide=(ImageView)findViewById(R.id.searchhide);
		Glide.with(QIhuaAPP.getInstance()).load(R.drawable.search_bar_icon_normal).into(searchhide);
		// The right title button leads to adding members in onClick. It is hidden in transfer
		// mode; otherwise it shows when there is no group, when the user manages the group, or
		// when GroupMode returns 1.
		if (getIntent().getIntExtra("account", 0) == 1) {
			title_layout_rightRel.setVisibility(View.GONE);
			title_layout_title.setText("转让组管理权");
		} else {
			title_layout_title.setText("成员信息");
			int isAdmin = 0;
			if (chatGroup != null) {
				isAdmin = mQihuaJni.IsGroupManager(chatGroup.GroupAccount, mQihuaJni.GetUserAccount());
			}
			if (chatGroup == null || isAdmin == 1) {
				title_layout_rightRel.setVisibility(View.VISIBLE);
			} else {
				int mode = mQihuaJni.GroupMode(chatGroup.GroupID);
				if (mode == 1) {
					title_layout_rightRel.setVisibility(View.VISIBLE);
				} else {
					title_layout_rightRel.setVisibility(View.GONE);
				}
			}
		
		}
		// Pull-to-refresh stays off and load-more starts on; initData switches load-more off once
		// every member is counted.
		more_geoupperson_lv.setRefreshableAndLoadMoreable(false, true);
		more_geoupperson_lv.setOnRefreshAndLoadMoreListener(onAndLoadMoreListener);
		adapter = new MorePersonAdapter(this);
		more_geoupperson_lv.setAdapter(adapter);
		initEdit();
	}


	private void initEdit() {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The whole current text is read from the field, so each change queries the full
				// search term.
				final String etkey = editText.getText().toString();//输入的文字
				final int seq = ++searchSeq;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The search starts at offset 0, so its result replaces the list with the
						// first page of matches.
						final ArrayList<UserInfor> searchUserDatas = dbSevice.searchChatGroupPerson(chatGroup.GroupID, chatGroup.UserAccount + "", 0, etkey);
						if (getIntent().getIntExtra("account", 0) == 1) {
							for (UserInfor userInfor : searchUserDatas) {
								if (userInfor.UserID == mQihuaJni.GetUserID()) {
									// Breaking right after the removal keeps the for-each loop
									// from stepping on after the list has changed.
									searchUserDatas.remove(userInfor);
									break;
								}
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A later keystroke has raised searchSeq, so this older result is
								// dropped; typing "ab" quickly gives seq 1 for "a" and seq 2 for
								// "ab", and a late result for seq 1 is ignored.
								if (seq != searchSeq) {
									return;
								}
								userInfors.clear();
								userInfors.addAll(searchUserDatas);
								adapter.notifyDataSetChanged();
							}
						});

					}
				}).start();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void initData(final int fromindex) {
		// The dialog is shown on the UI thread before the worker starts and is dismissed when the
		// page arrives.
		showLoadingDialog("请稍后...");
		// Loading from index 0 rebuilds the list, so earlier hidden rows no longer count toward
		// the offset.
		if (fromindex == 0) {
			hiddenCount = 0;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A count of 0 means "not fetched yet". The member count is read on every load from
				// index 0 and cached for later pages. A group that really has 0 members is queried again on every load.
				if (groupMemberCount == 0 || fromindex == 0) {
					groupMemberCount = dbSevice.GetChatGroupCount(chatGroup.GroupID);
				}

				// The current search text also filters paging, so loading more while searching
				// continues the filtered results.
				final String etkey = editText.getText().toString();//输入的文字
				final ArrayList<UserInfor> searchUserDatas = dbSevice.searchChatGroupPerson(chatGroup.GroupID, chatGroup.UserAccount + "", fromindex, etkey);
				// In transfer mode, the current user is removed from the fetched page and counted
				// in hiddenCount.
				boolean hidden = false;
				if (getIntent().getIntExtra("account", 0) == 1) {
					for (UserInfor userInfor : searchUserDatas) {
						if (userInfor.UserID == mQihuaJni.GetUserID()) {
							searchUserDatas.remove(userInfor);
							hidden = true;
							break;
						}
					}
				}
				final boolean selfHidden = hidden;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The adapter's list changes on the UI thread, with its notification.
						if (selfHidden) {
							hiddenCount++;
						}
						if (searchUserDatas.size() > 0) {
							userInfors.addAll(searchUserDatas);
						}
						adapter.notifyDataSetChanged();
						dismissDialog();
						// Ends the list's load-more state so the next load-more can be triggered.
						more_geoupperson_lv.completeLoadMore();
						// When the loaded rows plus the hidden rows equal the member count, load-more is switched off.
						// For example, with 25 members and 25 rows loaded, no further page is
						// requested. The toast is skipped for an empty group.
						if (userInfors.size() + hiddenCount == groupMemberCount) {
							if (groupMemberCount != 0) {
								showToast("已显示全部内容");
							}
							more_geoupperson_lv.setRefreshableAndLoadMoreable(false, false);
						}
					}
				});

			}
		}).start();
	}

	/**
	 * Renders userInfors rows; getItem returns the position rather than a user, so the click
	 * handlers index userInfors directly.
	 */
	public class MorePersonAdapter extends BaseAdapter {
		private MoreGroupChatPersonActivity mContextActivity;

		public MorePersonAdapter(MoreGroupChatPersonActivity mContextActivity) {
			this.mContextActivity = mContextActivity;
		}

		@Override
		public int getCount() {
			return userInfors.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView hand_Img;
			TextView person_Name, person_post, person_profession;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its views cached in the tag; recycled rows reuse the
			// cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContextActivity).inflate(R.layout.more_groupperson_item_layout, null);
				holder.hand_Img = (ImageView) convertView.findViewById(R.id.groupperson_headimg);
				holder.person_Name = (TextView) convertView.findViewById(R.id.person_name);
				holder.person_profession = (TextView) convertView.findViewById(R.id.person_profession);
				holder.person_post = (TextView) convertView.findViewById(R.id.person_post);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With an icon path, the URL is the server prefix for that path followed by the path
			// itself, drawn as a circle with the default icon as placeholder; without one, the
			// default icon is drawn.
			if (userInfors.get(position).user_icon != null) {
				Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfors.get(position).user_icon) + userInfors.get(position).user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.hand_Img);
			} else {
				Glide.with(QIhuaAPP.getInstance()).load(R.drawable.moren_icon).into(holder.hand_Img);
			}

			holder.person_Name.setText(userInfors.get(position).Name);
			// The department text is looked up in the database each time a row is bound.
			holder.person_profession.setText(dbSevice.getUserDeptStrAll(userInfors.get(position).UserID));
			// A null position shows empty text instead of the string "null" that concatenation
			// would give.
			if (userInfors.get(position).Position != null) {
				holder.person_post.setText(userInfors.get(position).Position + "");
			} else {
				holder.person_post.setText("");
			}
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.title_layout_leftRel:
				finish();
				break;
			case R.id.title_layout_rightRel:
				// Opens the add-member view for this group with its account and name.
				showChatGroupAddMemberView(this, 2, chatGroup.GroupAccount, chatGroup.Groupname);
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			ArrayList<UserInfor> selecteduser = new ArrayList<>();
			// The selection is copied out of ChooseHelper.allSelectedUser before it is read.
			selecteduser.addAll(ChooseHelper.allSelectedUser);
			if (selecteduser.size() == 0) {
				showToast("请选择人员");
				return;
			}
			// Accounts are joined with commas; accounts a, b and c give "a,b,c".
			String Accounts = "";
			for (int j = 0; j < selecteduser.size(); j++) {
				if (Accounts.equals("")) {
					Accounts = selecteduser.get(j).Account;
				} else {
					Accounts = Accounts + "," + selecteduser.get(j).Account;
				}
			}
			mQihuaJni.GroupAddUser(chatGroup.GroupAccount + "", Accounts + "");
			// This dialog is dismissed when the 200205 reply arrives in HanderRecvMsg.
			showLoadingDialog("添加中...");
		}
	}

	//网络请求回调
	@Override
	public void HanderRecvMsg(int msgType, int error, int from, String json1, String json2, String json3) {
		super.HanderRecvMsg(msgType, error, from, json1, json2, json3);
		switch (msgType) {
			// Error 0 means success, error 1 a failed server connection, and any other value a
			// failed add.
			case 200205:
				//添加群成员
				dismissDialog();
				if (error == 0) {
					ConUtil.showToast(MoreGroupChatPersonActivity.this, "添加成功");
					// Load-more is switched back on because an earlier full load may have switched
					// it off and the group has now grown.
					more_geoupperson_lv.setRefreshableAndLoadMoreable(false, true);
					// The list is cleared before initData(0) because initData appends to it.
					userInfors.clear();
					adapter.notifyDataSetChanged();
					initData(0);
				} else if (error == 1) {
					ConUtil.showToast(MoreGroupChatPersonActivity.this, "连接服务器失败，请检查网络");
				} else {
					ConUtil.showToast(MoreGroupChatPersonActivity.this, "添加用户失败");
				}

				break;
			case 200206:
				//删除群成员
				if (error == 0) {
					more_geoupperson_lv.setRefreshableAndLoadMoreable(false, true);
					userInfors.clear();
					adapter.notifyDataSetChanged();
					initData(0);
				} else if (error == 1) {
					ConUtil.showToast(MoreGroupChatPersonActivity.this, "连接服务器失败，请检查网络");
				} else {
					ConUtil.showToast(MoreGroupChatPersonActivity.this, "删除用户失败");
				}
				break;
		}

	}
}
