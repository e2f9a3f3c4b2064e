/*
 * Shows the contact directory grouped by initial letter, with a SideBar of letters and a
 * SideBarBox of surnames for the touched letter. Loading is lazy: onPageSelected calls initData,
 * which builds nodes through NamesUtil on a worker thread and then, on the main handler, refills
 * the list shared with the adapter and hands the side bar its letters. Letter touches go through
 * QihuaThreadUtil: the worker finds the group's row, and the UI callback scrolls there and fills
 * the surname box. Scrolling moves the side bar highlight to the first visible row's letter, and a
 * 200003 message reloads the list once a load has succeeded.
 */
package com.ixvivik.qihua.contacts.names;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.contacts.ContactPageChangeListener;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.view.SideBar;

import java.util.ArrayList;

public class NamesFragment extends BaseFragment implements QihuaThreadUtil.QihuaThreadCallBack<Integer>, SideBarBox.OnFirstNameClickListener,ContactPageChangeListener{

    private SideBar sideBar;
    private SideBarBox sideBarBox;
    private ListView listView;

    /**
     * Shared with the adapter and only changed inside the runnable posted to the main handler.
     */
    private ArrayList<NameNode> nameNodes = new ArrayList<>();
    private NamesAdapter adapter;

    private QihuaThreadUtil qihuaThreadUtil;
    private NamesUtil namesUtil;
    /**
     * Becomes true only after a load that yields at least one node, so an empty load lets the next
     * page selection try again.
     */
    private boolean isInit = false;
    /**
     * True while the list is touch-scrolled or flung, so onScroll only syncs the side bar during
     * those states.
     */
    private boolean isScroll = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.names_fragment, container, false);
        qihuaThreadUtil = new QihuaThreadUtil();
        // This fragment supplies both halves: the worker-side lookup and the UI-side result.
        qihuaThreadUtil.setQihuaThreadCallBack(this);
        namesUtil = new NamesUtil(mdbSevice);
        initView(view);
        return view;
    }

    /**
     * Once a non-empty load has finished, further calls return at once; later reloads go through
     * refreshData.
     */
    public synchronized void initData(){
        if (isInit){
            return;
        }
        // The dialog is dismissed in the runnable that setNameNodes posts.
        showLoadingDialog();
        setNameNodes();
    }

    private void initView(View view) {
        sideBar = (SideBar) view.findViewById(R.id.names_sidebar);
        sideBarBox = (SideBarBox) view.findViewById(R.id.names_box);
        sideBarBox.setOnFirstNameClickListener(this);
        listView = (ListView) view.findViewById(R.id.names_listview);

        adapter = new NamesAdapter(getActivity(), nameNodes, mdbSevice);
        listView.setAdapter(adapter);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Each touch replaces any waiting lookup, so fast dragging only resolves the
                // newest letter after the current lookup ends.
                qihuaThreadUtil.execute(s);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((nameNodes.get(position)).userInfor != null) {
                    // Reloads the full record by ID; nothing opens if the database returns null.
                    UserInfor mfriendInfor = mdbSevice.getUserInfor((nameNodes.get(position)).userInfor.UserID);
                    if (mfriendInfor != null) {
                        Intent intent = new Intent(getActivity(), UserInforAcitvity.class);
                        intent.putExtra("User", mfriendInfor);
                        startActivity(intent);
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滑动状态的改变，SCROLL_STATE_TOUCH_SCROLL：手指接触滑动，SCROLL_STATE_FLING：手指离开拖动，SCROLL_STATE_IDLE：滑动状态
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isScroll = false;
                    // When scrolling stops, the highlight follows the first visible row; the size
                    // check keeps that index inside the list.
                    int position = listView.getFirstVisiblePosition();
                    if (nameNodes != null && nameNodes.size() > position) {
                        NameNode node = nameNodes.get(position);
                        // chooseCharacter is only called when the letter actually changes.
                        if (!node.letter.equals(sideBar.getSelectedLetter())) {
                            sideBar.chooseCharacter(node.letter);
                        }
                    }
                } else {
                    isScroll = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visiblecount, int totalcount) {
                int position = listView.getFirstVisiblePosition();
                if (nameNodes != null && nameNodes.size() > position && isScroll) {
                    NameNode node = nameNodes.get(position);
                    if (!node.letter.equals(sideBar.getSelectedLetter())) {
                        sideBar.chooseCharacter(node.letter);
                    }
                }
            }
        });
    }

    @Override
    public Integer childThreadCallback(Object obj) {
        String letter = obj != null ? (String) obj : null;
        int position = -1;
        if (!TextUtils.isEmpty(letter) && adapter != null) {
            position = adapter.getPositionForSection(letter);
        }
        return position;
    }

    @Override
    public void uiCallback(Integer position) {
        // -1 means no group has this letter, so nothing moves.
        if (position == -1) {
            return;
        }

        if (listView != null) {
            listView.setSelection(position);
            String letter = nameNodes.get(position).letter;
            // The "#" group has no surname box, so only A to Z groups show one.
            if (letter == null || letter.equals("#")) {
                return;
            }
            // Surnames for the letter come from the database, with single-letter surnames first
            // and then Chinese collation order.
            ArrayList<String> firstNames = namesUtil.getFirstNameByLetter(letter);
            sideBarBox.setData(letter, firstNames);
        }
    }

    @Override
    public void onFirstNameClick(String surname) {
        // NamesUtil's list has the same order as the adapter rows, because each load copies the
        // adapter's contents from it.
        int position = namesUtil.getFirstNamePosition(surname);
        if (position == -1) {
            return;
        }

        if (listView != null) {
            listView.setSelection(position);
        }
    }


    @Override
    public void HanderRecvMsg(int cmd, int len, int safecode, String month, String sender, String content) {
        super.HanderRecvMsg(cmd, len, safecode, month, sender, content);
        //收到 200003 后刷新数据
        if(cmd == 200003 ){

            // Other commands are passed to the base class only.
            refreshData();
        }
    }

    /**
     * Messages that arrive before the first successful load are ignored, so the list still loads
     * only when the page is selected.
     */
    private void refreshData() {
        if (!isInit) {
            return;
        }
        setNameNodes();
    }

    private void setNameNodes() {
        //耗时操作需要在子线程中做
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<NameNode> tempList;
                // buildNameNodes is synchronized on this same object, and copying while holding
                // the lock means a later rebuild cannot change the list handed to the UI.
                synchronized (namesUtil) {
                    tempList = new ArrayList<>(namesUtil.buildNameNodes());
                }
                // Written on the worker thread; a load that yields no nodes leaves the fragment
                // uninitialised.
                isInit = (tempList != null && tempList.size() > 0);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        nameNodes.clear();
                        // tempList is never null, because it is a copy of the list returned by
                        // buildNameNodes.
                        nameNodes.addAll(tempList);
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                        if(sideBar != null){
                            // Letters come from the same build as tempList, so the side bar
                            // matches the rows.
                            sideBar.setB(namesUtil.getSideBarCharacters());
                        }
                        dismissDialog();
                    }
                });

            }
        }).start();

    }

    @Override
    public void onPageSelected() {
        // Selecting this page is what starts the first load.
        initData();
    }

}
