/*
 * Flattens a department tree into one ListView list, where a department row shows an expand marker
 * and a user row shows an avatar, name, post and department path. setAllDataSource appends the
 * top-level nodes. Tapping a department either splices its users and then its child departments
 * just below it, or removes them recursively. Tapping a user forwards it to UserItemClickListener.
 * Each Department's isexpd flag chooses what the next tap does, and NODE depth sets the
 * indentation. Row 0 is drawn as a plain header that does not respond to clicks.
 */
package com.ixvivik.qihua.components.choose.single;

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

/**
 * 部门-用户适配器
 * 处理部门下的用户和子部门的展开和关闭
 */
public class ChooseUserAdapter extends BaseAdapter {
    /**
     * Holds Department and UserInfor objects mixed together; their order here is the visible row
     * order.
     */
    private ArrayList<Object> adapterData = new ArrayList<Object>();//Department User
    private Context context;
    private UserItemClickListener userItemClickListener;
    private DBSevice dbSevice;

    public ChooseUserAdapter(Context context, DBSevice dbSevice) {
        this.context = context;
        this.dbSevice = dbSevice;
    }

    /**
     * Appends without clearing, so a second call duplicates every row.
     */
    public void setAllDataSource(ArrayList<Department> departments) {
        adapterData.addAll(departments);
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
        ViewHolderCh chHodler = null;
        // A new row inflates its views once and keeps them in the tag; a recycled row reuses them.
        if (convertView == null) {
            chHodler = new ViewHolderCh();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_forward_chose_contact, null);
            chHodler.sanjiao = (ImageView) convertView.findViewById(R.id.sanjiao);
            chHodler.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
            chHodler.pName = (TextView) convertView.findViewById(R.id.pName);
            chHodler.child_post = (TextView) convertView.findViewById(R.id.child_post);
            chHodler.cName = (TextView) convertView.findViewById(R.id.cName);
            chHodler.cpost = (TextView) convertView.findViewById(R.id.cpost);
            chHodler.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            convertView.setTag(chHodler);
        } else {
            chHodler = (ViewHolderCh) convertView.getTag();
        }
        final Object obj = adapterData.get(position);
        // Row 0 is cast to Department, so the first item must be a department. Its click listener
        // is cleared because a recycled view may still carry one from a clickable row.
        if (position == 0) {
            int padding = 15;
            convertView.setPadding(padding, 0, 0, 0);
            chHodler.sanjiao.setVisibility(View.GONE);
            chHodler.pName.setVisibility(View.VISIBLE);
            chHodler.ll.setVisibility(View.GONE);
            chHodler.pName.setText(((Department) obj).Deptname);
            convertView.setOnClickListener(null);
        } else {
            if (obj instanceof Department) {
                Department dept = (Department) obj;
                configeDeptItem(chHodler, dept);
                // Example: a department at NODE 2 gets 15+2*20=55 px of left padding, while a user
                // at NODE 2 gets 15+2*30=75 px.
                int padding = 15 + dept.NODE * 20;
                convertView.setPadding(padding, 0, 0, 0);
            } else if (obj instanceof UserInfor) {
                UserInfor user = (UserInfor) obj;
                configeUserItem(chHodler, user);
                int padding = 15 + user.NODE * 30;
                convertView.setPadding(padding, 0, 0, 0);
            }
            // The handler re-reads adapterData at click time. Every notifyDataSetChanged rebinds
            // the rows, which refreshes the captured position after rows shift.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = adapterData.get(position);
                    if (object instanceof Department) {
                        Department dept = (Department) object;
                        if (!dept.isexpd) {
                            insertChild(dept, position);
                        } else {
                            removeChild(dept, position);
                        }
                    } else if (object instanceof UserInfor) {
                        if (userItemClickListener != null) {
                            userItemClickListener.clickUserItem((UserInfor) object);
                        }
                    }
                }
            });
        }
        return convertView;
    }


    private void configeDeptItem(ViewHolderCh chHodler, Department dept) {
        chHodler.sanjiao.setVisibility(View.VISIBLE);
        chHodler.pName.setVisibility(View.VISIBLE);
        chHodler.ll.setVisibility(View.GONE);
        chHodler.pName.setText(dept.Deptname);
        // The marker image shows the current isexpd state: tree_ex when expanded and tree_ec when
        // collapsed.
        if (dept.isexpd) {
            chHodler.sanjiao.setImageResource(R.drawable.tree_ex);
        } else {
            chHodler.sanjiao.setImageResource(R.drawable.tree_ec);
        }
    }

    private void configeUserItem(ViewHolderCh chHodler, UserInfor user) {
        chHodler.sanjiao.setVisibility(View.GONE);
        chHodler.pName.setVisibility(View.GONE);
        chHodler.ll.setVisibility(View.VISIBLE);
        chHodler.cName.setText(user.Name);
        chHodler.cpost.setText(user.Position);
        // The department path text is fetched from dbSevice each time the row is bound.
        chHodler.child_post.setText(dbSevice.getUserDeptStrAll(user.UserID));
        // The image URL is getSeverUrl(icon) followed by the icon itself. moren_icon shows until
        // the load finishes, and the result is cropped to a circle.
        Glide.with(QIhuaAPP.getInstance())
                .load(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(chHodler.imgIcon);
    }

    /**
     * The flag is flipped even when the department has no children. Example: a department at row 3
     * with 2 users and 1 child department puts the users at rows 4 and 5 and the child at row 6,
     * and later rows shift down by 3. Users get NODE one deeper than the department. Child
     * departments keep their own NODE and are marked collapsed, because their own children are not
     * inserted.
     */
    private void insertChild(Department dept, int position) {
        dept.isexpd = !dept.isexpd;
        int newid = position + 1;
        if (dept.users != null) {
            if (dept.users.size() > 0) {
                for (UserInfor data : dept.users) {
                    data.NODE = dept.NODE + 1;
                    adapterData.add(newid, data);
                    newid++;
                }
            }
        }
        if (dept.childDepts != null && dept.childDepts.size() > 0) {
            for (Department deptchild : dept.childDepts) {
                deptchild.isexpd = false;
                adapterData.add(newid, deptchild);
                newid++;
            }
        }
        notifyDataSetChanged();
    }

    private void removeChild(Department dept, int position) {
        dept.isexpd = !dept.isexpd;
        // Collapsing is done by object removal, not by a range of positions, so it works wherever
        // the rows currently sit.
        remove(dept);
        notifyDataSetChanged();
    }

    /**
     * ArrayList.remove(Object) drops the first equal element and ignores elements that are absent.
     * The recursion also clears grandchildren that were expanded, and resetting isexpd makes the
     * next expand show children collapsed.
     */
    private void remove(Department dept) {
        if (dept.users != null) {
            for (UserInfor data : dept.users) {
                adapterData.remove(data);
            }
        }
        if (dept.childDepts != null) {
            for (Department deptchild : dept.childDepts) {
                deptchild.isexpd = false;
                adapterData.remove(deptchild);
                remove(deptchild);
            }
        }
    }


    /**
     * Holds views for both row kinds: sanjiao and pName serve departments, while ll and its
     * children serve users.
     */
    class ViewHolderCh {
        ImageView sanjiao;
        TextView pName;
        LinearLayout ll;
        ImageView imgIcon;
        TextView cName;
        TextView cpost;
        TextView child_post;
    }

    /**
     * Set through setUserItemClickListener; a null listener makes user taps do nothing.
     */
    public interface UserItemClickListener {
        void clickUserItem(UserInfor userInfor);
    }
}
