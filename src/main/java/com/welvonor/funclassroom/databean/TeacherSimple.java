/*
 * Read-only teacher list entry with an integer id, a nickname and an avatar. It has no setters or
 * constructors.
 */
package com.welvonor.funclassroom.databean;

/**
 * 老师列表项
 */
public class TeacherSimple {
    private int id;
    private String nickname;
    private String avatar;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
