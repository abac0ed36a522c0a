/*
 * Marks the class tab's view for its presenter; it declares no methods.
 */
package com.welvonor.funclassroom.ui.main.tabclass;

public interface ClassViewInterface {
}
