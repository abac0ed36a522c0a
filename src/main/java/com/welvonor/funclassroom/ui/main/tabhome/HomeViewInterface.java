package com.welvonor.funclassroom.ui.main.tabhome;

/**
 * Empty view contract for the home tab; it exists only so HomeFragment can be HomePresenter's view
 * type.
 */
public interface HomeViewInterface {
}
