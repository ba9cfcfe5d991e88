package com.rockerhieu.emojicon.emoji;

/**
 * Stand-in for the emojicon library's Emojicon (com.rockerhieu.emojicon; no registry serves the
 * library). One emoji, kept as its text: the Unicode characters, which the system font draws.
 */
public class Emojicon {

    private final String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    /** The emoji written by the characters, e.g. "\uD83D\uDE00". */
    public static Emojicon fromChars(String chars) {
        return new Emojicon(chars);
    }

    /** The emoji as text, e.g. to insert into an EditText. */
    public String getEmoji() {
        return emoji;
    }
}
