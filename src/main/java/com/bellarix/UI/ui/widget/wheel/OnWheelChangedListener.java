package com.bellarix.UI.ui.widget.wheel;

/**
 * Told when a WheelView's current item changes.
 */
public interface OnWheelChangedListener {
	/**
	 * @param wheel the wheel whose item changed
	 * @param oldValue the item it had
	 * @param newValue the item it has now
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
