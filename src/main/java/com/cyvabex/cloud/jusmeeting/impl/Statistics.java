/*
 * A FrameLayout overlay that shows meeting statistics under four tabs (participants, network,
 * transport, configuration) and refreshes the selected tab about once a second. The three-argument
 * constructor builds a row of four equally weighted header labels above a scrolling monospace text
 * view. Clicking a header renders that tab and stores its type in m_MsgType; clicking the text
 * body hides the panel. showStat starts a loop in which run sends a message carrying the text view
 * and the current type to a shared static handler, which rebuilds the text through the static
 * getters, and run then reposts itself while the panel is shown. The getters read the session id,
 * actor list and fallback text from static fields that the three-argument constructor overwrites,
 * so every instance shares the values from the latest such construction.
 */
package com.cyvabex.cloud.jusmeeting.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvonor.funclassroom.R;
import com.cyvabex.cloud.jusmeeting.JusMeetingDelegate;
import com.cyvabex.cloud.jusmeeting.MeetingActor;
import com.cyvabex.cloud.lemon.MtcMdm;

import java.util.ArrayList;

public class Statistics extends FrameLayout implements View.OnClickListener, Runnable {

        /**
         * Builds no child views and sets no shared state; only the three-argument constructor
         * creates the panel layout.
         */
        public Statistics(Context context) {
            super(context);
        }

        /**
         * Session id passed to every statistics query. It is static, so the most recently
         * constructed panel decides it for all panels.
         */
        static int sSessionId = 0;
        /**
         * The constructor stores the caller's list reference here, not a copy, so actors added or
         * removed later show up at the next refresh.
         */
        private static ArrayList<MeetingActor> mActorsArray;
        private static String mStrNotRunning;

        private static final int DELAY_MS = 1000;
        private static final int COLOR_HEAD_BACKGROUND = Color.argb(128, 153, 153, 153);
        private static final int COLOR_HEAD_SELECTED_BACKGROUND = Color.argb(128, 204, 204, 204);
        private static final int COLOR_MAIN_BACKGROUND = 0x80FFFFFF;

        private static final int STAT_MSG_TYPE_ACTOR = 1;
        private static final int STAT_MSG_TYPE_NETWORK = 2;
        private static final int STAT_MSG_TYPE_MPT = 3;
        private static final int STAT_MSG_TYPE_CONFIG = 4;

        private static boolean _mptFreezeSwitch = false;

        private LinearLayout m_StatMain;
        private TextView m_StatHeadActor;
        private TextView m_StatHeadNetwork;
        private TextView m_StatHeadMPT;
        private TextView m_StatHeadConfig;
        private TextView m_StatText;

        /**
         * Shared by all panels. Each message names the getter in what and carries the target
         * TextView in obj, so the text is rebuilt inside the handler's callback rather than in
         * run. Unknown types leave the text unchanged.
         */
        private static Handler sHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TextView tv = (TextView) msg.obj;
                switch (msg.what) {
                    case STAT_MSG_TYPE_ACTOR:
                        tv.setText(getActorStat());
                        break;
                    case STAT_MSG_TYPE_NETWORK:
                        tv.setText(getNetworkStat());
                        break;
                    case STAT_MSG_TYPE_MPT:
                        tv.setText(getMPTStat());
                        break;
                    case STAT_MSG_TYPE_CONFIG:
                        tv.setText(getConfigStat());
                        break;
                    default:
                        break;
                }
            }
        };
        private static String[] sServerArray;

        /**
         * run reads this after each tick to decide whether to post itself again, so clearing it
         * ends the refresh loop.
         */
        private boolean m_IsShow = false;

        private boolean m_mptSetting = false;

        /**
         * Tab that the next run asks the handler to refresh. It is set by the showStat* methods
         * and starts on the actor tab.
         */
        private int m_MsgType = STAT_MSG_TYPE_ACTOR;

        public Statistics(Context context, int sessionId, ArrayList<MeetingActor> mActorsArray) {
            super(context);
            sSessionId = sessionId;
            this.mActorsArray = mActorsArray;
            // Loaded from resources only on the first construction and then reused by later
            // panels.
            if (sServerArray == null) {
                sServerArray = getResources().getStringArray(R.array.jsm_server_array);
            }

            // Converts dp to pixels, with +0.5 rounding to the nearest pixel. For example, at
            // density 1.5 the 23 dp margin gives (int)(34.5 + 0.5) = 35 px.
            float scale = getResources().getDisplayMetrics().density;

            m_StatMain = new LinearLayout(context);
            m_StatMain.setOrientation(LinearLayout.VERTICAL);
            m_StatMain.setBackgroundColor(COLOR_MAIN_BACKGROUND);

            int px = (int) (23 * scale + 0.5f);
            // The panel fills its parent except for a 23 dp strip kept clear at the top by the
            // margin below.
            FrameLayout.LayoutParams framelayoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
            framelayoutParams.topMargin = px;

            m_StatHeadActor = new TextView(context);
            m_StatHeadActor.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_StatHeadActor.setGravity(Gravity.CENTER);
            m_StatHeadActor.setText("Actor");
            m_StatHeadActor.setTextColor(Color.BLACK);
            m_StatHeadActor.setTextSize(16);

            m_StatHeadNetwork = new TextView(context);
            m_StatHeadNetwork.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_StatHeadNetwork.setGravity(Gravity.CENTER);
            m_StatHeadNetwork.setText("NET");
            m_StatHeadNetwork.setTextColor(Color.BLACK);
            m_StatHeadNetwork.setTextSize(16);

            m_StatHeadMPT = new TextView(context);
            m_StatHeadMPT.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_StatHeadMPT.setGravity(Gravity.CENTER);
            m_StatHeadMPT.setText("NAT");
            m_StatHeadMPT.setTextColor(Color.BLACK);
            m_StatHeadMPT.setTextSize(16);

            m_StatHeadConfig = new TextView(context);
            m_StatHeadConfig.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_StatHeadConfig.setGravity(Gravity.CENTER);
            m_StatHeadConfig.setText("CONF");
            m_StatHeadConfig.setTextColor(Color.BLACK);
            m_StatHeadConfig.setTextSize(16);

            LinearLayout ll_stat_head = new LinearLayout(context);
            ll_stat_head.setOrientation(LinearLayout.HORIZONTAL);
            ll_stat_head.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            // One LayoutParams is shared by all four headers. Width 0 with weight 1 splits the row
            // width equally among them, and the height is 30 dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, (int) (30 * scale + 0.5));
            params.weight = 1;
            ll_stat_head.addView(m_StatHeadActor, params);
            ll_stat_head.addView(m_StatHeadNetwork, params);
            ll_stat_head.addView(m_StatHeadMPT, params);
            ll_stat_head.addView(m_StatHeadConfig, params);
            LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            m_StatMain.addView(ll_stat_head, headParams);

            m_StatText = new TextView(context);
            m_StatText.setTextColor(Color.BLACK);
            m_StatText.setTextSize(14);
            m_StatText.setTypeface(Typeface.MONOSPACE);
            ScrollView sv_stat = new ScrollView(context);
            px = (int) (5 * scale + 0.5f);
            sv_stat.setPadding(px, px, px, px);
            sv_stat.addView(m_StatText);
            LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            m_StatMain.addView(sv_stat, scrollParams);

            addView(m_StatMain, framelayoutParams);

            // Stretches the text view to at least the scroll area's height, so a tap on empty
            // space below short text still reaches m_StatText's listener.
            sv_stat.setFillViewport(true);

            // add listeners
            m_StatText.setOnClickListener(this);
            // The headers switch tabs. The text body's listener, set just above, routes a tap on
            // the statistics to onClick's final branch, which hides the panel.
            m_StatHeadActor.setOnClickListener(this);
            m_StatHeadNetwork.setOnClickListener(this);
            m_StatHeadMPT.setOnClickListener(this);
            m_StatHeadConfig.setOnClickListener(this);

            // ignore sound effects
            ll_stat_head.setSoundEffectsEnabled(false);
            sv_stat.setSoundEffectsEnabled(false);
            m_StatMain.setSoundEffectsEnabled(false);
            m_StatText.setSoundEffectsEnabled(false);
            m_StatHeadActor.setSoundEffectsEnabled(false);
            m_StatHeadNetwork.setSoundEffectsEnabled(false);
            m_StatHeadMPT.setSoundEffectsEnabled(false);
            m_StatHeadConfig.setSoundEffectsEnabled(false);

            // Fallback shown by the network tab when its query returns null or an empty string.
            mStrNotRunning = context.getResources().getString(R.string.jsm_not_running);
        }

        /**
         * Renders the actor tab at once and schedules the first refresh one second later. Every
         * call therefore resets the selection to the actor tab.
         */
        public void showStat() {
            if (m_StatMain.getVisibility() != View.VISIBLE) {
                m_StatMain.setVisibility(View.VISIBLE);
            }
            if (sHandler != null) {
                sHandler.postDelayed(this, DELAY_MS);
            }
            showStatActor();
            m_IsShow = true;
        }

        /**
         * removeCallbacks drops any queued run of this instance, and the cleared flag stops a run
         * already executing from posting again. A message already sent to the handler still
         * updates the text one last time.
         */
        public void hideStat() {
            if (m_StatMain.getVisibility() != View.GONE) {
                m_StatMain.setVisibility(View.GONE);
            }
            if (sHandler != null) {
                sHandler.removeCallbacks(this);
            }
            m_IsShow = false;
        }
        public boolean isShow() {
            return m_IsShow;
        }
        /**
         * Each showStat* method sets the text immediately, highlights only its own header, and
         * records its type so later refreshes keep the same tab.
         */
        private void showStatActor() {
            m_StatText.setText(getActorStat());
            m_StatHeadActor.setBackgroundColor(COLOR_HEAD_SELECTED_BACKGROUND);
            m_StatHeadNetwork.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_StatHeadMPT.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_StatHeadConfig.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_MsgType = STAT_MSG_TYPE_ACTOR;
        }

        private void showStatNetwork() {
            m_StatText.setText(getNetworkStat());
            m_StatHeadActor.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_StatHeadNetwork.setBackgroundColor(COLOR_HEAD_SELECTED_BACKGROUND);
            m_StatHeadMPT.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_StatHeadConfig.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_MsgType = STAT_MSG_TYPE_NETWORK;
        }

        private void showStatMpt() {
            m_StatText.setText(getMPTStat());
            m_StatHeadActor.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_StatHeadNetwork.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_StatHeadMPT.setBackgroundColor(COLOR_HEAD_SELECTED_BACKGROUND);
            m_StatHeadConfig.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_MsgType = STAT_MSG_TYPE_MPT;
        }

        private void showStatConfig() {
            m_StatText.setText(getConfigStat());
            m_StatHeadActor.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_StatHeadNetwork.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_StatHeadMPT.setBackgroundColor(COLOR_HEAD_BACKGROUND);
            m_StatHeadConfig.setBackgroundColor(COLOR_HEAD_SELECTED_BACKGROUND);
            m_MsgType = STAT_MSG_TYPE_CONFIG;
        }

        /**
         * Views are matched against the four headers. Any other registered view, which here is
         * only m_StatText, hides the panel.
         */
        public void onClick(View v) {
            if (v.equals(m_StatHeadActor)) {
                showStatActor();
            } else if (v.equals(m_StatHeadNetwork)) {
                showStatNetwork();
            } else if (v.equals(m_StatHeadMPT)) {
                showStatMpt();
            } else if (v.equals(m_StatHeadConfig)) {
                showStatConfig();
            } else {
                hideStat();
            }
        }

    /**
     * Runs one participant query per actor, keyed by its user URI. For two actors the result is
     * "uriA\nstatsA\nuriB\nstatsB\n". An empty list gives "", and a null result is appended as the
     * text "null" by string concatenation.
     */
    private static String getActorStat() {
        String sAll = "";
        for (int i = 0; i < mActorsArray.size(); i++) {
            String uri = mActorsArray.get(i).getUserUri();
            String s = JusMeetingDelegate.getInstance()
                    .getMeetingService()
                    .statistics(sSessionId,
                            "MtcConfStsParticipant",
                            uri);
            sAll += uri + "\n" + s + "\n";
        }

        return sAll;
    }
    /**
     * Only this tab substitutes the not-running text when the query result is empty.
     */
    private static String getNetworkStat() {
        String s = JusMeetingDelegate.getInstance().getMeetingService().statistics(sSessionId, "MtcConfStsNetwork", null);
        if (TextUtils.isEmpty(s)) {
            s = mStrNotRunning;
        }
        return s;
    }
    /**
     * Returned as is, with no fallback, so a null result is passed straight to setText.
     */
    private static String getMPTStat() {
        return JusMeetingDelegate.getInstance().getMeetingService().statistics(sSessionId, "MtcConfStsTransport", null);
    }
    /**
     * Puts a tab-separated device block (audio mode, input and output devices, OS echo and gain
     * settings, Mmp version) before the session's configuration statistics. It is public and
     * static, but it still depends on sSessionId being set by a constructor.
     */
    public static String getConfigStat() {
        StringBuilder buff = new StringBuilder();
        buff.append("MDM:\n");
        buff.append("\tMode:\t").append(getAudioManagerModeString()).append("\n");
        buff.append("\tInput:\t").append(com.cyvabex.cloud.lemon.MtcMdm.Mtc_MdmGetAndroidAudioInputDevice()).append("\n");
        buff.append("\tOutput:\t").append(com.cyvabex.cloud.lemon.MtcMdm.Mtc_MdmGetAndroidAudioOutputDevice()).append("\n");
        buff.append("\tOS Aec:\t").append(com.cyvabex.cloud.lemon.MtcMdm.Mtc_MdmGetOsAec()).append("\n");
        buff.append("\tOS Agc:\t").append(com.cyvabex.cloud.lemon.MtcMdm.Mtc_MdmGetOsAgc()).append("\n");
        buff.append("\tMmp:\t").append(com.cyvabex.cloud.lemon.MtcMdm.Mtc_MdmGetMmpVersion()).append("\n");
        String sMDM = buff.toString();

        String s = JusMeetingDelegate.getInstance().getMeetingService().statistics(sSessionId, "MtcConfStsConfig", null);
        s = sMDM + s;
        return s;
    }
    /**
     * Maps the audio mode value to its AudioManager constant name. Any value not listed keeps the
     * "MODE_UNKNOWN" default.
     */
    private static String getAudioManagerModeString() {
        String modeString = "MODE_UNKNOWN";
        switch (MtcMdm.Mtc_MdmGetAndroidAudioMode()) {
            case AudioManager.MODE_CURRENT:
                modeString = "MODE_CURRENT";
                break;
            case AudioManager.MODE_INVALID:
                modeString = "MODE_INVALID";
                break;
            case AudioManager.MODE_NORMAL:
                modeString = "MODE_NORMAL";
                break;
            case AudioManager.MODE_RINGTONE:
                modeString = "MODE_RINGTONE";
                break;
            case AudioManager.MODE_IN_CALL:
                modeString = "MODE_IN_CALL";
                break;
            case AudioManager.MODE_IN_COMMUNICATION:
                modeString = "MODE_IN_COMMUNICATION";
                break;
            default:
                break;
        }
        return modeString;
    }

    /**
     * Executed through sHandler each second. It sends the refresh message first and then reposts
     * itself only while the panel is shown, so hideStat ends the chain.
     */
    public void run() {
        Message msg = new Message();
        msg.what = m_MsgType;
        msg.obj = m_StatText;
        sHandler.sendMessage(msg);
        if (isShow())
            sHandler.postDelayed(this, DELAY_MS);
    }
}
