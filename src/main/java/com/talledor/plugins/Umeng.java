/*
 * Wraps Umeng analytics setup and event reporting around one stored Activity. initWithInfo saves
 * the app key and channel in static fields and then calls init. init always replaces the stored
 * Activity, but it configures the SDK only on its first call: it enables logging, turns off
 * automatic activity duration tracking and selects the normal scenario. sendEvent, onResume and
 * onPause all report against that stored Activity, so init must run first.
 */
package com.talledor.plugins;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class Umeng {

    public static String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    public static String UMENG_CHANNEL ="common";

    private static Umeng single = null;
    static Activity m_Activity = null;
    boolean mIsInited = false;
    private Umeng() {

    }

    public static Umeng getInstance() {
        if (single == null) {
            single = new Umeng();
        }
        return single;
    }


    public static void initWithInfo(String appkey,String appchannel,Activity activity) {
        UMENG_APP_KEY = appkey;
        UMENG_CHANNEL=appchannel;
        Umeng.getInstance().init(activity);
    }

    public void init(Activity activity)
    {
        m_Activity = activity;
        if (!mIsInited) {
            UMConfigure.setLogEnabled(true);
            UMConfigure.init(m_Activity, UMENG_APP_KEY, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
            MobclickAgent.openActivityDurationTrack(false);
            MobclickAgent.setScenarioType(m_Activity, MobclickAgent.EScenarioType.E_UM_NORMAL);
            mIsInited = true;
        }
    }

    /**
     * Null or empty ids are dropped instead of being sent.
     */
    public void sendEvent(String event_id) {
        if (event_id != null && event_id.length() > 0) {
            MobclickAgent.onEvent(m_Activity, event_id);
        }
    }




    /**
     * The cast requires a String or null; any other type throws ClassCastException.
     */
    public void sendEvent(Object event_id) {

        sendEvent((String)event_id);

   }


    public void onResume() {
        MobclickAgent.onResume(m_Activity);
    }

    public void onPause(){
        MobclickAgent.onPause(m_Activity);
    }
}
