/*
 * Shows organisation search results as a flat list of users, each with a checkbox whose state
 * `ChooseOrganizeFragment.getUserState` derives from the `userIds` set. A click runs the
 * activity's cap and allow checks. It then updates `userIds`, mirrors the change through the
 * fragment's `checkedUser`, reports the user's `Account` to `notifyChosenChange` and refreshes the
 * count label. Results are replaced or emptied through two methods, each followed by a redraw.
 */
package com.ixvivik.qihua.components.choose.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.fragment.ChooseOrganizeFragment;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 集团架构的搜索
 */
public class ChooseOrganizeSearchAdapter extends BaseAdapter {

    /**
     * Never set to null through `setSearchResults`, and it holds the caller's list itself, not a
     * copy.
     */
    public ArrayList<UserInfor> searchResults = new ArrayList<UserInfor>();

    private ChoosePeopleActivity choosePeopleActivity;

    private ChooseOrganizeFragment organizefragment;

    /**
     * Holds user IDs as decimal strings. `setUserIds` shares the caller's set, so adds and removes
     * made on click also appear in that set.
     */
    private Set<String> userIds = new HashSet<>();

    private DBSevice dbSevice;

    public ChooseOrganizeSearchAdapter(ChoosePeopleActivity choosePeopleActivity, ChooseOrganizeFragment organizefragment) {
        this.choosePeopleActivity = choosePeopleActivity;
        this.organizefragment = organizefragment;
        dbSevice = QIhuaAPP.getInstance().dbSevice();
    }

    public void setSearchResults(ArrayList<UserInfor> result) {
        // A null result becomes an empty list, so `getCount` and `getView` never see null.
        if (result == null) {
            searchResults = new ArrayList<UserInfor>();
        } else {
            searchResults = result;
        }
        notifyDataSetChanged();
    }

    public void clearSearchResults() {
        if (searchResults != null) {
            // Clears in place, which also empties any list the caller passed to
            // `setSearchResults`.
            searchResults.clear();
        }
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return searchResults.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from `searchResults`, so `getItem` gives no item.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHold {
        public ImageView imgIcon;
        public TextView txtName;
        public TextView txtContent;
        public TextView txtpost;
        public ImageView phoneCall;
        public CheckBox checkBox;
    }

    public void setUserIds(Set<String> userIds) {
        this.userIds = userIds;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHold holder;
        if (convertView == null) {
            holder = new ViewHold();
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.qihua_group_user_item, null, false);

            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);

            holder.txtContent = (TextView) convertView.findViewById(R.id.txtContet);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.phoneCall = (ImageView) convertView.findViewById(R.id.imgCall);
            holder.txtpost = (TextView) convertView.findViewById(R.id.txtpost);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.Check1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHold) convertView.getTag();
        }

        // 头像
        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(searchResults.get(position).user_icon) + searchResults.get(position).user_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).placeholder(R.drawable.moren_icon)
                .into(holder.imgIcon);
        holder.txtContent.setText(searchResults.get(position).Position);
        // This overwrites the position text just set, so `txtContent` shows the department string
        // from `dbSevice`. The position goes to `txtpost` below.
        holder.txtContent.setText(dbSevice.getUserDeptStrDisplay(searchResults.get(position).UserID));
        holder.txtName.setText(searchResults.get(position).Name);
        // The row position is stored as a tag on the checkbox and call icon, and the click
        // listener below uses the captured `position` instead.
        holder.checkBox.setTag(position);
        holder.phoneCall.setTag(position);
        // `Position` must be non-null. Longer than nine characters it is cut, for example "Senior
        // Accountant" becomes "Senior Ac...".
        if (searchResults.get(position).Position.length() > 9) {
            holder.txtpost.setText(searchResults.get(position).Position.substring(0, 9) + "...");
        } else {
            holder.txtpost.setText(searchResults.get(position).Position);
        }

        holder.phoneCall.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.VISIBLE);
        // A state of 0 shows the box checked but disabled and 1 shows it checked and selectable.
        // Any other value shows it unchecked and selectable.
        int state = organizefragment.getUserState(searchResults.get(position).UserID, userIds);
        if (state == 0) {
            // 不可选
            holder.checkBox.setButtonDrawable(R.drawable.xzlxr_xz_disable);
            holder.checkBox.setChecked(true);
            holder.checkBox.setEnabled(false);

        } else if (state == 1) {
            // 勾上可选
            holder.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
            holder.checkBox.setChecked(true);
            holder.checkBox.setEnabled(true);
        } else {
            holder.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
            holder.checkBox.setChecked(false);
            holder.checkBox.setEnabled(true);
        }

        // Each bind installs a listener that captures this row's `position`.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                boolean isChecked = checkBox.isChecked();

                // The cap applies only when checking, counting one more user.
                if (isChecked && choosePeopleActivity.isSetMaxChosenSize() && choosePeopleActivity.outOfMaxChosenSize(1)) {
                    Toast.makeText(choosePeopleActivity, "超过最大人数上限", Toast.LENGTH_SHORT).show();;
                    checkBox.setChecked(false);
                    return;
                }

                // The allow rule runs for both checking and unchecking. When it refuses, the box
                // is left unchecked and `userIds`, the fragment and the listener stay as they
                // were.
                if (!choosePeopleActivity.isUserAllowToChoose(searchResults.get(position))) {
                    checkBox.setChecked(false);
                    return;
                }

                if (isChecked) {
                    // IDs are stored as strings, so `UserID` 42 becomes "42", which is the form
                    // `getUserState` receives through `userIds`.
                    userIds.add(searchResults.get(position).UserID + "");
                } else {
                    userIds.remove(searchResults.get(position).UserID + "");
                }

                // Mirrors the change into the organisation fragment.
                organizefragment.checkedUser(searchResults.get(position).UserID, isChecked);

                ArrayList<String> accounts = new ArrayList<>();
                // The change is reported by the user's `Account`, while `userIds` keys on
                // `UserID`.
                accounts.add(searchResults.get(position).Account);
                choosePeopleActivity.notifyChosenChange(accounts, isChecked, OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_ORGANIZE);
                choosePeopleActivity.setChosenUserCountLabel();
            }
        });
        return convertView;
    }

}
