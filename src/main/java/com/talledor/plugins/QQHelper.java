/*
 * Runs QQ login and sharing through the Tencent SDK and reports results to the game as JSONObject
 * messages with what = -1, posted to the Handler of the UserInfoInterface registered in
 * InsComponent. initWithInfo stores the app id and Activity in static fields, then builds the
 * shared Tencent instance and the default listener once. The login and share methods also create
 * the instance if it is still null. loginQQ either reuses a valid saved session through
 * onQQLoginOk, which sets the token and open id and then fetches the user profile, or starts the
 * interactive login. Image sharing first copies the source file to external storage.
 */
package com.talledor.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QQHelper {


    /**
     * Created on the first getInstance call and reused afterwards, so mIsInited and mInfo exist
     * once per process.
     */
    private static QQHelper single = null;
    /**
     * Activity passed to every Tencent call; only initWithInfo assigns it, so calls made before
     * that pass null.
     */
    static Activity mActivity = null;

    /**
     * Shared SDK entry point, built with whatever mAppID holds at that moment, either by init or
     * by the first login or share call that finds it null.
     */
    private static Tencent mTencent = null;
    public static IUiListener mListener = null;
    /**
     * Empty until initWithInfo assigns it; UserInfoImpl.setGameActivity passes this same field
     * back in, so the real id must be stored here before that call.
     */
    public static String mAppID ="";
    private UserInfo mInfo;
    /**
     * Makes init one-shot: a later initWithInfo still replaces mAppID and mActivity, but it keeps
     * the Tencent instance and listener from the first call, along with the app id they were built
     * with.
     */
    boolean mIsInited = false;
    private QQHelper() {

    }

    public static QQHelper getInstance() {
        if (single == null) {
            single = new QQHelper();
        }
        return single;
    }

    /**
     * Reads the statics that initWithInfo sets, so calling it directly first builds the instance
     * with an empty id and a null Activity.
     */
    public void init()
    {
        if (!mIsInited)
        {
            mTencent = Tencent.createInstance(mAppID, mActivity);
            mListener = new BaseUIListener(mActivity);
            mIsInited = true;
        }
    }

    /**
     * Assigns the statics before calling init because init reads them.
     */
    public static void initWithInfo(String appid, Activity activity) {
        mAppID = appid;
        mActivity = activity;
        QQHelper.getInstance().init();
    }

    /**
     * Either resumes a stored session or starts a fresh login; only the stored-session path
     * reaches onQQLoginOk and the listeners written in this file.
     */
    public void loginQQ() throws JSONException {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(mAppID, mActivity);
        }
        if (mListener == null) {
            mListener = new BaseUIListener(mActivity);
        }


        JSONObject jsonObjectParams = null;
        // loadSession returns the persisted token JSON, and initSessionCache loads it back into
        // the SDK so later calls can use it without a new login.
        boolean isValid =  mTencent.checkSessionValid(mAppID);
        if (isValid)
        {
            jsonObjectParams = mTencent.loadSession(mAppID);
            mTencent.initSessionCache(jsonObjectParams);
        }

        // Null here means there was no valid session, so the interactive login runs with the
        // get_simple_userinfo scope and its result goes to mListener instead of onQQLoginOk.
        if (jsonObjectParams ==null)
        {
            mTencent.login(mActivity, "get_simple_userinfo", mListener);
        }else
        {
            onQQLoginOk(jsonObjectParams);
        }


    }

    /**
     * Needs mTencent to exist already, from init or from an earlier login or share call; it sends
     * no message to the game.
     */
    public void logoutQQ() {
        mTencent.logout(mActivity);
    }

    /**
     * Expects a JSON string with url, title, description and isTimeLine. For example,
     * {"url":"u","title":"t","description":"d","isTimeLine":1} goes to Qzone, and the same JSON
     * with isTimeLine 0 goes to a QQ chat.
     */
    public void shareURLToQQ(String paramsStr) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(mAppID, mActivity);
        }
        String url = "";
        String title = "";
        String description = "";
        int isTimeLine = 0;
        // Parsing stops at the first missing or mistyped key. Values read before that key are kept
        // and the rest stay at their defaults, so JSON that lacks isTimeLine still shares its url
        // to a QQ chat, and a null paramsStr shares empty strings.
        if (paramsStr != null) {
            try {
                JSONObject jsonObjectParams = new JSONObject(paramsStr);
                url = jsonObjectParams.getString("url");
                title = jsonObjectParams.getString("title");
                description = jsonObjectParams.getString("description");
                isTimeLine = jsonObjectParams.getInt("isTimeLine");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title",title);//标题
        params.putString("summary",description);//摘要
        params.putString("targetUrl", url);


        // All three callbacks post evt QQUrlShare. Only onError adds result, and it holds the
        // request Bundle's text rather than the UiError, so completion and cancellation reach the
        // game as the same message.
        IUiListener listener = new IUiListener(){
            @Override
            public void onError(UiError e) {
                JSONObject jsonMsgMap = new JSONObject();
                try {
                    jsonMsgMap.put("evt", "QQUrlShare");
                    jsonMsgMap.put("result", params.toString());
                } catch (JSONException e1) {

                    e1.printStackTrace();
                }

                Message message = new Message();
                message.what = -1;
                message.obj =jsonMsgMap;

                // Calls getHandler on whatever InsComponent.registerComponent stored, which
                // requires registration to have happened before any share result arrives.
                InsComponent.getInstance().getUserInfoInterface().getHandler().sendMessage(message);
            }
            @Override
            public void onComplete(Object response) {
                JSONObject jsonMsgMap = new JSONObject();
                try {
                    jsonMsgMap.put("evt", "QQUrlShare");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Message message = new Message();
                message.what = -1;
                message.obj =jsonMsgMap;

                InsComponent.getInstance().getUserInfoInterface().getHandler().sendMessage(message);
            }
            @Override
            public void onCancel() {
                JSONObject jsonMsgMap = new JSONObject();
                try {
                    jsonMsgMap.put("evt", "QQUrlShare");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                Message message = new Message();
                message.what = -1;
                message.obj = jsonMsgMap;
                InsComponent.getInstance().getUserInfoInterface().getHandler().sendMessage(message);
            }
        };
        // isTimeLine 1 shares to Qzone, which also receives an empty imageUrl list; any other
        // value, including the default 0, shares to a QQ chat.
        if (isTimeLine == 1)
        {
            params.putStringArrayList("imageUrl",new ArrayList<String>());
            mTencent.shareToQzone(mActivity, params, listener);
        }else
        {
            mTencent.shareToQQ(mActivity, params, listener);
        }




    }



    /**
     * Expects JSON with url, imgFilePath and isTimeLine, and the image always goes to a QQ chat.
     * Because url is read first, JSON that lacks url leaves filePath empty, and the copy then
     * fails.
     */
    public void shareImageToQQ(String paramsStr) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(mAppID, mActivity);
        }
        String filePath = "";
        if (paramsStr != null) {
            try {
                JSONObject jsonObjectParams = new JSONObject(paramsStr);
                jsonObjectParams.getString("url");
                filePath = jsonObjectParams.getString("imgFilePath");
                jsonObjectParams.getInt("isTimeLine");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The copy always lands at qqshare.png in the external storage root and is replaced on
        // every share; the SDK receives this copy, not the original path.
        String toFile = Environment.getExternalStorageDirectory().toString() + "/qqshare.png";
        try {
            Assets2Sd(mActivity, filePath, toFile);
        } catch (IOException e) {

            // A failed copy ends the share, posting "QQImageShare" with the failure as "result".
            JSONObject jsonMsgMap = new JSONObject();
            try {
                jsonMsgMap.put("result", e.toString());
                jsonMsgMap.put("evt", "QQImageShare");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Message message = new Message();
            message.what = -1;
            message.obj = jsonMsgMap;
            InsComponent.getInstance().getUserInfoInterface().getHandler().sendMessage(message);
            return;
        }

        // Declared final before the listener so onError can report its contents. It is filled only
        // after the listener is built, just before shareToQQ.
        final Bundle params = new Bundle();

        IUiListener listener = new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        JSONObject jsonMsgMap = new JSONObject();
                        try {
                            jsonMsgMap.put("evt", "QQImageShare");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        Message message = new Message();
                        message.what = -1;
                        message.obj = jsonMsgMap;

                        InsComponent.getInstance().getUserInfoInterface().getHandler().sendMessage(message);
                    }
                    @Override
                    public void onError(UiError e) {
                        JSONObject jsonMsgMap = new JSONObject();
                        try {
                            jsonMsgMap.put("result", params.toString());
                            jsonMsgMap.put("evt", "QQImageShare");
                        } catch (JSONException e1) {

                            e1.printStackTrace();
                        }

                        Message message = new Message();
                        message.what = -1;
                        message.obj =jsonMsgMap;

                        InsComponent.getInstance().getUserInfoInterface().getHandler().sendMessage(message);
                    }
                    @Override
                    public void onCancel() {
                        JSONObject jsonMsgMap = new JSONObject();
                        try {
                            jsonMsgMap.put("evt", "QQImageShare");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        Message message = new Message();
                        message.what = -1;
                        message.obj =jsonMsgMap;
                        InsComponent.getInstance().getUserInfoInterface().getHandler().sendMessage(message);
                    }
                };

        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", toFile);
        mTencent.shareToQQ(mActivity, params, listener);
    }




    /**
     * Takes a session JSON holding access_token, expires_in and openid, installs it as the SDK
     * token, then requests the user profile. The listener answers with evt QQlogin and adds result
     * only on success.
     */
    public void onQQLoginOk(final JSONObject jsonObjectParams) throws JSONException {

        IUiListener listener = new IUiListener() {
            @Override
            public void onError(UiError e) {
                JSONObject jsonMsgMap = new JSONObject();
                try {
                    jsonMsgMap.put("evt", "QQlogin");
                } catch (JSONException e1) {

                    e1.printStackTrace();
                }
                Message message = new Message();
                message.what = -1;
                message.obj =jsonMsgMap;
                InsComponent.getInstance().getUserInfoInterface().getHandler().sendMessage(message);
            }
            @Override
            public void onComplete(final Object response) {
                // Merging and posting run on a new thread; sendMessage hands the finished message
                // over to the Handler's own thread.
                new Thread(){
                    @Override
                    public void run() {
                    // Assumes the SDK returns a JSONObject; any other type throws
                    // ClassCastException on this worker thread.
                    JSONObject r = (JSONObject) response;
                    JSONObject jsonData = new JSONObject();
                    JSONObject jsonMsgMap = new JSONObject();
                     try {
                         // Each session key is copied into the profile response, overwriting any
                         // key with the same name. The merged object is then text-encoded twice:
                         // result is a string holding {"data":"<profile JSON as a string>"}, so
                         // the receiver must parse result and then data.
                         for (Iterator<String> it = jsonObjectParams.keys(); it.hasNext();) {
                             String key = it.next();
                             r.put(key, jsonObjectParams.get(key));
                         }
                         jsonData.put("data", r.toString());
                         jsonMsgMap.put("evt", "QQlogin");
                         jsonMsgMap.put("result", jsonData.toString());
                     } catch (JSONException e1) {
                         e1.printStackTrace();
                     }

                        Message message = new Message();
                        message.what = -1;
                        message.obj =jsonMsgMap;
                        InsComponent.getInstance().getUserInfoInterface().getHandler().sendMessage(message);

                    }
                }.start();


            }
            @Override
            public void onCancel() {
                JSONObject jsonMsgMap = new JSONObject();
                try {
                    jsonMsgMap.put("evt", "QQlogin");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Message message = new Message();
                message.what = -1;
                message.obj =jsonMsgMap;
                InsComponent.getInstance().getUserInfoInterface().getHandler().sendMessage(message);

            }
        };
        try {
            // expires_in is read as a long and turned into a string by concatenation. If any of
            // the three keys is missing, the method logs and returns, so no QQlogin message
            // reaches the game.
            mTencent.setAccessToken(jsonObjectParams.getString("access_token"), jsonObjectParams.getLong("expires_in")+"");
            mTencent.setOpenId(jsonObjectParams.getString("openid"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Must follow setAccessToken and setOpenId, because getQQToken hands UserInfo the token
        // just set.
        mInfo = new UserInfo(mActivity, mTencent.getQQToken());
        mInfo.getUserInfo(listener);
    }


    /**
     * Leaves strDestFileName holding a fresh copy of the file at path strSrcFileName, deleting any
     * existing destination first. The source is read from the file system through copyBigDataToSD.
     */
    public static void Assets2Sd(Context context, String strSrcFileName, String strDestFileName)
            throws IOException {
        File fileTo = new File(strDestFileName);
        if (fileTo.exists() == false) {
            copyBigDataToSD(context, strSrcFileName, strDestFileName);
        } else {
            fileTo.delete();
            copyBigDataToSD(context, strSrcFileName, strDestFileName);
        }

    }

    /**
     * Copies through a 1 MiB buffer until read returns -1, so a 2.5 MiB file read in full chunks
     * takes writes of 1, 1 and 0.5 MiB; try-with-resources closes both streams even on failure.
     * The output is opened before the input, so a missing source still leaves an empty destination
     * file before the exception propagates.
     */
    public static void copyBigDataToSD(Context context, String fileFrom, String strOutFileName)
            throws IOException {
        File sourceFile = new File(fileFrom);
        try (OutputStream myOutput = new FileOutputStream(strOutFileName);
             InputStream myInput = new FileInputStream(sourceFile)) {
            byte[] buffer = new byte[1024 * 1024];
            int length = myInput.read(buffer);
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            myOutput.flush();
        }
    }
}
