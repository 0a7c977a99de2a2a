/*
 * Shows the pedometer home screen: today's date, the baby's birthday, the current step number and
 * month, a gender icon, and ten clickable step flags placed over the layout. Flags for finished
 * steps are drawn in their "over" variant. onStart fills the texts from BabyStore and StepStore,
 * adds the flags once per view, and refreshes their icons from the current baby's settings keys
 * "finishedStep1" to "finishedStep10". When the fragment is created with "searcharguments",
 * onCreate pushes a list fragment and then a detail fragment through TabNavigation to restore a
 * search result. While no baby is stored, onResume opens YourBabyActivity.
 */
package de.belvonia.ersteschritte.pedometer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.TabNavigation;
import de.belvonia.ersteschritte.data.Baby;
import de.belvonia.ersteschritte.data.Step;
import de.belvonia.ersteschritte.data.Topic;
import de.belvonia.ersteschritte.data.store.BabyStore;
import de.belvonia.ersteschritte.data.store.StepStore;
import de.belvonia.ersteschritte.yourbaby.YourBabyActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PedometerMainFragment extends SherlockFragment {
	
	private static final String TAG = PedometerMainFragment.class.getSimpleName();
	
	private PedometerClickListener mListener  = null;
	private RelativeLayout rl = null;
	private DisplayMetrics metrics;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);

		Bundle searchArguments = getArguments();
		// A search result is restored only when arguments carry a "searcharguments" Serializable
		// and at least one baby exists; the value is then cast to PedometerArguments.
		if (searchArguments != null && searchArguments.getSerializable("searcharguments") != null && 
						BabyStore.getInstance().size()>0) {
			showSearchResultContent((PedometerArguments) searchArguments.getSerializable("searcharguments"));
		}
	}
	
	/**
	 * 
	 * @param searchArguments Argumentobjekt mit den Fragmentinhalten die wiederhergestellt werden sollen.
	 */
	private void showSearchResultContent(final PedometerArguments searchArguments) {
		// Id and step must be present; the topic id is unboxed with intValue, so it has to be set
		// as well.
		if (searchArguments != null && searchArguments.get_id() != null && searchArguments.getStep() != null) {
			// The list fragment is handed to replaceFragmentOnStack first and the detail fragment
			// last, each carrying the same step number.
			putPedometerListFragmentToBackstack(searchArguments.getStep());
			Topic topic = new Topic(searchArguments.getTopicid().intValue(), searchArguments.getTopictitle(), searchArguments.getTopicicon());
			putPedometerDetailFragmentToBackstack(searchArguments.getStep(), searchArguments.getContentid(), topic);
		}
	}
	
	private void putPedometerListFragmentToBackstack(final Integer step) {
		SherlockFragment resultFragment = new PedometerListFragment();
		Bundle data = new Bundle();
		// The Integer step is unboxed into the bundle under "step", the key both target fragments
		// receive.
		data.putInt("step", step);
		resultFragment.setArguments(data);
		((TabNavigation)getActivity()).replaceFragmentOnStack(resultFragment);
	}
	
	private void putPedometerDetailFragmentToBackstack(final Integer step, final Integer contentId, final Topic topic) {
		SherlockFragment resultFragment = new PedometerDetailFragment();
		Bundle data = new Bundle();
		data.putInt("step", step);
		data.putInt("contentId", contentId);
		data.putParcelable("topic",  topic);
		resultFragment.setArguments(data);
		((TabNavigation)getActivity()).replaceFragmentOnStack(resultFragment);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// With no container, nothing is inflated and rl keeps whatever it held before.
		if (container == null) {
			return null;
		} else {
			// attachToRoot is false because the fragment manager attaches the returned view
			// itself.
			rl  = (RelativeLayout) inflater.inflate(R.layout.pedometer_main, container, false);
		}
		return rl;
	}

	@Override
	public View getView() {
		Log.d(TAG, "getView");
		return super.getView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.d(TAG, "onHiddenChanged");
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "onAttach");
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// mListener is built from the activity; a ClassCastException is rethrown with a
			// message naming the activity.
			mListener = new PedometerEventHandler(activity);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PedometerClickListener");
		}
		
		// Display metrics are captured here so addFlags can scale flag positions to the screen
		// later.
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	@Override
	public void onResume() {
		// Each resume with an empty BabyStore starts YourBabyActivity again.
		if (BabyStore.getInstance().size()==0) 
			//start YourBaby-Activity
			openEditBabyDialog();
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	

	@Override
	public void onDetach() {
		Log.d(TAG, "onDetach");
		super.onDetach();
	}
	
	/**
	 * check finished steps and replace icons 
	 */
	public void checkFinishedSteps(final  View v){
		// Reads the current baby's settings, where PedometerMuffinActivity stores "finishedStepN";
		// a missing key counts as not finished.
		final SharedPreferences settings = BabyStore.getInstance().getCurrent().getSettings();
		// Runs i from 1 to 10, the keys setFlagState understands.
		for(int i = 1; i <11; i++ ){
			boolean finished = settings.getBoolean("finishedStep" + i, false);
			setFlagState(v, i, finished);		
		}
	}
	
	/**
	 * toggle flag state and replace icon accordingly
	 * @param v
	 * @param key
	 * @param value 
	 */
	public void setFlagState(final View v, final int key, final boolean value){
		ImageView flag = null;
		int resId_over = 0, resId_new = 0;
		// Maps a step number 1 to 10 to its flag view id and its normal and finished drawables;
		// any other key returns with nothing changed.
		switch (key) {
			case 1:
				flag = (ImageView) v.findViewById(R.id.pedometerBtnStep1);
				resId_over = R.drawable.fahne_01_over;
				resId_new = R.drawable.fahne_01;
				break;
			case 2:
				flag = (ImageView) v.findViewById(R.id.pedometerBtnStep2);
				resId_over = R.drawable.fahne_02_over;
				resId_new = R.drawable.fahne_02;
				break;
			case 3:
				flag = (ImageView) v.findViewById(R.id.pedometerBtnStep3);
				resId_over = R.drawable.fahne_03_over;
				resId_new = R.drawable.fahne_03;
				break;
			case 4:
				flag = (ImageView)v.findViewById(R.id.pedometerBtnStep4);
				resId_over = R.drawable.fahne_04_over;
				resId_new = R.drawable.fahne_04;
				break;
			case 5:
				flag = (ImageView)v.findViewById(R.id.pedometerBtnStep5);
				resId_over = R.drawable.fahne_05_over;
				resId_new = R.drawable.fahne_05;
				break;
			case 6:
				flag = (ImageView)v.findViewById(R.id.pedometerBtnStep6);
				resId_over = R.drawable.fahne_06_over;
				resId_new = R.drawable.fahne_06;
				break;
			case 7:
				flag = (ImageView)v.findViewById(R.id.pedometerBtnStep7);
				resId_over = R.drawable.fahne_07_over;
				resId_new = R.drawable.fahne_07;
				break;
			case 8:
				flag =(ImageView) v.findViewById(R.id.pedometerBtnStep8);
				resId_over = R.drawable.fahne_08_over;
				resId_new = R.drawable.fahne_08;
				break;
			case 9:
				flag =(ImageView) v.findViewById(R.id.pedometerBtnStep9);
				resId_over = R.drawable.fahne_09_over;
				resId_new = R.drawable.fahne_09;
				break;
			case 10:
				flag=(ImageView) v.findViewById(R.id.pedometerBtnStep10);
				resId_over = R.drawable.fahne_10_over;
				resId_new = R.drawable.fahne_10;
				break;
			default:
				return;
		}
	
			if (resId_over == 0)
				return;
			
			// The flag is absent until addFlags has put the buttons into the view.
			if (flag == null)
				return;
		
			// A finished step shows the "_over" drawable, an open one the plain drawable.
			if (value){
				 flag.setBackgroundResource(resId_over);
			}
			else{
				 flag.setBackgroundResource(resId_new);
			}
}
	/**
	 * One id ties the added menu entry to its handling in onOptionsItemSelected.
	 */
	private final static int MENUITEM_YOURBABY = 0;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, MENUITEM_YOURBABY, Menu.NONE,	R.string.menu_yourbaby).setIcon(R.drawable.ic_baby_holo_light).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);;
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * add the ten step flags, positioned relative to the screen size
	 */
	protected void addFlags(final RelativeLayout rl) {
		 // metrics is set in onAttach, so this runs only after attachment.
		 int screenWidth = metrics.widthPixels;
		 int screenHeight = metrics.heightPixels;
		 double scale = metrics.density;
		 Margins margin = new Margins();
		 
		 double width_scale = 1;
		 double height_scale = 1;

		 int offset_top = 15;
		 int offset_bottom = 0;

		 // A view wider than tall is landscape; it uses an 800x480 reference instead of 480x800
		 // and different offsets.
		 boolean landscape_mode = (screenWidth > screenHeight);
		 
		 if (!landscape_mode) {
			 // Both axes are also multiplied by 1600/1200 = 4/3. Example: portrait 720x1280 gives
			 // width_scale 720/480*4/3 = 2.0 and height_scale 1280/800*4/3 ≈ 2.133.
			 width_scale =  (screenWidth / 480.0) * (1600.0/1200.0);
			 height_scale = (screenHeight / 800.0) * (1600.0/1200.0);			 
		 } else {
			 width_scale =  (screenWidth / 800.0) * (1600.0/1200.0);
			 height_scale = (screenHeight / 480.0) * (1600.0/1200.0);
			 
			 offset_bottom = -40;
			 offset_top = 70;
		 }
		 
		 
		 // Both arrays are indexed 0 to 9 for flags 1 to 10, so each needs at least ten entries.
		 int[] margin_left = getResources().getIntArray(R.array.pedometer_margin_left);
		 int[] margin_bottom = getResources().getIntArray(R.array.pedometer_margin_bottom);
		 
		 // Flags are added from the tenth down to the first. In landscape, offset_top grows by 50
		 // at index 4 and keeps that value for indexes 4 to 0, so flags 1 to 5 move further right.
		 for (int idx = 9; idx >= 0; --idx) {
			 
			 if (idx==4 && landscape_mode) 
				 offset_top += 50;
			 
			 margin.bottom = (int)((margin_bottom[idx] + offset_bottom)*height_scale);
			 // offset_top is added to the left margin. Example: entry 100 in portrait at
			 // width_scale 2.0 gives (100+15)*2.0 = 230 px, truncated by the int cast.
			 margin.left = (int)((margin_left[idx] + offset_top)*width_scale);
			 
			 // The Margins object is reused across iterations because setMargins copies its int
			 // values into fresh params each time.
			 addFlag(margin, createFlag(idx), createParams());
		 }
	}
	
	public void calcXMargin(final int minX, final int maxX, final int numSteps) {
		
	}
	
	private RelativeLayout.LayoutParams createParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Aligning to the parent's bottom-left corner makes the left and bottom margins offsets
		// from that corner; top and right stay 0.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		return params;
	}
	
	protected void addFlag(Margins margin, ImageButton flag, RelativeLayout.LayoutParams params) {
		// The activity is captured when the flag is added; a click passes the clicked view to
		// TabNavigation.onClickStep, and the view's id tells which step it was.
		final TabNavigation activity = (TabNavigation) this.getActivity();
		flag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onClickStep(v);
			}
		});
		params.setMargins(margin.left, margin.top, margin.right, margin.bottom);
		// rl must already be inflated by onCreateView.
		rl.addView(flag, params);
	}
	
	protected ImageButton createFlag(int idx) {
		// Index idx selects the drawable and view id of step idx+1. Setting the id is what lets
		// setFlagState and onStart find the button later.
		int[] resIconId = new int[] { R.drawable.fahne_01, R.drawable.fahne_02, R.drawable.fahne_03,
				R.drawable.fahne_04, R.drawable.fahne_05, R.drawable.fahne_06,
				R.drawable.fahne_07, R.drawable.fahne_08, R.drawable.fahne_09,
				R.drawable.fahne_10 };
		int[] sortedResIds = new int[] { R.id.pedometerBtnStep1, R.id.pedometerBtnStep2, R.id.pedometerBtnStep3,
				R.id.pedometerBtnStep4, R.id.pedometerBtnStep5, R.id.pedometerBtnStep6,
				R.id.pedometerBtnStep7, R.id.pedometerBtnStep8, R.id.pedometerBtnStep9,
				R.id.pedometerBtnStep10 };
		ImageButton imgBtn = new ImageButton(this.getActivity());
		imgBtn.setBackgroundResource(resIconId[idx]);
		imgBtn.setId(sortedResIds[idx]);
		
		return imgBtn;
	}
	
	public class Margins { 
		/**
		 * All four values start at 0; addFlags sets only bottom and left.
		 */
		public int bottom, top, left, right;
		public Margins() {
			bottom = top = left = right = 0;
		}
	}
	
	// implement this interface to get the callbacks, for the activity
	public interface PedometerClickListener
	{}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unhandled items fall through to the superclass result.
		boolean ret = false;
		switch (item.getItemId()) {
		case MENUITEM_YOURBABY:
			Intent intent = new Intent(this.getActivity(), YourBabyActivity.class);
			if (intent != null)
				this.getActivity().startActivity(intent);
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	private void openEditBabyDialog() {
		Intent intent = new Intent(this.getActivity(), YourBabyActivity.class);
		if (intent != null)
			this.getActivity().startActivity(intent);
	}
	
	@Override
	public void onStart() {
		// Flags are added once per view; a restart only refreshes the texts and the flag icons.
		if (BabyStore.getInstance().size()>0) {
			// Dates use the default locale's MEDIUM date style.
			DateFormat timeFormater = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
			TextView txtView = (TextView)rl.findViewById(R.id.textDatum);
			txtView.setText(timeFormater.format(new Date()));
			
			Baby currentBaby = BabyStore.getInstance().getCurrent();
			Date bday = currentBaby.getBirthday();
			txtView = (TextView)rl.findViewById(R.id.textBirthday);
			txtView.setText(timeFormater.format(bday));
			
			Step currentStep = StepStore.getInstance().getCurrent();
			txtView = (TextView)rl.findViewById(R.id.textStep);
			// The step number is turned into a String so setText shows the number and does not
			// treat the int as a resource id.
			txtView.setText(String.valueOf(currentStep.getStep()));
			txtView = (TextView)rl.findViewById(R.id.textMonth);
			txtView.setText(currentStep.getMonth());
			
			ImageView gender = (ImageView)rl.findViewById(R.id.gender);
			if (currentBaby.isFemale())
				gender.setImageResource(R.drawable.ic_female);
			else
				gender.setImageResource(R.drawable.ic_male);
			
			// Flags are added only when the first flag is not yet in rl, but their icons are
			// refreshed on every start.
			if (rl.findViewById(R.id.pedometerBtnStep1) == null)
				addFlags(rl);
			checkFinishedSteps(rl);
		}
		
		super.onStart();
	}
}
