/*
 * Shows the signed-in user's cars for a flow request and lets one be chosen and returned to the
 * caller. A two-part SelectBox drives it: its first box opens AddCarActivity, and its second box
 * filters cars by subtype. The activity and ChooseVehicleAdapter share listCar, which is reloaded
 * from dbSevice on resume, after a filter change, after a car is added and when flag 200704
 * arrives. A long press deletes a car through mQihuaJni and uploads the user's flow info; the list
 * is reloaded later in HanderRecvMsg. The adapter holds the checked plate, and "确定" returns it
 * under "carI".
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.enty.LimitInfo;
import com.ixvivik.qihua.soft.apply.SelectBox;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseVehicle extends BaseActivity implements View.OnClickListener {
    private TextView titlecontext;
    private RelativeLayout titleLeft;
    private RelativeLayout titleRight;
    private TextView tvRight;
    private SelectBox selectbox;
    private DragListView list_choose_vehicle;
    private ChooseVehicleAdapter adapter;
    private Context context;
    /**
     * data1 is left empty; data2 is "全部" followed by the subtype names, so data2 index i matches
     * useCarTypes index i-1.
     */
    private List<String> data1 = new ArrayList<String>();
    private List<String> data2 = new ArrayList<String>();
    /**
     * Shown rows. initData and onActivityResult replace this reference, while loadMyApplyFlowInfo
     * refills it in place so the adapter keeps the same list object.
     */
    private List<CarInfo> listCar = new ArrayList<CarInfo>();
    private List<FlowType> useCarTypes = new ArrayList<FlowType>();
    private TextView tv_limit;
    /**
     * Request code used to recognise the AddCarActivity result in onActivityResult.
     */
    private final static int ADD_CAR=160;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_vehicle_activity);
        context = this;
        initView();
        initsetData1();
        initsetData2();
        selectbox.setData(data1, data2);
        selectbox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {
            @Override
            public void selectedSpinner(int spinnerID, int position1, int position2) {
                // The first box is labelled "添加" and acts as a button to add a car, not as a
                // filter.
                if (1 == spinnerID) {
                    Intent intent=new Intent(context,AddCarActivity.class);
                    startActivityForResult(intent,ADD_CAR);
                    return ;
                }
                loadMyApplyFlowInfo(position1, position2);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, which builds a new adapter, so any checked plate is cleared
        // whenever the screen comes back.
        initData();
    }

    private void initData() {
        // Shifts by one because of the leading "全部" entry: index 2 gives 1, and "全部" gives -1.
        listCar = dbSevice.getFlowCarInfo(selectbox.getSelectedIndex2() - 1);
        adapter = new ChooseVehicleAdapter(context, listCar);
        list_choose_vehicle.setAdapter(adapter);
        list_choose_vehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                // DragListView positions include header rows, so the header count is subtracted to
                // index into listCar.
                int showPosition = p - list_choose_vehicle.getHeaderViewsCount();
                Intent intent=new Intent(context,VehicleInstructionActivity.class);
                intent.putExtra("carinfo",(Serializable) listCar.get(showPosition));
                startActivity(intent);
            }
        });
        list_choose_vehicle.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int arg2, long l) {
                final int pos=arg2 - list_choose_vehicle.getHeaderViewsCount();
                UIAlertView alertView= new UIAlertView(); // 开始创建弹窗
                alertView.show("提示", "删除吗？", "取消",
                        "确定", new UIAlertView.AlertCallBack() {
                            @Override
                            public void onCallBack(boolean callbackFlag) {
                                if (callbackFlag){
                                    showLoadingDialog();
                                    // If the car being deleted is the checked one, a fresh adapter
                                    // starts with an empty carNumber, so "确定" cannot return the
                                    // deleted plate.
                                    if (TextUtils.equals(listCar.get(pos).carNumber, adapter.getCarNumber())){
                                        adapter = new ChooseVehicleAdapter(context, listCar);
                                        list_choose_vehicle.setAdapter(adapter);
                                    }
                                    // Only the native layer is asked to remove the car. The list
                                    // is not changed here; it is reloaded when HanderRecvMsg
                                    // receives flag 200704.
                                    mQihuaJni.RemoveCar(listCar.get(pos).carNumber);
                                    mQihuaJni.UploadUserFlowInfoToServer();
                                }
                            }
                        }, context
                );
                return true;
            }
        });
    }

    private void initsetData1() {
        data1.clear();
    }

    private void initsetData2() {
        data2.clear();
        useCarTypes.clear();
        // Reassigns the field, so the clear on the line above only emptied the previous list
        // object.
        useCarTypes=dbSevice.getFlowSubtypeByType(1);
        data2.add("全部");
        for (FlowType info:useCarTypes){
            data2.add(info.name);
        }
    }

    private void initView() {
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("确定");
        tvRight.setTextSize(16);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("选择车辆");
        tv_limit=(TextView) findViewById(R.id.tv_limit);
        LimitInfo limitInfo=dbSevice.getLimitInfo();
        // Without limit info the banner is hidden, and its text is never seen.
        if (limitInfo!=null){
            tv_limit.setVisibility(View.VISIBLE);
            String str1="今日停驶尾号";
            String str2="及临时限行，请谨慎选择车辆";
            tv_limit.setText(str1+limitInfo.content+str2);
        }else {
            tv_limit.setVisibility(View.GONE);
            tv_limit.setText("今日停驶尾号x和v及临时限行，请谨慎选择车辆");
        }
        selectbox = (SelectBox) findViewById(R.id.selctbox);
        // The first box must stay clickable without filtering, since selectedSpinner treats
        // spinnerID 1 as the add-car action.
        selectbox.interceptBoxClickEvent(true, false);
        selectbox.setSelectedInfo("添加", null);
        selectbox.setArrowVisible(false, true);
        list_choose_vehicle = (DragListView) findViewById(R.id.list_choose_vehicle);
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        list_choose_vehicle.setRefreshableAndLoadMoreable(false, false);
    }

    /**
     * state is the raw data2 index and is shifted by one here, as in initData. The database read
     * runs on a worker thread, and the list is updated on the UI thread because the adapter it
     * feeds drives views.
     */
    private void loadMyApplyFlowInfo(int type, final int state) {
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<CarInfo> tempList=dbSevice.getFlowCarInfo(state-1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling keeps the same list instance that the adapter
                        // already references.
                        listCar.clear();
                        listCar.addAll(tempList);
                        adapter.setList(listCar);
                    }
                });
                dismissDialog();
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                if (FastClickUtil.isFastClick()) return;
                // carNumber stays empty until the user taps an enabled checkbox in the adapter.
                if (TextUtils.isEmpty(adapter.getCarNumber())){
                    showToast("请选择车牌号");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("carI", adapter.getCarNumber());
                // Returns result code 0 with the chosen plate under "carI".
                setResult(0, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the add screen sends back data carrying a "car" extra; a plain back
        // press delivers null data.
        if (requestCode==ADD_CAR&&null!=data){
            if (null!=data.getSerializableExtra("car")){
                // Uses the same one-off shift as initData, so the current subtype filter is kept
                // after adding a car.
                listCar = dbSevice.getFlowCarInfo(selectbox.getSelectedIndex2() - 1);
                adapter.setList(listCar);
            }
        }
    }
    @Override
    public void HanderRecvMsg(int flag, int subFlag, int param1, String param2, String param3, String param4) {
        super.HanderRecvMsg(flag, subFlag, param1, param2, param3, param4);
        switch (flag){
            // Passes the raw index because loadMyApplyFlowInfo subtracts one itself; it also
            // dismisses the loading dialog shown when the delete was confirmed.
            case 200704:
                dismissDialog();
                loadMyApplyFlowInfo(0, selectbox.getSelectedIndex2());
                break;
        }
    }
}
