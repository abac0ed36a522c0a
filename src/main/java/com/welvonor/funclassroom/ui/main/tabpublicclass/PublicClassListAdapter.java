/*
 * Binds PublicClassBean rows to the item_publicclass layout and fetches pages for the base adapter
 * through GetPublicClassListTask. The base class supplies the data list, the context and the
 * paging; this class fills the row views and issues the request when the device is online.
 */
package com.welvonor.funclassroom.ui.main.tabpublicclass;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BaseRecyclerAdapter;
import com.welvonor.funclassroom.base.RecyclerViewHolder;
import com.welvonor.funclassroom.databean.PublicClassBean;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.tools.NetworkUtil;
import com.welvonor.funclassroom.tools.TimeUtils;
import com.welvonor.funclassroom.tools.ToastUtils;
import com.welvonor.funclassroom.tools.loadImageView.ImageLoadHelper;

import java.util.List;

public class PublicClassListAdapter extends BaseRecyclerAdapter<PublicClassBean> {

    public PublicClassListAdapter(Context context, List<PublicClassBean> datas) {
        super(context, datas, R.layout.item_publicclass);
    }

    @Override
    protected void bindViewHolder(int position, RecyclerViewHolder holder) {
        ImageView ivPoster = holder.getView(R.id.iv_poster, false);
        TextView tvTitle = holder.getView(R.id.tv_title, false);
        TextView tvPerson = holder.getView(R.id.tv_person, false);
        TextView tvNumber = holder.getView(R.id.tv_number, false);
        TextView tvTime = holder.getView(R.id.tv_time, false);

        // A null entry leaves the row's views untouched, so a reused holder keeps whatever an
        // earlier row bound into it.
        PublicClassBean classBean = datas.get(position);
        if (classBean != null) {
            tvTitle.setText(classBean.getTitle());
            tvPerson.setText(classBean.getPerson());
            tvNumber.setText(classBean.getNumber());
            // The start time is read as milliseconds and turned into text by TimeUtils.
            tvTime.setText(TimeUtils.formatTime(classBean.getTimeInMills()));
            ImageLoadHelper.getImageLoader().loadImage(context, ivPoster, classBean.getPoster());
        }

    }


    @Override
    protected void loadData(int start, int rows,
                            ITaskFinishListener iTaskFinishListener) {

        // Offline, no request is sent: the listener's onFail is called directly with two nulls and
        // a network_unbale toast is shown, so the caller still gets an answer for this page.
        if (NetworkUtil.isNetworkAvailable(context)) {
                new GetPublicClassListTask(iTaskFinishListener, start, rows).request();

        } else {
            iTaskFinishListener.onFail(null, null);
            ToastUtils.show(context, R.string.network_unbale);
        }

    }
}
