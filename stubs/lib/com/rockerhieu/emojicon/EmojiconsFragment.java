package com.rockerhieu.emojicon;

import java.util.*;

// SKELETON: generated from shared/gaps/missing-classes.md; to be written for real
public class EmojiconsFragment extends android.support.v4.app.Fragment {
    public interface OnEmojiconBackspaceClickedListener { void onEmojiconBackspaceClicked(android.view.View v); }
    public static void backspace(android.widget.EditText p0) {  }
    public static void input(android.widget.EditText p0, com.rockerhieu.emojicon.emoji.Emojicon p1) {  }
}
