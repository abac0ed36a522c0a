/*
 * Single-method callback that reports, through one boolean, whether an image load succeeded.
 */
package com.welvonor.funclassroom.tools.loadImageView;

public interface OnLoadImageFinishListener {
    void onLoadFinish(boolean success);
}
