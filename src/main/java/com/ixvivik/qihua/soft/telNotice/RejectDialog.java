/*
 * Shows a dialog that cannot be cancelled and asks the user for a rejection reason, then reports
 * the outcome through a callback. show() inflates a custom layout into an AlertDialog window and
 * wires a live character counter onto the input. It also wires two buttons. Cancel reports (false,
 * null). Publish reports (true, text), but only when the text is non-empty. Both buttons hide the
 * soft keyboard before dismissing. The callback sits in a field, so the listeners call whichever
 * callback the latest show() stored.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;

public class RejectDialog {
    /**
     * Replaced by the freshly inflated EditText on every show() call, so it always points at the
     * most recent dialog's input.
     */
    public  EditText alertDialog_content;
    InputMethodManager im;
    private TelNoticeRejectCallback rejectCallback;

    public void show(final Context context, TelNoticeRejectCallback rejectCallback){
        this.rejectCallback = rejectCallback;
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // With cancelling disabled, the back key and outside taps do nothing, so the only exits
        // are the two buttons, and each of them fires the callback.
        alertDialog.setCancelable(false);
        // The dialog is shown before its window content is replaced, so the custom view set below
        // is the one that ends up displayed.
        alertDialog.show();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_reject,null,true);
        Window window = alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // AlertDialog windows can carry this flag, which keeps the soft keyboard from appearing;
        // clearing it lets the EditText take typed input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(view);

        final TextView cancelView = (TextView) view.findViewById(R.id.cancel);
        final TextView publishView = (TextView) view.findViewById(R.id.publish);
        final TextView textCount = (TextView) view.findViewById(R.id.text_count);
        alertDialog_content = (EditText) view.findViewById(R.id.content);
        alertDialog_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //★★textview里面内容改变时回调的方法
                int size=alertDialog_content.getText().toString().length();
                // Shows the current length against 200, e.g. typing "abc" gives "3/200"; the
                // counter only displays the length and does not cut the text.
                textCount.setText(size+"/200");
            }
            @Override
            public void afterTextChanged(Editable editable) {
                //★★内容改变后
            }
        });
        //取消
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)context.getSystemService (Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(alertDialog_content.getWindowToken(), 0); //隐藏键盘
                alertDialog.dismiss();
                if(RejectDialog.this.rejectCallback!=null){
                    // Cancel always reports accept=false with a null reason.
                    RejectDialog.this.rejectCallback.onRejectCallBack(false,null);
                }
            }
        });

        //发布
        publishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String string_text = alertDialog_content.getText().toString();
                // An empty reason shows a toast and returns early, leaving the dialog open with no
                // callback.
                if (TextUtils.isEmpty(string_text)) {
                    Toast.makeText(context, "请填写拒绝理由", Toast.LENGTH_LONG).show();
                    return;
                }
                InputMethodManager imm = (InputMethodManager)context.getSystemService (Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(alertDialog_content.getWindowToken(), 0); //隐藏键盘
                alertDialog.dismiss();
                if(RejectDialog.this.rejectCallback!=null){
                    // The reason passed here is the same non-empty text checked above.
                    RejectDialog.this.rejectCallback.onRejectCallBack(true,alertDialog_content.getText().toString());
                }

                alertDialog_content.setText(string_text);
            }
        });

    }


    /**
     * Receives true with a non-empty reason from the publish button, or false with null from the
     * cancel button.
     */
    public interface TelNoticeRejectCallback{
        public void onRejectCallBack(boolean accept,String reason);
    }
}
