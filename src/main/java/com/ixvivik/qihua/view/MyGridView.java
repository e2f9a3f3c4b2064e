/*
 * Grid view that, when its layout height is WRAP_CONTENT, measures every row instead of staying
 * within the parent's height limit.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView
{

    public MyGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyGridView(android.content.Context context)
    {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 修改组件的高度，使其全部应用到外层控件。
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT)
        {
            // A very large AT_MOST bound lets GridView size itself to the total height of its
            // rows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
        }
        else
        {
            // Other heights keep the size and mode given by the parent.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
