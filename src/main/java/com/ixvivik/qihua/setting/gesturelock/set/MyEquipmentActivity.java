/*
 * Lists devices in a pull-to-refresh list titled "我的设备". The list is first filled from
 * dbSevice.getDeviceList() and shown at once, then initData calls mQihuaJni.GetLoginDevice(). When
 * HanderRecvMsg later receives message 200038, the list is read again from dbSevice and passed to
 * the adapter, and the refresh spinner stops. Pulling down repeats the same call.
 */
package com.ixvivik.qihua.setting.gesturelock.set;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class MyEquipmentActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private RelativeLayout titleleft;
    private TextView titlecontext;
    private DragListView lv_my_equipment;
    private MyEquitmentAdapter adapter;
    private ArrayList<Device> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_equipment);
        context = this;
        initView();
        initData();
    }

    /**
     * Nothing is read here; the new rows are loaded in HanderRecvMsg when message 200038 arrives.
     */
    private void initData() {
        mQihuaJni.GetLoginDevice();
    }

    private void initView() {
        titleleft = findViewById(R.id.title_layout_leftRel);
        titleleft.setOnClickListener(this);
        titlecontext = findViewById(R.id.title_layout_title);
        titlecontext.setText("我的设备");
        lv_my_equipment = findViewById(R.id.lv_my_equipment);
        // Rows already held by dbSevice appear right away, before initData runs.
        list = dbSevice.getDeviceList();
        adapter = new MyEquitmentAdapter(list, context);
        lv_my_equipment.setAdapter(adapter);

        // Refresh is on and load-more is off, so onLoadMore below is never needed.
        lv_my_equipment.setRefreshableAndLoadMoreable(true, false);

        lv_my_equipment.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                //刷新数据
                initData();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_layout_leftRel) {
            finish();
        }
    }

    @Override
    public void HanderRecvMsg(int msgId, int t, int i, String msg, String phoneNum, String cookie) {
        super.HanderRecvMsg(msgId, t, i, msg, phoneNum, cookie);
        // 登录设备列表返回
        if (msgId == 200038) {
            // Ends the refresh state whether this reply answers a pull or the first initData call
            // from onCreate.
            lv_my_equipment.completeRefresh();
            // This local variable hides the field, so the field keeps the first list and only the
            // adapter gets the new one.
            ArrayList<Device> list = dbSevice.getDeviceList();
            if (adapter != null) {
                adapter.setList(list);
            }
        }
    }
}
