/*
 * Lets the user pick one person, either by browsing a department tree or by searching by text;
 * both paths hand the chosen user to the subclass through onChooseUser. onCreate inflates the
 * layout, then initView wires the back button, the search field and the two lists, then initData
 * loads the departments on a worker thread and posts them to the tree adapter. Typing a non-empty
 * term hides the tree and shows the result list, and each query runs on its own thread. A query's
 * result replaces userInfoList only if the field still holds that term. dispatchTouchEvent hides
 * the soft keyboard when a press lands outside the focused EditText.
 */
package com.ixvivik.qihua.components.choose.single;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.message.chat.ForwardChoseContactAdapter;
import com.ixvivik.qihua.message.chat.ForwardSearchAdapter;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

/**
 * 用户树状选择器
 */
public abstract class AbsChooseSingleUserActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText searchEdit;
    private RelativeLayout backLayout;
    private ListView contactListView, searchListView;
    private ForwardChoseContactAdapter adapter;
    private ForwardSearchAdapter searchAdapter;
    private TextView title;
    /**
     * Given to the search adapter at construction; it is only changed in place by clear and
     * addAll, never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<UserInfor> userInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_chose_contact);
        initView();
        initData();
    }

    /**
     * Only valid after onCreate has run initView, because the title view is null until then.
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_layout_title);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        searchEdit = (ClearEditText) findViewById(R.id.searchEdit);
        contactListView = (ListView) findViewById(R.id.contactListView);
        searchListView = (ListView) findViewById(R.id.searchlistview);
        backLayout.setOnClickListener(this);
        searchEdit.addTextChangedListener(textWatcher);
        // The tree adapter starts with no data; it gets its rows only when initData's posted
        // runnable runs.
        adapter = new ForwardChoseContactAdapter(this, dbSevice);
        contactListView.setAdapter(adapter);
        adapter.setUserItemClickListener(new ForwardChoseContactAdapter.UserItemClickListener() {
            @Override
            public void clickUserItem(UserInfor userInfor) {
                onChooseUser(userInfor);
            }
        });
        searchAdapter = new ForwardSearchAdapter(this, userInfoList, dbSevice);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the search adapter's current items, so the user handed
                // on is the one on screen at tap time.
                UserInfor userInfor = (UserInfor) searchAdapter.getItem(position);
                onChooseUser(userInfor);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The back layout is the only view registered with this listener, so any other id falls
        // through.
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
        }
    }

    private void initData() {
        // The dialog is shown on the main thread before the worker starts, and it is dismissed
        // inside the runnable posted when loading ends.
        showLoadingDialog("请稍后...");
        new Thread() {
            public void run() {
                final ArrayList<Department> parrentD = dbSevice.getAllParrentDepartment();
                Department comdept = new Department();
                // Uses the company display name unless it is blank after trimming; otherwise it
                // falls back to GetCompName.
                if (!mQihuaJni.GetCompDiaplay().trim().equals("") && !(mQihuaJni.GetCompDiaplay().trim().length() == 0)) {
                    comdept.Deptname = mQihuaJni.GetCompDiaplay();
                } else {
                    comdept.Deptname = mQihuaJni.GetCompName();
                }
                comdept.DeptID = mQihuaJni.GetCompID();
                // The synthetic company node gets ParentID 0 and becomes the root above every
                // loaded department.
                comdept.ParentID = 0;
                ArrayList<Department> depts = new ArrayList<Department>();
                // Each top-level department is re-parented under the company node, so the node's
                // childDepts holds the same Department objects that stay in parrentD.
                for (Department dept : parrentD) {
                    dept.ParentID = comdept.DeptID;
                    dept.parrentDept = comdept;
                    depts.add(dept);
                }
                comdept.childDepts = depts;
                // With the company node inserted first, the list becomes [company, dept1, dept2,
                // ...].
                parrentD.add(0, comdept);
                // Dialog and adapter changes are posted through mHandler rather than made on the
                // worker thread.
                mHandler.post(new Runnable() {
                    public void run() {
                        dismissDialog();
                        adapter.setAllDataSource(parrentD);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            ;
        }.start();
    }


    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s, and keeps the value final so the worker and the check
            // below compare against the exact term queried.
            final String searchContent = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(searchContent)) {
                contactListView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
                // Each change starts its own query thread. Results are applied only if the text
                // still matches what was queried.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup runs on the worker thread; only the result list crosses back
                        // to the UI.
                        final ArrayList<UserInfor> list = dbSevice.getFIndUserInfor(searchContent, true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 列表数据只在主线程修改
                                if (!searchContent.equals(searchEdit.getText().toString())) {
                                    return;
                                }
                                userInfoList.clear();
                                userInfoList.addAll(list);
                                searchAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            } else {
                // Empty text restores the tree and clears the results at once, without waiting for
                // any query that is still running.
                contactListView.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);
                userInfoList.clear();
                searchAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The keyboard is checked only on a press; other actions skip the check.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here, because isShouldHideInput returns true only for a
                    // non-null EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Non-press events go to the window first and then to onTouchEvent, the same order as the
        // framework's default dispatch.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Returns true only when a focused EditText exists and the touch lies outside its window
     * bounds. Example: a field at (20,100) sized 300x48 counts a touch as inside only for 20<x<320
     * and 100<y<148. The inequalities are strict, so a touch exactly on an edge hides the
     * keyboard.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }


    /**
     * Called on the main thread from both the tree's user click and the search result click.
     */
    protected abstract void onChooseUser(UserInfor userInfor);
}
