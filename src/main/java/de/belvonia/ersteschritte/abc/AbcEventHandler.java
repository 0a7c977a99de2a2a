/*
 * Forwards the ABC section's web-link events to the activity held by EventHandler: opening a link
 * pushes the given fragment onto its stack, and closing removes it.
 */
package de.belvonia.ersteschritte.abc;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragment;

import de.belvonia.ersteschritte.util.EventHandler;

public class AbcEventHandler extends EventHandler implements AbcMainFragment.OnWeblinkSelectedListener
{

   public AbcEventHandler(Activity activity)
   {
      super(activity);
   }

   @Override
   public void onWebLinkSelected(SherlockFragment f)
   {
      _activity.addFragmentOnStack(f);
   }

   @Override
   public void onCloseWebLink(SherlockFragment f)
   {
      _activity.deleteFragmentFromStack(f);
   }


}
