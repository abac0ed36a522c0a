/*
 * Keeps one process-wide, ordered and bounded record of messages and notifies registered listeners
 * on each add. add appends to a LinkedList capped at MAX_SIZE, evicting the oldest message first.
 * It then passes each non-null listener the live list and the new message.
 */
package com.cyvabex.cloud.jusmeeting.impl;

import com.cyvabex.cloud.jusmeeting.impl.model.MessageBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Message Manager
 */

public class MessageManager {

    private static MessageManager ourInstance = new MessageManager();
    /**
     * The size is checked before appending, so with 10000 stored, the 10001st message evicts the
     * first and the size never exceeds 10000.
     */
    private static int MAX_SIZE = 10000;
    private List<OnMessageReceiveListener> onMessageReceiveListeners;
    private List<MessageBean> mMessageList;

    public static MessageManager getInstance() {
        return ourInstance;
    }

    private MessageManager() {
        mMessageList = new LinkedList<>();
    }

    public void add(MessageBean messageBean) {
        if (messageBean != null) {
            if (mMessageList.size() >= MAX_SIZE) {
                ((LinkedList<MessageBean>) mMessageList).removeFirst();
            }
            ((LinkedList<MessageBean>) mMessageList).addLast(messageBean);
            if (onMessageReceiveListeners != null) {
                // A copy, so a listener may register or remove listeners from its callback.
                for (OnMessageReceiveListener listener : new ArrayList<>(onMessageReceiveListeners)) {
                    if (listener != null) {
                        // Listeners receive the live list, not a copy.
                        listener.onMessageReceive(mMessageList, messageBean);
                    }
                }
            }
        }
    }

    public List<MessageBean> getMessageList(){
        // Returns the live list; changes made by callers alter the stored messages.
        return mMessageList;
    }

    public void clear(){
        // Removes only the messages; listeners stay registered.
        mMessageList.clear();
    }

    public void addOnMessageReceiveListener(OnMessageReceiveListener listener) {
        if (listener != null) {
            if (onMessageReceiveListeners == null) {
                // Created on the first registration; until then add notifies no one.
                onMessageReceiveListeners = new ArrayList<>(2);
            }
            onMessageReceiveListeners.add(listener);
        }
    }

    public boolean removeOnMessageReceiveListener(OnMessageReceiveListener listener) {
        if (listener != null && onMessageReceiveListeners != null) {
            // Removes only the first occurrence if the same listener was added twice.
            return onMessageReceiveListeners.remove(listener);
        } else {
            return false;
        }
    }

    public interface OnMessageReceiveListener {
        void onMessageReceive(List<MessageBean> list, MessageBean messageBean);
    }
}
