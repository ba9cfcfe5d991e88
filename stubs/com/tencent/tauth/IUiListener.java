package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener (see Tencent for why QQ is stood in for): how a QQ call
 * reports its outcome.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
