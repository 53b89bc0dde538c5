/*
 * Keeps one shared registry that lets SDK callbacks reach the game: the UserInfoInterface whose
 * Handler receives result messages, plus the registered game Activity. QQHelper and WxHelper call
 * getUserInfoInterface().getHandler() when a result arrives, so registerComponent must run before
 * any such callback.
 */
package com.talledor.plugins;

import android.app.Activity;

public class InsComponent {
    private static InsComponent CocosComponent = null;

    private static Activity m_gameActivity = null;

    private UserInfoInterface userInfoInterface;

    private InsComponent() {

    }

    public static InsComponent getInstance() {
        if (CocosComponent == null) {
            synchronized (InsComponent.class) {
                if (CocosComponent == null) {
                    CocosComponent = new InsComponent();
                }
            }
        }
        return CocosComponent;

    }

    public void registerComponent(UserInfoInterface userInfoInterface) {
        this.userInfoInterface = userInfoInterface;
    }

    public void registerActivity(Activity activity) {
        this.m_gameActivity = activity;
    }

    public Activity getGameActivity() {
        return this.m_gameActivity;
    }

    public UserInfoInterface getUserInfoInterface() {
        return this.userInfoInterface;
    }
}
