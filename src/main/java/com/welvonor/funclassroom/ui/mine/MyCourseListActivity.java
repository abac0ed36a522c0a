/*
 * Screen that lists the courses from GET_MY_COURSES in a pull-to-refresh RecyclerView, with an
 * empty layout that also serves as a reload button. The presenter owns the adapter. onCreate sets
 * the layout before initViews so the view lookups find their targets, and initViews ends by
 * requesting the first page. Row button clicks go to the presenter's clickCourse, which hands the
 * course to CourseClickHelper and may join its meeting. The title bar's left action closes the
 * screen.
 */
package com.welvonor.funclassroom.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BaseActivity;
import com.welvonor.funclassroom.base.BaseRecyclerAdapter;
import com.welvonor.funclassroom.databean.Course;
import com.welvonor.funclassroom.tools.NetworkUtil;
import com.welvonor.funclassroom.tools.TitleBarView;
import com.welvonor.funclassroom.tools.UmengAgentUtils;

/**
 * 描述：我的课程
 */
public class MyCourseListActivity extends BaseActivity<MyCourseListViewInterface, MyCourseListPresenter>
        implements MyCourseListViewInterface, TitleBarView.OnTitleBarLeftRightClickListener {

    private MyCourseListAdapter myCourseListAdapter;
    private View emptyView;
    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Builds the explicit intent that opens this screen; it carries no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MyCourseListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course_list);
        initTitleBar();
        initViews();
    }


    private void initTitleBar() {
        // The activity passes itself as the title bar listener, so its onLeftClick and
        // onRightClick receive the bar's clicks.
        TitleBarView titleBarView = new TitleBarView(this, this,
                getString(R.string.text_my_course),
                R.drawable.ic_back, getString(R.string.back),
                0, "");
        titleBarView.show();
    }

    private void initViews() {
        myCourseListAdapter = mPresenter.getMyCourseListAdapter(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_list);
        emptyView = findViewById(R.id.ll_empty);
        tvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.hint_no_course);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(myCourseListAdapter);

        myCourseListAdapter.setOnDataLoadFinish(new BaseRecyclerAdapter.OnDataLoadFinish() {
            @Override
            public void loadDataFinished(int datasLength) {
                // An empty result picks the hint by current connectivity. Offline it shows
                // click_to_reload, which matches the empty view's click handler below; otherwise
                // it shows hint_no_course.
                if (datasLength == 0) {
                    if (NetworkUtil.isNetworkAvailable(MyCourseListActivity.this))
                        tvEmpty.setText(R.string.hint_no_course);
                    else
                        tvEmpty.setText(R.string.click_to_reload);
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });

        // A tap on the empty view reloads the list, as its hint without a network asks.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.getFirstDataList(MyCourseListActivity.this);
            }
        });

        myCourseListAdapter.setOnViewClickListener(new BaseRecyclerAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view, Object data) {
                // Only Course payloads are acted on and anything else from the adapter is ignored.
                // The analytics event is logged after the presenter call.
                if (data != null && data instanceof Course) {
                    Course course = (Course)data;
                    mPresenter.clickCourse(MyCourseListActivity.this, course);
                    UmengAgentUtils.event(MyCourseListActivity.this, "MyCourseListActivity_button_apply"); // 报名上课
                }
            }
        });

        // 下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared straight away rather than when the load finishes, so the refresh
                // indicator does not stay up during the request.
                swipeRefreshLayout.setRefreshing(false);
                mPresenter.getFirstDataList(MyCourseListActivity.this);
            }
        });

        mPresenter.getFirstDataList(this);
    }


    @Override
    protected MyCourseListPresenter createPresenter() {
        return new MyCourseListPresenter();
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    /**
     * Nothing to do: the title bar's right side was built with 0 and an empty string.
     */
    @Override
    public void onRightClick() {

    }

}
