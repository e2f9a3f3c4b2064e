/*
 * Shows a tree of TeamNode entries as an expandable checklist: group rows carry an expand arrow
 * and a group checkbox, user rows an avatar, name, department, post and their own checkbox. The
 * visible list and the full list come from ChooseTeamManager, and expanding or collapsing a group
 * inserts or removes entries in the visible list it returned. A checkbox click first passes the
 * listener's rules on contacts, per-user permission and maximum size, then updates choice flags
 * through the manager, recomputes group states and reports the changed accounts to the listener,
 * split into user ids and phone contacts.
 */
package com.ixvivik.qihua.components.choose.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.manager.ChooseTeamManager;
import com.ixvivik.qihua.components.choose.manager.TeamNode;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ChooseTeamAdapter extends BaseAdapter {
    private ArrayList<TeamNode> nodes = new ArrayList<>();
    private ArrayList<TeamNode> allNodes = new ArrayList<>();
    private Context context;
    private ChooseTeamManager chooseTeamManager;
    private OnChooseListener onChooseListener;
    private DBSevice dbSevice;

    public ChooseTeamAdapter(Context context, ChooseTeamManager chooseTeamManager, OnChooseListener onChooseListener) {
        this.context = context;
        this.chooseTeamManager = chooseTeamManager;
        this.onChooseListener = onChooseListener;
        this.dbSevice = QIhuaAPP.getInstance().dbSevice();
        // nodes holds the rows currently shown and is what getCount, getItem, the click handlers
        // and refData use; allNodes is searched for children and for nodes sharing an account.
        this.nodes = chooseTeamManager.getNodes();
        this.allNodes = chooseTeamManager.getAllNodes();
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.commongroup, null);
            holder = new ViewHolder();
            holder.sanjiao = (ImageView) convertView.findViewById(R.id.sanjiao);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txtContet);
            holder.txt_post = (TextView) convertView.findViewById(R.id.txt_post);
            holder.textView = (TextView) convertView.findViewById(R.id.tree_view_item_name);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.childCheck = (CheckBox) convertView.findViewById(R.id.Check1);
            holder.groupCheck = (CheckBox) convertView.findViewById(R.id.Check2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TeamNode teamNode = nodes.get(position);
        // Enable state and the checkbox drawable are set on every bind because a recycled row may
        // come from a node with the other state.
        if(teamNode.enable){
            holder.groupCheck.setEnabled(true);
            holder.childCheck.setEnabled(true);
            holder.groupCheck.setButtonDrawable(R.drawable.checkbox_selector);
            holder.childCheck.setButtonDrawable(R.drawable.checkbox_selector);

        }else{
            holder.groupCheck.setEnabled(false);
            holder.childCheck.setEnabled(false);
            holder.groupCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
            holder.childCheck.setButtonDrawable(R.drawable.xzlxr_xz_disable);
        }
        if (teamNode.isgroup) {

            holder.groupCheck.setVisibility(View.VISIBLE);
            holder.childCheck.setVisibility(View.GONE);
            // A group's checked state comes from the manager, not from the node's own flag.
            boolean isChecked = chooseTeamManager.isGroupNodeChecked(teamNode);
            holder.groupCheck.setChecked(isChecked);

            // tree_ex marks an expanded group and tree_ec a collapsed one.
            if (teamNode.expand) {
                holder.sanjiao.setImageResource(R.drawable.tree_ex);
            } else {
                holder.sanjiao.setImageResource(R.drawable.tree_ec);
            }
            holder.textView.setText(teamNode.name);

            holder.textView.setVisibility(View.VISIBLE);
            holder.sanjiao.setVisibility(View.VISIBLE);

            holder.ll.setVisibility(View.GONE);

        } else {
            holder.groupCheck.setVisibility(View.GONE);
            holder.childCheck.setVisibility(View.VISIBLE);
            // 显示多选框
            boolean isChecked = chooseTeamManager.isUserNodeChecked(teamNode);
            holder.childCheck.setChecked(isChecked);

            holder.sanjiao.setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);

            holder.ll.setVisibility(View.VISIBLE);

            // Nodes with isInCompany 0 are looked up by account in the database; the record is
            // cached on the node, where the child checkbox handler later hands it to
            // isUserAllowToChoose.
            if (teamNode.isInCompany == 0) {
                UserInfor userInfor = dbSevice.getUserInfor(teamNode.account);
                if (userInfor != null) {
                    teamNode.userInfor =userInfor;
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getSeverUrl(userInfor.user_icon)+userInfor.user_icon)
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.imgIcon);
                    holder.txtContent.setText(dbSevice.getUserDeptStrDisplay(userInfor.UserID));

                    // As in the other rows, posts over nine characters are cut to nine plus "...".
                    if (userInfor.Position.length() > 9) {
                        String post = userInfor.Position.substring(0, 9) + "...";
                        holder.txt_post.setText(post);
                    } else {
                        holder.txt_post.setText(userInfor.Position);
                    }
                } else {
                    // With no database record the row falls back to the default icon and empty
                    // texts, so values from a recycled row do not linger.
                    holder.imgIcon.setImageResource(R.drawable.moren_icon);
                    holder.txtContent.setText("");
                    holder.txt_post.setText("");
                }
            } else {
                holder.txtContent.setText(teamNode.account);
                holder.txt_post.setText("");

                // Nodes outside the database get a colored icon picked by row position modulo 6,
                // e.g. position 7 gives 1 and the green drawable; the color follows the row, so it
                // can change when groups above expand or collapse.
                switch (position%6) {
                    case 0:
                        holder.imgIcon.setImageResource(R.drawable.color_blue);
                        break;
                    case 1:
                        holder.imgIcon.setImageResource(R.drawable.color_green);
                        break;
                    case 2:
                        holder.imgIcon.setImageResource(R.drawable.color_light_blue);
                        break;
                    case 3:
                        holder.imgIcon.setImageResource(R.drawable.color_orange);
                        break;
                    case 4:
                        holder.imgIcon.setImageResource(R.drawable.color_yellow);
                        break;
                    case 5:
                        holder.imgIcon.setImageResource(R.drawable.color_pink);
                        break;
                }
            }
            holder.txtName.setText(teamNode.name);
        }

        // Clicking a whole row only toggles groups; user rows return without change.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TeamNode node = nodes.get(position);
                if (!node.isgroup) {
                    return;
                }
                node.expand = !node.expand;
                refData(position, node);
            }
        });

        // By the time onClick runs the CheckBox has already toggled, so isChecked true means a
        // selection attempt; each refused case unchecks it and returns before any state changes,
        // while deselecting skips every check.
        holder.childCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                TeamNode node = nodes.get(position);
                if (checkBox.isChecked()) {
                    if (node.isInCompany == 1 && !onChooseListener.isAllowChooseContact()) {
                        checkBox.setChecked(false);
                        Toast.makeText(context, "仅支持组织内联系人", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (node.isInCompany == 0){
                        // A node with no cached record skips the per-user permission check.
                        if(node.userInfor!=null&&!onChooseListener.isUserAllowToChoose(node.userInfor)){
                            checkBox.setChecked(false);
                            return;
                        }
                    }

                    if (onChooseListener.isSetMaxChosenSize()) {
                        // A single user asks about one more entry, while the group handler passes
                        // the count from getTempChosenSize.
                        if (onChooseListener.outOfMaxChosenSize(1)) {
                            Toast.makeText(context, "超过最大人数上限", Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(false);
                            return;
                        }
                    }

                }
                // The node's flag is flipped rather than read from the checkbox, and
                // nodeDidSelected copies it to every node with the same account.
                node.isChoosed = !node.isChoosed;
                nodeDidSelected(node);

            }
        });

        holder.groupCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                TeamNode treeNodeSel = nodes.get(position);
                if (checkBox.isChecked()) {
                    // Only direct children of the group are checked for contacts, through
                    // isHaveUserPhoneContact.
                    if (!onChooseListener.isAllowChooseContact() && isHaveUserPhoneContact(treeNodeSel)) {
                        checkBox.setChecked(false);
                        Toast.makeText(context, "仅支持组织内联系人", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (onChooseListener.isSetMaxChosenSize()) {
                        int size = chooseTeamManager.getTempChosenSize(treeNodeSel);
                        if (onChooseListener.outOfMaxChosenSize(size)) {
                            Toast.makeText(context, "超过最大人数上限", Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(false);
                            return;
                        }
                    }
                }
                treeNodeSel.isChoosed = !treeNodeSel.isChoosed;
                groupDidSelected(treeNodeSel);
            }
        });
        return convertView;
    }


    /**
     * Scans every node, visible or not, for a direct child of the group, meaning parentId equal to
     * the group's nodeId, whose isInCompany is 1.
     */
    private boolean isHaveUserPhoneContact( TeamNode parentNode){
        for (TeamNode node: allNodes
             ) {
            if(node.parentId==parentNode.nodeId&&node.isInCompany==1){
                return true;
            }
        }
        return false;
    }


    /**
     * 合并、展开列表
     */
    private void refData(int position, TeamNode node) {
        // Expanding inserts each child right after the group in allNodes order, moving the insert
        // index on so the order holds; a group at 3 with children A and B puts A at 4 and B at 5.
        if (node.expand) {// 展开
            for (TeamNode itemNode : allNodes) {
                if (itemNode.parentId == node.nodeId) {
                    nodes.add(position + 1, itemNode);
                    position++;
                }
            }
        } else {// 折叠
            // Collapsing loops over a clone because removing from the list being iterated would
            // throw ConcurrentModificationException.
            ArrayList<TeamNode> removeNodes = (ArrayList<TeamNode>) nodes.clone();
            for (TeamNode itemNode : removeNodes) {
                if (itemNode.parentId == node.nodeId) {
                    nodes.remove(itemNode);
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * One account can sit under several groups, so every node with that account gets the new flag
     * and is added to or removed from the manager's chosen users; group states are then recomputed
     * and only this account is reported.
     */
    public void nodeDidSelected(TeamNode node) {
        for (TeamNode uinfor : allNodes) {
            if (TextUtils.equals(uinfor.account, node.account)) {
                uinfor.isChoosed = node.isChoosed;
                if(uinfor.isChoosed){
                    chooseTeamManager.addToAlreadyChosenUser(uinfor);
                }else{
                    chooseTeamManager.removeFromAlreadyChosenUser(uinfor);
                }
            }
        }
        chooseTeamManager.checkGroupNode();            // 更新父节点选中状态
        notifyDataSetChanged();
        onChooseListener.setChosenUserCountLabel();

        ArrayList<String> chosenChange = new ArrayList<String>();
        chosenChange.add(node.account);
        notifyAddChosen(chosenChange, node.isChoosed);
        onChooseListener.setChosenUserCountLabel();
    }

    private void groupDidSelected(TeamNode node) {
        ArrayList<String> oldarry = new ArrayList<>();
        ArrayList<String> newarry = new ArrayList<>();
        ArrayList<String> chosenChange = new ArrayList<String>();
        // The change set is a diff of the manager's chosen accounts, excluding those from
        // calculateDisableUser, taken before and after checkChildNode: selecting reports new minus
        // old and deselecting old minus new, so accounts already chosen elsewhere are not reported
        // again.
        oldarry.addAll(chooseTeamManager.getChosenUser(onChooseListener.calculateDisableUser()));
        chooseTeamManager.checkChildNode(node);
        chooseTeamManager.checkGroupNode();
        notifyDataSetChanged();
        newarry.addAll(chooseTeamManager.getChosenUser(onChooseListener.calculateDisableUser()));
        if (node.isChoosed) {
            newarry.removeAll(oldarry);
            chosenChange.addAll(newarry);

        } else {
            oldarry.removeAll(newarry);
            chosenChange.addAll(oldarry);
        }
        notifyAddChosen(chosenChange, node.isChoosed);
        onChooseListener.setChosenUserCountLabel();

    }

    /**
     * Accounts whose user id from the manager is 0 are sent by account as team contacts; the rest
     * are sent as id strings under the team-user type, and both calls are made even when one list
     * is empty.
     */
    private void notifyAddChosen(ArrayList<String> changed, boolean isCheck) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> phoneids = new ArrayList<>();
        for (String account : changed) {
            int uid = chooseTeamManager.getUserIdByAccount(account);
            if (uid == 0) {
                phoneids.add(account);
            } else {
                ids.add(uid + "");
            }
        }
        onChooseListener.notifyChosenChange(ids, isCheck, OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_TEAM_USER);
        onChooseListener.notifyChosenChange(phoneids, isCheck, OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_TEAM_CONTACT);
    }

    /**
     * Holds both the group and the user views of a row, since one layout serves both kinds and
     * visibility picks which shows.
     */
    class ViewHolder {
        TextView textView;
        ImageView sanjiao;
        ImageView imgIcon;
        TextView txtName, txtContent;
        TextView txt_post;
        LinearLayout ll;
        CheckBox childCheck,groupCheck;
    }
}
