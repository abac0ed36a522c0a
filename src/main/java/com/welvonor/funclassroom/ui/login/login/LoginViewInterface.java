/*
 * Screen operations the login presenter calls: fill, error, focus, and the logged-in or guest
 * exits.
 */
package com.welvonor.funclassroom.ui.login.login;

public interface LoginViewInterface {
    void fillMobileEt(String mobile);

    void getTokenSuccess();

    void guestLogin();

    void loginSuccess();

    void requestFocus(boolean isPassword);

    void showErrorMobile(CharSequence errorMobile);

    void showErrorPsd(CharSequence errorPassword);
}
