/*
 * Persists the signed-in user's account, uid, nickname, avatar and tokens through PrefsUtils. For
 * uid, nickname, avatar and access token it also copies the value into the application instance.
 * The getters read back from preferences only.
 */
package com.welvonor.funclassroom.ui.login.login;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.tools.PrefsUtils;

public class LoginModelImpl implements LoginModelInterface {
    public void saveAccount(String account) {
        PrefsUtils.getInstance().saveLoginAccount(account);
    }

    public void savePassword(String password) {
    }

    public void saveNickname(String nickname) {
        PrefsUtils.getInstance().saveNickname(nickname);
        FunClassRoomApplication.getInstance().setNickName(nickname);
    }

    public void saveUid(int uid) {
        PrefsUtils.getInstance().saveLoginUID(uid);
        FunClassRoomApplication.getInstance().setUid(uid);
    }

    public void saveAvatar(String avatar) {
        PrefsUtils.getInstance().saveAvatar(avatar);
        FunClassRoomApplication.getInstance().setAvatar(avatar);
    }

    public void saveToken(String token) {
        PrefsUtils.getInstance().saveAccessToken(token);
        FunClassRoomApplication.getInstance().setAuthToken(token);
    }

    /**
     * Unlike the access token, this value is not copied into the application instance.
     */
    public void saveRefreshToken(String refreshToken) {
        PrefsUtils.getInstance().saveRefreshToken(refreshToken);
    }

    public String getAccount() {
        return PrefsUtils.getInstance().getLoginAccount();
    }

    public String getToken() {
        return PrefsUtils.getInstance().getAccessToken();
    }
}
