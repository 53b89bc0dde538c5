/*
 * Joins the library from a host activity and relays its lifecycle. onCreate registers itself and
 * the UserInfoImpl bridge with InsComponent, gives the bridge a main-looper Handler, sets the
 * WeChat, QQ and Umeng keys, and then hands itself to the bridge. onResume and onPause forward to
 * the bridge, and onActivityResult passes QQ answers to Tencent.
 */
package com.talledor.plugins.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talledor.plugins.InsComponent;
import com.talledor.plugins.QQHelper;
import com.talledor.plugins.Umeng;
import com.talledor.plugins.UserInfoImpl;
import com.talledor.plugins.WxHelper;
import com.tencent.tauth.Tencent;

/** The game's part: joins the library and prints every event that reaches its Handler. */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InsComponent.getInstance().registerActivity(this);
        InsComponent.getInstance().registerComponent(UserInfoImpl.getInstance());
        // The handler prints every message regardless of what; library events such as
        // BaseUIListener's carry their JSON in obj.
        UserInfoImpl.getInstance().setHandeler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                System.out.println("event: " + msg.obj);
            }
        });
        // The keys are static fields, so they stay set for the whole process and are shared by
        // every user of these classes.
        WxHelper.WXAPP_ID = "wx00example000000";
        QQHelper.mAppID = "1100000000";
        Umeng.UMENG_APP_KEY = "000000000000000000example";
        Umeng.UMENG_CHANNEL = "example";
        UserInfoImpl.getInstance().setGameActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserInfoImpl.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UserInfoImpl.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tencent uses the listener it kept for requestCode when there is one, and falls back to
        // QQHelper.mListener only when none was kept.
        Tencent.onActivityResultData(requestCode, resultCode, data, QQHelper.mListener);
    }
}
