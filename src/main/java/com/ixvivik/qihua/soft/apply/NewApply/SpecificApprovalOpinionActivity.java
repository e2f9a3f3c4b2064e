/*
 * Shows one person's opinion on an application: avatar, name, a coloured status label, time,
 * opinion text, and optionally car details, a tappable driver contact and a return time. initView
 * reads the intent extras: a Flowapproval under "apply", a sender UserInfor under "sendUserInfo",
 * a fallback title under "name", and strings v1 to v6. When a sender is given, it fills the views
 * from those strings. setView runs afterwards and, when a Flowapproval was passed, overwrites the
 * avatar, name, text, time and status from that record and from the user it looks up by userid.
 * Because onCreate calls initView before setView, the approval record's values win over the
 * v-strings.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpecificApprovalOpinionActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private RelativeLayout titleLeft;
    private TextView titlecontext;
    private ImageView headView;
    private TextView nameTV;
    private TextView stateTV;
    private TextView timeTV;
    private TextView approvalInfoTV;
    private Flowapproval flowapproval;
    private TextView carBrandTV;
    private TextView driverInfoTV;
    private TextView car_close_time;
    private RelativeLayout carInfoParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initView, because initView looks up its views with
        // findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specific_approval_opinion);
        context=this;
        initView();
        setView();
    }
    /**
     * Collects each maximal run of digits in order of appearance. For example, "Li 138-0000" gives
     * ["138", "0000"]. The "" + content step turns null into "null", which holds no digits, so the
     * result is an empty list.
     */
    private List<String> getNumbers(String content) {
        String str=""+content;
        List<String> digitList=new ArrayList<>();
        Pattern p = Pattern.compile("(\\d+)");
        Matcher m = p.matcher(str);
        while (m.find()) {
            /**将str字符串中的每一个数字添加到list中*/
            digitList.add(m.group(1).toString());
        }

        return digitList;
    }

    /**
     * Joins the digit runs from getNumbers, which drops every non-digit character. For example,
     * "Wang 138 1234 5678" gives "13812345678". The result is used as the number to dial for the
     * driver contact.
     */
    public String testStringBuilder(String name) {
        StringBuilder builder = new StringBuilder();
        List<String> lists = getNumbers(name);
        for (String li : lists){
            builder.append(String.valueOf(li));
        }
        return builder.toString();
    }
    private void initView(){
        Intent intent=getIntent();
        // This field is also read by setView, and it decides whether the title ends with the
        // approval wording or the handling wording.
        flowapproval= (Flowapproval) intent.getSerializableExtra("apply");
        String titleStr=intent.getStringExtra("name");
        UserInfor uif= (UserInfor) intent.getSerializableExtra("sendUserInfo");
        String v1=intent.getStringExtra("v1");
        String v2=intent.getStringExtra("v2");
        String v3=intent.getStringExtra("v3");
        String v4=intent.getStringExtra("v4");
        String v5=intent.getStringExtra("v5");
        String v6=intent.getStringExtra("v6");
        titleLeft= (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titlecontext= (TextView) findViewById(R.id.title_layout_title);
        titleLeft.setOnClickListener(this);
        headView= (ImageView) findViewById(R.id.imgHead);
        nameTV= (TextView) findViewById(R.id.name);
        stateTV= (TextView) findViewById(R.id.state);
        timeTV= (TextView) findViewById(R.id.approval_info);
        approvalInfoTV= (TextView) findViewById(R.id.time);
        carBrandTV= (TextView) findViewById(R.id.car_brand);
        driverInfoTV= (TextView) findViewById(R.id.driver_info);
        car_close_time= (TextView) findViewById(R.id.car_close_time);
        carInfoParent= (RelativeLayout) findViewById(R.id.car_info_parent);
        // With sender info, the views are filled from the v1 to v6 strings. Without it, only the
        // title is set, from the "name" extra.
        if (uif!=null){
            if (flowapproval!=null){
                titlecontext.setText(uif.Name+"的审批意见");
            }else {
                titlecontext.setText(uif.Name+"的办理意见");
            }

            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(uif.user_icon)+uif.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(headView);
            nameTV.setText(""+uif.Name);
            // v1 is the status label, and its colour is picked by exact match: green, red, or the
            // warning colour. Any other label keeps the colour set in the layout.
            if(v1.equals("(已派车)")){
                stateTV.setTextColor(getResources().getColor(R.color.flow_state_green));
            }else if (v1.equals("(已收车)")){
                stateTV.setTextColor(getResources().getColor(R.color.flow_state_green));
            }else if(v1.equals("(无法办理)")){
                stateTV.setTextColor(getResources().getColor(R.color.flow_state_red));
            }else if(v1.equals("(待办理)")||v1.equals("(可代办)")){
                stateTV.setTextColor(getResources().getColor(R.color.flow_state_warning));
            }else if (v1.equals("(已盖章)")){
                stateTV.setTextColor(getResources().getColor(R.color.flow_state_green));
            }else if (v1.equals("(取消用车)")){
                stateTV.setTextColor(getResources().getColor(R.color.flow_state_red));
            }else if(v1.equals("(取消用章)")){
                stateTV.setTextColor(getResources().getColor(R.color.flow_state_red));
            }
            stateTV.setText(""+v1);
            // v2 and v3 each hide their view when null or empty. The text is still set below,
            // where a null would show as "null" through the concatenation.
            if(TextUtils.isEmpty(v2)){
                timeTV.setVisibility(View.GONE);
            }else {
                timeTV.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(v3)){
                approvalInfoTV.setVisibility(View.GONE);
            }else{
                approvalInfoTV.setVisibility(View.VISIBLE);
            }
            timeTV.setText(""+v2);
            approvalInfoTV.setText(""+v3);


            // The car block is shown only when both v4 and v5 are non-empty.
            if (TextUtils.isEmpty(v4)||TextUtils.isEmpty(v5)){
                carInfoParent.setVisibility(View.GONE);
            }else {
                carInfoParent.setVisibility(View.VISIBLE);
            }
            approvalInfoTV.setText(""+v3);
            carBrandTV.setText(""+v4);
            // A v5 that contains the character 元 is shown as plain text. Any other v5 is treated
            // as a contact: an icon is drawn at its right end, and tapping it dials the digits
            // extracted from it.
            if (("" + v5).contains("元")){
                driverInfoTV.setText(""+v5);
            }else {
                driverInfoTV.setText(""+v5);
                Drawable img_off = context.getResources().getDrawable(R.drawable.address_digit);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum size first.
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                driverInfoTV.setCompoundDrawables(null, null, img_off, null);
                String tel = testStringBuilder(v5);
                MLog.i("aaa", "tel=====  " + tel);
                driverInfoTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL needs the call permission. A SecurityException, or no
                        // activity to handle the intent, is caught and printed, so the tap then
                        // has no visible effect.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + tel));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }else {
            if (flowapproval!=null){
                titlecontext.setText(titleStr+"的审批意见");
            }else {
                titlecontext.setText(titleStr+"的办理意见");
            }
        }
        // v6 is applied whether or not a sender was given. When it is empty, the view keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(v6)){
            car_close_time.setVisibility(View.VISIBLE);
            car_close_time.setText(v6);
        }
    }
    /**
     * Runs after initView. It fills the views from the passed approval record and looks up the
     * approver's avatar and name by flowapproval.userid through dbSevice.
     */
    private void setView(){
        if (flowapproval!=null){
            UserInfor userInfor=dbSevice.getUserInfor(flowapproval.userid);
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfor.user_icon)+userInfor.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(headView);
            nameTV.setText(""+userInfor.Name);
            approvalInfoTV.setText(""+flowapproval.content);
            timeTV.setText(StringUtils.getNewsData(flowapproval.crtime));
            // State 0 (pending) hides the text and time views. States 1, 2 and 3 set their own
            // label and colour. Any other value leaves the status set by initView.
            switch (flowapproval.state){
                case 0:
                    stateTV.setText("(待审批)");
                    stateTV.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
                    approvalInfoTV.setVisibility(View.GONE);
                    timeTV.setVisibility(View.GONE);
                    break;
                case 1:
                    stateTV.setText("(已同意)");
                    stateTV.setTextColor(context.getResources().getColor(R.color.flow_state_green));
                    break;
                case 2:
                    stateTV.setText("(不同意)");
                    stateTV.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
                case 3:
                    stateTV.setText("(已驳回)");
                    stateTV.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left title area closes the screen.
            case R.id.title_layout_leftRel:

                finish();
                break;

            case R.id.title_layout_rightRel:

                if (FastClickUtil.isFastClick())
                {
                    return;
                }
                break;
        }
    }
}
