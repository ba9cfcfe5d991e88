package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the emojicon library's EmojiconEditText (com.rockerhieu.emojicon; no registry serves
 * the library). Emoji are kept as text (Unicode characters, drawn by the system font), so this is
 * a plain EditText, used under its library name in the app's layouts and code. The app only
 * inflates it from layouts, so it has only the constructor inflation calls.
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
