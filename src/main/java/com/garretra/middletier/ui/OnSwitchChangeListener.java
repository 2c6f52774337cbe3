package com.garretra.middletier.ui;

/**
 * Told when the user flips an OnOffSwitch.
 */
public interface OnSwitchChangeListener {

	void onSwitchChanged(boolean on);
}
