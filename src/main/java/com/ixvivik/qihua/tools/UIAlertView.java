/*
 * Shows a modal two-button message dialog built from a custom layout and reports which button
 * closed it. show builds and displays the AlertDialog first, then fills the window's views, hiding
 * any title, message or button whose text is null or empty, and returns this instance so
 * setCanceledOnTouchOutside can be chained after it. Each button dismisses the dialog and then
 * calls the stored callback, passing true for the ok button and false for cancel.
 */
package com.ixvivik.qihua.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvivik.qihua.R;

public class UIAlertView {
	
	public interface AlertCallBack{
		void onCallBack(boolean isExecuteHandle);
	}
	
	private AlertDialog alertDialog;
	private AlertCallBack alertCallBack;

	/**
	 * Works only after show, since alertDialog is assigned there and is null before that.
	 */
	public void setCanceledOnTouchOutside(boolean cancel){
		alertDialog.setCanceledOnTouchOutside(cancel);
	}
	
	public UIAlertView show(String title, String content, String cancel, String ok, AlertCallBack alertCallBack, final Context context){

		this.alertCallBack = alertCallBack;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so the back key does not close the dialog and it ends through the
		// buttons.
		builder.setCancelable(false);
		alertDialog = builder.create();
		// Shown before setContentView so the custom layout replaces the content the dialog
		// installs when shown.
		alertDialog.show();

		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.qihua_alertdialog_lauyout);
		
		TextView tv_ok = (TextView)window.findViewById(R.id.alertDialog_ok);
		TextView tv_title = (TextView)window.findViewById(R.id.alertDialog_title);
		TextView tv_content = (TextView)window.findViewById(R.id.alertDialog_content);
		TextView tv_cancel = (TextView)window.findViewById(R.id.alertDialog_cancel);
		View alert_line = window.findViewById(R.id.alert_line);
		
		// Caps the message at 60% of screen height, e.g. 1920 px gives 1152 px; the movement
		// method lets longer text scroll inside it.
		tv_content.setMaxHeight((int) (0.6*getScreenHeight(context)));
		tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		if(null != title && 0 != title.length()){
			tv_title.setText(title);
		}else{
			tv_title.setVisibility(View.GONE);
		}
		if(null != content && 0 != content.length()){
			tv_content.setText(content);
		}else{
			tv_content.setVisibility(View.GONE);
		}
		
		if(null != cancel && 0 != cancel.length()){
			tv_cancel.setText(cancel);
		}else{
			tv_cancel.setVisibility(View.GONE);
		}
		
		if(null != ok && 0 != ok.length()){
			tv_ok.setText(ok);
		}else{
			tv_ok.setVisibility(View.GONE);
		}
		
		// The divider between the buttons stays visible only when both labels are present.
		if(null == cancel || 0 == cancel.length() || null == ok || 0 == ok.length()){
			alert_line.setVisibility(View.GONE);
		}
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {// 取消
				alertDialog.dismiss();
				if(null != UIAlertView.this.alertCallBack){
					UIAlertView.this.alertCallBack.onCallBack(false);
				}
			}
		});
		
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {// 确定
				alertDialog.dismiss();
				if(null != UIAlertView.this.alertCallBack){
					UIAlertView.this.alertCallBack.onCallBack(true);
				}
			}
		});
		
		return this;
	}
	
	private int getScreenHeight(Context ctx){
		DisplayMetrics metric = ctx.getResources().getDisplayMetrics(); 
        // A null metrics object yields 0, which makes the message's max height 0.
        if(metric == null)
        	return 0;
        else 
        	return metric.heightPixels; 
	}
}
