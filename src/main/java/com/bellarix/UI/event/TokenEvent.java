package com.bellarix.UI.event;

/**
 * 收到Token变化的消息
 */
public class TokenEvent {
    public String token;

    /**
     * Keeps the token exactly as given; null or empty is not checked.
     */
    public TokenEvent(String token) {
        this.token = token;
    }
}
