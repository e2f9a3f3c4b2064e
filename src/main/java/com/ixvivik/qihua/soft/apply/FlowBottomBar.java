package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.ArrayList;
import java.util.List;

public class FlowBottomBar extends LinearLayout {

    private List<String> menus = new ArrayList<>();

    private OnFlowBarMenuClickListener onFlowBarMenuClickListener;

    public FlowBottomBar(Context context) {
        super(context);
    }

    public FlowBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public FlowBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setOnFlowBarMenuClickListener(OnFlowBarMenuClickListener onFlowBarMenuClickListener) {
        this.onFlowBarMenuClickListener = onFlowBarMenuClickListener;
    }

    public void setData(List<String> menus) {
        removeAllViews();
        if (menus == null) return;
        if (menus.size() == 0) return;
        this.menus = menus;
        setWeightSum(menus.size());
        addMenu();
    }

    public OnFlowBarMenuClickListener getOnFlowBarMenuClickListener() {
        return onFlowBarMenuClickListener;
    }

    private void addMenu() {
        int size = menus.size();
        for (int i = 0; i < size; i++) {
            final TextView textView = new TextView(getContext());
            textView.setTextColor(getResources().getColor(R.color.qihua_blue_style));
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            textView.setText(menus.get(i));
            LayoutParams textViewlayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textViewlayoutParams.weight = 1;
            textView.setLayoutParams(textViewlayoutParams);
            addView(textView);

            if (size > 1 && i != size - 1) {
                View view = new View(getContext());
                LayoutParams viewlayoutParams = new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                viewlayoutParams.setMargins(0, 15, 0, 15);
                view.setLayoutParams(viewlayoutParams);
                view.setBackgroundColor(getResources().getColor(R.color.divder_line_color));
                addView(view);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onFlowBarMenuClickListener != null) {
                        onFlowBarMenuClickListener.onMenuClick(textView.getText().toString());
                    }
                }
            });

        }

    }

    public interface OnFlowBarMenuClickListener {
        void onMenuClick(String menuTitle);
    }
}
