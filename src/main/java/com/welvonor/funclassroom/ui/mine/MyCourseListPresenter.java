/*
 * Holds the course list, its lazily built adapter and a CourseClickHelper, and turns a clicked
 * course into a meeting join. clickCourse hands the course to the helper. When the helper reports
 * meeting details, a conference number and room id that are both "0" mean a teacher_be_late toast.
 * Any other pair joins the conference through JusMeetingDelegate, with the app's nickname as the
 * display name.
 */
package com.welvonor.funclassroom.ui.mine;

import android.content.Context;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BasePresenter;
import com.welvonor.funclassroom.databean.Course;
import com.welvonor.funclassroom.databean.Meeting;
import com.welvonor.funclassroom.tools.ToastUtils;
import com.welvonor.funclassroom.ui.CourseClickHelper;
import com.cyvabex.cloud.jusmeeting.JusMeetingDelegate;
import com.cyvabex.cloud.jusmeeting.impl.model.MeetingBean;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程Presenter
 */
public class MyCourseListPresenter extends BasePresenter<MyCourseListViewInterface> {

    private List<Course> mCourses;
    private MyCourseListAdapter myCourseListAdapter;
    private CourseClickHelper courseClickHelper;

    public MyCourseListPresenter() {
        mCourses = new ArrayList<>();
        courseClickHelper = new CourseClickHelper();
    }

    /**
     * Whichever of this and getFirstDataList runs first creates the adapter with its Context;
     * later calls reuse that adapter and ignore their own Context.
     */
    public MyCourseListAdapter getMyCourseListAdapter(Context context) {
        if (myCourseListAdapter == null) {
            myCourseListAdapter = new MyCourseListAdapter(context, mCourses);
        }
        return myCourseListAdapter;
    }

    public void getFirstDataList(Context context) {
        if (myCourseListAdapter == null) {
            myCourseListAdapter = new MyCourseListAdapter(context, mCourses);
        }
        myCourseListAdapter.loadDataFirstTime();
    }

    public void clickCourse(Context context, Course course) {
        courseClickHelper.clickCourse(true, context, course, new CourseClickHelper.ClickCourseCallBack() {
            // A successful application needs no action here.
            @Override
            public void applyCourseSuccess(Course course, int appointNum) {

            }

            @Override
            public void getMeetingIdSuccess(Meeting meeting) {
                // The toast needs both values to be "0". A conference number of "0" with room "12"
                // falls through and joins meeting number 0.
                if (meeting.getConference_number().equals("0") && meeting.getRoom_id().equals("0")) {
                    ToastUtils.show(context, R.string.teacher_be_late);
                } else {
                    MeetingBean meetingBean = new MeetingBean();
                    // Integer.parseInt throws NumberFormatException if the conference number is
                    // not a decimal int.
                    meetingBean.setMeetingNumber(Integer.parseInt(meeting.getConference_number()));
                    meetingBean.setDisplayName(FunClassRoomApplication.getInstance().getNickname());
                    JusMeetingDelegate.getInstance().joinMeeting(context, meetingBean, ZmfVideo.CaptureFront());
                }

            }
        });
    }
}
