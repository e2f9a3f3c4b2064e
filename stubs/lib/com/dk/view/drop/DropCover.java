package com.dk.view.drop;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class DropCover extends android.view.SurfaceView {
    public DropCover(android.content.Context c) { super(c); }
    public DropCover(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public interface OnDragCompeteListener { void onDrag(); }
}
