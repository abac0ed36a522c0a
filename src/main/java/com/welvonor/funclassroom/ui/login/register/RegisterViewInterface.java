/*
 * Callbacks the presenter uses to drive the register and reset screen: error toasts, focus moves,
 * countdown ticks and its end, and the three success outcomes.
 */
package com.welvonor.funclassroom.ui.login.register;

public interface RegisterViewInterface {
    void showErrorMobile(CharSequence errorMobile);

    void showErrorCode(CharSequence errorCode);

    void showErrorPsd(CharSequence errorPsd);

    void requestFocusMobile();

    void requestFocusCode();

    void requestFocusPsd();

    void showGlideTime(int time);

    void endGlideTime();

    void getCodeSuccess();

    void registerSuccess();

    void resetPsdSuccess();
}
