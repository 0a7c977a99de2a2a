/*
 * Shows the babies held in the BabyStore singleton as a list, with a detail area for the current
 * baby: name, birthday, gender and a notification toggle. Tapping the name or the date opens
 * YourBabyEditActivity. Gender and toggle changes copy the detail fields back into the current
 * Baby through _updateCurrentBaby, which then refreshes the list. onResume shows the store's
 * current baby again and rebuilds the list, and onPause and onDestroy write the store. The menu
 * adds a baby, deletes one after confirmation while keeping at least one, or exports through
 * BackupHelper, which also receives every activity result.
 */
package de.belvonia.ersteschritte.yourbaby;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.StartscreenActivity;
import de.belvonia.ersteschritte.data.Baby;
import de.belvonia.ersteschritte.data.backup.BackupHelper;
import de.belvonia.ersteschritte.data.backup.GoogleDriveHelper;
import de.belvonia.ersteschritte.data.store.BabyStore;
import de.belvonia.ersteschritte.recall.RecallDate;
import de.belvonia.ersteschritte.util.ActionBarActivity;
import de.belvonia.ersteschritte.widget.BabyListItem;
import de.belvonia.ersteschritte.widget.BackupDialog;
import de.belvonia.ersteschritte.widget.ListWidget;

public class YourBabyActivity extends ActionBarActivity
{

    @SuppressWarnings("unused")
    private static final String TAG = YourBabyActivity.class.getSimpleName();

    private BackupDialog dialog;

    private YourBabyListAdapter _adapter = null;

    /**
     * Follows the last baby passed to _setCurrentBaby; onClickAddBaby clears it, so the edit
     * screen then opens without a baby id.
     */
    private Baby currentBaby = null;

    private BabyStore _dataStore = null;

    static class ViewHolder
    {
        TextView       name;

        TextView       date;

        RadioGroup     gender;

        ToggleButton notificationSwitch;

    }

    /**
     * Set to this activity in onCreate and used by the helper methods to start activities and set
     * the title.
     */
    private ActionBarActivity ctx = null;

    private BackupHelper backupHelper = null;
    private GoogleDriveHelper driveHelper = null;

    /**
     * The views of this instance, set in onCreate.
     */
    private ViewHolder _viewHolder = null;

    private int[] _curDate;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yourbaby);


        backupHelper = new BackupHelper(this);
        driveHelper = new GoogleDriveHelper(this);

        ctx = this;

        _viewHolder = new ViewHolder();
        _viewHolder.name = (TextView) findViewById(R.id.babyName);
        // TYPE_NULL keeps the soft keyboard from opening, so these fields act as tap targets that
        // open the edit screen instead of being typed into.
        _viewHolder.name.setInputType(InputType.TYPE_NULL);
        _viewHolder.date = (TextView) findViewById(R.id.babyBDay);
        _viewHolder.date.setInputType(InputType.TYPE_NULL);
        _viewHolder.gender = (RadioGroup) findViewById(R.id.babyGender);
        _viewHolder.notificationSwitch = (ToggleButton) findViewById(R.id.notificationSwitch);

        _viewHolder.name.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showBabyEditActivity(v);
            }
        });
        _viewHolder.date.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showBabyEditActivity(v);
            }
        });

        // With no current baby, a tap opens the edit screen without a view id; otherwise the
        // detail fields are copied into the current baby.
        _viewHolder.gender.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Log.d(TAG, "gender.onClick");

                if (_dataStore.getCurrent() == null)
                {
                    showBabyEditActivity(null);
                }
                else
                {
                    _updateCurrentBaby();
                }
            }
        });

        // Also runs when _setCurrentBaby calls check, because RadioGroup.check notifies this
        // listener when the selection changes.
        _viewHolder.gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                Log.d(TAG, "gender.OnCheckedChange");

                if (_dataStore.getCurrent() == null)
                {
                    showBabyEditActivity(null);
                }
                else
                {
                    _updateCurrentBaby();
                }
            }
        });

        _viewHolder.notificationSwitch.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Baby b = _dataStore.getCurrent();
                if (b != null)
                {
                    // Schedules or cancels recall notifications for this baby's id, name and
                    // birthday to match the toggle, then stores the flag through
                    // _updateCurrentBaby.
                    if (_viewHolder.notificationSwitch.isChecked())
                    {
                        new RecallDate().setRecallNoftifications(YourBabyActivity.this, _dataStore.getCurrent().get_id(),
                                _dataStore.getCurrent().getName(), b.getBirthday(), true);
                    }
                    else
                    {
                        new RecallDate().setRecallNoftifications(YourBabyActivity.this, _dataStore.getCurrent().get_id(),
                                _dataStore.getCurrent().getName(), b.getBirthday(), false);
                    }
                    _updateCurrentBaby();
                }
            }
        });

        // Assigned after the listeners are registered; they read _dataStore only when they are
        // invoked.
        _dataStore = BabyStore.getInstance();
        createBabyList();
    }


    @Override
    protected void onResume()
    {
        // Only when the store holds babies: shows the current baby again, which may have been
        // changed in the edit screen, and rebuilds the adapter.
        if (_dataStore.size() > 0)
        {
            Baby b = _dataStore.getCurrent();
            _setCurrentBaby(b);
            createBabyList();

        }

        // The title changes only for a non-blank name; a name of "  " trims to "" and leaves the
        // title as it was.
        if (currentBaby != null)
        {
            if (currentBaby.getName() != null)
            {
                if (!currentBaby.getName().trim().equals(""))
                {
                    ctx.setTitle(currentBaby.getName());
                }
            }
        }
        super.onResume();
    }


    @Override
    protected void onPause()
    {
        // A process in the background may be killed without onDestroy, so edits are written here
        // as well.
        _dataStore.write();
        super.onPause();
    }


    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        // Edits are kept in the singleton in memory and persisted in onPause and here, when the
        // activity is destroyed.
        _dataStore.write();
        super.onDestroy();
    }


    private void createBabyList()
    {
        // A fresh adapter is built over the singleton store each time, so the list reflects the
        // store's current contents.
        _adapter = new YourBabyListAdapter(this, R.layout.baby_list_item, BabyStore.getInstance());
        ListWidget babyList = (ListWidget) findViewById(R.id.listWidget1);
        babyList.setAdapter(_adapter);
    }


    /**
     * Copies all four detail fields into the store's current baby; nothing happens when there is
     * no current baby.
     */
    private void _updateCurrentBaby()
    {

        Log.d(TAG, "updateCurrentBaby");
        // update current Baby
        Baby b = _dataStore.getCurrent();
        if (b != null)
        {
            String oldName = b.getName();
            String newName = _viewHolder.name.getText().toString();
            Log.d(TAG, "oldName: " + oldName);
            Log.d(TAG, "newName: " + newName);
            b.setName(newName);
            Log.d(TAG, "Name: " + b.getName());
            int chkRadioBtnId = _viewHolder.gender.getCheckedRadioButtonId();
            Log.d(TAG, "chkRadioBtnId: " + chkRadioBtnId);
            Log.d(TAG, "R.id.radioFemale: " + R.id.radioFemale);
            Log.d(TAG, "R.id.radioMale: " + R.id.radioMale);
            // getCheckedRadioButtonId returns -1 when nothing is checked, so any value other than
            // radioFemale, including -1, stores the baby as male.
            b.setFemale(chkRadioBtnId == R.id.radioFemale);
            // The birthday is set from the displayed text, in whatever format getBirthdayString
            // produced in _setCurrentBaby.
            b.setBirthday(_viewHolder.date.getText().toString());
            b.setNotification_enabled(_viewHolder.notificationSwitch.isChecked());
            _adapter.notifyDataSetChanged();

        }
    }


    /**
     * Makes b the store's current baby, fills the detail views from it and updates currentBaby and
     * the title; b must not be null.
     */
    private void _setCurrentBaby(Baby b)
    {

        Log.d(TAG, "setCurrentBaby");

        _dataStore.setCurrent(b);
        _viewHolder.name.setText(b.getName());

        _viewHolder.date.setText(b.getBirthdayString());
        // Set before the gender: check() runs _updateCurrentBaby, which copies the switch into b.
        _viewHolder.notificationSwitch.setChecked(b.isNotification_enabled());

        if (b.isFemale())
        {
            Log.d(TAG, b.getName() + " is female");
            _viewHolder.gender.check(R.id.radioFemale);
        }
        else
        {
            Log.d(TAG, b.getName() + " is male");
            _viewHolder.gender.check(R.id.radioMale);
        }

        currentBaby = b;

        // set title new
        this.setTitle(b.getName());

    }


    public void onClickBabyItem(View v)
    {
        // v must be a BabyListItem, or the cast throws ClassCastException.
        BabyListItem babyItem = (BabyListItem) v;
        Baby b = babyItem.getBaby();

        Log.i(TAG, "onClickBabyItem " + b.getName());
        _setCurrentBaby(b);
    }

    static final int REQUEST_ACCOUNT_PICKER = 1;
    static final int REQUEST_AUTHORIZATION  = 2;
    static final int CAPTURE_IMAGE          = 3;


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        Log.d(TAG, "onCreateOptionsMenu");
        // Each item is shown in the action bar if there is room, and its id is matched in
        // onOptionsItemSelected.
        menu.add(Menu.NONE, R.id.menuItemAddBaby, Menu.NONE, R.string.menu_add)
                .setIcon(R.drawable.ic_menu_plus)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(Menu.NONE, R.id.menuItemDelBaby, Menu.NONE, R.string.menu_delete)
                .setIcon(R.drawable.ic_menu_minus)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(Menu.NONE, R.id.menuItemExportData, Menu.NONE, R.string.menu_export)
                .setIcon(android.R.drawable.ic_menu_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        boolean result = false;
        // Only the home branch sets result to true; the add, delete and export branches act but
        // still return false.
        switch (item.getItemId())
        {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                Intent intent = new Intent(this, StartscreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                result = true;
                break;
            case R.id.menuItemAddBaby:
                this.onClickAddBaby(item);
                break;
            case R.id.menuItemDelBaby:

                // Deleting is offered only when more than one baby is stored; with exactly one, a
                // message is shown instead.
                if (BabyStore.getInstance().size() > 1)
                {
                    this.onClickDelBaby(item);
                }
                else
                {
                    this.showMessage(R.string.message_baby_add);
                }
                break;
            case R.id.menuItemExportData:
                this.onClickExportData(item);
                break;

            default:
                result = false;
        }

        return result;
    }


    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        // Every request code and result is handed to backupHelper unchanged.
        backupHelper.handleActivityResult(requestCode, resultCode, data);
    }


    /**
     * export data via the backup helper
     * 
     * @param item
     */
    private void onClickExportData(MenuItem item)
    {
        backupHelper.execute();
    }


    public void onClickAddBaby(MenuItem item)
    {
        // Clearing currentBaby means showBabyEditActivity adds no baby_id to the bundle.
        currentBaby = null;
        this.showBabyEditActivity(null);
    }


    /**
     * delete current baby
     * 
     * @param item
     */
    public void onClickDelBaby(MenuItem item)
    {
        Log.d(TAG, "deleteCurrentBaby");

        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.delete_baby_title)
                .setMessage(R.string.delete_baby_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Notifications are cancelled while the baby is still current, because
                        // after removeCurrent getCurrent refers to a different entry; a current
                        // baby must exist here.
                        BabyStore store = BabyStore.getInstance();
                        // delete current baby
                        new RecallDate().setRecallNoftifications(YourBabyActivity.this,
                                _dataStore.getCurrent().get_id(), _dataStore.getCurrent().getName(),
                                _dataStore.getCurrent().getBirthday(), false);
                        store.removeCurrent();

                        // A blank Baby is added so the store is not left empty before a baby is
                        // shown below.
                        if (store.isEmpty())
                        {
                            store.add(new Baby());
                        }

                        _setCurrentBaby(store.getCurrent());
                        _adapter.notifyDataSetChanged();

                    }

                }).setNegativeButton(R.string.no, null).show();
    }


    private void showBabyEditActivity(View v)
    {
        // The bundle holds baby_id when a baby is shown, and view_id is the tapped view's resource
        // entry name, for example "babyName" for the name field.
        Intent intent = new Intent(this, YourBabyEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        final Bundle bundle = new Bundle();
        if (currentBaby != null)
        {
            bundle.putInt("baby_id", currentBaby.get_id());
        }
        if (v != null)
        {
            bundle.putString("view_id", ctx.getResources().getResourceEntryName(v.getId()));
        }
        intent.putExtras(bundle);
        ctx.startActivity(intent);

    }


    /**
     * Resolves the string resource and delegates; the String overload shows nothing for null.
     */
    public void showMessage(int stringResource)
    {
        String message = getString(stringResource);
        showMessage(message);
    }


    public void showMessage(String message)
    {
        if (message != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.yes, null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    public void onClick(View v)
    {
        v.getId();
    }


}
