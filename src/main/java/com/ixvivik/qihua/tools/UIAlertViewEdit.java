/*
 * Shows a modal dialog holding an editable text field, prefilled with content and carrying a hint,
 * and reports whether the user confirmed or cancelled. show creates and displays the dialog, then
 * makes an inflated layout its window content and fills the title, buttons and field. The field is
 * kept in the public alertDialog_content so the caller can read the typed text when
 * onCallBackEdit(true) arrives. Both buttons hide the keyboard, dismiss the dialog and then call
 * the callback.
 */
package com.ixvivik.qihua.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;

public class UIAlertViewEdit {
	public interface AlertCallBackEdit{
		void onCallBackEdit(boolean isExecuteHandle);
	}
	
	

	/**
	 * Replaced on each show call, so the latest call's callback answers for both buttons.
	 */
	private AlertCallBackEdit alertCallBack;
	public EditText alertDialog_content;
	InputMethodManager im;
	
	public void show(String title, String content, String cancel,String ok,
			String hiht, AlertCallBackEdit alertCallBack, final Context context) {
		this.alertCallBack = alertCallBack;
		// A local final so the click listeners can capture it; each show call creates a new
		// dialog.
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View lay = inflater.inflate(R.layout.chatgroup_dialog_item, null, true);
		Window window = alertDialog.getWindow();
		window.setLayout(android.view.WindowManager.LayoutParams.WRAP_CONTENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);//设置布局大小
		// AlertDialog windows carry this flag by default, which keeps the soft keyboard from
		// attaching to the EditText.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//弹出软键盘
		// Set after show so the inflated layout replaces the dialog's own content.
		window.setContentView(lay);
		Button tv_ok = (Button) lay.findViewById(R.id.chatgroup_dialog_item_sureBtn);
		TextView tv_title = (TextView) lay.findViewById(R.id.title);
		alertDialog_content = (EditText) lay.findViewById(R.id.chatgroup_dialog_item_edit);
		alertDialog_content.setHint(""+hiht);
		Button tv_cancel = (Button) lay.findViewById(R.id.chatgroup_dialog_item_cancleBtn);
		ImageView line=(ImageView)lay.findViewById(R.id.alert_line);
		if (null != title && 0 != title.length()) {
			tv_title.setText(title);
		} else {
			tv_title.setVisibility(View.GONE);
		}

		if (null != cancel && 0 != cancel.length()) {
			tv_cancel.setText(cancel);
		} else {
			tv_cancel.setVisibility(View.GONE);
		}

		if (null != ok && 0 != ok.length()) {
			tv_ok.setText(ok);
		} else {
		    tv_ok.setVisibility(View.GONE);
		}

		// The divider is hidden unless both button labels are present.
		if (null == cancel || 0 == cancel.length() || null == ok
				|| 0 == ok.length()) {
			 line.setVisibility(View.GONE);
		}
		
		// TextUtils.isEmpty covers null and "", leaving only the hint; otherwise the cursor goes
		// after the text, e.g. "abc" puts it at 3.
		if(!TextUtils.isEmpty(content)) {
			alertDialog_content.setText(content);
			alertDialog_content.setSelection(content.length());
		}
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {// 取消
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden with the field's window token before dismiss, while the
				// field is still attached.
				imm.hideSoftInputFromWindow(alertDialog_content.getWindowToken(), 0);
				alertDialog.dismiss();
				if (null != UIAlertViewEdit.this.alertCallBack) {
					UIAlertViewEdit.this.alertCallBack.onCallBackEdit(false);
				}
			}
		});

		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {// 确定
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(alertDialog_content.getWindowToken(), 0);
				alertDialog.dismiss();
				if (null != UIAlertViewEdit.this.alertCallBack) {
					UIAlertViewEdit.this.alertCallBack.onCallBackEdit(true);
				}
				// Cleared after the callback, so the callback can still read what was typed.
				alertDialog_content.setText("");
			}
		});

	}

	

}
