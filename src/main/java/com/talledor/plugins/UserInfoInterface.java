/*
 * Defines what the native helpers need from the game side: the Activity setter, the Handler that
 * QQHelper and WxHelper post result messages to, register hooks, and two nested callback types.
 */
package com.talledor.plugins;

import android.app.Activity;
import android.os.Handler;

public interface UserInfoInterface {

    void setGameActivity(Activity activity);

    void setHandeler(Handler hdle);
    Handler getHandler();

    void register(Object object);

    void unregister(Object object);


    interface RespListener<T> {
        void onStart();

        /**
         * 调用成功时回调
         *
         * @param result
         */
        void onSuccess(String result);

        /**
         * 调用出错时回调
         *
         * @param errcode 错误码
         * @param message 错误描述
         */
        void onFail(int errcode, String message);
    }



    interface EventCallback<T> {
        void onCallback(int errcode, String message);
    }

    public static EventCallback m_wxCallback = null;
}
