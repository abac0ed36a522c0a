/*
 * Presenter for the detail page, adding nothing to BasePresenter.
 */
package com.welvonor.funclassroom.ui.publicclass;

import com.welvonor.funclassroom.base.BasePresenter;

public class PubClassDetailPresenter extends BasePresenter<PubClassDetailViewInterface> {

}
