/*
 * Shows the company's departments and users as one flat, expandable list in which each department
 * or user can be pinned to the top of its siblings or unpinned. On every resume a background
 * thread loads the tree through ChooseDbManager, links each node to its parent and records its
 * depth, puts the top departments under a company node, and hands the flat list to the UI thread.
 * adapterData holds the visible rows in tree order: each expanded department is followed by its
 * users, then by its child departments. expandIds remembers which departments are open, so their
 * rows can be rebuilt after a reorder. Pin and unpin actions call mQihuaJni.TopDepartment or
 * TopUser, and only when the call returns 1 is the in-memory sibling list reordered and spliced
 * back into adapterData.
 */
package com.ixvivik.qihua.contacts.Stick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.manager.ChooseDbManager;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 部门及人员置顶排序
 */
public class TopContactsActivity extends BaseActivity implements OnClickListener {

    private ListView listview;
    private TopContactsAdapter adapter;
    private RelativeLayout title_layout_leftRel;

    /**
     * Visible rows in display order, mixing Department and UserInfor objects; getView picks a
     * layout by the runtime type of each entry, and index 0 is the company node after a load.
     */
    private ArrayList<Object> adapterData = new ArrayList<Object>();
    private ChooseDbManager chooseDbManager;
    private TextView  title_layout_title;//标题
    /**
     * DeptIDs of departments opened by a row tap; sort_depts keeps them while it temporarily
     * collapses siblings, so their subtrees can be reopened afterwards.
     */
    private Set<Integer> expandIds = new HashSet<Integer>();


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.topcontact);

        // Created before initView, and therefore before onResume starts the first load that
        // queries it.
        chooseDbManager = new ChooseDbManager(mQihuaJni);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume rebuilds all Department objects from the database, so every
        // department starts collapsed again.
        initData();
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.listview_top);
        title_layout_leftRel = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        title_layout_title = (TextView) findViewById(R.id.title_layout_title);
        title_layout_title.setText("部门及人员排序");
        title_layout_leftRel.setOnClickListener(this);
        adapter = new TopContactsAdapter();
        listview.setAdapter(adapter);
    }

    /**
     * 获取一级部门，并构建其下的子部门和人员
     */
    public ArrayList<Department> getTopDepartments() {
        // Called once per load, before any getChildDepartment or getUserInDept query below; the
        // true argument is passed as given.
        chooseDbManager.initOrganize(true);
        ArrayList<Department>  childDepts=chooseDbManager.getChildDepartment(0);
        for(Department dept:childDepts)
        {
            // Top departments get depth 0; their parrentDept is set later by initData, which
            // points it at the company node.
            buildChildNode(dept,0);
        }
        return childDepts;
    }

    /**
     * Depth-first fill of one department: attaches its users and child departments, stores its
     * depth in NODE, and links each user's Dept and each child's parrentDept back to it.
     * sort_users, sort_depts and isFirstDebtOrUser all follow these back-links. Depth grows by one
     * per level, e.g. top department 0, its child 1, grandchild 2.
     */
    private void buildChildNode(Department dept,int level)
    {
        ArrayList<Department> deptForUser = chooseDbManager.getChildDepartment(dept.DeptID);
        ArrayList<UserInfor>  userInfors = chooseDbManager.getUserInDept(dept.DeptID);
        dept.users = userInfors;
        dept.childDepts = deptForUser;
        dept.NODE = level;

        for(UserInfor user:userInfors)
        {
            user.Dept = dept;

        }
        for(Department chdept:deptForUser)
        {
            chdept.parrentDept = dept;

            buildChildNode(chdept,level+1);
        }
    }


    private void initData() {
        showLoadingDialog("请稍后...");
        // The tree is built off the main thread; only the swap of adapterData and
        // notifyDataSetChanged run on the UI thread via mHandler, so the adapter never sees a
        // half-built list.
        new Thread() {
            @Override
            public void run() {
                final ArrayList<Department> topDeptsList = getTopDepartments();
                Department firstDept = new Department();

                //为公司添加一个部门结点
                if (mQihuaJni.GetCompDiaplay().trim().equals("") || mQihuaJni.GetCompDiaplay().trim().length() == 0) {
                    // A display name that is blank after trimming falls back to the company name.
                    firstDept.Deptname = mQihuaJni.GetCompName();
                } else {
                    firstDept.Deptname = mQihuaJni.GetCompDiaplay();
                }
                // The company node takes the company id, so reparented top departments get it as
                // their ParentID.
                firstDept.DeptID = mQihuaJni.GetCompID();
                firstDept.ParentID = 0;
                firstDept.childDepts = new ArrayList<Department>();
                for(Department pDept:topDeptsList)
                {
                    // Only the in-memory links change; each top department now has firstDept as
                    // parrentDept, which sort_depts and isFirstDebtOrUser need to reach its
                    // siblings.
                    pDept.ParentID = firstDept.DeptID;
                    pDept.parrentDept = firstDept;
                    firstDept.childDepts.add(pDept);
                }

                // Row 0 is the company node, and the top departments follow it already visible,
                // without any expand step.
                topDeptsList.add(0, firstDept);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // Both are reset together, because the ids in expandIds refer to
                        // departments of the previous load.
                        adapterData.clear();
                        expandIds.clear();
                        adapterData.addAll(topDeptsList);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }




    // flag 为 0 置顶，为 1 取消置顶
    private void sort_depts(final Department dept, int flag, int position) {
        // Flag 0 pins and flag 1 unpins; nothing changes locally unless the native call returns 1.
        // On success the siblings are split into pinned (isTop 1 with a topTime) and unpinned
        // groups, one group is re-sorted, pinned siblings are placed first, and the sibling rows
        // are spliced back in under the parent.
        if (mQihuaJni.TopDepartment(dept.DeptID.intValue(), flag) == 1 ) {
            if (flag == 0) {
                dept.isTop = 1;
            } else {
                dept.isTop = 0;
            }

            // The time is also set on unpin; only isTop decides the group, so an unpinned
            // department with a time still lands among the unpinned ones.
            dept.topTime = new Date(System.currentTimeMillis());
            ArrayList<Department> sort_top_depts = new ArrayList<>();
            ArrayList<Department> sort_order_depts = new ArrayList<>();

            // Walks the parent's childDepts list, which needs the parrentDept link set by
            // buildChildNode or initData.
            for(Department pchild:dept.parrentDept.childDepts)
            {
                if(expandIds.contains(pchild.DeptID)) {
                    // Expanded siblings are collapsed first with innerRm true, so their descendant
                    // rows leave adapterData while their ids stay in expandIds for the reopen
                    // below.
                    removeChild(pchild, adapterData.indexOf(pchild),true);
                }
                if(pchild.isTop == 1 && pchild.topTime != null)
                {
                    sort_top_depts.add(pchild);
                }
                else
                {
                    sort_order_depts.add(pchild);
                }
            }

            // Pinning re-sorts only the pinned group, newest pin first; unpinning re-sorts only
            // the unpinned group by SortOrder, which moves the released department back among
            // them.
            if(flag == 0) {
                // 最新置顶的时间大，就放在有序数组的前面
                sort_depts_by_top(sort_top_depts);
            }
            else {
                sort_depts_by_sortOrder(sort_order_depts);
            }

            // The parent's list is rebuilt in place, so everything holding that list sees the new
            // order: pinned siblings first, then the rest.
            dept.parrentDept.childDepts.clear();
            dept.parrentDept.childDepts.addAll(sort_top_depts);
            dept.parrentDept.childDepts.addAll(sort_order_depts);

            // removeAll matches by equals and drops the sibling rows wherever they sit, so they
            // can be reinserted as one block.
            adapterData.removeAll(dept.parrentDept.childDepts);



            // Siblings sit right after the parent row and its users. Example: a parent at index 4
            // with 3 users gives istart 4 + 1 + 3 = 8. For top departments the parent is the
            // company node at index 0.
            int istart = adapterData.indexOf(dept.parrentDept)+1;
            if(dept.parrentDept.users != null)
                istart += dept.parrentDept.users.size();
            adapterData.addAll(istart,dept.parrentDept.childDepts);
            //把节点重新加载进来
            for(Department pchild:dept.parrentDept.childDepts)
            {
                // Reopens each sibling whose id is still in expandIds, and through insertChilddept
                // its expanded descendants, at the sibling's new index.
                if(expandIds.contains(pchild.DeptID)) {
                    insertChilddept(pchild, adapterData.indexOf(pchild));
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            if (flag == 0) {
                showToast("置顶失败");
            } else {
                showToast("取消置顶失败");
            }
        }
    }

    /**
     * Expands one department at the given row, then recurses into each child whose id is in
     * expandIds. It looks up the child's index only after the parent's rows are in place.
     */
    private void insertChilddept(Department pchild, int position) {
        insertChild(pchild,position);
        if(pchild.childDepts!= null && pchild.childDepts.size() > 0) {
            for (Department child : pchild.childDepts) {
                if(expandIds.contains(child.DeptID)) {
                    insertChilddept(child, adapterData.indexOf(child));
                }
            }
        }

    }

    /**
     * Sorts by topTime, latest first. Pins at 10:00 and 10:05 come out as 10:05 then 10:00. Only
     * entries with a non-null topTime reach this list.
     */
    private void sort_depts_by_top(ArrayList<Department> sort_top_depts) {
        Collections.sort(sort_top_depts, new Comparator<Department>() {
            @Override
            public int compare(Department department, Department t1) {
                if(department.topTime.after(t1.topTime))
                    return -1;
                else
                    return t1.topTime.compareTo(department.topTime);
            }
        });
    }


    /**
     * Ascending by SortOrder; equal values keep their relative order, because Collections.sort is
     * stable.
     */
    private void sort_depts_by_sortOrder(ArrayList<Department> sort_order_depts) {
        Collections.sort(sort_order_depts, new Comparator<Department>() {
            @Override
            public int compare(Department dept, Department t1) {
                if(dept.SortOrder > t1.SortOrder)
                    return 1;
                else if(dept.SortOrder < t1.SortOrder)
                    return -1;
                else
                    return 0;
            }
        });
    }


    private void sort_users(final UserInfor user, int flag) {
        // Works like sort_depts, but for the users of a single department. The native TopUser call
        // must return 1 before anything changes. Users are split into pinned and unpinned groups,
        // one group is re-sorted, the list is rebuilt with pinned users first, and the rows are
        // moved back into adapterData.
        if (mQihuaJni.TopUser(user.deptid, user.UserID, flag) == 1) {
            if (flag == 0) {
                user.isTop = 1;
            } else {
                user.isTop = 0;
            }

            // As with departments, the time is refreshed on both pin and unpin, and isTop alone
            // decides the group.
            user.topTime = new Date(System.currentTimeMillis());
            ArrayList<UserInfor> sort_top_user = new ArrayList<UserInfor>();
            ArrayList<UserInfor> sort_order_user = new ArrayList<UserInfor>();
            // Logs the order before and after the rebuild to help trace reordering.
            MLog.i("aaa","排序前："+user.Dept.users);
            for(UserInfor pchild:user.Dept.users)
            {
                if(pchild.isTop == 1 && pchild.topTime != null)
                {
                    sort_top_user.add(pchild);
                }
                else
                {
                    sort_order_user.add(pchild);
                }
            }

            if(flag == 0) {
                sort_users_by_top(sort_top_user);
            }
            else {
                sort_users_by_sortOrder(sort_order_user);
            }

            user.Dept.users.clear();
            user.Dept.users.addAll(sort_top_user);
            user.Dept.users.addAll(sort_order_user);
            MLog.i("aaa","排序后："+user.Dept.users);
            adapterData.removeAll(user.Dept.users);
            //重新添加到Dept后面
            int istart = adapterData.indexOf(user.Dept)+1;
            adapterData.addAll(istart,user.Dept.users);
            adapter.notifyDataSetChanged();

        } else {
            if (flag == 0) {
                showToast("置顶失败");
            } else {
                showToast("取消置顶失败");
            }
        }
    }

    /**
     * Ascending by SortOrder, matching the unpinned order used for departments.
     */
    private void sort_users_by_sortOrder(ArrayList<UserInfor> sort_order_user) {
        Collections.sort(sort_order_user, new Comparator<UserInfor>() {
            @Override
            public int compare(UserInfor userInfor, UserInfor t1) {
                if( userInfor.SortOrder > t1.SortOrder)
                {
                    return 1;
                }
                else if( userInfor.SortOrder < t1.SortOrder)
                {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Latest topTime first; the filter above ensures every compared user has a topTime.
     */
    private void sort_users_by_top(ArrayList<UserInfor> sort_top_user) {
        Collections.sort(sort_top_user, new Comparator<UserInfor>() {
            @Override
            public int compare(UserInfor userInfor, UserInfor t1) {
                 if(userInfor.topTime.after(t1.topTime))
                     return -1;
                 else
                     return t1.topTime.compareTo(userInfor.topTime);
            }
        });
    }


    /**
     * Each row is either a Department or a UserInfor taken from adapterData; the item id is just
     * the position.
     */
    class TopContactsAdapter extends BaseAdapter {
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


        /**
         * Cached on the row view with setTag, so recycled rows skip the findViewById lookups.
         */
        class ViewHolderTop {
            TextView pName;
            TextView child_post;
            TextView cName, cpost,ccancel,ctop;// 人员信息
            LinearLayout ll;
            ImageView sanjiao, imgIcon;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderTop holder = null;
            if (convertView == null) {
                holder = new ViewHolderTop();
                convertView = LayoutInflater.from(TopContactsActivity.this).inflate(R.layout.top_contacts_item, null);
                holder.sanjiao = (ImageView) convertView.findViewById(R.id.sanjiao);// 三角形
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);// 头像
                holder.pName = (TextView) convertView.findViewById(R.id.pName);// 部门名称
                holder.child_post = (TextView) convertView.findViewById(R.id.child_post);// 人员所属部门
                holder.cName = (TextView) convertView.findViewById(R.id.cName);// 人员名称
                holder.cpost = (TextView) convertView.findViewById(R.id.cpost);// 人员职位
                holder.ccancel = (TextView) convertView.findViewById(R.id.c_conceltoptext);// 取消置顶
                holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);// 人员信息布局
                holder.ctop = (TextView) convertView.findViewById(R.id.ctop);// 置顶
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderTop) convertView.getTag();
            }

            Object object = adapterData.get(position);
            // Row 0 is the company node: it shows the name only, has no arrow and no pin buttons,
            // and clears any recycled click listener, so it can be neither pinned nor collapsed.
            if (position == 0) {
                convertView.setPadding(15, 0, 0, 0);
                holder.sanjiao.setVisibility(View.GONE);
                holder.pName.setVisibility(View.VISIBLE);
                holder.ll.setVisibility(View.GONE);
                holder.pName.setText(((Department)object).Deptname);
                holder.ccancel.setVisibility(View.GONE);
                holder.ctop.setVisibility(View.GONE);
                convertView.setOnClickListener(null);

            }
            else
            {
                if (object instanceof Department) {
                    final Department dept = (Department) object;
                    configeDeptItem(holder, dept, position);
                    // Indent grows with depth, e.g. a level-1 department gets 1 * 20 + 15 = 35 px;
                    // a user under it has NODE 2 and gets 2 * 30 + 15 = 75 px.
                    convertView.setPadding(dept.NODE * 20 + 15, 0, 0, 0);
                } else if (object instanceof UserInfor) {
                    UserInfor user = (UserInfor) object;
                    configeUserItem(holder, user, position);
                    convertView.setPadding(user.NODE * 30 + 15, 0, 0, 0);
                }
                // Reads adapterData at the captured position when clicked. A collapsed department
                // is added to expandIds and opened; an expanded one is closed with innerRm false,
                // which also drops it from expandIds. Taps on user rows do nothing.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Object obj = adapterData.get(position);
                        if (obj instanceof Department) {
                            Department dept = (Department) obj;
                            if (!dept.isexpd) {
                                expandIds.add(dept.DeptID);
                                insertChild(dept, position);
                            } else {
                                removeChild(dept, position,false);
                            }
                            notifyDataSetChanged();
                        } else if (obj instanceof UserInfor) {

                        }
                    }
                });
            }
            return convertView;
        }
        /**
         * Shows the arrow by open state and the cancel button only when isTop is not 0. It
         * disables the pin button when the department is already first among its siblings; the two
         * buttons call sort_depts with flag 0 or 1.
         */
        private void configeDeptItem(ViewHolderTop holder, final Department dept, final int position) {
            holder.sanjiao.setVisibility(View.VISIBLE);
            holder.pName.setVisibility(View.VISIBLE);
            holder.ccancel.setVisibility(View.GONE);
            holder.ctop.setVisibility(View.VISIBLE);
            holder.ll.setVisibility(View.GONE);
            holder.pName.setText(dept.Deptname);
            if (dept.isexpd) {
                holder.sanjiao.setImageResource(R.drawable.tree_ex);
            } else {
                holder.sanjiao.setImageResource(R.drawable.tree_ec);
            }
            if(dept.isTop == 0) {
                holder.ccancel.setVisibility(View.GONE);
            }else {
                holder.ccancel.setVisibility(View.VISIBLE);
            }

            if(isFirstDebtOrUser(dept)) {
                holder.ctop.setEnabled(false);
            }else {
                holder.ctop.setEnabled(true);
            }
            holder.ctop.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sort_depts(dept, 0, position);
                }
            });
            holder.ccancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sort_depts(dept, 1, position);
                }
            });
        }

        /**
         * True when the object sits at index 0 of its parent's users or childDepts list. It needs
         * the Dept or parrentDept back-link; the company row never reaches this, because getView
         * handles position 0 separately.
         */
        private boolean isFirstDebtOrUser(Object obj)
        {
            boolean isfirst = false;
            if(obj instanceof UserInfor)
            {
                Department parrentDept = ((UserInfor) obj).Dept;
                ArrayList<UserInfor> users = parrentDept.users;
                if( users != null)
                {
                    if(users.indexOf(obj) == 0)
                    {
                        isfirst = true;
                    }
                }
            }
            else
            {
                Department parrentDept = ((Department) obj).parrentDept;
                List<Department> child_dept = parrentDept.childDepts;
                if(child_dept != null)
                {
                    if(child_dept.indexOf(obj) == 0)
                    {
                        isfirst = true;
                    }
                }
            }
            return isfirst;
        }

        /**
         * Same button rules as for departments, plus the user's name, position, department path
         * and avatar; the buttons call sort_users with flag 0 or 1.
         */
        private void configeUserItem(ViewHolderTop holder, final UserInfor user,final int position) {
            holder.sanjiao.setVisibility(View.GONE);
            holder.pName.setVisibility(View.GONE);
            holder.ccancel.setVisibility(View.GONE);
            holder.ctop.setVisibility(View.VISIBLE);
            if(user.isTop == 0) {
                holder.ccancel.setVisibility(View.GONE);
            }else {
                holder.ccancel.setVisibility(View.VISIBLE);
            }

            if(isFirstDebtOrUser(user)) {
                holder.ctop.setEnabled(false);
            }else {
                holder.ctop.setEnabled(true);
            }

            holder.ll.setVisibility(View.VISIBLE);
            holder.cName.setText(user.Name);
            holder.cpost.setText(user.Position);

            // The department path text is fetched from dbSevice by user id each time the row is
            // bound.
            String str = dbSevice.getUserDeptStrAll(user.UserID);
            holder.child_post.setText(str);
            // The avatar URL is the server prefix returned for user_icon followed by user_icon
            // itself; a placeholder shows until it loads, and a circle transform crops it.
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(user.user_icon)+user.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(holder.imgIcon);

            holder.ctop.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sort_users(user, 0);
                }
            });
            holder.ccancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sort_users(user, 1);
                }
            });
        }
    }

    /**
     * Toggles isexpd and inserts, right below the department row, first its users one level
     * deeper, then its child departments marked collapsed. Example: a department at index 2 with 2
     * users and 1 child puts the users at 3 and 4 and the child at 5. Deeper levels are left to
     * insertChilddept.
     */
    private void insertChild(Department dept, int position) {

        dept.isexpd = !dept.isexpd;
        position = position + 1;
        if (dept.users != null && dept.users.size() > 0) {
            for (UserInfor user : dept.users) {
                user.NODE = dept.NODE + 1;
                adapterData.add(position, user);
                position++;
            }
        }

        if (dept.childDepts != null && dept.childDepts.size() > 0) {

            for (Department child : dept.childDepts) {
                child.isexpd = false;
                adapterData.add(position, child);
                position++;
            }

        }
    }

    /**
     * Toggles the open flag, then removes every descendant row through removeX.
     */
    private void removeChild(Department dept, int position,boolean innerRm) {
        dept.isexpd = !dept.isexpd;
        removeX(dept,innerRm);
    }

    /**
     * Recursively removes users and child departments and marks each child collapsed. With innerRm
     * false every visited department's id leaves expandIds, so a manual collapse forgets the open
     * state of the whole subtree; with innerRm true the ids are kept for a later reopen.
     */
    private void removeX(Department dept,boolean innerRm) {
        if(!innerRm)
        {
            expandIds.remove(dept.DeptID);
        }
        if (dept.users != null) {
            for (UserInfor user : dept.users) {
                adapterData.remove(user);
            }
        }
        if (dept.childDepts != null) {
            for (Department child : dept.childDepts) {
                child.isexpd = false;
                adapterData.remove(child);
                removeX(child,innerRm);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_layout_leftRel:
                // The back area ends the screen with RESULT_OK and returns the intent that started
                // it.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            default:
                break;
        }
    }

}
