/*
 * Fragment that only shows the abc_main layout. It inflates with no parent, so layout parameters
 * on the XML root are not applied.
 */
package de.belvonia.ersteschritte.abc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import de.belvonia.ersteschritte.R;

public class AbcFragment extends SherlockFragment {
	 
	  @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		  return inflater.inflate(R.layout.abc_main, null);
	  }

}
