/*
 * Implements the game-facing bridge as one shared object. It stores the game Activity and a
 * replaceable Handler, sets up the WeChat, Umeng and QQ helpers when the Activity arrives, and
 * answers device queries for app version, clipboard, Wi-Fi signal and battery level. WeChat
 * sharing, login and payment are forwarded to WxHelper, and analytics go to Umeng. Alipay payment
 * runs on a worker thread and posts its outcome to the Handler as a JSONObject with what = -1.
 * setGameActivity must be called before any method that touches the Activity.
 */
package com.talledor.plugins;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoImpl implements UserInfoInterface {

    private static UserInfoImpl single = null;

    private static Activity m_gameActivity = null;

    /**
     * One-shot value: getNativeParams returns it and resets it to empty, so each value is read at
     * most once.
     */
    public static String m_sNativeParams = "";

    public static UserInfoImpl getInstance()
    {
        if (single == null) {
            single = new UserInfoImpl();
        }
        return single;
    }





    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance.
     * Until setHandeler replaces it, every posted message is only logged and then dropped.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            Log.d("UserInterface", "handleMessage: 没有注册handler ");

        }
    };

    private UserInfoImpl()
    {
    }

    /**
     * Replaces the receiver for everything posted through getHandler, including results from
     * QQHelper and WxHelper when this object is the one registered in InsComponent.
     */
    public void setHandeler(Handler hdle) {
        mHandler = hdle;
    }


    public Handler getHandler() {
        return mHandler;
    }

    public void register(Object object) {

    }


    public void unregister(Object object) {

    }

    /**
     * @Description: 设置游戏activity
     */
    public void setGameActivity(Activity activity) {

        // Each helper is re-initialized with its own current static id, so WxHelper.WXAPP_ID, the
        // Umeng key and channel, and QQHelper.mAppID must already be set when this runs.
        m_gameActivity = activity;

        WxHelper.initWithInfo(WxHelper.WXAPP_ID, activity);
        Umeng.initWithInfo(Umeng.UMENG_APP_KEY, Umeng.UMENG_CHANNEL,activity);
        QQHelper.initWithInfo(QQHelper.mAppID, activity);
    }

    /**
     * Builds "<GameChannel>_<versionName>_<versionCode>", for example "demo_1.2.0_12". A missing
     * GameChannel entry yields "null_1.2.0_12". If the metadata bundle is absent, the exception is
     * caught and "" is returned.
     */
    public String getAppVersionInfo() {

        String channel_version = "";
        String packagename = m_gameActivity.getPackageName();
        try {
            PackageManager manager = m_gameActivity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packagename, 0);
            channel_version += manager.getApplicationInfo(packagename, PackageManager.GET_META_DATA).metaData.getString("GameChannel") + "_";
            channel_version += info.versionName + "_" + info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel_version;}

        /**
         * Returns only the first clip item, coerced to text; an empty or absent clip gives "".
         */
        public String getClipBoardStr() {
            ClipboardManager clipboard = (ClipboardManager) m_gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) {
                return "";
            }
            return clip.getItemAt(0).coerceToText(m_gameActivity).toString();
        }





        public void copyToClipBoard(String text) {
            ClipboardManager clipboard = (ClipboardManager) m_gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }


    /**
     * Returns the current connection's RSSI in dBm as a string.
     */
    public String getWIFISignalStrength()
    {
       WifiManager wifi = (WifiManager) m_gameActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
       return String.valueOf(wifi.getConnectionInfo().getRssi());
    }
    public int getLeftPower()
    {
        // Returns the remaining battery capacity as a percentage from 0 to 100.
        BatteryManager battery = (BatteryManager) m_gameActivity.getSystemService(Context.BATTERY_SERVICE);
        return battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
        /**
         * Passes on WxHelper's 1 or 0 rather than a boolean.
         */
        public int isWXAppInstalled() {

            return WxHelper.getInstance().isWXAppInstalled();
        }

        public void getWXInfo()
        {
            WxHelper.getInstance().sendAuthRequest();
        }

        public String getWXID()
        {
            return WxHelper.getInstance().getWXAppId();
        }

        public String getNativeParams() {

            String sRet = UserInfoImpl.m_sNativeParams;
            UserInfoImpl.m_sNativeParams = "";
            return sRet;
        }

        public void shareImageToWX(String paramsStr)
        {
            WxHelper.getInstance().shareImageToWX(paramsStr);
        }

        public void shareURLToWX(String paramsStr) {

            WxHelper.getInstance().shareURLToWX(paramsStr);
        }

        public void makePay(String paramsStr) {
            WxHelper.getInstance().makePay(paramsStr);
    }

        /**
         * Acts only when methodstr contains "umeng", sending paramstr as the event id. For
         * example, ("umengEvent", "level_up") records level_up, and any other method name is
         * ignored.
         */
        public void commonCall(String methodstr, String paramstr)
        {
           if (methodstr.contains("umeng"))
           {
               Umeng.getInstance().sendEvent(paramstr);
           }

        }

     public void onPause() {
            Umeng.getInstance().onPause();
     }


    public void onResume(){
        Umeng.getInstance().onResume();

    }


    /**
     * Views must be created on the UI thread, hence runOnUiThread; each call stacks another
     * full-screen WebView on top of the content.
     */
    public void openHtmlInWebview(final String urlpara){
        m_gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(m_gameActivity);
                m_gameActivity.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                webView.loadUrl(urlpara);
            }
        });
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. The outcome is posted
     * as evt aliPayEvt or aliPayFailed with the result text as data, and getHandler is read at
     * posting time, so a Handler set during payment still receives it.
     */
    public void alipay(final Object params) {

        // The cast requires the order string; any other type throws ClassCastException here,
        // before the thread starts.
        final String orderInfo = (String) params;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(m_gameActivity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                PayResult payResult = new PayResult(result);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            JSONObject jsonMsgMap = new JSONObject();
                            try {
                                jsonMsgMap.put("evt", "aliPayEvt");
                                jsonMsgMap.put("data", resultInfo);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            Message message = new Message();
                            message.what = -1;
                            message.obj =jsonMsgMap;
                            getHandler().sendMessage(message);
                        } else {
                            JSONObject jsonMsgMap = new JSONObject();
                            try {
                                jsonMsgMap.put("evt", "aliPayFailed");
                                jsonMsgMap.put("data", resultInfo);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            Message message = new Message();
                            message.what = -1;
                            message.obj = jsonMsgMap;
                            getHandler().sendMessage(message);
                        }
                     }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();




    }

}
