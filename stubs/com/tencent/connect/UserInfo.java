// Stand-in for the QQ SDK's UserInfo (the QQ SDK is not served). QQ's profile service is not here:
// a token with an access token and an openid gets an empty profile, any other an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token.getAccessToken() != null && token.getOpenId() != null) {
            listener.onComplete(new JSONObject());
        } else {
            listener.onError(new UiError(-1, "not logged in"));
        }
    }
}
