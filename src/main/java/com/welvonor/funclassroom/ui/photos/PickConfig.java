/*
 * Builder that gathers picker options and, in build(), starts PhotoPickActivity for a result from
 * the given activity under PICK_REQUEST_CODE. The caller receives the picked paths in its
 * onActivityResult as a string list under EXTRA_STRING_ARRAY_LIST. The other extra keys are
 * package-private, so only code in this package reads them.
 */
package com.welvonor.funclassroom.ui.photos;

import android.app.Activity;
import android.content.Intent;

/**
 * 相册选图配置，build() 打开选图界面，结果以 requestCode 10607 返回
 */
public class PickConfig {
    public static final int PICK_REQUEST_CODE = 10607;
    public static final String EXTRA_STRING_ARRAY_LIST = "extra_string_array_list";
    public static final int MODE_SINGLE_PICK = 1;
    public static final int MODE_MULTIP_PICK = 2;
    static final String EXTRA_PICK_MODE = "pick_mode";
    static final String EXTRA_MAX_PICK_SIZE = "max_pick_size";
    static final String EXTRA_SPAN_COUNT = "span_count";
    static final String EXTRA_TOOLBAR_COLOR = "toolbar_color";

    /**
     * These defaults match the fallbacks PhotoPickActivity uses when an extra is absent: one
     * image, three columns, and toolbarColor 0, which leaves the title bar with its own
     * background.
     */
    public static class Builder {
        private final Activity activity;
        private int pickMode = MODE_SINGLE_PICK;
        private int maxPickSize = 1;
        private int spanCount = 3;
        private int toolbarColor;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder pickMode(int pickMode) {
            this.pickMode = pickMode;
            return this;
        }

        public Builder maxPickSize(int maxPickSize) {
            this.maxPickSize = maxPickSize;
            return this;
        }

        public Builder spanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        /**
         * 选中后是否先预览：选图界面不预览
         */
        public Builder checkImage(boolean checkImage) {
            return this;
        }

        /**
         * 选图界面直接查询媒体库
         */
        public Builder useCursorLoader(boolean useCursorLoader) {
            return this;
        }

        public Builder toolbarColor(int toolbarColor) {
            this.toolbarColor = toolbarColor;
            return this;
        }

        /**
         * Starting the activity is a side effect of build(). The returned PickConfig holds no
         * state, so calling build() twice opens the picker twice.
         */
        public PickConfig build() {
            Intent intent = new Intent(activity, PhotoPickActivity.class)
                    .putExtra(EXTRA_PICK_MODE, pickMode)
                    .putExtra(EXTRA_MAX_PICK_SIZE, maxPickSize)
                    .putExtra(EXTRA_SPAN_COUNT, spanCount)
                    .putExtra(EXTRA_TOOLBAR_COLOR, toolbarColor);
            activity.startActivityForResult(intent, PICK_REQUEST_CODE);
            return new PickConfig();
        }
    }
}
