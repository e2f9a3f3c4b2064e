/*
 * Lists the companies held by the native layer and lets the user pick one, either to continue a
 * password-reset flow or to switch the active company and log in again. The mode comes from intent
 * extras: a non-empty checkCode means the reset flow, in which the list is cleared, refilled by a
 * background download for the given name and then redrawn. Outside that flow, choosing a company
 * other than the current one gets a password from saved values, stored per-company credentials or
 * a dialog, and then logs in. Logging in stores the chosen company ID, clears any logged-in state
 * off the UI thread and restarts from MainActivity.
 */
package com.ixvivik.qihua.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.login.LoginForgetpwnew;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.tools.UIAlertViewEdit;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.LoginUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.DragListView;

public class SwitchEnterprise extends BaseActivity implements View.OnClickListener {
    private TextView title_layout_title;
    private DragListView listview;
    private RelativeLayout title_layout_leftRel;
    private SwitchEnterpriseAdapter adapter;
    /**
     * 通过dialog输入内容
     */
    private UIAlertViewEdit dialog = new UIAlertViewEdit();
    /**
     * Both come from the intent and may be null; switchCompany replaces empty values with saved
     * ones before login uses them.
     */
    private String name, psw;
    /**
     * getStringExtra can overwrite these defaults with null, so every check on them goes through
     * TextUtils.isEmpty or an explicit null test.
     */
    private String checkCode = "";
    private String from = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switchenterprise);

        Intent mIntent = getIntent();
        name = mIntent.getStringExtra("name");
        psw = mIntent.getStringExtra("psw");
        checkCode = mIntent.getStringExtra("checkCode");
        from = mIntent.getStringExtra("from");

        initView();

        loadCompany();
    }

    private void initView() {
        title_layout_leftRel = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        title_layout_title = (TextView) findViewById(R.id.title_layout_title);
        title_layout_title.setText("选择单位");
        listview = (DragListView) findViewById(R.id.lv_enterprise);
        title_layout_leftRel.setOnClickListener(this);


        adapter = new SwitchEnterpriseAdapter();
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Click positions are one higher than native indexes here: tapping list position 1
                // reads company index 0, while getView reads index position directly.
                final int enterpriseId = mQihuaJni.GetMyCompanyID(position - 1);
                final String enterpriseName = mQihuaJni.GetMyCompanyName(position - 1);
                // In the reset flow the company ID is stored under the phone number and the reset
                // screen is started; this screen finishes at once.
                if (!TextUtils.isEmpty(checkCode)) {
                    Save.PutCompID(SwitchEnterprise.this, name, enterpriseId);
                    Intent intent = new Intent(SwitchEnterprise.this, LoginForgetpwnew.class);
                    intent.putExtra("tel", name);
                    intent.putExtra("checkCode", checkCode);
                    startActivityForResult(intent, 10088);
                    finish();
                } else {
                    // Picking the company that is already current does nothing.
                    if (!mQihuaJni.GetCompName().equals(enterpriseName)) {
                        switchCompany(enterpriseId, enterpriseName);
                    }

                }
            }
        });
    }

    private void loadCompany() {
        // Rows stay hidden while the native list is being replaced in the background.
        if (!TextUtils.isEmpty(checkCode) && !TextUtils.isEmpty(name)) {
            adapter.count = 0;
            adapter.notifyDataSetChanged();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Without both checkCode and name the thread does nothing, and the count read when
                // the adapter was built stays in place.
                if (!TextUtils.isEmpty(checkCode) && !TextUtils.isEmpty(name)) {
                    int ret = mQihuaJni.DownloadCompanyInfo(Constent.getIp(),
                            Constent.getPort(), name);
                    // Whatever the result, the rows are shown again from the native list on the UI thread.
                    runOnUiThread(new Runnable() {


                        @Override
                        public void run() {
                            adapter.count = mQihuaJni.GetMyCompanySize();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();

    }

    private void switchCompany(final int enterpriseId, final String enterpriseName) {
        // Empty values fall back to the saved user name and password, so a screen opened without
        // these extras can still log in.
        name = TextUtils.isEmpty(name) ? Save.getUserInforName(this) : name;
        psw = TextUtils.isEmpty(psw) ? Save.getUserInforPw(this) : psw;
        // When a company is current, saved credentials for the target company and user are looked
        // up; a match supplies the password, and no match opens the password dialog. With no
        // current company name, login goes ahead with the password already held.
        if (!TextUtils.isEmpty(mQihuaJni.GetCompName())) {
            UserInfor userInfor = LoginUtil.getInstance().getUserCompany(enterpriseId, name);
            if (userInfor != null) {
                psw = userInfor.Password;
                login(enterpriseId);
            } else {
                showInputDialog(enterpriseId, enterpriseName);
            }

        } else {
            login(enterpriseId);
        }
    }

    private void showInputDialog(final int enterpriseId, final String enterpriseName) {
        dialog.show(enterpriseName, null, "取消", "确定",
                "请输入密码", new UIAlertViewEdit.AlertCallBackEdit() {

                    @Override
                    public void onCallBackEdit(boolean which) {

                        if (which) {
                            QIhuaAPP.getUserAccount(QIhuaAPP.getInstance());
                            // An empty entry becomes "" and login is still attempted.
                            String input = dialog.alertDialog_content.getText().toString();
                            psw = TextUtils.isEmpty(input) ? "" : input;
                            login(enterpriseId);
                        }
                    }
                }, SwitchEnterprise.this);
        // The dialog's text field is switched to masked password input.
        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        dialog.alertDialog_content.setInputType(inputType);
    }

    private void login(final int enterpriseId) {
        showLoadingDialog("请稍后...");
        new Thread() {

            @Override
            public void run() {

                // Runs off the UI thread: the chosen company ID is saved for the user name first,
                // then, if the session is marked logged in, defaults are restored and the flag is
                // cleared before the UI is touched.
                Save.PutCompID(SwitchEnterprise.this, name, enterpriseId);
                if (Save.isLogged(getApplicationContext())) {
                    QIhuaAPP.getInstance().restoreDefaultSettings();
                    Save.setLoginState(SwitchEnterprise.this, false);
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Back on the UI thread the loading dialog is closed, other activities are
                        // popped, and MainActivity receives the name, the password and type 10010
                        // as extras.
                        dismissDialog();
                        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                        Intent intent = new Intent(SwitchEnterprise.this, MainActivity.class);
                        intent.putExtra("tel", name);
                        intent.putExtra("newPw", psw);
                        intent.putExtra("type", 10010);
                        startActivity(intent);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                if (QIhuaAPP.getUserInfor(this) != null) {
                    // Leaving by the title bar's back control stores the native layer's current
                    // company ID under the user's mobile number, when user info exists.
                    Save.PutCompID(SwitchEnterprise.this, QIhuaAPP.getUserInfor(this).Mobile, mQihuaJni.GetCompID());
                }
                finish();
                break;
            default:
                break;
        }

    }

    class SwitchEnterpriseAdapter extends BaseAdapter {
        /**
         * Read once when the adapter is built; loadCompany later overwrites it directly.
         */
        private int count = mQihuaJni.GetMyCompanySize();

        @Override
        public int getCount() {
            // The count is taken from the native layer on the UI thread and rows are read from it
            // on every call; getItem returns null, so rows are only reached by index.
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row IDs are just positions, since rows have no item objects.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no view to recycle; recycled rows carry
            // their ViewHolder as the tag, so the lookups run once per row view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(SwitchEnterprise.this).inflate(R.layout.switchenterprise_item, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                viewHolder.sanjiao = (ImageView) convertView.findViewById(R.id.sanjiao);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(mQihuaJni.GetMyCompanyName(position));
            // A row is marked as current (content shown, sanjiao hidden) only when its ID equals
            // the native current ID, no checkCode is set and the screen was not opened with from
            // equal to "main"; with from="main", for example, every row shows sanjiao.
            if ((mQihuaJni.GetCompID() == mQihuaJni.GetMyCompanyID(position)) && TextUtils.isEmpty(checkCode) && (from == null || !from.equals("main"))) {
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.sanjiao.setVisibility(View.GONE);
            } else {
                viewHolder.content.setVisibility(View.GONE);
                viewHolder.sanjiao.setVisibility(View.VISIBLE);

            }
            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView content;
            ImageView sanjiao;
        }
    }


}
