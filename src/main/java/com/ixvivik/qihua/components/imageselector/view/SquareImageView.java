/*
 * An ImageView that is always as tall as it is wide.
 */
package com.ixvivik.qihua.components.imageselector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int widthMeasureSpec = widthSpec;
		// Passing the width spec as the height spec makes the view measure square; for example, a
		// width of exactly 300px gives 300x300.
		int heightMeasureSpec = widthSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
