/*
 * Shows a bottom-anchored option sheet. create() builds and shows its own Dialog instead of using
 * this one's window, then fills it with a title and one row per option from the content array.
 * content[0] is the title and each later entry becomes a tappable row. Tapping a row reports its
 * zero-based index to the DialogOnitem callback and dismisses the sheet; the cancel text only
 * dismisses.
 */
package com.ixvivik.qihua.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;

/**
 * bottom dialog
 */
@SuppressLint("Override")
public class BottomSslideDialog extends Dialog implements View.OnClickListener {
	private Context context;
	/**
	 * The dialog actually shown. It is only assigned in create(), so onClick depends on create()
	 * having run first.
	 */
	private Dialog customDialog;
	private DialogOnitem OnItemClickListener;
	/**
	 * Index 0 holds the title, and an empty string hides it; indices 1 onward become the option
	 * rows.
	 */
	private String[] content;
	
	public BottomSslideDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener,String[] content,DialogOnitem onitem) {
		super(context, cancelable, cancelListener);
		this.context = context;
		this.OnItemClickListener=onitem;
		this.content=content;
	}

	/**
	 * Overrides Dialog.create() without calling super. Calling it shows customDialog at full
	 * display width with wrap-content height, docked at the bottom at 85% opacity, using the
	 * mystyle animation.
	 */
	@Override
	public void create() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获得Inflater对象
		View layout = inflater.inflate(R.layout.bottom_dialog, null);
		// 根据创建的XML，获得ContentView
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		int dialog_width = dm.widthPixels;
		customDialog = new Dialog(context, R.style.Dialog);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialog_width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		customDialog.setContentView(layout, layoutParams);

		customDialog.setCanceledOnTouchOutside(true);

		Window dialogWindow = customDialog.getWindow();

		// 设置Dialog的透明度
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.alpha = 0.85f;
		dialogWindow.setAttributes(params);
		// 设置Dialog的对齐方式，默认是居中
		dialogWindow.setGravity(Gravity.BOTTOM);

		// 设置Dialog的动画效果
		dialogWindow.setWindowAnimations(R.style.mystyle);
		LinearLayout parent=(LinearLayout) dialogWindow.findViewById(R.id.parentView);
		dialogWindow.findViewById(R.id.cancel_textview).setOnClickListener(this);
		// Any failure while filling in, such as an empty or null content array, is printed, and
		// the sheet is still shown with whatever rows were already added.
		try{
			TextView title=(TextView) dialogWindow.findViewById(R.id.title_textview);
			title.setTextColor(Color.parseColor("#c2c0c0"));
			title.setText(content[0]);
			if(content[0].equals("")){
				dialogWindow.findViewById(R.id.dialog_line).setVisibility(View.GONE);
				title.setVisibility(View.GONE);
			}
			int length=content.length;
			for (int i = 1; i < length; i++) {
				LayoutInflater inflater2 = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View itemView = inflater2.inflate(R.layout.dialog_text_item, null);
				TextView textview=(TextView) itemView.findViewById(R.id.dialog_textview);
				textview.setText(content[i]);
				parent.addView(itemView);
				// Every row except the last gets the item background; the last row instead has its
				// divider line hidden.
				if(i!=length-1)
					textview.setBackgroundResource(R.drawable.alertdialog_okbt_circle_bg_n);
				if(i==length-1)
					itemView.findViewById(R.id.dialog_line).setVisibility(View.GONE);
				// The tag is the index among options, not among content. For {"", "Camera",
				// "Album"} the title is hidden and the rows get tags 0 and 1, so tapping Album
				// reports 1.
				itemView.setTag(i-1);
				itemView.setOnClickListener(this);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		customDialog.show();
	}
	@Override
	public void onClick(View v) {
		// The cancel text has no tag, so a null tag maps to 100 and the sheet is only dismissed;
		// row tags are passed to the callback.
		int view_id=(Integer) v.getTag()==null?100:(Integer)v.getTag();
		if(view_id==100){
			customDialog.dismiss();
		}else{
			if(OnItemClickListener!=null)
				OnItemClickListener.onItemClickListener((Integer)v.getTag());
			customDialog.dismiss();
		}
	}
}
