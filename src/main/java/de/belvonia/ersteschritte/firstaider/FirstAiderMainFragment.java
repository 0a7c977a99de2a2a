/*
 * Shows the first-aid topic list. Topics are loaded from the database, and each one is inflated
 * with its title and icon into a UITableView row. Tapping a row builds a FirstAiderContentFragment
 * for the topic's link page and passes it to the listener that onAttach creates. onAttach runs
 * before onCreate and before any click, so mListener is set in time. When opened with
 * "searcharguments", onCreate also pushes the content fragments of a search hit onto the
 * activity's navigation stack, and the options menu adds an emergency-call action.
 */
package de.belvonia.ersteschritte.firstaider;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.synotro.widget.GroupedTextView;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.TabNavigation;
import de.belvonia.ersteschritte.database.Topics04;
import de.belvonia.ersteschritte.firstaider.database.DBErsteSchritteDb;
import de.belvonia.ersteschritte.helper.CallANumberHelper;

import java.util.Iterator;
import java.util.List;

public class FirstAiderMainFragment extends SherlockFragment {
  private static final String TAG = FirstAiderMainFragment.class.getSimpleName();

  private static final int MENUITEM_EMERGENCYCALL = 0;

  // Receives the fragments to show when a topic or weblink is selected
  public interface OnTopicSelectedListener {
    public void onTopicSelected(SherlockFragment f);

    public void onWeblinkSelected(SherlockFragment f);
  }

  private OnTopicSelectedListener mListener;

  private List<Topics04> topicList = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    // get passed arguments
    Bundle args = getArguments();
    // Without arguments the fragment is the plain topic list; with them, the search result pages
    // go onto the stack before the list view is created.
    if (args != null) {
      // show child page
      FirstAiderArguments searchArguments = (FirstAiderArguments) args.getSerializable("searcharguments");
      showSearchResultContent(searchArguments);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.add(Menu.NONE, MENUITEM_EMERGENCYCALL, Menu.NONE, R.string.menu_emergencycall).setIcon(R.drawable.btn_notruf).setShowAsAction(
        MenuItem.SHOW_AS_ACTION_IF_ROOM);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
    // Returns true to consume the tap; any other id goes to the superclass, and its result is
    // returned.
    case MENUITEM_EMERGENCYCALL:
      CallANumberHelper call = new CallANumberHelper();
      // Both values are string resource ids: the number to dial and the confirmation question
      // shown first.
      call.call(getActivity(), R.string.text_emergency_call_number, R.string.question_emergencycall);
      break;
    default:
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  /**
   * Puts the content pages of the search result onto the back stack, deepest level first.
   *
   * @param args
   */
  private void showSearchResultContent(FirstAiderArguments args) {
    if (args != null) {
      // A level is pushed only when its page id is non-null. A hit on level 1 pushes one fragment,
      // and a hit on level 3 pushes three, in the order 3, 2, 1.
      if (args.getE3_pageId() != null) {
        putFragmentToBackstack(args.getE3_pageId(), args.getE3_parentId());
      }

      if (args.getE2_pageId() != null) {
        putFragmentToBackstack(args.getE2_pageId(), args.getE2_parentId());
      }

      if (args.getE1_pageId() != null) {
        putFragmentToBackstack(args.getE1_pageId(), args.getE1_parentId());
      }
    }
  }

  /**
   * Builds a content fragment with the Integer ids widened to long, under the same pageId and
   * parentId keys CustomClickListener uses, and hands it to the host activity. The host activity
   * must implement TabNavigation or the cast fails.
   */
  private void putFragmentToBackstack(Integer pageId, Integer parentId) {
    SherlockFragment f = new FirstAiderContentFragment();
    Bundle args = new Bundle();
    args.putLong("pageId", pageId);
    args.putLong("parentId", parentId);
    f.setArguments(args);
    ((TabNavigation) getActivity()).replaceFragmentOnStack(f);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LinearLayout detailView = null;
    // With no container nothing is inflated and null is returned, so the fragment has no view.
    if (container != null) {
      detailView = (LinearLayout) inflater.inflate(R.layout.firstaider_main, container, false);

      // init views
      initHeaderView((GroupedTextView) detailView.findViewById(R.id.firstaid_topics_header));
      initTopicListList(inflater, detailView);
    }

    return detailView;
  }

  private void initHeaderView(GroupedTextView infotextView) {

    String text = getResources().getString(R.string.label_firstaid_topics_header);
    infotextView.addPlainTextView(text);
    infotextView.setBackgroundColor(getResources().getColor(R.color.color_firstaid_header_background));
    infotextView.setBorderColor(getResources().getColor(R.color.color_firstaid_header_border));
    infotextView.setTextColor(getResources().getColor(R.color.color_listHeader));

  }

  private void initTopicListList(LayoutInflater inflater, LinearLayout detailView) {

    // read data
    DBErsteSchritteDb db = new DBErsteSchritteDb();
    // Topics come back sorted by ascending id, so the rows appear in that order; the list is also
    // kept in topicList.
    this.topicList = db.loadTopics04(((ErsteSchritteApp) getActivity().getApplication()).getDaoSession());

    // get UITableview
    UITableView topicListView = (UITableView) detailView.findViewById(R.id.firstaid_topic_list);

    final CustomClickListener listener = new CustomClickListener();

    topicListView.setClickListener(listener);

    ViewItem viewItem;
    RelativeLayout topicRow;
    TextView title;
    ImageView topicimageView;

    Topics04 topic;
    Iterator<Topics04> iter = topicList.iterator();
    while (iter.hasNext()) {

      topic = iter.next();

      topicRow = (RelativeLayout) inflater.inflate(R.layout.firstaid_topicrow, null);
      title = (TextView) topicRow.findViewById(R.id.title);
      title.setText(topic.getTitle());

      // prepare image
      topicimageView = (ImageView) topicRow.findViewById(R.id.icon_image);
      // Drops the first three characters of the icon name, appends "_selector" and looks the
      // drawable up by name in the app package. For example, an icon "abcheart" resolves the
      // drawable "heart_selector". An icon name shorter than three characters throws
      // StringIndexOutOfBoundsException.
      topicimageView.setImageResource(getResources().getIdentifier(topic.getIcon().substring(3) + "_selector",
          "drawable", "de.belvonia.ersteschritte"));

      viewItem = new ViewItem(topicRow);
      // The Topics04 object rides along with the row and comes back as _content in
      // CustomClickListener.onClick.
      viewItem.setExtraContent(topic);
      viewItem.setClickable(true);

      topicListView.addViewItem(viewItem);

    }
    // Called once, after every row is added, so the table is built from the complete list.
    topicListView.commit();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Log.d(TAG, "onAttach");
    try {
      // Any ClassCastException raised while building the handler is rethrown with the activity's
      // name in the message.
      mListener = new FirstAiderEventHandler(activity);
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnClickListener");
    }
  }

  private class CustomClickListener implements UITableView.ClickListener {

    @Override
    public void onClick(int index, Object _content) {
      SherlockFragment f = new FirstAiderContentFragment();
      if (_content != null) {
        // save pageId and parentId into arguments
        Bundle args = new Bundle();
        // The topic's link page becomes the page id; parentId is fixed at 0 for pages opened from
        // this list.
        args.putLong("pageId", ((Topics04) _content).getLinkpage().intValue());
        args.putLong("parentId", 0L);
        f.setArguments(args);
      }
      // If the row carried no content, the fragment is still forwarded, but without arguments.
      mListener.onTopicSelected(f);
    }

    @Override
    public void onClick(int index) {
      // not implemented
    }

  }
}
