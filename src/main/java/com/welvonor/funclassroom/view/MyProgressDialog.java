/*
 * A loading dialog that the user cannot cancel by default; it inflates one layout and shows a
 * message, either with a looping frame animation or, in progress mode, as text alone that
 * updateProgressButton rewrites. The constructor inflates and binds the views before
 * setContentView, and the static showProgressDialog helpers build the animated variant, optionally
 * loosen the cancel rules and show it at once. dismiss stops the animation only in the animated
 * variant.
 */
package com.welvonor.funclassroom.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.funclassroom.R;

public class MyProgressDialog extends Dialog {

    private View mvRoot;
    private String mMsg;
    private boolean hasProgress = false;
    private int mProgress;
    private TextView hintTv;
    private AnimationDrawable animationDrawable = null;
    private Context context;

    private final static int MAX = 100;

    public MyProgressDialog(Context context, String msg, boolean hasProgress) {
        super(context, R.style.dialog);
        this.context = context;
        mMsg = msg;

        this.hasProgress = hasProgress;
        initView();
        setContentView(mvRoot);
        // Both are off by default, so back and outside taps cannot close it; the four-argument
        // helper overrides them after construction.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    public static MyProgressDialog showProgressDialog(Context context, String msg) {
        MyProgressDialog loadingDialog = new MyProgressDialog(context, msg);
        loadingDialog.show();

        return loadingDialog;
    }

    public static MyProgressDialog showProgressDialog(Context context, String msg, boolean isCanceledOnTouchOutside, boolean isCancelAble) {
        MyProgressDialog loadingDialog = new MyProgressDialog(context, msg);
        loadingDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        loadingDialog.setCancelable(isCancelAble);
        loadingDialog.show();

        return loadingDialog;
    }

    public void setHint(String msg) {
        hintTv.setText(msg);
    }

    public MyProgressDialog(Context context, String msg) {
        this(context, msg, false);
    }

    private void initView() {
        // Which init runs depends on hasProgress, so that field must be set before initView is
        // called.
        mvRoot = LayoutInflater.from(context).inflate(R.layout.dialog_progress_view, null);
        if (hasProgress) {
            initProgressbarWithProgress();
        } else {
            initProgressbar();
        }
    }

    private void initProgressbar() {
        hintTv = (TextView) mvRoot.findViewById(R.id.progress_message);
        hintTv.setText(mMsg);

        ImageView iv = (ImageView) mvRoot.findViewById(R.id.progress_view);
        iv.setVisibility(View.VISIBLE);
        // The drawable is read back from the ImageView after setImageResource to get the
        // AnimationDrawable; setOneShot(false) keeps it looping until dismiss.
        iv.setImageResource(R.anim.loading_animation);
        animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }

    private void initProgressbarWithProgress() {
        hintTv = (TextView) mvRoot.findViewById(R.id.progress_message);
        hintTv.setText(mMsg);
    }

    public void updateProgressButton(int progress, String msg) {
        if (hasProgress) {
            // Calls on the animated variant are ignored; the progress value is stored but only the
            // message is shown.
            mProgress = progress;
            mMsg = msg;
            hintTv.setText(mMsg);
        }
    }

    @Override
    public void dismiss() {
        // Only a showing dialog is dismissed, so repeated calls do nothing.
        if (isShowing()) {
            super.dismiss();

            // animationDrawable is only set in the animated variant, hence the hasProgress check.
            if (!hasProgress) {
                animationDrawable.stop();
            }
        }
    }

}
