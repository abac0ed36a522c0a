/*
 * Declares no methods; PublicClassFragment implements it as the presenter's view type.
 */
package com.welvonor.funclassroom.ui.main.tabpublicclass;

public interface PublicClassViewInterface {
}
