/*
 * Drives the "mine" header from stored login data and performs logout. A non-empty access token
 * counts as logged in. Avatar and nickname are passed in both cases, though the logged-out branch
 * of showHeadView ignores them. Logout clears both the persisted and in-memory credentials, then
 * tells the view.
 */
package com.welvonor.funclassroom.ui.main.tabmine;

import android.text.TextUtils;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.base.BasePresenter;
import com.welvonor.funclassroom.tools.PrefsUtils;

public class MinePresenter extends BasePresenter<MineViewInterface>{
    public void loadMineData(){
        String authToken = PrefsUtils.getInstance().getAccessToken();
        String avatar = PrefsUtils.getInstance().getAvatar();
        String nickname = PrefsUtils.getInstance().getNickname();
        // Both a null and an empty token count as logged out.
        if(TextUtils.isEmpty(authToken)){
            getView().showHeadView(false, avatar, nickname);
        }else{
            getView().showHeadView(true, avatar, nickname);
        }
    }

    public void clearTokenCache(){
        PrefsUtils.getInstance().saveAccessToken("");
        PrefsUtils.getInstance().saveRefreshToken("");
        // The UID is set to -1 in both the prefs and the application instance, so the persisted
        // and in-memory state agree.
        PrefsUtils.getInstance().saveLoginUID(-1);
        FunClassRoomApplication.getInstance().setAuthToken("");
        FunClassRoomApplication.getInstance().setUid(-1);
        // getView() must still return the attached fragment here, since the reset ends in the view
        // callback.
        getView().exitSuccess();
    }
}
