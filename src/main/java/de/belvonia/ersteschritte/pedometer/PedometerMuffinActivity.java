/*
 * Shows the collected-flags screen after a step is completed. On creation it shows the flags of
 * steps already marked finished in the current baby's settings and hides the others. It then
 * stores the step passed in the "finishedStep" intent extra as finished and reveals its flag. The
 * button handler returns RESULT_OK and closes the screen.
 */
package de.belvonia.ersteschritte.pedometer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.data.store.BabyStore;

public class PedometerMuffinActivity extends SherlockActivity {
	private static final String TAG = PedometerMuffinActivity.class.getSimpleName();
	private SharedPreferences _settings = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedometer_muffin);
	
		// _settings must be loaded before checkFinishedSteps and setStepFinished, which both read
		// or write it.
		_settings = BabyStore.getInstance().getCurrent().getSettings();
		// muffin flags
		// 	Show the already collected muffin flags, hide the others
		checkFinishedSteps();
		// Mark and show the newly collected flag
		int newStep = getIntent().getExtras().getInt("finishedStep", 0);
		// A missing extra yields 0, which writes "finishedStep0" and leaves every flag unchanged,
		// since key 0 hits the default branch.
		setStepFinished(newStep, true);
		
		ActionBar tmpActionBar=getSupportActionBar();
		tmpActionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ab_transparent_light_holo_orange));
	}
	
	public void setFlagVisiblity(final int key, final boolean value){
		ImageView flag = null;
		switch (key) {
			case 1:
				flag = (ImageView) findViewById(R.id.fahne_01);
				break;
			case 2:
				flag = (ImageView) findViewById(R.id.fahne_02);
				break;
			case 3:
				flag = (ImageView) findViewById(R.id.fahne_03);
				break;
			case 4:
				flag = (ImageView)findViewById(R.id.fahne_04);
				break;
			case 5:
				flag = (ImageView)findViewById(R.id.fahne_05);
				break;
			case 6:
				flag = (ImageView)findViewById(R.id.fahne_06);
				break;
			case 7:
				flag = (ImageView)findViewById(R.id.fahne_07);
				break;
			case 8:
				flag =(ImageView) findViewById(R.id.fahne_08);
				break;
			case 9:
				flag =(ImageView) findViewById(R.id.fahne_09);
				break;
			case 10:
				flag=(ImageView) findViewById(R.id.fahne_10);
				break;
			default:
				return;
		}
	
		// INVISIBLE keeps the flag's layout space, so the other flags stay in place.
		int newState = value?View.VISIBLE:View.INVISIBLE;
		flag.setVisibility(newState);
	}
		
	public void setStepFinished(final int step, final boolean value) {
		// commit writes synchronously, so the "finishedStepN" key that PedometerMainFragment reads
		// is saved before the flag is shown.
		_settings.edit().putBoolean("finishedStep"+step, value).commit();
		setFlagVisiblity(step, value);
	}
	
	public boolean isStepFinished(final int step) {
		return _settings.getBoolean("finishedStep" + step, false); 
	}
	
	public void checkFinishedSteps(){
		for(int i = 1; i <= 10; i++ ){
			boolean finished = _settings.getBoolean("finishedStep" + i, false);
			setFlagVisiblity(i, finished);		
		}
	}

	public void onClickButton(View view) {
		Log.d(TAG, "onClickButton");
		// The caller receives RESULT_OK without result data.
		setResult(RESULT_OK);
		finish();
	}
}
