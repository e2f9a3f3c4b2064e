/*
 * Builds and shows a two-button confirmation dialog as soon as it is constructed, using the given
 * title and button texts. Each button first dismisses the dialog and then calls its own optional
 * listener, and touching outside the dialog does not close it.
 */
package com.ixvivik.qihua.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivik.qihua.R;

public class LogoutDialog {
    private Dialog mDialog;
    private ClickPositionButtonListener mPositionListener;
    private ClickCancelButtonListener mCancelListener;

    /**
     * The constructor does all the work, including show; the Dialog stays private, so the dialog
     * closes only through one of its two buttons or the back key.
     */
    public LogoutDialog(Context context, String dialogTitle, String positionText, String cancelText,
                        ClickPositionButtonListener positionListener, ClickCancelButtonListener cancelListener) {
        mPositionListener = positionListener;
        mCancelListener = cancelListener;
        mDialog = new Dialog(context, R.style.myDialogTheme);
        // With outside touches ignored, the user has to pick one of the two buttons or press the
        // back key, which calls neither listener.
        mDialog.setCanceledOnTouchOutside(false);
        View contentView = View.inflate(context, R.layout.logout_dialog, null);
        mDialog.setContentView(contentView);
        TextView tvDialogTitle = (TextView) contentView.findViewById(R.id.dialog_title);
        tvDialogTitle.setText(dialogTitle);
        Button btnPosition = (Button) contentView.findViewById(R.id.btn_position);
        btnPosition.setText(positionText);
        btnPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener runs with the dialog already
                // closing, so it can open other UI without the dialog on top.
                mDialog.dismiss();
                if (mPositionListener != null) {
                    mPositionListener.onClick();
                }

            }
        });
        Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
        btnCancel.setText(cancelText);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mCancelListener != null) {
                    mCancelListener.onClick();
                }
            }
        });
        // Showing in the constructor means every instance appears immediately, so callers should
        // create it only when it is meant to be seen.
        mDialog.show();
    }

    /**
     * Two separate interfaces let callers pass a listener for just one button and null for the
     * other.
     */
    public interface ClickPositionButtonListener {
        void onClick();
    }

    public interface ClickCancelButtonListener {
        void onClick();
    }
}
