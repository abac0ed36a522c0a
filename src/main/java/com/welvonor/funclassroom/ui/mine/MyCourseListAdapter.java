/*
 * Binds Course rows to the adapter_item_course layout and fetches pages through
 * GetMyCourseListTask when the device is online. Each row shows the title, a nickname, the start
 * time, a count built from getBespeak_num and getMax_num, and a round course picture.
 * setClassStatus chooses the action button's label and background from the course status, and the
 * row's Course is stored as the button's tag.
 */
package com.welvonor.funclassroom.ui.mine;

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
 * 我的课程 适配器
 */
public class MyCourseListAdapter extends BaseRecyclerAdapter<Course> {


    public MyCourseListAdapter(Context context, List<Course> datas) {
        super(context, datas, R.layout.adapter_item_course);
        // TAG is inherited from BaseRecyclerAdapter and set here to this class's name.
        TAG = "MyCourseListAdapter";
    }


    @Override
    protected void bindViewHolder(int position, RecyclerViewHolder holder) {

        ImageView ivAvatar = holder.getView(R.id.iv_avatar, false);
        TextView tvName = holder.getView(R.id.tv_name, false);
        TextView tvDesc = holder.getView(R.id.tv_desc, false);
        // The button alone is fetched with true as the second argument, unlike the text and image
        // views.
        Button btnAppoint = holder.getView(R.id.btn_appoint, true);
        TextView tvTime = holder.getView(R.id.tv_time, false);
        TextView tvNum = holder.getView(R.id.tv_num, false);


        Course course = datas.get(position);
        if (course != null) {

            tvName.setText(course.getCourse_title());
            tvDesc.setText(course.getNickname());
            tvTime.setText(TimeUtils.formatTime(course.getStart_time()));
            // The two values are joined as text, so 3 and 10 give "3/10".
            tvNum.setText(course.getBespeak_num() + "/" + course.getMax_num());

            // The personal status passed is always the constant Course.HAS_APPOINT_YES, not a
            // value read from the course.
            setClassStatus(btnAppoint, course.getStatue(), Course.HAS_APPOINT_YES);
            btnAppoint.setTag(course);

            ImageLoadHelper.getImageLoader().loadRoundImage(context, ivAvatar, course.getCourse_pic(), defaultRadius);
        }
    }

    @Override
    protected void loadData(int start, int rows, ITaskFinishListener iTaskFinishListener) {
        // Offline, no request is made: onFail(null, null) is sent to the listener at once and a
        // network_unbale toast is shown.
        if (NetworkUtil.isNetworkAvailable(context)) {
            new GetMyCourseListTask(iTaskFinishListener, start, rows).request();
        } else {
            iTaskFinishListener.onFail(null, null);
            ToastUtils.show(context, R.string.network_unbale);
        }
    }

    /**
     * 设置课程按钮的状态
     *
     * @param btn          按钮
     * @param class_statue 0未开始, 1进行中, 2结束
     * @param my_statue    我的状态
     */
    private void setClassStatus(Button btn, int class_statue, int my_statue) {

        // A status matching none of the three cases sets nothing, so the button keeps the text and
        // background left by a previously bound row.
        switch (class_statue) {
            case Course.STATUS_PRE_START:
                // Not started: HAS_APPOINT_NO gives btn_text_apply on the green selector, and any
                // other value gives btn_text_wait_tch on orange.
                if (my_statue == Course.HAS_APPOINT_NO) {
                    btn.setText(R.string.btn_text_apply);
                    btn.setBackgroundResource(R.drawable.btn_bg_green_corner_selector);
                } else {
                    btn.setText(R.string.btn_text_wait_tch);
                    btn.setBackgroundResource(R.drawable.btn_bg_orange_corner_selector);
                }
                break;

            case Course.STATUS_HAS_START:
                // Started: both outcomes use the orange selector and differ only in their label.
                if (my_statue == Course.HAS_APPOINT_NO) {
                    btn.setText(R.string.btn_text_is_tch);
                    btn.setBackgroundResource(R.drawable.btn_bg_orange_corner_selector);
                } else {
                    btn.setText(R.string.btn_text_go_in);
                    btn.setBackgroundResource(R.drawable.btn_bg_orange_corner_selector);
                }
                break;

            case Course.STATUS_HAS_ENDED:
                // Ended ignores my_statue and uses the disabled selector.
                btn.setText(R.string.btn_text_tch_end);
                btn.setBackgroundResource(R.drawable.btn_bg_disable_corner_selector);
                break;
        }
    }
}
