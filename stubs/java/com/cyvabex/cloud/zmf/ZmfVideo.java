// Stand-in for the meeting cloud's SDK (a plain stand-in that lets the project's code run),
// written from its callers in this project.
package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Video capture and render state. Renders are plain SurfaceViews that draw nothing; the state
 * kept is which captures are started and which ids are attached to which view.
 */
public final class ZmfVideo {
    private static final String CAPTURE_FRONT = "capture:front";
    private static final String CAPTURE_BACK = "capture:back";

    /** Started captures: id -> {width, height, fps}. */
    private static final Map<String, int[]> sCaptures = new LinkedHashMap<>();
    private static final Map<SurfaceView, Render> sRenders = new WeakHashMap<>();
    private static final List<Callback> sCallbacks = new CopyOnWriteArrayList<>();
    private static Handler sMain;

    /** Video events; captureDidStart follows each captureStart, posted on the main looper. */
    public interface Callback {
        void renderRequestAdd(String uri, int displaySurface);

        void renderRequestRemove(SurfaceView view, int displaySurface, String uri);

        void videoErrorOccurred(String uri);

        void renderDidStart(SurfaceView view, int displaySurface, String uri, int displayWidth, int displayHeight);

        void renderDidResize(SurfaceView view, int displaySurface, String uri, int displayWidth, int displayHeight);

        void renderDidReceive(SurfaceView view, int displaySurface, String uri, int displayWidth, int displayHeight);

        void captureDidStart(String capture, int displayWidth, int displayHeight, int fps, int orientation);

        void captureRequestStart(String capture, int displayWidth, int displayHeight, int fps);

        void captureRequestStop(String captureName);

        void captureRequestChange(String captureName, int displayWidth, int displayHeight, int fps);
    }

    private static class Render {
        boolean started;
        int rotation;
        /** Attached ids -> render option (0 normal, 1 screen). */
        final Map<String, Integer> ids = new LinkedHashMap<>();
    }

    private ZmfVideo() {
    }

    public static String CaptureFront() {
        return CAPTURE_FRONT;
    }

    public static String CaptureBack() {
        return CAPTURE_BACK;
    }

    public static synchronized SurfaceView renderNew(Context context) {
        SurfaceView view = new SurfaceView(context);
        sRenders.put(view, new Render());
        return view;
    }

    public static synchronized void renderStart(SurfaceView view) {
        Render render = render(view);
        if (render != null) {
            render.started = true;
        }
    }

    public static synchronized void renderStop(SurfaceView view) {
        Render render = render(view);
        if (render != null) {
            render.started = false;
        }
    }

    /** Attaches a capture id or a user uri to the view; option 0 normal, 1 screen share. */
    public static synchronized void renderAdd(SurfaceView view, String id, int zOrder, int option) {
        Render render = render(view);
        if (render != null && id != null) {
            render.ids.put(id, option);
        }
    }

    public static synchronized void renderRemoveAll(SurfaceView view) {
        Render render = render(view);
        if (render != null) {
            render.ids.clear();
        }
    }

    public static synchronized void renderRotate(SurfaceView view, int rotation) {
        Render render = render(view);
        if (render != null) {
            render.rotation = rotation;
        }
    }

    /** Starts a capture; every callback then gets captureDidStart(id, width, height, fps, 0). */
    public static void captureStart(final String id, final int width, final int height, final int fps) {
        if (id == null) {
            return;
        }
        synchronized (ZmfVideo.class) {
            sCaptures.put(id, new int[]{width, height, fps});
            if (sMain == null) {
                sMain = new Handler(Looper.getMainLooper());
            }
        }
        sMain.post(new Runnable() {
            @Override
            public void run() {
                synchronized (ZmfVideo.class) {
                    if (!sCaptures.containsKey(id)) {
                        return;
                    }
                }
                for (Callback callback : sCallbacks) {
                    callback.captureDidStart(id, width, height, fps, 0);
                }
            }
        });
    }

    public static synchronized void captureStopAll() {
        sCaptures.clear();
    }

    /** Ids of the captures started and not stopped since. */
    public static synchronized Set<String> captures() {
        return new LinkedHashSet<>(sCaptures.keySet());
    }

    /** Ids attached to the view, each with its render option (0 normal, 1 screen share). */
    public static synchronized Map<String, Integer> renderIds(SurfaceView view) {
        Render render = render(view);
        return render == null ? new LinkedHashMap<String, Integer>() : new LinkedHashMap<>(render.ids);
    }

    public static void addCallback(Callback callback) {
        if (callback != null && !sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
        }
    }

    public static void removeCallback(Callback callback) {
        sCallbacks.remove(callback);
    }

    /** The view's render state, made on first use for a view renderNew did not hand out. */
    private static Render render(SurfaceView view) {
        if (view == null) {
            return null;
        }
        Render render = sRenders.get(view);
        if (render == null) {
            render = new Render();
            sRenders.put(view, render);
        }
        return render;
    }
}
