/*
 * Drives the grid of group-member avatars on a group settings screen, where trailing tiles may be
 * appended after the members. getCount and getView decide the layout in the same way. If the
 * manager check returns 1 for the current account, the grid shows members plus an add tile and a
 * delete tile. If the cached group mode is 1, it shows members plus an add tile; otherwise it
 * shows members only. Without a group it shows members plus one add tile. Clicks on avatars and
 * delete badges come back to onClick through each view's position tag. onClick then opens a member
 * profile, calls groupSetting.addUserInfo, toggles delete mode through flag, or confirms and
 * deletes a member.
 */
package com.ixvivik.qihua.contacts;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ChatGroupSettingAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Holds the members that are rendered. setData stores the caller's list itself, so removals
     * made in showDeleteUserDialog also change the caller's list.
     */
    private ArrayList<UserInfor> list = new ArrayList<UserInfor>();
    /**
     * Delete mode. While true, member tiles show a delete badge, except the tile of the current
     * user.
     */
    private boolean flag = false;
    /**
     * When true, member tiles also check whether that member passes the manager test, and show the
     * manager tag if so.
     */
    private boolean isGroupSet;
    /**
     * The group being shown. When null, every manager or mode check is skipped and the grid has a
     * single trailing add tile.
     */
    private ChatGroup accont;
    /**
     * Compared with each member's UserID so the current user never gets a delete badge on their
     * own tile.
     */
    private int myUserId;

    /**
     * The group mode is read once here into modeId, and getCount, getView and onClick all rely on
     * that cached value. The add tile's visibility instead asks GroupMode again on every bind.
     */
    public ChatGroupSettingAdapter(GroupSetting context, boolean isGroupSet, ChatGroup account) {
        this.accont = account;
        this.isGroupSet = isGroupSet;
        groupSetting = context;
        myUserId = QIhuaAPP.getUserID();
        if (accont != null){
            modeId = groupSetting.mQihuaJni.GroupMode(account.GroupID);
            forbid = groupSetting.mQihuaJni.GroupForbidExit(account.GroupID);
        }
    }

    private GroupSetting groupSetting;
    /**
     * Stays 0 when no group is given, which selects the members-only branch wherever modeId is
     * checked inside a group.
     */
    private int modeId = 0;
    private int forbid = 0;

    /**
     * Pairs with flag for the delete tile toggle: true means the next tap turns delete mode on.
     */
    private boolean isdelFlag = true;

    public void setFlag(boolean flag) {
        this.flag = flag;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the previous data stays on screen.
     */
    public void setData(ArrayList<UserInfor> list) {
        if (list != null){
            this.list=list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Each branch repeats the branching in getView, so positions map to the same tiles. For
        // example, a manager with 5 members gets 7 tiles. A manager with 11 members gets the cap
        // of 12, so members 0 to 9 are shown, position 10 is add and 11 is delete, and member 10
        // is not shown.
        int tempCount=0;
        if (accont != null){
           tempCount=list.size();
           //如果是群主显示 删除键
           if (1 == groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount,groupSetting.mQihuaJni.GetUserAccount())){
               return tempCount>10?12:(tempCount+2);
           }
           //普通群成员
           else{
               if (modeId == 1){
                   // Mode 1 adds only the add tile, also capped at 12. With 12 members the count
                   // stays 12, so position 11 becomes the add tile instead of a member.
                   return tempCount>11?12:(tempCount+1);
               }
               else{
                   return tempCount>12?12:tempCount;
               }
           }
        }
        else{
           // With no group, the count is every member plus one add tile, with no cap.
           tempCount=list.size();
           return tempCount+1;
        }

    }

    @Override
    public Object getItem(int position) {
        // Only positions below list.size() have an entry; the trailing tile positions do not.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, then reused through the holder stored in the view's tag.
            convertView = LayoutInflater.from(groupSetting).inflate(R.layout.head_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.head_item_name);
            if (isGroupSet){
                viewHolder.name.setVisibility(View.VISIBLE);
            }
            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            viewHolder.qunzhuTag = (ImageView) convertView.findViewById(R.id.qunzhuTag);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        convertView.setTag(viewHolder);

        viewHolder.imgIcon.setClickable(true);

        // The adapter itself handles clicks for both the avatar and the delete badge, and onClick
        // tells them apart by view id.
        viewHolder.imgIcon.setOnClickListener(this);

        // The delete badge is looked up on every bind rather than cached when the view is created.
        viewHolder.delete = (ImageView) convertView.findViewById(R.id.delete);
        viewHolder.delete.setOnClickListener(this);
        // The position tag is how onClick maps a tapped avatar back to a member or to the add or
        // delete tile.
        viewHolder.imgIcon.setTag(position);


        // The same three-way choice as getCount: manager layout, mode-1 layout, or members only.
        // With no group, the mode-1 helper also fits, because its count is members plus one.
        if (accont != null){
            if (1 == groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount,groupSetting.mQihuaJni.GetUserAccount())){    //群主身份
                groupConverView(position, viewHolder);
            }
            else{       //普通群身份
                if (modeId == 1){
                    groupMode1ConverView(position,viewHolder);
                }
                else{
                    groupModeConverView(position,viewHolder);
                }
            }
        }
        else{
            groupMode1ConverView(position, viewHolder);
        }


        return convertView;

    }

    /**
     * Every position here is a member; getCount never exceeds list.size() in this layout.
     */
    private void groupModeConverView(int position, ViewHolder viewHolder) {
        viewHolder.imgIcon.setVisibility(View.VISIBLE);
        viewHolder.name.setVisibility(View.VISIBLE);
        UserInfor userInfor = list.get(position);
        if (userInfor != null) {

            // Names longer than 4 characters keep their first 3 characters plus an ellipsis, so a
            // 6-character name shows 3 characters and "...". The shortened name is written back
            // into the UserInfor, so the delete dialog and the profile intent see it too.
            if (userInfor.Name.length() > 4) {

                userInfor.Name = userInfor.Name.substring(0, 3) + "...";
            }
            viewHolder.name.setText(userInfor.Name);
            // The icon URL is a server prefix from QIhuaAPP.getSeverUrl plus the icon path. A
            // placeholder shows while it loads, and the image is clipped to a circle.
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(viewHolder.imgIcon);
        } else {
            viewHolder.imgIcon.setImageResource(R.drawable.moren_icon);
        }
        viewHolder.delete.setTag(position);
        if (flag) {
            viewHolder.delete.setVisibility(View.VISIBLE);
            // Overrides the line above, so the current user's own tile hides the badge even in
            // delete mode.
            if(list.get(position).UserID == myUserId) {
                viewHolder.delete.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.delete.setVisibility(View.INVISIBLE);
        }

        if (isGroupSet){
            // Asks the manager check about the displayed member's account, not the current user's.
            if (accont!= null && 1 == groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount,userInfor.Account)){
                viewHolder.qunzhuTag.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.qunzhuTag.setVisibility(View.INVISIBLE);
            }
        }
        else{
            viewHolder.qunzhuTag.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Members fill positions below getCount()-2, and getCount()-2 is the add tile. This layout has
     * no delete-tile branch.
     */
    private void userConverView(int position, ViewHolder viewHolder) {
        if (position < getCount() - 2) {
            viewHolder.imgIcon.setVisibility(View.VISIBLE);
            viewHolder.name.setVisibility(View.VISIBLE);
            UserInfor userInfor = list.get(position);
            if (userInfor != null) {

                if (userInfor.Name.length() > 4) {

                    userInfor.Name = userInfor.Name.substring(0, 3) + "...";
                }
                viewHolder.name.setText(userInfor.Name);
                Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(viewHolder.imgIcon);
            } else {
                viewHolder.imgIcon.setImageResource(R.drawable.moren_icon);
            }
            viewHolder.delete.setTag(position);
            if (flag) {
                viewHolder.delete.setVisibility(View.VISIBLE);
                if(list.get(position).UserID == myUserId) {
                    viewHolder.delete.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.delete.setVisibility(View.INVISIBLE);
            }

            if (isGroupSet){
                if (accont!= null && 1 == groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount,userInfor.Account)){
                        viewHolder.qunzhuTag.setVisibility(View.VISIBLE);
                }
                else{
                    viewHolder.qunzhuTag.setVisibility(View.INVISIBLE);
                }
            }
            else{
                viewHolder.qunzhuTag.setVisibility(View.INVISIBLE);
            }
        } else if (position == getCount() - 2) {     //添加
            viewHolder.qunzhuTag.setVisibility(View.INVISIBLE);
            viewHolder.name.setText("添加");
            viewHolder.delete.setVisibility(View.INVISIBLE);
            Glide.with(QIhuaAPP.getInstance()).load(R.drawable.add_jiahao).into(viewHolder.imgIcon);

            if (accont!= null && 1 == groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount,groupSetting.mQihuaJni.GetUserAccount())){    //群主身份
                viewHolder.imgIcon.setVisibility(View.VISIBLE);
                viewHolder.name.setVisibility(View.VISIBLE);
            }
            else if (accont!= null){
                if (1 == groupSetting.mQihuaJni.GroupMode(accont.GroupID)){
                    viewHolder.imgIcon.setVisibility(View.VISIBLE);
                    viewHolder.name.setVisibility(View.VISIBLE);
                }
                else{
                    viewHolder.imgIcon.setVisibility(View.INVISIBLE);
                    viewHolder.name.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void groupMode1ConverView(int position, ViewHolder viewHolder) {
        // Members fill every position except the last, which is the add tile.
        if (position < getCount() - 1) {
            viewHolder.imgIcon.setVisibility(View.VISIBLE);
            viewHolder.name.setVisibility(View.VISIBLE);
            UserInfor userInfor = list.get(position);
            if (userInfor != null) {

                if (userInfor.Name.length() > 4) {

                    userInfor.Name = userInfor.Name.substring(0, 3) + "...";

                }
                // Members flagged as deleted show a fixed label instead of their name.
                if(userInfor.Deleted == 1){
                    viewHolder.name.setText("(已删除)");
                }else{
                    viewHolder.name.setText(userInfor.Name);
                }

                Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(viewHolder.imgIcon);
            } else {
                viewHolder.imgIcon.setImageResource(R.drawable.moren_icon);
            }
            viewHolder.delete.setTag(position);
            if (flag) {
                viewHolder.delete.setVisibility(View.VISIBLE);
                if(list.get(position).UserID == myUserId) {
                    viewHolder.delete.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.delete.setVisibility(View.INVISIBLE);
            }
            if (isGroupSet){
                if (accont!= null && 1 == groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount,userInfor.Account)){
                    viewHolder.qunzhuTag.setVisibility(View.VISIBLE);
                }
                else{
                    viewHolder.qunzhuTag.setVisibility(View.INVISIBLE);
                }
            }
            else{
                viewHolder.qunzhuTag.setVisibility(View.INVISIBLE);
            }
        } else if (position == getCount() - 1) {   //添加
            viewHolder.qunzhuTag.setVisibility(View.INVISIBLE);
            viewHolder.name.setText("添加");
            viewHolder.delete.setVisibility(View.INVISIBLE);
            Glide.with(QIhuaAPP.getInstance()).load(R.drawable.add_jiahao).into(viewHolder.imgIcon);

            // The add tile is shown to a manager or in mode 1 and hidden otherwise. With no group
            // neither branch runs, so the tile keeps whatever visibility the view already had.
            if (accont!= null && 1 == groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount,groupSetting.mQihuaJni.GetUserAccount())){    //群主身份
                viewHolder.imgIcon.setVisibility(View.VISIBLE);
                viewHolder.name.setVisibility(View.VISIBLE);
            }
            else if (accont!= null){
                if (1 == groupSetting.mQihuaJni.GroupMode(accont.GroupID)){
                    viewHolder.imgIcon.setVisibility(View.VISIBLE);
                    viewHolder.name.setVisibility(View.VISIBLE);
                }
                else{
                    viewHolder.imgIcon.setVisibility(View.INVISIBLE);
                    viewHolder.name.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Three regions: members below getCount()-2, the add tile at getCount()-2, and the delete tile
     * at getCount()-1.
     */
    private void groupConverView(int position, ViewHolder viewHolder) {
        if (position < getCount() - 2) {
            viewHolder.imgIcon.setVisibility(View.VISIBLE);
            viewHolder.name.setVisibility(View.VISIBLE);
            UserInfor userInfor = list.get(position);
            if (userInfor != null) {

                if (userInfor.Name.length() > 4) {

                    userInfor.Name = userInfor.Name.substring(0, 3) + "...";
                }
                viewHolder.name.setText(userInfor.Name);
                Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(viewHolder.imgIcon);
            } else {
                viewHolder.imgIcon.setImageResource(R.drawable.moren_icon);
            }
            viewHolder.delete.setTag(position);
            if (flag) {
                viewHolder.delete.setVisibility(View.VISIBLE);
                if(list.get(position).UserID == myUserId) {
                    viewHolder.delete.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.delete.setVisibility(View.INVISIBLE);
            }
            if (isGroupSet){
                if (accont!= null && 1 == groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount,userInfor.Account)){
                    viewHolder.qunzhuTag.setVisibility(View.VISIBLE);
                }
                else{
                    viewHolder.qunzhuTag.setVisibility(View.INVISIBLE);
                }
            }
            else{
                viewHolder.qunzhuTag.setVisibility(View.INVISIBLE);
            }
        } else if (position == getCount() - 2) {     //添加
            viewHolder.qunzhuTag.setVisibility(View.INVISIBLE);
            viewHolder.name.setText("添加");
            viewHolder.delete.setVisibility(View.INVISIBLE);
            Glide.with(QIhuaAPP.getInstance()).load(R.drawable.add_jiahao).into(viewHolder.imgIcon);

            if (accont!= null && 1 == groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount,groupSetting.mQihuaJni.GetUserAccount())){    //群主身份
                viewHolder.imgIcon.setVisibility(View.VISIBLE);
                viewHolder.name.setVisibility(View.VISIBLE);
            }
            else if (accont!= null){
                if (1 == groupSetting.mQihuaJni.GroupMode(accont.GroupID)){
                    viewHolder.imgIcon.setVisibility(View.VISIBLE);
                    viewHolder.name.setVisibility(View.VISIBLE);
                }
                else{
                    viewHolder.imgIcon.setVisibility(View.INVISIBLE);
                    viewHolder.name.setVisibility(View.INVISIBLE);
                }
            }
        } else if (position == getCount() - 1) {        //删除
            viewHolder.qunzhuTag.setVisibility(View.INVISIBLE);
            viewHolder.delete.setVisibility(View.INVISIBLE);
            viewHolder.name.setText("删除");
            if (accont!= null && 1 == groupSetting.mQihuaJni.IsGroupManager(accont.GroupAccount,groupSetting.mQihuaJni.GetUserAccount())){
                viewHolder.imgIcon.setVisibility(View.VISIBLE);
                viewHolder.name.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.imgIcon.setVisibility(View.INVISIBLE);
                viewHolder.name.setVisibility(View.INVISIBLE);
            }
            Glide.with(QIhuaAPP.getInstance()).load(R.drawable.del_jianhao).into(viewHolder.imgIcon);
        }
    }


    public String getSeverUrl(String str){
        return "http://"+groupSetting.mQihuaJni.GetFileServer(""+str);

    }
    /**
     * Caches the tile's child views; it is stored as the convertView tag.
     */
    private class ViewHolder {
        ImageView imgIcon;
        ImageView delete;
        TextView name;
        ImageView qunzhuTag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                // A delete badge carries its member position, set only on member tiles, and goes
                // straight to the confirmation flow.
                final Integer position1 = (Integer) v.getTag();
                deleteUser(position1);

                break;
            case R.id.imgIcon:
                // The tap is resolved with the same regions as getCount and getView: member
                // positions open the profile, and trailing positions act as the add or delete
                // tile.
                final Integer position = (Integer) v.getTag();
                if (accont!= null) {
                    if (1 == groupSetting.mQihuaJni.IsGroupManager("" + accont.GroupAccount,groupSetting.mQihuaJni.GetUserAccount())) {    //群主身份
                        if (position < getCount() - 2) {
                            if (v.getTag() != null) {

                                UserInfor userInfor = list.get(position);

                                // In delete mode, tapping any member avatar except position 0
                                // starts deletion instead of opening the profile.
                                if (flag && (position != 0)) {
                                    deleteUser(position);
                                } else {
                                    groupSetting.startActivity(new Intent(groupSetting, UserInforAcitvity.class).putExtra("User", userInfor));
                                }

                            }
                        } else if ((Integer) v.getTag() == getCount() - 2) {
                            MLog.i("aaa", "添加方法");
                            groupSetting.addUserInfo();

                        } else if ((Integer) v.getTag() == getCount() - 1) {
                            MLog.i("aaa", "删除方法");
                            // Alternates delete mode on and off with each tap of the delete tile.
                            // setFlag redraws the badges.
                            if (isdelFlag) {
                                setFlag(true);
                                isdelFlag = false;
                            } else {
                                setFlag(false);
                                isdelFlag = true;
                            }
                        }
                    }
                    else{     //普通群成员身份
                        // Uses the cached modeId, the same value that getCount used for the tile
                        // count.
                        if (modeId == 1){
                            if (position < getCount()-1){
                                if (v.getTag() != null){
                                    UserInfor userInfor = list.get(position);
                                    groupSetting.startActivity(new Intent(groupSetting, UserInforAcitvity.class).putExtra("User", userInfor));
                                }
                            }
                            else if ((Integer) v.getTag() == getCount() - 1) {
                                MLog.i("aaa", "添加方法");
                                groupSetting.addUserInfo();
                            }
                        }
                        else{
                            // Without mode 1 there are no trailing tiles, so every tapped position
                            // is a member.
                            if (v.getTag() != null){
                                UserInfor userInfor = list.get(position);
                                groupSetting.startActivity(new Intent(groupSetting, UserInforAcitvity.class).putExtra("User", userInfor));
                            }
                        }
                    }
                }
                else{
                    // No group: the last position is the add tile, and all others open a member
                    // profile.
                    if (position < getCount()-1){
                        if (v.getTag() != null){
                            UserInfor userInfor = list.get(position);
                            groupSetting.startActivity(new Intent(groupSetting, UserInforAcitvity.class).putExtra("User", userInfor));
                        }
                    }
                    else if ((Integer) v.getTag() == getCount() - 1) {
                        MLog.i("aaa", "添加方法");
                        groupSetting.addUserInfo();
                    }
                }
                break;
        }
    }

    private void deleteUser(final int position) {
        // A result of 0 from the network check shows a connection-failure toast and skips the
        // dialog.
        if (Utility.isNetworkAvailable(groupSetting) == 0){
            ConUtil.showToast(groupSetting,"连接服务器失败，请检查网络");
        }
        else {
            showDeleteUserDialog(position);
        }

    }
    /**
     * The position is captured when the dialog opens and is used as the list index again when the
     * user confirms.
     */
    private void showDeleteUserDialog(final int position) {
        UIAlertView uiAlertView = new UIAlertView();
        uiAlertView.show("提示", "确定要删除" + list.get(position).Name + "吗?", "取消", "确定", new UIAlertView.AlertCallBack() {

            @Override
            public void onCallBack(boolean value) {
                if (value) {
                    // Asks the native layer to remove the member, then removes the member locally
                    // without waiting for a result. Later members shift down one index, and the
                    // redraw refreshes their position tags.
                    groupSetting.mQihuaJni.GroupDelUser(accont.GroupAccount, list.get(position).Account);
                    list.remove(position);
                    notifyDataSetChanged();
                    // Keeps delete mode on after a removal so more members can be deleted.
                    // isdelFlag is not touched, so the next delete-tile tap still follows its
                    // previous state.
                    setFlag(true);
                }
            }
        }, groupSetting);
    }

}
