/*
 * Shows the home tab's course list. The root view is built once and reused, so the adapter wiring
 * and the first load happen only on the first onCreateView. The adapter and its data list come
 * from HomePresenter, and the adapter fetches pages itself. After each load the adapter reports
 * the row count back here, which switches between the list and an empty hint. A swipe-to-refresh
 * gesture asks the presenter to reload the first page.
 */
package com.welvonor.funclassroom.ui.main.tabhome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BaseFragment;
import com.welvonor.funclassroom.base.BaseRecyclerAdapter;
import com.welvonor.funclassroom.tools.LogUtils;
import com.welvonor.funclassroom.tools.TitleBarView;

public class HomeFragment extends BaseFragment<HomeViewInterface,HomePresenter>
        implements HomeViewInterface{

    public static HomeFragment newInstance(){
        return new HomeFragment();
    }

    private static final String TAG = "HomeFragment";
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private HomeListAdapter mHomeListAdapter;
    private View mRootView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.i(TAG, "onCreateView .. in ..");
        // Repeated onCreateView calls return the cached view, so initViews and its initial load do
        // not run again.
        if(null == mRootView){
            mRootView = inflater.inflate(R.layout.fragment_home, null);
            initTitleBar(mRootView);
            initViews(mRootView);
        }
        return mRootView;
    }

    private void initTitleBar(View v) {
        TitleBarView titleBarView = new TitleBarView(v, null, getString(R.string.course), 0, "", 0, "");
        titleBarView.show();
    }

    private void initViews(View v) {
        // The presenter creates this adapter lazily and returns the same instance later, so
        // getFirstDataList below drives the adapter shown here.
        mHomeListAdapter = mPresenter.getHomeListAdapter(getActivity());
        mRecyclerView = (RecyclerView)v.findViewById(R.id.recycler_list);
        mEmptyView = v.findViewById(R.id.ll_empty);
        TextView tvEmpty = (TextView)v.findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.hint_no_homeclass);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mHomeListAdapter);
        mHomeListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
            }
        });

        mHomeListAdapter.setOnDataLoadFinish(new BaseRecyclerAdapter.OnDataLoadFinish() {
            @Override
            public void loadDataFinished(int datasLength) {
                // For example, a load that returns 0 rows hides the list and shows the "no
                // classes" hint. Any positive count does the reverse.
                if(0 == datasLength){
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }else{
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden right away rather than when data arrives, so it does not
                // track the reload it starts.
                swipeRefreshLayout.setRefreshing(false);
                mPresenter.getFirstDataList(getActivity());
            }
        });
        // The initial fetch is tied to view creation and, because of the cache check, runs once
        // per fragment instance.
        mPresenter.getFirstDataList(getActivity());
    }

    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter();
    }

}
