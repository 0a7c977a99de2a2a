package de.belvonia.ersteschritte.util;

import android.app.Activity;

/**
 * Base of the fragments' event handlers: keeps the hosting activity, which must be a
 * FragmentStackActivity so that the handlers can put fragments on its stack. Any other activity
 * makes the constructor throw a ClassCastException.
 */
public class EventHandler {

	protected FragmentStackActivity _activity = null;

	public EventHandler(Activity activity) {
		_activity = (FragmentStackActivity) activity;
	}
}
