/*
 * Checks WxHelper's traffic with WeChat through the bridge. installWeChat registers a WeChat
 * package, requests are caught as activities started by the application, and they are rebuilt into
 * SDK request objects from their extras. Answers are fed straight into WxHelper.onResp, and each
 * test checks the resulting event or its absence. Native graphics mode lets real bitmaps be
 * encoded and decoded for the thumbnail check.
 */
package com.talledor.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WxHelperTest extends GameTestBase {

    /** The next request sent to WeChat, waiting for a background sender; null when none comes. */
    private Intent sentToWeChat() throws InterruptedException {
        // Polls up to 100 times, 20 ms apart (about two seconds), since some requests are sent
        // from a background thread; each read pops the request.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(20);
            intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        if (intent != null) {
            assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        }
        return intent;
    }

    private SendMessageToWX.Req shareRequest() throws InterruptedException {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // fromBundle rebuilds the share request from the extras; a request must have been sent.
        req.fromBundle(sentToWeChat().getExtras());
        return req;
    }

    @Test
    public void installCheckFollowsWeChatAndGivesTheAppId() {
        // Returns an int, not a boolean: 0 before WeChat is installed and 1 after.
        assertEquals(0, UserInfoImpl.getInstance().isWXAppInstalled());
        installWeChat();
        assertEquals(1, UserInfoImpl.getInstance().isWXAppInstalled());
        assertEquals("wx0a1b2c3d4e5f6a7b", UserInfoImpl.getInstance().getWXID());
    }

    @Test
    public void loginSendsAuthRequestAndPostsTheCodeOnlyOnSuccess() throws Exception {
        installWeChat();
        UserInfoImpl.getInstance().getWXInfo();
        SendAuth.Req req = new SendAuth.Req();
        req.fromBundle(sentToWeChat().getExtras());
        // The test expects an auth request with scope snsapi_userinfo.
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp cancelled = new SendAuth.Resp();
        // errCode -2 must post nothing; awaitEvents(0) idles the looper once and returns, so it
        // checks only what is already queued.
        cancelled.errCode = -2;
        WxHelper.getInstance().onResp(cancelled);
        assertTrue(awaitEvents(0).isEmpty());

        SendAuth.Resp ok = new SendAuth.Resp();
        // A new Resp has errCode 0, which counts as success, so the code is posted as
        // oAuthCodeCB's result.
        ok.code = "auth-code-1";
        WxHelper.getInstance().onResp(ok);
        JSONObject event = new JSONObject(awaitEvents(1).get(0));
        assertEquals("oAuthCodeCB", event.getString("evt"));
        assertEquals("auth-code-1", event.getString("result"));
    }

    @Test
    public void urlShareGoesToTimelineOrChatAndSendsWithoutTitle() throws Exception {
        installWeChat();
        UserInfoImpl.getInstance().shareURLToWX(
                "{\"url\":\"https://example.org/a\",\"title\":\"T\",\"description\":\"D\",\"isTimeLine\":1}");
        SendMessageToWX.Req req = shareRequest();
        // With a title and isTimeLine 1, the share goes to the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("https://example.org/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("T", req.message.title);
        assertEquals("D", req.message.description);

        // Without a title or description, the test expects the chat scene even though isTimeLine
        // is 1.
        UserInfoImpl.getInstance().shareURLToWX("{\"url\":\"https://example.org/b\",\"isTimeLine\":1}");
        req = shareRequest();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://example.org/b", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void imageShareSendsImageWithThumbnailAndNothingForUndecodableFile() throws Exception {
        installWeChat();
        File png = new File(activity.getCacheDir(), "shot.png");
        // A 300×200 bitmap is expected to yield a 150×100 thumbnail, half of each side.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserInfoImpl.getInstance().shareImageToWX("{\"imgFilePath\":\"" + png + "\",\"isTimeLine\":0}");
        SendMessageToWX.Req req = shareRequest();
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(150, thumb.getWidth());
        assertEquals(100, thumb.getHeight());

        File notImage = new File(activity.getCacheDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("not an image".getBytes());
        }
        UserInfoImpl.getInstance().shareImageToWX("{\"imgFilePath\":\"" + notImage + "\",\"isTimeLine\":0}");
        // No request is expected for an undecodable file; the check pops once and does not wait
        // for a background sender.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void payRequestCarriesTheJsonAndItsAnswerIsPosted() throws Exception {
        installWeChat();
        UserInfoImpl.getInstance().makePay("{\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"noncestr\":\"n1\","
                + "\"timestamp\":\"1700000000\",\"packagevalue\":\"Sign=WXPay\",\"sign\":\"s1\",\"order_id\":\"o1\"}");
        PayReq req = new PayReq();
        req.fromBundle(sentToWeChat().getExtras());
        // appId comes from WxHelper.WXAPP_ID, not from the JSON.
        assertEquals("wx0a1b2c3d4e5f6a7b", req.appId);
        assertEquals("p1", req.partnerId);
        assertEquals("pp1", req.prepayId);
        assertEquals("n1", req.nonceStr);
        assertEquals("1700000000", req.timeStamp);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("s1", req.sign);
        // The test expects order_id to travel in extData.
        assertEquals("o1", req.extData);

        PayResp resp = new PayResp();
        resp.errCode = -1;
        resp.transaction = "t1";
        resp.openId = "open1";
        resp.errStr = "failed";
        // A failed payment (errCode -1) still posts an event that carries errCode, transaction,
        // openId and errStr.
        WxHelper.getInstance().onResp(resp);
        JSONObject event = new JSONObject(awaitEvents(1).get(0));
        assertEquals(-1, event.getInt("errCode"));
        assertEquals("t1", event.getString("transaction"));
        assertEquals("open1", event.getString("openId"));
        assertEquals("failed", event.getString("errStr"));
    }
}
