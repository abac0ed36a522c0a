/*
 * Wraps a themed Dialog so it either slides up from the bottom with an animation or sits centred,
 * and fills it with a display-wide FrameLayout that closes the dialog when tapped. The constructor
 * builds the window and wrapper at once, so setContentView can be called right after it to put in
 * the caller's view; show, dismiss and isShowing forward to the dialog.
 */
package com.welvonor.funclassroom.view;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.welvonor.funclassroom.R;

public class CustomDialogHelper {
	private Dialog dialog;
	private Window dialogWindow;
	private Activity context;
	private FrameLayout wrapLayout;
	private View contentView;
	/** 对话框出现的样子,0从底部出现,1出现在中间 */
	private int dialogType = 0;

	public CustomDialogHelper(Activity context, int theme) {
		this(context, theme, 0);
	}

	/**
	 * @param theme
	 *            自定义对话框的样式
	 * @param type
	 *            0 : 从底部弹出 1 : 显示在中间
	 */
	public CustomDialogHelper(Activity context, int theme, int type) {
		this.context = context;
		dialogType = type;
		dialog = new Dialog(context, theme);
		setDialog();
	}

	private void setDialog() {
		dialogWindow = dialog.getWindow();
		if (dialogType == 0) {
			// Only the bottom type gets the slide animation; the centred type keeps the theme's
			// default.
			dialogWindow.getAttributes().windowAnimations = R.style.DialogAnimation;
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		} else {
			dialogWindow.setGravity(Gravity.CENTER);
		}
		dialog.setCanceledOnTouchOutside(true);
		setFrame();
	}

	private void setFrame() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		wrapLayout = new FrameLayout(context);
		// Width is the display width in pixels, read once here; height follows the content.
		ViewGroup.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Taps that reach the wrapper close the dialog; a child view that handles its own clicks
		// consumes them first.
		wrapLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(wrapLayout, contentLayoutParams);
	}

	public void setContentView(View v, FrameLayout.LayoutParams contentLayoutParams) {
		// Clearing first means each call replaces the earlier content instead of stacking views.
		wrapLayout.removeAllViews();
		wrapLayout.addView(v, contentLayoutParams);
		contentView = v;
	}

	/**
	 * 显示对话框
	 */
	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * 隐藏对话框
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 判断对话框是否正在显示
	 */
	public boolean isShowing() {
		if (dialog != null) {
			return dialog.isShowing();
		}
		return false;
	}
}
