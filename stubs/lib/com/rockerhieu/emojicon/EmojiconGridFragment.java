package com.rockerhieu.emojicon;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class EmojiconGridFragment extends android.support.v4.app.Fragment {
    public interface OnEmojiconClickedListener { void onEmojiconClicked(com.rockerhieu.emojicon.emoji.Emojicon emojicon); }
}
