/*
 * Plain data holder for the course fields shared by course types. Each protected field has a
 * matching getter and setter, and subclasses read and write the fields directly, for example when
 * parcelling.
 */
package com.welvonor.funclassroom.databean;

/**
 * 课程基础类
 */
public class BaseCourse {
    protected int course_id; //课程id
    protected int tch_id; //讲师id
    protected String course_title; //课程名称
    protected String course_pic; //课程图片
    /**
     * The value is passed through exactly as it is given; no unit or range check is done on it.
     */
    protected long start_time; //开课时间
    protected int max_num; //限定最大人数
    /**
     * Nothing keeps bespeak_num at or below max_num; the two are set independently.
     */
    protected int bespeak_num; //已预约人数
    /**
     * Course.STATUS_PRE_START, STATUS_HAS_START and STATUS_HAS_ENDED name these three values;
     * nothing here checks that a set value falls in that range.
     */
    protected int statue; //课程状态：0待开始，1正在进行，2已结束
    protected String nickname; //讲师名称

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getTch_id() {
        return tch_id;
    }

    public void setTch_id(int tch_id) {
        this.tch_id = tch_id;
    }

    public int getMax_num() {
        return max_num;
    }

    public void setMax_num(int max_num) {
        this.max_num = max_num;
    }

    public int getBespeak_num() {
        return bespeak_num;
    }

    public void setBespeak_num(int bespeak_num) {
        this.bespeak_num = bespeak_num;
    }

    public int getStatue() {
        return statue;
    }

    public void setStatue(int statue) {
        this.statue = statue;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCourse_title() {
        return course_title;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public String getCourse_pic() {
        return course_pic;
    }

    public void setCourse_pic(String course_pic) {
        this.course_pic = course_pic;
    }
}
