/*
 * Builds the start screen under Robolectric after loading the step store. It then checks that the
 * app's content is in place: a non-empty content.db file, ten steps in the store, at least one
 * topic in the DAO session, and all five start buttons visible.
 */
package de.belvonia.ersteschritte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.belvonia.ersteschritte.data.store.StepStore;

@RunWith(RobolectricTestRunner.class)
public class StartscreenActivityTest {

	@Test
	public void appStartsWithContentAndStartScreen() {
		ErsteSchritteApp app = (ErsteSchritteApp) RuntimeEnvironment.getApplication();
		StepStore.getInstance().load();

		StartscreenActivity activity = Robolectric.buildActivity(StartscreenActivity.class).setup().get();

		// File.length() is 0 for a file that does not exist, so this also fails when the database
		// is missing.
		assertTrue(app.getDatabasePath("content.db").length() > 0);
		assertEquals(10, StepStore.getInstance().size());
		assertTrue(app.getDaoSession().getTopics04Dao().count() > 0);
		int[] buttons = { R.id.btnStartPedometer, R.id.btnStartMilestones, R.id.btnStartAbc,
				R.id.btnStartFirstAider, R.id.btnStartImpressum };
		for (int id : buttons) {
			Button button = (Button) activity.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
		}
	}
}
