package com.dk.view.drop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the com.dk.view.drop library's DropCover, the surface over the window on which
 * the library draws a badge while it is dragged. In this stand-in the WaterDrop moves itself
 * under the finger, so the cover draws nothing; the app uses it only for its listener type.
 * Only the members this app calls.
 */
public class DropCover extends SurfaceView {

    public DropCover(Context context) {
        super(context);
    }

    public DropCover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The badge was dragged away and released, so its count is to be cleared.
     */
    public interface OnDragCompeteListener {
        void onDrag();
    }
}
