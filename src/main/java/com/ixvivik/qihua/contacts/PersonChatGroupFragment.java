/*
 * Contacts page listing the user's common groups, through UsuallyTeamAdapter, and discussion
 * groups, through PersonChatGroupAdapter over messages, with a count in each header and a notice
 * when a list is empty. refrushMessageDatas reads both lists from mdbSevice on a new thread and
 * applies them on mHandler; it runs on every onResume, on page selection until isInit is set, and
 * on some received commands. Views are bound in onCreateView, while adapters and listeners are set
 * in onActivityCreated, and refresh results use those adapters. The add buttons start a common
 * group by name, or a discussion group after two service checks.
 */
package com.ixvivik.qihua.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.contacts.commonGroup.UsuallyTeamAdapter;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.tools.UIAlertViewEdit;
import com.ixvivik.qihua.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class PersonChatGroupFragment extends BaseFragment implements ContactPageChangeListener {

    private View view;   // 当前页面的View
    private ImageView add_cyz;
    private ImageView add_tlz;
    private TextView tv_tlz;
    private TextView tv_cyz;
    private MyListView listView;
    private PersonChatGroupAdapter adapter;

    private UsuallyTeamAdapter teamAdapter;
    private MyListView listView_usallyteam;

    private TextView tvCommonNotice;
    private TextView tvChatNotice;

    UIAlertView alertView = new UIAlertView();
    /**
     * Backing list of the discussion group adapter, which holds this same list, so it is refilled
     * in place.
     */
    private ArrayList<ChatGroup> messages = new ArrayList<ChatGroup>();
    private UIAlertViewEdit alertViewEdit=new UIAlertViewEdit();
    /**
     * True once the last refresh found at least one group of either kind; it stops initData from
     * scheduling refreshes and allows refreshes on command 200201.
     */
    private boolean isInit = false;

    @Override
    public void onDestroyView() {
        //销毁资源引用
        tv_cyz = null;
        tv_tlz = null;
        add_cyz = null;
        add_tlz = null;
        listView = null;
        listView_usallyteam = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_common, null);
        tv_cyz = (TextView) view.findViewById(R.id.tv_cyz);
        tv_tlz = (TextView) view.findViewById(R.id.tv_tlz);
        add_cyz = (ImageView) view.findViewById(R.id.add_cyz);
        add_tlz = (ImageView) view.findViewById(R.id.add_tlz);
        listView = (MyListView) view.findViewById(R.id.listview);
        tvCommonNotice=(TextView) view.findViewById(R.id.tv_group_common_notice);
        tvChatNotice=(TextView) view.findViewById(R.id.tv_group_chat_notice);
        listView_usallyteam=(MyListView) view.findViewById(R.id.lv_common);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        addListener();
    }

    private void addListener() {
        add_cyz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alertViewEdit.show("新建常用组", null, "取消", "下一步", "", new UIAlertViewEdit.AlertCallBackEdit() {

                    @Override
                    public void onCallBackEdit(boolean isSet) {
                        if (isSet) {
                            // Only a confirmed, non-empty trimmed name opens ComGroup_Choose with
                            // it as GROUP_NAME; cancelling or a blank name does nothing.
                            String name=alertViewEdit.alertDialog_content.getText().toString().trim();
                            if (name!=null&&name.length()>0) {
                                Intent intent=new Intent(getActivity(), ComGroup_Choose.class);
                                intent.putExtra("GROUP_NAME", name);
                                startActivity(intent);
                            }
                        }

                    }
                }, getActivity());
            }
        });
        add_tlz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 鉴权
                if (mQihuaJni.SupportService(1) == 0) {
                    // Two checks in order: SupportService(1) returning 0, then
                    // AuthServiceCreate(1) returning 0, each show their own alert and stop before
                    // the add view opens.
                    alertView.show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isSet) {
                        }
                    }, getActivity());
                    return;
                } else if (mQihuaJni.AuthServiceCreate(1) == 0) {
                    alertView.show(null, "您没有聊天权限", "知道了", "", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isSet) {
                        }
                    }, getActivity());
                    return;
                }

                // 添加
                ((BaseActivity) getActivity()).showChatGroupAddMemberView(getActivity(), 0, "", "");
            }
        });
    }

    /**
     * Schedules one refresh 260 ms later, only while isInit is false; once groups were found,
     * reselecting the page leaves refreshing to onResume and received commands.
     */
    public void initData() {
        if (!isInit)
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refrushMessageDatas();
                }
            }, 260L);
    }

    @Override
    public void onResume() {
        // Refreshes on every resume, so changes made in activities started from here show on
        // return.
        refrushMessageDatas();
        super.onResume();
    }

    private void refrushMessageDatas() {
        // Skipped when detached, since no UI could take the result.
        if (getActivity() == null) return;
        new Thread() {
            @Override
            public void run() {
                final ArrayList<ChatGroup> tempList = mdbSevice.GetAllChatGroup();
                final ArrayList comGroupList = mdbSevice.getComGroups();
                // Database reads run off the main thread; isInit follows the total count, e.g. 0
                // common and 2 discussion groups give true.
                isInit = (tempList.size() + comGroupList.size()) > 0;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because the view may have been
                        // destroyed while the thread ran; onDestroyView nulls tv_cyz.
                        if (getActivity() == null || tv_cyz == null) return;
                        messages.clear();
                        if (tempList != null) {
                            messages.addAll(tempList);
                        }
                        adapter.notifyDataSetChanged();

                        // e.g. 3 common groups and no discussion groups give 常用组(3) and 讨论组(0),
                        // with only the discussion notice visible.
                        tv_cyz.setText("常用组(" + comGroupList.size() + ")");
                        tv_tlz.setText("讨论组(" + tempList.size() + ")");

                        if (comGroupList.size() == 0) {
                            tvCommonNotice.setVisibility(View.VISIBLE);
                        } else {
                            tvCommonNotice.setVisibility(View.GONE);
                        }
                        if (tempList.size() == 0) {
                            tvChatNotice.setVisibility(View.VISIBLE);
                        } else {
                            tvChatNotice.setVisibility(View.GONE);
                        }

                        teamAdapter.setArrayList(comGroupList);
                        teamAdapter.notifyDataSetChanged();
                        dismissDialog();
                    }
                });
            }
        }.start();
    }

    private void initView() {
        adapter = new PersonChatGroupAdapter(messages,mQihuaJni);

        teamAdapter = new UsuallyTeamAdapter(mQihuaJni, getActivity());
        listView_usallyteam.setAdapter(teamAdapter);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removes header rows to get an index in messages; with one header, position 1 is
                // messages[0].
                int pos = position - listView.getHeaderViewsCount();
                // Both service checks must pass to open a chat; otherwise an alert is shown and
                // nothing opens.
                if (mQihuaJni.SupportService(1) == 0 || mQihuaJni.AuthServiceCreate(1) == 0) {
                    alertView.show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isSet) {
                        }
                    }, getActivity());
                    return;
                }
                Intent intent = new Intent(getActivity(), ChatMessageAcivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
                // ChatMessageAcivity in the task instead of stacking another one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ChatGroup", (Serializable) messages.get(pos));
                startActivity(intent);
            }
        });
    }

    @Override
    public void HanderRecvMsg(int mainCmd, int subCmd, int dwBranchId, String data, String command, String from) {
        // The base class handles the message first; only 200004 and 200201 trigger a reload here,
        // and 200201 only after isInit is set.
        super.HanderRecvMsg(mainCmd, subCmd, dwBranchId, data, command, from);
        switch (mainCmd) {
            case 200004: {
                refrushMessageDatas();
                break;
            }
            case 200201: {
                if (isInit)
                    refrushMessageDatas();
                break;
            }
        }
    }

    @Override
    public void onPageSelected() {
        initData();
    }

}
