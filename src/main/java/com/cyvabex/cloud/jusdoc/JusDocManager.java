package com.cyvabex.cloud.jusdoc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvabex.cloud.jusmeeting.JusMeetingDelegate;
import com.cyvabex.cloud.jusmeeting.JusMeetingWrapper;
import com.cyvabex.cloud.jusmeeting.MeetingActor;
import com.cyvabex.cloud.jusmeeting.impl.model.MessageConstant;
import com.cyvabex.cloud.lemon.MtcConf;
import com.welvonor.funclassroom.tools.LogUtils;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the shared-document state: the loaded documents, the doodle session of the current
 * sharing and the last page per document. Doodle actions go out as conference data of type
 * "DocumentSharing", and what comes in is handed on to the one registered Callback.
 */
public class JusDocManager {
    private static final String TAG = "JusDocManager";

    /**
     * Created when the class loads, but init must run before startDocActivity, because mContext
     * stays null until then.
     */
    private static final JusDocManager sInstance = new JusDocManager();

    /**
     * One slot. Held weakly, like JusDoc's callback, so a finished screen is not kept alive.
     */
    private static WeakReference<Callback> sCallback;

    private Context mContext;
    /**
     * -1 means init has not created a session yet. receiveActionStop only makes a fresh session
     * when one already exists.
     */
    private long mDoodleSession = -1;
    /** 当前会议Id，-1 表示不在会议中 **/
    private int mMeetingId = -1;
    /**
     * Keyed by document id, so loading the same id again replaces the earlier model.
     */
    private final Map<String, JusDocModel> mDocs = new HashMap<>();
    /** 每个文档最后浏览的页：docId → page **/
    private final JSONObject mConfigJson = new JSONObject();

    public static JusDocManager getInstance() {
        return sInstance;
    }

    public static void setCallback(Callback callback) {
        // There is only one slot, so this replaces any earlier callback. Passing null empties the
        // slot.
        sCallback = callback == null ? null : new WeakReference<>(callback);
    }

    /**
     * Empties the slot if it still holds this callback.
     */
    public static void removeCallback(Callback callback) {
        // Compared by identity, so a screen that has already been replaced does not clear its
        // successor's registration.
        if (getCallback() == callback) {
            sCallback = null;
        }
    }

    private static Callback getCallback() {
        return sCallback == null ? null : sCallback.get();
    }

    private JusDocManager() {
    }

    public void init(Context context) {
        // The document screen is started from the latest application given; the receivers, the
        // session and the meeting listener are set up once.
        boolean first = mContext == null;
        // Only the application context is kept, so this process-wide instance never holds an
        // Activity.
        mContext = context.getApplicationContext();
        if (!first) {
            return;
        }

        JusDocDelegate.init(mContext);
        mDoodleSession = JusDocDoodleDelegate.createDoodleSession();

        // Actions are sent to the meeting this client is in; its id comes with the join.
        JusMeetingDelegate.getInstance().addJusMeetingListener(new JusMeetingWrapper() {
            @Override
            public void onJoin(Set<MeetingActor> actors, int meetingId) {
                mMeetingId = meetingId;
            }

            @Override
            public void onLeave(int meetingId) {
                mMeetingId = -1;
            }
        });
    }

    /**
     * Opens the document full screen. JusDocDetailActivity reads the document id from the extra "doc_id".
     */
    public void startDocActivity(String docId) {
        Intent intent = new Intent(mContext, JusDocDetailActivity.class);
        // mContext is an application context, and starting an activity from a non-Activity context
        // needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("doc_id", docId);
        mContext.startActivity(intent);
    }

    /**
     * Closes the full-screen document if it is open. It must not call JusDoc.requestToStop, whose
     * handler calls JusDoc.stop and so this method again.
     */
    public void stopDocActivity() {
        Callback callback = getCallback();
        // Only the full-screen document is finished. A MeetingActivity registered as the callback
        // is left open.
        if (callback instanceof JusDocDetailActivity) {
            ((Activity) callback).finish();
        }
    }

    /**
     * Returns the live object, so callers' changes become the stored page state.
     */
    public JSONObject getConfigJson() {
        return mConfigJson;
    }

    /**
     * The page of the latest select-page action of the current sharing, or -1.
     */
    public int getLastPageId() {
        return JusDocDoodleDelegate.getLastPageId(mDoodleSession);
    }

    public JusDocModel getDoc(String docId) {
        return mDocs.get(docId);
    }

    /**
     * Path of the page image; an empty result is followed by originalPageLoaded once the page is
     * downloaded.
     */
    public String getDocPage(String docId, int page) {
        return JusDocDelegate.getPage(docId, page);
    }

    /**
     * Replays the stored draw, erase and clean actions of the page through the Callback.
     */
    public void getActionsByParseSession(int page) {
        JusDocDoodleDelegate.getActionsByParseSession(mDoodleSession, page);
    }

    public void sendActionDraw(int page, float width, int color, List<Map<String, Float>> points) {
        sendAction(JusDocDoodleDelegate.createActionDraw(mDoodleSession, page, width, color, points));
    }

    public void sendActionErase(int page, float width, List<Map<String, Float>> points) {
        sendAction(JusDocDoodleDelegate.createActionErase(mDoodleSession, page, width, points));
    }

    /**
     * @param points null removes this user's arrow on the other side
     */
    public void sendActionArrow(int page, List<Map<String, Float>> points, String userName) {
        sendAction(JusDocDoodleDelegate.createActionArrow(mDoodleSession, page, points, userName));
    }

    private void sendAction(String action) {
        // An action made outside a meeting is dropped, not queued for later.
        if (mMeetingId == -1) {
            LogUtils.d(TAG, "not in a meeting, action not sent");
            return;
        }
        // A null user uri sends to everyone in the meeting.
        int ret = MtcConf.Mtc_ConfSendData(mMeetingId, null, MessageConstant.TYPE_DOCUMENT, action);
        // A non-zero result is only logged; the action is not retried.
        if (ret != 0) {
            LogUtils.d(TAG, "send action failed: " + ret);
        }
    }

    /**
     * Conference data of type "DocumentSharing" from MeetingActivity.
     */
    public void receiveDoodleData(String data) {
        JusDocDoodleDelegate.receiveDoodleData(mDoodleSession, data);
    }

    void docLoaded(JusDocModel model) {
        // Stored before requestToStart, so anything that requestToStart runs can already find the
        // model through getDoc.
        mDocs.put(model.getDocId(), model);
        JusDoc.requestToStart(model.getDocId());
    }

    void docLoadedFail(int reason, String info) {
        // No callback is told and mDocs is left unchanged.
        LogUtils.d(TAG, "doc load failed: " + reason + " " + info);
    }

    void originalPageLoaded(String docId, int pageId, String path) {
        // The receive and loaded events go only to the callback registered at that moment. With
        // none registered they are dropped, and nothing is replayed to a later callback.
        Callback callback = getCallback();
        if (callback != null) {
            callback.originalPageLoaded(docId, pageId, path);
        }
    }

    void receiveActionStart(String content) {
        JusDocDelegate.loadDoc(content);
    }

    void receiveActionStop() {
        // A new sharing starts with an empty session, so the next document neither replays these
        // strokes nor opens at this document's page.
        if (mDoodleSession != -1) {
            JusDocDoodleDelegate.deleteDoodleSession(mDoodleSession);
            mDoodleSession = JusDocDoodleDelegate.createDoodleSession();
        }

        Callback callback = getCallback();
        if (callback != null) {
            callback.receiveActionStop();
        }
    }

    void receiveActionDraw(int pageId, float width, int color, List<Map<String, Float>> points) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.receiveActionDraw(pageId, width, color, points);
        }
    }

    void receiveActionErase(int pageId, float width, List<Map<String, Float>> points) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.receiveActionErase(pageId, width, points);
        }
    }

    void receiveActionClean(int pageId) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.receiveActionClean(pageId);
        }
    }

    void receiveActionSelectPage(int pageId) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.receiveActionSelectPage(pageId);
        }
    }

    void receiveActionArrow(int pageId, List<Map<String, Float>> points, String content) {
        Callback callback = getCallback();
        if (callback != null) {
            callback.receiveActionArrow(pageId, points, content);
        }
    }

    /**
     * Receiver of document events. Only one is registered at a time, and it is held weakly.
     */
    public interface Callback {

        void originalPageLoaded(String docId, int pageId, String pagePath);

        void receiveActionDraw(int pageId, float brushWidth, int brushColor, List<Map<String, Float>> points);

        void receiveActionErase(int pageId, float brushWidth, List<Map<String, Float>> points);

        void receiveActionClean(int pageId);

        /** JusDocDetailActivity finishes, MeetingActivity leaves the document view. */
        void receiveActionStop();

        void receiveActionSelectPage(int pageId);

        /** An empty point list removes the arrow of the user named by content. */
        void receiveActionArrow(int pageId, List<Map<String, Float>> points, String content);
    }
}
