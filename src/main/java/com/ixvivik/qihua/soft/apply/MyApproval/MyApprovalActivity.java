/*
 * Shows the approval flows assigned to the current user, filtered by two selection indices from a
 * SelectBox, and lets the user open, delete or act on each flow. Rows are read from the local
 * database on a worker thread into listApply, the same list object that MyApprovalAdapter renders,
 * so the list is refilled in place rather than replaced. Acting on a flow runs in order: the
 * adapter calls handleFlow, which stores the flow and opens InputCommentsActivity for a comment;
 * onActivityResult then sends the decision through mQihuaJni.ApproveFlow; and the 200703 message
 * in HanderRecvMsg closes the loading dialog and reloads the list.
 */
package com.ixvivik.qihua.soft.apply.MyApproval;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.SelectBox;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class MyApprovalActivity extends BaseActivity implements View.OnClickListener, MyApprovalAdapter.OnHandleFlowListener {
    private RelativeLayout iv_back;
    private List<String> mStates = new ArrayList<>();
    private List<String> mTypes = new ArrayList<>();
    private SelectBox selectbox;
    private DragListView reminderList;
    private List<YqflowInfo> listApply = new ArrayList<>();
    private MyApprovalAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_approval_activity);
        setFilterData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, so changes made in the detail or comment screens
        // show up; it uses whatever indices the SelectBox holds at that moment.
        loadMyApprovalFlowInfo(selectbox.getSelectedIndex1(), selectbox.getSelectedIndex2());
    }

    /**
     * 筛选框的数据
     */
    private void setFilterData() {
        // The query receives the selected index, not the label, so reordering these entries
        // changes what each choice filters on.
        mStates.clear();
        mStates.add("全部");
        mStates.add("未处理");
        mStates.add("同意");
        mStates.add("不同意");
        mStates.add("已驳回");

        mTypes.clear();
        mTypes.add("全部");
        mTypes.add("车辆申请");
        mTypes.add("用章申请");
    }

    private void initView() {
        iv_back = findViewById(R.id.title_btnBack);
        selectbox = findViewById(R.id.selctbox);
        iv_back.setOnClickListener(this);

        // The state options go in as the first list and the type options as the second.
        selectbox.setData(mStates, mTypes);
        selectbox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {
            @Override
            public void selectedSpinner(int spinner1, int spinner2, int result) {
                // Only the second and third callback values reach the query, as type and state;
                // spinner1 is ignored.
                loadMyApprovalFlowInfo(spinner2, result);
            }
        });

        reminderList = findViewById(R.id.list_my_approval);
        adapter = new MyApprovalAdapter(this, listApply, this);
        reminderList.setAdapter(adapter);
        reminderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // DragListView counts its header views in the position, so they are subtracted to
                // index listApply; with one header, position 3 maps to list item 2.
                int index = position - reminderList.getHeaderViewsCount();
                YqflowInfo yqflowInfo = listApply.get(index);
                //发送一个已阅已办的状态到服务端
                mQihuaJni.SetSeeInfo(10, yqflowInfo.ID);
                // The seen status is sent before this check, so a revoked flow is still marked as
                // seen even though its detail is not opened.
                if (yqflowInfo.revoke == 1) {
                    Toast.makeText(MyApprovalActivity.this, "申请已撤回，无法查看", Toast.LENGTH_SHORT).show();
                    return;
                }
                // flowtype 1 opens the car detail and every other value opens the seal detail;
                // both screens get the flow ID and the source "approval".
                if (yqflowInfo.flowtype == 1) {
                    Intent intent = new Intent(MyApprovalActivity.this, ApplyCarDetailActivity.class);
                    intent.putExtra("flowId", yqflowInfo.ID);
                    intent.putExtra("from", "approval");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MyApprovalActivity.this, ApplySealDetailActivity.class);
                    intent.putExtra("flowId", yqflowInfo.ID);
                    intent.putExtra("from", "approval");
                    startActivity(intent);
                }

            }
        });

        reminderList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Captured now and reused inside the dialog callback to remove the same row.
                final int index = i - reminderList.getHeaderViewsCount();
                final YqflowInfo yqflowInfo = listApply.get(index);
                // Only flows already handled (handlestate other than 0) can be deleted; returning
                // true in every case consumes the long press, so no item click follows.
                if (yqflowInfo.handlestate != 0) {
                    UIAlertView alertView = new UIAlertView();
                    alertView.show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isOkClick) {
                            if (!isOkClick) return;
                            // Deletes the row from the local database by ID, then drops it from
                            // the shared list and redraws; nothing is sent to the server here.
                            dbSevice.delFlowInfoById(yqflowInfo.ID);
                            listApply.remove(index);
                            adapter.notifyDataSetChanged();
                        }
                    }, MyApprovalActivity.this);
                }
                return true;
            }
        });
    }

    /**
     * 加载我审批的审批单
     *
     * @param type
     * @param state
     */
    private void loadMyApprovalFlowInfo(final int type, final int state) {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database query runs off the UI thread; the shared list is changed only
                // inside runOnUiThread because the adapter reads it while laying out rows.
                final List<YqflowInfo> tempList = dbSevice.getMyApprovalFlowInfo(type, state, mQihuaJni.GetUserID());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared and refilled instead of reassigned, since the adapter holds this
                        // exact list object.
                        listApply.clear();
                        listApply.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                });
                dismissDialog();
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack:
                finish();
                break;
        }
    }

    /**
     * Ties the InputCommentsActivity result back to the flow chosen in handleFlow.
     */
    private static final int HANDLE_FLOW_REQUEST_CODE = 100;
    private int handleState;
    /**
     * Flow picked in handleFlow, kept until onActivityResult so its ID can be passed to
     * ApproveFlow.
     */
    private YqflowInfo handleFlow;

    @Override
    public void handleFlow(int state, YqflowInfo yqflowInfo) {
        // Re-reads the flow from the database by server ID, so the revoke check uses the stored
        // record rather than the row object the adapter passed in.
        handleFlow = dbSevice.getFlowInfoBySerID(yqflowInfo.servID);
        if (handleFlow.revoke == 1) {
            showToast("申请已撤回");
            return;
        }
        handleState = state;
        String title = "";
        String notice = "";
        Intent intent = new Intent(this, InputCommentsActivity.class);
        // state:同意1 不同意2 驳回3
        switch (handleState) {
            case 1:
                title = "同意";
                notice = "您确认后将跳转到下一级审批";
                break;
            case 2:
                title = "不同意";
                notice = "申请将退回给申请人";
                break;
            case 3:
                title = "驳回";
                notice = "申请将返回给申请人";
                break;
        }
        // A state outside 1 to 3 still opens the comment screen, with an empty title and notice.
        intent.putExtra("state", state);
        intent.putExtra("title", title);
        intent.putExtra("notice", notice);
        startActivityForResult(intent, HANDLE_FLOW_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries data is processed whatever its resultCode; a missing state
        // becomes 0, and a null or empty reason is sent as an empty string.
        if (requestCode == HANDLE_FLOW_REQUEST_CODE && data != null) {
            // The loading dialog stays up until the 200703 message arrives in HanderRecvMsg.
            showLoadingDialog();
            int state = data.getIntExtra("state", 0);
            String reason = data.getStringExtra("reason");
            if (TextUtils.isEmpty(reason))  reason = "";
            //审批流程，然后等待回调再刷新界面
            mQihuaJni.ApproveFlow(handleFlow.ID, state, reason);
        }
    }

    @Override
    public void HanderRecvMsg(int subMessageType, int language_id, int lParam, String param, String param1, String param2) {
        super.HanderRecvMsg(subMessageType, language_id, lParam, param, param1, param2);
        switch (subMessageType) {
            case 200703:  //审批流程回调
                dismissDialog();
                if (language_id == 0) { //审批成功，再刷一下
                    // Reloads with the SelectBox's current indices, the same call onResume makes.
                    loadMyApprovalFlowInfo(selectbox.getSelectedIndex1(), selectbox.getSelectedIndex2());
                } else {
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
