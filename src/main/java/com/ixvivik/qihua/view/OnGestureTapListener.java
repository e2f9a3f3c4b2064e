package com.ixvivik.qihua.view;

/**
 * Taps on a FloatLayoutContainerView. A double tap reports onDoubleTap only, not a single tap as
 * well.
 */
public interface OnGestureTapListener {
    void onDoubleTap();

    void onLongPress();

    void onSingleTap();
}
