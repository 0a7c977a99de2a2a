/*
 * Inflates the milestones main layout with no parent view group, so the container is ignored and
 * gives it no layout params.
 */
package de.belvonia.ersteschritte.milestones;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import de.belvonia.ersteschritte.R;

public class MilestonesFragment extends SherlockFragment {

		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.milestones_main,null);
	    }
	 
}
