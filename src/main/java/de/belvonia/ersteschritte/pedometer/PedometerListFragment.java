/*
 * Shows the checklist of one step. For each topic with headlines in that step it adds a TopicList
 * of checkable items, all inside a scrolling view. Checking an item saves its state in the current
 * baby's SharedPreferences and mirrors it in two parallel lists. checkFinishedItems then
 * re-evaluates the whole step. When every item is finished, PedometerMuffinActivity starts with
 * request 101. An OK result sets _closeStep, and onResume then leaves the screen through
 * onBackPressed. Topic clicks are forwarded to the TabNavigation activity.
 */
package de.belvonia.ersteschritte.pedometer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import br.com.dina.ui.widget.UITableView;

import com.actionbarsherlock.app.SherlockFragment;

import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.TabNavigation;
import de.belvonia.ersteschritte.data.HeadlineCursorHelper;
import de.belvonia.ersteschritte.data.Topic;
import de.belvonia.ersteschritte.data.dbtable.Headlines01Table;
import de.belvonia.ersteschritte.data.dbtable.Topics01Table;
import de.belvonia.ersteschritte.data.store.BabyStore;
import de.belvonia.ersteschritte.data.store.StepStore;
import de.belvonia.ersteschritte.widget.TopicList;
import de.belvonia.ersteschritte.widget.TopicListItem;

import java.util.ArrayList;
import java.util.Iterator;

public class PedometerListFragment extends SherlockFragment {
  // ===========================================================
  // Constants
  //
  private static final String TAG = PedometerListFragment.class.getSimpleName();
  // ===========================================================
  // Fields
  //
  private static Topic[] _topics = null;
  /**
   * The step number shown here, taken from the "step" argument.
   */
  private int _step = 0;
  private Topic _curTopic = null;

  /**
   * Parallel lists with one entry per item in build order. A key's index in the first list is the
   * index of its finished state in the second.
   */
  private ArrayList<String> _itemStateKeys = null;
  private ArrayList<Boolean> _itemStateValues = null;

  // set when the finished step was confirmed; closes the step on resume
  private boolean _closeStep = false;
  // ===========================================================
  // Methods
  //
  @Override
  public void onCreate(Bundle savedInstanceState) {

    Log.d(TAG, "onCreate");
    super.onCreate(savedInstanceState);
    Bundle extras = getArguments();
    // Without arguments the step defaults to 0.
    _step = ((extras != null) ? extras.getInt("step") : 0);
    Log.d(TAG, "step: " + _step);
    // Aktuelle Verwaltung der Steps
    StepStore.getInstance().setCurrent(_step - 1);


  }

	private void initTopics() {
    // Topics are loaded into a static array once and shared by every instance, so later table
    // changes are not picked up.
    if( _topics == null ) {
      Topics01Table table = new Topics01Table();
      _topics = table.fetchArray().toArray(new Topic[0]);
      table.close();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Both lists are rebuilt on each view creation, so recreating the view does not append
    // duplicate entries.
    _itemStateKeys = new ArrayList<String>();
    _itemStateValues = new ArrayList<Boolean>();

    // Topics vorbereiten
		initTopics();

    // Aktuelle Verwaltung der Steps
    StepStore.getInstance().setCurrent(_step - 1);
    Log.d(TAG, "onCreateView");

    Headlines01Table tableHeadlines = new Headlines01Table();

    LinearLayout v = (LinearLayout) inflater.inflate(R.layout.pedometer_list, container, false);

    // Topics with no headlines in this step are skipped. Each headline cursor is closed once its
    // view has been built.
    for (int i = 0; i < _topics.length; i++) {
      Topic t = _topics[i];
      Cursor headlines = tableHeadlines.findByStepTopic(_step, t.getId());
      if  (headlines.getCount() > 0) {
        v.addView(createTopicView(inflater, container, t, headlines));
      }
      headlines.close();
    }
    tableHeadlines.close();
    Log.d(TAG, "after tableHeadlines.close");
    ScrollView sv = new ScrollView(getActivity());
    sv.setBackgroundResource(R.drawable.bg_holz);
    sv.addView(v);
    return sv;
  }

  private View createTopicView(LayoutInflater inflater, ViewGroup container, Topic topic, Cursor headlines) {
    Log.i(TAG, "createTopicView(" + topic.getTitle() + ")");
    // createTopicList reads _curTopic for every item, so it must be set before that call.
    _curTopic = topic;

    CustomClickListener listener = new CustomClickListener();
    TopicList topicLayout = new TopicList(getActivity()).setTitle(topic.getTitle()).setIcon(topic.getIcon())
      .setClickListener(listener);

    createTopicList(topicLayout, headlines,inflater, container);

    return topicLayout;
  }

  private class CustomClickListener implements UITableView.ClickListener {
    @Override
    public void onClick(int index) {
    }

    @Override
    public void onClick(int index, Object extraContent) {
      // Only a plain Bundle carrying "step", "topic" and "content" leads to a topic click. Other
      // extras, including Bundle subclasses, are ignored.
      if (extraContent != null) {

        if (extraContent.getClass() == Bundle.class) {
          Bundle extra = (Bundle) extraContent;
          onClickTopic(extra.getInt("step"), (Topic) extra.getParcelable("topic"),
            extra.getInt("content"));
        }
      }
    }

  }

  private void createTopicList(TopicList topicList, Cursor headlines, LayoutInflater inflater, ViewGroup container) {
    // An empty cursor adds no items and skips commit.
    if (headlines.getCount() != 0) {
      HeadlineCursorHelper.setCursor(headlines);
      headlines.moveToFirst();
      do {
        // headline text: main text and sub text separated by a line break
        String[] tmp = HeadlineCursorHelper.getText().split("\n");
        Log.d(TAG, _curTopic.getTitle());
        // Each headline text must contain a line break, because the second part is read as the sub
        // text. For example, "A\nB" gives main text A and sub text B.
        TopicListItem item = new TopicListItem(tmp[0], tmp[1], _step, _curTopic, HeadlineCursorHelper.getId());
        item.setFinished(HeadlineCursorHelper.isFinished());

        // Values needed by ItemOnClickListener (current values will be saved there)
        // finished state from database
        _itemStateKeys.add(HeadlineCursorHelper.getItemStateKey());
        // The initial finished state comes from the cursor row, at the same index as its key.
        _itemStateValues.add(HeadlineCursorHelper.isFinished());

        // The item's bundle supplies the "content", "step" and "topic" values that the listener
        // reads.
        ItemOnClickListener listener = new ItemOnClickListener(this, item.getBundle());

        item.setOnClickListener(listener);
        topicList.addTopicItem(item);
      } while (headlines.moveToNext());
      Log.d(TAG, "beforeCommit");
      topicList.commit();
      Log.d(TAG, "afterCommit");
    }
  }

  /*********************************************************************************************************************
   * Utilities
   ********************************************************************************************************************/
  public static int getStepIndex(int id) {
    // Maps the ten step button ids to 1 through 10. Any other id gives 0.
    int val = 0;
    switch (id) {
    case R.id.pedometerBtnStep1:
      val = 1;
      break;
    case R.id.pedometerBtnStep2:
      val = 2;
      break;
    case R.id.pedometerBtnStep3:
      val = 3;
      break;
    case R.id.pedometerBtnStep4:
      val = 4;
      break;
    case R.id.pedometerBtnStep5:
      val = 5;
      break;
    case R.id.pedometerBtnStep6:
      val = 6;
      break;
    case R.id.pedometerBtnStep7:
      val = 7;
      break;
    case R.id.pedometerBtnStep8:
      val = 8;
      break;
    case R.id.pedometerBtnStep9:
      val = 9;
      break;
    case R.id.pedometerBtnStep10:
      val = 10;
      break;
    }
    return val;
  }

  /*********************************************************************************************************************
   * OnClick Listener
   ********************************************************************************************************************/
  public void onClickTopic(int step, Topic topic, int contentId) {
    ((TabNavigation) getActivity()).onClickTopic(null, step, topic, contentId);
  }

  /**
   * ItemOnClickListener<br />
   * Saves the checked state of an item and checks whether the whole step is finished.
   */
  private class ItemOnClickListener implements View.OnClickListener {

    private Bundle _extras = null;
    private PedometerListFragment _fragment = null;

    public ItemOnClickListener(PedometerListFragment f, Bundle bundle) {
      this._fragment = f;
      // A null bundle becomes an empty one, so the int keys read as 0. A missing "topic" still
      // fails in onClick.
      this._extras = (bundle == null) ? new Bundle() : bundle;
    }

    public ItemOnClickListener(PedometerListFragment f) {
      this(f, null);
    }

    @Override
    public void onClick(View v) {
      int id = _extras.getInt("content");
      int step = _extras.getInt("step");
      int topic = ((Topic) _extras.getParcelable("topic")).getId();

      // The clicked view must be a CheckBox.
      boolean isChecked = ((CheckBox) v).isChecked();

      // Content 7, topic 3 and step 2 give "itemState7T3S2". The key must match the format
      // returned by getItemStateKey, otherwise indexOf returns -1 and set throws.
      String key = "itemState" + id + "T" + topic + "S" + step;

      SharedPreferences settings = BabyStore.getInstance().getCurrent().getSettings();
      // commit writes the preference synchronously before the step is re-evaluated.
      settings.edit().putBoolean(key, isChecked).commit();

      // update current state
      int index = _fragment._itemStateKeys.indexOf(key);
      _fragment._itemStateValues.set(index, isChecked);

      Log.d(ItemFinishedChangeListener.class.getSimpleName(), "onCheckedChanged(" + isChecked + ") " + key);

      _fragment.checkFinishedItems();
    }
  }

  /**
   * Counts the finished items and ANDs all states together. For the states true, false, true it
   * logs "2 of 3" and treats the step as not finished.
   */
  public void checkFinishedItems() {
    Log.d(TAG, "checkFinishedItems");

    int count = 0;
    int countFin = 0;

    Boolean allFinished = null;
    Iterator<Boolean> iter = _itemStateValues.iterator();

    while (iter.hasNext()) {
      boolean cur = iter.next();

      // finished?
      count++;
      if (cur == true) {
        countFin++;
      }

      // allFinished
      if (allFinished == null) {
        allFinished = cur;
      } else {
        allFinished = allFinished & cur;
      }

    }


    Log.d(TAG, countFin + " of " + count + " items are finished. Step " + (allFinished ? "is" : "is not")
      + " completly finished");

    // The step's stored flag, for example "finishedStep2".
    String key = "finishedStep" + _step;
    SharedPreferences settings = BabyStore.getInstance().getCurrent().getSettings();
    boolean stepCurState = settings.getBoolean(key, false);
    // When every item is finished, the flag is not written here and the step goes to
    // onStepFinished instead. Otherwise false is written only when the stored value was true.
    if (allFinished) {
      onStepFinished(_step);
    } else {
      if (stepCurState != allFinished) {
        settings.edit().putBoolean(key, allFinished).commit();
      }
    }
  }

  public void onStepFinished(int step) {
    Log.d(TAG, "onStepFinished");

    Intent intent = new Intent(getActivity(), PedometerMuffinActivity.class);
    intent.putExtra("finishedStep", step);

    if (intent != null) {
      // Request code 101 is matched in onActivityResult.
      startActivityForResult(intent, 101);
    }


  }

	private class ItemFinishedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private Bundle _extras = null;
    private PedometerListFragment _fragment = null;

    public ItemFinishedChangeListener(PedometerListFragment f, Bundle bundle) {
      this._fragment = f;
      this._extras = (bundle == null) ? new Bundle() : bundle;
    }

    public ItemFinishedChangeListener(PedometerListFragment f) {
      this(f, null);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      Log.d(TAG, "onCheckedChanged(" + isChecked + ")");
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Only an OK result from the finished-step activity marks the step for closing. Other
      // request codes go to the superclass.
      case 101:
        if (resultCode == android.app.Activity.RESULT_OK) {
          Log.d(TAG, "onActivityResult ok");
          // onResume runs after the result has been delivered and acts on this flag there.
          _closeStep = true;
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }

  }

  // Close Step
  @Override
  public void onResume()
  {
    super.onResume();
    if( _closeStep ) {
      // Leaves this step screen as if back had been pressed.
      getActivity().onBackPressed();
    }
  }
}
