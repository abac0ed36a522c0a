/*
 * Declares the contract for loading an image into an ImageView, either from a url or from a local
 * filePath, in plain, circular, rounded and blurred forms. Each form is a family of overloads:
 * some add an explicit width and height, and the plain url, plain file and circular url forms also
 * have variants that take an OnLoadImageFinishListener. The circle-file, rounded and blurred forms
 * have no listener variant. Every method takes an untyped first argument ahead of the view.
 */
package com.welvonor.funclassroom.tools.loadImageView;

import android.widget.ImageView;

public interface IImageLoader {
    /**
     * Takes the same three leading arguments as the load methods. What counts as valid is left to
     * the implementation.
     */
    boolean checkParams(Object obj, ImageView imageView, String url);

    void loadImage(Object obj, ImageView imageView, String url);

    void loadImage(Object obj, ImageView imageView, String url, int width, int height);

    void loadImage(Object obj, ImageView imageView, String url, OnLoadImageFinishListener listener);

    void loadImage(Object obj, ImageView imageView, String url, int width, int height, OnLoadImageFinishListener listener);

    void loadImageFile(Object obj, ImageView imageView, String filePath);

    void loadImageFile(Object obj, ImageView imageView, String filePath, int width, int height);

    void loadImageFile(Object obj, ImageView imageView, String filePath, OnLoadImageFinishListener listener);

    void loadImageFile(Object obj, ImageView imageView, String filePath, int width, int height, OnLoadImageFinishListener listener);

    void loadCircleImage(Object obj, ImageView imageView, String url);

    void loadCircleImage(Object obj, ImageView imageView, String url, int width, int height);

    void loadCircleImage(Object obj, ImageView imageView, String url, OnLoadImageFinishListener listener);

    void loadCircleImage(Object obj, ImageView imageView, String url, int width, int height, OnLoadImageFinishListener listener);

    void loadCircleImageFile(Object obj, ImageView imageView, String filePath);

    void loadCircleImageFile(Object obj, ImageView imageView, String filePath, int width, int height);

    void loadRoundImage(Object obj, ImageView imageView, String url, int radiusDP);

    void loadRoundImage(Object obj, ImageView imageView, String url, int radiusDP, int width, int height);

    void loadBlurImage(Object obj, ImageView imageView, String url);

    void loadBlurImage(Object obj, ImageView imageView, String url, int width, int height);
}
