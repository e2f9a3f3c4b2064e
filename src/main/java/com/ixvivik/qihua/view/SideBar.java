/*
 * A vertical index bar that draws a list of strings evenly down its height, highlights the
 * selected one with a filled circle, and reports the entry under the finger. onDraw computes
 * singleHeight and startY from the current size and list, and dispatchTouchEvent reuses those
 * values to map a touch y to an index, so the mapping matches the layout of the last draw. The
 * selection lives in choose; code can also set it through chooseCharacter. An optional TextView
 * shows the touched entry while the finger is down.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.utils.WidgetUtil;

import java.util.ArrayList;

public class SideBar extends View {

	/**
	 * setB stores the given list as is, without copying it.
	 */
	public ArrayList<String> characters = new ArrayList<String>();
	/**
	 * Index of the highlighted entry; it is not reset when the list changes, which is why
	 * getSelectedLetter checks it against the size.
	 */
	private int choose = 0;
	private Paint paint = new Paint();
	private float circleR=0;
	private TextView mTextDialog;
	/**
	 * Cap in pixels on each row's height, so a short list is centered instead of stretched.
	 */
	private int maxH=56;
	private int startY=0;
	private int  singleHeight=56;
	private int textSize=30;
	private float top=0,bottom=0,h=0;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context) {
		super(context);
		init();
	}

	public void setB(ArrayList<String> b) {
		characters = b;
		postInvalidate();
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	/**
	 * Measures the font once: h is the line height from the top and bottom metrics, and circleR is
	 * half of it plus 2 px, so the highlight circle surrounds the glyph.
	 */
	private void init() {
		textSize = WidgetUtil.sp2px(getContext(), 10);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		top=fm.top;
		bottom=fm.bottom;
		h=Math.abs(bottom-top);
		circleR= (h/2)+2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 6 px of height is held back. Example: height 606 and 26 entries give 600/26 = 23 px per
		// row, under the 56 cap, and startY = (600 - 598)/2 = 1.
		int height = this.getHeight()-6;
		int width = this.getWidth();
		int i = characters.size();
		if (i > 0) {
			singleHeight = height/ i;
			singleHeight =singleHeight>maxH?maxH:singleHeight;
			 startY = (height-(singleHeight*i))/2;
			for (int j = 0; j < i; j++) {
				paint.setTypeface(Typeface.DEFAULT);
				paint.setAntiAlias(true);
				paint.setTextSize(textSize);
				float xPos = width / 2 - paint.measureText(characters.get(j)) / 2;
				// cy is the text baseline at the bottom of row j; the circle's center is offset
				// from it using the font's bottom metric and half the line height.
				float cy=singleHeight * j + singleHeight+startY;
				if (j == choose) {
					paint.setColor(Color.parseColor("#37c2f5"));
					canvas.drawCircle(width / 2,bottom+cy-(h/2), circleR, paint);
					paint.setColor(Color.WHITE);
				}else{
					paint.setColor(Color.parseColor("#797979"));
				}
				canvas.drawText(characters.get(j), xPos,  cy, paint);
				paint.measureText(characters.get(j)) ;
				// reset clears every paint setting, which is why typeface, antialiasing and size
				// are set again at the start of each iteration.
				paint.reset();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		final int c = characters.size();
		if(c <= 0){
			return true;
		}
		int newIndex = choose;
		// Touches above the first row or below the last keep the current index. Example: startY 1,
		// singleHeight 23 and y 50 give 49/23 = 2. A touch exactly at the bottom edge yields the
		// size itself, which the range checks below reject.
		if(y - startY <= 0|| y > startY +singleHeight*characters.size()){
			newIndex = choose;
		}else {
			newIndex = (int) ((y-startY) / singleHeight);
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// 按下时即使索引未变也通知并显示
				if (newIndex>=0 && newIndex<characters.size()) {
					if (listener != null) {
						listener.onTouchingLetterChanged(characters.get(newIndex));
					}

					if (mTextDialog != null) {
						mTextDialog.setText(characters.get(newIndex));
						mTextDialog.setVisibility(View.VISIBLE);
					}

					choose = newIndex;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release clears the background to transparent and hides the dialog, and choose
				// keeps the last entry.
				setBackgroundDrawable(new ColorDrawable(0x00000000));
				invalidate();
				if (mTextDialog != null) {
					mTextDialog.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				// Moves report only when the index actually changes.
				if (oldChoose != newIndex && newIndex>=0 && newIndex<characters.size()) {
					if (listener != null) {
						listener.onTouchingLetterChanged(characters.get(newIndex));
					}

					if (mTextDialog != null) {
						mTextDialog.setText(characters.get(newIndex));
						mTextDialog.setVisibility(View.VISIBLE);
					}

					choose = newIndex;
					invalidate();
				}
				break;
		}
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * Selects the first entry equal to letter and redraws only when the selection changes; an
	 * unknown or null letter leaves choose as it is, and the listener is not called.
	 */
	public void chooseCharacter(String letter) {

		if(characters == null){
			return;
		}

		if(characters.size() > 0){

			int count = characters.size();
			for (int i = 0; i < count; i++) {
				if (characters.get(i).equals(letter)) {
					if (choose != i) {
						choose = i;
						invalidate();
					}
					break;
				}
			}

		}

	}


	/**
	 *
	 * 获取选中字母
	 */
	public String getSelectedLetter(){
		// Returns null when the list is empty or choose is past its end.
		String result = null;
		if(characters != null && characters.size() > choose){
			result = characters.get(choose);
		}
		return result;
	}
}
