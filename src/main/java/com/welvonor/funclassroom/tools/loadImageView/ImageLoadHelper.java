/*
 * Creates one ImageLoader on the first call and returns that same instance afterwards.
 */
package com.welvonor.funclassroom.tools.loadImageView;

/**
 * 提供图片加载器
 */
public class ImageLoadHelper {
    private static IImageLoader imageLoader;

    public static IImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }
}
