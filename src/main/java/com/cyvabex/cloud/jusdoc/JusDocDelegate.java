/*
 * Bridges the native document loader MtcDsr to JusDocManager. init registers three local broadcast
 * receivers, each guarded by its static field so repeated calls add none twice. Each receiver
 * parses the JSON in the intent's extra_info and reports one of three events: a whole document
 * loaded with its thumbnails, a single page loaded, or a load failure. loadDoc only starts a
 * download whose outcome arrives through those broadcasts, so init must run first to catch it. The
 * getters read document details synchronously from MtcDsr.
 */
package com.cyvabex.cloud.jusdoc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.welvonor.funclassroom.tools.LogUtils;
import com.cyvabex.cloud.lemon.MtcDsr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

class JusDocDelegate {
    private static final String TAG = "JusDocDelegate";

    private static BroadcastReceiver sMtcDsrLoadOkReceiver;
    private static BroadcastReceiver sMtcDsrPageLoadedReceiver;
    private static BroadcastReceiver sMtcDsrLoadDidFailReceiver;

    public static void init(Context context) {
        // The local broadcast manager keeps these notifications inside the app process.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // 文档下载完成。
        if (sMtcDsrLoadOkReceiver == null) {
            // The null check above means a second init call leaves the existing receiver in place
            // instead of registering a duplicate.
            sMtcDsrLoadOkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        LogUtils.d(TAG, "文档下载成功 .. ");
                        String json = intent.getStringExtra("extra_info");
                        // The payload must be a JSON object holding Id and Thumbs; a non-object
                        // value or a missing key throws, is printed by the catch, and the manager
                        // never hears of that document.
                        JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
                        String docId = jsonObject.getString("Id");
                        JSONArray thumbs = jsonObject.getJSONArray("Thumbs");

                        JusDocModel docModel = new JusDocModel(docId);
                        // Thumbnail paths are handed to the model in array order; an empty Thumbs
                        // array produces a model with no thumbnails.
                        for(int i=0; i< thumbs.length(); i++) {
                            docModel.setDocThumbnailPath(thumbs.getString(i));
                        }
                        // Reported only after every thumbnail has been attached.
                        JusDocManager.getInstance().docLoaded(docModel);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcDsrLoadOkReceiver, new IntentFilter("MtcDsrLoadOkNotification"));
        }

        // 文档的单页加载完成。
        if (sMtcDsrPageLoadedReceiver == null) {
            sMtcDsrPageLoadedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String json = intent.getStringExtra("extra_info");
                        JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
                        String docId = jsonObject.getString("Id");
                        String pagePath = jsonObject.getString("Page");
                        int pageId = jsonObject.getInt("PageId");

                        // Page notifications are independent of the whole-document one and carry
                        // their own document id, page id and local path.
                        JusDocManager.getInstance().originalPageLoaded(docId, pageId, pagePath);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcDsrPageLoadedReceiver, new IntentFilter("MtcDsrPageLoadedNotification"));
        }

        // 文档下载失败。
        if (sMtcDsrLoadDidFailReceiver == null) {
            sMtcDsrLoadDidFailReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String json = intent.getStringExtra("extra_info");
                        JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
                        int reason = jsonObject.getInt("Reason");
                        String failInfo = jsonObject.getString("FailInfo");

                        // A failure carries no document id, only the numeric reason and text,
                        // passed on as received.
                        JusDocManager.getInstance().docLoadedFail(reason, failInfo);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcDsrLoadDidFailReceiver, new IntentFilter("MtcDsrLoadDidFailNotification"));
        }
    }

    public static void loadDoc(String docUri) {
        // Returns at once; success or failure is reported later through the receivers registered
        // in init.
        MtcDsr.Mtc_DsrLoad(0, docUri);
    }

    /**
     * These getters forward straight to MtcDsr with no caching or checks, so each call queries the
     * native side again.
     */
    public static String getPage(String docId, int pageId) {
        return MtcDsr.Mtc_DsrGetPage(docId, pageId);
    }

    public static String getDocName(String docId) {
        return MtcDsr.Mtc_DsrGetDocName(docId);
    }

    public static String getDocMemo(String docId) {
        return MtcDsr.Mtc_DsrGetDocMemo(docId);
    }

    public static String getDocUserData(String docId) {
        return MtcDsr.Mtc_DsrGetDocUserData(docId);
    }

    public static int getDocPageCount(String docId) {
        return MtcDsr.Mtc_DsrGetDocPageCount(docId);
    }

    public static int getDocState(String docId) {
        return MtcDsr.Mtc_DsrGetDocState(docId);
    }
}
