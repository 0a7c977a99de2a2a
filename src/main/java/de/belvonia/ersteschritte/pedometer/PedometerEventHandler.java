/*
 * Gives PedometerMainFragment's click-listener interface the behaviour of EventHandler, built from
 * the activity, and adds no members of its own.
 */
package de.belvonia.ersteschritte.pedometer;

import android.app.Activity;

import de.belvonia.ersteschritte.util.EventHandler;

public class PedometerEventHandler extends EventHandler
  implements PedometerMainFragment.PedometerClickListener {

  // ===========================================================
  // Constructor
  //
  public PedometerEventHandler(Activity activity) {
    super(activity);
  }

}
