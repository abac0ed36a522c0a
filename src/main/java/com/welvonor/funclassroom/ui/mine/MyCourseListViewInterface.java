package com.welvonor.funclassroom.ui.mine;

/**
 * 功能描述：我的课程 View
 */
public interface MyCourseListViewInterface {



}
