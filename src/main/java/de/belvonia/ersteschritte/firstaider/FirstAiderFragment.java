/*
 * Shows the first-aider main screen by inflating firstaider_main with no parent, so the
 * container's layout parameters are not applied to the returned view.
 */
package de.belvonia.ersteschritte.firstaider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import de.belvonia.ersteschritte.R;

public class FirstAiderFragment extends SherlockFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.firstaider_main, null);
	}
}
