/*
 * Hosts the milestone screens on a fragment stack and starts the stack with the main milestone
 * fragment.
 */
package de.belvonia.ersteschritte.milestones;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

import de.belvonia.ersteschritte.util.FragmentStackActivity;

/**
 * Manages all user action to create and send milestone messages
 */
public class MilestonesActivity extends FragmentStackActivity {
	
	private static final String TAG = MilestonesActivity.class.getSimpleName();
	static final int DIALOG_PICK_IMAGE = 0;
	static final int IMAGE_CAMERA = 0;
	static final int IMAGE_GALERY = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initialiseStack() {
		// The fragment is created by class name through the fragment framework, not by a direct
		// constructor call.
		SherlockFragment newFragment = 
			(SherlockFragment) SherlockFragment.instantiate(this,MilestonesMainFragment.class.getName());
		replaceFragmentOnStack(newFragment, false);
	}
}
