/*
 * Receives WeChat's answers. onCreate passes its intent to WxHelper.handleIntent with itself as
 * the IWXAPIEventHandler, so the SDK's onReq and onResp callbacks land here and are forwarded to
 * WxHelper. The activity finishes right after that hand-off.
 */
package com.talledor.plugins.example.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.talledor.plugins.WxHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;

/** The activity that WeChat answers to: hands WeChat's answer to WxHelper, then finishes. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxHelper.getInstance().handleIntent(getIntent(), this);
        // The activity finishes at once, so it is never left on screen over the game.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        WxHelper.getInstance().onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        try {
            WxHelper.getInstance().onResp(resp);
        } catch (JSONException e) {
            // A JSONException from WxHelper is only printed; nothing is rethrown to the SDK.
            e.printStackTrace();
        }
    }
}
