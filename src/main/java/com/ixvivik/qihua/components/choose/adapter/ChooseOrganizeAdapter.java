/*
 * Shows the tree kept in `ChooseOrganizeManager`'s state as department rows with expand arrows and
 * user rows with avatar, position and department path. Both kinds of row share one layout with two
 * checkboxes. A checkbox click checks the node against the listener's cap and, for users, the
 * per-user allow rule. `checkNode` then snapshots the chosen accounts before and after
 * `checkTreeNode` and reports only the accounts that changed to the `OnChooseListener`.
 */
package com.ixvivik.qihua.components.choose.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.manager.ChooseOrganizeManager;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.treeview.AbstractTreeViewAdapter;
import com.ixvivik.qihua.treeview.TreeNode;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.Set;

/**
 * 集团架构子fragment中的ListView的适配器
 */
public class ChooseOrganizeAdapter extends AbstractTreeViewAdapter<Object> {


    private ChooseOrganizeManager chooseManager;
    private OnChooseListener onChooseListener;

    public ChooseOrganizeAdapter(Context context, ChooseOrganizeManager chooseManager, OnChooseListener onChooseListener) {
        // The base adapter receives the manager's tree state manager, and the node list and
        // `getItem` results come through it.
        super(context, chooseManager.getTreeStateManager());
        this.onChooseListener = onChooseListener;
        this.chooseManager = chooseManager;
    }

    @Override
    public Object initViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.sanjiao = (ImageView) view.findViewById(R.id.sanjiao);
        viewHolder.imgIcon = (ImageView) view.findViewById(R.id.imgHead);
        viewHolder.pName = (TextView) view.findViewById(R.id.pName);
        viewHolder.child_post = (TextView) view.findViewById(R.id.child_post);
        viewHolder.cName = (TextView) view.findViewById(R.id.cName);
        viewHolder.cpost = (TextView) view.findViewById(R.id.cpost);
        viewHolder.ll = (LinearLayout) view.findViewById(R.id.ll);
        viewHolder.childCheck = (CheckBox) view.findViewById(R.id.childCheck);
        viewHolder.pCheck = (CheckBox) view.findViewById(R.id.pCheck);

        return viewHolder;
    }

    class ViewHolder {
        ImageView sanjiao;
        ImageView imgIcon;
        TextView pName;
        TextView child_post;
        TextView cName;
        TextView cpost;
        LinearLayout ll;
        CheckBox childCheck;
        CheckBox pCheck;
    }

    @Override
    protected void configView(final int position, View view, Object viewHolder) {
        final ViewHolder holder = (ViewHolder) viewHolder;

        // Visibility is reset first because a recycled view may last have shown the other kind of
        // node. The department branch sets the same values again.
        holder.sanjiao.setVisibility(View.VISIBLE);
        holder.pName.setVisibility(View.VISIBLE);
        holder.pCheck.setVisibility(View.VISIBLE);
        holder.ll.setVisibility(View.GONE);
        final TreeNode<Object> node = getItem(position);

        // Checkable state comes from `node.enable` and applies to both checkboxes. Disabled rows
        // get the grey drawable and ignore clicks.
        if (node.enable) {
            holder.pCheck.setEnabled(true);
            holder.childCheck.setEnabled(true);
            holder.pCheck.setButtonDrawable(R.drawable.checkbox_selector);
            holder.childCheck.setButtonDrawable(R.drawable.checkbox_selector);
        } else {
            holder.pCheck.setEnabled(false);
            holder.childCheck.setEnabled(false);
            holder.pCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
            holder.childCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
        }

        // `node.id` carries the payload. Anything other than a `Department` is cast to
        // `UserInfor`, and any other type throws `ClassCastException`.
        if (node.id instanceof Department) {
            Department department = (Department) node.id;
            holder.pName.setText(department.Deptname);

            // The first row shows no expand arrow. Other department rows show the expanded or
            // collapsed arrow to match `node.expanded`.
            if (position == 0) {
                holder.sanjiao.setVisibility(View.GONE);
            } else {
                holder.sanjiao.setVisibility(View.VISIBLE);
            }
            holder.pName.setVisibility(View.VISIBLE);
            holder.pCheck.setVisibility(View.VISIBLE);
            holder.ll.setVisibility(View.GONE);

            if (node.expanded) {
                holder.sanjiao.setImageResource(R.drawable.tree_ex);
            } else {
                holder.sanjiao.setImageResource(R.drawable.tree_ec);
            }

            holder.pCheck.setChecked(node.isChecked());
        } else {
            UserInfor userInfor = (UserInfor) node.id;
            holder.sanjiao.setVisibility(View.GONE);
            holder.pName.setVisibility(View.GONE);
            holder.pCheck.setVisibility(View.GONE);
            holder.ll.setVisibility(View.VISIBLE);
            holder.cName.setText(userInfor.Name);
            holder.childCheck.setChecked(node.isChecked());
            // `Position` must be non-null. Longer than seven characters it is cut and marked, for
            // example "Engineering Manager" becomes "Enginee...".
            if (userInfor != null && userInfor.Position.length() > 7) {
                holder.cpost.setText(userInfor.Position.substring(0, 7) + "...");
            } else {
                holder.cpost.setText(userInfor.Position);
            }

            // Builds the department path text from the native library, using the user's `deptid`.
            holder.child_post.setText(QihuaJni.getInstance(QIhuaAPP.getInstance()).GetDepartmentDisplayAll(userInfor.deptid));

            // 头像
            Glide.with(context).load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon)
                    .transform(new GlideCircleTransform(context)).placeholder(R.drawable.moren_icon)
                    .into(holder.imgIcon);
        }

        // Both checkboxes get a listener on every bind. Only the visible one can be clicked, and
        // either one acts on this node.
        holder.childCheck.setOnClickListener(new CheckboxClickListener(node));
        holder.pCheck.setOnClickListener(new CheckboxClickListener(node));
    }

    /**
     * Remembers the node bound at configure time, so the click acts on that node even after the
     * list scrolls.
     */
    class CheckboxClickListener implements View.OnClickListener {
        private TreeNode<Object> treeNode;

        public CheckboxClickListener(TreeNode<Object> treeNode) {
            this.treeNode = treeNode;
        }

        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;

            if (checkBox.isChecked()) {

                // `getTempChosenSize` gives the count this node would add. If it reports 12 and
                // the listener says 12 more exceeds the cap, the box reverts and nothing changes.
                if (onChooseListener.isSetMaxChosenSize()) {
                    int addSize = treeStateManager.getTempChosenSize(treeNode);
                    if (onChooseListener.outOfMaxChosenSize(addSize)) {
                        Toast.makeText(context, "超过最大人数上限", Toast.LENGTH_SHORT).show();
                        checkBox.setChecked(false);
                        return;
                    }
                }

                // The per-user allow check runs only for user nodes, and department nodes skip it.
                if (treeNode.id instanceof UserInfor && !onChooseListener.isUserAllowToChoose((UserInfor) treeNode.id)) {
                    checkBox.setChecked(false);
                    return;
                }

                checkNode(treeNode, checkBox.isChecked());
                onChooseListener.setChosenUserCountLabel();
            } else {
                checkNode(treeNode, checkBox.isChecked());
                onChooseListener.setChosenUserCountLabel();
            }
            // Each click that is not refused reaches this point, after the branch has already
            // refreshed the label once.
            onChooseListener.setChosenUserCountLabel();
        }
    }

    /**
     * Sends only the accounts this click changed. Checking a department when `{a, b}` is chosen
     * and the result is `{a, b, c, d}` reports `{c, d}` as checked. Unchecking from `{a, b, c}` to
     * `{a}` reports `{b, c}` as unchecked.
     */
    private void checkNode(TreeNode<Object> treeNode, boolean checked) {

        // Both snapshots pass the same `calculateDisableUser` result, so the difference reflects
        // only the `checkTreeNode` call between them.
        Set<String> oldChosenAccount = chooseManager.getChosenUserAccount(onChooseListener.calculateDisableUser());
        chooseManager.checkTreeNode(treeNode, checked);
        Set<String> newChosenAccount = chooseManager.getChosenUserAccount(onChooseListener.calculateDisableUser());
        ArrayList<String> oldAcount = new ArrayList<>();

        if (checked) {
            // `removeAll` edits the returned sets in place to form the difference before it is
            // copied into the list.
            newChosenAccount.removeAll(oldChosenAccount);
            oldAcount.addAll(newChosenAccount);
        } else {
            oldChosenAccount.removeAll(newChosenAccount);
            oldAcount.addAll(oldChosenAccount);
        }

        onChooseListener.notifyChosenChange(oldAcount, checked, OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_ORGANIZE);
    }

    @Override
    public int getItemResource() {
        return R.layout.activity_organize_fragment_item2;
    }
}
