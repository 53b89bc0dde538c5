// Stand-in for the QQ SDK's IUiListener (the QQ SDK is not served): how the QQ app's answers reach the caller.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
