/*
 * Shows the milestones from the shared MilestoneStore as a list in which adapter position 0 is an
 * "Add" row and position n is store item n-1. A tap on a row hands a MilestonesDetailFragment to
 * the TabNavigation activity: the "Add" row passes no arguments, and any other row passes its
 * store index as "curItem". A long press toggles a row in a multi-selection kept in _checkedItems
 * by list position. The action-bar Delete item is visible only while that selection is non-empty.
 * Deleting removes the selected items from the store and then writes the store once.
 */
package de.belvonia.ersteschritte.milestones;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.TabNavigation;
import de.belvonia.ersteschritte.data.store.BabyStore;
import de.belvonia.ersteschritte.data.store.MilestoneStore;
import de.belvonia.ersteschritte.yourbaby.YourBabyActivity;

import java.util.ArrayList;
import java.util.Collections;

public class MilestonesMainFragment extends SherlockListFragment {
	private static final String TAG = MilestonesMainFragment.class.getSimpleName();
	private static final int MENUITEM_ADD = 0;
	private static final int MENUITEM_DEL = 1;
	private static final int MENUITEM_YOURBABY = 2;
	
	private Menu _absMenu = null; // ActionBar Menu
	/**
	 * Holds list positions, not store indices, so each entry is one above the store index it
	 * stands for; entries are kept unique and unsorted until deletion.
	 */
	private ArrayList<Integer> _checkedItems = null; // (Multi-Select) List
	private FragmentActivity ctx = null;  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		ctx = getActivity();
		_checkedItems = new ArrayList<Integer>();
		
		
		// The store is sorted before the adapter is built, so list positions and the "curItem"
		// index sent to the detail view both follow this sorted order.
		MilestoneStore.getInstance().sort(MilestoneStore.SORT_BY_DATE_BACK);
		
		MilestonesListAdapter adapter = new MilestonesListAdapter(
														getActivity(),
														R.layout.milestones_list_item,
														MilestoneStore.getInstance());
		setListAdapter(adapter);
		
		SherlockFragmentActivity fa = (SherlockFragmentActivity)getActivity();
        fa.getSupportActionBar();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		v.setBackgroundResource(R.drawable.bg_holz);
		return v;
	}
	
	@Override
	public void onResume() {
		// YourBabyActivity is started on every resume for as long as BabyStore holds no baby.
		if (BabyStore.getInstance().size() == 0)
			openEditBabyDialog();
		super.onResume();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(TAG, "onViewCreated");
		// Implement OnLongClickListener
		ListView lv = getListView();
		// Registered here rather than in onCreate because getListView needs the view that exists
		// only after onCreateView.
		lv.setOnItemLongClickListener(new MilestonListItemLongClickListener());
		
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		Log.d(TAG, "onCreateContextMenu");
		
		menu.add(Menu.NONE, MENUITEM_DEL, Menu.NONE, "Delete").setIcon(android.R.drawable.ic_menu_add);
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
			MenuInflater inflater) {
		// Kept so updateOptionsMenu can later find and toggle the Delete item.
		_absMenu = menu;
		menu.add(Menu.NONE, MENUITEM_ADD, Menu.NONE, "Add").setIcon(R.drawable.ic_menu_plus).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Delete starts hidden; updateOptionsMenu shows it once a row is selected.
		menu.add(Menu.NONE, MENUITEM_DEL, Menu.NONE, "Delete").setIcon(R.drawable.ic_menu_minus).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, MENUITEM_YOURBABY, Menu.NONE, R.string.menu_yourbaby).setIcon(R.drawable.ic_baby_holo_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Shows Delete while at least one row is selected and hides it otherwise; it is called after
	 * every selection change and after deletion.
	 */
	public void updateOptionsMenu() {
		if (!_checkedItems.isEmpty())
			_absMenu.findItem(MENUITEM_DEL).setVisible(true);
		else
			_absMenu.findItem(MENUITEM_DEL).setVisible(false);
	}

	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected");
		boolean ret = true;
		
		switch (item.getItemId()) {
			case MENUITEM_ADD:
				// Replace List with new Fragment
				SherlockFragment f = new MilestonesDetailFragment();
				((TabNavigation)getActivity())
						.replaceFragmentOnStack(f);
				
				break;
				
			case MENUITEM_DEL:
				deleteCheckedItems();
				break;
				
			case MENUITEM_YOURBABY:
				openEditBabyDialog();
				break;
				
			default:
				ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Starts YourBabyActivity as a separate screen; it is not a dialog.
	 */
	private void openEditBabyDialog() {
		Intent intent = new Intent(getActivity(), YourBabyActivity.class);
		if (intent != null)
			getActivity().startActivity(intent);
	}
		
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Log.d(TAG, "onContextItemSelected " + item.getTitle());
		
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.d(TAG, "Item clicked: " + id);
		
		// -1 due to the "Add" item at the start of the list
		int itemIndex = position - 1;
		
		if (position == 0) {
			// "Add" item clicked
			Log.d(TAG, "Add-Item clicked");

			// Replace List with new Fragment
			SherlockFragment f = new MilestonesDetailFragment();
			((TabNavigation)getActivity()).replaceFragmentOnStack(f);
		}
		else {
			// selected item for Detailview
			SherlockFragment f = new MilestonesDetailFragment();
			
			// Add arguments
			Bundle args = new Bundle();
			args.putInt("curItem", itemIndex);
			f.setArguments(args);
			
			// Replace List with new Fragment
			((TabNavigation)getActivity()).replaceFragmentOnStack(f);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "onAttach");
		super.onAttach(activity);
	}

	// --- Helper ---
	private void setItemChecked(int position, boolean value) {
		Log.d(TAG, "setItemChecked: " + position);
		
		ListView lv = getListView();
		// getChildAt takes an index among the visible child views, so the adapter position is
		// taken relative to the first visible one.
		View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
		// Only the on-screen row is restyled. For example, if the first visible position is 5 and
		// position 7 is long-pressed, child 2 is used.
		TextView tv = (TextView)v.findViewById(R.id.subject);
		
		if (value) {
			// already checked
			if (_checkedItems.indexOf(position) > -1)
				return;
			
			// The position is stored boxed, so indexOf and remove below compare it by value.
			_checkedItems.add(position);
			
			// update View
			v.setBackgroundResource(R.drawable.bg_milestones_list_checked);
			tv.setTextColor(Color.BLACK);
			
		} else {
			// is it really checked?!
			int index = _checkedItems.indexOf(position);
			if (index == -1)
				return;
			
			// Removes by index found through indexOf; remove(int) would treat the position as an
			// index and not as a value.
			_checkedItems.remove(index);
			
			// update View
			v.setBackgroundResource(R.drawable.bg_milestones_list);
			tv.setTextColor(getResources().getColor(R.color.color_orange));
		}
		
		updateOptionsMenu();
	}
	
	private boolean isItemChecked(int position) {
		return (_checkedItems.indexOf(position) > -1);
	}
	
	private void deleteCheckedItems() {
		if (!_checkedItems.isEmpty()) {
			
			// Sorting ascending and walking from the end removes the highest store index first, so
			// earlier removals don't shift items still to be removed. Example: checked positions
			// [4, 2] sort to [2, 4], so store indices 3 and then 1 are removed. Removing 1 first
			// would shift old index 3 to 2.
			Collections.sort(_checkedItems);
			int count = _checkedItems.size();
			MilestoneStore store = MilestoneStore.getInstance();
			
			// delete from end to begin!
			while (count > 0) {
				// -1 due to the "Add" item at the start of the list
				int i = _checkedItems.get(--count) - 1;
				
				Log.d(TAG, "remove item " + i + " from MilestoneStore");
				store.remove(i);
			}
			_checkedItems.clear();
			
			// The store is persisted once after all removals.
			store.write();
		}
		// Runs even when nothing was selected, so Delete ends up hidden either way.
		updateOptionsMenu();
	}

	class MilestonListItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d(MilestonListItemLongClickListener.class.getSimpleName(), "onItemLongClick " + position);
			
			// Multi-Select ....; the "Add" row at position 0 is no milestone and is not selected
			if (position > 0)
				setItemChecked(position, !isItemChecked(position));

			// Returning true consumes the long press, so no ordinary item click follows it.
			return true;
		}
	}
}
