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

    /**
     * Receivers are created and registered only once; a later call with another context leaves the
     * first registrations in place.
     */
    public static void init(Context context) {
        LocalBroadcastManager localBroadcastManager;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // 文档下载完成。
        if (sMtcDsrLoadOkReceiver == null) {
            sMtcDsrLoadOkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        LogUtils.d(TAG, "文档下载成功 .. ");
                        String json = intent.getStringExtra("extra_info");
                        // The extras must be a JSON object; a missing extra or any other shape
                        // throws and the notification is dropped after the stack trace.
                        JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
                        String dwDocId = jsonObject.getString("Id");
                        JSONArray dwThumbs = jsonObject.getJSONArray("Thumbs");

                        JusDocModel docModel = new JusDocModel(dwDocId);
                        // Every thumbnail path is passed in order through the setter, one call per
                        // entry in "Thumbs".
                        for(int i=0; i< dwThumbs.length(); i++) {
                            docModel.setDocThumbnailPath(dwThumbs.getString(i));
                        }
                        // Only reached when "Id" and every thumbnail parsed, so the manager never
                        // sees a partially built model.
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
                        String dwDocId = jsonObject.getString("Id");
                        String dwPagePath = jsonObject.getString("Page");
                        // A missing or non-numeric "PageId" aborts the whole notification, so no
                        // page event is delivered.
                        int dwPageId = jsonObject.getInt("PageId");

                        JusDocManager.getInstance().originalPageLoaded(dwDocId, dwPageId, dwPagePath);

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
                        // The failure reason and text are both required; if either is absent the
                        // failure is never reported to the manager.
                        int dwReasonType = jsonObject.getInt("Reason");
                        String dwReasonInfo = jsonObject.getString("FailInfo");

                        JusDocManager.getInstance().docLoadedFail(dwReasonType, dwReasonInfo);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            localBroadcastManager.registerReceiver(sMtcDsrLoadDidFailReceiver, new IntentFilter("MtcDsrLoadDidFailNotification"));
        }
    }

    public static void loadDoc(String docUri) {
        // The load result arrives later through the registered notifications, not through a return
        // value.
        MtcDsr.Mtc_DsrLoad(0, docUri);
    }

    public static String getPage(String wDocId, int dwPageId) {
        return MtcDsr.Mtc_DsrGetPage(wDocId, dwPageId);
    }

    public static String getDocName(String wDocId) {
        return MtcDsr.Mtc_DsrGetDocName(wDocId);
    }

    public static String getDocMemo(String wDocId) {
        return MtcDsr.Mtc_DsrGetDocMemo(wDocId);
    }

    public static String getDocUserData(String wDocId) {
        return MtcDsr.Mtc_DsrGetDocUserData(wDocId);
    }

    public static int getDocPageCount(String wDocId) {
        return MtcDsr.Mtc_DsrGetDocPageCount(wDocId);
    }

    public static int getDocState(String wDocId) {
        return MtcDsr.Mtc_DsrGetDocState(wDocId);
    }
}
