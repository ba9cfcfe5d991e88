/*
 * Builds a logout or token-change request; each constructor reads the current token from
 * AccountManager when it runs.
 */
package com.bellarix.UI.server.bean.mine;

import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.util.AccountManager;

public class ReqExitLogin {
    public static final String URL = "mod=member&ac=logout&cmdcode=37";
    public static final String URL_UPDATE_TOKEN = "mod=bbq&ac=mod_token&cmdcode=57";
    public String token;
    public String appid;
    
    public String token_old;
    public String token_new;
    
    public ReqExitLogin() {
        token = AccountManager.getInstance().getToken();
        appid = UserSession.appId;
    }
    
    /**
     * For URL_UPDATE_TOKEN: fills token_old and token_new but leaves token null, while the
     * no-argument form fills only token.
     */
    public ReqExitLogin(String newToken){
        token_old = AccountManager.getInstance().getToken();
        token_new = newToken;
        appid = UserSession.appId;
    }
}
