/*
 * Shows the teacher list tab: a title bar, a RecyclerView fed by the presenter's ClassListAdapter,
 * pull-to-refresh and an empty view. The root view is inflated once and kept in rootView, so later
 * onCreateView calls return the same tree, and the views are wired and the first load requested
 * only once. Each load result comes back through the adapter's OnDataLoadFinish, which switches
 * between the list and the empty view by item count, with the empty hint chosen by network
 * availability. Tapping an item opens that teacher's details by id, while a tap on the empty view
 * or a pull refresh asks the presenter to reload.
 */
package com.welvonor.funclassroom.ui.main.tabclass;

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
import com.welvonor.funclassroom.databean.TeacherSimple;
import com.welvonor.funclassroom.tools.LogUtils;
import com.welvonor.funclassroom.tools.NetworkUtil;
import com.welvonor.funclassroom.tools.TitleBarView;
import com.welvonor.funclassroom.ui.teacher.TeacherDetailActivity;

public class ClassFragment extends BaseFragment<ClassViewInterface, ClassPresenter> implements ClassViewInterface {
    private String TAG = "ClassFragment";
    private RecyclerView recyclerView;
    private ClassListAdapter classListAdapter;
    private View emptyView;
    private TextView tvEmpty;

    public static ClassFragment newInstance() {
        return new ClassFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG,"onCreate");
        super.onCreate(savedInstanceState);
    }
    /**
     * Kept across onCreateView calls so a fragment whose view is rebuilt reuses the same tree and
     * does not start another first load.
     */
    private View rootView;

    private void initTitleBar(View view) {
        // The title uses the same label string as this fragment's tab.
        TitleBarView titleBarView = new TitleBarView(view,null,
                getString(R.string.tab_appointclass),
                0,
                "",
                0,
                "");
        titleBarView.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG,"onCreateView");
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_class, null);
            initTitleBar(rootView);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        LogUtils.d(TAG,"initViews .. in ..");
        // The presenter owns the adapter and its list, so the adapter set here is the same one
        // that getFirstDataList loads into.
        classListAdapter  = mPresenter.getClassListAdapter(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_list);
        emptyView = view.findViewById(R.id.ll_empty);
        tvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.hint_no_class);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(classListAdapter);
        classListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<TeacherSimple>() {
            @Override
            public void onItemClick(View view, TeacherSimple data) {
                // Passes only the teacher's id; the detail screen gets nothing else from this
                // list.
                startActivity(TeacherDetailActivity.createIntent(getActivity(),data.getId()));
            }
        });

        classListAdapter.setOnDataLoadFinish(new BaseRecyclerAdapter.OnDataLoadFinish() {
            @Override
            public void loadDataFinished(int datasLength) {
                // Example: 0 items with no network shows the "click to reload" hint; 0 items
                // online shows "no class"; 5 items shows the list and hides the empty view.
                if(datasLength == 0){
                    if (NetworkUtil.isNetworkAvailable(getActivity())) {
                        tvEmpty.setText(R.string.hint_no_class);
                    } else {
                        tvEmpty.setText(R.string.click_to_reload);
                    }
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });

        // A tap on the empty view reloads the list, as its hint without a network asks.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.getFirstDataList(getActivity());
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner stops at once, without waiting for the reload it starts.
                swipeRefreshLayout.setRefreshing(false);
                mPresenter.getFirstDataList(getActivity());
            }
        });

        // The first page is requested as soon as the views are wired; results arrive through
        // loadDataFinished.
        mPresenter.getFirstDataList(getActivity());
    }

    @Override
    protected ClassPresenter createPresenter() {
        return new ClassPresenter();
    }
}
