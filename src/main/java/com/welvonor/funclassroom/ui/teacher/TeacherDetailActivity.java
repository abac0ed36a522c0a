/*
 * Shows a teacher's page: a header with avatar and nickname, and a pull-to-refresh list of that
 * teacher's bookable courses. The teacher ID arrives in the intent built by createIntent.
 * Refreshing, tapping the empty view and tapping a course button are all handed to
 * TeacherDetailPresenter, which runs the requests and calls back through
 * TeacherDetailViewInterface. The list lives in the CourseListAdapter that the presenter owns. The
 * activity switches between the list and the empty view from the adapter's load-finished callback.
 */
package com.welvonor.funclassroom.ui.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BaseActivity;
import com.welvonor.funclassroom.base.BaseRecyclerAdapter;
import com.welvonor.funclassroom.databean.Course;
import com.welvonor.funclassroom.databean.TeacherDetail;
import com.welvonor.funclassroom.tools.LogUtils;
import com.welvonor.funclassroom.tools.NetworkUtil;
import com.welvonor.funclassroom.tools.TitleBarView;
import com.welvonor.funclassroom.tools.UmengAgentUtils;
import com.welvonor.funclassroom.tools.loadImageView.ImageLoadHelper;

import java.util.List;

/**
 * 教师主页
 */
public class TeacherDetailActivity extends BaseActivity<TeacherDetailViewInterface, TeacherDetailPresenter>
        implements TeacherDetailViewInterface, TitleBarView.OnTitleBarLeftRightClickListener {
    private static final String TAG = "TeacherDetailActivity";
    @Bind(R.id.iv_head)
    ImageView ivHead;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.recycler_list)
    RecyclerView recyclerList;
    @Bind(R.id.ll_empty)
    View emptyView;
    @Bind(R.id.tv_empty)
    TextView tvEmpty;
    @Bind(R.id.refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    private int mTchId;
    /** 当前老师的个人信息 */
    private TeacherDetail teacherDetail;
    private CourseListAdapter courseListAdapter;

    /**
     * The "tchId" key here must match the one parseIntent reads.
     */
    public static Intent createIntent(Context context, int tch_id) {
        Intent intent = new Intent(context, TeacherDetailActivity.class);
        intent.putExtra("tchId", tch_id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detail);
        // initViews uses the bound views and mTchId, so binding and parseIntent must both run
        // before it.
        ButterKnife.bind(this);
        initTitleBar();
        parseIntent();
        initViews();
    }

    private void initViews() {
        // The adapter comes from the presenter, so the presenter's later load calls act on the
        // same instance that is attached here.
        courseListAdapter = mPresenter.getCourseListAdapter(this, mTchId);
        ((TextView) findViewById(R.id.tv_empty)).setText(R.string.hint_no_class);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerList.setLayoutManager(linearLayoutManager);
        recyclerList.setAdapter(courseListAdapter);
        courseListAdapter.setOnViewClickListener(new BaseRecyclerAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view, Object data) {
                // A null or non-Course payload is ignored. Otherwise the presenter handles the
                // course tap, and the tap is logged as an analytics event.
                if (data == null || !(data instanceof Course))
                    return;
                Course course = (Course) data;
                mPresenter.appointCourse(TeacherDetailActivity.this, course);
                UmengAgentUtils.event(TeacherDetailActivity.this, "TeacherDetailActivity_button_apply");
            }
        });
        courseListAdapter.setOnDataLoadFinish(new BaseRecyclerAdapter.OnDataLoadFinish() {
            @Override
            public void loadDataFinished(int datasLength) {
                LogUtils.d(TAG, "loadDataFinished .. in .. datasLength == " + datasLength);
                // An empty result shows the empty view. Its hint reads hint_no_class when the
                // network is up and click_to_reload when it is down.
                if (datasLength == 0) {
                    // 设置无数据时的提示文字
                    if (NetworkUtil.isNetworkAvailable(TeacherDetailActivity.this)) {
                        tvEmpty.setText(R.string.hint_no_class);
                    } else {
                        tvEmpty.setText(R.string.click_to_reload);
                    }
                    // 显示没有数据的界面
                    recyclerList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // 显示有数据的界面
                    recyclerList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
        // A tap on the empty view reloads the list, as its hint without a network asks.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.getFirstDataList(TeacherDetailActivity.this, mTchId);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The spinner is stopped at once rather than when loading ends. The first page is
                // then reloaded, and the header is fetched again only if it has not loaded yet.
                swipeRefreshLayout.setRefreshing(false);
                mPresenter.getFirstDataList(TeacherDetailActivity.this, mTchId);
                if (teacherDetail == null)
                    mPresenter.getHeadDetail(TeacherDetailActivity.this, mTchId);
            }
        });

        // 第一次进入要手动加载数据
        mPresenter.getHeadDetail(this, mTchId);
        mPresenter.getFirstDataList(this, mTchId);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // Without the extra the ID defaults to 0, which is still sent to the server as tch_id=0.
        mTchId = intent.getIntExtra("tchId", 0);
    }

    private void initTitleBar() {
        TitleBarView titleBarView = new TitleBarView(this, this, getString(R.string.teacher_detail),
                R.drawable.ic_back, getString(R.string.back), 0 , "");
        titleBarView.show();
    }

    @Override
    protected TeacherDetailPresenter createPresenter() {
        return new TeacherDetailPresenter();
    }

    @Override
    public void onLeftClick() {
        finish();
        UmengAgentUtils.event(this, "TeacherDetailActivity_button_back");
    }

    @Override
    public void onRightClick() {

    }

    //#####回调部分#####

    @Override
    public void getTeacherDetailSuccess(TeacherDetail teacherDetail) {
        // Kept so that a pull-to-refresh skips refetching the header once it has loaded.
        this.teacherDetail = teacherDetail;
        ImageLoadHelper.getImageLoader().loadCircleImage(this, ivHead, teacherDetail.getAvatar());
        tvName.setText(teacherDetail.getNickname());
    }

    @Override
    public void appointCourseSuccess(Course course, int appointNum) {
        // Finds the first row with the booked course's ID, stores the new booking count on it and
        // redraws the list; if no row matches, nothing changes. Because the list holds that row,
        // setDatas never reaches its empty-list early return here.
        List<Course> datas = courseListAdapter.getDatas();
        for (int i=0; i<datas.size(); i++) {
            Course item = datas.get(i);
            if (item.getCourse_id() == course.getCourse_id()) {
                item.setBespeak_num(appointNum);
                datas.set(i, item);
                courseListAdapter.setDatas(datas);
                break;
            }
        }
    }
}
