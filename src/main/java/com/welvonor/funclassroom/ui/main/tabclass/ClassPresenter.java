/*
 * Owns the class list adapter and its backing list, built lazily by whichever method runs first,
 * so the fragment and every reload share one adapter.
 */
package com.welvonor.funclassroom.ui.main.tabclass;

import android.content.Context;

import com.welvonor.funclassroom.base.BasePresenter;
import com.welvonor.funclassroom.databean.TeacherSimple;
import com.welvonor.funclassroom.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassPresenter extends BasePresenter<ClassViewInterface> {
    private static final String TAG = "ClassPresenter";
    private ClassListAdapter classListAdapter = null;
    /**
     * Passed to the adapter as its data list.
     */
    private List<TeacherSimple> mTeacherSimples = new ArrayList<TeacherSimple>();

    public void getFirstDataList(Context context) {
        LogUtils.d(TAG, "getFirstDataList .. in .. ");
        if (classListAdapter == null) {
            classListAdapter = new ClassListAdapter(context, mTeacherSimples);
        }
        classListAdapter.loadDataFirstTime();
    }

    public ClassListAdapter getClassListAdapter(Context context) {
        if (classListAdapter == null) {
            classListAdapter = new ClassListAdapter(context, mTeacherSimples);
        }
        return classListAdapter;
    }

}
