/*
 * Hosts the app's five sections as action bar tabs and swaps in a section fragment whenever a tab
 * is selected. onCreate builds the tabs without selecting any, then picks the start tab from saved
 * state or the "activeTab" intent extra. Selecting that tab fires onTabSelected, which maps the
 * tab position to a fragment class, gives it arguments and replaces the fragment stack. Callers
 * can pass a one-time argument bundle through setSelectedNavigationItem(int, Bundle), which the
 * next onTabSelected consumes and clears. Click handlers push pedometer list and detail fragments,
 * toggle milestone favorites, and launch the step-finished screen, whose result returns under
 * request code 101.
 */
package de.belvonia.ersteschritte;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.belvonia.ersteschritte.abc.AbcMainFragment;
import de.belvonia.ersteschritte.data.Milestone;
import de.belvonia.ersteschritte.data.Topic;
import de.belvonia.ersteschritte.data.store.BabyStore;
import de.belvonia.ersteschritte.data.store.MilestoneStore;
import de.belvonia.ersteschritte.firstaider.FirstAiderMainFragment;
import de.belvonia.ersteschritte.milestones.MilestonesMainFragment;
import de.belvonia.ersteschritte.pedometer.PedometerDetailFragment;
import de.belvonia.ersteschritte.pedometer.PedometerListFragment;
import de.belvonia.ersteschritte.pedometer.PedometerMainFragment;
import de.belvonia.ersteschritte.pedometer.PedometerMuffinActivity;
import de.belvonia.ersteschritte.search.SearchMainFragment;
import de.belvonia.ersteschritte.util.ActionBarActivity;

public class TabNavigation extends ActionBarActivity implements ActionBar.TabListener {

   private static final String TAG = TabNavigation.class.getSimpleName();
   /**
    * One-shot argument bundle set by setSelectedNavigationItem(int, Bundle). The next
    * onTabSelected hands it to the new fragment and sets it back to null, so later tab switches
    * get a fresh bundle.
    */
   private Bundle tabarguments = null;
   /**
    * Position (0 to 4) of the tab to show or last shown. It is null until onCreate finds a value
    * in the intent or saved state, and every onTabSelected that builds a fragment rewrites it.
    */
   private Integer currentTabIndex = null;
   /**
    * Kept so onTabSelected can tell a recreated activity, whose fragments the fragment manager
    * restores, from a fresh start.
    */
   private Bundle _savedInstanceState = null;

   @Override
   protected void onStop()
   {
      super.onStop();

      // this is needed to mark the app data for auto backup...
      BackupManager bm = new BackupManager(this);
      // Runs on every stop whether or not any data changed. dataChanged only schedules a backup;
      // the system decides when it actually runs.
      bm.dataChanged();
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      _savedInstanceState = savedInstanceState;

      Bundle extras = getIntent().getExtras();
      // Bundle.getInt returns 0 for a missing key, so extras without "activeTab" still select tab
      // 0. Only an explicit -1 leaves the index null, and then 0 is selected further down anyway.
      if (extras != null && extras.getInt("activeTab") != -1)
      {
         currentTabIndex = extras.getInt("activeTab");
      }

      // Saved state overrides the intent extra, so after a rotation the tab the user was on comes
      // back rather than the one the activity was started with.
      if (savedInstanceState != null)
      {
         currentTabIndex = savedInstanceState.getInt("activeTab");
      }

      ActionBar tmpActionBar = getSupportActionBar();

      tmpActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
      tmpActionBar.setDisplayShowTitleEnabled(true);

      Drawable background = getResources().getDrawable(R.drawable.ab_transparent_light_holo_orange);
      tmpActionBar.setBackgroundDrawable(background);

      // Menuepunkte der ABAction hinzufügen
      createTab(tmpActionBar, R.string.label_tab_pedometer, R.drawable.ic_ab_schuhe,
            1, this);
      // Together with the pedometer tab above, these tags run 1 to 5 while positions run 0 to 4.
      // onTabSelected picks the fragment by position, so the order of these calls fixes which
      // fragment each tab shows.
      createTab(tmpActionBar, R.string.label_tab_milestones, R.drawable.ic_ab_block,
            2, this);
      createTab(tmpActionBar, R.string.label_tab_abc, R.drawable.ic_ab_schleife,
            3, this);
      createTab(tmpActionBar, R.string.label_tab_firstaid, R.drawable.ic_ab_gipsfuss,
            4, this);
      createTab(tmpActionBar, R.string.label_tab_search, R.drawable.ic_btn_search2,
            5, this);

      // Taps setzen/selektieren
      if (currentTabIndex != null)
      {
         // createTab adds every tab unselected, so this call is what first fires onTabSelected and
         // puts a fragment on screen. On recreation, the early return there keeps the restored
         // fragment.
         tmpActionBar.setSelectedNavigationItem(currentTabIndex);
      }
      else
      {
         tmpActionBar.setSelectedNavigationItem(0);
      }

   }

   @Override
   protected void onResume()
   {
      // With no baby stored the title is left unchanged; otherwise it shows the current baby's
      // name each time the activity resumes.
      if (BabyStore.getInstance().size() > 0)
      {
         String curBabyName = BabyStore.getInstance().getCurrent().getName();
         this.setTitle(curBabyName);
      }

      super.onResume();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onSaveInstanceState(Bundle outState)
   {
      Log.d(TAG, "onSaveInstanceState");
      // Uses the same "activeTab" key that onCreate reads from both the intent and the saved
      // bundle.
      outState.putInt("activeTab", getSupportActionBar().getSelectedNavigationIndex());
      super.onSaveInstanceState(outState);
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      Log.d(TAG, "onRestoreInstanceState");
      getSupportActionBar();
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean status = false;
      switch (item.getItemId())
      {
         case android.R.id.home:
            // app icon in Action Bar clicked; go back to StartscreenActivity
            Intent intent = new Intent(this, StartscreenActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
            // StartscreenActivity in the task instead of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            status = true;
            break;
         default:
            status = super.onOptionsItemSelected(item);
            break;
      }
      return status;
   }

   /**
    * Builds one tab with an icon-plus-label view inflated from actionbar_cell and appends it
    * without selecting it, so adding tabs does not fire onTabSelected.
    */
   public void createTab(ActionBar actionBar, String title, int iconResId,
         Object tag, ActionBar.TabListener listener)
   {
      ActionBar.Tab tab = actionBar.newTab();

      tab.setTabListener(listener);
      tab.setTag(tag);

      // Inflated without a parent; the action bar attaches it through setCustomView.
      LinearLayout ab_cell = (LinearLayout)getLayoutInflater().inflate(R.layout.actionbar_cell, null, false);

      ImageView image = (ImageView)ab_cell.findViewById(R.id.iconActionBar);
      image.setImageResource(iconResId);

      TextView textView = (TextView)ab_cell.findViewById(R.id.textActionBar);
      textView.setText(title);

      tab.setCustomView(ab_cell);

      actionBar.addTab(tab, false);
   }

   /**
    * Resource-id variant that resolves the label string and delegates to the String overload.
    */
   public void createTab(ActionBar actionBar, int titleResId, int iconResId, Object tag,
         ActionBar.TabListener listener)
   {
      String title = getString(titleResId);
      createTab(actionBar, title, iconResId, tag, listener);
   }

   public void setSelectedNavigationItem(int index)
   {
      ActionBar tmpActionBar = getSupportActionBar();
      tmpActionBar.setSelectedNavigationItem(index);
   }

   public void setSelectedNavigationItem(int index, Bundle arguments)
   {
      // Stored before the selection so that onTabSelected, which the selection fires, can attach
      // the bundle to the fragment it builds.
      tabarguments = arguments;
      ActionBar tmpActionBar = getSupportActionBar();
      tmpActionBar.setSelectedNavigationItem(index);
   }

   @Override
   public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
   {
      // On a recreated activity, rebuilding the saved tab would put a new fragment over the one
      // the fragment manager restored. The rebuild is therefore skipped, but only for that tab.
      if ((_savedInstanceState != null) && (tab.getPosition() == currentTabIndex))
         return;

      currentTabIndex = tab.getPosition();

      getSupportActionBar();

      // The FragmentTransaction passed in is not used. The fragment swap is done through
      // clearStack and then replaceFragmentOnStack at the end.
      String fname = null;

      // create fragment for tab
      int index = tab.getPosition();
      // Position 0 (pedometer) falls to default, as does any position outside 1 to 4. For example,
      // position 2 is the ABC tab and gets AbcMainFragment.
      switch (index)
      {
         case 1:
         {
            fname = MilestonesMainFragment.class.getName();
            break;
         }
         case 2:
         {
            fname = AbcMainFragment.class.getName();
            break;
         }
         case 3:
         {
            fname = FirstAiderMainFragment.class.getName();
            break;
         }
         case 4:
         {
            fname = SearchMainFragment.class.getName();
            break;
         }
         default:
         {
            fname = PedometerMainFragment.class.getName();
            break;
         }
      }

      Fragment newFragment = null;
      // The milestones fragment is cast to SherlockListFragment and the rest to SherlockFragment.
      // Each class named above must extend the matching type, or the cast throws
      // ClassCastException.
      if (index == 1)
      {
         newFragment = SherlockListFragment.instantiate(this, fname);

         // Bundle arguments is used as argument for the first fragment
         if (tabarguments != null)
         {
            // Every fragment built here gets "init" set to true, whether its bundle came from the
            // caller or is new.
            tabarguments.putBoolean("init", true);
            ((SherlockListFragment)newFragment).setArguments(tabarguments);
            tabarguments = null;
         }
         else
         {
            Bundle args = new Bundle();
            args.putBoolean("init", true);
            ((SherlockListFragment)newFragment).setArguments(args);
         }
      }
      else
      {
         newFragment = SherlockFragment.instantiate(this, fname);

         if (tabarguments != null)
         {
            tabarguments.putBoolean("init", true);
            ((SherlockFragment)newFragment).setArguments(tabarguments);
            tabarguments = null;
         }
         else
         {
            Bundle args = new Bundle();
            args.putBoolean("init", true);
            ((SherlockFragment)newFragment).setArguments(args);
         }
      }

      // delete all stacked fragments from stack and reset stack
      clearStack();
      // replace current fragment from stack (if exists).
      replaceFragmentOnStack(newFragment, false);
      Log.d("test", "test");
   }

   /**
    * Left empty: selecting another tab already replaces the shown fragment, and reselecting the
    * current tab rebuilds nothing.
    */
   @Override
   public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
   {
   }

   @Override
   public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
   {
   }

   /**
    * Opens the step list for a pedometer step button. getStepIndex turns the button's view id into
    * a step number, which is passed as "step"; a view that is not one of the ten step buttons
    * yields 0.
    */
   public void onClickStep(View view)
   {
      SherlockFragment f = new PedometerListFragment();

      Log.d(TAG, "onClickStep");

      Bundle args = new Bundle();
      args.putInt("step", getStepIndex(view.getId()));
      f.setArguments(args);
      // delete current fragment from stack, push new and replace current fragments
      replaceFragmentOnStack(f);
   }

   /**
    * Opens the detail page for one topic, passing the step, the Parcelable topic and contentId as
    * fragment arguments.
    */
   public void onClickTopic(View view, int step, Topic topic, int contentId)
   {
      SherlockFragment f = new PedometerDetailFragment();

      Bundle args = new Bundle();
      args.putInt("step", step);
      args.putParcelable("topic", topic);
      args.putInt("contentId", contentId);
      f.setArguments(args);
      // delete current fragment from stack, push new and replace current fragments
      replaceFragmentOnStack(f);
   }

   /**
    * Maps the ten step button ids to 1 to 10; for example, pedometerBtnStep3 gives 3. Any other id
    * gives 0. It is static, so it needs no activity state.
    */
   public static int getStepIndex(int id)
   {
      int val;
      switch (id)
      {
         case R.id.pedometerBtnStep1:
         {
            val = 1;
            break;
         }
         case R.id.pedometerBtnStep2:
         {
            val = 2;
            break;
         }
         case R.id.pedometerBtnStep3:
         {
            val = 3;
            break;
         }
         case R.id.pedometerBtnStep4:
         {
            val = 4;
            break;
         }
         case R.id.pedometerBtnStep5:
         {
            val = 5;
            break;
         }
         case R.id.pedometerBtnStep6:
         {
            val = 6;
            break;
         }
         case R.id.pedometerBtnStep7:
         {
            val = 7;
            break;
         }
         case R.id.pedometerBtnStep8:
         {
            val = 8;
            break;
         }
         case R.id.pedometerBtnStep9:
         {
            val = 9;
            break;
         }
         case R.id.pedometerBtnStep10:
         {
            val = 10;
            break;
         }
         default:
         {
            val = 0;
            break;
         }
      }
      return val;
   }

   /**
    * Is called from Milestones-ListFragment-Item. Toggle favorite and update store.
    *
    * @param view
    */
   public void onFavButtonItemClick(View view)
   {
      // The clicked view must carry its Milestone as its tag. The favorite flag is flipped, and
      // the background shows ic_star_over when it becomes a favorite or ic_star when not. The
      // whole store is then written so the change persists.
      final Milestone ms = (Milestone)view.getTag();
     if (ms.getIsFavorite() == true)
      {
         ms.setIsFavorite(false);
         // star
         view.setBackgroundResource(R.drawable.ic_star);
      }
      else
      {
         ms.setIsFavorite(true);
         // star_over
         view.setBackgroundResource(R.drawable.ic_star_over);
      }

      MilestoneStore store = MilestoneStore.getInstance();
      store.write();
   }

   /**
    * Shows the step-finished screen for the given step. Request code 101 is what onActivityResult
    * matches to recognise its result.
    */
   public void onStepFinished(int step)
   {
      Log.d(TAG, "onStepFinished");
      Intent intent = new Intent(this, PedometerMuffinActivity.class);
      intent.putExtra("finishedStep", step);

      if (intent != null)
      {
         this.startActivityForResult(intent, 101);
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      Log.d(TAG, "onActivityResult: " + requestCode + "," + resultCode);

      final FragmentManager fm = this.getSupportFragmentManager();
      fm.getBackStackEntryCount();

      // Results for 101 are only logged; other request codes go to the superclass.
      switch (requestCode)
      {
         case 101:
            if (resultCode == Activity.RESULT_OK)
            {
               Log.d(TAG, "onActivityResult ok");
            }
            break;

         // Handle other types of results here
         default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
      }
   }
}
