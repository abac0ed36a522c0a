/*
 * Mutable holder built with the no-argument constructor and filled by setters; both fields stay
 * null until set, so readers must allow for null.
 */
package com.cyvabex.cloud.jusmeeting.bean;

/**
 * 旁路直播推流地址（名称 + 地址），来自 R.array.jsm_cdn_push_addr
 */
public class JusLiveAddressBean {
    private String name;
    private String address;

    public JusLiveAddressBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
