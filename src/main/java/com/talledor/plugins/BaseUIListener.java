/*
 * Turns QQ login answers into game events. onComplete passes the response, cast to JSONObject, to
 * QQHelper.onQQLoginOk. onError and onCancel both post a message with what -1 and obj
 * {"evt":"QQlogin"} with no result, to the Handler reached through InsComponent's user-info
 * interface.
 */
package com.talledor.plugins;

import android.content.Context;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQHelper's login listener. A completed login hands its session JSON to
 * QQHelper.onQQLoginOk; an error or a cancel posts "QQlogin" alone.
 */
public class BaseUIListener implements IUiListener {

    public BaseUIListener(Context context) {
    }

    @Override
    public void onComplete(Object response) {
        try {
            // Tencent.onActivityResultData always completes with a JSONObject, which is empty when
            // the answer had no response extra.
            QQHelper.getInstance().onQQLoginOk((JSONObject) response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(UiError e) {
        postLoginEvent();
    }

    @Override
    public void onCancel() {
        postLoginEvent();
    }

    private void postLoginEvent() {
        JSONObject jsonMsgMap = new JSONObject();
        try {
            jsonMsgMap.put("evt", "QQlogin");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Message message = new Message();
        // GameTestBase's handler keeps only messages whose what is -1.
        message.what = -1;
        message.obj = jsonMsgMap;
        // An answer can arrive only after InsComponent holds a user-info interface with a Handler,
        // as GameActivity's onCreate sets up.
        InsComponent.getInstance().getUserInfoInterface().getHandler().sendMessage(message);
    }
}
