/*
 * Callback receiving a WheelView together with its previous and new values.
 */
package com.cybenex.earn.util;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
