/*
 * An EditText that undoes any insertion of two or more characters containing a character outside
 * an allowed set, by writing back the text captured just before the change. A TextWatcher saves
 * the text in beforeTextChanged and checks the inserted span in onTextChanged. On a match, it
 * restores the saved text and moves the cursor to the end. The resetText flag marks the callbacks
 * caused by that restore, so they neither overwrite the saved text nor start another check.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class ContainsEmojiEditText extends EditText {
    private String inputAfterText;
    /**
     * Set just before the restoring setText; the next onTextChanged that sees it clears it.
     */
    private boolean resetText;
    private int cursorPos;
    private Context mContext;
    public ContainsEmojiEditText(Context context) {
        super(context);
        mContext = context;
        initEditText();
    }
    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initEditText();
    }
    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initEditText();
    }
    private void initEditText() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int unuse1, int unuse2, int unuse3) {
                if (!resetText) {
                    cursorPos = getSelectionEnd();
                    inputAfterText = s.toString();
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!resetText) {
                    // Only insertions of two or more chars are checked, which covers a surrogate
                    // pair, two chars, coming in as one insertion.
                    if (count >= 2) {
                        CharSequence input = s.subSequence(start, start + count);
                        if (containsEmoji(input.toString())) {
                            resetText = true;
                            // setText fires this watcher again; resetText makes that pass skip the
                            // snapshot and take the else branch, which clears the flag.
                            setText(inputAfterText);
                            CharSequence text = getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }

                } else {
                    resetText = false;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns true at the first char that isEmojiCharacter rejects, false for an empty string.
     * Surrogate halves 0xD800 to 0xDFFF fall outside every allowed range, so U+1F600 (0xD83D
     * 0xDE00) gives true while "ab" gives false.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) {
                return true;
            }
        }
        return false;
    }

    // Returns true for characters that are allowed in the input; any other character is treated as emoji.
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                        (codePoint == 0xD) ||
                        ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                        ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                        ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
