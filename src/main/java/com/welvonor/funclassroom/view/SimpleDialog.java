/*
 * Dialog with a title and a positive button, plus a negative button when negText is non-null. The
 * texts are kept in fields at construction and applied in onCreate. Each click first dismisses the
 * dialog, then reports which button was hit to the OnButtonClick callback.
 */
package com.welvonor.funclassroom.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvonor.funclassroom.R;

/**
 * 标题加一个或两个按钮的对话框，点击按钮后关闭
 */
public class SimpleDialog extends Dialog implements View.OnClickListener {
    private final String title;
    private final String negText;
    private final String posText;
    /**
     * Must be non-null, since onClick calls it without a check.
     */
    private final OnButtonClick onButtonClick;

    public interface OnButtonClick {
        void onNegBtnClick();

        void onPosBtnClick();
    }

    public SimpleDialog(Context context, String title, String negText, String posText, OnButtonClick onButtonClick) {
        super(context, R.style.dialog);
        this.title = title;
        this.negText = negText;
        this.posText = posText;
        this.onButtonClick = onButtonClick;
    }

    /**
     * 只有确定按钮
     */
    public SimpleDialog(Activity activity, String title, String posText, OnButtonClick onButtonClick) {
        // A null negText makes onCreate hide the negative button with GONE, so it takes no space.
        this(activity, title, null, posText, onButtonClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        TextView btnNeg = (TextView) findViewById(R.id.btn_dialog_neg);
        TextView btnPos = (TextView) findViewById(R.id.btn_dialog_pos);
        if (negText == null) {
            btnNeg.setVisibility(View.GONE);
        } else {
            btnNeg.setText(negText);
        }
        btnPos.setText(posText);
        btnNeg.setOnClickListener(this);
        btnPos.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // Only the two buttons get this listener, so any view other than the negative button
        // counts as the positive one.
        if (view.getId() == R.id.btn_dialog_neg) {
            onButtonClick.onNegBtnClick();
        } else {
            onButtonClick.onPosBtnClick();
        }
    }
}
