/*
 * Lists the user's own vehicle and seal applications from dbSevice.getMyApplyFlowInfo, filtered by
 * the two indices chosen in SelectBox. Loading runs on a worker thread and swaps the results into
 * listApply on the UI thread. A load runs on each filter change and on every onResume, so
 * returning from a detail or draft page shows fresh states. A tap marks the flow seen and opens
 * the draft form or the detail page, chosen by draftFlag and flowtype. A long press offers
 * deletion only for drafts, revoked flows and handlestate 4 to 6.
 */
package com.ixvivik.qihua.soft.apply.MyApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.NewApply.AddChapterApply;
import com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply;
import com.ixvivik.qihua.soft.apply.SelectBox;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.soft.apply.adapters.NoticeFlowAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的申请：本人发起的车辆申请和用章申请（含草稿），按状态和类型筛选。点击查看申请详情，草稿则重新打开申请单；
 * 草稿、已撤回和已结束的申请可以长按删除。
 */
public class MyApplyActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout iv_back;
    private SelectBox selectbox;
    private List<String> stateFilters = new ArrayList<>();
    private List<String> typeFilters = new ArrayList<>();
    private DragListView list_my_apply;
    private NoticeFlowAdapter adapter;

    private List<YqflowInfo> listApply = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_apply_activity);
        setFilterData();
        initView();
    }

    /**
     * 筛选框的数据，顺序即筛选值
     */
    private void setFilterData() {
        stateFilters.clear();
        // The position in each list is what reaches getMyApplyFlowInfo as the state or type,
        // through selectedSpinner and getSelectedIndex1/2. Inserting or reordering entries
        // therefore changes the query.
        stateFilters.add("全部");
        stateFilters.add("审批中");
        stateFilters.add("已审批");
        stateFilters.add("已撤回");
        stateFilters.add("草稿");

        typeFilters.clear();
        typeFilters.add("全部");
        typeFilters.add("车辆申请");
        typeFilters.add("用章申请");
    }

    private void initView() {
        iv_back = (RelativeLayout) findViewById(R.id.title_btnBack);
        selectbox = (SelectBox) findViewById(R.id.selctbox);
        iv_back.setOnClickListener(this);

        selectbox.setData(stateFilters, typeFilters);
        selectbox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {
            @Override
            public void selectedSpinner(int boxType, int value1, int value2) {
                // boxType is not used. Both values are passed on every change, so changing one
                // filter keeps the other.
                loadMyApplyFlowInfo(value1, value2);
            }
        });

        list_my_apply = (DragListView) findViewById(R.id.list_my_apply);
        adapter = new NoticeFlowAdapter(this, listApply) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // 草稿和已撤回的申请不显示审批状态
                YqflowInfo info = listApply.get(position);
                // listApply is the list the adapter was built on, so reading it by the row
                // position gives this row's flow.
                if (info.draftFlag == 1 || info.revoke == 1) {
                    TextView state = (TextView) view.findViewById(R.id.flow_state);
                    state.setText(info.draftFlag == 1 ? "草稿" : "已撤回");
                    state.setTextColor(getResources().getColor(R.color.flow_state_disable));
                }
                return view;
            }
        };
        list_my_apply.setAdapter(adapter);
        list_my_apply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header views, so their number is subtracted to index
                // listApply; the long-press handler does the same.
                YqflowInfo info = listApply.get(position - list_my_apply.getHeaderViewsCount());
                // The flow is marked seen before anything opens, whichever page follows.
                mQihuaJni.SetSeeInfo(10, info.ID);
                // flowtype 1 picks the vehicle pages and any other value picks the seal pages, for
                // drafts and submitted flows alike.
                Intent intent;
                if (info.draftFlag == 1) {
                    // 草稿回到申请单继续编辑
                    intent = new Intent(MyApplyActivity.this, info.flowtype == 1 ? AddVehicleApply.class : AddChapterApply.class);
                    intent.putExtra("YqflowInfo", info);
                } else {
                    intent = new Intent(MyApplyActivity.this,
                            info.flowtype == 1 ? ApplyCarDetailActivity.class : ApplySealDetailActivity.class);
                    intent.putExtra("flowId", info.ID);
                    intent.putExtra("from", "apply");
                }
                startActivity(intent);
            }
        });

        list_my_apply.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final int index = position - list_my_apply.getHeaderViewsCount();
                final YqflowInfo info = listApply.get(index);
                // Other items show no dialog, but returning true still consumes their long press,
                // so no tap follows it.
                if (info.draftFlag == 1 || info.revoke == 1
                        || info.handlestate == 4 || info.handlestate == 5 || info.handlestate == 6) {
                    new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isOk) {
                            if (isOk) {
                                // Deletes the record by ID, then removes it by the index captured
                                // at the long press and redraws the list without reloading.
                                dbSevice.delFlowInfoById(info.ID);
                                listApply.remove(index);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }, MyApplyActivity.this);
                }
                return true;
            }
        });
    }

    private void loadMyApplyFlowInfo(final int state, final int type) {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs on the worker thread. listApply is replaced only inside
                // runOnUiThread, because the adapter reads it on the UI thread.
                final List<YqflowInfo> tempList = dbSevice.getMyApplyFlowInfo(state, type, mQihuaJni.GetUserID());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listApply.clear();
                        listApply.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                });
                dismissDialog();
            }
        }).start();
    }

    /**
     * onResume also runs right after onCreate, so it does the first load with the box's initial
     * selection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 从详情返回时刷新状态
        loadMyApplyFlowInfo(selectbox.getSelectedIndex1(), selectbox.getSelectedIndex2());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_btnBack:
                finish();
                break;
        }
    }
}
