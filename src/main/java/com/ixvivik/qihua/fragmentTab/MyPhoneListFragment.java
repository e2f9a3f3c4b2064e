/*
 * Shows the contacts tab. A ViewPager holds child fragments for the organisation, surnames, an
 * optional personal address book and recent calls. A search box swaps the pager for a result list,
 * which a background thread fills from database lookups. Which tabs appear depends on
 * Save.getPersonAddressState, and a local broadcast rebuilds them when that setting changes. The
 * host activity must implement OnOrganizeFragmentSelectedListener and is told whether the first
 * tab is showing. The fragments and tabNames lists are read side by side by the pager adapter, so
 * they must always have the same order and length.
 */
package com.ixvivik.qihua.fragmentTab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.contacts.CallRecord.CallRecordFragment;
import com.ixvivik.qihua.contacts.ContactPageChangeListener;
import com.ixvivik.qihua.contacts.MyPhotosFragment;
import com.ixvivik.qihua.contacts.WorkGroupFragment;
import com.ixvivik.qihua.contacts.names.NamesFragment;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.ChatGroupView;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DialogList;
import com.ixvivik.qihua.view.DialogOnitem;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MakeCallPopupWindow;
import com.viewpagerindicator.TabPageIndicator2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @Function: 显示电话
 */
public class MyPhoneListFragment extends BaseFragment implements View.OnClickListener {

    private ClearEditText editText;
    private ImageView searchhide;
    private TabPageIndicator2 indicator;
    private ViewPager pager;
    private SlecetAdapter seachAdapter;
    private ListView searchlistview;
    private View line;
    private UserInfor userInfor;
    private NamesFragment namesFragment;
    /**
     * Reused across tab rebuilds and left public so other code can reach the organisation page
     * directly.
     */
    public WorkGroupFragment workGroupFragment;
    private CallRecordFragment callRecordFragment;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    /**
     * Page fragments in tab order. Index i here must be the page titled by tabNames index i.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Tab titles. The adapter takes its page count from this list, not from fragments.
     */
    private ArrayList<String> tabNames = new ArrayList<String>();
    private FragmentStatePagerAdapter adapter;
    private MakeCallPopupWindow makeCallPopupWindow;
    private MyPhotosFragment myPhotos;
    /**
     * Last page index reported by the pager's page-change listener.
     */
    public int selectindex = 0;
    private ImageView mImageView;

    /**
     * Mixed list of UserInfor and ChatGroup rows for the search list. It is only changed inside
     * the runnable posted to the list view, so the UI thread is the only writer.
     */
    private ArrayList<Object> searchResults = new ArrayList<Object>();

    /**
     * Fails fast with a ClassCastException if the host activity does not implement the selection
     * callback, because the page listener calls mListener unconditionally.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnOrganizeFragmentSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnOrganizeFragmentSelectedListener");
        }
    }

    /**
     * Unregisters any earlier receiver before making a new one, so a repeated onCreateView does
     * not leave two receivers that both rebuild the tabs on one broadcast.
     */
    private void registerReceiver() {
        if (broadcastManager != null && mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Only this action rebuilds the tabs. It is registered with the local manager, so
                // only senders in the same process can reach it.
                if ("com.ixvivik.qihua.action.ACTION_REFRESH_CONTACT_FRAGMENT".equals(
                        intent.getAction())) {
                    updateFragmentTab();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.ixvivik.qihua.action.ACTION_REFRESH_CONTACT_FRAGMENT");
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Rebuilds the tab strip after the personal address book setting changes. It does nothing once
     * the fragment has no activity or is detached.
     */
    public void updateFragmentTab() {
        if (getActivity() == null || this.isDetached()) {
            return;
        }
        // A true result means the personal tab was already present, so titles, adapter and
        // indicator are left as they are.
        if (updateContactFragment()) return;
        initChildTitle();
        // Because getItemPosition returns POSITION_NONE, this notify makes the pager recreate
        // every page against the new lists.
        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
        // Re-sends the selection callback to the page now shown, because the indices may have
        // moved when a tab was inserted or removed.
        pageSelected(pager.getCurrentItem());
    }

    /**
     * Keeps the fragments list in step with the setting. With the setting on, myPhotos is inserted
     * at index 2, between surnames and recent calls, matching the title order in initChildTitle.
     * With it off, myPhotos is taken out of the list if it is added.
     */
    private boolean updateContactFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (Save.getPersonAddressState(getActivity())) {
            // The personal page is already present, which tells the caller that nothing changed.
            if (fragments.contains(myPhotos)) return true;
            fragments.add(2, myPhotos);
        } else {
            if (myPhotos != null && myPhotos.isAdded()) {
                fragments.remove(myPhotos);
                fragmentTransaction.remove(myPhotos);
            }
        }
        return false;
    }

    /**
     * Builds both lists before the adapter is created, because the adapter reads them at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        makeCallPopupWindow = new MakeCallPopupWindow(getActivity(), mQihuaJni);
        View view = inflater.inflate(R.layout.qihuamyphone_layout, container,
                false);
        searchlistview = (ListView) view.findViewById(R.id.searchlistview);
        editText = (ClearEditText) view.findViewById(R.id.searchEdit);
        editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        searchhide = (ImageView) view.findViewById(R.id.searchhide);
        initChildTitle();
        initChildFragment();
        adapter = new TabPageIndicatorAdapter(getChildFragmentManager());
        pager = (ViewPager) view.findViewById(R.id.pager);
        line = view.findViewById(R.id.line);
        // A limit of 5 is more than the four possible pages, so every page stays alive while
        // switching tabs.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(adapter);

        indicator = (TabPageIndicator2) view.findViewById(R.id.indicator);

        indicator.setViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectindex = position;
                // Tells the host whether the organisation tab, always at index 0, is now shown.
                mListener.onArticleSelected(position == 0);
                pageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Restores the tab saved by onSaveInstanceState under the same key.
        if (savedInstanceState != null) {
            int index = savedInstanceState.getInt("viewpagerpos", 0);
            pager.setCurrentItem(index);
        }
        registerReceiver();
        return view;
    }

    /**
     * Asks the page at index to refresh itself. A page that is not a ContactPageChangeListener, or
     * an index past the list end, raises an exception that is printed and ignored.
     */
    private void pageSelected(int index) {
        try {
            ((ContactPageChangeListener) fragments.get(index)).onPageSelected();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs the reflective noteStateNotSaved call before saving the pager position.
        invokeFragmentManagerNoteStateNotSaved();
        outState.putInt("viewpagerpos", pager.getCurrentItem());
    }

    /**
     * Simple class names that end the superclass walk below.
     */
    private String[] activityClassName={"Activity","FragmentActivity"};
    /**
     * Cached after the first successful lookup, so later saves call the method without reflection.
     */
    private Object fragmentMgr;
    private Method noteStateNotSavedMethod;
    // Calls noteStateNotSaved() on the fragment manager via reflection
    private void invokeFragmentManagerNoteStateNotSaved() {
        // Skips the whole call below API level 11.
        if (Build.VERSION.SDK_INT < 11) return;
        try {
            if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                noteStateNotSavedMethod.invoke(fragmentMgr);
                return;
            }
            // Climbs from this class's superclass upward. The loop has no other exit, so reaching
            // a null superclass raises an exception that the empty catch below absorbs, and
            // nothing is invoked.
            Class<?> clazz = getClass();
            for (; ; ) {
                clazz = clazz.getSuperclass();
                if (activityClassName[0].equals(clazz.getSimpleName()) || activityClassName[1].equals(clazz.getSimpleName()))
                    break;
            }
            // Reads the mFragments field of the matched class from this object and looks up
            // noteStateNotSaved on the runtime class of its value.
            Field fragmentMgrField = prepareField(clazz, "mFragments");
            if (fragmentMgrField != null) {
                fragmentMgr = fragmentMgrField.get(this);
                noteStateNotSavedMethod = getDeclaredMethod(fragmentMgr, "noteStateNotSaved");
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod.invoke(fragmentMgr);
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * Returns the named field declared directly on clazz, made accessible. A null class, or a
     * field not declared on that exact class, ends in NoSuchFieldException for the caller to
     * handle.
     */
    private Field prepareField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        if (clazz == null) {
            throw new NoSuchFieldException();
        }
        try {
            Field declaredField = clazz.getDeclaredField(fieldName);
            declaredField.setAccessible(true);
            return declaredField;
        } finally {
            clazz.getSuperclass();
        }
    }
    /**
     * Searches from the object's runtime class up to, but not including, Object. It returns the
     * first declared method with a matching name and parameter list, or null when none is found.
     * Lookup failures on each level are ignored.
     */
    private Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz
                .getSuperclass()) {
            try {
                return clazz.getDeclaredMethod(methodName, parameterTypes);
            } catch (Exception e) {
                //Method不在当前类定义,继续向上转型
            }
        }
        return null;
    }

    /**
     * Title order must match initChildFragment. With the setting on there are four titles
     * (organisation, surnames, personal, recent); with it off there are three.
     */
    private void initChildTitle() {
        tabNames.clear();
        tabNames.add("组织");
        tabNames.add("百家姓");
        if (Save.getPersonAddressState(getActivity()))
            tabNames.add("个人通讯录");
        tabNames.add("最近联系人");
    }

    /**
     * Creates each child fragment only once and reuses it afterwards, then refills the list in the
     * same order as the titles, adding myPhotos only when the setting is on.
     */
    private void initChildFragment() {
        fragments.clear();
        if (null == workGroupFragment) {
            workGroupFragment = new WorkGroupFragment();
        }
        if (namesFragment == null) {
            namesFragment = new NamesFragment();
        }
        if (myPhotos == null) {
            myPhotos = new MyPhotosFragment();
        }
        if (callRecordFragment == null) {
            callRecordFragment = new CallRecordFragment();
        }
        fragments.add(workGroupFragment);
        fragments.add(namesFragment);
        if (Save.getPersonAddressState(getActivity()))
            fragments.add(myPhotos);
        fragments.add(callRecordFragment);
    }

    /**
     * Serves pages from fragments and titles from tabNames. A length mismatch between them would
     * make getItem index past the fragments list.
     */
    class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames.get(position);
        }

        @Override
        public int getCount() {
            return tabNames.size();
        }

        /**
         * Reports every page as changed, so notifyDataSetChanged drops and recreates them all.
         * This is how an inserted or removed personal tab shows up.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }


    /**
     * Implemented by the host activity. isOrganize is true only for page 0.
     */
    public interface OnOrganizeFragmentSelectedListener {
        public void onArticleSelected(boolean isOrganize);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Installs the text watcher and then the search adapter. Both rely on views found in
        // onCreateView.
        initEdit();
        seachAdapter = new SlecetAdapter();
        searchlistview.setAdapter(seachAdapter);
    }

    @Override
    public void onResume() {
        // Sets the first-check flag the first time the fragment resumes.
        if (!Save.getCheckFirst(getActivity())) {
            Save.PutCheckFirst(getActivity());
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the text runs the watcher's empty branch, so the pager is visible again and the
        // search results are cleared when the user returns.
        editText.setText("");
    }

    private OnOrganizeFragmentSelectedListener mListener;

    /**
     * The call icon's tag is the row's UserInfor, set in getView. Personal contacts (isInCompany
     * 1) are dialled directly; others get the call popup. The contact is kept in the userInfor
     * field for callPersonal to read.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgCall:
                userInfor = (UserInfor) view.getTag();
                if (userInfor.isInCompany==1) {
                    callPersonal(view);
                } else {
                    makeCallPopupWindow.showMakeCallPopup(view, userInfor);
                }
                break;
        }
    }

    /**
     * Splits Phone1 on commas. One number dials at once with ACTION_CALL. Several numbers open a
     * list whose first entry is the contact's name; for example, "111,222" gives the list [Name,
     * 111, 222]. A Phone1 made only of commas splits into no elements, and nothing is dialled.
     */
    @SuppressLint("NewApi")
    public void callPersonal(View view) {
        final String[] nums = userInfor.Phone1.split(",");
        if (nums.length == 1) {
            Uri uri = Uri.parse("tel:" + nums[0]);
            Intent intent = new Intent(Intent.ACTION_CALL, uri);
            startActivity(intent);
        } else if (nums.length > 1) {
            String[] strings = new String[nums.length + 1];
            strings[0] = (userInfor.Name);
            int index = 0;
            for (String s : nums) {
                strings[++index] = s;
            }
            new DialogList(getActivity(), true, null, strings,
                    new DialogOnitem() {
                        @Override
                        public void onItemClickListener(int which) {
                            Uri uri = Uri.parse("tel:" + nums[which]);
                            Intent intent = new Intent(Intent.ACTION_CALL, uri);
                            startActivity(intent);
                        }
                    }).create();
        }
    }

    /**
     * Switches between tab mode and search mode on each keystroke.
     */
    private void initEdit() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (editText.getText().toString() != null
                        && editText.getText().toString().length() >= 1) {
                    line.setVisibility(View.GONE);
                    pager.setVisibility(View.GONE);
                    indicator.setVisibility(View.GONE);
                    searchlistview.setVisibility(View.VISIBLE);
                    // Snapshot of the query that this background search answers.
                    final String s1 = editText.getText().toString();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Both database lookups run off the UI thread. Their results are
                            // handed back through post so that searchResults and the adapter are
                            // touched only on the UI thread.
                            final ArrayList tempGroupList = mdbSevice.getFIndUserInfor(s1);
                            final ArrayList userContactList = mdbSevice.findUserContact(s1);
                            searchlistview.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Drops results whose query no longer matches the box, so a
                                    // slow search for an earlier keystroke cannot overwrite newer
                                    // results.
                                    if (!editText.getText().toString().equals(s1)) {
                                        return;
                                    }
                                    searchResults.clear();
                                    searchResults.addAll(tempGroupList);
                                    // Personal contacts are appended after the organisation
                                    // matches, and only when the setting is on. That order is what
                                    // the section headers in the adapter expect.
                                    if (Save.getPersonAddressState(getActivity()))
                                        searchResults.addAll(userContactList);
                                    seachAdapter.setMatchStr(s1);
                                    // The chat group count is passed as 0, so the ChatGroup header
                                    // test in getView only fires at position 0.
                                    seachAdapter.setSize(tempGroupList.size(), userContactList.size(), 0);
                                    seachAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }).start();

                } else {
                    // Empty text: clears the results and brings back the pager, tab strip and
                    // divider.
                    searchResults.clear();
                    line.setVisibility(View.VISIBLE);
                    pager.setVisibility(View.VISIBLE);
                    indicator.setVisibility(View.VISIBLE);
                    seachAdapter.notifyDataSetChanged();
                    searchlistview.setVisibility(View.GONE);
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
     * Returns 0 before the pager exists.
     */
    public int getCheckedIndex() {
        return pager == null ? 0 : pager.getCurrentItem();
    }

    /**
     * Compares the current page by identity, because the recent-calls index is 2 or 3 depending on
     * whether the personal tab is present.
     */
    public boolean isContactRecordChecked() {
        return pager != null
                && (fragments.get(pager.getCurrentItem()) == callRecordFragment);
    }


    /**
     * Binds searchResults rows. The section counts set by setSize decide which rows show a section
     * header.
     */
    public class SlecetAdapter extends BaseAdapter {
        /**
         * Highlight text for the rows. It is set together with the results in the posted runnable.
         */
        private String matchStr = "";

        public void setMatchStr(String match) {
            matchStr = match;
        }

        @Override
        public int getCount() {
            return searchResults.size();
        }

        @Override
        public Object getItem(int position) {
            return searchResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through ViewHold. Every visibility is reset on each bind, because a
         * recycled row keeps whatever the previous item set.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold holder;
            if (convertView == null) {
                holder = new ViewHold();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_contact_search, null, false);
                holder.headLL = (LinearLayout) convertView.findViewById(R.id.search_item_head);
                holder.headTv = (TextView) convertView.findViewById(R.id.head_tv);
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
                holder.imagetext = (TextView) convertView.findViewById(R.id.contact_imagetext);
                holder.txtContent = (TextView) convertView
                        .findViewById(R.id.txtContet);
                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                holder.phoneCall = (ImageView) convertView
                        .findViewById(R.id.imgCall);
                holder.txtpost = (TextView) convertView.findViewById(R.id.txtpost);
                holder.txtchatName = (TextView) convertView.findViewById(R.id.txtChatGroupName);
                holder.imgIconChat = (ChatGroupView) convertView.findViewById(R.id.view_head);
                holder.rl_user = (RelativeLayout) convertView.findViewById(R.id.rl_user);
                holder.rl_chatgroup = (RelativeLayout) convertView.findViewById(R.id.rl_chatgroup);
                convertView.setTag(holder);
            } else {
                holder = (ViewHold) convertView.getTag();
            }
            holder.headLL.setVisibility(View.GONE);
            holder.imagetext.setVisibility(View.GONE);
            holder.phoneCall.setVisibility(View.VISIBLE);
            Object object = searchResults.get(position);
            holder.rl_chatgroup.setVisibility(View.VISIBLE);
            holder.rl_user.setVisibility(View.VISIBLE);
            // Person rows: isInCompany 1 uses the personal layout; anything else uses the
            // organisation layout.
            if (object instanceof UserInfor) {
                holder.rl_chatgroup.setVisibility(View.GONE);
                final UserInfor userInfor = (UserInfor) object;
                if (userInfor.isInCompany==1)
                    setPersonalItem(userInfor, holder, convertView, position);
                else
                    setGroupItem(userInfor, holder, convertView, position);
                holder.phoneCall.setOnClickListener(MyPhoneListFragment.this);
                holder.phoneCall.setTag(userInfor);
            } else if (object instanceof ChatGroup) {
                holder.rl_user.setVisibility(View.GONE);
                holder.rl_chatgroup.setVisibility(View.VISIBLE);
                final ChatGroup chatGroup = (ChatGroup) object;
                holder.txtchatName.setText(chatGroup.Groupname);
                holder.imgIconChat.setUrls(chatGroup.images);
                // Header goes on the first chat group row, found by counting back groupSize rows
                // from the end.
                if (position == 0 || position == searchResults.size() - groupSize) {
                    holder.headTv.setText("讨论组");
                    holder.headLL.setVisibility(View.VISIBLE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chat screen opens only when both service checks for service 1 return
                        // non-zero. Otherwise a toast is shown.
                        if (mQihuaJni.SupportService(1) == 0
                                || mQihuaJni.AuthServiceCreate(1) == 0) {
                            showToast("您未开通此服务");
                        } else {
                            Intent intentchat = null;
                            intentchat = new Intent(getActivity(),
                                    ChatMessageAcivity.class);
                            // CLEAR_TOP reuses an existing chat screen on the back stack instead
                            // of stacking another.
                            intentchat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentchat.putExtra("ChatGroup", chatGroup);
                            startActivity(intentchat);
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Six colour backgrounds for personal avatars, picked by position % 6; for example, row 7
         * gets index 1, the green one.
         */
        int[] headImgs = new int[]{R.drawable.color_blue, R.drawable.color_green, R.drawable.color_light_blue
        , R.drawable.color_orange, R.drawable.color_yellow, R.drawable.color_pink};

        /**
         * Draws a personal contact: the first character of Name over a coloured circle, and the
         * first comma-separated number from Phone1. Name must be non-empty for substring(0, 1).
         */
        private void setPersonalItem(final UserInfor userInfor, ViewHold holder, View convertView, int position) {
            holder.imagetext.setVisibility(View.VISIBLE);
            holder.imagetext.setText(userInfor.Name.substring(0, 1));
            Glide.with(QIhuaAPP.getInstance())
                    .load(Integer.valueOf(headImgs[position % 6]))
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(holder.imgIcon);
            String phone = userInfor.Phone1;
            setMatchText(holder.txtName, userInfor.Name, matchStr);
            setMatchText(holder.txtContent, phone.split(",")[0], matchStr);

            holder.txtpost.setVisibility(View.GONE);
            // The personal section starts at size minus contactSize minus groupSize. With 3
            // organisation and 2 personal results and groupSize 0, that is 5 - 2 - 0 = 3, so the
            // "个人" header goes on row 3.
            if (position == 0
                    || position == searchResults.size()
                    - contactSize - groupSize) {
                holder.headTv.setText("个人");
                holder.headLL.setVisibility(View.VISIBLE);
            }
            // Clears any organisation-row click listener left from a recycled view.
            convertView.setOnClickListener(null);
        }

        /**
         * Draws an organisation member. The avatar is loaded from the server prefix plus
         * user_icon, with a placeholder. The number is masked when PhoneVisible returns 0.
         */
        private void setGroupItem(final UserInfor userInfor, ViewHold holder, View convertView, int position) {
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(holder.imgIcon);
            holder.txtName.setText(userInfor.Name);
            setMatchText(holder.txtName, userInfor.Name, matchStr);
            int visible = mQihuaJni.PhoneVisible(userInfor.UserID, 0);
            if (visible == 0) {
                holder.txtContent.setText("************");
            } else {
                String phone;
                // Shows the first of Phone2, Phone3, Phone1 and Mobile that contains the query. If
                // none does, or the chosen field is empty, it falls back to Mobile.
                if (userInfor.Phone2.contains(matchStr)) {
                    phone = userInfor.Phone2;
                } else if (userInfor.Phone3.contains(matchStr)) {
                    phone = userInfor.Phone3;
                } else if (userInfor.Phone1.contains(matchStr)) {
                    phone = userInfor.Phone1;
                } else if (userInfor.Mobile.contains(matchStr)) {
                    phone = userInfor.Mobile;
                } else {
                    phone = "";
                }

                if (phone.length() == 0)
                    phone = userInfor.Mobile;
                setMatchText(holder.txtContent, phone, matchStr);
            }
            holder.txtpost.setVisibility(View.VISIBLE);
            String account = "";
            if (QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()) != null) {
                account = QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account;
            }
            // Hides the call icon on the signed-in user's own row.
            if (userInfor.Account.equals(account)) {
                holder.phoneCall.setVisibility(View.GONE);
            }
            // Positions longer than 9 characters are cut to 9 plus "...". A 12-character title
            // shows its first 9.
            if (userInfor.Position.length() > 9) {
                holder.txtpost.setText(userInfor.Position.substring(0, 9) + "...");
            } else {
                holder.txtpost.setText(userInfor.Position);
            }
            if (position == 0) {
                holder.headTv.setText("组织");
                holder.headLL.setVisibility(View.VISIBLE);
            }
            // Tapping one's own row opens the personal info screen. Any other member opens the
            // user info screen with the UserInfor under "User".
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()) != null
                            && userInfor.Account.equals(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account)) {
                        Intent intentcontact = new Intent(getActivity(),
                                PersonalInfoActivity.class);
                        startActivity(intentcontact);
                    } else {
                        Intent intentcontact = new Intent(getActivity(),
                                UserInforAcitvity.class);
                        intentcontact.putExtra("User", userInfor);
                        startActivity(intentcontact);
                    }
                }
            });
        }

        /**
         * Renders str as HTML, with every literal occurrence of matchText in bold and coloured.
         * Plain segments are HTML-encoded, so characters such as < in names are not read as
         * markup. For example, str "13812" with match "1" gives a highlighted 1, then "38", a
         * highlighted 1, and then "2".
         */
        public void setMatchText(TextView textView, String str, String matchText) {
            String s = str;
            if (matchText != null && str != null && str.contains(matchText)) {
                String replace = matchText;
                // literal replacement, the search text is not a regex
                StringBuilder sb = new StringBuilder();
                int from = 0;
                int at;
                // The empty-match check stops an endless loop. indexOf of "" always succeeds
                // without advancing from, so an empty match leaves the whole string plain.
                while (!replace.isEmpty() && (at = str.indexOf(replace, from)) >= 0) {
                    sb.append(TextUtils.htmlEncode(str.substring(from, at)))
                            .append("<font color=\"#4cc1d2\"><b>").append(TextUtils.htmlEncode(replace)).append("</b></font>");
                    from = at + replace.length();
                }
                sb.append(TextUtils.htmlEncode(str.substring(from)));
                s = sb.toString();
            } else if (str != null) {
                s = TextUtils.htmlEncode(str);
            }
            // A null string, or the literal text "null", is shown as empty.
            if (s == null || (s != null && "null".equals(s))) {
                s = "";
            }
            Spanned spanned = Html.fromHtml(s);
            textView.setText(spanned);
        }


        /**
         * Row counts for the organisation, personal-contact and chat-group sections, in result
         * order.
         */
        private int organizeSize = 0;
        private int contactSize = 0;
        private int groupSize = 0;

        public void setSize(int i, int j, int k) {
            organizeSize = i;
            contactSize = j;
            groupSize = k;
        }
    }

    /**
     * Cached child views of one search row, stored as the row's tag.
     */
    public class ViewHold {
        public ImageView imgIcon, phoneCall;
        public TextView txtName, txtpost, imagetext;
        public TextView txtContent;
        public TextView txtchatName;
        public ChatGroupView imgIconChat;
        public LinearLayout headLL;
        public TextView headTv;
        public RelativeLayout rl_user, rl_chatgroup;
    }

    /**
     * Loads every chat group and keeps those with a non-empty name containing str. It runs on the
     * caller's thread, including the database read.
     */
    public ArrayList<ChatGroup> searchChatGroupByName(String str) {
        ArrayList<ChatGroup> temp = new ArrayList<ChatGroup>();
        final ArrayList<ChatGroup> chatGroups = mdbSevice.GetAllChatGroup();
        for (ChatGroup chatGroup : chatGroups) {
            if (!TextUtils.isEmpty(chatGroup.Groupname) && chatGroup.Groupname.contains(str))
                temp.add(chatGroup);
        }
        return temp;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception here is printed and ignored, for example a null manager if the view
            // was never created.
            broadcastManager.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
