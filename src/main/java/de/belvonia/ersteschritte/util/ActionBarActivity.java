package de.belvonia.ersteschritte.util;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;

import de.belvonia.ersteschritte.ErsteSchritteApp;

/**
 * FragmentStackActivity with the app's theme and a Sherlock action bar whose app icon is a home
 * button. Subclasses handle the home button (android.R.id.home) in onOptionsItemSelected.
 */
public class ActionBarActivity extends FragmentStackActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before the window is built in super.onCreate.
		setTheme(ErsteSchritteApp.THEME);
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
}
