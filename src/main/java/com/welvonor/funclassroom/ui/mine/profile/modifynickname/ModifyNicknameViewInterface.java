/*
 * Callback through which the nickname presenter reports a saved name back to its screen.
 */
package com.welvonor.funclassroom.ui.mine.profile.modifynickname;

public interface ModifyNicknameViewInterface {
    public void modifySuccess(String nickName);
}
