package de.belvonia.ersteschritte.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Activity that shows its fragments as a stack in android.R.id.content. The stack is the back
 * stack of the support FragmentManager, so the back key takes the top fragment off again.
 */
public class FragmentStackActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a re-creation the FragmentManager has restored the stack itself.
		if (savedInstanceState == null) {
			initialiseStack();
		}
	}

	/**
	 * Puts the first fragment(s) on the stack. Called once, when the activity is first created;
	 * does nothing unless a subclass overrides it.
	 */
	protected void initialiseStack() {
	}

	/**
	 * Replaces the shown fragment with f; back brings the replaced one again.
	 */
	public void replaceFragmentOnStack(Fragment f) {
		replaceFragmentOnStack(f, true);
	}

	/**
	 * Replaces the shown fragment with f. Without addToBackStack the replaced fragment is gone for
	 * good, so f becomes the bottom of the stack.
	 */
	public void replaceFragmentOnStack(Fragment f, boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(android.R.id.content, f);
		if (addToBackStack) {
			ft.addToBackStack(getStackName(f));
		}
		ft.commit();
	}

	/**
	 * Puts f on top of the shown fragment, which stays below it; back removes f again.
	 */
	public void addFragmentOnStack(Fragment f) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(android.R.id.content, f);
		ft.addToBackStack(getStackName(f));
		ft.commit();
	}

	/**
	 * Takes f off the stack: a fragment put there with a back stack entry is popped together with
	 * everything above it, any other fragment is just removed.
	 */
	public void deleteFragmentFromStack(Fragment f) {
		FragmentManager fm = getSupportFragmentManager();
		String name = getStackName(f);
		for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
			if (name.equals(fm.getBackStackEntryAt(i).getName())) {
				fm.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				return;
			}
		}
		fm.beginTransaction().remove(f).commit();
	}

	/**
	 * Pops every back stack entry, leaving the bottom fragment of the stack.
	 */
	public void clearStack() {
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * The back stack entry name of a fragment, unique for each fragment object.
	 */
	private static String getStackName(Fragment f) {
		return f.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(f));
	}
}
