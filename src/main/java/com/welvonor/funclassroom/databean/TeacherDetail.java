/*
 * Read-only holder of a teacher's avatar and nickname strings, with getters only.
 */
package com.welvonor.funclassroom.databean;

/**
 * 老师详情
 */
public class TeacherDetail {
    private String avatar;
    private String nickname;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }
}
