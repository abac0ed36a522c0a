/*
 * Shows the meeting chat kept by the MessageManager singleton in a ListView and sends typed text
 * through an IJusMeetingService. The service interface does not come from the binder directly.
 * Once JusMeetingService is bound, the activity sends it a message whose replyTo is MyHandler, and
 * the obj in the reply goes to setIJusMeetingService, which enables sending. New messages arrive
 * through onMessageReceive, a MEETING_END broadcast closes the screen, and onDestroy undoes what
 * initData registers.
 */
package com.cyvabex.cloud.jusmeeting.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.welvonor.funclassroom.R;
import com.cyvabex.cloud.jusmeeting.impl.MessageManager;
import com.cyvabex.cloud.jusmeeting.impl.model.MessageBean;
import com.cyvabex.cloud.jusmeeting.impl.view.MessageBar;
import com.cyvabex.cloud.jusmeeting.interfaces.IJusMeetingService;
import com.cyvabex.cloud.jusmeeting.service.JusMeetingService;
import com.cyvabex.cloud.jusmeeting.ui.adapter.MeetingMessageAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class MeetingChatActivity extends Activity implements View.OnClickListener, MessageManager.OnMessageReceiveListener {
    private static final String TAG = MeetingChatActivity.class.getSimpleName();

    //是否需要log
    private static final boolean IS_DEBUG = true;

    private EditText mEditText;
    private View mSendIv;
    private MeetingMessageAdapter mMsgAdapter;
    private ListView mMsgLv;
    private static final int SERVICE_INTERFACE = 0;
    /**
     * Static, so it is shared by every instance; it is set true in initData and false in
     * onDestroy.
     */
    public static boolean ACTIVITY_ALIVE = false;
    private IJusMeetingService mIJusMeetingService;
    private MyHandler mHandler;
    private ServiceConnection mServiceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (IS_DEBUG) {
            log("onCreate");
        }
        setContentView(R.layout.activity_meeting_chat);
        // initViews must run first because initData uses mMsgLv and mEditText.
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (IS_DEBUG) {
            log("onDestroy");
        }
        ACTIVITY_ALIVE = false;
        // Each line undoes a registration made in initData: the message listener, the
        // end-of-meeting receiver and the service binding.
        MessageManager.getInstance().removeOnMessageReceiveListener(this);
        unregisterReceiver(mMeetingEndReceiver);
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    private void initData() {
        // The list stays hidden for 800 ms, is then moved to the position equal to the message
        // count (one past the last index), and only then shown.
        mMsgLv.setVisibility(View.INVISIBLE);
        mEditText.clearFocus();
        ACTIVITY_ALIVE = true;
        MessageManager messageManager = MessageManager.getInstance();
        mMsgAdapter = new MeetingMessageAdapter(this, messageManager.getMessageList(), R.layout.item_meeting_chat_me, R.layout.item_meeting_chat_other, R.layout.item_meeting_chat_teacher);
        mMsgLv.setAdapter(mMsgAdapter);
        mMsgLv.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMsgLv.setSelection(MessageManager.getInstance().getMessageList().size());
                mMsgLv.setVisibility(View.VISIBLE);
            }
        }, 800);

        messageManager.addOnMessageReceiveListener(this);

        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the binder in a Messenger and sends what = SERVICE_INTERFACE with replyTo
                // set to mHandler, so the service can answer with its interface object. A
                // RemoteException is only printed, and the send button then stays disabled.
                Messenger serviceMessenger = new Messenger(service);
                Message msg = Message.obtain(null, SERVICE_INTERFACE);
                msg.arg1 = SERVICE_INTERFACE;//数据类型
                msg.replyTo = new Messenger(mHandler);
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // While the field is null, sendMessage stops passing text to the service.
                mIJusMeetingService = null;
            }
        };

        Intent serviceIntent = new Intent(this, JusMeetingService.class);
        bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);

        // Assigned after bindService is called, but still before onServiceConnected runs, because
        // connection callbacks are delivered on the main thread after onCreate returns.
        mHandler = new MyHandler(this);

        registerReceiver(mMeetingEndReceiver, new IntentFilter("com.cyvabex.cloud.jusmeeting.service.MEETING_END"));
    }

    private void initViews() {
        mMsgLv = (ListView) findViewById(R.id.lv_msg_list);
        mEditText = (EditText) findViewById(R.id.edt_msg);
        mSendIv = findViewById(R.id.iv_send);
        mSendIv.setOnClickListener(this);
        // Disabled until setIJusMeetingService supplies the service, so a tap cannot reach
        // sendMessage before then.
        mSendIv.setEnabled(false);

        findViewById(R.id.iv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMsgLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInput(MeetingChatActivity.this, mEditText);
                // Returning false lets the list handle the touch as usual, so scrolling still
                // works while the keyboard hides.
                return false;
            }
        });
    }

    /**
     * Static and returns early on a null argument; HIDE_NOT_ALWAYS hides the keyboard unless it
     * was shown with SHOW_FORCED.
     */
    public static void hideInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_send:
                sendMessage();
                break;
        }
    }

    /**
     * Empty text shows a centred toast. Otherwise the text is sent and the field cleared only when
     * the service is known; without the service the text stays in place.
     */
    private void sendMessage() {
        String text = mEditText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            MessageBar.showMessageBar(this, R.string.jsm_meeting_chat_message_null, Gravity.CENTER);
        } else {
            if (mIJusMeetingService != null) {
                mIJusMeetingService.sendText(text);
                mEditText.setText("");
            }
        }
    }

    private BroadcastReceiver mMeetingEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onMessageReceive(List<MessageBean> messageList, MessageBean message) {
        mMsgAdapter.notifyDataSetChanged();
        mMsgLv.setSelection(messageList.size());
    }

    /**
     * Called from MyHandler when the service reply arrives. Besides storing the interface, it
     * refreshes the list, which may have gained messages during binding, and enables sending.
     */
    public void setIJusMeetingService(IJusMeetingService iJusMeetingService) {
        if (IS_DEBUG) {
            log("setIJusMeetingService");
        }
        mIJusMeetingService = iJusMeetingService;
        mMsgAdapter.notifyDataSetChanged();
        mMsgLv.setSelection(MessageManager.getInstance().getMessageList().size());
        mSendIv.setEnabled(true);
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a finished
     * activity reachable.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MeetingChatActivity> mWeakRef;

        MyHandler(MeetingChatActivity meetingChatActivity) {
            this.mWeakRef = new WeakReference<>(meetingChatActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SERVICE_INTERFACE:
                    Object object = msg.obj;
                    // Accepts the reply only when its obj is an IJusMeetingService; any other
                    // payload is dropped.
                    if (object instanceof IJusMeetingService) {
                        mWeakRef.get().setIJusMeetingService((IJusMeetingService) object);
                    }
                    break;
            }
        }
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
