/*
 * Builds, records and decodes doodle actions exchanged during document collaboration through the
 * native MtcDoodle API. An outgoing action is assembled as JSON attributes plus an optional point
 * list and printed to a string by createAction. Draw, erase and clean actions are also appended to
 * a caller-owned doodle session. An incoming string goes through receiveDoodleData, which parses
 * it, stores draw, erase, clean and select-page actions in the session and passes the fields to a
 * parse method that reports to JusDocManager. A session handle of -1 means there is none:
 * recording is skipped, and the session queries return -1 or do nothing.
 */
package com.cyvabex.cloud.jusdoc;

import com.cyvabex.cloud.lemon.MtcDoodle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class JusDocDoodleDelegate {
    /**
     * Returns a native handle the caller owns and must release with deleteDoodleSession; the other
     * methods treat -1 as no session.
     */
    public static long createDoodleSession(){
        return MtcDoodle.Mtc_DoodleCreateSession();
    }

    public static void deleteDoodleSession(long doodleSession) {
        MtcDoodle.Mtc_DoodleDeleteSession(doodleSession);
    }

    /**
     * Walks the recorded actions newest first and returns the page of the latest select-page
     * action (type 4). It returns -1 if there is no such action, if the session is -1, or if any
     * action it reaches fails to parse.
     */
    public static int getLastPageId(long doodleSession) {
        if (doodleSession == -1) {
            return -1;
        }

        final int count = MtcDoodle.Mtc_DoodleSessionGetActionCount(doodleSession);
        // Example: with 3 recorded actions the scan checks index 2, then 1, then 0, and stops at
        // the first select-page it meets.
        int i = count - 1;
        while (i >= 0) {
            long action;
            try {
                action = MtcDoodle.Mtc_DoodleSessionEnumAction(doodleSession, i);
                String attr = MtcDoodle.Mtc_DoodleGetActionAttr(action);
                JSONObject jsonAction = (JSONObject) new JSONTokener(attr).nextValue();
                final int actionType = jsonAction.getInt("MtcDoodleActionTypeKey");
                // The page id is read before the type is checked, so any action without
                // MtcDoodlePageIdKey throws and ends the scan with -1, even when an older
                // select-page exists.
                final int pageId = jsonAction.getInt("MtcDoodlePageIdKey");
                switch (actionType) {
                    // select page
                    case 4:
                        return pageId;
                }
            } catch (Exception e) {
                return -1;
            }

            --i;
        }

        return -1;
    }

    /**
     * Replays, in recording order, the draw, erase and clean actions stored for curPageId,
     * reporting each to JusDocManager just as if it had been received. Other types and other pages
     * are skipped.
     */
    public static void getActionsByParseSession(long doodleSession, int curPageId) {
        if (doodleSession != -1) {
            long action;
            final int count = MtcDoodle.Mtc_DoodleSessionGetActionCount(doodleSession);
            int i = 0;
            while (i < count) {
                try {
                    action = MtcDoodle.Mtc_DoodleSessionEnumAction(doodleSession, i);
                    String attr = MtcDoodle.Mtc_DoodleGetActionAttr(action);
                    JSONObject jsonAction = (JSONObject) new JSONTokener(attr).nextValue();
                    final int actionType = jsonAction.getInt("MtcDoodleActionTypeKey");
                    final int pageId = jsonAction.getInt("MtcDoodlePageIdKey");
                    // Going from index 0 upward keeps the replay in the same order the actions
                    // were recorded.
                    if (pageId == curPageId) {
                        if (actionType == 0) {
                            parseActionDraw(action, jsonAction);
                        } else if (actionType == 1) {
                            parseActionErase(action, jsonAction);
                        } else if (actionType == 2) {
                            parseActionClean(jsonAction);
                        }
                    }
                } catch (Exception e) {
                    // The first action that fails to parse stops the replay, so later actions for
                    // the page are not sent.
                    return;
                }

                ++i;
            }
        }
    }

    /**
     * Builds the start action with the given content; like stop, it is printed but never stored in
     * the session.
     */
    public static String createActionStart(long doodleSession, String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcDoodleActionTypeKey", 5);
            jsonObject.put("MtcDoodleSeqNoKey", 0);
            jsonObject.put("MtcDoodleContentKey", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return createAction(doodleSession, jsonObject, false, null);
    }

    public static String createActionStop(long doodleSession) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcDoodleActionTypeKey", 6);
            jsonObject.put("MtcDoodleSeqNoKey", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return createAction(doodleSession, jsonObject, false, null);
    }

    /**
     * Points are maps with point_x and point_y keys. Width and color are nested under
     * MtcDoodleBrushKey, the same layout parseActionDraw reads back.
     */
    public static String createActionDraw(long doodleSession, int pageId, float width, int color, List<Map<String, Float>> pointList) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcDoodleActionTypeKey", 0);
            jsonObject.put("MtcDoodleSeqNoKey", 0);
            jsonObject.put("MtcDoodlePageIdKey", pageId);

            // MtcDoodleBrushKey
            JSONObject jsonBrush = new JSONObject();
            jsonBrush.put("MtcDoodleWidthKey", width);
            jsonBrush.put("MtcDoodleColorKey", color);
            jsonObject.put("MtcDoodleBrushKey", jsonBrush);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passing true records the stroke in the session so getActionsByParseSession can replay it
        // later.
        return createAction(doodleSession, jsonObject, true, pointList);
    }

    /**
     * Same layout as draw, but the brush holds only a width.
     */
    public static String createActionErase(long doodleSession, int pageId, float width, List<Map<String, Float>> pointList) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcDoodleActionTypeKey", 1);
            jsonObject.put("MtcDoodleSeqNoKey", 0);
            jsonObject.put("MtcDoodlePageIdKey", pageId);

            // MtcDoodleBrushKey
            JSONObject jsonBrush = new JSONObject();
            jsonBrush.put("MtcDoodleWidthKey", width);
            jsonObject.put("MtcDoodleBrushKey", jsonBrush);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return createAction(doodleSession, jsonObject, true, pointList);
    }

    public static String createActionClean(long doodleSession, int pageId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcDoodleActionTypeKey", 2);
            jsonObject.put("MtcDoodleSeqNoKey", 0);
            jsonObject.put("MtcDoodlePageIdKey", pageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Recorded with no points, so a replay reports the clean at its place in the sequence.
        return createAction(doodleSession, jsonObject, true, null);
    }

    public static String createActionSelectPage(long doodleSession, int pageId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcDoodleActionTypeKey", 4);
            jsonObject.put("MtcDoodleSeqNoKey", 0);
            jsonObject.put("MtcDoodlePageIdKey", pageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Not recorded here, so getLastPageId only finds page selections that came in through
        // receiveDoodleData.
        return createAction(doodleSession, jsonObject, false, null);
    }

    /**
     * The arrow's message goes in MtcDoodleContentKey alongside its points. Arrows are never added
     * to a session, whether created here or received.
     */
    public static String createActionArrow(long doodleSession, int pageId, List<Map<String, Float>> pointList, String arrowMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcDoodleActionTypeKey", 8);
            jsonObject.put("MtcDoodleSeqNoKey", 0);
            jsonObject.put("MtcDoodlePageIdKey", pageId);
            jsonObject.put("MtcDoodleContentKey", arrowMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return createAction(doodleSession, jsonObject, false, pointList);
    }

    /**
     * Creates a native action, sets its JSON attributes, appends each point, optionally stores it
     * in the session, prints it to a string, then frees the native action and returns that string.
     */
    private static String createAction(long doodleSession, JSONObject jsonObject, boolean isUseDoodleSession, List<Map<String, Float>> pointList) {
        long action = MtcDoodle.Mtc_DoodleCreateAction();
        MtcDoodle.Mtc_DoodleSetActionAttr(action, jsonObject.toString());

        if (pointList != null) {
            float x, y;
            for (Map<String, Float> value : pointList) {
                // Each map must hold both point_x and point_y; a missing key unboxes null and
                // throws NullPointerException.
                x = value.get("point_x");
                y = value.get("point_y");
                MtcDoodle.Mtc_DoodleAddActionPosition(action, x, y);
            }
        }

        // Recording needs both the flag and a real session handle; -1 means there is none.
        if (isUseDoodleSession && doodleSession != -1) {
            // 保存到doodle phase session里。
            MtcDoodle.Mtc_DoodleSessionAddAction(doodleSession, true, action);
        }

        // The string is taken before the native action is deleted, and only the string leaves this
        // method.
        String strAction = MtcDoodle.Mtc_DoodlePrintAction(action);
        MtcDoodle.Mtc_DoodleDeleteAction(action);
        return strAction;
    }

    /**
     * Parses one incoming action string and passes its fields to the matching parse method. Draw,
     * erase, clean and select-page are recorded in the session first when one exists. Start, stop
     * and arrow are reported without being recorded, and unknown types are ignored.
     */
    public static void receiveDoodleData(long doodleSession, String data){
        long action = 0;
        try {
            // Any failure in parsing or dispatch is caught below and only printed, so the caller
            // never sees an exception.
            action = MtcDoodle.Mtc_DoodleParseAction(data);
            String attr = MtcDoodle.Mtc_DoodleGetActionAttr(action);
            JSONObject jsonAction = (JSONObject) new JSONTokener(attr).nextValue();
            final int actionType = jsonAction.getInt("MtcDoodleActionTypeKey");
            switch (actionType) {
                // start
                case 5:
                    parseActionStart(jsonAction);
                    break;

                // stop
                case 6:
                    parseActionStop(jsonAction);
                    break;

                // draw
                case 0:
                    // The action is recorded before it is dispatched, so the session keeps it even
                    // if reading its brush or points then throws.
                    if (doodleSession != -1) {
                        // 保存到doodle phase session里。
                        MtcDoodle.Mtc_DoodleSessionAddAction(doodleSession, false, action);
                    }
                    parseActionDraw(action, jsonAction);
                    break;

                // erase
                case 1:
                    if (doodleSession != -1) {
                        // 保存到doodle phase session里。
                        MtcDoodle.Mtc_DoodleSessionAddAction(doodleSession, false, action);
                    }
                    parseActionErase(action, jsonAction);
                    break;

                // clean
                case 2:
                    if (doodleSession != -1) {
                        // 保存到doodle phase session里。
                        MtcDoodle.Mtc_DoodleSessionAddAction(doodleSession, false, action);
                    }
                    parseActionClean(jsonAction);
                    break;

                // select page
                case 4:
                    if (doodleSession != -1) {
                        // 保存到doodle phase session里。
                        MtcDoodle.Mtc_DoodleSessionAddAction(doodleSession, false, action);
                    }
                    parseActionSelectPage(jsonAction);
                    break;

                // arrow
                case 8:
                    parseActionArrow(action, jsonAction);
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Freed whether dispatch succeeded or not.
            MtcDoodle.Mtc_DoodleDeleteAction(action);
        }
    }

    private static void parseActionStart(JSONObject jsonAction) throws Exception {
        String content = jsonAction.getString("MtcDoodleContentKey");

        JusDocManager.getInstance().receiveActionStart(content);
    }

    private static void parseActionStop(JSONObject jsonAction) throws Exception {
        JusDocManager.getInstance().receiveActionStop();
    }

    /**
     * Rebuilds the point list from the native action in stored order and reports the stroke with
     * its page, width and color. The width is read as a double and narrowed to float.
     */
    private static void parseActionDraw(long action, JSONObject jsonAction) throws Exception {
        final List<Map<String, Float>> pointList = new ArrayList<>();
        final int pageId = jsonAction.getInt("MtcDoodlePageIdKey");

        JSONObject jsonBrush = jsonAction.getJSONObject("MtcDoodleBrushKey");
        float width = (float)jsonBrush.getDouble("MtcDoodleWidthKey");
        int color = jsonBrush.getInt("MtcDoodleColorKey");

        float x, y;
        // Example: an action with two positions yields a list of two maps, each holding point_x
        // and point_y, in the same order.
        final int count = MtcDoodle.Mtc_DoodleGetActionPositionCount(action);
        for (int i = 0; i < count; ++i) {
            x = MtcDoodle.Mtc_DoodleGetActionPositionX(action, i);
            y = MtcDoodle.Mtc_DoodleGetActionPositionY(action, i);
            Map<String, Float> value = new HashMap<>();
            value.put("point_x", x);
            value.put("point_y", y);
            pointList.add(value);
        }

        JusDocManager.getInstance().receiveActionDraw(pageId, width, color, pointList);
    }

    /**
     * Mirrors parseActionDraw but reads no color.
     */
    private static void parseActionErase(long action, JSONObject jsonAction) throws Exception {
        final List<Map<String, Float>> pointList = new ArrayList<>();
        final int pageId = jsonAction.getInt("MtcDoodlePageIdKey");

        JSONObject jsonBrush = jsonAction.getJSONObject("MtcDoodleBrushKey");
        float width = (float)jsonBrush.getDouble("MtcDoodleWidthKey");

        float x, y;
        final int count = MtcDoodle.Mtc_DoodleGetActionPositionCount(action);
        for (int i = 0; i < count; ++i) {
            x = MtcDoodle.Mtc_DoodleGetActionPositionX(action, i);
            y = MtcDoodle.Mtc_DoodleGetActionPositionY(action, i);
            Map<String, Float> value = new HashMap<>();
            value.put("point_x", x);
            value.put("point_y", y);
            pointList.add(value);
        }

        JusDocManager.getInstance().receiveActionErase(pageId, width, pointList);
    }

    private static void parseActionClean(JSONObject jsonAction) throws Exception {
        final int pageId = jsonAction.getInt("MtcDoodlePageIdKey");

        JusDocManager.getInstance().receiveActionClean(pageId);
    }

    private static void parseActionSelectPage(JSONObject jsonAction) throws JSONException {
        final int pageId = jsonAction.getInt("MtcDoodlePageIdKey");

        JusDocManager.getInstance().receiveActionSelectPage(pageId);
    }

    /**
     * Needs both a page id and content; unlike draw, it reads no brush.
     */
    private static void parseActionArrow(long action, JSONObject jsonAction) throws JSONException {
        final List<Map<String, Float>> pointList = new ArrayList<>();
        final int pageId = jsonAction.getInt("MtcDoodlePageIdKey");
        final String content = jsonAction.getString("MtcDoodleContentKey");

        float x, y;
        final int count = MtcDoodle.Mtc_DoodleGetActionPositionCount(action);
        for (int i = 0; i < count; ++i) {
            x = MtcDoodle.Mtc_DoodleGetActionPositionX(action, i);
            y = MtcDoodle.Mtc_DoodleGetActionPositionY(action, i);
            Map<String, Float> value = new HashMap<>();
            value.put("point_x", x);
            value.put("point_y", y);
            pointList.add(value);
        }

        JusDocManager.getInstance().receiveActionArrow(pageId, pointList, content);
    }
}
