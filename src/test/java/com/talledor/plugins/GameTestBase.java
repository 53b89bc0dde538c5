package com.talledor.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Joins the library as a game does, and collects the events that reach the game's Handler. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected Activity activity;
    protected final List<String> events = new ArrayList<>();

    @Before
    public void joinAsGame() throws Exception {
        // Each test is a fresh game: QQHelper creates its Tencent, with this test's activity, anew.
        Field single = QQHelper.class.getDeclaredField("single");
        single.setAccessible(true);
        single.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        InsComponent.getInstance().registerActivity(activity);
        InsComponent.getInstance().registerComponent(UserInfoImpl.getInstance());
        UserInfoImpl.getInstance().setHandeler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -1) {
                    events.add(msg.obj.toString());
                }
            }
        });
        WxHelper.WXAPP_ID = "wx0a1b2c3d4e5f6a7b";
        QQHelper.mAppID = "1101234567";
        Umeng.UMENG_APP_KEY = "5f1e2d3c4b5a697887960a1b";
        Umeng.UMENG_CHANNEL = "test";
        UserInfoImpl.getInstance().setGameActivity(activity);
    }

    protected void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // An installed WeChat names the activity that takes payments.
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    /** Lets background work and the main looper run until the events have come, or five seconds pass. */
    protected List<String> awaitEvents(int count) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 250 && events.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events;
    }
}
