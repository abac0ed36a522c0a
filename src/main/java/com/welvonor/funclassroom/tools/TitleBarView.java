/*
 * Binds a title bar layout, found by the id rl_titalbar inside either an Activity or a View, to a
 * title and optional left and right buttons, and forwards their clicks to one listener. Both
 * constructors store the settings and call initTitleBarView, which finds the bar and has setView
 * fill each slot. On each side, a nonzero drawable id makes that side an ImageView button;
 * otherwise, a non-null string makes it a TextView button. show and hide toggle the whole bar, and
 * the getters return the text views that were set up.
 */
package com.welvonor.funclassroom.tools;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.funclassroom.R;

public class TitleBarView implements View.OnClickListener
{

    private ImageView mIvLeft;

    private TextView mTvLeft;

    private TextView mTvTitle;

    private ImageView mIvRight;

    private TextView mTvRight;

    private View mView;

    private Activity mActivity;

    private OnTitleBarLeftRightClickListener mOnTitleBarLeftRightClickListener;

    /**
     * A value of 0 means no icon on that side, which lets the string for that side take over.
     */
    private int mLeftDrawableResId;
    private String mLeftStr;
    private int mRightDrawableResId;
    private String mRightStr;
    private String mTitleStr;

    /**
     * Root of the bar; it stays null when neither an Activity nor a View was given, which is why
     * show and hide check it.
     */
    private View rlTitalbar;

    public interface OnTitleBarLeftRightClickListener {
        void onLeftClick();
        void onRightClick();
    }

    /**
     * A null listener is allowed; clicks are then ignored.
     */
    public TitleBarView(Activity activity, OnTitleBarLeftRightClickListener onTitleBarLeftRightClick,
                        String titleStr, int leftDrawableResId, String leftStr, int rightDrawableResId, String rightStr) {
        mActivity = activity;
        mOnTitleBarLeftRightClickListener = onTitleBarLeftRightClick;

        mLeftDrawableResId = leftDrawableResId;
        mLeftStr= leftStr;

        mRightDrawableResId = rightDrawableResId;
        mRightStr = rightStr;

        mTitleStr = titleStr;

        initTitleBarView();
    }

    public TitleBarView(View view, OnTitleBarLeftRightClickListener onTitleBarLeftRightClick,
                        String titleStr, int leftDrawableResId, String leftStr, int rightDrawableResId, String rightStr) {
        mView = view;
        mOnTitleBarLeftRightClickListener = onTitleBarLeftRightClick;

        mLeftDrawableResId = leftDrawableResId;
        mLeftStr= leftStr;

        mRightDrawableResId = rightDrawableResId;
        mRightStr = rightStr;

        mTitleStr = titleStr;

        initTitleBarView();
    }

    /**
     * The Activity takes priority over the View; with neither, the method returns without touching
     * any widget. Calling it again finds the bar again and re-applies the stored settings.
     */
    public void initTitleBarView() {
        if (mActivity != null) {
            rlTitalbar = mActivity.findViewById(R.id.rl_titalbar);
        } else if (mView != null) {
            rlTitalbar = mView.findViewById(R.id.rl_titalbar);
        } else return;

        setView(rlTitalbar);
    }

    private void setView(View titalbar) {
        // A null title leaves the layout's own title text in place and mTvTitle null.
        if (mTitleStr != null) {
            mTvTitle = (TextView) titalbar.findViewById(R.id.title);
            mTvTitle.setText(mTitleStr);
        }

        // The icon wins over text on each side: when both are set, only the icon is shown, and the
        // TextView keeps the visibility the layout gives it.
        if (mLeftDrawableResId != 0) {
            mIvLeft = (ImageView) titalbar.findViewById(R.id.iv_left);
            mIvLeft.setVisibility(View.VISIBLE);
            mIvLeft.setImageResource(mLeftDrawableResId);
            mIvLeft.setOnClickListener(this);

        } else if (mLeftStr != null) {
            mTvLeft = (TextView) titalbar.findViewById(R.id.tv_left);
            mTvLeft.setVisibility(View.VISIBLE);
            mTvLeft.setText(mLeftStr);
            mTvLeft.setOnClickListener(this);

        }
        if (mRightDrawableResId != 0) {
            mIvRight = (ImageView) titalbar.findViewById(R.id.iv_right);
            mIvRight.setVisibility(View.VISIBLE);
            mIvRight.setImageResource(mRightDrawableResId);
            mIvRight.setOnClickListener(this);

        }else if (mRightStr != null) {
            mTvRight = (TextView) titalbar.findViewById(R.id.tv_right);
            mTvRight.setVisibility(View.VISIBLE);
            mTvRight.setText(mRightStr);
            mTvRight.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so the icon and text versions of a side share one callback.
        switch (v.getId())
        {
            case R.id.iv_left:
            case R.id.tv_left:
                if (mOnTitleBarLeftRightClickListener != null)
                {
                    mOnTitleBarLeftRightClickListener.onLeftClick();
                }
                break;

            case R.id.iv_right:
            case R.id.tv_right:
                if (mOnTitleBarLeftRightClickListener != null)
                {
                    mOnTitleBarLeftRightClickListener.onRightClick();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 显示titlebar
     */
    public void show() {

        if (rlTitalbar != null)
            rlTitalbar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏titlebar
     */
    public void hide() {
        if (rlTitalbar != null)
            rlTitalbar.setVisibility(View.GONE);
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    /**
     * Null when the left side uses an icon or was not configured.
     */
    public TextView getTvLeft() {
        return mTvLeft;
    }

    public TextView getTvRight() {
        return mTvRight;
    }

}
