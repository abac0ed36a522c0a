// Stand-in for the meeting cloud's SDK (a plain stand-in that lets the project's code run),
// written from its callers in this project.
package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Documents given as a local folder of page images (one image a page, pages in name order). The
 * document id is the uri exactly as passed to Mtc_DsrLoad ("/sdcard/doc" or "file:///sdcard/doc").
 */
public final class MtcDsr {
    private static final String[] IMAGE_TYPES = {".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp"};
    /** Reasons in MtcDsrLoadDidFailNotification. */
    private static final int REASON_UNREADABLE = 1, REASON_NO_PAGES = 2;

    private static final Map<String, Doc> sDocs = new HashMap<>();

    private static class Doc {
        String name;
        final List<String> pages = new ArrayList<>();
    }

    private MtcDsr() {
    }

    /**
     * Loads the folder at uri. Posts MtcDsrLoadOkNotification {Id, Thumbs: [page paths]} and then
     * one MtcDsrPageLoadedNotification {Id, Page: path, PageId: index} a page; or
     * MtcDsrLoadDidFailNotification {Reason, FailInfo} (returning 1) when the folder can't be read
     * or holds no images.
     */
    public static synchronized int Mtc_DsrLoad(int cookie, String uri) {
        String path = uri == null ? "" : uri;
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File folder = new File(path);
        File[] files = path.isEmpty() ? null : folder.listFiles();
        if (files == null) {
            fail(REASON_UNREADABLE, "cannot read folder " + uri);
            return 1;
        }
        Arrays.sort(files);
        Doc doc = new Doc();
        doc.name = folder.getName();
        for (File file : files) {
            if (file.isFile() && isImage(file.getName())) {
                doc.pages.add(file.getAbsolutePath());
            }
        }
        if (doc.pages.isEmpty()) {
            fail(REASON_NO_PAGES, "no page images in " + uri);
            return 1;
        }
        sDocs.put(uri, doc);

        try {
            JSONObject loaded = new JSONObject();
            loaded.put("Id", uri);
            loaded.put("Thumbs", new JSONArray(doc.pages));
            StandIn.post("MtcDsrLoadOkNotification", loaded);
            for (int i = 0; i < doc.pages.size(); i++) {
                JSONObject page = new JSONObject();
                page.put("Id", uri);
                page.put("Page", doc.pages.get(i));
                page.put("PageId", i);
                StandIn.post("MtcDsrPageLoadedNotification", page);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    /** Path of page index (from 0), or "". */
    public static synchronized String Mtc_DsrGetPage(String docId, int page) {
        Doc doc = sDocs.get(docId);
        if (doc == null || page < 0 || page >= doc.pages.size()) {
            return "";
        }
        return doc.pages.get(page);
    }

    /** The folder's name, or "". */
    public static synchronized String Mtc_DsrGetDocName(String docId) {
        Doc doc = sDocs.get(docId);
        return doc == null ? "" : doc.name;
    }

    public static String Mtc_DsrGetDocMemo(String docId) {
        return "";
    }

    public static String Mtc_DsrGetDocUserData(String docId) {
        return "";
    }

    public static synchronized int Mtc_DsrGetDocPageCount(String docId) {
        Doc doc = sDocs.get(docId);
        return doc == null ? 0 : doc.pages.size();
    }

    /** 1 loaded, 0 unknown. */
    public static synchronized int Mtc_DsrGetDocState(String docId) {
        return sDocs.containsKey(docId) ? 1 : 0;
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String type : IMAGE_TYPES) {
            if (lower.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    private static void fail(int reason, String info) {
        try {
            JSONObject failed = new JSONObject();
            failed.put("Reason", reason);
            failed.put("FailInfo", info);
            StandIn.post("MtcDsrLoadDidFailNotification", failed);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
