/*
 * Runs a screen for picking people from up to three tabs in a ViewPager: organization, contacts
 * and team. While the search box holds text, a search result list replaces the tabs.
 * choose_people_type decides which tab fragments are built, ChooseHelper combines what they hold,
 * and notifyChosenChange passes each selection change on to the other fragments so they stay in
 * step. The confirm button gathers the selection on a worker thread and removes people that
 * ChooseFilterHelper flags. It then calls btnYesClicked, which does nothing here, like several
 * other overridable hooks whose results are fixed here.
 */
package com.ixvivik.qihua.components.choose;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.components.choose.adapter.ChooseOrganizeSearchAdapter;
import com.ixvivik.qihua.components.choose.fragment.ChooseContactFragment;
import com.ixvivik.qihua.components.choose.fragment.ChooseOrganizeFragment;
import com.ixvivik.qihua.components.choose.fragment.ChooseTeamFragment;
import com.ixvivik.qihua.components.choose.manager.ChooseFilterHelper;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;
import java.util.Set;

public class ChoosePeopleActivity extends BaseActivity implements View.OnClickListener,OnChooseListener {
	private RelativeLayout titleleft;
	private TextView titlecontext;

	private LinearLayout choose_title_bar;
	protected  RelativeLayout choose_ll_zuzhi,choose_ll_contacts,choose_ll_zu;
	protected  TextView choose_tv_zuzhi,choose_tv_contacts;
	private TextView choose_BtnYes,choose_hlist;
	protected TextView tv_zu;
	public ClearEditText editText;
	private ViewPager viewpager;
	/**
	 * Read once by initData to pick the tabs and build filterHelper, and later by
	 * isShowNoLoginUser, so it must already hold its final value when onCreate runs.
	 */
	public int choose_people_type = 0;

	private ChooseFilterHelper filterHelper;
	private ListView searchlistview;
	private ArrayList<Fragment> fragments=new ArrayList<Fragment>();
	
	/**
	 * Taken from the launching intent, so either list is null when the extra is missing;
	 * isInAlreadyChosenUser checks for that.
	 */
	private ArrayList<String> alreadyChosenUsers, alreadyChosenContact;
	protected ArrayList<UserInfor> selectedArray = new ArrayList<UserInfor>();
	public String fromType;
	/**
	 * Filled once from the getTempDisableUserIds hook and handed to the organize and team
	 * fragments and to the manager screen.
	 */
	private ArrayList<String> tempDisableUserIds=new ArrayList<String>();

  private ChooseContactFragment contactFragment;
  private ChooseOrganizeFragment organizeFragment;
  private ChooseTeamFragment teamFragment;
  private ChooseOrganizeSearchAdapter searchAdapter;
  private ChooseHelper chooseHelper;

  public Integer maxSelectedUser=0;  // 最大可选数，当maxSelectedUser>0时有效
  @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_people);
    // Registers this activity through a static call on ChooseHelper; onDestroy unregisters it
    // again.
    ChooseHelper.registerOnChooseListener(this);
    sethideInputOnTouchOutside(true);
		initView();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Must run after initView because it configures the views that initView looked up.
		initData();
	}

	private void initView()
	{
		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		editText = (ClearEditText)findViewById(R.id.search_choose);
		searchlistview = (ListView)findViewById(R.id.searchlistview);
		choose_title_bar = (LinearLayout)findViewById(R.id.choose_title_bar);
		choose_ll_zuzhi = (RelativeLayout) findViewById(R.id.choose_ll_zuzhi);
		choose_ll_contacts = (RelativeLayout) findViewById(R.id.choose_ll_contacts);
		choose_ll_zu = (RelativeLayout) findViewById(R.id.choose_ll_zu);
		choose_tv_zuzhi = (TextView) findViewById(R.id.choose_tv_zuzhi);
		choose_tv_contacts = (TextView) findViewById(R.id.choose_tv_contacts);
		tv_zu = (TextView) findViewById(R.id.tv_zu);
		viewpager = (ViewPager)findViewById(R.id.choose_viewPage);
		choose_hlist=(TextView)findViewById(R.id.choose_hlist);
		choose_BtnYes=(TextView)findViewById(R.id.choose_BtnYes);
		choose_BtnYes.setOnClickListener(this);
		initEdit();
	}
	
	private void initEdit()
	{
		editText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count)
			{
				// toString never returns null, so only the length check decides: any text shows
				// the search list and hides the tab bar and pager.
				if (editText.getText().toString() != null && editText.getText().toString().length() >= 1)
				{
					searchlistview.setVisibility(View.VISIBLE);
					choose_title_bar.setVisibility(View.GONE);
					searchlistview.setVisibility(View.VISIBLE);
					viewpager.setVisibility(View.GONE);
					// Captured so the result can be checked against the box text once the
					// background query finishes.
					final String keyword=editText.getText().toString();
					new Thread(new Runnable() {
					@Override
					public void run()
					{
						// Queries on a worker thread; the flag passed is the negation of
						// isShowNoLoginUser, so types 2 and 4 pass true.
						final ArrayList<UserInfor> finalSearchResults = !TextUtils.isEmpty(keyword)? dbSevice.getFIndUserInfor(keyword, (isShowNoLoginUser()?false:true)):null;
						// Read on the worker thread so the adapter can mark people who are already
						// chosen in the organization tab.
						final Set<String> userIds=organizeFragment.getChosenUser();

						searchlistview.post(new Runnable() {
							@Override
							public void run()
							{
								// Drops stale results: if the user types "ab" and then "abc",
								// results for "ab" that arrive late are ignored.
								if (!keyword.equals(editText.getText().toString()))
									return;
								searchAdapter.setUserIds(userIds);
								searchAdapter.setSearchResults(finalSearchResults);
							}
						});
					}
					}).start();
				}
				else
				{
					// Empty text clears the results and restores the tab bar and pager.
					searchAdapter.clearSearchResults();
					viewpager.setVisibility(View.VISIBLE);
					choose_title_bar.setVisibility(View.VISIBLE);
					searchAdapter.notifyDataSetChanged();
					searchlistview.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{

			}
		});
	}

	private void initData()
	{
		// getTempDisableUserIds returns null here, so nothing is added unless a subclass overrides
		// it.
		if(getTempDisableUserIds() != null)
			tempDisableUserIds.addAll(getTempDisableUserIds());

		alreadyChosenUsers = getIntent().getStringArrayListExtra("organize_allReadyChoosed_users");
		alreadyChosenContact = getIntent().getStringArrayListExtra("person_allReadyChoosed_contacts");
		fromType = getIntent().getStringExtra("fromType");

		titlecontext.setText("选择联系人");
		filterHelper = new ChooseFilterHelper(this, this, mQihuaJni,choose_people_type,fromType);
		fragments.clear();
		organizeFragment=ChooseOrganizeFragment.newInstance(alreadyChosenUsers,tempDisableUserIds);
		contactFragment=ChooseContactFragment.newInstance(alreadyChosenContact);
		teamFragment=ChooseTeamFragment.newInstance(alreadyChosenUsers,alreadyChosenContact, tempDisableUserIds);
		chooseHelper=new ChooseHelper(organizeFragment,contactFragment,teamFragment);

		searchAdapter = new ChooseOrganizeSearchAdapter(ChoosePeopleActivity.this, organizeFragment);
		searchlistview.setAdapter(searchAdapter);

		// The adapter gets the fragments list before the switch below fills it, and the pager
		// receives the adapter only after the switch.
		FragmentViewPagerAdapter viewPageAdpater=new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
		// Types 0 and 1 show all three tabs. Type 2 shows only organization and hides every tab
		// button. Type 3 drops the team tab. Type 4 drops contacts and adds team only when
		// showGroupFragment is true. Any other value adds no fragment.
		switch (choose_people_type) {
		case 0:
			fragments.add(organizeFragment);
			fragments.add(contactFragment);
			fragments.add(teamFragment);
			viewpager.setOffscreenPageLimit(4);
			break;
		case 1:
			fragments.add(organizeFragment);
			fragments.add(contactFragment);
			fragments.add(teamFragment);
			viewpager.setOffscreenPageLimit(4);
			break;
		case 2:
			fragments.add(organizeFragment);
			viewpager.setOffscreenPageLimit(2);
			choose_ll_zuzhi.setVisibility(View.GONE);
			choose_ll_contacts.setVisibility(View.GONE);
			choose_ll_zu.setVisibility(View.GONE);

			break;
		case 3:
			fragments.add(organizeFragment);
			fragments.add(contactFragment);
			choose_ll_zu.setVisibility(View.GONE);
			viewpager.setOffscreenPageLimit(3);
			break;
		case 4:
			fragments.add(organizeFragment);
			if(showGroupFragment())
				fragments.add(teamFragment);
			else{
				choose_ll_zuzhi.setVisibility(View.GONE);
				choose_ll_zu.setVisibility(View.GONE);
			}
			viewpager.setOffscreenPageLimit(3);
			choose_ll_contacts.setVisibility(View.GONE);
			break;
		}
		viewpager.setAdapter(viewPageAdpater);
		// Starting styles are the same as page 0 in onPageSelectedPosition, since the pager opens
		// on the first page.
		choose_ll_zuzhi .setBackgroundResource(R.drawable.corners_bgleft);
		choose_ll_contacts.setBackgroundResource(R.drawable.corners_bg_middler1);
		choose_ll_zu. setBackgroundResource(R.drawable.corners_bgright1);
		choose_tv_zuzhi.setTextColor(getResources().getColor(R.color.white));
		choose_tv_contacts.setTextColor(getResources().getColor(R.color.qihua_blue_style));
		tv_zu.setTextColor(getResources().getColor(R.color.qihua_blue_style));
		choose_hlist.setText("已选择： ");
		chooseViewPage();
		choose_ll_zuzhi.setOnClickListener(this);
		choose_ll_contacts.setOnClickListener(this);
		choose_ll_zu.setOnClickListener(this);
		titleleft.setOnClickListener(this);
		choose_hlist.setOnClickListener(this);
	}

	private void chooseViewPage()
	{
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				onPageSelectedPosition(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
	}

	/**
	 * Highlights the button for the selected page with a white label and filled background, and
	 * shows the others in blue. Positions other than 0 to 2 leave the styles unchanged.
	 */
	protected void onPageSelectedPosition(int position) {
		switch (position) {
			case 0:
				choose_ll_zuzhi .setBackgroundResource(R.drawable.corners_bgleft);
				choose_ll_contacts.setBackgroundResource(R.drawable.corners_bg_middler1);
				choose_ll_zu. setBackgroundResource(R.drawable.corners_bgright1);
				choose_tv_zuzhi.setTextColor(getResources().getColor(R.color.white));
				choose_tv_contacts.setTextColor(getResources().getColor(R.color.qihua_blue_style));
				tv_zu.setTextColor(getResources().getColor(R.color.qihua_blue_style));
				break;
			case 1:
				choose_ll_zuzhi .setBackgroundResource(R.drawable.corners_bgleft1);
				choose_ll_contacts.setBackgroundResource(R.drawable.corners_bg_middler);
				choose_ll_zu. setBackgroundResource(R.drawable.corners_bgright1);
				choose_tv_zuzhi.setTextColor(getResources().getColor(R.color.qihua_blue_style));
				choose_tv_contacts.setTextColor(getResources().getColor(R.color.white));
				tv_zu.setTextColor(getResources().getColor(R.color.qihua_blue_style));
				break;
			case 2:
				choose_ll_zuzhi .setBackgroundResource(R.drawable.corners_bgleft1);
				choose_ll_contacts.setBackgroundResource(R.drawable.corners_bg_middler1);
				choose_ll_zu. setBackgroundResource(R.drawable.corners_bgright);
				choose_tv_zuzhi.setTextColor(getResources().getColor(R.color.qihua_blue_style));
				choose_tv_contacts.setTextColor(getResources().getColor(R.color.qihua_blue_style));
				tv_zu.setTextColor(getResources().getColor(R.color.white));
				break;
		}

	}


	@Override
	public void onClick(View v) {

		switch (v.getId())
		{
			case R.id.title_layout_leftRel:
				finish();
			break;
			case R.id.choose_ll_contacts:
				// Buttons map to fixed pager positions: organization 0, contacts 1, team 2.
				viewpager.setCurrentItem(1,false);
				break;
			case R.id.choose_ll_zuzhi:
				viewpager.setCurrentItem(0,false);
				break;
			case R.id.choose_ll_zu:
				viewpager.setCurrentItem(2,false);
				break;
			case R.id.choose_BtnYes:
				bottomBtnClick();
			break;
			case R.id.choose_hlist:
				switchToManager();
				break;
		}
	}

	private void switchToManager(){
		Intent intent=new Intent(this, ChoosePeopleManagerActivity.class);
		chooseHelper.getOrganizeSize();
		chooseHelper.getContactAccount();

		// Passes the current selection from each fragment, plus the initial and disabled id lists,
		// to the manager screen.
		intent.putExtra("organizeUsers", chooseHelper.getOrganizeAccount());
		intent.putExtra("contacts", chooseHelper.getContactAccount());
		intent.putExtra("teamContacts", chooseHelper.getTeamAccount());

		intent.putExtra("chosen_users", alreadyChosenUsers);
		intent.putExtra("chosen_contact", this.alreadyChosenContact);
		intent.putExtra("temp_disable_users",tempDisableUserIds);
		startActivity(intent);
	}

	private void bottomBtnClick() {

		// The dialog stays up while setSelectedArray runs on a worker thread. It is dismissed on
		// the UI thread, and btnYesClicked runs only when the filter helper shows no dialog of its
		// own.
		showLoadingDialog("请稍后...");
		new Thread() {
			@Override
			public void run() {
				setSelectedArray();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						if (!filterHelper.showFilterDialog()) {
							btnYesClicked();
						}
					}
				});
			}
		}.start();


	}

	// 所有选择的,并且去除被过滤的人
	private void setSelectedArray() {
		// Both lists are cleared first so pressing confirm again does not add people a second
		// time.
		selectedArray.clear();
		filterHelper.clearFilterUsers();
		selectedArray.addAll(chooseHelper.getSelectedUsers());

		for (UserInfor userInfo : selectedArray) {
			// Only people whose isInCompany is 0 are checked; the return value is ignored because
			// the removal below reads getFilterUsers.
			if (userInfo.isInCompany == 0) {
				filterHelper.isNeedFilter(userInfo);
			}
		}
		// Removal relies on UserInfor equality to match the flagged people.
		selectedArray.removeAll(filterHelper.getFilterUsers());
	}


	/**
	 * Called on the UI thread once selectedArray holds the filtered selection; it does nothing
	 * here.
	 */
	@Override
	public void btnYesClicked()
	{
	}

	@Override
	public boolean calculateDisableUser()
	{
		return true;
	}

	@Override
	public int getAlreadyChosenNodeType()
	{
		return 1;
	}

	/**
	 * Compares the id as text, so mid 42 matches the string "42".
	 */
	public boolean isInAlreadyChosenUser(int mid)
	{
		return alreadyChosenUsers != null && alreadyChosenUsers.contains(mid+"");
	}

	@Override
	public boolean isAllowChooseContact()
	{
		return true;
	}

	public ArrayList<String> getTempDisableUserIds()
	{
		return null;
	}


  @Override
  public boolean showGroupFragment(){
    return true;
  }

  @Override
  public boolean isSetMaxChosenSize() {
    return maxSelectedUser>0;
  }

  /** 已选择的变化通知*/
  @Override
  public void notifyChosenChange(ArrayList<String> node,boolean ischosen,ChooseChangeType changeType){
    // A null or empty id list is ignored.
    if(node==null||node.size()==0) return;
		switch (changeType){
			// Organization and contact changes are copied into the team tab, with 0 marking
			// organization and 1 marking contacts. Fragments that are not added, such as team in
			// type 2, are skipped.
			case CHOOSE_CHANGE_TYPE_ORGANIZE:
			case CHOOSE_CHANGE_TYPE_CONTACT:
				if(teamFragment!=null&&teamFragment.isAdded()){
					teamFragment.notifyTeamChosenChange(node, ischosen, changeType == ChooseChangeType.CHOOSE_CHANGE_TYPE_ORGANIZE ? 0 : 1);
				}
				break;
			// Team tab changes go back to the tab the ids came from: users to organization,
			// contacts to contacts.
			case CHOOSE_CHANGE_TYPE_TEAM_USER:
				if(organizeFragment!=null&&organizeFragment.isAdded()){
					organizeFragment.notifyOrganizeChosenChange(node, ischosen);
				}
				break;
			case CHOOSE_CHANGE_TYPE_TEAM_CONTACT:
				if(contactFragment!=null&&contactFragment.isAdded()){
					contactFragment.notifyContactChosenChange(node, ischosen);
				}
				break;
			case CHOOSE_CHANGE_TYPE_MANAGER_USER:
				// Manager ids have the form "<organize id>-user-<team id>", so "12-user-34" sends
				// "12" to the organization tab and "34" to the team tab. An id without the
				// separator throws at index 1.
				ArrayList<String> temOrganize=new ArrayList<String>();
				ArrayList<String> teamUser=new ArrayList<String>();
				for(String id:node){
					temOrganize.add(id.split("-user-")[0]);
					teamUser.add(id.split("-user-")[1]);
				}
				if(teamFragment!=null&&teamFragment.isAdded()){
					teamFragment.notifyTeamChosenChange(teamUser, ischosen, 0);
				}

				if(organizeFragment!=null&&organizeFragment.isAdded()){
					organizeFragment.notifyOrganizeChosenChange(temOrganize, ischosen);
				}
        // Only changes made on the manager screen refresh the chosen count label here.
        setChosenUserCountLabel();
				break;
			case CHOOSE_CHANGE_TYPE_MANAGER_CONTACT:
				if(teamFragment!=null&&teamFragment.isAdded()){
					teamFragment.notifyTeamChosenChange(node, ischosen, 1);
				}

				if(contactFragment!=null&&contactFragment.isAdded()){
					contactFragment.notifyContactChosenChange(node, ischosen);
				}
        setChosenUserCountLabel();
				break;
		}


  }

  @Override
  public boolean isShowNoLoginUser(){
    // Types 2 and 4 hide users who have not logged in; every other type shows them.
    return choose_people_type!=2&&choose_people_type!=4;
  }

  @Override
  public void setChosenUserCountLabel(){
    // Chosen nodes are rebuilt before the label is read so it reflects the latest changes.
    chooseHelper.initChosenNodes();
    String chooseStr=chooseHelper.getChosenCountLabel();
    choose_hlist.setText(chooseStr);
	}

  @Override
  public boolean outOfMaxChosenSize(int additionCount){
    chooseHelper.initChosenNodes();
    int alreadyChosen=chooseHelper.getAlreadyChosenUserCount();
    // With maxSelectedUser 5, 4 already chosen and 2 added, 6 is greater than 5, so this returns
    // true. When maxSelectedUser is 0, any positive addition returns true, so the limit applies
    // only when isSetMaxChosenSize is true.
    if(alreadyChosen+additionCount>maxSelectedUser){
      return true;
    }else{
      return false;
    }
  }

  @Override
  public boolean isUserAllowToChoose(UserInfor userInfo) {
    return filterHelper.isAllowedToChoosed(userInfo);
  }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static listener that onCreate registered.
		ChooseHelper.unregisterOnChooseListener();
	}
}
