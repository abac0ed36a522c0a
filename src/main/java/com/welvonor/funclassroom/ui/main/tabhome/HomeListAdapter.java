/*
 * Binds HomeCourseBean rows to the item_homeclass layout and fetches pages through
 * GetHomeClassListTask. BaseRecyclerAdapter calls loadData with a start and row count, and calls
 * bindViewHolder for each position of the shared datas list. It also turns seat counts and
 * remaining sale minutes into display text.
 */
package com.welvonor.funclassroom.ui.main.tabhome;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BaseRecyclerAdapter;
import com.welvonor.funclassroom.base.RecyclerViewHolder;
import com.welvonor.funclassroom.databean.HomeCourseBean;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.tools.NetworkUtil;
import com.welvonor.funclassroom.tools.TimeUtils;
import com.welvonor.funclassroom.tools.ToastUtils;
import com.welvonor.funclassroom.tools.loadImageView.ImageLoadHelper;

import java.util.List;

public class HomeListAdapter extends BaseRecyclerAdapter<HomeCourseBean> {
    public HomeListAdapter(Context context, List<HomeCourseBean> datas) {
        super(context,datas, R.layout.item_homeclass);
    }

    @Override
    protected void bindViewHolder(int position, RecyclerViewHolder holder) {
        ImageView ivPoster = holder.getView(R.id.iv_poster, false);
        TextView tvTitle = holder.getView(R.id.tv_title, false);
        TextView tvPerson = holder.getView(R.id.tv_person, false);
        TextView tvNumber = holder.getView(R.id.tv_number, false);
        TextView tvStartTime = holder.getView(R.id.tv_start_of_time, false);
        TextView tvSubNum = holder.getView(R.id.tv_sub_num, false);
        TextView tvStopTime = holder.getView(R.id.tv_stop_of_time, false);

        HomeCourseBean courseBean = datas.get(position);
        // A null entry skips binding altogether.
        if(null != courseBean){
            tvTitle.setText(courseBean.getCourse_title());
            tvPerson.setText(context.getString(R.string.main_speaker) + ":" + courseBean.getNickname());
            tvNumber.setText(getNumberString(courseBean.getMax_num(),courseBean.getBespeak_num()));
            tvStartTime.setText(context.getString(R.string.time_of_attend_class,
                    TimeUtils.formatTimeWithoutHourAndMin(courseBean.getStart_time())));
            tvStopTime.setText(getStopString(courseBean.getRemain_time()));
            tvSubNum.setText(context.getString(R.string.course_sub_num, courseBean.getCourse_sub_num()));
            // defaultRadius is inherited from BaseRecyclerAdapter.
            ImageLoadHelper.getImageLoader().loadRoundImage(context, ivPoster, courseBean.getCourse_pic(), defaultRadius);
        }
    }

    /**
     * Large free capacity shows the sign-up count, and a small one shows the seats left. For
     * example, max 30 and booked 12 leaves 18, which is at least 10, so the text shows 12 signed
     * up. Max 20 and booked 15 shows 5 left. Overbooking such as max 10 and booked 12 shows 0 left
     * instead of a negative number.
     */
    private String getNumberString(int maxNum, int bespeakNum){
        if(maxNum < bespeakNum){
            return context.getString(R.string.only_left_number, 0);
        }

        if(maxNum - bespeakNum >= 10){
            return context.getString(R.string.have_sign_up,bespeakNum);
        }else{
            return context.getString(R.string.only_left_number,maxNum - bespeakNum);
        }
    }

    private String getStopString(int leftMins){
        // Negative minutes are clamped, so -5 becomes 0 and shows "stopped selling". A value such
        // as 90 shows the deadline label plus TimeUtils' formatting of 90 minutes.
        leftMins = leftMins < 0 ? 0 : leftMins;
        if(0 == leftMins){
            return context.getString(R.string.has_stop_selling);
        }else {
            return context.getString(R.string.deadline) + " " + TimeUtils.getTimeLeftWithMinutes(leftMins);
        }
    }

    @Override
    protected void loadData(int start, int rows, ITaskFinishListener iTaskFinishListener) {
        if(NetworkUtil.isNetworkAvailable(context)){
            new GetHomeClassListTask(iTaskFinishListener,start,rows).request();
        }else{
            // When offline, the listener still gets a failure callback, with null arguments, so
            // the base adapter sees the load end even though no request is sent.
            iTaskFinishListener.onFail(null,null);
            ToastUtils.show(context, R.string.network_unbale);
        }
    }
}
