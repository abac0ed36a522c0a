/*
 * Owns the single HomeListAdapter and the list that backs it. The adapter is created, with the
 * given context, by whichever method runs first. getFirstDataList then asks it to reload the first
 * page into that same list.
 */
package com.welvonor.funclassroom.ui.main.tabhome;

import android.content.Context;

import com.welvonor.funclassroom.base.BasePresenter;
import com.welvonor.funclassroom.databean.HomeCourseBean;

import java.util.ArrayList;
import java.util.List;

public class HomePresenter extends BasePresenter<HomeViewInterface>{
    private static final String TAG = "HomePresenter";
    private HomeListAdapter mHomeListAdapter = null;
    private List<HomeCourseBean> datas = new ArrayList<>();

    public void getFirstDataList(Context context){
        if(mHomeListAdapter == null){
            mHomeListAdapter = new HomeListAdapter(context, datas);
        }
        // Each call, including swipe refresh, goes through loadDataFirstTime on the same adapter
        // instance.
        mHomeListAdapter.loadDataFirstTime();
    }

    public HomeListAdapter getHomeListAdapter(Context context){
        if(mHomeListAdapter == null){
            mHomeListAdapter = new HomeListAdapter(context, datas);
        }
        return mHomeListAdapter;
    }
}
