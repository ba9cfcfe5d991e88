package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Stand-in for the emojicon library's EmojiconGridFragment (com.rockerhieu.emojicon; no registry
 * serves the library). The app draws its emoji grid itself (FeedsEmojiFragment) and uses only the
 * listener declared here, through which a tapped emoji reaches the screen that inserts it.
 */
public class EmojiconGridFragment {

    private EmojiconGridFragment() {
    }

    /** Receives the emoji the user taps. */
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
