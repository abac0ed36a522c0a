/*
 * Mutable holder built with the no-argument constructor and filled by setters; the name stays null
 * and size stays 0 until set.
 */
package com.cyvabex.cloud.jusmeeting.bean;

/**
 * 旁路直播分辨率（名称 + 尺寸），来自 R.array.jsm_cdn_pic_size
 */
public class JusLiveResolutionBean {
    private String name;
    private int size;

    public JusLiveResolutionBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
