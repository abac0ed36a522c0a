/*
 * Posts messages to a main-thread Handler that reaches the callback only through a WeakReference.
 * The wrapper also holds the callback strongly, so delivery continues while the WeakHandler itself
 * is reachable. Queued messages point only at the inner handler, so they do not keep the callback
 * alive once the owner is gone.
 */
package com.welvonor.funclassroom.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 内部 Handler 只弱引用回调，回调由持有 WeakHandler 的对象保留
 */
public class WeakHandler {
    private final Handler.Callback callback;
    private final Handler handler;

    public WeakHandler(Handler.Callback callback) {
        // This strong field is what keeps the callback alive; the weak reference clears only after
        // the WeakHandler is unreachable too.
        this.callback = callback;
        handler = new WeakCallbackHandler(new WeakReference<>(callback));
    }

    public boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    private static class WeakCallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> callback;

        WeakCallbackHandler(WeakReference<Handler.Callback> callback) {
            // The handler is bound to the main looper, so callbacks run on the UI thread whichever
            // thread sends the message.
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback cb = callback.get();
            // A null here means the callback was collected, and the message is dropped without
            // notice.
            if (cb != null) {
                cb.handleMessage(msg);
            }
        }
    }
}
