/*
 * Lets the user replace the saved login mobile number. The exit button first sends the user
 * through PasswordAuthActivity, and the new-number dialog opens only when that screen returns an
 * OK result for request code 123. A valid entry is sent with mQihuaJni.ChangeLoginMobile on a
 * worker thread, and the reply comes back through HanderRecvMsg as message 200043. On success the
 * local database file and the saved account keys are moved to the new name. The app then clears
 * its login state, closes its activities and restarts MainActivity with the new number and the
 * saved password.
 */
package com.ixvivik.qihua.setting.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.StringUtils;

import java.io.File;

public class WarnActivity extends BaseActivity {
    private Button exit;
    private TextView name_mobile;
    private  TextView titleTv;
    private String mobile = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warn);
        mobile = getIntent().getStringExtra("mobile");
        exit= (Button) this.findViewById(R.id.exit);
        name_mobile = (TextView) this.findViewById(R.id.name_mobile);
        titleTv = (TextView) findViewById(R.id.title_layout_title);
        titleTv.setText("修改手机1");
        name_mobile.setText(""+mobile);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WarnActivity.this, PasswordAuthActivity.class);
                intent.putExtra("type","alter");
                // Request code 123 is the value onActivityResult checks, so cancelling this screen
                // leaves the current screen unchanged.
                startActivityForResult(intent, 123);
            }
        });
        findViewById(R.id.title_layout_leftRel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            showAddPhoneDialog();
        }

    }

    public void showAddPhoneDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Because the dialog cannot be cancelled, back presses and outside taps do not close it;
        // only its two buttons do.
        alertDialog.setCancelable(false);
        alertDialog.show();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.addphone_dialog_item, null,
                false);
        Window window = alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it is built without an editable view, and
        // that flag would keep the soft keyboard from opening for the EditText in the custom
        // layout set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(dialogView);
        final EditText editText1 = (EditText) dialogView
                .findViewById(R.id.addphone_dialog_item_edit1);
        editText1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        TextView dia_name = (TextView) dialogView
                .findViewById(R.id.diaName);
        TextView dia_nameTitle = (TextView) dialogView
                .findViewById(R.id.diaNameTitle);
        dia_nameTitle.setVisibility(View.GONE);
        dia_name.setText("输入新号码");
        editText1.setHint("请输入手机1");
        editText1.setInputType(2);
        editText1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        Button cancleBtn = (Button) dialogView.findViewById(R.id.addphone_dialog_item_cancleBtn);
        Button sureBtn = (Button) dialogView.findViewById(R.id.addphone_dialog_item_sureBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
                alertDialog.cancel();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = editText1.getText().toString().trim();
                // Invalid input shows a toast and leaves the dialog open, so the user can correct
                // the number.
                if (!StringUtils.isMobileNO(phone)) {
                    showToast("请输入手机号码");
                    return;
                }
                showLoadingDialog("请稍后");
                // The native call runs off the UI thread. Its answer arrives later in
                // HanderRecvMsg, which dismisses the loading dialog shown above.
                Thread t = new Thread() {
                    public void run() {
                        mQihuaJni.ChangeLoginMobile("" + phone);
                    }

                };
                t.start();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
                alertDialog.cancel();
            }
        });
    }

    @Override
    public void HanderRecvMsg(final int messageId, final int wParam, int lParam, final String context1, String context2, String url) {
        super.HanderRecvMsg(messageId, wParam, lParam, context1, context2, url);
        // wParam 0 takes the success path, 2 shows the already-exists toast, and any other value
        // shows a failure toast. context1 is used as the new user name.
        if (messageId == 200043) {
            dismissDialog();
            if (wParam == 0) {
                showToast("修改成功请稍后");
                // changeSaveData must finish before reLogin, because reLogin reads the user name
                // that changeSaveData saves.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        changeSaveData(context1);
                        reLogin();
                    }
                }).start();
            }else if(wParam ==2){
                showToast("手机号已存在");
            }else {
                showToast("修改失败");
            }
        }

    }

    /**
     * The database name is the user name, with "-compID" added when the saved company ID is
     * non-zero. For user "a" with compID 7, the old name is "a-7". String.replace then swaps every
     * "a" in getDbPath("a-7") for newName, which keeps the "-7" suffix.
     */
    private void changeSaveData(String newName){
        String oldUserName=Save.getUserInforName(WarnActivity.this);
        int compID = Save.getCompID(QIhuaAPP.getInstance(), oldUserName);
        String oldName;
        if (compID != 0) {
            oldName=oldUserName+"-"+String.valueOf(compID);
        }else {
            oldName=oldUserName;
        }
        String oldPath= QihuaJni.getDbPath(oldName);
        String newPath=oldPath.replace(oldUserName, newName);
        File old_file = new File(oldPath);
        File new_file = new File(newPath);
        old_file.renameTo(new_file);
        // The old name has already been read above, so these writes must come last. The company ID
        // is saved again under the new name's key, so the same suffix is found on the next lookup.
        Save.PutUserName(WarnActivity.this, newName);
        Save.PutCompID(WarnActivity.this, newName, compID);
    }

    /**
     * Because this runs after changeSaveData, mobile holds the new number. The saved password goes
     * to MainActivity together with it.
     */
    private void reLogin() {
        final String mobile = Save.getUserInforName(QIhuaAPP.getInstance());
        int compId = Save.getCompID(QIhuaAPP.getInstance(), mobile);
        final String psw = Save.getUserInforPw(WarnActivity.this);
        Thread t = new Thread() {
            @Override
            public void run() {
                if (Save.isLogged(getApplicationContext())) {
                    QIhuaAPP.getInstance().restoreDefaultSettings();
                    Save.setLoginState(WarnActivity.this, false);
                }
                // Closing activities and starting MainActivity touch the UI, so that work is
                // posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                        Intent intent = new Intent(WarnActivity.this, MainActivity.class);
                        intent.putExtra("tel", mobile);
                        intent.putExtra("newPw", psw);
                        intent.putExtra("type", 10010);
                        startActivity(intent);
                    }
                });
            }
        };
        t.start();
    }

}
