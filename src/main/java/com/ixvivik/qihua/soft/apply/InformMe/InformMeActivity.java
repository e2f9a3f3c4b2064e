/*
 * Shows the flows that notify the current user, filtered by two drop-downs: handling state in the
 * first box and flow type in the second. Both filter lists are handed to the SelectBox by
 * reference. Picking a value reloads the list through loadInformMeFlowInfo, which queries dbSevice
 * on a worker thread and refills listApply on the UI thread. listApply is the same list object the
 * adapter holds, so clearing and refilling it and then notifying is how the rows change. A tap
 * opens the matching detail screen, and a long press can delete a finished flow.
 */
package com.ixvivik.qihua.soft.apply.InformMe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.SelectBox;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class InformMeActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout iv_back;
    private SelectBox selectbox;
    /**
     * The entries' order gives the indices SelectBox reports. For example, 已办理 is index 2 of the
     * state box.
     */
    private List<String> stateFilters = new ArrayList<>();
    private List<String> typeFilters = new ArrayList<>();
    private DragListView list_inform;
    private InformMeAdapter adapter;

    private List<YqflowInfo> listApply = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inform_me_activity);
        // This has to run before initView, because setData stores these list references in the
        // box.
        setFilterData();
        initView();
    }

    private void setFilterData() {
        stateFilters.clear();
        stateFilters.add("全部");
        stateFilters.add("未办理");
        stateFilters.add("已办理");

        typeFilters.clear();
        typeFilters.add("全部");
        typeFilters.add("车辆申请");
        typeFilters.add("用章申请");
    }

    private void initView(){
        iv_back = (RelativeLayout) findViewById(R.id.title_btnBack);
        selectbox = (SelectBox) findViewById(R.id.selctbox);

        iv_back.setOnClickListener(this);

        selectbox.setData(stateFilters, typeFilters);
        selectbox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {
            @Override
            public void selectedSpinner(int boxType, int value1, int value2) {
                // value1 is the selected index in the first (state) box and value2 the index in
                // the second (type) box, passed on in that order.
                loadInformMeFlowInfo(value1, value2);
            }
        });

        list_inform = (DragListView) findViewById(R.id.list_inform);
        adapter = new InformMeAdapter(InformMeActivity.this, listApply);
        list_inform.setAdapter(adapter);
        list_inform.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerCount = list_inform.getHeaderViewsCount();
                // List positions count header views. With one header, a tap at position 3 maps to
                // listApply index 2.
                int currposition = position - headerCount;
                YqflowInfo info = listApply.get(currposition);
                // The item is reported through mQihuaJni.SetSeeInfo before the detail screen
                // opens.
                mQihuaJni.SetSeeInfo(10, info.ID);

                // flowtype 1 opens the car detail screen and every other type opens the seal
                // detail screen. Both receive the flow ID and the "inform" origin.
                if (info.flowtype == 1) {
                    Intent intent = new Intent(InformMeActivity.this, ApplyCarDetailActivity.class);
                    intent.putExtra("flowId", info.ID);
                    intent.putExtra("from","inform");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(InformMeActivity.this, ApplySealDetailActivity.class);
                    intent.putExtra("flowId", info.ID);
                    intent.putExtra("from","inform");
                    startActivity(intent);
                }
            }
        });

        list_inform.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position,
                                           long id) {
                int headerCount = list_inform.getHeaderViewsCount();
                final int currposition = position - headerCount;
                final YqflowInfo yqflowInfo = listApply.get(currposition);

                // Deletion is offered only for handlestate 4, 5 or 6, which the adapter labels as
                // completed, unable to handle, or cancelled.
                if (yqflowInfo.handlestate == 4||yqflowInfo.handlestate == 6||yqflowInfo.handlestate==5) {
                    new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定",
                            new UIAlertView.AlertCallBack() {

                                @Override
                                public void onCallBack(boolean isOkClick) {
                                    if (!isOkClick) return;
                                    // The record is removed from the database and from the shown
                                    // list at the same index, so no reload is needed.
                                    dbSevice.delFlowInfoById(yqflowInfo.ID);
                                    listApply.remove(currposition);
                                    adapter.notifyDataSetChanged();
                                }
                            }, InformMeActivity.this);
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });
    }

    private void loadInformMeFlowInfo(final int type, final int state) {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database query runs off the UI thread. Only the list swap below is posted
                // back, because the adapter's backing list must change on the UI thread.
                final List<YqflowInfo> tempList = dbSevice.getInformMeFlowInfo(type, state);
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

    @Override
    protected void onResume() {
        super.onResume();
        // This reload also covers the first display after onCreate and any return from a detail
        // screen. A box whose text matches none of its entries reports index 0.
        loadInformMeFlowInfo(selectbox.getSelectedIndex1(), selectbox.getSelectedIndex2());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_btnBack:
                finish();
                break;
        }
    }
}
