/*
 * Start screen that logs the display metrics, shows the main layout and hides the action bar. When
 * launched with intent extras it treats them as a reminder notification and shows a dialog whose
 * OK button opens the milestones tab. It also asks the content database helper to check for a
 * database update; the result comes back as a message to msgHandler, and UPDATE_AVAILABLE leads
 * through showDialog to onCreateDialog, whose yes button starts the download. Button handlers open
 * TabNavigation on a given tab or open the imprint screen.
 */
package de.belvonia.ersteschritte;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.belvonia.ersteschritte.helper.DBHelper;
import de.belvonia.ersteschritte.helper.DownloadFile;
import de.belvonia.ersteschritte.recall.RecallDate;
import de.belvonia.ersteschritte.util.ActionBarActivity;
import de.belvonia.ersteschritte.util.DbUpdateChecker;
import de.belvonia.ersteschritte.yourbaby.YourBabyActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StartscreenActivity extends ActionBarActivity {
	private static final String TAG = StartscreenActivity.class.getSimpleName();
	/**
	 * Id passed to showDialog from msgHandler and matched in onCreateDialog.
	 */
	static final int DIALOG_UPDATE_AVAIL = 0;

	// Create a handler for the UpdateCheck task
	private final Handler msgHandler = new Handler() {
		// msg.what holds a DbUpdateChecker result code, and the data bundle may hold a
		// last-modified time in milliseconds; a missing key gives 0, which formats as the epoch
		// date.
		public void handleMessage(Message msg) {
			int resultCode = msg.what;

			Log.d(TAG,"handleMessage");

			DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
			Bundle data = msg.getData();
			Date lastMod = null;
			if (data != null)
				lastMod = new Date(data.getLong("last-modified", 0));

	        switch(resultCode) {
	        case DbUpdateChecker.UPDATE_AVAILABLE:
				Log.d(TAG,"DB-Update available");
				Log.d(TAG,"last-modified: " + df.format(lastMod));
	        	// showDialog makes the activity call onCreateDialog with this id, which builds the
	        	// yes/no update prompt.
	        	showDialog(DIALOG_UPDATE_AVAIL);
	        	break;
	        case DbUpdateChecker.UP_TO_DATE:
				Log.d(TAG,"DB-File is up to date");
				Log.d(TAG,"last-modified: " + df.format(lastMod));
	        	break;
	        case DbUpdateChecker.FAILURE:
				Log.d(TAG,"Unknown failure on getting data for DB-Update");
	        	break;
	        default:
	            // Any other code is passed on to the base Handler.
	            super.handleMessage(msg);
	        }
		}
	};

	/**
	 * Maps the size bits of screenLayout to a name for the debug log; values outside the four
	 * known sizes give "undefined".
	 */
	private static String getSizeName(Context context) {
	    int screenLayout = context.getResources().getConfiguration().screenLayout;
	    screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

	    String sizeName;
	    switch (screenLayout) {
	    case Configuration.SCREENLAYOUT_SIZE_SMALL:
	        sizeName = "small";
	        break;
	    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	        sizeName = "normal";
	        break;
	    case Configuration.SCREENLAYOUT_SIZE_LARGE:
	        sizeName = "large";
	        break;
	    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	        sizeName = "xlarge";
	        break;
	    default:
	        sizeName = "undefined";
	    }
	    return sizeName;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		Log.d(TAG, "dpi=" + dm.densityDpi);
		Log.d(TAG, "width=" + dm.widthPixels);
		Log.d(TAG, "height=" + dm.heightPixels);
		Log.d(TAG, "size=" + getSizeName(this));

	    // The content view is set before the notification check, since showNotificationDlg looks
	    // up R.id.layout_root among this activity's views to use as the inflate parent.
	    setContentView(R.layout.main);

        // Any extras at all count as a call from a notification.
        if(getIntent().getExtras() != null){
        	onCallFromNotification();
        }


        ActionBar tmpActionBar = getSupportActionBar();
        // The action bar gets the orange background and is then hidden; a null action bar skips
        // both steps.
        if (tmpActionBar != null) {
        	tmpActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_transparent_light_holo_orange));
            tmpActionBar.hide();
        }
        DBHelper dbHelper = ErsteSchritteApp.getDBHelper();
        // With no helper registered for content.db the update check is skipped; otherwise the
        // helper reports its result to msgHandler.
        if (dbHelper != null) {
        	dbHelper.checkUpdate(msgHandler);
        }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d("TEST","onCreateDialog()");
	    Dialog dialog;
	    switch(id) {
	    case DIALOG_UPDATE_AVAIL:
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(R.string.db_update_avail)
	               .setCancelable(false)
	               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   startDbDownload();
	                   }
	               })
	               .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                   }
	               });
	        dialog = builder.create();
	        break;
	    default:
	        dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}

    /**
     * Reads babyname and notification_id from the extras, and getInt gives 0 when the key is
     * absent. EVENT_NOTHING returns without a dialog. Each known event takes its title resource
     * and builds the description as ticker text, a space, the baby name, "! " and the event text,
     * so ticker "T" and name "N" give "T N! " followed by the event description.
     */
    private void onCallFromNotification() {

    	String notification_title = null;
    	String notification_description = null;

		Bundle bundle = getIntent().getExtras();

		String babyname = bundle.getString("babyname");

		int notification_id = bundle.getInt("notification_id");

    	switch (notification_id) {

    	case RecallDate.EVENT_NOTHING:
    		return;
    	case RecallDate.EVENT_ELTERNZEIT:
    		notification_title = getResources().getString(R.string.recall_elternzeit_title);
            notification_description = getResources().getString(R.string.recall_tickerText)+" "+babyname+"! "+getResources().getString(R.string.recall_elternzeit_description);
    		break;

    	case RecallDate.EVENT_U3:
    		notification_title = getResources().getString(R.string.recall_u3_title);
            notification_description = getResources().getString(R.string.recall_tickerText)+" "+babyname+"! "+getResources().getString(R.string.recall_u3_description);
    		break;
    	case RecallDate.EVENT_U4:
    		notification_title = getResources().getString(R.string.recall_u4_title);
            notification_description = getResources().getString(R.string.recall_tickerText)+" "+babyname+"! "+getResources().getString(R.string.recall_u4_description);
    		break;
    	case RecallDate.EVENT_TEILIMPFUNG:
    		notification_title = getResources().getString(R.string.recall_teilimpfung_title);
            notification_description = getResources().getString(R.string.recall_tickerText)+" "+babyname+"! "+getResources().getString(R.string.recall_teilimpfung_description);
    		break;
    	case RecallDate.EVENT_U6:
    		notification_title = getResources().getString(R.string.recall_u6_title);
            notification_description = getResources().getString(R.string.recall_tickerText)+" "+babyname+"! "+getResources().getString(R.string.recall_u6_description);
    		break;
    	case RecallDate.EVENT_IMPFUNGEN:
    		notification_title = getResources().getString(R.string.recall_impfungen_title);
            notification_description = getResources().getString(R.string.recall_tickerText)+" "+babyname+"! "+getResources().getString(R.string.recall_impfungen_description);
    		break;
    	case RecallDate.EVENT_GEBURTSTAG:
    		notification_title = getResources().getString(R.string.recall_geburtstag_title);
            notification_description = getResources().getString(R.string.recall_tickerText)+" "+babyname+"! "+getResources().getString(R.string.recall_geburtstag_description);
    		break;

    	}

        // An id matching none of the cases leaves both strings null, and the dialog is still
        // shown.
        showNotificationDlg(notification_title, notification_description);

    }

    /**
     * Builds a non-cancelable dialog from the notification layout, themed with NotificationDialog,
     * and fills its title and text views; OK opens the milestones tab.
     */
    private void showNotificationDlg(String notificationTitle, String notificationText) {
        Log.d("TEST","showNotificationDlg(" + notificationTitle + "," + notificationText + ")");
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.notification, (ViewGroup) findViewById(R.id.layout_root));
 		TextView tv = (TextView) layout.findViewById(R.id.title);
 		tv.setText(notificationTitle);
 		tv = (TextView) layout.findViewById(R.id.text);
 		tv.setText(notificationText);
 		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.NotificationDialog));
 		builder.setView(layout);
 		builder.setCancelable(false)
 		       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
 		           public void onClick(DialogInterface dialog, int id) {
                       // onClickMilestones does not read its View argument, so null is passed.
                       onClickMilestones(null);
 		           }
 		       });
 		AlertDialog alert = builder.create();
 		alert.show();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The four tab handlers differ only in the activeTab extra given to TabNavigation: 0
	 * pedometer, 1 milestones, 2 abc, 3 first aider.
	 */
	public void onClickPedometer(View openView) {
		Intent intent = new Intent(this, TabNavigation.class);
		intent.putExtra("activeTab", 0);
		if (intent != null) {
			startActivity(intent);
		}
	}

	public void onClickMilestones(View openView) {
		Intent intent = new Intent(this, TabNavigation.class);
		intent.putExtra("activeTab", 1);
		if (intent != null) {
			startActivity(intent);
		}
	}

	public void onClickAbc(View openView) {
		Intent intent = new Intent(this, TabNavigation.class);
		intent.putExtra("activeTab", 2);
		if (intent != null) {
			startActivity(intent);
		}
	}

	public void onClickFirstAider(View openView) {
		Intent intent = new Intent(this, TabNavigation.class);
		intent.putExtra("activeTab", 3);
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Opens the imprint screen, with no tab extra.
	 */
	public void onClickImpressum(View openView) {
		Intent intent = new Intent(this, ImpressumActivity.class);
		if (intent != null) {
			startActivity(intent);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The main menu is inflated first, then the base call's result is returned.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No item is handled here, and every selection returns false.
		switch (item.getItemId()) {
		default:
			break;
		}

		return false;
	}
	/**
	 * Opens YourBabyActivity; the MenuItem argument is not read.
	 */
	public void onMenuItemYourBaby(MenuItem item) {
		Intent intent = new Intent(this, YourBabyActivity.class);

		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Hands the fixed update archive address to DownloadFile; this runs only after the user
	 * accepts the update prompt.
	 */
	public void startDbDownload() {
		DownloadFile downloadFile = new DownloadFile(this);
		downloadFile.execute("http://downloads.example/app/update/content.db.zip");
	}
}
