package com.rockerhieu.emojicon;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class EmojiconTextView extends android.widget.TextView {
    public EmojiconTextView(android.content.Context c) { super(c); }
    public EmojiconTextView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
