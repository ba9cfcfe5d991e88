package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's UiError (see Tencent for why QQ is stood in for): why a QQ call
 * failed, handed to IUiListener.onError.
 */
public class UiError {

    public String errorMessage;
}
