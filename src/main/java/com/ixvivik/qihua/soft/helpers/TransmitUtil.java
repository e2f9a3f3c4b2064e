/*
 * Handles forwarding a notice or a conference-notice summary to other users. The constructor or
 * setNotice keeps at most one of the two objects. transmitClick either asks the helper for the
 * user's answer (meetings and registrations) or calls transmit. transmit asks the helper to open a
 * user chooser under TRANSMIT_REQUEST_CODE. showTransmitDialog takes a list of chosen users, lets
 * the user type a message, and sends the forward through QihuaJni for whichever object is held.
 */
package com.ixvivik.qihua.soft.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;

import java.util.ArrayList;

public class TransmitUtil {
    private BaseActivity context;
    private QihuaJni mQihuaJni;
    private DBSevice dbSevice;
    private Notice notice;
    private ConfNoticeSummary confNoticeSummary;
    private WebViewHelper helper;

    public TransmitUtil(BaseActivity context, QihuaJni mQihuaJni, DBSevice dbSevice, Object data,WebViewHelper helper) {
        this.context = context;
        this.mQihuaJni = mQihuaJni;
        this.dbSevice = dbSevice;
        this.helper = helper;
        // Exactly one of notice and confNoticeSummary is set. For null or any other type, both
        // stay null, and transmit then does nothing.
        if (data != null && data instanceof Notice) {
            this.notice = (Notice) data;
            this.confNoticeSummary = null;
        } else if (data != null && data instanceof ConfNoticeSummary) {
            this.confNoticeSummary = (ConfNoticeSummary) data;
            this.notice = null;
        }
    }

    public void transmitClick() {
        if (isNeedChoice()) {
            helper.loadGetAnswer(WebViewHelper.PROMPT_GET_ANSWER_TRANSMIT);
        } else {
            this.transmit();
        }
    }

    public boolean isNeedChoice() {
        if (notice == null) {
            return false;
        }
        if (notice != null && notice.subtype != null && (notice.subtype == 1 || notice.subtype == 2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns when neither object is held, or when FastClickUtil.isFastClick reports a repeated
     * tap. This keeps a double tap from opening the chooser twice.
     */
    public void transmit() {
        if (notice == null) {
            if (confNoticeSummary == null) {
                return;
            }
        }
        if (FastClickUtil.isFastClick()) {
            return;
        }
        helper.chooseUser("forward",WebViewHelper.TRANSMIT_REQUEST_CODE);
    }

    public void showTransmitDialog(final ArrayList<UserInfor> worksArray) {
        final  AlertDialog myDialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own content when first shown, which would override a layout set earlier.
        myDialog.show();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(
                R.layout.transmit_notice_sendwindow, null);

        final TextView transmit_cancel_btn =  layout
				.findViewById(R.id.transmit_cancel_btn);
        final TextView transmit_send_btn = layout
				.findViewById(R.id.transmit_send_btn);
        final TextView transmitPersons = layout
				.findViewById(R.id.transmit_persons);
        final EditText transmit_content = layout
				.findViewById(R.id.transmit_content);
        Window window = myDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing this flag lets the EditText in a plain AlertDialog bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(layout);
        myDialog.setCanceledOnTouchOutside(false);

        // One user shows just that name. Several users show the first two names and the total,
        // e.g. users A, B and C give "A、B...等3人". A null or empty list shows an empty label.
        if (worksArray != null && worksArray.size() > 0) {
            if (worksArray.size() == 1) {
                transmitPersons.setText(worksArray.get(0).Name);
            } else {
                transmitPersons.setText(worksArray.get(0).Name + "、"
                        + worksArray.get(1).Name + "...等" + worksArray.size() + "人");
            }
        } else {
            transmitPersons.setText("");
        }

        transmit_cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConUtil.hideKeyBoard(context, transmit_cancel_btn);
                myDialog.dismiss();
            }
        });

        transmit_send_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismissing so it does not stay open over the
                // activity.
                ConUtil.hideKeyBoard(context, transmit_send_btn);
                myDialog.dismiss();
                // At most one of these two calls runs, because the fields are kept mutually
                // exclusive. Both send the message text and the recipients built by
                // helper.getRecvUsers.
                if (notice != null) {
                    mQihuaJni.FWMsgNotice(notice.ID, helper.getRecvUsers(worksArray), ""
                            + transmit_content.getText().toString());
                }
                if (confNoticeSummary != null) {
                    mQihuaJni.FWConfSummary(confNoticeSummary.id, helper.getRecvUsers(worksArray), ""
                            + transmit_content.getText().toString());
                }
                // The loading dialog is shown after the send is started, even when neither object
                // is held.
                context.showLoadingDialog("发送中...");
            }
        });
    }

    /**
     * Same exclusive assignment as the constructor. However, null or an unrelated type leaves the
     * current fields unchanged instead of clearing them.
     */
    public void setNotice(Object data) {
        if (data != null && data instanceof Notice) {
            this.notice = (Notice) data;
            this.confNoticeSummary = null;
        } else if (data != null && data instanceof ConfNoticeSummary) {
            this.confNoticeSummary = (ConfNoticeSummary) data;
            this.notice = null;
        }
    }
 
}
