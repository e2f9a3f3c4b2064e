/*
 * Binds a list of NameNode entries to contact rows in a ListView. Each row shows a circular avatar
 * loaded by Glide, the name, a department path cut to two levels, and a letter header that appears
 * only on the first row of each letter group. The call button reloads the user from DBSevice and
 * opens a shared call popup. The list object is the fragment's own list, which the fragment
 * refills before calling notifyDataSetChanged, and getPositionForSection turns a side bar letter
 * into a row index.
 */
package com.ixvivik.qihua.contacts.names;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MakeCallPopupWindow;

import java.util.ArrayList;

public class NamesAdapter extends BaseAdapter {

    /**
     * The same list object the fragment fills; the adapter keeps the reference, so new contents
     * show after notifyDataSetChanged.
     */
    private ArrayList<NameNode> nameNodes;
    private Context context;
    private DBSevice dbSevice;


    private MakeCallPopupWindow makeCallPopupWindow;
    public NamesAdapter(Context context, ArrayList<NameNode> nameNodes, DBSevice dbSevice) {
        this.context = context;
        this.nameNodes = nameNodes;
        this.dbSevice = dbSevice;
        // One popup instance serves every row's call button.
        makeCallPopupWindow = new MakeCallPopupWindow(context, QihuaJni.getInstance(QIhuaAPP.getInstance()));
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return nameNodes == null ? 0 : nameNodes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the node; callers index nameNodes themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_names, null);
            holder.names_item_character = (TextView) convertView.findViewById(R.id.names_item_character);
            holder.names_item_avatar = (ImageView) convertView.findViewById(R.id.names_item_avatar);
            holder.names_item_name = (TextView) convertView.findViewById(R.id.names_item_name);
            holder.names_item_position = (TextView) convertView.findViewById(R.id.names_item_position);
            holder.names_item__call = (ImageView) convertView.findViewById(R.id.names_item__call);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NameNode nameNode = nameNodes.get(position);
        configView(holder, nameNode, position);
        // The listener is replaced on every bind, so a recycled row's button acts on the node
        // captured for its current position.
        holder.names_item__call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the user record again by UserID when the button is clicked, rather than
                // passing the node's cached userInfor.
                UserInfor userInfor = dbSevice.getUserInfor(nameNode.userInfor.UserID);
                makeCallPopupWindow.showMakeCallPopup(v, userInfor);
            }
        });
        return convertView;
    }

    private void configView(ViewHolder holder, NameNode nameNode, int position) {
        // The URL is the server prefix chosen for this icon value followed by the icon value
        // itself; the placeholder shows until loading finishes.
        Glide.with(QIhuaAPP.getInstance())
                .load(QIhuaAPP.getSeverUrl(nameNode.userInfor.user_icon) + nameNode.userInfor.user_icon)
                .placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(holder.names_item_avatar);

        holder.names_item_name.setText(nameNode.userInfor.Name);

        // The department text is cached on the node, so only the first bind queries the database;
        // if the query yields an empty string, the next bind queries again.
        if (TextUtils.isEmpty(nameNode.deptStr)) {
            String deptStr = dbSevice.getUserDeptStrAll(nameNode.userInfor.UserID);
            nameNode.deptStr = getDeptStr(deptStr);
        }
        holder.names_item_position.setText(nameNode.deptStr);

        // Both branches set visibility because a recycled row keeps whatever visibility it had
        // before.
        if (isFirstSection(nameNode, position)) {
            holder.names_item_character.setVisibility(View.VISIBLE);
            holder.names_item_character.setText(nameNode.letter);
        } else {
            holder.names_item_character.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps at most the first two "->" segments: "A->B->C" becomes "A->B", and "A" comes back
     * unchanged.
     */
    public String getDeptStr(String deptStr) {
        String[] ss = deptStr.split("->");
        if (ss.length >= 2) {
            return ss[0] + "->" + ss[1];
        }
        return deptStr;
    }

    /**
     * A linear scan returning the first row with this letter, or -1. It finds a group's start
     * because sorting keeps same-letter rows next to each other.
     */
    public int getPositionForSection(String letter) {
        for (int i = 0, size = nameNodes.size(); i < size; i++) {
            NameNode nameNode = nameNodes.get(i);
            if (nameNode.letter.equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A row starts a group if it is row 0 or its letter differs from the row above. For letters A,
     * A, B, rows 0 and 2 show headers.
     */
    private boolean isFirstSection(NameNode nameNode, int position) {

        if (position == 0) {
            return true;
        }

        NameNode nameNode1 = nameNodes.get(position - 1);
        if (nameNode.letter.equals(nameNode1.letter)) {
            return false;
        }

        return true;
    }

    class ViewHolder {
        TextView names_item_character;
        ImageView names_item_avatar;
        TextView names_item_name;
        TextView names_item_position;
        ImageView names_item__call;
    }
}
