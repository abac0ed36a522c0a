/*
 * Feeds the teacher page's list of bookable courses into a RecyclerView. Pages are fetched through
 * GetTeacherCourseListTask for the teacher ID given at construction, using the start and row
 * counts that the base adapter passes to loadData. Each row shows the course's title, description,
 * start time and booked-versus-capacity count, plus an action button. The button's text and
 * background follow the course status and the user's own booking state. setDatas and getDatas let
 * the owning screen read the loaded list, change an entry and redraw it.
 */
package com.welvonor.funclassroom.ui.teacher;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BaseRecyclerAdapter;
import com.welvonor.funclassroom.base.RecyclerViewHolder;
import com.welvonor.funclassroom.databean.Course;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.tools.NetworkUtil;
import com.welvonor.funclassroom.tools.TimeUtils;
import com.welvonor.funclassroom.tools.ToastUtils;
import com.welvonor.funclassroom.tools.loadImageView.ImageLoadHelper;

import java.util.List;

/**
 * 老师主页的预约课程列表的Adapter
 */
public class CourseListAdapter extends BaseRecyclerAdapter<Course> {
    /**tch_id*/
    private int tchId;

    public CourseListAdapter(Context context, List<Course> datas, int tch_id){
        super(context, datas, R.layout.adapter_item_course);
        this.tchId = tch_id;
        TAG = "CourseListAdapter";
    }

    public void setDatas(List<Course> datas) {
        // A null or empty list is ignored, so the rows already shown stay on screen instead of
        // being cleared.
        if (datas == null || datas.size() == 0)
            return;
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * 获取已下载的数据
     */
    public List<Course> getDatas() {
        return datas;
    }

    @Override
    protected void bindViewHolder(int position, RecyclerViewHolder holder) {
        ImageView ivAvatar = holder.getView(R.id.iv_avatar, false);
        TextView tvName = holder.getView(R.id.tv_name, false);
        TextView tvDesc = holder.getView(R.id.tv_desc, false);
        // Only the button is fetched with true, and it carries the row's course as its tag; the
        // activity's click listener acts only on Course data.
        Button btnAppoint = holder.getView(R.id.btn_appoint, true);
        TextView tvTime = holder.getView(R.id.tv_time, false);
        TextView tvNum = holder.getView(R.id.tv_num, false);

        Course course = datas.get(position);
        if (course != null) {
            tvName.setText(course.getCourse_title());
            tvDesc.setText(course.getCourse_desc());
            tvTime.setText(TimeUtils.formatTime(course.getStart_time()));
            // Shows booked over maximum, so 3 bookings out of 20 seats reads "3/20".
            tvNum.setText(course.getBespeak_num() + "/" + course.getMax_num());
            setClassStatus(btnAppoint, course.getStatue(), course.getIs_speak());
            btnAppoint.setTag(course);
            ImageLoadHelper.getImageLoader().loadRoundImage(context, ivAvatar, course.getCourse_pic(), defaultRadius);
        }
    }

    @Override
    protected void loadData(int start, int rows, ITaskFinishListener iTaskFinishListener) {
        // Without a network no request is made: the listener gets onFail with a null task name and
        // error, and a toast tells the user.
        if (NetworkUtil.isNetworkAvailable(context)) {
            new GetTeacherCourseListTask(iTaskFinishListener,
                    tchId, start, rows).request();
        } else {
            iTaskFinishListener.onFail(null, null);
            ToastUtils.show(context, R.string.network_unbale);
        }
    }

    /**
     * 根据课程状态和我的预约状态设置按钮的文字和背景
     */
    private void setClassStatus(Button btn, int class_statue, int my_statue) {
        // Pending start: not booked shows btn_text_apply on green, booked shows btn_text_wait_tch
        // on orange. Started: not booked shows btn_text_is_tch and booked shows btn_text_go_in,
        // both on orange. Ended: btn_text_tch_end on the disabled background whatever the booking
        // state. A status outside these three cases leaves the button as it was.
        switch (class_statue) {
            case Course.STATUS_PRE_START:     //待老师申请
                if (my_statue == Course.HAS_APPOINT_NO) {   //我未预约
                    btn.setText(R.string.btn_text_apply);
                    btn.setBackgroundResource(R.drawable.btn_bg_green_corner_selector);
                } else {
                    btn.setText(R.string.btn_text_wait_tch);
                    btn.setBackgroundResource(R.drawable.btn_bg_orange_corner_selector);
                }
                break;
            case Course.STATUS_HAS_START:     //老师已申请,已满班
                if (my_statue == Course.HAS_APPOINT_NO) {   //我未预约
                    btn.setText(R.string.btn_text_is_tch);
                    btn.setBackgroundResource(R.drawable.btn_bg_orange_corner_selector);
                } else {
                    btn.setText(R.string.btn_text_go_in);
                    btn.setBackgroundResource(R.drawable.btn_bg_orange_corner_selector);
                }
                break;
            case Course.STATUS_HAS_ENDED:     //老师申请结束
                btn.setText(R.string.btn_text_tch_end);
                btn.setBackgroundResource(R.drawable.btn_bg_disable_corner_selector);
                break;
        }
    }
}
