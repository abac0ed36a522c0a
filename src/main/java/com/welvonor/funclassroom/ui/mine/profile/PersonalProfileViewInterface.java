/*
 * Contract through which the profile presenter pushes the avatar address and nickname to its
 * screen.
 */
package com.welvonor.funclassroom.ui.mine.profile;

public interface PersonalProfileViewInterface {
    public void showProfile(String avatar, String nickname);
}
