package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the emojicon library's EmojiconTextView (com.rockerhieu.emojicon): a TextView for
 * texts that hold emoji. The emoji are Unicode characters drawn by the system font, so it adds
 * nothing to TextView. Only the members this app calls.
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
