/*
 * Storage contract for login data: getters for the cached account and access token, and one setter
 * for each field kept after login.
 */
package com.welvonor.funclassroom.ui.login.login;

public interface LoginModelInterface {
    String getAccount();

    String getToken();

    void saveAccount(String account);

    void saveAvatar(String avatar);

    void saveNickname(String nickname);

    void savePassword(String password);

    void saveRefreshToken(String refreshToken);

    void saveToken(String token);

    void saveUid(int uid);
}
