package com.rockerhieu.emojicon.emoji;

import java.io.Serializable;

/**
 * Stand-in for the emojicon library's Emojicon (com.rockerhieu.emojicon.emoji): one emoji, kept
 * as its text (one Unicode code point, two chars when outside the BMP). Only the members this
 * app calls, plus the factory and getter the stand-in's grid uses.
 */
public class Emojicon implements Serializable {
    private static final long serialVersionUID = 1L;

    private String emoji;

    private Emojicon() {
    }

    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon emoji = new Emojicon();
        emoji.emoji = new String(Character.toChars(codePoint));
        return emoji;
    }

    public String getEmoji() {
        return emoji;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emojicon && emoji.equals(((Emojicon) o).emoji);
    }

    @Override
    public int hashCode() {
        return emoji.hashCode();
    }
}
