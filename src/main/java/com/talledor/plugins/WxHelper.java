/*
 * Drives WeChat login, sharing and payment through the WeChat open SDK and routes responses back
 * to the game. initWithInfo stores the app id and an optional Activity, then registers the app and
 * creates the shared IWXAPI, so it must run before any request method. Requests are built from
 * JSON parameter strings. Responses passed to onResp are posted by onHandleEvent as String
 * messages with what = -1 to the Handler registered in InsComponent.
 */
package com.talledor.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WxHelper {

 private static WxHelper single = null;
 /**
  * A null Activity passed to init keeps the previous one; while none has ever been given,
  * registration is skipped and wxApi stays null.
  */
 static Activity m_Activity = null;
 private static IWXAPI wxApi;
 /**
  * Used both to register the app and as the appId of every payment request.
  */
 public static String  WXAPP_ID= "";
 /**
  * Thumbnail width in pixels; the height is derived from the image's aspect ratio.
  */
 static int THUMB_SIZE = 150;

 boolean mIsInited = false;
 private WxHelper() {

     }

 public static WxHelper getInstance() {
     if (single == null) {
         single = new WxHelper();
     }
     return single;
 }

 /**
  * Registers again on every call, so each call with an Activity creates a new IWXAPI.
  */
 public  void init(Activity activity) {
     if (activity != null) {
         m_Activity = activity;
     }
     registerAppToWX();
 }

 public static void initWithInfo(String appid, Activity activity) {
     WXAPP_ID = appid;
     WxHelper.getInstance().init(activity);
 }

    private void registerAppToWX() {
     if (m_Activity != null) {
         wxApi = WXAPIFactory.createWXAPI(m_Activity, WXAPP_ID, false);
         wxApi.registerApp(WXAPP_ID);
     }
}

    public void onReq(BaseReq baseReq) {
    }

    /**
     * A pay response is posted as a JSON string with errCode, transaction, openId and errStr and
     * no evt key, whatever its errCode. A successful auth response posts
     * {"evt":"oAuthCodeCB","result":code}. A failed, cancelled or denied auth posts nothing. A
     * successful auth response that is not a SendAuth.Resp posts two messages: "" and
     * {"result":""}.
     */
    public void onResp(BaseResp baseResp) throws JSONException {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            JSONObject params = new JSONObject();
            params.put("errCode", baseResp.errCode);
            params.put("transaction", baseResp.transaction);
            params.put("openId",baseResp.openId);
            params.put("errStr",baseResp.errStr);
            onHandleEvent(baseResp.errCode, params.toString());
       }

        if ( baseResp.errCode == BaseResp.ErrCode.ERR_OK &&  baseResp.getType()== ConstantsAPI.COMMAND_SENDAUTH) {
            JSONObject jsonMsgMap = new JSONObject();
            if (baseResp instanceof SendAuth.Resp){
                String returnCodeCB = ((SendAuth.Resp)baseResp).code;
                jsonMsgMap.put("evt", "oAuthCodeCB");
                jsonMsgMap.put("result",returnCodeCB);
            }else
            {
                jsonMsgMap.put("result", "");
                onHandleEvent(baseResp.errCode, "");
            }
            onHandleEvent(baseResp.errCode,jsonMsgMap.toString());
        }else if ( baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ) {
        }else if (  baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED ) {
        }
    }

    public void handleIntent(Intent data, IWXAPIEventHandler wxDelegate){
        wxApi.handleIntent(data,wxDelegate);
    }

    /**
     * Appends the current time in milliseconds, for example "img" plus 1234 gives "img1234"; a
     * null type yields the digits alone.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Needs wxApi to exist already, which requires a prior init with an Activity.
     */
    public int isWXAppInstalled()
    {
        int result = 0;
        if (wxApi.isWXAppInstalled()) result = 1;
        return result;
    }

    /**
     * Sends the request from a new thread with scope snsapi_userinfo and state "none". A send
     * failure is only logged, and the authorization code arrives later through onResp.
     */
    public void sendAuthRequest() {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "none";
                boolean result = wxApi.sendReq(req);
                if (!result)
                    Log.i("AppActivity", "sendAuthRequest failed");
            }
        });

        thread.start();

    }

    public String getWXAppId()
    {
        return WXAPP_ID;
    }


    /**
     * Expects JSON with imgFilePath and isTimeLine. If the file cannot be decoded, including when
     * parsing left filePath empty, nothing is sent and nothing is reported to the game.
     */
    public void shareImageToWX(Object paramsStr) {

        String paramsString = (String)paramsStr;

        String filePath = "";
        int isTimeLine = 0;

        if (paramsString != null)
        {
            try {
                JSONObject jsonObjectParams = new JSONObject(paramsString);
                filePath = jsonObjectParams.getString("imgFilePath");
                isTimeLine = jsonObjectParams.getInt("isTimeLine");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        if (bmp != null) {

            WXImageObject imgObj = new WXImageObject(bmp);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // Keeps the aspect ratio: a 1080x1920 image becomes a 150x266 thumbnail, since
            // 150/1080*1920 = 266.67 truncates to 266.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, (int) ((double) THUMB_SIZE / bmp.getWidth()*bmp.getHeight()), true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;

            // isTimeLine 1 posts to the WeChat timeline; any other value, including the default 0,
            // sends to a chat.
            if (isTimeLine == 1) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;

            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;

            }

            wxApi.sendReq(req);
        }



    }

    /**
     * Expects JSON with url, title, description and isTimeLine. Parsing stops at the first missing
     * key, leaving later fields at their defaults, and the request is sent even when everything
     * stayed empty.
     */
    public void shareURLToWX(Object paramsStr) {

        String paramsString = (String)paramsStr;

        String url = "";
        String title = "";
        String description = "";
        int isTimeLine = 0;

        if (paramsString != null) {
            try {
                JSONObject params = new JSONObject(paramsString);
                url = params.getString("url");
                title = params.getString("title");
                description = params.getString("description");
                isTimeLine = params.getInt("isTimeLine");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("url");
        if (isTimeLine == 1) {
            msg.description = description;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
            msg.description = description;
        }

        req.message = msg;

        wxApi.sendReq(req);



    }

    /**
     * Posts data as a plain String, whereas QQHelper and UserInfoImpl post JSONObject instances,
     * so the receiving Handler must accept both. It requires InsComponent.registerComponent to
     * have run.
     */
    public void onHandleEvent(int retCode, String data) {
        Message message = new Message();
        message.what = -1;
        message.obj =data;
        InsComponent.getInstance().getUserInfoInterface().getHandler().sendMessage(message);
    }

    /**
     * Registers the app id again before each payment. Expects JSON with partnerid, prepayid,
     * noncestr, timestamp, packagevalue, sign and order_id. Parsing stops at the first missing key
     * and leaves the later fields unset, yet the request is still sent. The outcome comes back
     * through the pay branch of onResp.
     */
    public void makePay(Object paramsStr) {
        String paramsString = (String)paramsStr;

        String appId = WXAPP_ID;

        wxApi.registerApp(appId);

        PayReq req = new PayReq();
        req.appId = appId;


        if (paramsString != null) {
            try {
                JSONObject jsonObjectParams = new JSONObject(paramsString);
                req.partnerId = jsonObjectParams.getString("partnerid");
                req.prepayId = jsonObjectParams.getString("prepayid");
                req.nonceStr = jsonObjectParams.getString("noncestr");
                req.timeStamp =jsonObjectParams.getString("timestamp");
                req.packageValue = jsonObjectParams.getString("packagevalue");
                req.sign = jsonObjectParams.getString("sign");
                req.extData = jsonObjectParams.getString("order_id");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        wxApi.sendReq(req);

    }


}
