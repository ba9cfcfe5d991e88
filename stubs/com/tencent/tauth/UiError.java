package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's UiError (see Tencent for why QQ is stood in for): why a QQ call
 * failed, handed to IUiListener.onError.
 */
public class UiError {

    public final int errorCode;

    public final String errorMessage;

    public final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "UiError " + errorCode + ": " + errorMessage + (errorDetail == null ? "" : " (" + errorDetail + ")");
    }
}
