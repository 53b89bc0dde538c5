// Stand-in for the QQ SDK's Tencent (the QQ SDK is not served; the QQ app and QQ's sign-in service are
// not here). Login and shares start the QQ app's activity for a result; the game's onActivityResult
// hands the answer back through onActivityResultData. Sessions live in the context's SharedPreferences.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** The extra of the QQ app's answer that carries its JSON text. */
    public static final String EXTRA_RESPONSE = "response";
    static final int REQUEST_LOGIN = 0x5101;
    static final int REQUEST_SHARE_QQ = 0x5102;
    static final int REQUEST_SHARE_QZONE = 0x5103;
    private static final String PREFS = "tencent_sessions";

    private static final Map<Integer, IUiListener> listeners = new HashMap<>();
    private static final Map<Integer, Tencent> requesters = new HashMap<>();

    private final String appId;
    private final Context context;
    private final QQToken token = new QQToken();

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("login").setPackage(QQ_PACKAGE);
        intent.putExtra("app_id", appId).putExtra("scope", scope);
        request(activity, intent, REQUEST_LOGIN, listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        request(activity, new Intent("shareToQQ").setPackage(QQ_PACKAGE).putExtras(params), REQUEST_SHARE_QQ, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        request(activity, new Intent("shareToQzone").setPackage(QQ_PACKAGE).putExtras(params), REQUEST_SHARE_QZONE, listener);
    }

    private void request(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        listeners.put(requestCode, listener);
        requesters.put(requestCode, this);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The QQ app's answer: to the listener kept for requestCode, else to the one given. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener kept = listeners.remove(requestCode);
        Tencent requester = requesters.remove(requestCode);
        if (kept != null) {
            listener = kept;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onError(new UiError(resultCode, "QQ answered " + resultCode));
            return;
        }
        JSONObject response;
        try {
            String text = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
            response = text == null ? new JSONObject() : new JSONObject(text);
            if (requestCode == REQUEST_LOGIN && requester != null) {
                requester.initSessionCache(response);
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
            return;
        }
        listener.onComplete(response);
    }

    private SharedPreferences sessions() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A stored session that has not expired: expires_in seconds after it was stored. */
    public boolean checkSessionValid(String appId) {
        JSONObject session = loadSession(appId);
        if (session == null) {
            return false;
        }
        long storedAt = sessions().getLong(appId + ".storedAt", 0);
        return System.currentTimeMillis() < storedAt + session.optLong("expires_in") * 1000;
    }

    public JSONObject loadSession(String appId) {
        String text = sessions().getString(appId, null);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Stores the session for this app id (keeping its time when it is already stored) and sets the token. */
    public void initSessionCache(JSONObject session) throws JSONException {
        setAccessToken(session.getString("access_token"), session.getString("expires_in"));
        setOpenId(session.getString("openid"));
        String text = session.toString();
        if (!text.equals(sessions().getString(appId, null))) {
            sessions().edit().putString(appId, text).putLong(appId + ".storedAt", System.currentTimeMillis()).apply();
        }
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token.setAccessToken(null);
        token.setOpenId(null);
        sessions().edit().remove(appId).remove(appId + ".storedAt").apply();
    }
}
