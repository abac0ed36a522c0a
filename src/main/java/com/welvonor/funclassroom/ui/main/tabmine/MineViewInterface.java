package com.welvonor.funclassroom.ui.main.tabmine;

/**
 * Callbacks MinePresenter uses on the header: showHeadView draws either login state, and
 * exitSuccess resets it after logout.
 */
public interface MineViewInterface {
    public void showHeadView(boolean hasBeenLogin, String avatar,
                             String nickname);

    void exitSuccess();
}
