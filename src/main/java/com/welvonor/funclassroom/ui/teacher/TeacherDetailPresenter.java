/*
 * Runs the teacher page's work for TeacherDetailActivity: it owns the course list adapter, fetches
 * the teacher's header details, and passes course button taps to CourseClickHelper. Results come
 * back through listener callbacks and are forwarded to the view through getView(). A successful
 * booking first marks the course as booked by the user. A returned meeting number is used to join
 * that meeting.
 */
package com.welvonor.funclassroom.ui.teacher;

import android.content.Context;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.base.BasePresenter;
import com.welvonor.funclassroom.databean.Course;
import com.welvonor.funclassroom.databean.Meeting;
import com.welvonor.funclassroom.databean.TeacherDetail;
import com.welvonor.funclassroom.net.base.CError;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.tools.LogUtils;
import com.welvonor.funclassroom.ui.CourseClickHelper;
import com.cyvabex.cloud.jusmeeting.JusMeetingDelegate;
import com.cyvabex.cloud.jusmeeting.impl.model.MeetingBean;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.util.ArrayList;
import java.util.List;

public class TeacherDetailPresenter extends BasePresenter<TeacherDetailViewInterface> {
    private static final String TAG = "TeacherDetailPresenter";

    private GetTeacherDetailTask getTeacherDetailTask = null;
    private CourseListAdapter courseListAdapter;    //老师预约列表的Adapter
    /** 第一页的数据列表 */
    private List<Course> mCourses = new ArrayList<>();

    private CourseClickHelper courseClickHelper = new CourseClickHelper();

    public CourseListAdapter getCourseListAdapter(Context context, int tch_id) {
        // The adapter is created once and shared. getFirstDataList creates it the same way if it
        // runs first, so whichever call comes first sets the context and teacher ID that are kept.
        if (courseListAdapter == null) {
            courseListAdapter = new CourseListAdapter(context, mCourses, tch_id);
        }
        return courseListAdapter;
    }

    public void getFirstDataList(Context context, int tch_id) {
        if (courseListAdapter == null) {
            courseListAdapter = new CourseListAdapter(context, mCourses, tch_id);
        }
        courseListAdapter.loadDataFirstTime();
    }

    /**
     * 获取老师的头部信息
     */
    public void getHeadDetail(Context context, int tch_id) {
        // A request still in flight blocks a new one, so repeated refreshes do not stack detail
        // requests. Both callbacks reset the field so the next call can fetch again.
        if (getTeacherDetailTask == null) {
            getTeacherDetailTask = new GetTeacherDetailTask(new ITaskFinishListener() {
                @Override
                public void onSuccess(String taskName, Object data) {
                    getTeacherDetailTask = null;
                    getTeacherDetailSuccess(data);
                }

                @Override
                public void onFail(String taskName, CError error) {
                    getTeacherDetailTask = null;
                }
            }, tch_id);
            getTeacherDetailTask.setProgressContext(context);
            getTeacherDetailTask.request();
        }
    }

    /**
     * 预约课程
     */
    public void appointCourse(final Context context, Course course) {
        LogUtils.d(TAG, "appointCourse .. in ..");
        courseClickHelper.clickCourse(false, context, course, new CourseClickHelper.ClickCourseCallBack() {
            @Override
            public void applyCourseSuccess(Course course, int appointNum) {
                appointCourseSuccess(course, appointNum);
            }

            @Override
            public void getMeetingIdSuccess(Meeting meetingIdBean) {
                MeetingBean newBean = new MeetingBean();
                // The conference number arrives as a string and is parsed to an int, so a
                // non-numeric value makes Integer.parseInt throw NumberFormatException. The
                // display name is the app's stored nickname.
                newBean.setMeetingNumber(Integer.parseInt(meetingIdBean.getConference_number()));
                newBean.setDisplayName(FunClassRoomApplication.getInstance().getNickname());
                JusMeetingDelegate.getInstance().joinMeeting(context, newBean, ZmfVideo.CaptureFront());
            }
        });
    }

    //####################以下为回调函数部分######################################

    /**
     * 老师的头部信息获取成功
     */
    private void getTeacherDetailSuccess(Object data) {
        // Null or data of any other type is dropped without telling the view.
        if (data != null && data instanceof TeacherDetail) {
            TeacherDetail teacherDetail = (TeacherDetail) data;
            if (teacherDetail != null) {
                getView().getTeacherDetailSuccess(teacherDetail);
            }
        }

    }

    /**
     * 预约课程成功
     * @param course 申请的课程
     */
    private void appointCourseSuccess(Course course, int appointNum) {
        // 标记为我已预约
        course.setIs_speak(Course.HAS_APPOINT_YES);
        // The view then matches this course by ID in its list and updates that row's booking
        // count.
        getView().appointCourseSuccess(course, appointNum);
    }
}
