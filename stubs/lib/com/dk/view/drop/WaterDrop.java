package com.dk.view.drop;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class WaterDrop extends android.widget.RelativeLayout {
    public WaterDrop(android.content.Context c) { super(c); }
    public WaterDrop(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public void setOnDragCompeteListener(com.dk.view.drop.DropCover.OnDragCompeteListener p0) {  }
}
