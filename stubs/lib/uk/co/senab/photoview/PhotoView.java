package uk.co.senab.photoview;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class PhotoView extends android.widget.ImageView {
    public PhotoView(android.content.Context c) { super(c); }
    public PhotoView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
