// Stand-in for the meeting cloud's SDK (a plain stand-in that lets the project's code run),
// written from its callers in this project.
package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Doodle sessions and actions kept in memory under long handles (0 = none). An action is an
 * attribute string plus a list of positions; a session holds its own copies of the actions added
 * to it, so deleting an action after adding it leaves the session's copy alone.
 * Printed form: {"Attr": attributes (object, or the raw string if not JSON), "Positions": [[x, y], ...]}.
 */
public final class MtcDoodle {
    private static final Map<Long, Action> sActions = new HashMap<>();
    private static final Map<Long, List<Long>> sSessions = new HashMap<>();
    private static long sNextHandle = 1;

    private static class Action {
        String attr = "{}";
        final List<float[]> positions = new ArrayList<>();
    }

    private MtcDoodle() {
    }

    public static synchronized long Mtc_DoodleCreateSession() {
        long session = sNextHandle++;
        sSessions.put(session, new ArrayList<Long>());
        return session;
    }

    public static synchronized void Mtc_DoodleDeleteSession(long session) {
        List<Long> actions = sSessions.remove(session);
        if (actions != null) {
            for (Long action : actions) {
                sActions.remove(action);
            }
        }
    }

    public static synchronized int Mtc_DoodleSessionGetActionCount(long session) {
        List<Long> actions = sSessions.get(session);
        return actions == null ? 0 : actions.size();
    }

    /** The session's index-th action (oldest first), or 0. */
    public static synchronized long Mtc_DoodleSessionEnumAction(long session, int index) {
        List<Long> actions = sSessions.get(session);
        if (actions == null || index < 0 || index >= actions.size()) {
            return 0;
        }
        return actions.get(index);
    }

    /** Stores a copy of the action in the session; self tells whether it was made here. */
    public static synchronized int Mtc_DoodleSessionAddAction(long session, boolean self, long action) {
        List<Long> actions = sSessions.get(session);
        Action source = sActions.get(action);
        if (actions == null || source == null) {
            return -1;
        }
        Action copy = new Action();
        copy.attr = source.attr;
        for (float[] position : source.positions) {
            copy.positions.add(position.clone());
        }
        actions.add(add(copy));
        return 0;
    }

    public static synchronized long Mtc_DoodleCreateAction() {
        return add(new Action());
    }

    public static synchronized void Mtc_DoodleDeleteAction(long action) {
        sActions.remove(action);
    }

    public static synchronized int Mtc_DoodleSetActionAttr(long action, String attr) {
        Action a = sActions.get(action);
        if (a == null) {
            return -1;
        }
        a.attr = attr == null ? "" : attr;
        return 0;
    }

    /** The attribute string, or "" for an unknown action. */
    public static synchronized String Mtc_DoodleGetActionAttr(long action) {
        Action a = sActions.get(action);
        return a == null ? "" : a.attr;
    }

    public static synchronized int Mtc_DoodleAddActionPosition(long action, float x, float y) {
        Action a = sActions.get(action);
        if (a == null) {
            return -1;
        }
        a.positions.add(new float[]{x, y});
        return 0;
    }

    public static synchronized int Mtc_DoodleGetActionPositionCount(long action) {
        Action a = sActions.get(action);
        return a == null ? 0 : a.positions.size();
    }

    public static synchronized float Mtc_DoodleGetActionPositionX(long action, int index) {
        float[] position = position(action, index);
        return position == null ? 0f : position[0];
    }

    public static synchronized float Mtc_DoodleGetActionPositionY(long action, int index) {
        float[] position = position(action, index);
        return position == null ? 0f : position[1];
    }

    /** The action as a JSON string (see the class comment), or "" for an unknown action. */
    public static synchronized String Mtc_DoodlePrintAction(long action) {
        Action a = sActions.get(action);
        if (a == null) {
            return "";
        }
        try {
            JSONObject printed = new JSONObject();
            Object attr;
            try {
                attr = new JSONObject(a.attr);
            } catch (JSONException e) {
                attr = a.attr;
            }
            printed.put("Attr", attr);
            JSONArray positions = new JSONArray();
            for (float[] position : a.positions) {
                positions.put(new JSONArray().put((double) position[0]).put((double) position[1]));
            }
            printed.put("Positions", positions);
            return printed.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** A new action read from Mtc_DoodlePrintAction's form, or 0 if the text is not that form. */
    public static synchronized long Mtc_DoodleParseAction(String text) {
        if (text == null) {
            return 0;
        }
        try {
            JSONObject printed = new JSONObject(text);
            Action a = new Action();
            Object attr = printed.get("Attr");
            a.attr = attr.toString();
            JSONArray positions = printed.getJSONArray("Positions");
            for (int i = 0; i < positions.length(); i++) {
                JSONArray position = positions.getJSONArray(i);
                a.positions.add(new float[]{(float) position.getDouble(0), (float) position.getDouble(1)});
            }
            return add(a);
        } catch (JSONException e) {
            return 0;
        }
    }

    private static long add(Action action) {
        long handle = sNextHandle++;
        sActions.put(handle, action);
        return handle;
    }

    private static float[] position(long action, int index) {
        Action a = sActions.get(action);
        if (a == null || index < 0 || index >= a.positions.size()) {
            return null;
        }
        return a.positions.get(index);
    }
}
