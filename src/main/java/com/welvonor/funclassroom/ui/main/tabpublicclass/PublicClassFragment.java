/*
 * Shows the public-class tab: a title bar, a pull-to-refresh list of classes, and an empty layout
 * shown in the list's place when a load returns nothing. PublicClassPresenter owns the adapter and
 * its data. The fragment binds the adapter to the RecyclerView, installs the item-click,
 * load-finished and refresh listeners, and asks the presenter for the first page. The root view is
 * cached in a field, so this setup runs once per fragment instance.
 */
package com.welvonor.funclassroom.ui.main.tabpublicclass;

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
import com.welvonor.funclassroom.databean.PublicClassBean;
import com.welvonor.funclassroom.tools.LogUtils;
import com.welvonor.funclassroom.tools.TitleBarView;
import com.welvonor.funclassroom.ui.publicclass.PubClassDetailActivity;

public class PublicClassFragment extends BaseFragment<PublicClassViewInterface, PublicClassPresenter> implements PublicClassViewInterface {
    private static final String TAG = "PublicClassFragment";
    private View mRootView;//整个布局
    private RecyclerView mRecyclerView;
    private View mEmptyView;//空布局

    private PublicClassListAdapter classListAdapter;
    /**
     * 实例化一个fragment
     *
     * @return 实例化后的fragment
     */
    public static PublicClassFragment newInstance() {
        return new PublicClassFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.i(TAG, "onCreate .. in ..");
        super.onCreate(savedInstanceState);
    }

    /**
     * The title bar gets the tab name and a null listener. Its remaining arguments get 0 and empty
     * strings, where MyCourseListActivity passes a back drawable and label.
     */
    private void initTitleBar(View view) {
        TitleBarView titleBarView = new TitleBarView(view, null, getString(R.string.tab_publicclass),
                0, "", 0, "");
        titleBarView.show();
    }

    private void initViews(View view) {
        // Taken from the presenter before any load, so the adapter that getFirstDataList later
        // fills is the same one bound to the RecyclerView here.
        classListAdapter = mPresenter.getClassListAdapter(getActivity());

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_list);
        mEmptyView = view.findViewById(R.id.ll_empty);
        TextView emptyTextView = (TextView) view.findViewById(R.id.tv_empty);
        emptyTextView.setText(R.string.hint_no_publicclass);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(classListAdapter);

        // Clicking a row opens PubClassDetailActivity for that class, passing only its id.
        classListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<PublicClassBean>() {
            @Override
            public void onItemClick(View v, PublicClassBean data) {
                //跳转到课程详情
                startActivity(PubClassDetailActivity.createIntent(getActivity(), data.getId()));

            }
        });


        classListAdapter.setOnDataLoadFinish(new BaseRecyclerAdapter.OnDataLoadFinish() {
            @Override
            public void loadDataFinished(int datasLength) {
                // Zero rows replace the list with the empty layout and its hint_no_publicclass
                // text. Any other count brings the list back, so a refresh that finds rows undoes
                // an earlier empty state.
                if (datasLength == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        });

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared at once rather than when the reload ends, so it
                // disappears before the new page arrives.
                swipeRefreshLayout.setRefreshing(false);
                mPresenter.getFirstDataList(getActivity());
            }
        });

        // The first load starts once the listeners are set, so its result updates the empty view.
        mPresenter.getFirstDataList(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LogUtils.i(TAG, "onCreateView .. in .. ");
        // Later calls return the same view and do not reload; in this class only pull-to-refresh
        // loads again.
        if (mRootView == null) {
            //获得layout文件，并实例化
            mRootView = inflater.inflate(R.layout.fragment_publicclass, null);
            initTitleBar(mRootView);

            initViews(mRootView);

        }

        return mRootView;
    }


    @Override
    protected PublicClassPresenter createPresenter() {
        return new PublicClassPresenter();
    }
}
