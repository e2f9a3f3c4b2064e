/*
 * Shows one on/off switch for device-login reminders. initView reads the current state from Save,
 * then sets the checkbox, icon and notice to match. Only after that does it attach the change
 * listener, which passes each new state to Save.PutClientState and updates the same two views. The
 * back area in the title bar closes the screen.
 */
package com.ixvivik.qihua.message;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.Save;

/**
 * 设备登录提醒设置
 *
 */
public class ClientLoginSettingActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout title_layout_leftRel;
    private CheckBox pc_voice_icon_state;
    private ImageView pc_icon_state;
    private TextView pc_login_notice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_login_setting_layout);
        initView();
    }

    private void initView() {
        pc_icon_state= (ImageView) findViewById(R.id.pc_icon_state);
        title_layout_leftRel = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        pc_login_notice= (TextView) findViewById(R.id.pc_login_notice);
        title_layout_leftRel.setOnClickListener(this);
        pc_voice_icon_state = (CheckBox) findViewById(R.id.pc_voice_icon_state);
        // The checkbox is set before its listener is attached below, so this first setChecked does
        // not call Save.PutClientState.
        pc_voice_icon_state.setChecked(Save.getClientState(this));
        // Checked pairs with the pc_login_jingyin icon and a hidden notice; unchecked pairs with
        // the pc_login icon and a visible notice. The listener below repeats this mapping.
        if(Save.getClientState(this)){
            pc_icon_state.setBackgroundResource(R.drawable.pc_login_jingyin);
            pc_login_notice.setVisibility(View.INVISIBLE);
        }else{
            pc_icon_state.setBackgroundResource(R.drawable.pc_login);
            pc_login_notice.setVisibility(View.VISIBLE);
        }
        pc_voice_icon_state.setOnCheckedChangeListener(OnCheckedChangeListener);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                this.finish();
                break;
        }
    }
    /**
     * Field holding the toggle handler: it passes the new state to Save first, then applies the
     * same icon and notice mapping as initView.
     */
    private CompoundButton.OnCheckedChangeListener OnCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Save.PutClientState(ClientLoginSettingActivity.this,isChecked);
            if (isChecked) {
                pc_icon_state.setBackgroundResource(R.drawable.pc_login_jingyin);
                pc_login_notice.setVisibility(View.INVISIBLE);
            } else {
                pc_icon_state.setBackgroundResource(R.drawable.pc_login);
                pc_login_notice.setVisibility(View.VISIBLE);
            }
        }
    };
}
