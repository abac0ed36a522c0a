/*
 * Read-only version record: integer versioncode and keyupdate, plus info and download strings, all
 * exposed only through getters.
 */
package com.welvonor.funclassroom.databean;

/**
 * 版本信息
 */
public class Version {
    private int versioncode;
    private int keyupdate;
    private String info;
    private String download;

    public int getVersioncode() {
        return versioncode;
    }

    public int getKeyupdate() {
        return keyupdate;
    }

    public String getInfo() {
        return info;
    }

    public String getDownload() {
        return download;
    }
}
