/*
 * Callbacks the detail page implements to show a sign-up's outcome.
 */
package com.welvonor.funclassroom.ui.publicclass;

public interface PubClassDetailViewInterface {
    void signUpSuccess();
    void signUpFailed();
}
