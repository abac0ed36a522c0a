/*
 * Owns the public-class adapter and the list it displays, and whichever of its two methods runs
 * first creates the adapter. Only the first Context passed is used; later calls reuse that
 * adapter, so the fragment setup and the refresh path always drive one shared list.
 */
package com.welvonor.funclassroom.ui.main.tabpublicclass;

import android.content.Context;

import com.welvonor.funclassroom.base.BasePresenter;
import com.welvonor.funclassroom.databean.PublicClassBean;

import java.util.ArrayList;
import java.util.List;

public class PublicClassPresenter extends BasePresenter<PublicClassViewInterface> {

    private PublicClassListAdapter classListAdapter = null;
    private List<PublicClassBean> mPublicClassBeans = new ArrayList<>();

    public PublicClassPresenter() {
    }

    public void getFirstDataList(Context context) {
        if (classListAdapter == null) {
            classListAdapter = new PublicClassListAdapter(context, mPublicClassBeans);
        }
        classListAdapter.loadDataFirstTime();
    }

    public PublicClassListAdapter getClassListAdapter(Context context) {
        if (classListAdapter == null) {
            classListAdapter = new PublicClassListAdapter(context, mPublicClassBeans);
        }
        return classListAdapter;
    }

}
