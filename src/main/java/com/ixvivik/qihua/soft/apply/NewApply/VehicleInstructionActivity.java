/*
 * Shows the details of one CarInfo passed as "carinfo". The fields cover plate, type, dispatch
 * state, brand, model, mileage and remarks, all read-only. The right title button opens
 * AddCarActivity with the car and type 1 under request code 7758. When that returns result code 0
 * with a "car2" extra, onActivityResult replaces the car and refills the fields through initData.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.FlowType;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: VehicleInstructionActivity
 * @Description:
 * 车辆详情
 */
public class VehicleInstructionActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLeft;
    private RelativeLayout titleRight;
    private TextView titlecontext;
    private TextView tvRight;
    private List<CarInfo> listCar=new ArrayList<>();
    /**
     * This default is replaced in onCreate by the intent extra. If the extra is absent, it becomes
     * null, and the fields keep the layout's text.
     */
    private CarInfo carinfo=new CarInfo();
    //车牌号，车辆类型，状态，车辆品牌，车辆型号，里程数，车辆备注
    private TextView tv_department,tv_vehicle_type,edit_place_start,edit_bourn,edit_way_to_place,edit_person_count,edit_content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instruction_vehicle);

        // initView must run before initData, because initData writes into the views that initView
        // finds.
        initView();
        carinfo= (CarInfo) getIntent().getSerializableExtra("carinfo");
        if(carinfo!=null){
            initData( carinfo);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 0 with data refreshes the screen. The edited car is read from "car2",
        // not "carinfo".
        if(requestCode==7758&&resultCode==0&&data!=null){
          carinfo= (CarInfo) data.getSerializableExtra("car2");
          initData(carinfo);

        }

    }
    private void initData(CarInfo carInfo){
        tv_department.setText(""+carInfo.carNumber);
        // The type name is resolved from the flow subtypes under type ID 1 using carType. When
        // there is no match, the field is left empty.
        FlowType flowtype = dbSevice.getFlowSubtypeByTypeID(1,carInfo.carType);
        tv_vehicle_type.setText(flowtype != null ? ""+flowtype.name : "");
        // carState 1 shows the dispatchable label, and any other value shows the not-dispatchable
        // label.
        if(carInfo.carState==1){
            edit_place_start.setText("可派");
        }else{
            edit_place_start.setText("不可派");
        }
        edit_bourn.setText(""+carInfo.carBrand);
        edit_way_to_place.setText(""+carInfo.carModel);
        edit_person_count.setText(""+carInfo.kmValue);
        edit_content.setText(""+carInfo.cardesc);

    }
    private void initView(){
        titleLeft = findViewById(R.id.title_layout_leftRel);
        titleRight = findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        tvRight = findViewById(R.id.tvRight);
        tvRight.setText("编辑");
        tvRight.setTextSize(16);
        titlecontext = findViewById(R.id.title_layout_title);
        titlecontext.setText("车辆详情");
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        tv_department=(TextView)findViewById(R.id.tv_department);
        tv_vehicle_type=(TextView)findViewById(R.id.tv_vehicle_type);
        edit_place_start=(TextView)findViewById(R.id.edit_place_start);
        edit_bourn=(TextView)findViewById(R.id.edit_bourn);
        edit_way_to_place=(TextView)findViewById(R.id.edit_way_to_place);
        edit_person_count=(TextView)findViewById(R.id.edit_person_count);
        edit_content=(TextView)findViewById(R.id.edit_content);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.title_layout_leftRel:

                finish();
                break;
            case R.id.title_layout_rightRel:
                // type 1 is passed along with the current car to AddCarActivity.
                Intent intent=new Intent(this,AddCarActivity.class);
                intent.putExtra("carinfo",carinfo);
                intent.putExtra("type",1);
                startActivityForResult(intent, 7758);
                break;
        }
    }
}
