/*
 * Shows a tree of all departments beside a list of users in the chosen department. On activity
 * creation it sets up the views and calls refreshData, which starts two worker threads. One thread
 * loads the users of the current user's first department. The other rebuilds the tree, installs
 * its adapter through mHandler, then collapses the nodes that are not children of that department
 * and selects it. Tapping a tree node comes back through WorkOnItem, which reloads the user list.
 * refreshFinished and refreshQuene hold back a refresh requested while one is running and replay
 * it once that refresh finishes.
 */
package com.ixvivik.qihua.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.contacts.organize.DepartmentSortUtil;
import com.ixvivik.qihua.contacts.organize.WorkGroupUserAdapter;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

/**
 * The tree adapter calls back into this fragment through WrokGroupAdapterOnitem when a department
 * is tapped.
 */
public class WorkGroupFragment extends BaseFragment implements WrokGroupAdapterOnitem,ContactPageChangeListener {
    private View view;
    private ListView listViewUsers;
    private TreeViewList listViewWorkGroup;
    private WorkGroupUserAdapter workGroupUserAdapter;
    /**
     * Sorted department list, rebuilt by buildTreeNode on a worker thread each time the tree is
     * rebuilt.
     */
    private ArrayList<Department> departments = new ArrayList<>();
    /**
     * Backing list of workGroupUserAdapter; setUserList only changes it inside a runnable posted
     * to mHandler.
     */
    private ArrayList<UserInfor> userInfors = new ArrayList<>();
    private TreeStateManager<Department> manager;
    private WorkGroupTreeViewAdapter WorkGroupAdapter;
    private TextView txtTitle;
    /**
     * Passed to the tree adapter as its number of levels, and recomputed by buildTreeNode on each
     * rebuild.
     */
    private int Node = 1;
    protected static final int FLAG_DISMISS = 0;

    private UserInfor myuInfor;
    /**
     * Department last passed to WorkOnItem; it is sent as the "DeptId" extra when a user is
     * opened.
     */
    private int DeptID;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Loaded before the view exists so that myuInfor is set before onActivityCreated calls
        // refreshData.
        getUserInfor();
        view = inflater.inflate( R.layout.qihua_work_group, null, false);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState){
        if (getActivity() == null)
            return;
        // initView must run first because the refresh threads post work that uses
        // workGroupUserAdapter and listViewWorkGroup.
        initView();
        refreshData();
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        txtTitle = (TextView)view.findViewById(R.id.Title);
        setTitle();
        listViewWorkGroup = (TreeViewList) view.findViewById(R.id.listview_group);
        listViewUsers = (ListView) view.findViewById(R.id.listview_group_user);
        workGroupUserAdapter = new WorkGroupUserAdapter(getActivity(), userInfors, mdbSevice);
        listViewUsers.setAdapter(workGroupUserAdapter);
        listViewUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The logged-in user's own entry opens PersonalInfoActivity and any other entry
                // opens UserInforAcitvity; both get the user object and the current DeptID.
                if(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()) !=null && userInfors.get(position).Account.equals(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account)){
                    Intent in = new Intent(getActivity(), PersonalInfoActivity.class);
                    in.putExtra("User", (Serializable) userInfors.get(position));
                    in.putExtra("DeptId", DeptID);
                    startActivity(in);
                }else {
                    Intent in = new Intent(getActivity(), UserInforAcitvity.class);
                    in.putExtra("User", (Serializable) userInfors.get(position));
                    in.putExtra("DeptId", DeptID);
                    startActivity(in);
                }

            }
        });
    }
    /**
     * Leaves the title unchanged when there is no company name, or when txtTitle is still null
     * because initView has not run yet (for example, when HanderRecvMsg arrives early).
     */
    private void setTitle(){
        String compname =  QIhuaAPP.getInstance().getCompName();
        if (compname != null){
            if ( txtTitle != null)
                txtTitle.setText(compname);
        }
    }

    /**
     * Called from a tree click and also from configUserList's worker thread; it records the
     * department before the users load.
     */
    public void WorkOnItem(Department department) {
        if (getActivity() == null)
            return;
        DeptID = department.DeptID;
        setUserList(department);
    }

    /**
     * The database reads, including one job lookup per user by UserID and deptid, run on a new
     * thread; only the list swap is posted back through mHandler.
     */
    private void setUserList(final Department department) {
        new Thread() {
            public void run() {
                final ArrayList<UserInfor> tempUserInfors = mdbSevice.getUSerInDept(department.DeptID);
                for (UserInfor infor : tempUserInfors)
                    infor.job =
                            mdbSevice.getUserJob (infor.UserID ,
                                    infor.deptid);
                mHandler.post(new Runnable() {
                    public void run() {
                        // The list is cleared before the add, so an empty or null result leaves
                        // the list empty.
                        userInfors.clear();
                        if (tempUserInfors != null)
                            userInfors.addAll(tempUserInfors);
                        workGroupUserAdapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    /**
     * Every refreshData call pushes a marker, and a call that starts a refresh clears them all. A call
     * that is turned away leaves its marker for checkRefreshQuene.
     */
    private Stack<Integer> refreshQuene = new Stack<>();
    /**
     * False while a refresh is running; refreshData sets it and configDeptList's worker clears it
     * on both of its exits.
     */
    private boolean refreshFinished = true;
    /**
     * Synchronized; it runs on the main thread, where configDeptList's worker thread posts a
     * queued refresh.
     */
    private synchronized void refreshData() {
        // The marker is pushed before any check, so a call that is turned away still leaves one.
        // Example: refresh A runs, call B pushes and returns, A finishes, checkRefreshQuene sees
        // size 1 and posts refreshData, which then starts.
        refreshQuene.push(1);
        if (getActivity() == null)
            return;
        // A request is turned away while another refresh is still running.
        if (!refreshFinished)
            return;
        refreshFinished = false;
        // Drops every pending marker, including this call's own, since this refresh covers them.
        refreshQuene.clear();
        showLoadingDialog();
        // Both calls start threads and return at once; only configDeptList's thread ends the
        // refresh and closes the dialog.
        configUserList();
        configDeptList();

    }

    private void configUserList() {
        // Without a current user, no user list is loaded.
        if (myuInfor == null)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<Department> departmentList = mdbSevice
                        .getUserDept(myuInfor.UserID);
                // Only the user's first department is used; an empty result leaves the user list
                // as it was.
                if (departmentList.size() != 0) {
                    if (departmentList.get(0) != null)
                        WorkOnItem(departmentList.get(0));
                }
            }
        }).start();
    }

    private void configDeptList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // manager is assigned on the worker thread and read later by the runnable that
                // setTreeViewAdapter posts.
                manager = buildTreeNode();
                // The adapter is only posted here; updateTreeView posts afterwards to the same
                // mHandler, so its expansion runs after the adapter is installed.
                setTreeViewAdapter();
                // With no user, the tree is shown but nothing is expanded or selected.
                if (myuInfor == null) {
                    refreshFinished = true;
                    dismissDialog();
                    checkRefreshQuene();
                    return;
                }

                ArrayList<Department> userDepartments = mdbSevice.getUserDept(myuInfor.UserID);
                final ArrayList<Department> childDepartments = new ArrayList<>();
                if (userDepartments != null && userDepartments.size() > 0) {
                    // The children of the user's first department are the only nodes
                    // expandUserDepartment leaves open.
                    ArrayList<Department> tempDepartments = mdbSevice.getUserDepartmentNext(userDepartments.get(0).DeptID);
                    if (tempDepartments != null)
                        childDepartments.addAll(tempDepartments);
                }
                // refreshFinished is set once this is posted, which may be before the expansion
                // has actually run.
                updateTreeView(userDepartments, childDepartments);
                refreshFinished = true;
                checkRefreshQuene();
            }
        }).start();
    }

    /**
     * Replays the refresh through mHandler so refreshData runs on the handler's thread rather than
     * the worker thread that calls this.
     */
    private void checkRefreshQuene() {
        if (refreshQuene != null && refreshQuene.size() > 0) {
            mHandler.post(new Runnable() {
                public void run() {
                    refreshData();
                }
            });
        }
    }

    private void setTreeViewAdapter() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                WorkGroupAdapter = new WorkGroupTreeViewAdapter(getActivity(), manager, Node, WorkGroupFragment.this);
                listViewWorkGroup.setAdapter(WorkGroupAdapter);
            }
        });
    }

    private void updateTreeView(final ArrayList<Department> userDepartments, final ArrayList<Department> childDepartments) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed even when the fragment is detached, so it cannot stay on
                // screen.
                if (getActivity() == null) {
                    dismissDialog();
                    return;
                }
                expandUserDepartment(childDepartments, userDepartments);
                dismissDialog();
            }
        });
    }

    private void expandUserDepartment(ArrayList<Department> childDepartments, ArrayList<Department> userDepartments) {
        // With parentID "", every visible node whose DeptID is not in childDepartments is
        // collapsed.
        WorkGroupAdapter
                .setParentExpandDirectChildrenView("", childDepartments);
        if (userDepartments.size() != 0) {
            if (userDepartments.get(0) != null)
                WorkGroupAdapter.setSelectedId("" + userDepartments.get(0).DeptID);
        }
    }
    @NonNull
    private TreeStateManager<Department> buildTreeNode() {
        ArrayList<Department> departmentSuccess = new ArrayList<>();
        // The department rows are read from departmentSuccess after this call.
        mdbSevice.getDepartment(0, 0, 0, departmentSuccess);
        DepartmentSortUtil d = new DepartmentSortUtil(departmentSuccess);

        // The order of the sorted list decides where sequentiallyAddNextNode places each node,
        // because nodes are added one after another by level.
        ArrayList<Department> tempDepartments = d.sort();
        departments.clear();
        departments.addAll(tempDepartments);
        // Example: sorted levels 0, 1, 1, 2 give Node 1→2 at the first level 1, then 2→3 at level
        // 2, so Node ends at 3.
        Node = 1;
        // A fresh manager is built for each rebuild and handed to a new adapter in
        // setTreeViewAdapter.
        final TreeStateManager<Department> manager = new InMemoryTreeStateManager<>();
        final TreeBuilder<Department> treeBuilder = new TreeBuilder<>(manager);

        treeBuilder.clear();

        for (int i = 0; i < departments.size(); i++) {
            treeBuilder.sequentiallyAddNextNode(departments.get(i),
                    departments.get(i).NODE);
            if (Node == departments.get(i).NODE) {
                Node++;
            }
        }
        return manager;
    }


    /**
     * Shows a loading dialog and asks the company data to be fetched; the dialog closes on a
     * 2-second timer, not when the fetch completes.
     */
    public void UpateList(Context context) {
        showRoundProcessDialog(context);
    }

    private void showRoundProcessDialog(Context mContext) {
        showLoadingDialog("正在更新通讯录......");
        new Thread() {
            public void run() {
                super.run();
                try {
                    // Queued before GetCompany, so the dialog is dismissed after 2000 ms even if
                    // the call throws.
                    mHandler.sendEmptyMessageDelayed(FLAG_DISMISS, 2000);
                    mQihuaJni.GetCompany();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any FLAG_DISMISS message closes the dialog and shows the success toast.
        if (msg.what == FLAG_DISMISS) {
            dismissDialog();
            showToast("更新成功");
        }
    }

    /**
     * myuInfor may end up null; configUserList and configDeptList check for that before using it.
     */
    public void getUserInfor() {
        myuInfor = QIhuaAPP.getInstance().dbSevice()
                .getUserInfor(QIhuaAPP.getUserAccount(getActivity()),false);
    }

    @Override
    public void HanderRecvMsg(int cmdid, int resultCode, int resultType, String account, String pfrom, String pto) {
        super.HanderRecvMsg(cmdid, resultCode, resultType, account, pfrom, pto);
        // For these command ids, the user is reloaded before refreshData so that the rebuilt tree
        // uses the new user.
        switch (cmdid) {
            case 100008:
            case 100009:
            case 200003:
                getUserInfor();
                refreshData();
                setTitle();
                break;
            default:
                break;
        }
    }

    /**
     * Selecting this page triggers no reload.
     */
    @Override
    public void onPageSelected() {
    }
}
