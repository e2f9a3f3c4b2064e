package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the chat screen that reports the soft keyboard. With adjustResize the window
 * shrinks when the keyboard opens and grows back when it closes, so a large change of this
 * layout's height is read as the keyboard state.
 */
public class KeyboardLayout extends RelativeLayout {
    public static final int KEYBOARD_STATE_INIT = -1;
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    private onKybdsChangeListener mListener;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        mListener = listener;
    }

    /**
     * The first size is the initial layout. After it, a height loss of more than a quarter of the
     * old height means the keyboard opened, and a gain of as much means it closed. Smaller
     * changes (a panel shown or hidden) are not reported.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener == null) {
            return;
        }
        if (oldh == 0) {
            mListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
        } else if (oldh - h > oldh / 4) {
            mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
        } else if (h - oldh > h / 4) {
            mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
        }
    }

    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(int state);
    }
}
