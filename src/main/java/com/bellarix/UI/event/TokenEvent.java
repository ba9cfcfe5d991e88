package com.bellarix.UI.event;

/**
 * A feed was deleted (FeedsApi.deleteFeeds); guid is that feed.
 */
public class TokenEvent {
    public String guid;

    /**
     * Keeps the guid exactly as given; null or empty is not checked.
     */
    public TokenEvent(String guid) {
        this.guid = guid;
    }
}
