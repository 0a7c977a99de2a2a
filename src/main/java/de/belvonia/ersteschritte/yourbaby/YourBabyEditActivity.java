/*
 * Provides the form for creating a new baby or editing an existing one in the BabyStore singleton,
 * and schedules or cancels that baby's recall notifications. onCreate wires the views, the
 * date-picker listener and the buttons, then loads the baby named by the "baby_id" extra into the
 * form or fills in today's date. A "view_id" extra chooses whether the keyboard or the date dialog
 * comes up first. Saving checks the name and birthday, copies the form into the store's current
 * baby, then passes that baby to RecallDate. The birthday moves around as day.month.year text that
 * is written by the listener and setDatetoDateField and parsed by getDateFromDateField.
 */
package de.belvonia.ersteschritte.yourbaby;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;

import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.StartscreenActivity;
import de.belvonia.ersteschritte.data.Baby;
import de.belvonia.ersteschritte.data.store.BabyStore;
import de.belvonia.ersteschritte.helper.MessageHelper;
import de.belvonia.ersteschritte.recall.RecallDate;
import de.belvonia.ersteschritte.util.ActionBarActivity;
import de.belvonia.ersteschritte.widget.ListWidget;

import java.util.Calendar;

/**
 * Dataform to add or edit a baby.
 * 
 */
public class YourBabyEditActivity extends ActionBarActivity {

    private static final String TAG = YourBabyEditActivity.class.getSimpleName();
    /**
     * The form's views of this instance, set in onCreate.
     */
    private ViewHolder _viewHolder = null;
    /**
     * Key passed to showDialog and matched in onCreateDialog.
     */
    private static final int DATE_DIALOG_ID = 0;
    private OnDateSetListener _dateSetListener = null;
    private YourBabyEditListAdapter _adapter = null;
    private BabyStore _dataStore = null;
    /**
     * Stays null when no "baby_id" was given, which makes _updateCurrentBaby create a new baby and
     * onResume show the new-baby title.
     */
    private Baby currentBaby = null;
    /**
     * Points to this activity so the anonymous listeners can call finish on it.
     */
    private ActionBarActivity ctx = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yourbaby_edit);
        ctx = this;
              
        // get references to the form's layout elements
        _viewHolder = new ViewHolder();
        _viewHolder.name = (EditText) findViewById(R.id.babyName_edit);

        _viewHolder.date = (TextView) findViewById(R.id.babyBDay_edit);

        _viewHolder.notificationSwitch = (ToggleButton) findViewById(R.id.notificationSwitch);

        _dateSetListener = new OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                // The picker's month is zero-based, so one is added; for example, day 5,
                // monthOfYear 0 and year 2012 give "5.1.2012".
                _viewHolder.date.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
            }
        };

        _viewHolder.date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Android builds the dialog through onCreateDialog the first time this id is
                // shown.
                showDialog(DATE_DIALOG_ID);
            }
        });

        _viewHolder.gender = (RadioGroup) findViewById(R.id.babyGender_edit);

        _dataStore = BabyStore.getInstance();

        // create and initialize the adapter for the list of existing babies
        createBabyList();
        
        Integer param_baby_id = null;
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // getInt returns 0 when the key is absent, so 0 means there is no baby to edit.
            if (bundle.getInt("baby_id") != 0)
                param_baby_id = bundle.getInt("baby_id");
            else
                param_baby_id = null;
        }
        // toggle to current baby
        
        if (param_baby_id != null) {
            // _setCurrentBaby also makes this baby the store's current one, which saveBabyData
            // later relies on.
            currentBaby = _dataStore.getById(param_baby_id);
            _setCurrentBaby(currentBaby);
        } else {
            // A new baby starts with today's date, so the date field always holds text that
            // onCreateDialog can parse.
            Calendar c = Calendar.getInstance();
            // set current date to dateField
            setDatetoDateField(c, _viewHolder.date);

        }
    

        if (bundle != null) {
            // With no view_id, the name field gets the focus instead.
            if (bundle.getString("view_id") != null) {
                if (bundle.getString("view_id").equals("babyName")) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else if (bundle.getString("view_id").equals("babyBDay")) {
                    _viewHolder.date.requestFocus();
                    showDialog(DATE_DIALOG_ID);
                }
            } else {
                _viewHolder.name.requestFocus();
            }

        }
        
        Button btn_save_baby = (Button) findViewById(R.id.btn_save_baby);
        btn_save_baby.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The form closes only when validation passes; otherwise it stays open behind the
                // message.
                if (saveBabyData()){
                    ctx.finish();
                }
            }
        });
        
        Button btn_cancel_baby = (Button) findViewById(R.id.btn_cancel_baby);
        btn_cancel_baby.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Cancel closes without saving, unlike the back key.
                ctx.finish();
            }
        });
        
       
        
    }

    /**
     * The adapter registers itself as an observer of the store in its constructor, so the list
     * refreshes whenever the store changes.
     */
    private void createBabyList() {
        // Create an adapter backed by the BabyStore
        _adapter = new YourBabyEditListAdapter(this, R.layout.baby_list_item, BabyStore.getInstance());

        // Apply the adapter to the list widget
        ListWidget babyList = (ListWidget) findViewById(R.id.listWidget1_edit);
        babyList.setAdapter(_adapter);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        switch (id) {
        // The dialog opens on the date in the field. fieldDate holds the month one-based, so one
        // is subtracted; for example, "5.1.2012" opens on 5 January 2012.
        case DATE_DIALOG_ID:
            // read current date from dateField
            int[] _curDate = getDateFromDateField(_viewHolder.date);

            // open DateDialog
            dialog = new DatePickerDialog(this, _dateSetListener, _curDate[2], _curDate[1] - 1,
                    _curDate[0]);
            break;
        }
        return dialog;
    }

    /**
     * Writes the form into currentBaby, or into a new Baby when none was loaded. Only a new baby
     * is added and made current; an existing one is changed in place and was already made current
     * by _setCurrentBaby.
     */
    private void _updateCurrentBaby() {

        // create a New Entry when no Baby is selected
        boolean addNewBaby = false;
        Baby b = currentBaby;
     

        if (b == null) {
            // create a new Baby
            b = new Baby();
            addNewBaby = true;
        }

        // get data from view and set it to Baby
        // set name
        String newName = _viewHolder.name.getText().toString();

        Log.d(TAG, "oldName: " + b.getName());
        Log.d(TAG, "newName: " + newName);

        b.setName(newName);
        Log.d(TAG, "Name: " + b.getName());

        // set gender
        int chkRadioBtnId = _viewHolder.gender.getCheckedRadioButtonId();
        Log.d(TAG, "chkRadioBtnId: " + chkRadioBtnId);
        Log.d(TAG, "R.id.radioFemale: 2131558675");
        Log.d(TAG, "R.id.radioMale: 2131558674");
        // Any other checked id, including -1 when no button is checked, stores the baby as not
        // female.
        b.setFemale((chkRadioBtnId == R.id.radioFemale_edit));

        // set birthday
        b.setBirthday(_viewHolder.date.getText().toString());

        // set notification switch
        b.setNotification_enabled(_viewHolder.notificationSwitch.isChecked());

        if (addNewBaby) {
            _dataStore.add(b);
            _dataStore.setCurrent(b);
        }

        // Refreshes the list so that a changed name shows at once.
        _adapter.notifyDataSetChanged();

    }

    /**
     * Makes b the store's current baby and fills all four views from it; b must not be null.
     */
    private void _setCurrentBaby(Baby b) {
        Log.d(TAG, "setCurrentBaby");
        _dataStore.setCurrent(b);

        _viewHolder.name.setText(b.getName());
        _viewHolder.date.setText(b.getBirthdayString());
        if (b.isFemale()) {
            Log.d(TAG, b.getName() + " is female");
            _viewHolder.gender.check(R.id.radioFemale_edit);
        } else {
            Log.d(TAG, b.getName() + " is male");
            _viewHolder.gender.check(R.id.radioMale_edit);
        }

        _viewHolder.notificationSwitch.setChecked(b.isNotification_enabled());
    }

    

    static class ViewHolder {
        EditText name;
        TextView date;
        RadioGroup gender;
        ToggleButton notificationSwitch;
    }
    

    /**
     * Back tries to save, but super.onBackPressed runs anyway, so a failed check still closes the
     * form after showing its message.
     */
    @Override
    public void onBackPressed() {
        saveBabyData();
        // Passing 0 and 0 turns off the exit animation.
        overridePendingTransition(0, 0);
        super.onBackPressed();
    }

    /**
     * Returns true only when the name has non-whitespace text and the date field is not empty; it
     * then updates the store and sets or clears the recall notifications according to the switch.
     */
    private boolean saveBabyData() {
        boolean feedback = false;

        // check if name and birthday are not empty
        if (_viewHolder.name.getText().toString().trim().length() == 0) {
            MessageHelper box = new MessageHelper();
            box.showMessage(this, "Bitte geben Sie Ihrem Kind einen Vornamen.");
        } else if (_viewHolder.date.getText().length() == 0) {
            MessageHelper box = new MessageHelper();
            box.showMessage(this, "Bitte geben Sie Ihrem Kind ein Geburtsdatum.");
        } else {
            
        _updateCurrentBaby();

        // Reads from the store because a newly created baby is reachable only through it after
        // _updateCurrentBaby.
        Baby b = _dataStore.getCurrent();

            // set recallNotification
            if (_viewHolder.notificationSwitch.isChecked()) {
                // The final flag follows the switch: true schedules the notifications and false
                // turns them off.
                new RecallDate().setRecallNoftifications(this, b.get_id(), b.getName(), b.getBirthday(), true);
            } else {
                new RecallDate().setRecallNoftifications(this, b.get_id(), b.getName(), b.getBirthday(), false);
            }
        feedback = true;
             
        }
        return feedback;
            
    }

    /**
     * Formats the same way as the date listener, adding one to Calendar's zero-based month.
     */
    private void setDatetoDateField(Calendar c, TextView dateField) {
        int[] _newDate = new int[3];
        _newDate[0] = c.get(Calendar.DAY_OF_MONTH);
        _newDate[1] = c.get(Calendar.MONTH);
        _newDate[2] = c.get(Calendar.YEAR);
        dateField.setText(_newDate[0] + "." + (_newDate[1] + 1) + "." + _newDate[2]);
    }

    /**
     * Splits the text on dots into {day, month, year} and keeps the month one-based; for example,
     * "12.3.2013" gives {12, 3, 2013}. Text with fewer than three parts, or with non-numeric
     * parts, throws an exception. The method returns null only when getText is null.
     */
    private int[] getDateFromDateField(TextView dateField) {

        // int {date, month, year};
        int[] fieldDate = new int[3];

        // Field Date
        String[] d;
        CharSequence dateStr = dateField.getText();

        if (dateStr != null) {
            d = dateStr.toString().split("\\.");

            fieldDate[0] = new Integer(d[0]);
            fieldDate[1] = new Integer(d[1]);
            fieldDate[2] = new Integer(d[2]);
        } else {
            fieldDate = null;
        }

        return fieldDate;
    }

    @Override
    protected void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard that onCreate may have forced open for the name field.
        imm.hideSoftInputFromWindow(_viewHolder.name.getWindowToken(), 0);
        
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                Intent intent = new Intent(this, StartscreenActivity.class);                            
                // CLEAR_TOP reuses an existing start screen in the task and closes the activities
                // above it, including this form.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                result = true;

        }
        // Items other than home are reported as unhandled.
        return result;
    }
    
    @Override
    protected void onResume(){
        // The title shows the loaded baby's name, or "Neues Baby" when no baby was loaded or its
        // name is blank.
        if(currentBaby == null || currentBaby.getName() == null || currentBaby.getName().trim().equals("")){
            ctx.setTitle("Neues Baby");
        }else ctx.setTitle(currentBaby.getName());
        super.onResume();
    }
}
