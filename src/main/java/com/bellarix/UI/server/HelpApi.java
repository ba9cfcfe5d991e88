/*
 * Sends an edited help entry to the server by POST and passes the parsed HelpRecvPackage, or the
 * ServerError2, on to the caller's ResponseCallback unchanged.
 */
package com.bellarix.UI.server;

import com.bellarix.UI.server.bean.gift.HelpRecvPackage;
import com.bellarix.UI.server.bean.gift.HelpSendPackage;

public class HelpApi {
    
    public static void modifyHelp(HelpSendPackage req,final ResponseCallback<HelpRecvPackage> callback){	
        int method = GsonRequest.Method.POST;
        String url = "mod=help&ac=modhelp&cmdcode=42";
        // The body is req serialized by Gson.
        RequestHelper.requestWithMethod(
		         method, 
		         url, 
		         HelpRecvPackage.class,
		         new GsonRequest.ResponseListener<HelpRecvPackage>() {																												
					@Override
					public void onResult(HelpRecvPackage response,
							ServerError2 rspErr) {					    
					    // Both arguments are forwarded as they are, so a failure arrives as a null
					    // response together with the error.
					    callback.onResponse(response, rspErr);					    
					}
		         },
		         RequestHelper.gson.toJson(req));
    }
    
}
