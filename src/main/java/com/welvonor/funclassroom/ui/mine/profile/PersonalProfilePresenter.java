/*
 * Presenter whose getCacheDatas reads the avatar and nickname held by the application singleton
 * and passes both to the attached view's showProfile in a single call.
 */
package com.welvonor.funclassroom.ui.mine.profile;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.base.BasePresenter;

public class PersonalProfilePresenter extends BasePresenter<PersonalProfileViewInterface> {

    /**
     * 显示缓存的头像和昵称
     */
    public void getCacheDatas() {
        FunClassRoomApplication application = FunClassRoomApplication.getInstance();
        getView().showProfile(application.getAvatar(), application.getNickname());
    }
}
