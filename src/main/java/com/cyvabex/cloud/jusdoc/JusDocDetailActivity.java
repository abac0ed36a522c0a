/*
 * Shows a shared document full screen, one JusDocView per page in a ViewPager, and lets the user
 * draw red strokes, place a named arrow or scroll the page, while also applying the same kinds of
 * actions that JusDocManager delivers through the Callback methods. Local touches go from onTouch
 * to touchDown, touchMove and touchUp, which build a smoothed Path for on-screen feedback and a
 * list of points normalized to [-1, 1]; stopAction sends the finished stroke and commits it to the
 * page. Only one pair of bitmaps exists: loadDocView clears the cache bitmap and hands both to the
 * page being shown, and each page switch is followed by getActionsByParseSession for that page. A
 * thumbnail gallery pager drives page changes, and remote page selections are followed only while
 * sync is on. Arrow views carry the user name as their tag, are kept in mListArrows, and have
 * their unscrolled Y kept in mMapArrowsY so dragging can shift them with the page.
 */
package com.cyvabex.cloud.jusdoc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvabex.cloud.lemon.MtcUeDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JusDocDetailActivity extends Activity implements View.OnTouchListener, JusDocManager.Callback {

    /**
     * Main full-screen pager; its touch listener is this activity, which consumes every event, so
     * it changes page only through setCurrentItem.
     */
    private ViewPager mViewPager;
    private DocPagerAdapter mAdapter;
    /**
     * One view per page, built up front in initViews; indexes match the page ids the manager
     * passes to the callbacks.
     */
    private List<JusDocView> mViewList;
    private TextView mTextViewDocCount;

    private String mDocId;
    /**
     * Thumbnail paths of the document; its size is the page count shown in the counter text and
     * used by the gallery.
     */
    private List<String> mListThumbsPath;
    /**
     * Height of the drawing canvas, derived from the width at 16:9 in initViews; all Y
     * normalization uses it rather than the screen height.
     */
    private int mCanvasHeight;
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Page index used by stopAction and the arrow sends; updated on touch-down and in onArrow, not
     * by loadDocView.
     */
    private int mCurPage;
    /**
     * Committed strokes of the page on screen; shared by whichever page is loaded, not one per
     * page.
     */
    private Bitmap mCacheBitmap;
    /**
     * Scratch bitmap for the stroke in progress; erased before each redraw of the live path and
     * after the stroke is committed.
     */
    private Bitmap mUpdateBitmap;
    private JusDocManager mJusDocManager;

    /**
     * Path of the local gesture; reset by stopAction.
     */
    private Path mSendPath;
    /**
     * Path rebuilt for each received draw or erase batch and reset right after it is painted.
     */
    private Path mRecvPath;
    private JusDocPaint mBrush;
    private JusDocPaint mErase;
    private JusDocPaint mRecvBrush;
    private JusDocPaint mRecvErase;

    private ViewGroup mViewMain;
    private ViewGroup mViewTool;
    private Button mBtnRedBrush;
    private Button mBtnArrow;
    private Button mBtnDrag;

    private ViewGroup mContainerGallery;
    private ViewPager mViewPagerGallery;
    private JusDocThumbAdapter mGalleryAdapter;
    /**
     * Last position and offset seen by onPageScrolled, used to detect that a gallery drag has
     * crossed into another page.
     */
    private int mPrePosition;
    private float mPreOffset;
    private float mGalleryItemWidth;
    /**
     * True while the user is dragging the gallery; set on SCROLL_STATE_DRAGGING and cleared on any
     * other scroll state.
     */
    private boolean mIsGalleryDrag = false;
    /**
     * False while a gallery page change comes from the user and the main pager still has to follow
     * it; set back to true once the page is loaded, so changes made from code while it is true are
     * not loaded twice.
     */
    private boolean mIsGallerySelected = true;
    /**
     * Last page chosen by the remote side, kept even while sync is off so onSync can jump to it.
     */
    private int synchronizedPage;
    private boolean isSynchronized = true;

    private float startX;
    private float startY;
    /**
     * Previous local point in page coordinates, the control point of the next quadTo.
     */
    private float preX;
    private float preY;
    private float recvPreX;
    private float recvPreY;
    /**
     * Raw screen Y of the last drag event, used to compute each move's delta.
     */
    private float dragY;

    private int mClickItemIndex;
    private long mStartTimestamp;
    private float mTouchStartX;

    /**
     * Pixels the finger must move away from the touch-down point before a gesture counts as a move
     * rather than a tap.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private final int ACTION_NONE = 0;
    private final int ACTION_DRAW = 1;
    private final int ACTION_ERASE = 2;
    private final int ACTION_DRAG = 3;
    private final int ACTION_ARROW = 4;
    /**
     * Tool chosen with the buttons; initData turns ACTION_NONE into ACTION_DRAW.
     */
    private int mAction_mode = ACTION_NONE;
    /**
     * Snapshot of the mode for the current gesture, taken in touchDown; set to ACTION_NONE by
     * stopAction and by a second finger.
     */
    private int mAction_Type;

    /**
     * Points of the current gesture, or one arrow position, normalized by addPoint; cleared at
     * each touch-down and touch-up.
     */
    private List<Map<String,Float>> mPointList;
    private List<ViewGroup> mListArrows;
    /**
     * Arrow Y per user name with the page scroll removed, so touchMove can place each arrow at
     * that value plus mOffsetY.
     */
    private Map<String, Float> mMapArrowsY;
    /**
     * Current vertical scroll of the page, kept at zero or below by touchMove.
     */
    private float mOffsetY = 0;
    /**
     * Up times of recent taps, at most two, used to detect a double tap.
     */
    private List<Long> times;

    private final String TOOL_HIDE = "tool_hide";
    private final String ACTION_MODE = "action_mode";
    /**
     * Arrow names and fractional positions restored from the saved state; index i of each list
     * belongs to the same arrow.
     */
    private List<String> mArrowNames;
    private List<String> mArrowX;
    private List<String> mArrowY;
    private boolean mIsToolsHide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jus_doc_detail);

        // Order matters: initData sets the page, mode and thumbnail list that initViews reads, and
        // initDoodleEnv creates the paints before any touch can use them.
        initData(savedInstanceState);
        initDoodleEnv();
        initViews();

        // Asks the manager for the opening page's actions only after the views exist, so the
        // callbacks have a view to paint on.
        mJusDocManager.getActionsByParseSession(mCurPage);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Saves the page on screen under the document id in the manager's config JSON; initData
        // reads it back when the manager has no last page id.
        int curPage = mViewPager.getCurrentItem();
        JSONObject json = mJusDocManager.getConfigJson();
        try {
            json.put(mDocId, curPage);
        } catch(JSONException e) {

            e.printStackTrace();
        }

        JusDocView curView = mViewList.get(curPage);
        curView.recycleImage();
        if(mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
        }
        if (mUpdateBitmap != null && !mUpdateBitmap.isRecycled()) {
            mUpdateBitmap.recycle();
            mUpdateBitmap = null;
        }
        System.gc();

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves tool visibility, the mode and, for each arrow, its name with X as a fraction of
        // the display width and Y as a fraction of the canvas height.
        outState.putBoolean(TOOL_HIDE, mIsToolsHide);
        outState.putInt(ACTION_MODE, mAction_mode);

        if (!mListArrows.isEmpty()) {
            ArrayList<String> userNames = new ArrayList<>();
            ArrayList<String> x = new ArrayList<>();
            ArrayList<String> y = new ArrayList<>();

            for (ViewGroup view : mListArrows) {
                String username = (String) view.getTag();
                // Y has the scroll removed, and the 40 added here is subtracted again in
                // initViews. For example, Y 760 with offset -120 on a 1920 canvas gives (760 + 40
                // + 120) / 1920 ≈ 0.479, restored as 920 - 40 = 880, its place with the scroll at
                // zero.
                float px = view.getX() / mDisplayWidth;
                float py = (view.getY() + 40 - mOffsetY) / mCanvasHeight;
                userNames.add(username);
                x.add(String.valueOf(px));
                y.add(String.valueOf(py));
            }
            outState.putStringArrayList("NAME", userNames);
            outState.putStringArrayList("X", x);
            outState.putStringArrayList("Y", y);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void receiveActionStop() {
        finish();
    }

    @Override
    public void receiveActionDraw(int pageId, float brushWidth, int brushColor, List<Map<String,Float>> points) {

        // Peers send points in [-1, 1]; each is mapped back to pixels of this screen, e.g. point_x
        // 0.5 on a 1080 wide display gives (0.5 + 1) * 1080 / 2 = 810. The width arrives as a
        // fraction of the display width, so 0.02 becomes 21.6 px here.
        if(null != points) {
            mRecvBrush.setStrokeWidth(mDisplayWidth * brushWidth);
            mRecvBrush.setColor(brushColor);

            for (int i = 0; i < points.size(); i++) {
                float pointX = points.get(i).get("point_x");
                float pointY = points.get(i).get("point_y");
                float x = (float)((pointX + 1.0) * mDisplayWidth / 2.0);
                float y = (float)((pointY + 1.0) * mCanvasHeight / 2.0);

                // Same smoothing as the local stroke: each curve ends at the midpoint between the
                // new point and the previous one, with the previous point as control.
                if (i == 0) {
                    mRecvPath.moveTo(x, y);
                } else {
                    mRecvPath.quadTo(recvPreX, recvPreY, (recvPreX + x) / 2, (recvPreY + y) / 2);
                }
                recvPreX = x;
                recvPreY = y;
            }

            int curPage = mViewPager.getCurrentItem();
            // The stroke is painted only if its page is on screen. The path is reset either way,
            // so a stroke of another page is not painted with the next one.
            if(curPage == pageId) {
                JusDocView curView = mViewList.get(pageId);
                curView.drawPath(mRecvPath, mRecvBrush);
            }
            mRecvPath.reset();
        }
    }

    @Override
    public void receiveActionErase(int pageId, float brushWidth, List<Map<String,Float>> points) {

        // Same conversion as receiveActionDraw, painted with the eraser paint; there is no color
        // to set.
        if(null != points) {
            mRecvErase.setStrokeWidth(mDisplayWidth * brushWidth);

            for (int i = 0; i < points.size(); i++) {

                float pointX = points.get(i).get("point_x");
                float pointY = points.get(i).get("point_y");
                float x = (float)((pointX + 1.0) * mDisplayWidth / 2.0);
                float y = (float)((pointY + 1.0) * mCanvasHeight / 2.0);

                if (i == 0) {
                    mRecvPath.moveTo(x, y);
                } else {
                    mRecvPath.quadTo(recvPreX, recvPreY, (recvPreX + x) / 2, (recvPreY + y) / 2);
                }
                recvPreX = x;
                recvPreY = y;
            }

            int curPage = mViewPager.getCurrentItem();
            if(curPage == pageId) {
                JusDocView curView = mViewList.get(pageId);
                curView.drawPath(mRecvPath, mRecvErase);
            }
            mRecvPath.reset();
        }
    }

    @Override
    public void receiveActionClean(int pageId) {
        // Cleans the page's view by id, even when that page is not on screen.
        JusDocView curView = mViewList.get(pageId);
        curView.clean();
    }

    @Override
    public void originalPageLoaded(String docId, int pageId, String pagePath) {
        // Picks the view only by pageId and sets the image the manager reports as loaded.
        JusDocView view =  mViewList.get(pageId);
        view.setBackgroundImage(pagePath);
    }

    @Override
    public void receiveActionSelectPage(int pageId) {
        // Recorded even when sync is off, so onSync can return to it later.
        synchronizedPage = pageId;
        if(isSynchronized) {
            // While in sync, ends any local stroke first, then moves the gallery and the main
            // pager; the gallery moves while mIsGallerySelected is true, so its listener does not
            // load the page a second time.
            stopAction();
            mViewPagerGallery.setCurrentItem(pageId);
            loadDocView(pageId);
            mJusDocManager.getActionsByParseSession(pageId);
        }
    }

    @Override
    public void receiveActionArrow(int pageId, List<Map<String, Float>> points, String content) {

        // An empty point list withdraws that user's arrow; otherwise the arrow is created if
        // needed and placed at the points, the last one winning.
        if(points.size() == 0) {
            removeArrow(content);
        } else { //处理远端数据
            JusDocView curView = mViewList.get(pageId);
            ViewGroup view = getArrow(content);
            for(Map<String, Float> point : points) {
                float pointX = point.get("point_x");
                float pointY = point.get("point_y");
                float x = (float)((pointX + 1.0) * mDisplayWidth / 2.0);
                float y = (float)((pointY + 1.0) * mCanvasHeight / 2.0);
                view.setX(x);
                // The arrow is centered vertically on the point and shifted by the page view's
                // scroll offset.
                view.setY(curView.getOffsetY() + y - view.getHeight()/2);
            }
        }

        // While dragging, the arrow's unscrolled Y is recorded, so touchMove can move it together
        // with the page. A withdrawn arrow has none.
        if(mAction_mode == ACTION_DRAG && points.size() > 0) {
            //记录该用户箭头的Y值
            ViewGroup view = getArrow(content);
            mMapArrowsY.put(content, view.getY() - mOffsetY);
        }
    }

    private void initDoodleEnv() {

        // Separate paths and paints for local and received strokes, so a batch arriving
        // mid-gesture neither touches the local path nor changes the local brush.
        mSendPath = new Path();
        mRecvPath = new Path();

        mBrush = new JusDocPaint(this, JusDocPaint.TYPE_BRUSH);
        //设置默认红色画笔及笔迹粗细
        mBrush.setBrushColor(Color.RED);
        mBrush.setBrushWidth(0.020833);

        mErase = new JusDocPaint(this, JusDocPaint.TYPE_ERASER);
        mRecvBrush = new JusDocPaint(this, JusDocPaint.TYPE_BRUSH);
        mRecvErase = new JusDocPaint(this, JusDocPaint.TYPE_ERASER);
    }

    private void initData(Bundle savedInstanceState) {

        // Restores tool visibility, mode and arrow positions after a recreation; the arrows
        // themselves are placed later by initViews.
        if (savedInstanceState != null) {
            mIsToolsHide = savedInstanceState.getBoolean(TOOL_HIDE);
            mAction_mode = savedInstanceState.getInt(ACTION_MODE);

            mArrowNames = savedInstanceState.getStringArrayList("NAME");
            mArrowX = savedInstanceState.getStringArrayList("X");
            mArrowY = savedInstanceState.getStringArrayList("Y");
        }

        Intent intent = getIntent();
        mDocId = intent.getStringExtra("doc_id");
        JusDocManager.setCallback(this);
        mJusDocManager = JusDocManager.getInstance();
        // The page comes from the manager's last page id; only when it is negative is the page
        // saved under this doc id in the config JSON used, with 0 as the default.
        mCurPage = mJusDocManager.getLastPageId();
        if(mCurPage < 0) {
            JSONObject json = mJusDocManager.getConfigJson();
            if(json.length() > 0) {
                mCurPage =  json.optInt(mDocId, 0);
            } else {
                mCurPage = 0;
            }
        }

        JusDocModel model = mJusDocManager.getDoc(mDocId);
        if (model != null) {
            mListThumbsPath = model.getDocThumbnailPath();
        }

        mPointList = new ArrayList<>();
        mListArrows = new ArrayList<>();
        mMapArrowsY = new HashMap<>();
        times = new ArrayList<>();
        // A fresh start, or a saved ACTION_NONE, begins in draw mode.
        if(mAction_mode == ACTION_NONE) {
            mAction_mode = ACTION_DRAW;
        }
    }

    private void initViews() {

        mViewMain = (ViewGroup) this.findViewById(R.id.doc_main);
        mViewTool = (ViewGroup) this.findViewById(R.id.doc_tool);
        mTextViewDocCount = (TextView) this.findViewById(R.id.doc_count);
        // Counter shows the one-based page number, e.g. index 2 with 10 thumbnails reads 3 / 10.
        mTextViewDocCount.setText(String.format("%d / %d", mCurPage + 1, mListThumbsPath.size()));

        mBtnRedBrush = (Button) this.findViewById(R.id.doc_btn_brush_red);
        mBtnArrow = (Button) this.findViewById(R.id.doc_btn_arrow);
        mBtnDrag = (Button) this.findViewById(R.id.doc_btn_drag);

        // Highlights the button of the restored mode; any other value falls back to the red brush
        // button.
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

            default:
                mBtnRedBrush.setSelected(true);
        }

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        mDisplayWidth = displayMetrics.widthPixels;
        mDisplayHeight = displayMetrics.heightPixels;
        // For a 1080 px wide display the canvas is 1080 * 16 / 9 = 1920 px high, whatever the
        // screen height.
        mCanvasHeight = mDisplayWidth * 16 / 9;            //必须按照ppt画布大小比例来设置涂鸦视图的高，目前固定为16:9

        // Both bitmaps are canvas sized and shared by all pages. If allocation fails they stay
        // null; the erase steps check for null first.
        try {
            mCacheBitmap = Bitmap.createBitmap(mDisplayWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);
            mUpdateBitmap = Bitmap.createBitmap(mDisplayWidth, mCanvasHeight, Bitmap.Config.ARGB_8888);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // At least one page view exists even with no thumbnails. Only the opening page gets the
        // bitmaps now; loadDocView hands them to other pages later.
        int pageCnt = mListThumbsPath.size() > 0 ? mListThumbsPath.size() : 1;
        mViewList = new ArrayList<JusDocView>();
        for(int i = 0 ; i < pageCnt; i++) {
            JusDocView view = new JusDocView(this);
            mViewList.add(view);
            if (i == mCurPage) {
                view.setCanvas(mCacheBitmap);
                view.setUpdateCanvas(mUpdateBitmap);
            }
        }

        mAdapter = new DocPagerAdapter();
        mAdapter.setViews(mViewList);

        mViewPager = (ViewPager)this.findViewById(R.id.doc_full_viewpager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnTouchListener(this);

        // Shows the opening page and sets its background image from the manager.
        mViewPager.setCurrentItem(mCurPage);
        JusDocView view = mViewList.get(mCurPage);
        view.setBackgroundImage(mJusDocManager.getDocPage(mDocId, mCurPage));

        mContainerGallery = (ViewGroup)this.findViewById(R.id.doc_gallery_container);
        mViewPagerGallery = (ViewPager)this.findViewById(R.id.doc_gallery_viewpager);
        mGalleryAdapter = new JusDocThumbAdapter(this);
        mGalleryAdapter.setDataSource(mListThumbsPath);

        mViewPagerGallery.setPageMargin(10);           //页面间距
        final float density = getResources().getDisplayMetrics().density;
        // Width of one thumbnail slot: 45 dp plus the page margin, with 0.5 added. At density 3 it
        // is 0.5 + 135 + 10 = 145.5 px, so a 1080 px screen keeps (int)(1080 / 145.5) + 3 = 10
        // pages off screen.
        mGalleryItemWidth = 0.5f + 45 * density + mViewPagerGallery.getPageMargin();
        final int cacheItemCnt = (int)(mDisplayWidth / mGalleryItemWidth)  + 3;
        mViewPagerGallery.setOffscreenPageLimit(cacheItemCnt);
        mViewPagerGallery.setAdapter(mGalleryAdapter);
        mViewPagerGallery.setCurrentItem(mCurPage);

        mContainerGallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // On down, remembers which thumbnail is under the finger, and when and
                        // where the touch began.
                        mClickItemIndex = getItemIndex(event.getX());
                        mStartTimestamp = System.currentTimeMillis();
                        mTouchStartX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        float touchEndX = event.getX();
                        final float threshold = 10.f;  //像素边界,小于这个值认为是点击
                        // True when the finger moved more than the threshold: a swipe, not a tap.
                        boolean isSwipe = Math.abs(touchEndX - mTouchStartX) > threshold;
                        if (!isSwipe) {
                            // A still touch shorter than 500 ms is a tap: the gallery jumps to the
                            // tapped thumbnail, and clearing mIsGallerySelected makes
                            // onPageSelected load that page.
                            long delt = System.currentTimeMillis() - mStartTimestamp;
                            int ms = 500;
                            if (delt < ms) {
                                mIsGallerySelected = false;
                                mViewPagerGallery.setCurrentItem(mClickItemIndex);
                            }
                        }

                    }
                    default: {
                        break;
                    }
                }
                // Every event is passed on to the gallery pager, so it can still be swiped from
                // anywhere in the container.
                return mViewPagerGallery.dispatchTouchEvent(event);
            }
        });

        mViewPagerGallery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a user drag, loads a page each time the scroll reaches a new index, so
                // the main pager follows the thumbnails live.
                if (mPrePosition != position && mIsGalleryDrag && mPreOffset != positionOffset) {
                    loadDocView(position);
                    mJusDocManager.getActionsByParseSession(position);
                }
                mPrePosition = position;
                mPreOffset = positionOffset;
            }

            @Override
            public void onPageSelected(int position) {
                // Loads only changes the user started; when the page is set from code the flag is
                // true and the caller has already loaded it.
                if (!mIsGallerySelected) {
                    loadDocView(position);
                    mJusDocManager.getActionsByParseSession(position);
                }

                mPrePosition = position;
                mIsGallerySelected = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // When a user scroll settles, the final page is loaded; starting a drag ends any
                // local stroke and marks the change as user driven.
                if (state == ViewPager.SCROLL_STATE_IDLE && !mIsGallerySelected) {
                    int curIndex = mViewPagerGallery.getCurrentItem();
                    loadDocView(curIndex);
                    mJusDocManager.getActionsByParseSession(curIndex);
                    mPrePosition = curIndex;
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

        if (mArrowNames != null) {

            for (int i = 0; i < mArrowNames.size(); i++) {

                ViewGroup arrow = getArrow(mArrowNames.get(i));
                float x = Float.valueOf(mArrowX.get(i)) * mDisplayWidth;
                arrow.setX(x);
                float y = Float.valueOf(mArrowY.get(i)) * mCanvasHeight - 40;
                arrow.setY(y);
            }
        }
    }

    /**
     * Maps a touch X in the gallery to a thumbnail index relative to the centered current item.
     * With a 1080 px screen and 145.5 px slots, X 900 lies 287.25 px right of the center slot's
     * edge, giving 1 + 1 = 2; X 100 gives -367.25 px, so -2 - 1 = -3. Inside the center slot the
     * offset is 0, and the result is never below 0.
     */
    private int getItemIndex(float x) {
        int offsetIndex = 0;
        if (x > mDisplayWidth / 2 + mGalleryItemWidth / 2) {
            final float distanceWidth = x - (mDisplayWidth / 2 + mGalleryItemWidth / 2);
            offsetIndex = (int)(distanceWidth / mGalleryItemWidth) + 1;
        } else if (x < mDisplayWidth / 2 - mGalleryItemWidth / 2) {
            final float distanceWidth = x - (mDisplayWidth / 2 - mGalleryItemWidth / 2);
            offsetIndex = (int)(distanceWidth / mGalleryItemWidth) - 1;
        }
        int retItemIndex = mViewPagerGallery.getCurrentItem() + offsetIndex;
        if (retItemIndex < 0) {
            retItemIndex = 0;
        } else if (retItemIndex > mListThumbsPath.size()) {
            retItemIndex = mListThumbsPath.size();
        }
        return retItemIndex;
    }


    /**
     * Switches the main pager, sets the page image, clears the shared cache bitmap and gives both
     * bitmaps to that page, so the previous page's strokes are gone from them; every caller then
     * calls getActionsByParseSession for the same index.
     */
    private void loadDocView(int index) {
        mViewPager.setCurrentItem(index);
        JusDocView view = mViewList.get(index);
        view.setBackgroundImage(mJusDocManager.getDocPage(mDocId, index));
        if (mCacheBitmap != null) {
            mCacheBitmap.eraseColor(Color.TRANSPARENT);
        }
        view.setCanvas(mCacheBitmap);
        view.setUpdateCanvas(mUpdateBitmap);
        mTextViewDocCount.setText(String.format("%d / %d", index + 1, mListThumbsPath.size()));
    }

    public void onBrushRed(View v) {

        // Sets draw mode with a red brush; the arrow message uses mCurPage, the page of the last
        // touch-down or arrow action.
        mAction_mode = ACTION_DRAW;
        selectButton(mBtnRedBrush);
        mBrush.setBrushColor(Color.RED);
        mJusDocManager.sendActionArrow(mCurPage, null, MtcUeDb.Mtc_UeDbGetUserName()); //删除自己的箭头
    }

    public void onArrow(View v) {

        selectButton(mBtnArrow);
        // Only on entering arrow mode: fetches or creates this user's arrow and sends its current
        // spot as one normalized point; pressing the button again sends nothing.
        if (mAction_mode != ACTION_ARROW) {
            mAction_mode = ACTION_ARROW;
            mCurPage = mViewPager.getCurrentItem();
            JusDocView curView = mViewList.get(mCurPage);

            String username = MtcUeDb.Mtc_UeDbGetUserName();
            ViewGroup view = getArrow(username);
            // Peers centre the arrow on the point, as touchDown sends it.
            addPoint(view.getX(), view.getY() + view.getLayoutParams().height/2 - curView.getOffsetY());

            mJusDocManager.sendActionArrow(mCurPage, mPointList, username);
        }
    }

    private void selectButton(Button selectedButton) {

        // Leaves exactly one of the three tool buttons selected.
        mBtnRedBrush.setSelected(false);
        mBtnArrow.setSelected(false);
        mBtnDrag.setSelected(false);
        selectedButton.setSelected(true);
    }

    public void onDrag(View v) {

        mAction_mode = ACTION_DRAG;
        selectButton(mBtnDrag);
    }

    public void onSync(View v) {

        // Toggles following the remote page; on turning sync back on, ends any local stroke and
        // jumps to the last page the remote side selected.
        isSynchronized = !isSynchronized;
        if(isSynchronized) {
            stopAction();
            mViewPagerGallery.setCurrentItem(synchronizedPage);
            loadDocView(synchronizedPage);
            mJusDocManager.getActionsByParseSession(synchronizedPage);
        }
    }

    /**
     * Serves the prebuilt page views; the view itself is the page key, hence the identity check in
     * isViewFromObject.
     */
    private static class DocPagerAdapter extends PagerAdapter {

        private List<JusDocView> mViewList;

        public void setViews(List<JusDocView> viewList) {
            mViewList = viewList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mViewList == null ? 0 : mViewList.size() ;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            JusDocView jusDocView = (JusDocView)object;
            // A page leaving the pager has its image recycled; loadDocView sets an image again
            // when the page is shown.
            jusDocView.recycleImage();
            view.removeView(jusDocView);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            JusDocView view = mViewList.get(position);
            container.addView(view);
            return view;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Dispatches by gesture phase; the page index is read on down and used for the whole
        // gesture. Returning true consumes every event, so the main pager is never swiped by
        // finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                mCurPage = mViewPager.getCurrentItem();
                touchDown(event, mCurPage);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event, mCurPage);
                break;
            case MotionEvent.ACTION_UP:
                touchUp(event, mCurPage);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerDown(event);
                break;
        }
        return true;
    }

    private void touchDown(MotionEvent event, int curPage) {

        // The mode is copied into mAction_Type so a tool change mid-gesture does not switch
        // handlers; startY is kept in page coordinates by removing the view's scroll offset.
        mAction_Type = mAction_mode;
        float x = event.getX();
        float y = event.getY();
        JusDocView curView = mViewList.get(curPage);
        startX = x;
        startY = y - curView.getOffsetY();

        if(!mPointList.isEmpty()) {
            mPointList.clear();
        }

        // A stroke starts its path and records its first point.
        if (mAction_Type == ACTION_DRAW || mAction_Type == ACTION_ERASE) {
            mSendPath.moveTo(startX, startY);
            preX = startX;
            preY = startY;

            addPoint(startX, startY);

        } else if (mAction_Type == ACTION_DRAG) {

            // Drag start: remembers the raw Y and each arrow's Y without the scroll, as the base
            // for touchMove.
            dragY = event.getY();
            for (ViewGroup view : mListArrows) {
                String username = (String) view.getTag();
                mMapArrowsY.put(username, view.getY() - mOffsetY);
            }

        } else if (mAction_Type == ACTION_ARROW) {
            // Arrow mode: moves this user's arrow so its vertical center is under the finger and
            // sends the position at once.
            addPoint(startX, startY);

            String username = MtcUeDb.Mtc_UeDbGetUserName();
            ViewGroup view = getArrow(username);
            view.setX(event.getX());
            view.setY(event.getY() - view.getHeight()/2);

            mJusDocManager.sendActionArrow(curPage, mPointList, username);
        }
    }

    private void pointerDown(MotionEvent event) {

        // ACTION_NONE makes touchMove ignore the rest of this gesture after the stroke is ended.
        if (event.getPointerCount() == 2) {  //两点手势停止多点触摸的涂鸦动作
            stopAction();
            mAction_Type = ACTION_NONE;
        }
    }

    private void touchMove(MotionEvent event, int curPage) {

        if (event.getPointerCount() == 2 ) { //两点手势停止多点触摸的涂鸦moving动作
            return;
        }

        float x = event.getX();
        float y = event.getY();
        JusDocView curView = mViewList.get(curPage);

        // The gesture counts as moved once the finger is more than 4 px from the down point on
        // either axis, measured in page coordinates.
        boolean isMoved = Math.abs(x - startX) > TOUCH_TOLERANCE
                || Math.abs(y - curView.getOffsetY()- startY) > TOUCH_TOLERANCE;

        if(mAction_Type == ACTION_DRAW && isMoved) {

            // The live stroke is redrawn whole into the update bitmap each time, which is erased
            // first so earlier previews do not pile up.
            mSendPath.quadTo(preX, preY, (x + preX) / 2, (y + preY - curView.getOffsetY()) / 2);
            if(mUpdateBitmap != null) {
                mUpdateBitmap.eraseColor(Color.TRANSPARENT);
            }
            curView.updatePath(mSendPath, mBrush);

            addPoint(x, y - curView.getOffsetY());

            preX = x;
            preY = y - curView.getOffsetY();

        } else if (mAction_Type == ACTION_ERASE) {

            // Erasing paints straight into the page, with no preview and without the movement
            // threshold.
            mSendPath.quadTo(preX, preY, (x + preX) / 2, (y + preY - curView.getOffsetY()) / 2);
            curView.drawPath(mSendPath, mErase);

            addPoint(x, y - curView.getOffsetY());

            preX = x;
            preY = y - curView.getOffsetY();

        } else if (mAction_Type == ACTION_DRAG) {

            // Scrolls the page by the raw delta since the last event, then keeps a clamped running
            // offset used to place the arrows.
            float dy = y - dragY;
            if (dy == 0) return;
            curView.move(dy);
            dragY = y;

            mOffsetY = mOffsetY + dy;
            // Clamps the scroll. For example, with a 1920 canvas on a 1800 screen the offset stays
            // within [-120, 0]. When the canvas is shorter than the screen, it stays at 0.
            if (mOffsetY > 0) {
                mOffsetY = 0;
            } else if (mOffsetY < Math.min(0, mDisplayHeight - mCanvasHeight)) { //画布高大于屏幕高时才会往上划
                mOffsetY = Math.min(0, mDisplayHeight - mCanvasHeight);
            }

            for (ViewGroup view : mListArrows) {

                String username = (String) view.getTag();
                // Each arrow goes to its Y saved at touch-down plus the new offset, so it scrolls
                // with the page.
                float oriY = mMapArrowsY.get(username);
                float newY = oriY + mOffsetY;

                view.setY(newY);
            }
        }
    }

    private void touchUp(MotionEvent event, int curPage) {

        float x = event.getX();
        float y = event.getY();
        JusDocView curView = mViewList.get(curPage);

        boolean isMoved = Math.abs(x - startX) > TOUCH_TOLERANCE
                || Math.abs(y - curView.getOffsetY()- startY) > TOUCH_TOLERANCE;

        // A moved stroke is finished and sent; a drag only resets its reference; anything else,
        // taps included, feeds the double-tap check.
        if (isMoved &&
                (mAction_Type == ACTION_DRAW || mAction_Type == ACTION_ERASE)) {
            stopAction();
        } else if (mAction_Type == ACTION_DRAG) {
            dragY = 0;
        } else {
            // Taps at 1000 and 1300 ms are 300 ms apart, under 500, so the tools and gallery
            // toggle and the list is cleared; taps at 1000 and 1700 drop the first time and keep
            // 1700 as the start of the next pair.
            if (event.getPointerCount() == 1) {
                times.add(SystemClock.uptimeMillis());
            }
            if (times.size() == 2) {
                long duration = times.get(times.size() - 1) - times.get(0);
                if (duration < 500) {
                    if(mIsToolsHide) {
                        mViewTool.setVisibility(View.VISIBLE);
                        mContainerGallery.setVisibility(View.VISIBLE);
                        mViewPagerGallery.setVisibility(View.VISIBLE);
                    } else {
                        mViewTool.setVisibility(View.GONE);
                        mContainerGallery.setVisibility(View.GONE);
                        mViewPagerGallery.setVisibility(View.GONE);
                    }
                    mIsToolsHide = !mIsToolsHide;
                    times.clear();
                } else {
                    times.remove(0);
                }
            }
        }

        // Points are dropped at every up; stopAction has already sent them when a stroke ended.
        mPointList.clear();
    }

    private void stopAction() {

        // Works from mAction_mode, not the gesture's type. The width is sent as a fraction of the
        // display width, e.g. 20 px on a 1000 px display sends 0.02; then the path is painted into
        // the page, the preview cleared and the path reset.
        if (mAction_mode == ACTION_DRAW) { //绘制笔画widht需要根据屏幕宽度来转化

            JusDocView curView = mViewList.get(mCurPage);

            if (!mPointList.isEmpty()) {
                mJusDocManager.sendActionDraw(mCurPage, mBrush.getStrokeWidth() / mDisplayWidth,
                        mBrush.getColor(), mPointList); //记录完整笔迹，需要在最后一点抬起时才调用
            }
            if (!mSendPath.isEmpty()) {
                curView.drawPath(mSendPath, mBrush);
            }

            if(mUpdateBitmap != null) {
                mUpdateBitmap.eraseColor(Color.TRANSPARENT);
            }
            mSendPath.reset();
            preX = 0;
            preY = 0;

        } else if (mAction_mode == ACTION_ERASE) {

            // Sending an erase also returns the tool to the red brush, which withdraws this user's
            // arrow.
            mJusDocManager.sendActionErase(mCurPage, mErase.getStrokeWidth() / mDisplayWidth, mPointList);
            mSendPath.reset();
            preX = 0;
            preY = 0;
            onBrushRed(null);
        }

        // Ends the gesture, so later moves of the same touch are ignored.
        mAction_Type = ACTION_NONE;
    }

    private void addPoint(float pointX, float pointY) {
        // Normalizes to [-1, 1] across the display width and the canvas height, the inverse of the
        // receive methods: on 1080 x 1920, (540, 1440) gives (0, 0.5).
        float x = (float)(pointX * 2 / mDisplayWidth - 1.0);
        float y =  (float)(pointY * 2 / mCanvasHeight - 1.0);

        Map<String, Float> point = new HashMap<String, Float>();
        point.put("point_x", x);
        point.put("point_y", y);
        mPointList.add(point);
    }

    private ViewGroup getArrow(String username) {

        // Returns the arrow tagged with this name if one exists; otherwise inflates a 200 x 80
        // arrow labelled with the name at (80, 80), adds it to the main layout and to the list.
        for (int i = 0; i < mListArrows.size(); i++) {
            ViewGroup view = mListArrows.get(i);

            if (username.equals(view.getTag())) {
                return mListArrows.get(i);
            }
        }

        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.tool_arrow, null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(200, 80));
        view.setTag(username);
        view.setX(80);
        view.setY(80);

        TextView tvName = (TextView) view.findViewById(R.id.tool_arrow_name);
        tvName.setText(username);

        mViewMain.addView(view);
        mListArrows.add(view);

        return mListArrows.get(mListArrows.size() - 1);
    }

    private void removeArrow(String username) {

        int index = -1;

        // Removes the first arrow tagged with the name from both the layout and the list; an
        // unknown name changes nothing.
        for (int i = 0; i < mListArrows.size(); i++) {
            ViewGroup view = mListArrows.get(i);

            if (username.equals(view.getTag())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            mViewMain.removeView(mListArrows.get(index));
            mListArrows.remove(index);
        }
    }
}
