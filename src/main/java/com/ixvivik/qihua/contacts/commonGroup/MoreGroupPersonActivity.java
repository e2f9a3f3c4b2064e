/*
 * Shows the members of one common group in a list. A long press deletes a member, a tap opens a
 * member's profile, and the right title button opens a chooser for adding members. The group
 * arrives in the "comGroup" intent extra and is reloaded from the local database in onResume and
 * when server replies come into HanderRecvMsg. Deleting removes the member locally, then sends the
 * whole remaining member list through the JNI calls StartCommonGroupUsers, AddCommonGroupUsers,
 * EncodeCommonGroupUsers and ModifyCommonGroupUsers. The adapter reads the comGroup field
 * directly, so the list refreshes by replacing that field and calling notifyDataSetChanged.
 */
package com.ixvivik.qihua.contacts.commonGroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class MoreGroupPersonActivity extends BaseActivity implements View.OnClickListener {

    private DragListView more_geoupperson_lv;
    /**
     * Starts as an empty group so the adapter and listeners have an object even without the extra;
     * GroupMembers may still be null, which getCount and showAddMemberView check for.
     */
    private ComGroup comGroup = new ComGroup();
    public RelativeLayout title_layout_leftRel, title_layout_rightRel;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_groupperson_layout);
        // The default group is replaced only when the caller supplied one.
        if (getIntent().getSerializableExtra("comGroup") != null) {
            comGroup = (ComGroup) getIntent().getSerializableExtra("comGroup");
        }
        // initView must run first because initData attaches the adapter to the list view found
        // there; onResume dereferences adapter, so both must finish in onCreate.
        initView();
        initData();
    }

    /**
     * 初始组件
     */
    public void initView() {
        more_geoupperson_lv = (DragListView) findViewById(R.id.more_geoupperson_lv);
        more_geoupperson_lv.setOnItemLongClickListener(onItemLongClickListener);
        more_geoupperson_lv.setOnItemClickListener(onItemClickListener);

        title_layout_leftRel = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        title_layout_leftRel.setOnClickListener(this);
        title_layout_rightRel = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        title_layout_rightRel.setOnClickListener(this);
        more_geoupperson_lv.setRefreshableAndLoadMoreable(false,false);
    }

    MorePersonAdapter adapter;

    /**
     * 初始数据
     */
    public void initData() {
        adapter = new MorePersonAdapter(this);
        more_geoupperson_lv.setAdapter(adapter);
    }

    /**
     * 长按删除成员
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Converts the list position into an index in GroupMembers by subtracting the header
            // and footer view counts; with one header and no footers, position 3 maps to member 2.
            final int index = position - more_geoupperson_lv.getHeaderViewsCount()
                    - more_geoupperson_lv.getFooterViewsCount();
            // The member's name is read when the dialog opens; the member is removed only if the
            // callback reports true for the confirm button.
            new UIAlertView().show("提示",
                    "确定要删除" + comGroup.GroupMembers.get(index).Name + "吗?",
                    "取消",
                    "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean which) {
                            if (which) {
                                delMember(index);
                            }
                        }
                    }, MoreGroupPersonActivity.this);
            // Returning true consumes the long press, so the item click listener does not also
            // open the profile.
            return true;
        }
    };

    /**
     * Reads comGroup from the enclosing activity on every call, so a reassigned group shows up on
     * the next notifyDataSetChanged.
     */
    public class MorePersonAdapter extends BaseAdapter {

        private MoreGroupPersonActivity mContextActivity;

        public MorePersonAdapter(MoreGroupPersonActivity noticeListActivity) {
            mContextActivity = noticeListActivity;
        }

        @Override
        public int getCount() {
            if (comGroup.GroupMembers == null)
                return 0;

            return comGroup.GroupMembers.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not a member; the listeners read comGroup.GroupMembers
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row inflates its views once and stores them in a ViewHolder tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(mContextActivity).inflate(
                        R.layout.more_groupperson_item_layout, null);
                viewHolder.hand_Img = (ImageView) convertView.findViewById(R.id.groupperson_headimg);
                viewHolder.person_Name = (TextView) convertView.findViewById(R.id.person_name);
                viewHolder.person_profession = (TextView) convertView
                        .findViewById(R.id.person_profession);
                viewHolder.person_post = (TextView) convertView.findViewById(R.id.person_post);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final CommonContact contact = comGroup.GroupMembers.get(position);
            if (contact != null) {
                // Visibility is reset because a recycled row may have hidden profession and post
                // for a non-company contact.
                viewHolder.person_Name.setVisibility(View.VISIBLE);
                viewHolder.person_profession.setVisibility(View.VISIBLE);
                viewHolder.person_post.setVisibility(View.VISIBLE);
                viewHolder.person_Name.setText(contact.Name);
                // Members with isInCompany 0 are looked up by Account in the local user table; the
                // avatar URL is the server prefix for user_icon followed by user_icon itself.
                if (contact.isInCompany == 0) {
                    UserInfor contactAcount = dbSevice.getUserInfor(contact.Account);
                    if (contactAcount != null) {

                        Glide.with(QIhuaAPP.getInstance())
                                .load(QIhuaAPP.getSeverUrl(contactAcount.user_icon) + contactAcount.user_icon)
                                .placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(viewHolder.hand_Img);
                        viewHolder.person_post.setText(contactAcount.Position);
                        viewHolder.person_profession.setText(dbSevice
                                .getUserDeptStrAll(contactAcount.UserID));
                    } else {
                        // When no local user record exists, the default avatar is used and the
                        // texts are cleared so a recycled row does not show the previous member's
                        // post or department.
                        Glide.with(QIhuaAPP.getInstance())
                                .load(R.drawable.moren_icon)
                                .placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(viewHolder.hand_Img);
                        viewHolder.person_post.setText("");
                        viewHolder.person_profession.setText("");
                    }
                } else {
                    // Any other member shows only the name and the default avatar.
                    Glide.with(QIhuaAPP.getInstance())
                            .load(R.drawable.moren_icon)
                            .placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(viewHolder.hand_Img);
                    viewHolder.person_Name.setVisibility(View.VISIBLE);
                    viewHolder.person_profession.setVisibility(View.GONE);
                    viewHolder.person_post.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView hand_Img;
            TextView person_Name, person_profession, person_post;

        }
    }

    /**
     * 删除联系人
     */
    private void delMember(int position) {
        // The member is removed from the in-memory list before the server call, so if a later step
        // fails the list lacks that member until the group is reloaded from the database.
        if (ConUtil.isConn(MoreGroupPersonActivity.this)) {
            comGroup.GroupMembers.remove(position);
            updateMember();
        } else {
            showToast("请检测网络连接");
        }

    }

    /**
     * 更新成员信息
     */
    private void updateMember() {
        // Sends the full remaining member list rather than a single deletion; each JNI step
        // returns 0 on failure and aborts with a toast.
        int result = mQihuaJni.StartCommonGroupUsers();
        if (result == 0) {
            showToast("删除联系人失败, 稍后再试");
        } else {
            for (CommonContact contact : comGroup.GroupMembers) {
                result = mQihuaJni.AddCommonGroupUsers(contact.isInCompany, contact.Account,
                        contact.Name);
                if (result == 0) {
                    showToast("删除联系人失败, 稍后再试");
                    return;
                }
            }

            // A null or empty encoded string is treated as a failure.
            String contactStr = mQihuaJni.EncodeCommonGroupUsers();
            if (contactStr != null && contactStr.length() != 0) {
                result = mQihuaJni.ModifyCommonGroupUsers(comGroup.GroupID, contactStr); // 修改用户

                if (result == 0) {
                    showToast("删除联系人失败, 稍后再试");
                } else {
                    // The loading dialog appears only after the request is accepted, and the
                    // 200403 reply in HanderRecvMsg dismisses it.
                    showLoadingDialog("删除中...");
                }
            } else {
                showToast("删除联系人失败, 稍后再试");
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // Reloads on every resume so members added in the chooser show up; if the database has no
        // such group, the current object is kept.
        ComGroup tempComGroup = dbSevice.getCommGroupById(comGroup.GroupID);
        if (tempComGroup != null) {
            comGroup = tempComGroup;
        }
        adapter.notifyDataSetChanged();
    }

    public void HanderRecvMsg(int msgType, int result, int msgID, String jsonMsg, String jsonTitle,
                              String jsonData) {
        // The group is reloaded whatever the result, so after a failed delete the removed member
        // returns from the database.
        if (msgType == 200403) { // 更新联系人
            dismissDialog();
            if (result != 0) {
                showToast("联系人删除失败");
            }

            ComGroup tempComGroup = dbSevice.getCommGroupById(comGroup.GroupID);
            if (tempComGroup != null) {
                comGroup = tempComGroup;
            }
            adapter.notifyDataSetChanged();

        } else if (msgType == 200402) {
            // A name change reloads the group only on success.
            dismissDialog();
            if (result != 0) {
                showToast("组名修改失败");
            } else {
                ComGroup tempComGroup = dbSevice.getCommGroupById(comGroup.GroupID);
                if (tempComGroup != null) {
                    comGroup = tempComGroup;
                }
            }
        } else if (msgType == 200404) { // 删除组
            // A successful group deletion closes this screen, since the group no longer exists.
            dismissDialog();
            if (result == 0) {
                finish();
            } else {
                showToast("删除组失败");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                showAddMemberView();
                break;
        }
    }

    /**
     * 添加联系人
     */
    private void showAddMemberView() {
        // Database lookups run on a background thread; the dialog is dismissed and the chooser
        // started back on the UI thread.
        showLoadingDialog("请稍后...");
        new Thread() {
            @Override
            public void run() {
                final ArrayList<String> memberIdArray = new ArrayList<String>();
                final ArrayList<String> personArray = new ArrayList<String>();
                // Company members are marked as already chosen by UserID and other members by
                // their local-call contact Account; members with no matching record are left out.
                if (comGroup.GroupMembers != null)
                for (CommonContact contact : comGroup.GroupMembers) {
                    if (contact.isInCompany == 0) {
                        UserInfor personInfo = dbSevice.getUserInfor(contact.Account);
                        if (personInfo != null) {
                            memberIdArray.add(personInfo.UserID + "");
                        }
                    } else {
                        UserInfor persons = dbSevice.getLocalContactFromQihua_LocalCall(contact.Account);
                        if (persons != null) {
                            personArray.add(persons.Account);
                        }
                    }

                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent in = new Intent(MoreGroupPersonActivity.this, ComGroup_Choose.class);
                        in.putExtra("GROUP_NAME", comGroup.Groupname);
                        in.putExtra("GROUP_ID", comGroup.GroupID);
                        in.putExtra("GROUP_TYPE", 200);
                        in.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);
                        in.putStringArrayListExtra("person_allReadyChoosed_contacts", personArray);
                        startActivity(in);
                    }
                });
            }
        }.start();
    }

    /**
     * listView项单击
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Uses the same position-to-index mapping as the long-press listener.
            position -= more_geoupperson_lv.getHeaderViewsCount()
                    + more_geoupperson_lv.getFooterViewsCount();

            final CommonContact contact = comGroup.GroupMembers.get(position);
            // Contacts whose isInCompany is 1 do not open a profile.
            if (contact != null && contact.isInCompany != 1) {
                final Intent i = new Intent(MoreGroupPersonActivity.this, UserInforAcitvity.class);
                i.putExtra("contact", contact);
                startActivity(i);
            }
        }
    };
}
