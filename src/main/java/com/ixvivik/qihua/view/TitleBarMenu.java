/*
 * Shows a drop-down popup menu under an anchor view, one single-line TextView per string, each
 * tagged with its index. A tap dismisses the popup and passes that index and its text to the
 * listener. Each show builds a new PopupWindow into the shared field, so dismiss closes only the
 * most recent one.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.Utility;

import java.util.List;

public class TitleBarMenu {
	private Context context;
	private PopupWindow window;
	private List<String> menus;

	public TitleBarMenu(Context context){
		this.context = context;
	}

	public void show(View view,final List<String> menus, final TitleBarMenuClickListener titleBarMenuClickListener){
		// A null or empty list shows nothing.
		if(menus==null||menus.size()==0){
			return;
		}
		window = new PopupWindow();
		final LinearLayout vg = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.title_bar_popup_menu, null);

		int i=0, max=menus.size();
		for(;i<max;i++){
			TextView tv = new TextView(context);
			tv.setText(menus.get(i));

			// Every item but the last gets the separator background.
			if(i<max-1){
				tv.setBackgroundResource(R.drawable.shape_bottom_line);
			}
			// Horizontal padding is twice the dip2px value of 10, and vertical padding is the
			// dip2px value of 8.
			int bp10 = Utility.dip2px(context, 10);
			int bp8 = Utility.dip2px(context, 8);
			tv.setPadding(bp10*2, bp8, bp10*2, bp8);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);

			tv.setTag(i);
			tv.setTextColor(context.getResources().getColor(R.color.common_font_black_two_color));
			tv.setSingleLine();
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			vg.addView(tv);

			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
					int index = (int) v.getTag();
					if(titleBarMenuClickListener!=null){
						titleBarMenuClickListener.onClick(index, menus.get(index));
					}
				}
			});
		}

		window.setContentView(vg);
		window.setAnimationStyle(android.R.style.Animation_Dialog);
		window.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		window.setWidth(LayoutParams.WRAP_CONTENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		// The content is not laid out yet, so it is measured to learn its width before placing the
		// popup.
		int aw = getMeasureWidth(window.getContentView());
		int bw = view.getWidth();
        // Popup left = anchor left − aw + bw − 20, so its right edge sits 20 px inside the
        // anchor's right edge. For aw 300 and bw 100 the x offset is −220.
        window.showAsDropDown(view, -(aw-bw+20), 10);
	}

	/**
	 * Measures with both dimensions unspecified and returns the natural measured width.
	 */
	public int getMeasureWidth(View b)
	{
		// Measure without size constraints to get the natural width
		int w_spec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int h_spec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		b.measure(w_spec, h_spec);
		int measuredWidth = b.getMeasuredWidth();

		return measuredWidth;
	}

	/**
	 * Does nothing until show has created a window.
	 */
	public void dismiss(){
		if(null!=window){
			window.dismiss();
		}
	}

	public interface TitleBarMenuClickListener {
		public void onClick(int index, String text);
	}
}
