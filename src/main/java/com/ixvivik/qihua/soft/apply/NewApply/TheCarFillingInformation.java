/*
 * Form for closing a vehicle use: mileage, an optional amount, and a return time. The time field
 * starts at the current time rounded up to the next multiple of five minutes. Tapping it opens a
 * date picker that writes its chosen value back. The right title button validates the fields and
 * sends FlowCloseCar through mQihuaJni with the ID of the YqflowInfo passed as "yq". The reply
 * arrives in HanderRecvMsg as message 200707. On success, the screen returns result code 0 and
 * closes.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @Title: TheCarFillingInformation
 * @Description:
 * 填写用车信息
 */
public class TheCarFillingInformation extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLeft;
    private RelativeLayout titleRight;
    private TextView titlecontext;
    private TextView tvRight;
    private EditText edit_kvalue;
    private EditText edit_money;
    private RelativeLayout rl__car_parent_time;
    private TextView tv_car_time;
    /**
     * In this pattern the minutes sit at index 14 to 15 of the formatted text, which
     * setDefaultDate relies on when it calls substring(14).
     */
    public final static String PATTERN = "yyyy-MM-dd HH:mm";
    private Context context;
    private YqflowInfo yqflowInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.the_car_information_fill);
        context=this;
        yqflowInfo= (YqflowInfo) getIntent().getSerializableExtra("yq");
        initView();
    }
    private void initView() {
        titleLeft = findViewById(R.id.title_layout_leftRel);
        titleRight = findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        tvRight = findViewById(R.id.tvRight);
        tvRight.setText("确定");
        tvRight.setTextSize(16);
        titlecontext = findViewById(R.id.title_layout_title);
        titlecontext.setText("填写用车信息");
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        edit_kvalue= (EditText) findViewById(R.id.edit_kvalue);
        edit_money= (EditText) findViewById(R.id.edit_money);
        rl__car_parent_time=(RelativeLayout)findViewById(R.id.rl__car_parent_time);
        rl__car_parent_time.setOnClickListener(this);
        tv_car_time=(TextView)findViewById(R.id.tv_car_time);
        setDefaultDate();
    }
    /**
     * Rounds now up to a five-minute boundary. For example, 09:42 gives 42 % 5 = 2, so add = 3 and
     * the result is 09:45. A time of 09:40 stays unchanged. The minutes are added to epoch
     * milliseconds, so 23:58 rolls over to 00:00 of the next day. Seconds are kept internally but
     * dropped by the display pattern.
     */
    private void setDefaultDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN, Locale.getDefault());
        Date date = new Date();
        long n = date.getTime();
        String time = simpleDateFormat.format(date);
        String last = time.substring(14);
        int minute = Integer.valueOf(last) % 5;
        int add = 0;
        if (minute > 0) {
            add = 5 - minute;
        }
        // add is at most 4, so add * 60 * 1000 is at most 240000 and fits in an int before it is
        // added to the long.
        n = n + add * 60 * 1000;
        Date date1 = new Date(n);
        String format = simpleDateFormat.format(date1);
        tv_car_time.setText(format);


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl__car_parent_time:

                selectDate(tv_car_time, false);
                break;
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:

                if (FastClickUtil.isFastClick())
                {
                    return;
                }
                showCarfill();
                break;
        }
    }

    /**
     * Mileage and time are required, and the amount may be empty. The ":00" suffix turns the
     * displayed yyyy-MM-dd HH:mm into a seconds-precision time. When no YqflowInfo was passed,
     * nothing is sent and no message is shown.
     */
    private void showCarfill() {
        String k=edit_kvalue.getText().toString();
        String money=edit_money.getText().toString();
        String time=tv_car_time.getText().toString();
        if (TextUtils.isEmpty(k)){
            Toast.makeText(this,"请填写里程数", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(time)){
            Toast.makeText(this,"请填写还车时间", Toast.LENGTH_SHORT).show();
            return;
        }
        time=time+":00";
        if (yqflowInfo!=null){
            // The loading dialog stays open until HanderRecvMsg handles the 200707 reply and
            // dismisses it.
            showLoadingDialog("");
            mQihuaJni.FlowCloseCar(yqflowInfo.ID,k,money,time);
        }

    }

    /**
     * @Title: selectDate
     * @Description:
     * 选择时间的dialog
     */

    private void selectDate(View v, boolean otherStart) {
        // The field's current text is given to the picker as its starting value.
        String m = (((TextView) v).getText().toString());
        if (m == null)
            m = "";
        QihuaDatePickerDialog pickerView = new QihuaDatePickerDialog(otherStart);
        pickerView.showPickerView(this, m, new QihuaDatePickerDialog.DatePickerCallBack() {

            @Override
            public void onCallBack(boolean success, String val) {
                // Only a successful pick replaces the text. The clear callback leaves the field as
                // it was.
                if (success)
                    ((TextView) v).setText(val);

            }

            @Override
            public void clearCallBack() {
            }
        });
    }
    /**
     * The base handler runs first. Only message 200707, the reply to FlowCloseCar, is handled
     * here.
     */
    @Override
    public void HanderRecvMsg(int what, int depid, int subid, String p1,
                              String p2, String buf)
    {
        super.HanderRecvMsg(what, depid, subid, p1, p2, buf);
        switch(what) {
            case 200707:
                dismissDialog();
                // A depid of 0 means success. The caller then receives result code 0 with this
                // screen's original intent. Any other depid shows a failure toast and keeps the
                // form open.
                if(depid== 0)
                {
                    setResult(0,getIntent());
                    finish();
                }else {
                    showToast("发送失败");
                }
                break;

        }
    }
}
