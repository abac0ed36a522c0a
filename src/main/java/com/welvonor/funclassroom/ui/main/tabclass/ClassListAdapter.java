/*
 * Binds TeacherSimple entries into adapter_item_class rows and fetches pages of them for the base
 * adapter. bindViewHolder fills in the name and a rounded avatar. loadData sends a
 * GetClassListTask with the start and rows it is given. With no network it reports failure at once
 * with null arguments and shows a toast instead.
 */
package com.welvonor.funclassroom.ui.main.tabclass;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BaseRecyclerAdapter;
import com.welvonor.funclassroom.base.RecyclerViewHolder;
import com.welvonor.funclassroom.databean.TeacherSimple;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.tools.NetworkUtil;
import com.welvonor.funclassroom.tools.ToastUtils;
import com.welvonor.funclassroom.tools.loadImageView.ImageLoadHelper;

import java.util.List;

public class ClassListAdapter extends BaseRecyclerAdapter<TeacherSimple> {


    public ClassListAdapter(Context context, List<TeacherSimple> datas) {
        super(context, datas, R.layout.adapter_item_class);
        TAG = "ClassListAdapter";
    }

    @Override
    protected void bindViewHolder(int position, RecyclerViewHolder holder) {
        ImageView ivAvatar = holder.getView(R.id.iv_avatar, false);
        TextView tvName = holder.getView(R.id.tv_name, false);
        TextView tvDes = holder.getView(R.id.tv_title, false);

        TeacherSimple teacherSimple = datas.get(position);
        // A null entry leaves the row's views as they were.
        if (teacherSimple != null) {
            tvName.setText(teacherSimple.getNickname());
            ImageLoadHelper.getImageLoader().loadRoundImage(context, ivAvatar, teacherSimple.getAvatar(), defaultRadius);
        }
    }

    @Override
    protected void loadData(int start, int rows, ITaskFinishListener iTaskFinishListener) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            new GetClassListTask(iTaskFinishListener, start, rows).request();
        } else {
            // No request is made, so listeners must accept a null task name and a null error here.
            iTaskFinishListener.onFail(null, null);
            ToastUtils.show(context, R.string.network_unbale);
        }
    }
}
