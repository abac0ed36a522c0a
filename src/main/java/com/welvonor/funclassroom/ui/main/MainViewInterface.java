/*
 * Lets the presenter ask the main screen to offer an update.
 */
package com.welvonor.funclassroom.ui.main;

public interface MainViewInterface {
	void hasNewVersion(boolean haveToUpdate, String info,String downUrl);
}
