/*
 * Shows a department tree as one flat list, where Department and UserInfor entries sit side by
 * side and each expanded department is followed directly by its users and then its child
 * departments. Row 0 is a fixed, unclickable header for the top department, and every other row is
 * indented from its NODE value. Clicking a department row toggles it: its children are inserted
 * right after it, or all of its descendants are removed recursively, and the list is then
 * refreshed. Clicking a user row passes that UserInfor to the registered UserItemClickListener.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ForwardChoseContactAdapter extends BaseAdapter {

    /**
     * Holds the row's child views on the row view through setTag, so findViewById runs only when a
     * row is first inflated.
     */
    class ViewHolderCh {
        public ImageView sanjiao;
        public TextView pName;
        public ImageView imgIcon;
        public TextView child_post;
        public TextView cName;
        public TextView cpost;
        public LinearLayout ll;
    }

    private Context context;
    /**
     * Entries are kept in display order, and getView and the click handler branch on the runtime
     * type of each entry.
     */
    private ArrayList<Object> adapterData = new ArrayList<>();  //所有数据集合
    private DBSevice dbSevice;
    private UserItemClickListener userItemClickListener;

    /**
     * Receives the user picked from the tree; if no listener is registered, clicks on user rows do
     * nothing.
     */
    public interface UserItemClickListener {
        void clickUserItem(UserInfor userInfor);
    }


    public ForwardChoseContactAdapter(Context context, DBSevice dbSevice) {
        this.context = context;
        this.dbSevice = dbSevice;
    }

    // 设置所有数据集合
    public void setAllDataSource(ArrayList<Department> dataSources) {
        // Appends without clearing, so a second call duplicates rows; getView casts entry 0 to
        // Department, so the first element must be the top department.
        adapterData.addAll(dataSources);
    }


    public void setUserItemClickListener(UserItemClickListener userItemClickListener) {
        this.userItemClickListener = userItemClickListener;
    }

    @Override
    public int getCount() {
        return adapterData.size();
    }

    @Override
    public Object getItem(int position) {
        return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderCh holder = null;
        if (convertView == null) {
            holder = new ViewHolderCh();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_forward_chose_contact, null);
            holder.sanjiao = (ImageView) convertView.findViewById(R.id.sanjiao);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.pName = (TextView) convertView.findViewById(R.id.pName);
            holder.child_post = (TextView) convertView.findViewById(R.id.child_post);
            holder.cName = (TextView) convertView.findViewById(R.id.cName);
            holder.cpost = (TextView) convertView.findViewById(R.id.cpost);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderCh) convertView.getTag();
        }

        final Object object = adapterData.get(position);
        //第一条为顶层部门数据
        if (position == 0) {
            // Every property of row 0 is reset here because the recycled view passed in may have
            // been a department or user row with its own indent, click handler and visibilities.
            convertView.setPadding(15, 0, 0, 0);
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
            holder.sanjiao.setVisibility(View.GONE);
            holder.pName.setVisibility(View.VISIBLE);
            holder.ll.setVisibility(View.GONE);
            holder.pName.setText(((Department) object).Deptname);
        } else {
            if (object instanceof Department) {
                Department dept = (Department) object;
                configeDeptItem(holder, dept);
                // Each department level adds 20 px of indent and each user level adds 30 px; for
                // example, a department with NODE 2 gets 15 + 2*20 = 55 left padding, and a user
                // with NODE 2 gets 15 + 2*30 = 75.
                convertView.setPadding(15 + dept.NODE * 20, 0, 0, 0);
            } else if (object instanceof UserInfor) {
                UserInfor userInfor = (UserInfor) object;
                configeUserItem(holder, userInfor);
                convertView.setPadding(15 + userInfor.NODE * 30, 0, 0, 0);
            }
            // A new listener is set on every bind and replaces whatever the recycled view carried;
            // it captures this bind's position and reads the entry again at click time.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = adapterData.get(position);
                    if (object instanceof Department) {
                        Department dept = (Department) object;
                        // isexpd decides the direction: when it is clear the click expands the
                        // department, and when it is set the click collapses it.
                        if (!dept.isexpd) {
                            insertChild(dept, position);
                        } else {
                            removeChild(dept, position);
                        }
                    } else if (object instanceof UserInfor) {
                        if(userItemClickListener !=null){
                            userItemClickListener.clickUserItem((UserInfor) object);
                        }
                    }
                }
            });

        }
        return convertView;
    }

    private void configeUserItem(ViewHolderCh holder, UserInfor userInfor) {
        holder.sanjiao.setVisibility(View.GONE);
        holder.pName.setVisibility(View.GONE);
        holder.ll.setVisibility(View.VISIBLE);
        holder.cName.setText(userInfor.Name);
        holder.cpost.setText(userInfor.Position);
        // The department text comes from dbSevice by UserID and is queried again each time the row
        // is bound.
        holder.child_post.setText(dbSevice.getUserDeptStrAll(userInfor.UserID));
        // The avatar URL is the server prefix returned by QIhuaAPP.getSeverUrl for the icon,
        // followed by the icon path; the placeholder shows until loading finishes, and the image
        // is drawn as a circle.
        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl
                        (userInfor.user_icon) + userInfor.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.imgIcon);
    }

    private void configeDeptItem(ViewHolderCh holder, Department dept) {
        holder.sanjiao.setVisibility(View.VISIBLE);
        holder.pName.setVisibility(View.VISIBLE);
        holder.ll.setVisibility(View.GONE);
        holder.pName.setText(dept.Deptname);
        // The arrow follows isexpd: tree_ex when it is set, tree_ec when it is not.
        if (dept.isexpd) {
            holder.sanjiao.setImageResource(R.drawable.tree_ex);

        } else {
            holder.sanjiao.setImageResource(R.drawable.tree_ec);

        }
    }

    private void insertChild(Department dept, int position) {
        // The flag is flipped before inserting, so the redraw caused by notifyDataSetChanged
        // already shows the expanded arrow.
        dept.isexpd = !dept.isexpd;
        // Users go first and child departments after them, all directly below the clicked row; a
        // department at index 3 with users A and B (B has userstate 1) and children X and Y yields
        // A at 4, X at 5 and Y at 6.
        int nextIndex = position + 1; //插入的节点位置
        /** 首先插入用户信息 */
        if (dept.users != null && dept.users.size() > 0) {
            for (UserInfor user : dept.users) {
                if(user.userstate==1){
                    continue;
                }
                // Users get a NODE one level deeper than their department so they indent under it;
                // child departments are given no NODE here.
                user.NODE = dept.NODE + 1;
                adapterData.add(nextIndex, user);
                nextIndex++;
            }
        }
        /**
         * 判断是否是最后一层 menu
         */
        if (dept.childDepts != null && dept.childDepts.size() > 0) {
            for (Department menu : dept.childDepts) {
                // Inserted child departments start collapsed, so their arrow and their next click
                // agree that none of their rows are shown.
                menu.isexpd = false;
                adapterData.add(nextIndex, menu);
                nextIndex++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 删除所有的 child节点
     */
    private void removeChild(Department dept, int position) {
        // The position argument is not used here; removal goes by object, not by index.
        dept.isexpd = !dept.isexpd;
        remove(dept);
        notifyDataSetChanged();
    }

    /**
     * 循环遍历删除
     */
    private void remove(Department dept) {
        // ArrayList.remove(Object) drops the first equal element and does nothing when none is
        // present, so users skipped during insertion cause no error here.
        if (dept.users != null) {
            for (UserInfor user : dept.users) {
                adapterData.remove(user);
            }
        }
        if (dept.childDepts != null) {
            for (Department menu : dept.childDepts) {
                // Each child department is collapsed and its own descendants are removed
                // recursively, so collapsing a parent clears every visible level below it, and
                // reopening it shows only its direct children.
                menu.isexpd = false;
                adapterData.remove(menu);
                remove(menu);
            }
        }
    }


}
