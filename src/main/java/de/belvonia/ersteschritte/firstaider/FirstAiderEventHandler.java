/*
 * Adapts the hosting activity to the topic listener: a selected topic replaces the current
 * fragment on the activity's stack, while a selected web link is added on top of it.
 */
package de.belvonia.ersteschritte.firstaider;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragment;

import de.belvonia.ersteschritte.util.EventHandler;

public class FirstAiderEventHandler extends EventHandler implements FirstAiderMainFragment.OnTopicSelectedListener {
	
	public FirstAiderEventHandler(Activity activity) {
		super(activity);
	}
	
	@Override
	public void onTopicSelected(SherlockFragment f) {
		this._activity.replaceFragmentOnStack(f);
	}
	
	@Override
	public void onWeblinkSelected(SherlockFragment f) {
		this._activity.addFragmentOnStack(f);		
	}
}
