/*
 * Turns a tap on a course into one action, chosen from the course's status and whether the user
 * has signed up. A started course fetches its meeting, and a pending course the user is signed up
 * for shows a countdown or a please-wait message. A pending course the user has not signed up for
 * triggers sign-up, and an ended course shows a notice. Sign-up and the meeting lookup each run as
 * a network task whose success is passed to the caller's ClickCourseCallBack. Each task is held in
 * a field until it finishes, so further taps are ignored while that request is in flight.
 */
package com.welvonor.funclassroom.ui;

import android.content.Context;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.databean.Course;
import com.welvonor.funclassroom.databean.Meeting;
import com.welvonor.funclassroom.net.base.CError;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.net.publictask.GetMeetingIdTask;
import com.welvonor.funclassroom.tools.TimeUtils;
import com.welvonor.funclassroom.tools.ToastUtils;
import com.welvonor.funclassroom.ui.teacher.AppointCourseTask;
import com.welvonor.funclassroom.ui.teacher.AppointResult;

public class CourseClickHelper {
    /**
     * Non-null only while a sign-up request is in flight; both the success and failure callbacks
     * clear it, so the next tap can retry.
     */
    private AppointCourseTask appointCourseTask = null;
    private GetMeetingIdTask getMeetingIdTask = null;

    public interface ClickCourseCallBack {
        void applyCourseSuccess(Course course, int appointNum);

        void getMeetingIdSuccess(Meeting meeting);
    }

    /**
     * When applyList is true the user counts as signed up, so from that list a pending course
     * never offers sign-up. Any combination not matched below does nothing.
     */
    public void clickCourse(boolean applyList, Context context, Course course, ClickCourseCallBack clickCourseCallBack) {
        if (course.getStatue() == Course.STATUS_HAS_START) {
            if (course.getIs_speak() == Course.HAS_APPOINT_YES || applyList) {
                getMeetingId(context, course, clickCourseCallBack);
            } else {
                ToastUtils.show(context, R.string.toast_u_have_not_sign_up);
            }
        } else if (course.getStatue() == Course.STATUS_PRE_START && (course.getIs_speak() == Course.HAS_APPOINT_YES || applyList)) {
            // Seconds since the epoch, compared directly with getStart_time. For example, a course
            // starting 5400 seconds from now shows the left-time text followed by
            // getHourMin(5400), while one already past its start time shows the please-wait
            // message.
            long currentTime = System.currentTimeMillis() / 1000;
            if (currentTime < course.getStart_time()) {
                ToastUtils.show(context, context.getString(R.string.toast_left_time) + TimeUtils.getHourMin(course.getStart_time() - currentTime));
            } else {
                ToastUtils.show(context, R.string.toast_please_wait_course);
            }
        } else if (course.getStatue() == Course.STATUS_PRE_START && course.getIs_speak() == Course.HAS_APPOINT_NO && !applyList) {
            applyCourse(context, course, clickCourseCallBack);
        } else if (course.getStatue() == Course.STATUS_HAS_ENDED) {
            ToastUtils.show(context, R.string.course_have_end);
        }
    }

    private void applyCourse(Context context, Course course, ClickCourseCallBack clickCourseCallBack) {
        // Ignores the tap while an earlier sign-up request from this helper is still running.
        if (this.appointCourseTask == null) {
            this.appointCourseTask = new AppointCourseTask(new ITaskFinishListener() {
                public void onSuccess(String taskName, Object object) {
                    CourseClickHelper.this.appointCourseTask = null;
                    if (clickCourseCallBack != null) {
                        // The callback runs before the toast; the count passed is the result's
                        // bespeak number, or 0 when the result is not an AppointResult.
                        clickCourseCallBack.applyCourseSuccess(course, CourseClickHelper.this.getAppointNum(object));
                    }
                    ToastUtils.show(context, R.string.toast_apply_success);
                }

                public void onFail(String taskName, CError error) {
                    CourseClickHelper.this.appointCourseTask = null;
                }
            }, course.getCourse_id());
            this.appointCourseTask.setProgressContext(context);
            this.appointCourseTask.request();
        }
    }

    private int getAppointNum(Object object) {
        if (object != null && (object instanceof AppointResult)) {
            AppointResult result = (AppointResult) object;
            if (result != null) {
                return result.getBespeak_num();
            }
        }
        return 0;
    }

    private void getMeetingId(Context context, Course course, ClickCourseCallBack clickCourseCallBack) {
        // Same in-flight guard as applyCourse; a failure, or a result that is not a Meeting,
        // reaches no callback.
        if (this.getMeetingIdTask == null) {
            this.getMeetingIdTask = new GetMeetingIdTask(new ITaskFinishListener() {
                public void onSuccess(String taskName, Object object) {
                    CourseClickHelper.this.getMeetingIdTask = null;
                    if (object != null && (object instanceof Meeting)) {
                        Meeting meeting = (Meeting) object;
                        if (clickCourseCallBack != null) {
                            clickCourseCallBack.getMeetingIdSuccess(meeting);
                        }
                    }
                }

                public void onFail(String taskName, CError error) {
                    CourseClickHelper.this.getMeetingIdTask = null;
                }
            }, course.getCourse_id());
            this.getMeetingIdTask.setProgressContext(context);
            this.getMeetingIdTask.request();
        }
    }
}
