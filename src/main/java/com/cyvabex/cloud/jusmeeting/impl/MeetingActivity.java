/*
 * Runs a video meeting screen: a large surface for the focused participant, a strip of participant
 * tiles, menus, a chat badge, and an optional shared-document whiteboard that takes the large
 * surface's place. onCreate builds the views, starts the meeting service when the delegate is
 * idle, and then binds to it. A SERVICE_INTERFACE message on MeetingHandler delivers the service
 * object and runs initJusMeetingService. The service then drives the UI through the IJusMeetingUi
 * callbacks, whose positions index both ActorManager's actor list and the children of
 * mActorListLl, so the two must stay in the same order. Whiteboard gestures become normalized
 * points sent through JusDocManager, whose callback draws the peers' actions.
 */
package com.cyvabex.cloud.jusmeeting.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.tools.BroadCastReceiverUtil;
import com.welvonor.funclassroom.tools.LogUtils;
import com.welvonor.funclassroom.view.SimpleDialog;
import com.cyvabex.cloud.jusdoc.JusDocManager;
import com.cyvabex.cloud.jusdoc.JusDocModel;
import com.cyvabex.cloud.jusdoc.JusDocPaint;
import com.cyvabex.cloud.jusdoc.JusDocThumbAdapter;
import com.cyvabex.cloud.jusdoc.JusDocView;
import com.cyvabex.cloud.jusmeeting.JusMeetingDelegate;
import com.cyvabex.cloud.jusmeeting.MeetingActor;
import com.cyvabex.cloud.jusmeeting.impl.model.MeetingBean;
import com.cyvabex.cloud.jusmeeting.impl.model.MessageBean;
import com.cyvabex.cloud.jusmeeting.impl.view.MessageBar;
import com.cyvabex.cloud.jusmeeting.interfaces.IJusMeetingService;
import com.cyvabex.cloud.jusmeeting.interfaces.IJusMeetingUi;
import com.cyvabex.cloud.jusmeeting.service.JusMeetingService;
import com.cyvabex.cloud.jusmeeting.ui.activity.MeetingChatActivity;
import com.cyvabex.cloud.jusmeeting.ui.adapter.MeetingMessageAdapter;
import com.cyvabex.cloud.jusmeeting.ui.config.CustomerConfig;
import com.cyvabex.cloud.jusmeeting.ui.config.ICustomer;
import com.cyvabex.cloud.jusmeeting.ui.interfaces.MeetingUiListener;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the click and check listener for its own controls, as the IJusMeetingUi the service
 * calls back into, and as a message listener whose only job is to light the chat red dot.
 */
public class MeetingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        IJusMeetingUi, MessageManager.OnMessageReceiveListener {

    /**
     * Registered in prepareService and removed in onDestroy. Only captureDidStart does anything.
     */
    private ZmfVideo.Callback mZmfVideoCallback = new ZmfVideo.Callback() {
        public void renderRequestAdd(String uri, int displaySurface) {
        }
        public void renderRequestRemove(SurfaceView view, int displaySurface, String uri) {
        }
        public void videoErrorOccurred(String uri) {
        }
        public void renderDidStart(SurfaceView view, int displaySurface, String uri, int displayWidth, int displayHeight) {
        }
        public void renderDidResize(SurfaceView view, int displaySurface, String uri, int displayWidth, int displayHeight) {
        }
        public void renderDidReceive(SurfaceView view, int displaySurface, String uri, int displayWidth, int displayHeight) {
        }
        // Re-enables the camera-switch button that initViewsData and onCameraSwitch disable, so
        // another switch cannot start until the capture is running again.
        public void captureDidStart(String capture, int displayWidth, int displayHeight, int fps, int orientation) {
            mCameraSwitchIv.setEnabled(true);
        }
        public void captureRequestStart(String capture, int displayWidth, int displayHeight, int fps) {
        }
        public void captureRequestStop(String captureName) {
        }
        public void captureRequestChange(String captureName, int displayWidth, int displayHeight, int fps) {
        }
    };

    /**
     * Handler message id posted by hideMenuDelayed. It shares the what-space of MeetingHandler
     * with SERVICE_INTERFACE (0), CHECK_TIME_OUT (1) and CAMERA_CHANGE (3), so the four values
     * must stay distinct.
     */
    private static final int MENU_HIDE = 2;

    /**
     * Intent extra keys: joinMeeting and createMeeting write them, and
     * startOrBindJusMeetingService reads them back when it starts the service.
     */
    private static final String DATA_MEETING_BEAN = "DATA_MEETING_BEAN";
    private static final String DATA_INVITING_ACTOR_URIS = "DATA_INVITING_ACTOR_URIS";
    /** true:create meeting , false:join meeting */
    private static final String DATA_IS_CREATE_MEETING = "DATA_IS_CREATE_MEETING";
    private static final String DATA_CAPTURE_ID = "DATA_CAPTURE_ID";
    /**
     * Values stored in mCurrDialogType, which tells the shared alert's OK button what to do. The
     * chairman-alone string also serves as a boolean extra key in tryShowAlertDialog.
     */
    public static final String DIALOG_TYPE_NONE = "DIALOG_TYPE_NONE";
    public static final String DIALOG_TYPE_MEETING_CHAIRMAN_ALONE = "DIALOG_TYPE_MEETING_CHAIRMAN_ALONE";
    public static final String DIALOG_TYPE_MEETING_CREATE_OK = "DIALOG_TYPE_MEETING_CREATE_OK";
    private static final String TAG = "MeetingActivity";
    private RelativeLayout mRootView;
    private ImageView mHangupIv;
    private CheckBox mFullScreenIv;
    private View mCameraSwitchIv;
    private CheckBox mCameraChk;
    private CheckBox mMicChk;
    private View mMessageIv;
    private ImageView mImgRedPoint;
    private CheckBox mMuteChk;
    private View mAddIv;
    private View mAddSeparateIv;
    private View mScreenShareIv;
    private View mVideoIv;
    private LinearLayout mActorListLl;
    private SurfaceView mLargeSurfaceView;
    private TextView mMeetingNumberTxt;
    private Resources mResources;
    private Bundle mSavedInstanceState;
    private OrientationEventListener mOrientationListener;
    private MeetingHandler mMeetingHandler;
    private JusMeetingDelegate mJusMeetingDelegate;
    /**  portrait or landscape */
    private int mCurrentOrientation;
    // 0 or 180 or 90 or 270
    private int mCurrentRotation;
    /**
     * Singleton holding the ordered actor list. Its indexes must match the child order of
     * mActorListLl, because the callbacks use one position for both.
     */
    private ActorManager mActorManager;
    private ServiceConnection mServiceConnection;
    private AlertDialog mAlertDialog;
    /**
     * Read by the OK listener when it is clicked, not when the dialog is built, so the latest
     * showAlertDialog call decides the action.
     */
    private String mCurrDialogType;
    private CheckBox mLiveChk;
    private View mLargeScreenMenuLl;
    private View mGlobalMenuLl;
    private HorizontalScrollView mActorListHsl;
    private RelativeLayout mLargeScreenContainerParent;
    private FrameLayout mLargeScreenContainer;
    private IJusMeetingService mIJusMeetingService;
    /**
     * Set only by onFullScreenChanged. While it is false, showActorViews and hideActorViews return
     * at once, so the tile strip can be hidden only in full screen.
     */
    private boolean mIsFullScreen;
    private LayoutInflater mLayoutInflater;
    private ListView mMsgLv;
    private View mMsgLvBg;
    private MeetingMessageAdapter mMsgAdapter;
    private Statistics mStatistics;
    private MessageManager.OnMessageReceiveListener mMessageReceiveListener;
    private View mViewNeterror;
    private ViewGroup mViewMain;
    private ViewGroup mViewTool;
    private TextView mTextViewDocCount;
    private List<ViewGroup> mListArrows;
    /**
     * Thumbnail paths of the shared document, filled from JusDocModel in initData. Their count is
     * the page total in the counter text and the upper bound in getItemIndex.
     */
    private List<String> mListThumbsPath;
    private JusDocThumbAdapter mGalleryAdapter;
    /**
     * One JusDocView per page, built in initDocViews. The document callbacks index it directly by
     * page id.
     */
    private List<JusDocView> mViewList;
    private JusDocPaint mRecvBrush;
    private JusDocPaint mRecvErase;
    private Path mRecvPath;
    private int mClickItemIndex;
    private ViewPager mViewPagerGallery;
    private ViewPager mViewPager;
    private ViewGroup mContainerGallery;
    private DocPagerAdapter mAdapter;
    private JusDocPaint mErase;
    /**
     * Page the whiteboard is working on. It starts from the manager's last page or the saved
     * config, and touch-down and onArrow refresh it from the main pager.
     */
    private int mCurPage;
    private String mDocId;
    private View mDsrRootView;
    /**
     * Together with mCacheBitmap, this is the single pair of canvases lent to whichever page is on
     * screen; loadDocView hands them to each newly shown page.
     */
    private Bitmap mUpdateBitmap;
    private int mDisplayHeight;
    private int mDisplayWidth;
    /**
     * Height used to normalize y coordinates. initDocViews sets it equal to mDisplayHeight.
     */
    private int mCanvasHeight;
    private JusDocPaint mBrush;
    private Path mSendPath;
    private Button mBtnRedBrush;
    private Button mBtnArrow;
    private Bitmap mCacheBitmap;
    private Button mBtnDrag;
    private boolean mIsGalleryDrag = false;// 标示本地是否正在翻页
    private boolean mIsGallerySelected = true;// Gallery是否选中
    private boolean isSynchronized = true;// 是否同步
    private List<Long> times;// 判断是否双击的时间戳集合
    private int synchronizedPage;// 同步页码
    private float startX;// 按下时x轴坐标
    private float startY;// 按下时y轴坐标
    private float dragY;// 拖动时y轴坐标
    private float preX;// 当前点X轴坐标
    private float preY;// 当前点Y轴坐标
    private float recvPreX;// 当前点X轴坐标
    private float recvPreY;// 当前点Y轴坐标
    private float mGalleryItemWidth;// 页面item宽度

    public static final String DOC_START = "doc_start";
    public static final String DOC_STOP = "doc_stop";
    public static final String DOC_ID = "doc_id";

    /**
     * Tool ids. mAction_mode holds the chosen tool; touchDown copies it into mAction_Type for the
     * current gesture, and stopAction resets the gesture type to ACTION_NONE.
     */
    private final int ACTION_NONE = 0;// 不做操作手势
    private final int ACTION_DRAW = 1;// 绘图
    private final int ACTION_ERASE = 2;// 擦除
    private final int ACTION_DRAG = 3;// 拖拽
    private final int ACTION_ARROW = 4;// 画箭头
    private int mAction_mode = ACTION_NONE;// 工具类型
    private int mAction_Type;// 操作手势类型
    /**
     * Vertical drag offset added up in touchMove and clamped to [mDisplayHeight - mCanvasHeight,
     * 0]. onSaveInstanceState and touchDown subtract it to get arrow positions relative to the
     * page.
     */
    private float mOffsetY = 0;// 拖动距离
    /**
     * Base y of each arrow, keyed by user name and without the drag offset. touchDown records it,
     * and touchMove adds mOffsetY back to place the arrow.
     */
    private Map<String, Float> mMapArrowsY;// 箭头坐标
    /**
     * Parallel lists restored from the saved state: entry i of names, X and Y describe the same
     * arrow, and initDocViews replays them.
     */
    private List<String> mArrowNames;// 恢复的箭头名字
    private List<String> mArrowX;// 恢复的箭头X坐标
    private List<String> mArrowY;// 恢复的箭头Y坐标
    /**
     * Normalized points of the current gesture. It is cleared on touch-down and touch-up, and
     * stopAction or the arrow code send it before that happens.
     */
    private List<Map<String, Float>> mPointList;
    /**
     * The last gallery scroll offset and position. onPageScrolled uses them to load a page only
     * when a drag has reached a new position.
     */
    private float mPreOffset;
    private int mPrePosition;
    /**
     * Distance in pixels a finger must move from its start point, on either axis, before touchMove
     * and touchUp treat the gesture as moved.
     */
    private static final float TOUCH_TOLERANCE = 4;
    private boolean mIsToolsHide;
    /**
     * Bundle keys for the toolbar-hidden flag and the chosen tool, written in onSaveInstanceState
     * and read back in initData.
     */
    private final String TOOL_HIDE = "tool_hide";
    private final String ACTION_MODE = "action_mode";
    /**
     * Joins the invitee URIs into the single string extra built by getInvitingActorUris.
     */
    public static final String JUPHOON_SEPARATOR = "JUPHOON";
    /**
     * MeetingHandler treats a message with this what as the delivery of the service interface. The
     * same id is the what of the message sent to the service on connection.
     */
    private static final int SERVICE_INTERFACE = 0;
    private static final int CHECK_TIME_OUT = 1;
    private int meetingId = -1; //意外掉线重连需要使用该值
    /**
     * Posted by changeRenderState; MeetingHandler then shows or hides the video of the tile at
     * arg1.
     */
    private static final int CAMERA_CHANGE = 3;

    /** 静态方法，加入会议所用的参数 */
    public static void joinMeeting(Context context, MeetingBean meetingBean, String captureId) {
        // SINGLE_TOP with CLEAR_TOP sends a launch to an existing instance through onNewIntent
        // instead of creating a second screen. NEW_TASK lets a non-activity context start it.
        // Create mode is not set, so it reads as false later.
        Intent intent = new Intent(context, MeetingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(DATA_MEETING_BEAN, meetingBean);
        intent.putExtra(DATA_CAPTURE_ID, captureId);
        context.startActivity(intent);
    }

    /** 静态方法，创建会议所用的参数 */
    public static void createMeeting(Context context, MeetingBean meetingBean, Set<MeetingActor> meetingActors) {
        // Same flags as joinMeeting. The invitee set is flattened to one string, and the create
        // flag makes startOrBindJusMeetingService use the invite-aware start.
        Intent intent = new Intent(context, MeetingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(DATA_MEETING_BEAN, meetingBean);
        String invitingActorUris = getInvitingActorUris(meetingActors);
        intent.putExtra(DATA_INVITING_ACTOR_URIS, invitingActorUris);
        intent.putExtra(DATA_IS_CREATE_MEETING, true);
        context.startActivity(intent);
    }

    /**
     * Each URI is followed by the separator; cutting at the last separator drops the trailing one.
     * Example: {a, b} gives a<sep>b<sep>, which is cut to a<sep>b. A null or empty set gives "",
     * because lastIndexOf returns -1. The order is the set's iteration order.
     */
    private static String getInvitingActorUris(Set<MeetingActor> meetingActors) {
        String invitingActorUris = "";
        if (meetingActors != null) {
            StringBuilder stringBuilder = new StringBuilder();
            int count = 0;
            for (MeetingActor actor : meetingActors) {
                stringBuilder.append(actor.getUserUri());
                stringBuilder.append(JUPHOON_SEPARATOR);
                ++count;
            }
            int separatorPos = stringBuilder.lastIndexOf(JUPHOON_SEPARATOR);
            if (separatorPos >= 0) {
                invitingActorUris = stringBuilder.substring(0, separatorPos);
            }
        }
        return invitingActorUris;
    }

    /**
     * The order of the steps matters. prepareService sets mResources, which initOrientation reads.
     * mCurrentOrientation must be known before initViews and initViewsData branch on it.
     * CustomerConfig.init must come before setContentView, which takes its layout id. The large
     * surface needs mLargeScreenContainer from initViews. Binding comes last, so the service reply
     * finds every view ready.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        LogUtils.d(TAG, "onCreate .. in .. ");

        configOrientation();
        initWindow();
        prepareService();
        initOrientation();
        CustomerConfig.init(ICustomer.QU_KE_TANG);
        setContentView(CustomerConfig.getActivityLayoutId());
        initViews();
        initViewsData();
        initLargeSurfaceView();
        startOrBindJusMeetingService();
        // Registers the activity itself, which only drives the chat red dot. initJusMeetingService
        // later adds a second listener that refreshes the message list.
        MessageManager.getInstance().addOnMessageReceiveListener(this);

        //注册Doc方面的广播
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Meeting data broadcasts (document doodles and video selection) reach mDataReceiver until
        // onDestroy unregisters it.
        localBroadcastManager.registerReceiver(mDataReceiver, new IntentFilter("MtcConfDataReceivedNotification"));

        // Shows or hides the network-error bar. The returned receiver is kept so that onDestroy
        // can unregister it.
        broadcastReceiver = BroadCastReceiverUtil.registerBroadcastReceiver(this, new String[]{"action_net_disable", "action_net_enable"}, new BroadCastReceiverUtil.OnReceiveBroadcast() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "action_net_disable")) {
                    mViewNeterror.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(intent.getAction(), "action_net_enable")) {
                    mViewNeterror.setVisibility(View.GONE);
                }
            }
        });
        // Set up last; see CallListener for how calls pause the meeting audio.
        initCallListener();
    }

    /**
     * The listener and manager are kept in static fields and cleared by unInitCallListener in
     * onDestroy.
     */
    private void initCallListener() {
        sCallListener = new CallListener();
        sTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        sTelephonyManager.listen(sCallListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Scrolling to the list size, one past the last index, brings the newest chat message into
     * view when the screen comes back. Only portrait has the list, so landscape skips it.
     */
    @Override
    protected void onStart() {
        mOrientationListener.disable();
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mMsgLv.smoothScrollToPosition(MessageManager.getInstance().getMessageList().size());
        }
        super.onStart();
    }

    /**
     * Clears the selected state that enterChatRoom set on the message icon before opening the chat
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMessageIv.setSelected(false);
    }

    @Override
    protected void onStop() {
        mOrientationListener.disable();
        super.onStop();
    }

    /**
     * Teardown mirrors onCreate. Pending handler messages are dropped before the views are
     * released, so a delayed MENU_HIDE or CAMERA_CHANGE cannot touch views that are gone.
     */
    protected void onDestroy() {
        unInitCallListener();

        LogUtils.d(TAG, "onDestroy .. in .. ");
        BroadCastReceiverUtil.unRegisterBroadcastReceiver(this, broadcastReceiver);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mDataReceiver);
        removeMessageListener();
        // Relies on startOrBindJusMeetingService having created mServiceConnection in onCreate.
        unbindService(mServiceConnection);
        mIJusMeetingService = null;
        ZmfVideo.removeCallback(mZmfVideoCallback);
        // A null token removes every pending message and callback, whatever its what.
        mMeetingHandler.removeCallbacksAndMessages(null);
        MessageManager.getInstance().removeOnMessageReceiveListener(this);
        // Document events of a sharing that goes on no longer reach this screen.
        JusDocManager.removeCallback(mJusDocManagerCallback);
        // 释放SurfaceView
        releaseSurfaceView();
        super.onDestroy();
    }

    /**
     * LISTEN_NONE stops the callbacks. The null guard makes a second call do nothing.
     */
    private void unInitCallListener() {
        if (sTelephonyManager != null) {
            sTelephonyManager.listen(sCallListener, PhoneStateListener.LISTEN_NONE);
            sCallListener = null;
            sTelephonyManager = null;
        }
    }

    /**
     * With the launch flags used by joinMeeting and createMeeting, a relaunch lands here.
     * setIntent must come first, so that getIntent inside startIfDsr and initData sees the new
     * doc_start and doc_id extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.d(TAG, "onNewIntent .. in ..");
        setIntent(intent);
        startIfDsr(intent);
        super.onNewIntent(intent);
    }

    /**
     * Arrow positions are saved relative to the canvas: x / mDisplayWidth, and (y + 40 - mOffsetY)
     * / mCanvasHeight. Example: width 1080, arrow at x 540 and y 460, offset 0, canvas 1080 gives
     * 0.5 and 500/1080 ≈ 0.463. initDocViews reverses both.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(TOOL_HIDE, mIsToolsHide);
        outState.putInt(ACTION_MODE, mAction_mode);
        // With no arrows the NAME, X and Y keys are never written. On restore getStringArrayList
        // returns null, so mArrowNames stays null and replay is skipped.
        if (mListArrows == null || mListArrows.isEmpty()) {
            return;
        }

        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> listX = new ArrayList<>();
        ArrayList<String> listY = new ArrayList<>();
        for (ViewGroup arrow : mListArrows) {
            String key = (String) arrow.getTag();
            float cx = arrow.getX() / mDisplayWidth;
            // The same 40 is subtracted again when initDocViews restores the arrows; the two must
            // change together.
            float arrowHeight = 40;
            float cy = (arrow.getY() + arrowHeight - mOffsetY) / mCanvasHeight;
            names.add(key);
            listX.add(String.valueOf(cx));
            listY.add(String.valueOf(cy));
        }
        outState.putStringArrayList("NAME", names);
        outState.putStringArrayList("X", listX);
        outState.putStringArrayList("Y", listY);
    }

    /**
     * Asks the service to leave and then closes the screen; onDestroy does the unbinding and view
     * release.
     */
    private void leaveMeetingRoom() {
        mIJusMeetingService.leaveMeeting();
        finish();
    }

    /**
     * Locks the screen to portrait for every customer except the one constant compared here.
     */
    private void configOrientation() {
        if (CustomerConfig.getCurrentCustomer() != ICustomer.DEFAULT_JUPHOON) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Must run before initOrientation, which reads mResources. MeetingHandler is created on
     * onCreate's thread, so its messages run where views may be changed.
     */
    private void prepareService() {
        mJusMeetingDelegate = JusMeetingDelegate.getInstance();
        mActorManager = ActorManager.getInstance();
        mResources = getResources();
        ZmfVideo.addCallback(mZmfVideoCallback);

        // The handler is also the replyTo target of the message sent to the service.
        mMeetingHandler = new MeetingHandler(this);
    }

    /**
     * Fetches views from whichever layout CustomerConfig chose. mMsgLv and mMsgLvBg are looked up
     * only in portrait and stay null otherwise; each use of them is behind a portrait check or
     * sits in a portrait-only path.
     */
    private void initViews() {
        mLayoutInflater = getLayoutInflater();
        mRootView = (RelativeLayout) findViewById(R.id.rl_root);
        mLargeScreenContainerParent = (RelativeLayout) findViewById(R.id.rl_large_screen_container_parent);
        mLargeScreenContainer = (FrameLayout) findViewById(R.id.fl_large_screen_container);
        mMeetingNumberTxt = (TextView) findViewById(R.id.text_meeting_id_large);
        mHangupIv = (ImageView) findViewById(R.id.image_hangup_large);
        mFullScreenIv = (CheckBox) findViewById(R.id.chk_full_screen_large);
        mCameraSwitchIv = findViewById(R.id.image_camera_switch_large);
        mCameraChk = (CheckBox) findViewById(R.id.chk_camera_large);
        mMicChk = (CheckBox) findViewById(R.id.chk_mic_large);
        mMessageIv = findViewById(R.id.image_message);
        mImgRedPoint = (ImageView) findViewById(R.id.img_red_point);

        mMuteChk = (CheckBox) findViewById(R.id.chk_mute);
        mAddIv = findViewById(R.id.image_add);
        mAddSeparateIv = findViewById(R.id.image_add_separate);
        mScreenShareIv = findViewById(R.id.image_screen_share);
        mVideoIv = findViewById(R.id.image_video);
        mLiveChk = (CheckBox) findViewById(R.id.chk_live);
        mActorListLl = (LinearLayout) findViewById(R.id.ll_member_list);

        mGlobalMenuLl = findViewById(R.id.ll_global_menu);
        mLargeScreenMenuLl = findViewById(R.id.ll_large_screen_menu);
        initMsgList();
        mActorListHsl = (HorizontalScrollView) findViewById(R.id.hsl_member_list);
        // 网络断开
        mViewNeterror = findViewById(R.id.ll_neterror);
        initNetWorkReConnect();
    }

    /**
     * The reload button rejoins by number, using meetingId as set in initJusMeetingService (-1
     * before then), the app's current nickname and the front camera.
     */
    private void initNetWorkReConnect() {
        TextView tvReload = (TextView) findViewById(R.id.tv_reload);
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeetingBean meetingBean = new MeetingBean();
                meetingBean.setMeetingNumber(meetingId);
                meetingBean.setDisplayName(FunClassRoomApplication.getInstance().getNickname());
                JusMeetingDelegate.getInstance().joinMeeting(MeetingActivity.this, meetingBean, ZmfVideo.CaptureFront());
            }
        });
    }

    private void initMsgList() {
        if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mMsgLv = (ListView) findViewById(R.id.lv_msg_list);
            mMsgLvBg = findViewById(R.id.v_list_bg);
        }
    }

    /**
     * Every control routes to onClick or onCheckedChanged. The camera-switch button starts
     * disabled until the video callback reports that capture has started.
     */
    private void initViewsData() {
        mRootView.setOnClickListener(this);
        mLargeScreenContainer.setOnClickListener(this);
        mHangupIv.setOnClickListener(this);
        mFullScreenIv.setOnCheckedChangeListener(this);
        mCameraSwitchIv.setOnClickListener(this);
        mCameraChk.setOnCheckedChangeListener(this);
        mMicChk.setOnCheckedChangeListener(this);
        mMessageIv.setOnClickListener(this);
        mMuteChk.setOnCheckedChangeListener(this);
        mAddIv.setOnClickListener(this);
        mScreenShareIv.setOnClickListener(this);
        mVideoIv.setOnClickListener(this);
        mLiveChk.setOnCheckedChangeListener(this);
        mCameraSwitchIv.setEnabled(false);

        // Portrait makes the large area a square as wide as the screen, e.g. 1080 x 1080 on a
        // 1080-pixel-wide screen. Which view gets the size depends on the customer.
        if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams containerParams;
            if(CustomerConfig.getCurrentCustomer() == ICustomer.DEFAULT_JUPHOON) {
                containerParams = (RelativeLayout.LayoutParams) mLargeScreenContainerParent.getLayoutParams();
            } else {
                containerParams = (RelativeLayout.LayoutParams) mLargeScreenContainer.getLayoutParams();
            }
            int width = mResources.getDisplayMetrics().widthPixels;
            containerParams.width = width;
            containerParams.height = width;
            mAddSeparateIv.setOnClickListener(this);
        } else if(mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams containerParams;
            containerParams = (RelativeLayout.LayoutParams) mLargeScreenContainer.getLayoutParams();
            int width = mResources.getDisplayMetrics().heightPixels - mActorListHsl.getLayoutParams().height;
            containerParams.width = width;
            containerParams.height = width;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLargeScreenMenuLl.getLayoutParams();
            params.bottomMargin = mResources.getDimensionPixelSize(R.dimen.jsm_meeting_member_scroll_view_height)
                    + mResources.getDimensionPixelSize(R.dimen.jsm_meeting_large_screen_menu_bottom_margin);
        }

        initMsgListData();
        initStatistics();
    }

    /**
     * Portrait only, matching initMsgList. The adapter uses three row layouts, one per kind of
     * sender.
     */
    private void initMsgListData() {
        if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            MessageManager messageManager = MessageManager.getInstance();
            List<MessageBean> list = messageManager.getMessageList();
            mMsgAdapter = new MeetingMessageAdapter(this, list,
                    R.layout.item_meeting_chat_me,
                    R.layout.item_meeting_chat_other,
                    R.layout.item_meeting_chat_teacher);
            mMsgLv.setAdapter(mMsgAdapter);
        }
    }

    /**
     * A triple tap on the tile strip opens the statistics overlay. mHits keeps the last three
     * touch-down times, shifted left on each down.
     */
    private void initStatistics() {
        mActorListHsl.setOnTouchListener(new View.OnTouchListener() {
            long[] mHits = new long[3];
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                if (mIJusMeetingService != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Any gap over 200 ms returns false so that the scroll view still
                            // handles the touch. Example: downs at 0, 150 and 320 ms leave gaps of
                            // 150 and 170, which opens the overlay; downs at 0, 150 and 400 fail
                            // on the 250 ms gap.
                            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                            mHits[mHits.length - 1] = System.currentTimeMillis();
                            for (int i = mHits.length - 1; i > 0; --i) {
                                if (mHits[i] - mHits[i - 1] > 200) {
                                    return false;
                                }
                            }
                            // Zeroing the array after a hit means the next overlay needs three
                            // fresh taps, since a 0 timestamp makes the first gap huge.
                            for (int i = 0; i < mHits.length; ++i) {
                                mHits[i] = 0;
                            }
                            // The overlay is created once, on the first triple tap, and reused
                            // afterwards. It needs the bound service for the meeting handle.
                            if (mStatistics == null) {
                                mStatistics = new Statistics(getApplicationContext(),
                                        mIJusMeetingService.getMeetingBean().getHandle(), mActorManager.getActors());
                                mRootView.addView(mStatistics, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            }
                            mStatistics.showStat();
                            break;
                        default:
                            // Only touch-downs are consumed; moves and ups return false, so
                            // scrolling works. Before the service is bound, result stays true and
                            // every event is consumed.
                            result = false;
                            break;
                    }
                }
                return result;
            }
        });
    }

    /**
     * The large surface sits in mLargeScreenContainer until startIfDsr swaps in the document view;
     * stopDsr puts it back.
     */
    private void initLargeSurfaceView() {
        FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mLargeSurfaceView = ZmfVideo.renderNew(getApplicationContext());
        mLargeSurfaceView.setLayoutParams(mainLayoutParams);
        mLargeSurfaceView.setSoundEffectsEnabled(false);
        // Media-overlay z-order draws this surface above ordinary surface views while keeping it
        // below the window content, so the menus over the container stay visible.
        mLargeSurfaceView.setZOrderMediaOverlay(true);
        mLargeScreenContainer.addView(mLargeSurfaceView);
    }

    /**
     * When the delegate is idle the service is started first with the launch intent's data.
     * Otherwise a meeting is already running and the screen only binds to it. Binding happens in
     * both cases.
     */
    private void startOrBindJusMeetingService() {
        // 是否创建JusMeetingService
        int meetingState = mJusMeetingDelegate.getMeetingState();
        if(meetingState == JusMeetingDelegate.MEETING_STATE_IDLE) {
            Intent intent = getIntent();
            boolean isCreateMeeting = intent.getBooleanExtra(DATA_IS_CREATE_MEETING, false);
            // Each branch reads its own extras: createMeeting writes the inviting URIs (the camera is
            // the front one), joinMeeting writes the capture id.
            if(isCreateMeeting) {
                JusMeetingService.start(this, intent.<MeetingBean>getParcelableExtra(DATA_MEETING_BEAN), ZmfVideo.CaptureFront(), intent.getStringExtra(DATA_INVITING_ACTOR_URIS));
            } else {
                JusMeetingService.start(this, intent.<MeetingBean>getParcelableExtra(DATA_MEETING_BEAN), intent.getStringExtra(DATA_CAPTURE_ID));
            }
        }
        // 绑定JusMeetingService
        Intent serviceIntent = new Intent(this, JusMeetingService.class);
        // On connection the activity sends itself to the service with a replyTo on
        // mMeetingHandler. A plain object in msg.obj can only travel within the same process.
        mServiceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                LogUtils.d(TAG, "onServiceConnected");
                Messenger messenger = new Messenger(service);
                Message msg = Message.obtain(null, SERVICE_INTERFACE);
                msg.obj = MeetingActivity.this;
                msg.arg1 = SERVICE_INTERFACE;
                msg.replyTo = new Messenger(mMeetingHandler);
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void onServiceDisconnected(ComponentName className) {
                LogUtils.d(TAG, "onServiceDisconnected");
            }
        };
        // BIND_AUTO_CREATE creates the service if needed. In the idle case the explicit start
        // above has already run.
        bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Builds the local user's tile, renders the local camera on it and marks it focused. For
     * QU_KE_TANG, slot 0 is taken by an empty tile and self goes to index 1, so the child order
     * matches the insert index passed to ActorManager.initSelf. addActor later reuses that empty
     * slot 0.
     */
    private void initSelf() {
        // 初始化Self
        int insert = 0;
        if(CustomerConfig.getCurrentCustomer() == ICustomer.QU_KE_TANG) {
            insert = 1;
        }
        MeetingActor self = mActorManager.initSelf(insert);
        self.setDisplayName(mIJusMeetingService.getMeetingBean().getDisplayName());
        // 创建Views，并把Views加到root中
        View actorView = createActorView();
        // The empty tile is added before self's tile, giving [placeholder, self] for QU_KE_TANG
        // and [self] for every other customer.
        if(insert == 1) {
            mActorListLl.addView(createActorView(), 0);
        }
        mActorListLl.addView(actorView, insert);
        LogUtils.d(TAG, "self.getDisplayName == "+self.getDisplayName());
        SurfaceView renderSurfaceView = createSurfaceView();
        // 初始化Views
        initActorView(actorView, renderSurfaceView, self);
        // 启动渲染
        startRenderSurfaceView(mIJusMeetingService.getCameraId(), renderSurfaceView, 0);
        // 设置self为Focus
        setFocusedActorUi(self, insert);
    }

    /**
     * Keeps the screen on, shows the meeting over the lock screen and turns the display on when
     * the window appears.
     */
    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // 屏幕一直亮着，应用程序不会因为系统黑屏而中断，防止熄屏
        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        window.setAttributes(attrs);
    }

    /**
     * Every render is stopped and its sources removed before the views are detached. The surface
     * is read from each holder before release empties the holder's container.
     */
    private void releaseSurfaceView() {
        LogUtils.d(TAG, "releaseSurfaceView");
        if(mLargeSurfaceView != null) {
            ZmfVideo.renderStop(mLargeSurfaceView);
            ZmfVideo.renderRemoveAll(mLargeSurfaceView);
        }
        for(int i = 0; i < mActorListLl.getChildCount(); i++) {
            View child = mActorListLl.getChildAt(i);
            ActorHolder holder = ActorHolder.getHolder(child);
            SurfaceView surfaceView = holder.getSurfaceView();
            ZmfVideo.renderStop(surfaceView);
            ZmfVideo.renderRemoveAll(surfaceView);
            holder.release();
        }
        mActorListLl.removeAllViews();
        mLargeScreenContainer.removeAllViews();
    }

    /**
     * Sets which large-screen controls show for the focused actor. QU_KE_TANG returns before the
     * hang-up icon and the checkbox states are touched.
     */
    private void setupLargeScreenMenu() {
        MeetingActor focusActor = mActorManager.getFocusActor();
        switch (CustomerConfig.getCurrentCustomer()) {
            case ICustomer.QU_KE_TANG: {
                return;
            }

            case ICustomer.ZHENG_QI: {
                if(focusActor.isSelf()) {
                    mMicChk.setVisibility(View.VISIBLE);
                    mCameraChk.setVisibility(View.VISIBLE);
                    mCameraSwitchIv.setVisibility(View.VISIBLE);
                } else {
                    mMicChk.setVisibility(View.GONE);
                    mCameraChk.setVisibility(View.GONE);
                    mCameraSwitchIv.setVisibility(View.GONE);
                }
                break;
            }

            default: {
                if(focusActor.isSelf()) {
                    mCameraSwitchIv.setVisibility(View.VISIBLE);
                } else {
                    mCameraSwitchIv.setVisibility(View.GONE);
                }
                break;
            }
        }

        if(focusActor.isSelf()) {
            mHangupIv.setImageResource(R.drawable.meeting_menu_large_hangup_chairman);
        } else {
            mHangupIv.setImageResource(R.drawable.meeting_menu_large_hangup);
        }
        // setChecked calls onCheckedChanged only when the state actually changes. That sends
        // permit or forbid for this same focused actor with the value it already has.
        mMicChk.setChecked(focusActor.isPermitAudio());
        mCameraChk.setChecked(focusActor.isPermitVideo());
    }

    /**
     * The live checkbox appears only when a delivery actor exists, and it mirrors that actor's
     * working state; onLiveChanged ignores a state that already matches.
     */
    private void setupGlobalMenu() {
        MeetingActor deliveryActor = mActorManager.getDeliveryActor();
        if(deliveryActor != null) {
            mLiveChk.setVisibility(View.VISIBLE);
            mLiveChk.setChecked(deliveryActor.isWorking());
        }
    }


    /**
     * Routes clicks by view id. Tile clicks reach here through initActorView and are deliberately
     * ignored.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.image_hangup_large) {
            showHangUpDialog();
        } else if(viewId == R.id.image_message) {
            enterChatRoom();
        } else if(viewId == R.id.image_add || viewId == R.id.image_add_separate) {
            onAddMember();
        } else if(viewId == R.id.image_video) {
            MessageBar.showMessageBar(this, "video! please wait...", Gravity.CENTER);
        } else if(viewId == R.id.fl_large_screen_container) {
            setLargeScreenMenuVisibility();
            setActorViewsVisibility();
        } else if(viewId == R.id.rl_root) {
            // Tapping the background toggles the menus only in landscape or full screen. The tile
            // strip toggles in both cases, but only in full screen does it change anything.
            if(mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE || mIsFullScreen) {
                setLargeScreenMenuVisibility();
            }
            setActorViewsVisibility();
        } else if(viewId == R.id.rl_actor_container) {
            // 点击成员视图不做处理
        } else if(viewId == R.id.image_camera_switch_large) {
            onCameraSwitch();
        }
    }

    /**
     * Both the hang-up button and the back key come here, so leaving always asks for confirmation
     * first.
     */
    private void showHangUpDialog() {
        SimpleDialog dialog = new SimpleDialog(this, getString(R.string.sure_to_exit_room), getString(R.string.cancel), getString(R.string.sure), new SimpleDialog.OnButtonClick() {
            @Override
            public void onNegBtnClick() {

            }

            @Override
            public void onPosBtnClick() {
                onHangup();
            }
        });
        dialog.show();
    }

    private void onShare() {
        MeetingUiListener meetingUiListener = JusMeetingDelegate.getInstance().getMeetingUiListener();
        if(meetingUiListener != null) {
            meetingUiListener.onShare(mIJusMeetingService.getMeetingBean());
        }
    }

    /** 显示隐藏抬起的菜单(横屏的二级菜单和竖屏的全屏功能) */
    private void setLargeScreenMenuVisibility() {
        // Only one customer constant passes this check; for every other customer, tapping the
        // video leaves the menus as they are. Opening the menus also schedules them to hide.
        if(CustomerConfig.getCurrentCustomer() != ICustomer.DEFAULT_JUPHOON) {
            return;
        }
        if(mLargeScreenMenuLl.getVisibility() == View.VISIBLE) {
            hideLargeScreenMenu();
            hideGlobalMenu();
        } else {
            showLargeScreenMenu();
            showGlobalMenu();
            hideMenuDelayed();
        }
    }

    /**
     * In portrait outside full screen the global menu is left as it is; it is shown and hidden
     * only in landscape or in full screen.
     */
    private void showGlobalMenu() {
        if((mCurrentOrientation != Configuration.ORIENTATION_PORTRAIT || mIsFullScreen)
                && mGlobalMenuLl.getVisibility() != View.VISIBLE) {
            mGlobalMenuLl.setVisibility(View.VISIBLE);
        }
    }

    private void hideGlobalMenu() {
        if((mCurrentOrientation != Configuration.ORIENTATION_PORTRAIT || mIsFullScreen)
                && mGlobalMenuLl.getVisibility() != View.INVISIBLE) {
            mGlobalMenuLl.setVisibility(View.INVISIBLE);
        }
    }

    private void showLargeScreenMenu() {
        if(mLargeScreenMenuLl.getVisibility() != View.VISIBLE) {
            mLargeScreenMenuLl.setVisibility(View.VISIBLE);
            mMeetingNumberTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removing the pending message first restarts the 5-second timer instead of stacking timers.
     * Calls at 0 s and 3 s hide the menus once, at 8 s.
     */
    private void hideMenuDelayed() {
        if(CustomerConfig.getCurrentCustomer() != ICustomer.DEFAULT_JUPHOON) {
            return;
        }
        mMeetingHandler.removeMessages(MENU_HIDE);
        mMeetingHandler.sendEmptyMessageDelayed(MENU_HIDE, 5 * 1000);
    }

    private void hideLargeScreenMenu() {
        if(mLargeScreenMenuLl.getVisibility() == View.VISIBLE) {
            mLargeScreenMenuLl.setVisibility(View.GONE);
            mMeetingNumberTxt.setVisibility(View.GONE);
        }
    }

    private void setActorViewsVisibility() {
        if(CustomerConfig.getCurrentCustomer() != ICustomer.DEFAULT_JUPHOON) {
            return;
        }
        if(mActorListHsl.getVisibility() == View.VISIBLE) {
            hideActorViews();
        } else {
            showActorViews();
        }
    }

    /**
     * Hides each tile's surface as well as the scroll view, and only in full screen when the strip
     * is not already hidden.
     */
    private void hideActorViews() {
        if(!mIsFullScreen || mActorListHsl.getVisibility() == View.INVISIBLE) {
            return;
        }
        for(int i = 0; i < mActorListLl.getChildCount(); i++) {
            View actorView= mActorListLl.getChildAt(i);
            ActorHolder holder = ActorHolder.getHolder(actorView);
            holder.getSurfaceView().setVisibility(View.INVISIBLE);
        }
        mActorListHsl.setVisibility(View.INVISIBLE);
    }

    /**
     * The mirror of hideActorViews: the strip is made visible first, then each tile's surface.
     */
    private void showActorViews() {
        if(!mIsFullScreen || mActorListHsl.getVisibility() == View.VISIBLE) {
            return;
        }
        mActorListHsl.setVisibility(View.VISIBLE);
        for(int i = 0; i < mActorListLl.getChildCount(); i++) {
            View actorView= mActorListLl.getChildAt(i);
            ActorHolder holder = ActorHolder.getHolder(actorView);
            holder.getSurfaceView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the unread dot and keeps the icon selected until onResume clears it on return.
     */
    private void enterChatRoom() {
        Intent intent = new Intent(this, MeetingChatActivity.class);
        startActivity(intent);
        mImgRedPoint.setVisibility(View.GONE);
        mMessageIv.setSelected(true);
    }

    /**
     * Outside QU_KE_TANG, the same hang-up button leaves when self is on the large screen and
     * removes the focused participant otherwise.
     */
    private void onHangup() {
        if(CustomerConfig.getCurrentCustomer() == ICustomer.QU_KE_TANG) {
            leaveMeetingRoom();
        } else {
            MeetingActor focusActor = mActorManager.getFocusActor();
            if(focusActor.isSelf()) {
                leaveMeetingRoom();
            } else {
                kickActor(focusActor);
            }
        }
    }

    private void onAddMember() {
        mIJusMeetingService.onInviting();
    }

    /**
     * Works only while self has video. The button stays disabled until captureDidStart fires for
     * the new camera.
     */
    private void onCameraSwitch() {
        if(mActorManager.getSelf().hasVideo()) {
            mCameraSwitchIv.setEnabled(false);

            // 交换captureId
            String oldCaptureId = mIJusMeetingService.getCameraId();
            // Any camera other than the front one switches to the front; the front switches to the
            // back.
            if(TextUtils.equals(oldCaptureId, ZmfVideo.CaptureFront())) {
                mIJusMeetingService.setCameraId(ZmfVideo.CaptureBack());
            } else {
                mIJusMeetingService.setCameraId(ZmfVideo.CaptureFront());
            }

            // 重新渲染SurfaceView
            SurfaceView surfaceView = ActorHolder.getHolder(mActorListLl.getChildAt(mActorManager.getSelfPosition())).getSurfaceView();
            // Capture is stopped, restarted with the new id, and then every surface showing self
            // is pointed at that id: self's tile, and the large view if self is focused.
            ZmfVideo.captureStopAll();
            mIJusMeetingService.startVideoCapture();
            reRenderSurfaceView(surfaceView, mIJusMeetingService.getCameraId(), 0);
            if(mActorManager.getFocusActor().isSelf()) {
                reRenderSurfaceView(mLargeSurfaceView, mIJusMeetingService.getCameraId(), 0);
            }
            mIJusMeetingService.setVideoCapture();
        }
    }

    private void kickActor(MeetingActor focusActor) {
        mIJusMeetingService.kickActor(focusActor);
    }

    /**
     * Also reached from programmatic setChecked calls whenever the state changes, not only from
     * taps.
     */
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {

        int viewId = checkBox.getId();
        if(viewId == R.id.chk_mic_large) {
            onMicChanged(isChecked);
        } else if(viewId == R.id.chk_mute) {
            onMuteChanged(isChecked);
        } else if(viewId == R.id.chk_camera_large) {
            onCameraChanged(isChecked);
        } else if(viewId == R.id.chk_full_screen_large) {
            onFullScreenChanged(isChecked);
        } else if(viewId == R.id.chk_live) {
            onLiveChanged(isChecked);
        }
    }

    /**
     * Acts only when the box and the actor's working state disagree, so a setChecked that mirrors
     * the actor sends no start or stop request.
     */
    private void onLiveChanged(boolean isChecked) {
        MeetingActor deliveryActor = mActorManager.getDeliveryActor();
        if(deliveryActor == null) {
            return;
        }
        if(isChecked && !deliveryActor.isWorking()) {
            if(mIJusMeetingService != null) {
                mIJusMeetingService.startLiveDataDelivery();
            }
        } else if(!isChecked && deliveryActor.isWorking()) {
            if(mIJusMeetingService != null) {
                mIJusMeetingService.stopLiveDataDelivery();
            }
        }
    }

    /**
     * Type 1 is what this method and onMuteChanged pass for the microphone; onCameraChanged passes
     * 2.
     */
    private void onMicChanged(boolean isChecked) {
        LogUtils.d(TAG, "onMicChanged");
        MeetingActor focusActor = mActorManager.getFocusActor();
        if(mIJusMeetingService != null) {
            if(!isChecked) {
                mIJusMeetingService.forbid(focusActor, 1);
            } else {
                mIJusMeetingService.permit(focusActor, 1);
            }
        }
    }

    private void onMuteChanged(boolean isChecked) {
        ArrayList<MeetingActor> actors = mActorManager.getActors();
        // The slots up to self are skipped: self is at 0, or at 1 after the owner's slot for
        // customer 2. Checked means the others get audio permission.
        for(int i = mActorManager.getSelfPosition() + 1; i < actors.size(); i++) {
            if(mIJusMeetingService != null) {
                if(isChecked) {
                    mIJusMeetingService.permit(actors.get(i), 1);
                } else {
                    mIJusMeetingService.forbid(actors.get(i), 1);
                }
            }
        }
    }

    /** 开关摄像头  */
    private void onCameraChanged(boolean isChecked) {
        // For QU_KE_TANG the camera box always acts on self, whoever is focused. The tile is
        // updated first through render state 1 (shown) or 3 (anything other than 1 hides it).
        LogUtils.d(TAG, "onCameraChanged");
        if(mIJusMeetingService != null) {
            MeetingActor focusActor = mActorManager.getFocusActor();
            // setRenderState feeds changeRenderState, which posts CAMERA_CHANGE to show or hide
            // the self tile video.
            if (CustomerConfig.getCurrentCustomer() == ICustomer.QU_KE_TANG) {
                focusActor = mActorManager.getSelf();
                focusActor.setRenderState(isChecked ? 1 : 3);
                changeRenderState(focusActor);
            }
            if(!isChecked) {
                mIJusMeetingService.forbid(focusActor, 2);
                if(focusActor.isSelf()) {
                    mIJusMeetingService.stopVideoCapture();
                    mCameraSwitchIv.setEnabled(false);
                    mCameraChk.setSelected(true);
                }
            } else {
                mIJusMeetingService.permit(focusActor, 2);
                if(focusActor.isSelf()) {
                    mIJusMeetingService.startVideoCapture();
                    mCameraChk.setSelected(false);
                }
            }

        }
    }

    /** 全屏切换后，需要执行的操作  */
    private void onFullScreenChanged(boolean isChecked) {
        // The checkbox is inverted: checked means normal size and unchecked means full screen.
        // Example: unchecking in portrait sets mIsFullScreen, centres the video and schedules the
        // menus to hide.
        if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if(isChecked) {
                mIsFullScreen = false;
                exitFullScreenPortrait();
                showActorViews();
            } else {
                mIsFullScreen = true;
                enterFullScreenPortrait();
                hideMenuDelayed();
            }
        } else if(mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(isChecked) {
                mIsFullScreen = false;
                exitFullScreenLandscape();
                showActorViews();
            } else {
                mIsFullScreen = true;
                enterFullScreenLandscape();
                hideMenuDelayed();
            }
        }
    }

    /**
     * Centres the video vertically: (screen height - container height) / 2, e.g. (1920 - 1080) / 2
     * = 420. The chat list is hidden.
     */
    private void enterFullScreenPortrait() {
        DisplayMetrics displayMetrics = mResources.getDisplayMetrics();
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mLargeScreenContainerParent.getLayoutParams();
        containerParams.topMargin = (displayMetrics.heightPixels - containerParams.height) / 2;
        mLargeScreenContainerParent.requestLayout();
        mMsgLv.setVisibility(View.INVISIBLE);
        mMsgLvBg.setVisibility(View.INVISIBLE);
        showGlobalMenu();
        mActorListHsl.setBackgroundColor(Color.TRANSPARENT);
    }

    private void exitFullScreenPortrait() {
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mLargeScreenContainerParent.getLayoutParams();
        containerParams.topMargin = 0;
        mLargeScreenContainerParent.requestLayout();
        mMsgLv.setVisibility(View.VISIBLE);
        mMsgLvBg.setVisibility(View.VISIBLE);
        showGlobalMenu();
        mActorListHsl.setBackgroundColor(mResources.getColor(R.color.jsm_meeting_member_background));
    }

    private void enterFullScreenLandscape() {
        setLargeContainerFullScreenLandSize();
        mActorListHsl.setBackgroundColor(Color.TRANSPARENT);
    }

    private void exitFullScreenLandscape() {
        setLargeContainerNormalLandSize();
        mActorListHsl.setBackgroundColor(mResources.getColor(R.color.jsm_meeting_member_background));
    }

    /**
     * Picks the size for the current full-screen state. Both helpers do nothing outside landscape.
     */
    private void setLargeContainerLandSize() {
        if(mIsFullScreen) {
            setLargeContainerFullScreenLandSize();
        } else {
            setLargeContainerNormalLandSize();
        }
    }

    /**
     * A focused screen share fills the whole screen, e.g. 1920 x 1080. Camera video stays a square
     * as tall as the screen: 1080 x 1080.
     */
    private void setLargeContainerFullScreenLandSize() {
        if(mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            MeetingActor screenSharingActor = mActorManager.getScreenSharingActor();
            DisplayMetrics displayMetrics = mResources.getDisplayMetrics();
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mLargeScreenContainer.getLayoutParams();
            if(screenSharingActor != null && screenSharingActor.isFocus()) {
                containerParams.height = displayMetrics.heightPixels;
                containerParams.width = displayMetrics.widthPixels;
            } else {
                containerParams.height = displayMetrics.heightPixels;
                containerParams.width = displayMetrics.heightPixels;
            }
            mLargeScreenContainer.requestLayout();
        }
    }

    private void setLargeContainerNormalLandSize() {
        if(mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            MeetingActor screenSharingActor = mActorManager.getScreenSharingActor();
            int width = mResources.getDisplayMetrics().heightPixels - mActorListHsl.getLayoutParams().height;
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mLargeScreenContainer.getLayoutParams();
            if(screenSharingActor != null && screenSharingActor.isFocus()) {
                containerParams.height = width;
                // width / 9 is integer division before the 16f multiply. Example: 880 / 9 = 97,
                // and 97 × 16 = 1552 wide by 880 high.
                containerParams.width = (int)((width / 9) * 16f);
            } else {
                containerParams.height = width;
                containerParams.width = width;
            }
            mLargeScreenContainer.requestLayout();
        }
    }

    /**
     * Moves the large screen to the actor at actorPosition. It swaps focus flags, refreshes the
     * menus and the tile frames, asks the service for 1024 on the new remote and 256 on the old
     * one, then re-renders the large view and resizes its container.
     */
    private void replaceLargeScreenUser(int actorPosition) {
        // 切换大屏显示的Actor，调用setVideo方法并重新渲染大屏SurfaceView
        MeetingActor curFocusActor = mActorManager.getActors().get(actorPosition);
        LogUtils.d(TAG, "actor position :: "+actorPosition);
        // Picking the actor already focused changes nothing.
        if(curFocusActor.isFocus()) {
            return;
        }
        MeetingActor preFocusActor = mActorManager.getFocusActor();
        preFocusActor.setIsFocus(false);
        curFocusActor.setIsFocus(true);

        if(!curFocusActor.isSelf()) {
            mMicChk.setButtonDrawable(R.drawable.selector_large_mute_orther);
            mIJusMeetingService.setVideo(curFocusActor.getUserUri(), 1024);
        } else {
            mMicChk.setButtonDrawable(R.drawable.selector_large_mic);
        }
        // 设置大屏Menu
        setupLargeScreenMenu();
        showLargeScreenMenu();
        showGlobalMenu();
        hideMenuDelayed();

        // 设置之前的FocusActor
        setUnfocusedActorUi(preFocusActor, mActorManager.indexOf(preFocusActor));

        // 设置当前的FocusActor
        setFocusedActorUi(curFocusActor, actorPosition);

        // 设置setVideo与renderAdd
        String preVideoUri;
        // Source rule shared with addActor and restoreActorViews: self renders the local camera
        // id, a screen sharer renders the service's screen user, and anyone else renders their own
        // URI.
        if(preFocusActor.isSelf()) {
            preVideoUri = mIJusMeetingService.getCameraId();
        } else if(preFocusActor.isScreenSharing()) {
            preVideoUri = mIJusMeetingService.getScreenUser();
        } else {
            preVideoUri = preFocusActor.getUserUri();
        }
        String curVideoUri;
        int renderOption = 0;
        if(curFocusActor.isSelf()) {
            curVideoUri = mIJusMeetingService.getCameraId();
        } else if(curFocusActor.isScreenSharing()) {
            curVideoUri = mIJusMeetingService.getScreenUser();
            renderOption = 1;
        } else {
            curVideoUri = curFocusActor.getUserUri();
        }
        // Self has no remote stream to resize, so only remote actors get setVideo.
        if(!preFocusActor.isSelf()) {
            mIJusMeetingService.setVideo(preVideoUri, 256);
        }
        if(!curFocusActor.isSelf()) {
            mIJusMeetingService.setVideo(curVideoUri, 1024);
        }
        // Render option 1 is chosen above only when the new focus is sharing its screen.
        reRenderSurfaceView(mLargeSurfaceView, curVideoUri, renderOption);

        // 设置大屏Container
        setLargeContainerLandSize();
    }

    /** 设置新Focus的Actor  */
    private void setFocusedActorUi(MeetingActor curFocusActor, int curFocusPosition) {
        // The padding plus the coloured background draws a frame around the focused tile. A screen
        // sharer gets its own frame and shows the sharing indicator.
        int padding = mResources.getDimensionPixelOffset(R.dimen.jsm_meeting_member_view_padding);
        ActorHolder holder = ActorHolder.getHolder(mActorListLl.getChildAt(curFocusPosition));
        holder.mMemberNameTxt.setEnabled(true);
        holder.mViewContainer.setPadding(padding, padding, padding, padding);
        if(curFocusActor.isScreenSharing()) {
            holder.mViewContainer.setBackgroundResource(R.drawable.indicator_shape_screen_share);
            holder.mScreenShareIndicatorIv.setVisibility(View.VISIBLE);
        } else {
            holder.mViewContainer.setBackgroundResource(R.drawable.indicator_shape_focus);
            holder.mScreenShareIndicatorIv.setVisibility(View.INVISIBLE);
        }
    }

    /** 设置失去Focus的Actor  */
    private void setUnfocusedActorUi(MeetingActor preFocusActor, int preFocusPosition) {
        // The tile returns to no padding and the plain background. A sharer keeps its indicator
        // even when it is not focused.
        ActorHolder holder = ActorHolder.getHolder(mActorListLl.getChildAt(preFocusPosition));
        holder.mMemberNameTxt.setEnabled(false);
        holder.mViewContainer.setPadding(0, 0, 0, 0);
        holder.mViewContainer.setBackgroundColor(mResources.getColor(R.color.jsm_meeting_member_background));
        if(preFocusActor.isScreenSharing()) {
            holder.mScreenShareIndicatorIv.setVisibility(View.VISIBLE);
        } else {
            holder.mScreenShareIndicatorIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The starting rotation is 0 in portrait and 90 otherwise. The listener below then compares
     * each new bucket against it.
     */
    private void initOrientation() {
        mCurrentOrientation = mResources.getConfiguration().orientation;
        if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mCurrentRotation = 0;
        } else {
            mCurrentRotation = 90;
        }

        // Sensor angles fall into four buckets: above 45 up to 135 is 90, up to 225 is 180, up to
        // 315 is 270, and the rest is 0. A bucket change is reported only when the configuration
        // agrees: 90 and 270 need landscape, 0 and 180 need portrait.
        mOrientationListener = new OrientationEventListener(this) {
            /** 只处理0度、90度、180度、270度.
             * @param orientation  范围0-360 */
            @Override
            public void onOrientationChanged(int orientation) {
                // The configuration is read again on every event, since the screen may have
                // rotated since the last event.
                mCurrentOrientation = mResources.getConfiguration().orientation;
                // ORIENTATION_UNKNOWN (-1, reported when the device lies flat) is not above 45, so
                // it takes the 0 branch.
                if(orientation > 45 && orientation <= 315) {
                    if(orientation <=135 ) {
                        if(mCurrentRotation != 90
                                && mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            LogUtils.d(TAG, "ORIENTATION_LANDSCAPE : ROTATION_90");
                            notifyOrientationChanged(90);
                            mCurrentRotation = 90;
                        }
                    } else if(orientation <= 225) {
                        if(mCurrentRotation != 180
                                && mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            LogUtils.d(TAG, "ORIENTATION_PORTRAIT : ROTATION_180");
                            notifyOrientationChanged(180);
                            mCurrentRotation = 180;
                        }
                    } else {
                        if(mCurrentRotation != 270
                                && mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            LogUtils.d(TAG, "ORIENTATION_LANDSCAPE : ROTATION_270");
                            notifyOrientationChanged(270);
                            mCurrentRotation = 270;
                        }
                    }
                } else if(mCurrentRotation != 0
                        && mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT){
                    LogUtils.d(TAG, "ORIENTATION_PORTRAIT : ROTATION_0");
                    notifyOrientationChanged(0);
                    mCurrentRotation = 0;
                }
            }
        };
    }

    /**
     * Only 0, 90, 180 and 270 are forwarded; any other value is ignored.
     */
    private void notifyOrientationChanged(int orientation) {
        switch (orientation) {
            case 0:
                rotateSelfSurfaceView(0);
                break;
            case 90:
                rotateSelfSurfaceView(90);
                break;
            case 180:
                rotateSelfSurfaceView(180);
                break;
            case 270:
                rotateSelfSurfaceView(270);
                break;
        }
    }

    /**
     * Rotates whatever tile is at index 0; nothing happens while the strip is empty.
     */
    private void rotateSelfSurfaceView(int rotation) {
        LogUtils.d(TAG, "rotation: "+rotation);
        View itemView = mActorListLl.getChildAt(0);
        if(itemView != null) {
            ZmfVideo.renderRotate(ActorHolder.getHolder(itemView).getSurfaceView(), rotation);
        }
    }

    private void startRenderSurfaceView(String capture, SurfaceView surfaceView, int renderOption) {
        ZmfVideo.renderStart(surfaceView);
        // renderOption: 0 普通渲染，1 屏幕共享
        ZmfVideo.renderAdd(surfaceView, capture, 0, renderOption);
    }

    /**
     * Clearing all sources before adding one leaves the view showing exactly one source. No
     * renderStart is done here, so the surface must already have been started.
     */
    private void reRenderSurfaceView(SurfaceView surfaceView, String uri, int renderOption) {
        ZmfVideo.renderRemoveAll(surfaceView);
        ZmfVideo.renderAdd(surfaceView, uri, 0, renderOption);
    }

    /**
     * Inflated with the strip as parent so that the layout params resolve, but not attached;
     * callers add it at the index they need.
     */
    private View createActorView() {
        return mLayoutInflater.inflate(CustomerConfig.getMemberLayoutId(), mActorListLl, false);
    }

    /**
     * The surface is not attached here; initActorView adds it as child 0 of the tile container,
     * which is where getSurfaceView looks for it.
     */
    @NonNull
    private SurfaceView createSurfaceView() {
        SurfaceView renderView = ZmfVideo.renderNew(getApplicationContext());
        FrameLayout.LayoutParams memberLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        renderView.setLayoutParams(memberLayoutParams);
        // On-top z-order draws tile surfaces above the window, and so above the large surface's
        // media overlay.
        renderView.setZOrderOnTop(true);
        return renderView;
    }

    /**
     * The surface must be the tile container's first child: getSurfaceView reads child 0, and
     * CAMERA_CHANGE puts its camera-off image at index 1.
     */
    private void initActorView(View memberView, SurfaceView renderSurfaceView, MeetingActor meetingActor) {
        LogUtils.d(TAG, "initActorView .. in ..");
        LogUtils.d(TAG, "diaplayName == "+meetingActor.getDisplayName());
        memberView.setOnClickListener(this);
        ActorHolder holder = ActorHolder.getHolder(memberView);
        holder.mViewContainer.addView(renderSurfaceView);
        holder.mScreenShareIndicatorIv.setVisibility(meetingActor.isScreenSharing() ? View.VISIBLE : View.INVISIBLE);
        holder.mMemberNameTxt.setText(meetingActor.getDisplayName());
        if(meetingActor.getRenderState() == 1) {
        }
    }

    /**
     * Service callback that shows the meeting number once the meeting has started.
     */
    @Override
    public void startMeeting(int meetingId) {
        setMeetingNumber(meetingId);
    }

    /**
     * Fills the number into the format string from the string resources.
     */
    private void setMeetingNumber(int meetingNumber) {
        String meetingIdStr = mResources.getString(R.string.jsm_meeting_id);
        mMeetingNumberTxt.setText(String.format(meetingIdStr, meetingNumber));
    }

    /**
     * A delivery actor gets no tile, only the live checkbox. Every other actor gets a tile at
     * addingPosition, a low-resolution stream (256) and a render, and may take the large screen.
     */
    public void addActor(MeetingActor actor, int addingPosition) {
        if(actor.isDelivery()) {
            mLiveChk.setVisibility(View.VISIBLE);
            mLiveChk.setChecked(actor.isWorking());
        } else {
            View memberView = mActorListLl.getChildAt(addingPosition);
            SurfaceView renderSurfaceView;
            // No child at that index: a new tile is appended at the end, so addingPosition is
            // expected to equal the current child count.
            if(memberView == null) {
                renderSurfaceView = createSurfaceView();
                memberView = createActorView();
                mActorListLl.addView(memberView);
                initActorView(memberView, renderSurfaceView, actor);
            } else if(CustomerConfig.getCurrentCustomer() == ICustomer.QU_KE_TANG && addingPosition == 0){
                renderSurfaceView = createSurfaceView();
                if(actor.isOwner()) {
                    memberView.setVisibility(View.VISIBLE);
                }
                initActorView(memberView, renderSurfaceView, actor);
            } else {
                // An existing tile is reused together with its surface.
                ActorHolder holder = ActorHolder.getHolder(memberView);
                renderSurfaceView = holder.getSurfaceView();
            }
            String videoUri = actor.getUserUri();
            int renderOption = 0;
            if(actor.isScreenSharing()) {
                videoUri = mIJusMeetingService.getScreenUser();
                renderOption = 1;
            }
            mIJusMeetingService.setVideo(videoUri, 256);
            startRenderSurfaceView(videoUri, renderSurfaceView, renderOption);
            // For QU_KE_TANG the owner takes the large screen; other customers give it to whoever
            // lands at index 1, e.g. the first remote actor after self at 0.
            switch (CustomerConfig.getCurrentCustomer()) {
                case ICustomer.QU_KE_TANG:
                    if(actor.isOwner()) {
                        replaceLargeScreenUser(addingPosition);
                    }
                    break;
                default:
                    if(addingPosition == 1) {
                        replaceLargeScreenUser(addingPosition);
                    }
                    break;
            }
            showActorViews();
            showLargeScreenMenu();
            showGlobalMenu();
            hideMenuDelayed();
        }
    }

    /**
     * Mirrors the focused actor's audio and video permissions on the large-screen checkboxes and
     * brings the menus back. Self without video permission also loses the camera switch.
     */
    @Override
    public void changeActorState(MeetingActor actor, int position) {
        LogUtils.d(TAG, "changeActorState");
        if(actor.isDelivery()) {
            mLiveChk.setChecked(actor.isWorking());
        } else {
            if (actor.isFocus()) {
                mMicChk.setChecked(actor.isPermitAudio());
                mCameraChk.setChecked(actor.isPermitVideo());

                showLargeScreenMenu();
                showGlobalMenu();
                showActorViews();
                hideMenuDelayed();
            }
            if (actor.isSelf() && !actor.isFocus()) {
                if(!actor.isPermitVideo()) {
                    mCameraSwitchIv.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void changeScreenUser(MeetingActor currActor, int currPos, MeetingActor preActor, int prePos) {
        LogUtils.d(TAG, "changeScreenUser .. in .. ");
        // When sharing starts, the sharer's tile, and the large view if it is focused, switch to
        // the screen source with option 1. The previous sharer reverts to its own URI. The
        // container is then resized, because a share uses 16:9 in landscape.
        if(currActor.isScreenSharing()) {
            LogUtils.d(TAG, "屏幕正在共享 .. ");
            requestVideo(currActor, currPos, mIJusMeetingService.getScreenUser(), 1);
            if(preActor != null) {
                LogUtils.d(TAG, "screen occupied by another user");
                requestVideo(preActor, prePos, preActor.getUserUri(), 0);
            }
            setLargeContainerLandSize();
        } else {// 屏幕共享结束
            LogUtils.d(TAG, "屏幕共享结束 .. ");
            requestVideo(currActor, currPos, currActor.getUserUri(), 0);
            setLargeContainerLandSize();
        }
    }

    /**
     * The tile update is posted to mMeetingHandler instead of being done here, so it runs on the
     * thread that created the handler in onCreate.
     */
    @Override
    public void changeRenderState(MeetingActor actor) {
        LogUtils.d(TAG, "changeRenderState .. in ..");
        int position = mActorManager.indexOf(actor);
        // indexOf gives -1 for an actor not in the list, and such an actor is ignored.
        if(position >= 0) {
            // Render state 1 shows the video; every other state hides it and shows the camera-off
            // image.
            if(actor.getRenderState() == 1) {
                Message msg = new Message();
                msg.what = CAMERA_CHANGE;
                msg.arg1 = position;
                msg.arg2 = View.VISIBLE;
                msg.obj = actor;
                mMeetingHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = CAMERA_CHANGE;
                msg.arg1 = position;
                msg.arg2 = View.INVISIBLE;
                msg.obj = actor;
                mMeetingHandler.sendMessage(msg);
            }
        }
    }

    /**
     * A focused actor gets 1024 and the large view; others get 256 and the plain tile style. In
     * both cases the tile re-renders with the new source.
     */
    private void requestVideo(MeetingActor actor, int position, String videoUri, int renderOption) {
        ActorHolder holder = ActorHolder.getHolder(mActorListLl.getChildAt(position));
        SurfaceView surfaceView = holder.getSurfaceView();
        LogUtils.d(TAG, "meetingActor.isFocus() == "+actor.isFocus());
        if(actor.getRenderState() != 1) {
        }
        if(actor.isFocus()) {
            mIJusMeetingService.setVideo(videoUri, 1024);
            reRenderSurfaceView(mLargeSurfaceView, videoUri, renderOption);
            setFocusedActorUi(actor, position);
        } else {
            mIJusMeetingService.setVideo(videoUri, 256);
            setUnfocusedActorUi(actor, position);
        }
        reRenderSurfaceView(surfaceView, videoUri, renderOption);
    }

    @Override
    public void removeActor(MeetingActor actor, int position) {
        if(actor.isDelivery()) {
            mLiveChk.setVisibility(View.GONE);
        } else {
            // If the focused actor leaves, the actor one position earlier (or at 0) takes the
            // large screen before the tile is touched. Example: focused at 3 gives focus to 2.
            if(actor.isFocus()) {
                // 自动渲染新位置上的Actor
                int newPosition = position - 1;
                if(newPosition < 0) {
                    newPosition = 0;
                }
                replaceLargeScreenUser(newPosition);
            }
            View memberView = mActorListLl.getChildAt(position);
            if(memberView != null) {
                SurfaceView surfaceView = ActorHolder.getHolder(memberView).getSurfaceView();
                ZmfVideo.renderStop(surfaceView);
            }
            // The owner's tile is hidden rather than removed, so its slot keeps its index, and the
            // alert offers to leave.
            if(actor.isOwner()) {
                memberView.setVisibility(View.GONE);
            } else {
                mActorListLl.removeView(memberView);
            }
            if(actor.isOwner()) {
                showAlertDialog(DIALOG_TYPE_MEETING_CHAIRMAN_ALONE, R.string.jsm_chairman_alone_prompt);
            }
        }
    }

    /**
     * The dialog is built once and reused; each call only replaces the message and the type the OK
     * button acts on.
     */
    private void showAlertDialog(String dialogType, int resMessageId) {
        mCurrDialogType = dialogType;
        if(mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(this).setCancelable(true).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (mCurrDialogType) {
                                case DIALOG_TYPE_MEETING_CREATE_OK:
                                    onAddMember();
                                    break;
                                case DIALOG_TYPE_MEETING_CHAIRMAN_ALONE:
                                    leaveMeetingRoom();
                                    break;
                            }
                            mAlertDialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAlertDialog.dismiss();
                        }
                    })
                    .create();
        }
        mAlertDialog.setMessage(getResources().getString(resMessageId));
        mAlertDialog.show();
    }

    public void endMeeting() {
        finish();
    }

    /**
     * The red dot lights only for messages from other accounts, and only while the chat screen is
     * not open.
     */
    @Override
    public void onMessageReceive(List<MessageBean> messageBeanList, MessageBean newMessageBean) {
        if(!newMessageBean.getUserUri().equals(MtcUeDb.Mtc_UeDbGetAccountId())) {
            if(!MeetingChatActivity.ACTIVITY_ALIVE) {
                mImgRedPoint.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * View holder cached in each tile's tag under R.id.member_layout, so later lookups return the
     * same holder and its container.
     */
    private static class ActorHolder {
        private TextView mMemberNameTxt;
        private ImageView mScreenShareIndicatorIv;
        private FrameLayout mViewContainer;

        /**
         * The constructor stores the new holder in the tag, so the lookup runs only once per tile.
         */
        public static ActorHolder getHolder(View memberView) {
            ActorHolder holder;
            Object tag = memberView.getTag(R.id.member_layout);
            if(tag instanceof ActorHolder) {
                holder = (ActorHolder) tag;
            } else {
                holder = new ActorHolder(memberView);
            }
            return holder;
        }

        public ActorHolder(View memberView) {
            mMemberNameTxt = (TextView) memberView.findViewById(R.id.text_member_name);
            mScreenShareIndicatorIv = (ImageView) memberView.findViewById(R.id.image_screen_sharing_indicator);
            mViewContainer = (FrameLayout) memberView.findViewById(R.id.view_container);
            memberView.setTag(R.id.member_layout, this);
        }

        /**
         * Assumes the surface is the container's first child, as initActorView arranges.
         */
        public SurfaceView getSurfaceView() {
            return (SurfaceView) mViewContainer.getChildAt(0);
        }

        /**
         * Empties the container and drops its references. The tag still points at this holder, so
         * the tile must not be reused, which is why releaseSurfaceView removes every tile right
         * after.
         */
        public void release() {
            mViewContainer.removeAllViews();
            mViewContainer = null;
            mMemberNameTxt = null;
            mScreenShareIndicatorIv = null;
        }
    }

    /**
     * Runs on the thread that created it in prepareService and handles three kinds of message: the
     * service delivery, the delayed menu hide, and tile video on or off.
     */
    private class MeetingHandler extends Handler {
        WeakReference<MeetingActivity> mMeetingActivityWeakRef;

        MeetingHandler(MeetingActivity meetingActivity) {
            mMeetingActivityWeakRef = new WeakReference<MeetingActivity>(meetingActivity);
        }

        public void handleMessage(Message msg) {
            // activity is checked for null only in the MENU_HIDE case. The other cases dereference
            // it or the outer activity directly.
            MeetingActivity activity = mMeetingActivityWeakRef.get();
            switch(msg.what) {
                // The service object arrives in msg.obj. initJusMeetingService runs right after it
                // is stored, because every step there calls the service.
                case SERVICE_INTERFACE: {
                    Object objService = msg.obj;
                    if (objService instanceof IJusMeetingService) {
                        activity.mIJusMeetingService = (IJusMeetingService) objService;
                    }
                    activity.initJusMeetingService();
                    break;
                }
                case MENU_HIDE: {
                    if(activity != null) {
                        activity.hideLargeScreenMenu();
                        activity.hideGlobalMenu();
                        activity.hideActorViews();
                    }
                    break;
                }
                // arg1 is the tile position, arg2 the wanted visibility, and obj the actor.
                case CAMERA_CHANGE:
                    int position = msg.arg1;
                    int visibility = msg.arg2;
                    LogUtils.d(TAG, "position == " + position + ", " + "visibile == " + visibility);
                    ActorHolder holder = ActorHolder.getHolder(mActorListLl.getChildAt(position));
                    if (visibility == View.INVISIBLE || visibility == View.GONE) {//关闭视频
                        LogUtils.d(TAG, "position == " + position + "," + "视频关闭了 .. ");
                        holder.getSurfaceView().setVisibility(View.GONE);
                        // A single child means only the surface is present, so the camera-off
                        // image is created once and added at index 1. Later it is just shown
                        // again.
                        if (holder.mViewContainer.getChildCount() == 1) {
                            ZmfVideo.renderRemoveAll(holder.getSurfaceView());
                            ImageView bg = new ImageView(MeetingActivity.this);
                            bg.setBackgroundResource(R.drawable.video_call_img_camera_off);
                            holder.mViewContainer.addView(bg, 1);
                        } else {
                            holder.mViewContainer.getChildAt(1).setVisibility(View.VISIBLE);
                        }
                    } else {// 开启视频
                        LogUtils.d(TAG, "position == " + position + "," + "视频开启了 .. ");
                        holder.getSurfaceView().setVisibility(View.VISIBLE);
                        // Turning video back on hides the camera-off image if it exists, asks for
                        // 256, and restarts the render on the tile.
                        if (holder.mViewContainer.getChildCount() > 1) {
                            View bgChild1 = holder.mViewContainer.getChildAt(1);
                            bgChild1.setVisibility(View.GONE);
                        }
                        MeetingActor meetingActor = (MeetingActor) msg.obj;
                        String videoUri = meetingActor.getUserUri();
                        int renderOption = 0;
                        if (meetingActor.isScreenSharing()) {
                            videoUri = MeetingActivity.this.mIJusMeetingService.getScreenUser();
                            renderOption = 1;
                        }

                        mIJusMeetingService.setVideo(videoUri, 256);
                        holder.getSurfaceView().setVisibility(View.VISIBLE);
                        // Self renders the local camera id instead of the actor's URI, in whichever
                        // slot initSelf put it (1 when customer 2 inserts a placeholder at 0, else 0).
                        if (meetingActor.isSelf()) {
                            startRenderSurfaceView(mIJusMeetingService.getCameraId(), holder.getSurfaceView(), renderOption);
                        } else {
                            startRenderSurfaceView(videoUri, holder.getSurfaceView(), renderOption);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * When idle, a fresh meeting starts: the self tile is built, the local camera goes to the
     * large view, and the service enters the meeting. When already joined, the screen is rebuilt
     * from ActorManager and a pending alert may show. The message list, the menu timer, the
     * container size, the document view and the reload number follow in both cases.
     */
    private void initJusMeetingService() {
        LogUtils.d(TAG, "initJusMeetingService .. in ..");
        int meetingState = mJusMeetingDelegate.getMeetingState();
        if(meetingState == JusMeetingDelegate.MEETING_STATE_IDLE) {
            initSelf();
            // 渲染mLargeSurfaceView
            startRenderSurfaceView(mIJusMeetingService.getCameraId(), mLargeSurfaceView, 0);
            mIJusMeetingService.enterMeeting();
            // QU_KE_TANG starts with the camera and mic boxes unchecked; if either started
            // checked, setChecked fires the matching handler.
            switch (CustomerConfig.getCurrentCustomer()) {
                case ICustomer.QU_KE_TANG:
                    mCameraChk.setChecked(false);
                    mMicChk.setChecked(false);
                    break;
            }
        } else if(meetingState == JusMeetingDelegate.MEETING_STATE_JOINED) {
            restoreScene();
            tryShowAlertDialog();
        }
        addMessageListener();
        hideMenuDelayed();
        // 设置LargeScreenContainer的宽高
        setLargeContainerLandSize();
        // Opens the shared document if the launching intent asked for it.
        startIfDsr(getIntent());
        // Captured for the reload button, which rejoins by this number.
        meetingId = mIJusMeetingService.getMeetingBean().getMeetingNumber();
    }

    /**
     * The order is required: initData sets the page, doc id and lists; initDoodleEnv creates the
     * paints; initDocViews needs both; and only then are the page's actions requested. The large
     * surface leaves the container but is kept for stopDsr.
     */
    private void startIfDsr(Intent intent){
        if (intent.getBooleanExtra("doc_start", false)) {
            initData(mSavedInstanceState);
            initDoodleEnv();
            initDocViews();

            //initData方法调用后才开始获取数据
            JusDocManager.getInstance().getActionsByParseSession(mCurPage);
            mLargeScreenContainer.removeAllViews();
            mLargeScreenContainer.addView(mDsrRootView);
        }
    }

    /**
     * Puts the large video back in place of the document and frees the document bitmaps.
     */
    private void stopDsr() {
        mLargeScreenContainer.removeAllViews();
        mLargeScreenContainer.addView(mLargeSurfaceView);

        releaseDsr();
    }

    /**
     * Saves the current page under the doc id, so initData can reopen it there when the manager
     * has no last page, then frees the bitmaps.
     */
    private void releaseDsr() {
        int curPage = mViewPager.getCurrentItem();
        JSONObject json = JusDocManager.getInstance().getConfigJson();
        try {
            json.put(mDocId, curPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JusDocView jusDocView = mViewList.get(curPage);
        jusDocView.recycleImage();

        if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
        }

        if (mUpdateBitmap != null && !mUpdateBitmap.isRecycled()) {
            mUpdateBitmap.recycle();
            mUpdateBitmap = null;
        }

        System.gc();
    }

    /**
     * Takes the saved tool state and the arrows if any, the doc id from the current intent, and
     * the starting page. It also registers the document callback that onDestroy removes.
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mIsToolsHide = savedInstanceState.getBoolean(TOOL_HIDE);
            mAction_mode = savedInstanceState.getInt(ACTION_MODE);
            mArrowNames = savedInstanceState.getStringArrayList("NAME");
            mArrowX = savedInstanceState.getStringArrayList("X");
            mArrowY = savedInstanceState.getStringArrayList("Y");
        }

        mDocId = getIntent().getStringExtra(DOC_ID);

        JusDocManager.setCallback(mJusDocManagerCallback);
        JusDocManager jusDocManager = JusDocManager.getInstance();

        // A negative last page falls back to the config JSON. Example: last page -1 with config
        // {"d1": 3} and doc id d1 starts at 3; a missing key or empty config gives 0.
        mCurPage = jusDocManager.getLastPageId();
        if (mCurPage < 0) {
            JSONObject json = jusDocManager.getConfigJson();
            if (json.length() > 0) {
                mCurPage = json.optInt(mDocId, 0);
            } else {
                mCurPage = 0;
            }
        }

        JusDocModel model = jusDocManager.getDoc(mDocId);
        if (model != null) {
            mListThumbsPath = model.getDocThumbnailPath();
        }

        mPointList = new ArrayList<>();
        mListArrows = new ArrayList<>();
        mMapArrowsY = new HashMap<>();
        times = new ArrayList<>();

        // ACTION_NONE, which is also what a missing saved value gives, defaults the tool to
        // drawing.
        if (mAction_mode == ACTION_NONE) {
            mAction_mode = ACTION_DRAW;
        }
    }

    /**
     * Incoming strokes use their own path and paints, so a peer's action drawn in a callback never
     * disturbs the local path being built.
     */
    private void initDoodleEnv() {
        mSendPath = new Path();
        mRecvPath = new Path();
        mBrush = new JusDocPaint(this, JusDocPaint.TYPE_BRUSH);
        mBrush.setBrushColor(Color.RED);
        mBrush.setBrushWidth(0.020833);

        mErase = new JusDocPaint(this, JusDocPaint.TYPE_ERASER);

        mRecvBrush = new JusDocPaint(this, JusDocPaint.TYPE_BRUSH);
        mRecvErase = new JusDocPaint(this, JusDocPaint.TYPE_ERASER);
    }

    /**
     * Inflates the document layout and builds one page view per thumbnail, at least one. The two
     * shared canvases go to the current page. Then it wires the main pager and the thumbnail
     * gallery, applies the saved toolbar state and replays the saved arrows.
     */
    private void initDocViews() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mDsrRootView = inflater.inflate(R.layout.activity_jus_doc_detail, mLargeScreenContainer, false);
        mViewMain = (ViewGroup) mDsrRootView.findViewById(R.id.doc_main);
        mViewTool = (ViewGroup) mDsrRootView.findViewById(R.id.doc_tool);
        mTextViewDocCount = (TextView) mDsrRootView.findViewById(R.id.doc_count);
        // The counter is 1-based: page 0 of 12 shows "1 / 12".
        mTextViewDocCount.setText(String.format("%d / %d", mCurPage + 1, mListThumbsPath.size()));

        mBtnRedBrush = (Button) mDsrRootView.findViewById(R.id.doc_btn_brush_red);
        mBtnArrow = (Button) mDsrRootView.findViewById(R.id.doc_btn_arrow);
        mBtnDrag = (Button) mDsrRootView.findViewById(R.id.doc_btn_drag);

        switch (mAction_mode) {
            case ACTION_DRAW:
                mBtnRedBrush.setSelected(true);
                break;
            case ACTION_DRAG:
                mBtnDrag.setSelected(true);
                break;
            case ACTION_ARROW:
                mBtnArrow.setSelected(true);
                break;
            case ACTION_NONE:
            default:
                mBtnRedBrush.setSelected(true);
                break;
        }

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mDisplayWidth = dm.widthPixels;
        // Both sizes come from widthPixels, so the canvas bitmaps are square, e.g. 1080 x 1080 on
        // a 1080-pixel-wide screen.
        mDisplayHeight = dm.widthPixels;
        mCanvasHeight = mDisplayHeight;
        // If allocation fails, the bitmaps stay null; loadDocView and stopAction check for null
        // before erasing them.
        try {
            mCacheBitmap = Bitmap.createBitmap(mDisplayWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
            mUpdateBitmap = Bitmap.createBitmap(mDisplayWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        int pageNum = mListThumbsPath.size() <= 0 ? 1 : mListThumbsPath.size();
        mViewList = new ArrayList<>();
        for (int i = 0; i < pageNum; ++i) {
            JusDocView view = new JusDocView(this);
            mViewList.add(view);
            // Only the page being opened gets the canvases; other pages get them from loadDocView
            // when shown.
            if (i == mCurPage) {
                view.setCanvas(mCacheBitmap);
                view.setUpdateCanvas(mUpdateBitmap);
            }
        }

        mAdapter = new DocPagerAdapter();
        mAdapter.setViews(mViewList);

        mViewPager = (ViewPager) mDsrRootView.findViewById(R.id.doc_full_viewpager);
        mViewPager.setAdapter(mAdapter);
        // This listener consumes every touch, so the main pager is never swiped by finger; pages
        // change through the gallery or sync.
        mViewPager.setOnTouchListener(new MyViewPagerOnTouchListener());
        mViewPager.setCurrentItem(mCurPage);

        JusDocView view = mViewList.get(mCurPage);
        view.setBackgroundImage(JusDocManager.getInstance().getDocPage(mDocId, mCurPage));

        mContainerGallery = (ViewGroup) mDsrRootView.findViewById(R.id.doc_gallery_container);
        mViewPagerGallery = (ViewPager) mDsrRootView.findViewById(R.id.doc_gallery_viewpager);

        mGalleryAdapter = new JusDocThumbAdapter(this);
        mGalleryAdapter.setDataSource(mListThumbsPath);

        mViewPagerGallery.setPageMargin(10);
        float density = getResources().getDisplayMetrics().density;
        // Gallery item width in pixels: 45 dp rounded, plus the 10-pixel page margin. Example:
        // density 3 gives 135.5 + 10 = 145.5.
        mGalleryItemWidth = 45 * density + 0.5F + mViewPagerGallery.getPageMargin();

        // Keeps every visible thumbnail plus three more alive: 1080 / 145.5 = 7.42, truncated to
        // 7, plus 3 gives 10.
        int cacheItemCnt = (int) (mDisplayWidth / mGalleryItemWidth) + 3;
        mViewPagerGallery.setOffscreenPageLimit(cacheItemCnt);
        mViewPagerGallery.setAdapter(mGalleryAdapter);
        mViewPagerGallery.setCurrentItem(mCurPage);

        // The container handles taps on thumbnails and passes every event on to the gallery, so
        // swiping still works.
        mContainerGallery.setOnTouchListener(new MyContainerOnTouchListener());
        // mIsGallerySelected is false only during changes the user starts, by dragging or tapping.
        // Programmatic setCurrentItem calls from sync leave it true, since those callers load the
        // page themselves.
        mViewPagerGallery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, each new position with a changed offset loads that page at once,
                // so the main view follows the scrub.
                if (mPrePosition != position && mIsGalleryDrag && mPreOffset != positionOffset) {
                    loadDocView(position);
                    JusDocManager.getInstance().getActionsByParseSession(position);
                }

                mPrePosition = position;
                mPreOffset = positionOffset;
            }

            @Override
            public void onPageSelected(final int position) {
                // A tap-started selection loads the page here; the flag is then set back.
                if (!mIsGallerySelected) {
                    loadDocView(position);
                    JusDocManager.getInstance().getActionsByParseSession(position);
                }
                mPrePosition = position;
                mIsGallerySelected = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // After a user drag settles, the page under the gallery's current item is loaded.
                if (state == ViewPager.SCROLL_STATE_IDLE && !mIsGallerySelected) {
                    int index = mViewPagerGallery.getCurrentItem();
                    loadDocView(index);
                    JusDocManager.getInstance().getActionsByParseSession(index);
                    mPrePosition = index;
                    mIsGallerySelected = true;
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopAction();
                    mIsGalleryDrag = true;
                    mIsGallerySelected = false;
                } else {
                    mIsGalleryDrag = false;
                }

            }
        });
        if (mIsToolsHide) {
            mViewTool.setVisibility(View.GONE);
            mContainerGallery.setVisibility(View.GONE);
            mViewPagerGallery.setVisibility(View.GONE);
        }

        // Reverses onSaveInstanceState: 0.5 × 1080 = 540 for x, and 0.463 × 1080 - 40 ≈ 460 for y.
        if (mArrowNames != null) {
            for (int i = 0; i < mArrowNames.size(); i++) {
                ViewGroup arrow = getArrow(mArrowNames.get(i));
                float positionX = Float.valueOf(mArrowX.get(i)) * mDisplayWidth;
                arrow.setX(positionX);
                float arrowHeight = 40;
                float positionY = Float.valueOf(mArrowY.get(i)) * mCanvasHeight - arrowHeight;
                arrow.setY(positionY);
            }
        }
    }

    /**
     * Moves the main pager, sets the page image, clears the shared cache canvas and lends both
     * canvases to the page, so the old page's strokes do not carry over. Callers follow it with
     * getActionsByParseSession for that page's drawings.
     */
    private void loadDocView(int index) {
        mViewPager.setCurrentItem(index);
        JusDocView view = mViewList.get(index);
        view.setBackgroundImage(JusDocManager.getInstance().getDocPage(mDocId, index));
        if (mCacheBitmap != null) {
            mCacheBitmap.eraseColor(Color.TRANSPARENT);
        }
        view.setCanvas(mCacheBitmap);
        view.setUpdateCanvas(mUpdateBitmap);
        mTextViewDocCount.setText(String.format("%d / %d", index + 1, mListThumbsPath.size()));
    }

    /**
     * Maps a tap x to a thumbnail relative to the centred current item. Example: width 1080 and
     * item 145.5 give a centre band of 467.25 to 612.75 (offset 0). x = 800 gives (800 - 612.75) /
     * 145.5 = 1.29, then 1 + 1 = 2. x = 300 gives -1.15, truncated to -1, then -2.
     */
    private int getItemIndex(float currentX) {
        int offsetIndex;
        if (currentX > mDisplayWidth / 2 + mGalleryItemWidth / 2) {
            float n = (currentX - (mDisplayWidth / 2 + mGalleryItemWidth / 2)) / mGalleryItemWidth;
            offsetIndex = (int) n + 1;
        } else if (currentX < mDisplayWidth / 2 - mGalleryItemWidth / 2) {
            float n = (currentX - (mDisplayWidth / 2 - mGalleryItemWidth / 2)) / mGalleryItemWidth;
            offsetIndex = (int) n - 1;
        } else {
            offsetIndex = 0;
        }

        // The result is clamped to the range 0 to the thumbnail count.
        int retItemIndex = mViewPagerGallery.getCurrentItem() + offsetIndex;
        if (retItemIndex < 0) {
            retItemIndex = 0;
        } else if (retItemIndex > mListThumbsPath.size()) {
            retItemIndex = mListThumbsPath.size();
        }

        return retItemIndex;
    }

    /**
     * 停止画笔。
     */
    private void stopAction() {
        // Finishes a gesture by tool. Drawing sends its points with the stroke width as a fraction
        // of the display width, commits the path to the page and clears the preview canvas.
        // Erasing sends its points and switches back to the red brush.
        if (mAction_mode == ACTION_DRAW) {
            JusDocView view = mViewList.get(mCurPage);

            if (!mPointList.isEmpty()) {
                // Nothing is sent for an empty point list, e.g. when a stroke never moved past the
                // tolerance.
                JusDocManager.getInstance().sendActionDraw(mCurPage, mBrush.getStrokeWidth() / mDisplayWidth,
                        mBrush.getColor(), mPointList);
            }

            if (!mSendPath.isEmpty()) {
                view.drawPath(mSendPath, mBrush);
            }

            if (mUpdateBitmap != null) {
                mUpdateBitmap.eraseColor(Color.TRANSPARENT);
            }

            mSendPath.reset();
            preX = 0;
            preY = 0;

        } else if (mAction_mode == ACTION_ERASE) {
            JusDocManager.getInstance().sendActionErase(mCurPage, mErase.getStrokeWidth() / mDisplayWidth, mPointList);
            mSendPath.reset();
            preX = 0;
            preY = 0;

            // onBrushRed also sends this user's arrow action with no point list.
            onBrushRed(null);
        }

        mAction_Type = ACTION_NONE;
    }

    /**
     * Takes a View so it can act as a click handler; the view is not used, and stopAction passes
     * null.
     */
    public void onBrushRed(View view) {
        mAction_mode = ACTION_DRAW;
        selectButton(mBtnRedBrush);
        mBrush.setBrushColor(Color.RED);
        JusDocManager.getInstance().sendActionArrow(mCurPage, null, MtcUeDb.Mtc_UeDbGetUserName());
    }

    /**
     * Switches to the arrow tool and sends the user's arrow position.
     */
    public void onArrow(View view) {
        selectButton(mBtnArrow);
        // Choosing the arrow again only highlights the button; nothing is sent.
        if (mAction_mode == ACTION_ARROW) {
            return;
        }

        // The page is read again from the pager, because the gallery may have moved it since the
        // last touch.
        mAction_mode = ACTION_ARROW;
        mCurPage = mViewPager.getCurrentItem();
        JusDocView docView = mViewList.get(mCurPage);

        String userName = MtcUeDb.Mtc_UeDbGetUserName();
        ViewGroup arrow = getArrow(userName);
        // Peers centre the arrow on the point, as touchDown sends it.
        addPoint(arrow.getX(), arrow.getY() + arrow.getLayoutParams().height / 2 - docView.getOffsetY());

        JusDocManager.getInstance().sendActionArrow(mCurPage, mPointList, userName);
    }

    /**
     * 选择按钮
     *
     * @param selectedButton  选中按钮
     */
    private void selectButton(Button selectedButton) {
        // Clears all three tool buttons and then selects one, so exactly one shows as chosen.
        mBtnRedBrush.setSelected(false);
        mBtnArrow.setSelected(false);
        mBtnDrag.setSelected(false);
        selectedButton.setSelected(true);
    }

    /**
     * Switches the tool to drag. The gesture type is still set at the next touch-down.
     */
    public void onDrag(View view) {
        mAction_mode = ACTION_DRAG;
        selectButton(mBtnDrag);
    }

    /**
     * Turning sync on stops any stroke and jumps to synchronizedPage, the last page a peer
     * selected (0 if none has arrived). While sync is off, incoming page selections only update
     * that value.
     */
    public void onSync(View view) {
        isSynchronized = !isSynchronized;
        if (isSynchronized) {// 同步翻页
            stopAction();
            mViewPagerGallery.setCurrentItem(synchronizedPage);
            loadDocView(synchronizedPage);
            JusDocManager.getInstance().getActionsByParseSession(synchronizedPage);
        }
    }

    /**
     * 转换坐标系，将屏幕坐标换算为[-1.0, 1.0]范围的相对坐标。
     *
     * @param currentX        当前x轴坐标
     * @param currentY        当前y轴坐标
     */
    private void addPoint(float currentX, float currentY) {
        // Maps 0 to size onto -1 to 1: x = 270 on a 1080-pixel width gives -0.5, and y = 540 on a
        // 1080-pixel canvas gives 0. Receivers reverse it with (v + 1) × size / 2.
        float x = (float) (currentX * 2.0F / mDisplayWidth - 1.0D);
        float y = (float) (currentY * 2.0F / mCanvasHeight - 1.0D);
        Map<String, Float> point = new HashMap<>();
        point.put("point_x", x);
        point.put("point_y", y);
        mPointList.add(point);
    }

    /**
     * Returns the existing arrow whose tag is the key. Otherwise it inflates a 200 x 80 arrow at
     * (80, 80), labels it with the key and adds it both to the page and to the list. Each user
     * therefore has at most one arrow.
     */
    private ViewGroup getArrow(String key) {
        for (int i = 0; i < mListArrows.size(); i++) {
            ViewGroup viewGroup = mListArrows.get(i);
            if (key.equals(viewGroup.getTag())) {
                return mListArrows.get(i);
            }
        }

        ViewGroup arrow = (ViewGroup) getLayoutInflater().inflate(R.layout.tool_arrow, null);
        ViewGroup.LayoutParams arrowParams = new RelativeLayout.LayoutParams(200, 80);
        arrow.setLayoutParams(arrowParams);
        arrow.setTag(key);
        arrow.setX(80);
        arrow.setY(80);

        TextView name = (TextView) arrow.findViewById(R.id.tool_arrow_name);
        name.setText(key);

        mViewMain.addView(arrow);
        mListArrows.add(arrow);
        return mListArrows.get(mListArrows.size() - 1);
    }

    /**
     * An unknown key leaves everything unchanged.
     */
    private void removeArrow(String key) {
        int index = -1;
        for (int i = 0; i < mListArrows.size(); i++) {
            ViewGroup arrow = mListArrows.get(i);
            if (key.equals(arrow.getTag())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            mViewMain.removeView(mListArrows.get(index));
            mListArrows.remove(index);
        }
    }

    /**
     * The chairman-alone constant doubles as a boolean intent extra key; the alert shows when that
     * extra is true.
     */
    private void tryShowAlertDialog() {
        Intent intent = getIntent();
        boolean hasCreatedMeeting = intent.getBooleanExtra(DIALOG_TYPE_MEETING_CHAIRMAN_ALONE, false);
        if (hasCreatedMeeting) {
            showAlertDialog(DIALOG_TYPE_MEETING_CHAIRMAN_ALONE, R.string.jsm_chairman_alone_prompt);
        }
    }

    /**
     * Registered each time initJusMeetingService runs and removed in onDestroy. It refreshes and
     * scrolls the list only in portrait, where the list exists.
     */
    private void addMessageListener() {
        mMessageReceiveListener = new MessageManager.OnMessageReceiveListener() {
            @Override
            public void onMessageReceive(List<MessageBean> messageBeanList, MessageBean newMessageBean) {
                if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    mMsgAdapter.notifyDataSetChanged();
                    MeetingActivity.this.mMsgLv.smoothScrollToPosition(messageBeanList.size());
                }
            }
        };
        MessageManager.getInstance().addOnMessageReceiveListener(mMessageReceiveListener);
    }

    /**
     * Removes only the list listener; the activity's own registration is removed separately in
     * onDestroy.
     */
    private void removeMessageListener() {
        MessageManager.getInstance().removeOnMessageReceiveListener(mMessageReceiveListener);
    }

    ////////////////////////////////////////////////////////////////////////
    // 回复现场相关的方法
    ////////////////////////////////////////////////////////////////////////
    private void restoreScene() {
        // 恢复显示actors的View
        restoreActorViews();

        // 恢复设置mLargeSurfaceView的render
        restoreLargeSurfaceView();

        // 恢复大屏的按钮
        setupLargeScreenMenu();
        // The menus are set up for the restored focus actor before they are shown.
        showLargeScreenMenu();

        // 恢复全屏的按钮
        setupGlobalMenu();
        showGlobalMenu();

        // initViewsData left the switch disabled; it is enabled again here when self may send
        // video.
        if(mActorManager.getSelf().isPermitVideo()) {
            mCameraSwitchIv.setEnabled(true);
        }
    }

    /**
     * Points the large view at the focused actor, using the same source rule as
     * replaceLargeScreenUser, and restores the meeting number.
     */
    private void restoreLargeSurfaceView() {
        MeetingActor focusActor = mActorManager.getFocusActor();
        if(focusActor.isSelf()) {
            mMicChk.setButtonDrawable(R.drawable.selector_large_mic);
            startRenderSurfaceView(mIJusMeetingService.getCameraId(), mLargeSurfaceView, 0);
        } else {
            mMicChk.setButtonDrawable(R.drawable.selector_large_mute_orther);
            if(focusActor.isScreenSharing()) {
                startRenderSurfaceView(mIJusMeetingService.getScreenUser(), mLargeSurfaceView, 1);
            } else {
                startRenderSurfaceView(focusActor.getUserUri(), mLargeSurfaceView, 0);
            }
        }
        setMeetingNumber(mIJusMeetingService.getMeetingBean().getMeetingNumber());
    }

    /**
     * One tile per actor in list order, so each tile's index equals its actor's index. The focused
     * actor's stream is requested at 1024 and the others at 256.
     */
    private void restoreActorViews() {
        // 恢复SurfaceView
        ArrayList<MeetingActor> actors = mActorManager.getActors();
        for(int i = 0; i < actors.size(); i++) {
            MeetingActor actor = actors.get(i);
            View memberView = createActorView();
            mActorListLl.addView(memberView);
            SurfaceView surfaceView = createSurfaceView();
            initActorView(memberView, surfaceView, actor);

            String uri = actor.getUserUri();
            int renderOption = 0;
            if(actor.isSelf()) {
                uri = mIJusMeetingService.getCameraId();
            } else if(actor.isScreenSharing()) {
                renderOption = 1;
                uri = mIJusMeetingService.getScreenUser();
            }
            if(actor.isFocus()) {
                mIJusMeetingService.setVideo(uri, 1024);
            } else {
                mIJusMeetingService.setVideo(uri, 256);
            }

            startRenderSurfaceView(uri, surfaceView, renderOption);
        }
        // 处理ScreenSharingActor
        MeetingActor screenSharingActor = mActorManager.getScreenSharingActor();
        // The sharer gets unfocused styling first. setFocusedActorUi below runs last, so a sharer
        // that is also focused ends up with the focus frame.
        if(screenSharingActor != null) {
            int position = mActorManager.indexOf(screenSharingActor);
            ActorHolder holder = ActorHolder.getHolder(mActorListLl.getChildAt(position));
            holder.mScreenShareIndicatorIv.setVisibility(View.VISIBLE);
            setUnfocusedActorUi(screenSharingActor, position);
        }
        // 处理FocusActor
        MeetingActor focusActor = mActorManager.getFocusActor();
        setFocusedActorUi(focusActor, mActorManager.indexOf(focusActor));
    }

    /**
     * Back asks for confirmation instead of closing the meeting.
     */
    @Override
    public void onBackPressed() {
        showHangUpDialog();
    }

    ////////////////////////////////////////////////////////////////////////
    // 通话的监听
    ////////////////////////////////////////////////////////////////////////
    private static TelephonyManager sTelephonyManager;
    /**
     * The platform reports the current call state right after listen(). At that point in onCreate
     * mIJusMeetingService is still null, so that first report does nothing.
     */
    private static CallListener sCallListener;
    /**
     * Meeting audio stops while a call is ringing or active and restarts when the line is idle
     * again.
     */
    private class CallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumberString) {
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if(mIJusMeetingService != null) {
                        mIJusMeetingService.stopAudio();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if(mIJusMeetingService != null) {
                        mIJusMeetingService.startAudio();
                    }
                    break;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // 涂鸦相关的类
    ////////////////////////////////////////////////////////////////////////
    class MyContainerOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A tap counts when the finger moves no more than 10 px and lifts within 500 ms. It
            // marks a user selection and jumps the gallery to the thumbnail chosen at touch-down;
            // onPageSelected then loads it.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mClickItemIndex = getItemIndex(event.getX());
                    mStartTimestamp = System.currentTimeMillis();
                    mTouchStartX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    float upX = event.getX();
                    boolean isMoved = Math.abs(upX - mTouchStartX) > 10;
                    if (!isMoved && System.currentTimeMillis() - mStartTimestamp < 500) {
                        mIsGallerySelected = false;
                        mViewPagerGallery.setCurrentItem(mClickItemIndex);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
            }

            // Every event is passed on to the gallery, so swipes on the container scroll it as
            // usual.
            return mViewPagerGallery.dispatchTouchEvent(event);
        }
    }

    /**
     * Turns touches on the main page into draw, erase, drag or arrow gestures for the current
     * tool.
     */
    class MyViewPagerOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, final MotionEvent event) {
            // The page is fixed at touch-down and reused for the whole gesture, even if the pager
            // moves.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mCurPage = mViewPager.getCurrentItem();
                    touchDown(event, mCurPage);
                    break;
                case MotionEvent.ACTION_UP:
                    touchUp(event, mCurPage);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMove(event, mCurPage);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    pointerDown(event);
                    break;
                default:
                    break;
            }

            // Returning true consumes every event, so the pager itself never swipes.
            return true;
        }

        /**
         * A moved draw or erase gesture is finished and sent; a drag resets its last y. Anything
         * else counts as a tap toward a double tap.
         */
        private void touchUp(MotionEvent event, final int curPage) {
            float upX = event.getX();
            float upY = event.getY();

            JusDocView view = mViewList.get(curPage);
            // The page offset is removed from y so that it matches startY, which touchDown stored
            // in page coordinates.
            boolean isMoved = Math.abs(upX - startX) > TOUCH_TOLERANCE
                    || Math.abs(upY - view.getOffsetY() - startY) > TOUCH_TOLERANCE;

            if (isMoved && (mAction_Type == ACTION_DRAW || mAction_Type == ACTION_ERASE)) {
                stopAction();
            } else if (mAction_Type == ACTION_DRAG) {
                dragY = 0;
            } else {

                // 双击切换隐藏工具栏
                if (event.getPointerCount() == 1) {
                    // Only single-finger lifts count as taps.
                    times.add(SystemClock.uptimeMillis());
                }

                // Two taps within 500 ms toggle the toolbar and the gallery. Example: lifts at
                // 1000 and 1300 toggle them. Lifts at 1000 and 1700 drop 1000, so 1700 becomes the
                // first tap of the next pair.
                if (times.size() == 2) {
                    long startTime = times.get(0);
                    long endTime = times.get(times.size() - 1);
                    if (endTime - startTime < 500) {// 双击操作
                        if (mIsToolsHide) {
                            mViewTool.setVisibility(View.VISIBLE);
                            mContainerGallery.setVisibility(View.VISIBLE);
                            mViewPagerGallery.setVisibility(View.VISIBLE);
                        } else {
                            mViewTool.setVisibility(View.GONE);
                            mContainerGallery.setVisibility(View.GONE);
                            mViewPagerGallery.setVisibility(View.GONE);
                        }

                        mIsToolsHide = !mIsToolsHide;
                        times.clear();// 双击切换后重新计时
                    } else {
                        times.remove(0);// 双击超时，切换计时开始
                    }
                }
            }

            // Points are cleared after every lift; stopAction has already sent them when needed.
            mPointList.clear();
        }

        /**
         * A second finger ends the stroke in progress and cancels the gesture type, so later moves
         * do nothing.
         */
        private void pointerDown(MotionEvent event) {
            if (event.getPointerCount() == 2) {
                stopAction();
                mAction_Type = ACTION_NONE;
            }
        }

        /**
         * Two-finger moves are ignored. Coordinates are turned into page space by subtracting the
         * page's offset.
         */
        private void touchMove(MotionEvent event, final int curPage) {
            if (event.getPointerCount() == 2) {
                return;
            }

            float currentX = event.getX();
            float currentY = event.getY();
            boolean isMoved;
            JusDocView view = mViewList.get(curPage);
            isMoved = Math.abs(currentX - startX) > TOUCH_TOLERANCE
                    || Math.abs(currentY - view.getOffsetY() - startY) > TOUCH_TOLERANCE;

            // 绘图
            if (mAction_Type == ACTION_DRAW && isMoved) {
                // Quadratic segments end at the midpoint between the last and the current point,
                // which smooths the line. Example: previous (100, 100) and current (120, 110) give
                // control (100, 100) and end (110, 105).
                mSendPath.quadTo(preX, preY, (preX + currentX) / 2, (preY + currentY - view.getOffsetY()) / 2);

                if (mUpdateBitmap != null) {
                    mUpdateBitmap.eraseColor(Color.TRANSPARENT);
                }

                // The preview canvas is cleared above and the whole path redrawn on it; stopAction
                // later commits it to the page.
                view.updatePath(mSendPath, mBrush);
                addPoint(currentX, currentY - view.getOffsetY());

                preX = currentX;
                preY = currentY - view.getOffsetY();
            } else if (mAction_Type == ACTION_ERASE) {// 擦除
                // Erasing draws straight onto the page on each move, without a preview.
                mSendPath.quadTo(preX, preY, (preX + currentX) / 2, (preY + currentY - view.getOffsetY()) / 2);
                view.drawPath(mSendPath, mErase);

                addPoint(currentX, currentY - view.getOffsetY());

                preX = currentX;
                preY = currentY - view.getOffsetY();
            } else if (mAction_Type == ACTION_DRAG) {// 拖动
                // dy is measured from the last drag y. The offset is added up and clamped, and
                // each arrow is placed at its base y from mMapArrowsY plus the offset.
                float dy = currentY - dragY;
                if (dy != 0) {
                    view.move(dy);
                    dragY = currentY;
                    mOffsetY += dy;
                    if (mOffsetY > 0) {
                        mOffsetY = 0;
                    } else if (mOffsetY < mDisplayHeight - mCanvasHeight) {
                        mOffsetY = mDisplayHeight - mCanvasHeight;
                    }

                    for (ViewGroup arrow : mListArrows) {
                        String key = (String) arrow.getTag();
                        arrow.setY(mMapArrowsY.get(key) + mOffsetY);
                    }
                }
            }

        }

        private void touchDown(MotionEvent event, int curPage) {
            // The tool is fixed for the gesture here; changing tools mid-gesture does not affect
            // it.
            mAction_Type = mAction_mode;

            JusDocView view = mViewList.get(curPage);
            startX = event.getX();
            // startY is stored in page coordinates, without the page's offset.
            startY = event.getY() - view.getOffsetY();

            if (!mPointList.isEmpty()) {
                mPointList.clear();
            }

            // Draw and erase start a path at the touch point and record it as the first normalized
            // point.
            if (mAction_Type == ACTION_DRAW || mAction_Type == ACTION_ERASE) {// 绘图 || 擦除
                mSendPath.moveTo(startX, startY);
                preX = startX;
                preY = startY;
                addPoint(startX, startY);
            } else if (mAction_Type == ACTION_DRAG) {// 拖动
                // Drag records each arrow's base y, without the offset, for touchMove to use.
                dragY = event.getY();
                for (ViewGroup arrow : mListArrows) {
                    String key = (String) arrow.getTag();
                    float arrowY = arrow.getY() - mOffsetY;
                    mMapArrowsY.put(key, arrowY);
                }
            } else if (mAction_Type == ACTION_ARROW) {// 箭头
                // The arrow is placed at the finger, centred vertically on it, and that single
                // point is sent right away.
                addPoint(startX, startY);
                String key = MtcUeDb.Mtc_UeDbGetUserName();
                ViewGroup arrow = getArrow(key);
                arrow.setX(event.getX());
                arrow.setY(event.getY() - arrow.getHeight() / 2);
                JusDocManager.getInstance().sendActionArrow(curPage, mPointList, key);
            }

        }

    }

    class MyContainerOnDragListener extends MyViewPagerOnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            mAction_mode = ACTION_DRAG;
            mAction_Type = ACTION_DRAG;
            return super.onTouch(view, event);
        }

    }

    class NoScrollOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return event.getAction() == MotionEvent.ACTION_MOVE;
        }
    }

    /**
     * Page views are built in advance. instantiateItem attaches the existing view, and destroyItem
     * recycles its image and detaches it, so a page shown again needs its image set again, as
     * loadDocView does.
     */
    private static class DocPagerAdapter extends PagerAdapter {
        private List<JusDocView> mViewList;

        public void setViews(List<JusDocView> views) {
            mViewList = views;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mViewList == null ? 0 : mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            JusDocView view = (JusDocView) object;
            view.recycleImage();

            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            JusDocView view = mViewList.get(position);
            container.addView(view);
            return view;
        }
    }
    /**
     * Start x and time of the current touch on the gallery container, used to tell taps from
     * swipes.
     */
    private float mTouchStartX;
    private long mStartTimestamp;
    /**
     * Network receiver registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Set in initData and removed in onDestroy. Every method indexes mViewList by the page id it
     * receives.
     */
    private JusDocManager.Callback mJusDocManagerCallback = new JusDocManager.Callback() {
        // Shows a page's full image once it has loaded.
        @Override
        public void originalPageLoaded(String docId, int pageId, String imagePath) {
            JusDocView view = mViewList.get(pageId);
            view.setBackgroundImage(imagePath);
        }

        // Rebuilds a peer's stroke as a smoothed path, painted only on the page on screen. The
        // incoming width is multiplied by half the display width.
        @Override
        public void receiveActionDraw(int pageId, float width, int color, List<Map<String, Float>> listPoints) {
            if (listPoints == null) return;

            JusDocView jusDocView = mViewList.get(pageId);
            mRecvBrush.setStrokeWidth(mDisplayWidth * width / 2);
            mRecvBrush.setColor(color);
            // Worked example for the mapping below: image width 960 on a 1080 display turns x = 0
            // into 480 + 60 = 540, and y = 0 into 960 × 16 / 18 ≈ 853.3.
            for (int i = 0; i < listPoints.size(); i++) {
                float x = listPoints.get(i).get("point_x");
                float y = listPoints.get(i).get("point_y");
                // Incoming draw points are scaled against the view's getImageWidth() rather than the
                // full display width. The result is centred by adding half the unused width. y
                // uses the same width times 16/18, so this path does not depend on mCanvasHeight
                // the way erase and arrow do.
                x = (float) ((x + 1.0) * jusDocView.getImageWidth() / 2.0 + (mDisplayWidth - jusDocView.getImageWidth()) / 2);// 目前尺寸
                y = (float) ((y + 1.0) * jusDocView.getImageWidth() * 16.0 / 18.0);

                // The first point starts the path; each later one adds a segment ending at the
                // midpoint, as touchMove does for local strokes.
                if (i == 0) {
                    mRecvPath.moveTo(x, y);
                } else {
                    mRecvPath.quadTo(recvPreX, recvPreY, (recvPreX + x) / 2, (recvPreY + y) / 2);
                }

                recvPreX = x;
                recvPreY = y;
            }

            int curPage = mViewPager.getCurrentItem();
            // Painted only if its page is on screen; the path is reset either way.
            if (curPage == pageId) {
                jusDocView.drawPath(mRecvPath, mRecvBrush);
            }
            mRecvPath.reset();
        }

        // Rebuilds a peer's erase path using the full display width and the canvas height, e.g. x
        // = -0.5 becomes 270 on a 1080-pixel width.
        @Override
        public void receiveActionErase(int pageId, float width, List<Map<String, Float>> listPoints) {
            if (listPoints == null) return;

            // The width is scaled by the full display width, with no halving.
            mRecvErase.setStrokeWidth(mDisplayWidth * width);
            for (int i = 0; i < listPoints.size(); i++) {
                float x = listPoints.get(i).get("point_x");
                float y = listPoints.get(i).get("point_y");
                x = (float) ((x + 1.0) * mDisplayWidth / 2.0);
                y = (float) ((y + 1.0) * mCanvasHeight / 2.0);

                if (i == 0) {
                    mRecvPath.moveTo(x, y);
                } else {
                    mRecvPath.quadTo(recvPreX, recvPreY, (recvPreX + x) / 2, (recvPreY + y) / 2);
                }

                recvPreX = x;
                recvPreY = y;
            }

            // Painted only if the erase is for the page on screen; the shared path is reset either
            // way.
            int curPage = mViewPager.getCurrentItem();
            if (curPage == pageId) {
                JusDocView jusDocView = mViewList.get(pageId);
                jusDocView.drawPath(mRecvPath, mRecvErase);
            }
            mRecvPath.reset();
        }

        // Clears all drawing on the given page.
        @Override
        public void receiveActionClean(int pageId) {
            JusDocView view = mViewList.get(pageId);
            view.clean();
        }

        // The peer ended the sharing, so the large video returns.
        @Override
        public void receiveActionStop() {
            stopDsr();
        }

        // Always remembers the peer's page; follows it only while sync is on. Any local stroke is
        // finished first, so it goes to the old page.
        @Override
        public void receiveActionSelectPage(final int pageId) {
            synchronizedPage = pageId;
            if (isSynchronized) {
                stopAction();
                mViewPagerGallery.setCurrentItem(pageId);
                loadDocView(pageId);
                JusDocManager.getInstance().getActionsByParseSession(pageId);
            }
        }

        @Override
        public void receiveActionArrow(int pageId, List<Map<String, Float>> listPoints, String username) {
            // An empty list removes that user's arrow.
            if (listPoints.size() == 0) {
                removeArrow(username);
            } else {
                JusDocView docView = mViewList.get(pageId);
                ViewGroup arrow = getArrow(username);
                // The arrow is moved to each point in turn, so only the last point decides where
                // it ends up. Its y includes the page offset and centres it on the point.
                for (Map<String, Float> arrowPoint : listPoints) {
                    float x = arrowPoint.get("point_x");
                    float y = arrowPoint.get("point_y");
                    x = (float) ((x + 1.0) * mDisplayWidth / 2.0);
                    y = (float) ((y + 1.0) * mCanvasHeight / 2.0);

                    arrow.setX(x);
                    arrow.setY(docView.getOffsetY() + y - arrow.getHeight() / 2);
                }
            }

            if (mAction_mode == ACTION_DRAG && listPoints.size() > 0) {
                ViewGroup arrow = getArrow(username);
                // During drag mode, the remote arrow's base y must be refreshed too. Otherwise the
                // next touchMove would look it up in mMapArrowsY and snap it back. A removed arrow
                // has none.
                mMapArrowsY.put(username, arrow.getY() - mOffsetY);
            }
        }
    };

    /**
     * Each broadcast carries a JSON info string with a type and a content. DocumentSharing content
     * goes to the document manager. VideoSelect content names a user URI whose actor, if present
     * in the list, takes the large screen. Other types do nothing.
     */
    private BroadcastReceiver mDataReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                String info = intent.getStringExtra(JusMeetingDelegateImpl.INTENT_EXTRA_INFO);
                LogUtils.d(TAG, "mDataReceiver .. receiver == "+info);
                // A string that is not valid JSON raises JSONException, which is caught and
                // printed below.
                JSONObject payload = (JSONObject) new JSONTokener(info).nextValue();
                payload.optString("MtcConfUserUriKey");
                String dataType = payload.optString("MtcConfDataTypeKey");
                String content = payload.optString("MtcConfDataContentKey");
                if (TextUtils.equals(dataType, "DocumentSharing")) {
                    JusDocManager.getInstance().receiveDoodleData(content);
                } else if(TextUtils.equals(dataType, "VideoSelect")) {
                    JSONObject contentJson = (JSONObject) new JSONTokener(content).nextValue();
                    String userUri = contentJson.optString("userUri");
                    MeetingActor meetingActor = mActorManager.findActor(userUri);
                    // A URI with no matching actor is ignored.
                    if(meetingActor != null) {
                        int actorIndex = mActorManager.indexOf(meetingActor);
                        replaceLargeScreenUser(actorIndex);
                    }
                } else if(TextUtils.equals(dataType, "HandUp")) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
}
