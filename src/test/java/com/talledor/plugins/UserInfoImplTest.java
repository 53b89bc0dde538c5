/*
 * Checks UserInfoImpl's bridge calls against Robolectric shadows. The calls covered are version
 * info, one-shot native params, Alipay events, clipboard, Wi-Fi signal, battery level and an
 * in-game WebView. Each test sets device state through a shadow, calls the bridge, and checks
 * either the returned value or the JSON event posted to the game's Handler. PaidPayTask replaces
 * PayTask.payV2 only in the test whose Config names it.
 */
package com.talledor.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;

public class UserInfoImplTest extends GameTestBase {

    /** Alipay answering paid: held by the tests alone, the stand-in always answers unpaid. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Answers resultStatus "9000" with the order echoed as result; the paid test expects
         * aliPayEvt from this status, while the default answer "6001" gives aliPayFailed.
         */
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            return result;
        }
    }

    @Test
    public void appVersionComesFromGameChannelAndIsEmptyWithout() throws Exception {
        UserInfoImpl bridge = UserInfoImpl.getInstance();
        // The package has no GameChannel meta-data yet, so the bridge returns an empty string.
        assertEquals("", bridge.getAppVersionInfo());

        PackageManager manager = activity.getPackageManager();
        PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
        info.versionName = "1.2.0";
        info.versionCode = 12;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("GameChannel", "gp");
        // After reinstalling, the channel, version name and version code are joined by
        // underscores: gp, 1.2.0 and 12 give "gp_1.2.0_12".
        shadowOf(manager).installPackage(info);
        assertEquals("gp_1.2.0_12", bridge.getAppVersionInfo());
    }

    @Test
    public void nativeParamsAreReadOnce() {
        UserInfoImpl.m_sNativeParams = "room=7";
        assertEquals("room=7", UserInfoImpl.getInstance().getNativeParams());
        // The static value is consumed by the first read, so a second read returns "".
        assertEquals("", UserInfoImpl.getInstance().getNativeParams());
    }

    @Test
    public void alipayPostsFailedWhenUnpaid() throws Exception {
        // payV2 answers "6001" here, so the event is aliPayFailed and carries the order as data.
        UserInfoImpl.getInstance().alipay("order=1");
        JSONObject event = new JSONObject(awaitEvents(1).get(0));
        assertEquals("aliPayFailed", event.getString("evt"));
        assertEquals("order=1", event.getString("data"));
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void alipayPostsEventWhenPaid() throws Exception {
        UserInfoImpl.getInstance().alipay("order=2");
        JSONObject event = new JSONObject(awaitEvents(1).get(0));
        assertEquals("aliPayEvt", event.getString("evt"));
        assertEquals("order=2", event.getString("data"));
    }

    @Test
    public void clipboardTakesTheTextAndReadsEmptyWhenCleared() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        UserInfoImpl.getInstance().copyToClipBoard("invite-42");
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "from elsewhere"));
        // getClipBoardStr reads the current primary clip, whoever set it.
        assertEquals("from elsewhere", UserInfoImpl.getInstance().getClipBoardStr());
        clipboard.clearPrimaryClip();
        // A cleared clipboard reads as "", not null.
        assertEquals("", UserInfoImpl.getInstance().getClipBoardStr());
    }

    @Test
    public void wifiSignalIsTheConnectionRssi() {
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setRssi(-61);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connection);
        // The RSSI is returned as a string, so -61 becomes "-61".
        assertEquals("-61", UserInfoImpl.getInstance().getWIFISignalStrength());
    }

    @Test
    public void leftPowerIsTheBatteryLevel() {
        BatteryManager battery = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        // The capacity property is returned unchanged as an int.
        assertEquals(42, UserInfoImpl.getInstance().getLeftPower());
    }

    @Test
    public void webPageOpensInAWebViewOverTheGame() {
        UserInfoImpl.getInstance().openHtmlInWebview("https://example.org/news");
        // The WebView is added through the main looper, so the test idles it before looking.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The new WebView is expected to be the last child of the content view.
        WebView webView = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("https://example.org/news", shadowOf(webView).getLastLoadedUrl());
    }
}
