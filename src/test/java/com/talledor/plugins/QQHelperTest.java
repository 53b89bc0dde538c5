/*
 * Drives QQHelper against Tencent, whose login and shares start an activity for result. Each test
 * pops that request from the shadow activity and answers it through Tencent.onActivityResultData,
 * as GameActivity does. The tests cover login storing, reusing and forgetting a session, a
 * cancelled login and a missing init listener, URL shares to chat or Qzone, and image shares. Each
 * one asserts the JSON event posted to the game's Handler.
 */
package com.talledor.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.tencent.tauth.Tencent;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class QQHelperTest extends GameTestBase {

    /**
     * expires_in is in seconds: checkSessionValid keeps the session valid until storedAt + 7776000
     * × 1000 ms, so it is still valid for the rest of the test.
     */
    private static final String SESSION = "{\"access_token\":\"tok-1\",\"expires_in\":7776000,\"openid\":\"open-1\"}";

    /** The QQ app's answer, handed on as the game's onActivityResult does. */
    private void answer(IntentForResult request, int resultCode, String response) {
        // A null response gives null data; on RESULT_OK Tencent then completes with an empty
        // JSONObject.
        Intent data = response == null ? null : new Intent().putExtra(Tencent.EXTRA_RESPONSE, response);
        Tencent.onActivityResultData(request.requestCode, resultCode, data, QQHelper.mListener);
    }

    private IntentForResult requestToQQ() {
        // Pops the next request, so each request can be read only once and null means none was
        // started.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, request.intent.getPackage());
        return request;
    }

    @Test
    public void loginStoresTheSessionReusesItAndLogoutForgetsIt() throws Exception {
        QQHelper.getInstance().loginQQ();
        IntentForResult login = requestToQQ();
        // The app id comes from QQHelper.mAppID, set by GameTestBase.
        assertEquals("1101234567", login.intent.getStringExtra("app_id"));
        // The request code is the login one, so Tencent stores SESSION in SharedPreferences before
        // calling the listener.
        answer(login, Activity.RESULT_OK, SESSION);
        JSONObject event = new JSONObject(awaitEvents(1).get(0));
        assertEquals("QQlogin", event.getString("evt"));
        // result is a JSON string whose data field is itself a JSON string, so it is parsed twice.
        JSONObject profile = new JSONObject(new JSONObject(event.getString("result")).getString("data"));
        assertEquals("open-1", profile.getString("openid"));
        assertEquals("tok-1", profile.getString("access_token"));

        QQHelper.getInstance().loginQQ();
        // With a valid stored session, the test expects no new QQ request but still a second event
        // that carries a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(new JSONObject(awaitEvents(2).get(1)).has("result"));

        // logout clears the token and removes the stored session and its time, so the next login
        // has to ask QQ again.
        QQHelper.getInstance().logoutQQ();
        QQHelper.getInstance().loginQQ();
        requestToQQ();
    }

    @Test
    public void cancelledLoginPostsLoginAlone() throws Exception {
        QQHelper.getInstance().loginQQ();
        // RESULT_CANCELED leads to onCancel, which posts "QQlogin" with no result field.
        answer(requestToQQ(), Activity.RESULT_CANCELED, null);
        JSONObject event = new JSONObject(awaitEvents(1).get(0));
        assertEquals("QQlogin", event.getString("evt"));
        assertFalse(event.has("result"));
    }

    @Test
    public void loginWithoutInitStillPostsLogin() throws Exception {
        // mListener is static and stays null for this process, but the answer still reaches the
        // listener that Tencent kept for the request.
        QQHelper.mListener = null; // as in a game that never ran init
        QQHelper.getInstance().loginQQ();
        answer(requestToQQ(), Activity.RESULT_CANCELED, null);
        assertEquals("QQlogin", new JSONObject(awaitEvents(1).get(0)).getString("evt"));
    }

    @Test
    public void urlShareGoesToChatOrQzoneAndItsAnswerIsPosted() throws Exception {
        QQHelper.getInstance().shareURLToQQ(
                "{\"url\":\"https://example.org/a\",\"title\":\"T\",\"description\":\"D\",\"isTimeLine\":0}");
        IntentForResult chat = requestToQQ();
        assertEquals("shareToQQ", chat.intent.getAction());
        // The test expects req_type 1 for a URL share, with description carried as summary and url
        // as targetUrl.
        assertEquals(1, chat.intent.getIntExtra("req_type", 0));
        assertEquals("T", chat.intent.getStringExtra("title"));
        assertEquals("D", chat.intent.getStringExtra("summary"));
        assertEquals("https://example.org/a", chat.intent.getStringExtra("targetUrl"));
        answer(chat, Activity.RESULT_OK, null);
        assertEquals("QQUrlShare", new JSONObject(awaitEvents(1).get(0)).getString("evt"));

        // isTimeLine 1 sends the same share to Qzone instead of chat.
        QQHelper.getInstance().shareURLToQQ(
                "{\"url\":\"https://example.org/a\",\"title\":\"T\",\"description\":\"D\",\"isTimeLine\":1}");
        assertEquals("shareToQzone", requestToQQ().intent.getAction());
    }

    @Test
    public void imageShareCopiesTheFileAndAMissingOneIsPostedAsFailed() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        // The four bytes are not an image; they only show that the file is copied byte for byte.
        Files.write(image.toPath(), new byte[] {1, 2, 3, 4});
        QQHelper.getInstance().shareImageToQQ("{\"url\":\"\",\"imgFilePath\":\"" + image + "\",\"isTimeLine\":0}");
        // The shared file is a copy at qqshare.png in external storage, and imageLocalUrl names
        // the copy rather than the source.
        File copy = new File(Environment.getExternalStorageDirectory(), "qqshare.png");
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));
        IntentForResult share = requestToQQ();
        // The test expects req_type 5 for an image share.
        assertEquals(5, share.intent.getIntExtra("req_type", 0));
        assertEquals(copy.toString(), share.intent.getStringExtra("imageLocalUrl"));
        answer(share, Activity.RESULT_OK, null);
        assertEquals("QQImageShare", new JSONObject(awaitEvents(1).get(0)).getString("evt"));

        // For a missing file, the test expects no request to QQ and a QQImageShare event whose
        // result names the path.
        QQHelper.getInstance().shareImageToQQ("{\"url\":\"\",\"imgFilePath\":\"/no/such/file.png\",\"isTimeLine\":0}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        JSONObject failed = new JSONObject(awaitEvents(2).get(1));
        assertEquals("QQImageShare", failed.getString("evt"));
        assertTrue(failed.getString("result").contains("/no/such/file.png"));
    }
}
