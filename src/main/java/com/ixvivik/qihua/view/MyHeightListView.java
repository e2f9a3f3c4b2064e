/*
 * List view whose height grows with its rows but never past 160dp, whatever height the parent
 * offers.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ixvivik.qihua.utils.UnitConversionUtils;

public class MyHeightListView extends ListView
{
    /**
     * Computed in the field initializer, which runs after the super constructor, so getContext()
     * already returns the context here.
     */
    private int listViewHeight = UnitConversionUtils.dip2px(getContext(), 160.0F);

    public MyHeightListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public MyHeightListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyHeightListView(android.content.Context context)
    {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 修改组件的高度，使其全部应用到外层控件。
        if (listViewHeight > -1)
        {
            // AT_MOST replaces the parent's spec: three 40dp rows give 120dp, while ten rows stop
            // at 160dp and scroll.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
