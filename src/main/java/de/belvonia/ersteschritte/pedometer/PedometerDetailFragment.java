/*
 * Shows one content entry of a step. onCreateView reads the "topic", "step" and "contentId"
 * arguments and inflates the layout with the topic title and icon. It then sets up the web view's
 * background, initial zoom and scrolling. loadContent then reads the content row for _contentId
 * from Content01Table and renders its HTML through HtmlContentCursorHelper. loadContent depends on
 * _contentId, which onCreateView sets first.
 */
package de.belvonia.ersteschritte.pedometer;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.data.HtmlContentCursorHelper;
import de.belvonia.ersteschritte.data.Topic;
import de.belvonia.ersteschritte.data.dbtable.Content01Table;
import de.belvonia.ersteschritte.widget.WebView;

public class PedometerDetailFragment extends SherlockFragment  {
  // ===========================================================
  // Constants
  //
  private static final String TAG = PedometerDetailFragment.class.getSimpleName();
  // ===========================================================
  // Fields
  //
  private int _step = 0;
  private int _contentId = 0;
  private Topic _topic = null;
  // ===========================================================
  // Methods
  //
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // sicherstellen, dass Fragment auch wirklich in Activity geladen ist
    if (container == null) {
      // Without a parent container no view is created.
      return null;
    }

    // Parameter: Daten
    Bundle extras = getArguments();
    // The arguments bundle must exist and carry a "topic" parcelable, because the title log and
    // the title view below dereference it.
    _topic = (Topic) extras.getParcelable("topic");
    // Missing "step" or "contentId" keys read as 0.
    _step = extras.getInt("step");
    _contentId = extras.getInt("contentId");

    Log.d(TAG, "onCreateView");

    Log.d(TAG, "step = " + _step);

    Log.d(TAG, "Topic.title = " + _topic.getTitle());

    Log.d(TAG, "Content.id = " + _contentId);

    LinearLayout v = (LinearLayout) inflater.inflate(R.layout.pedometer_detail, container, false);

    // Topic-Titel und TopicICON setzen
    TextView tv = (TextView) v.findViewById(R.id.textTopicTitle);
    tv.setText(_topic.getTitle());
    int iconId = R.drawable.ic_topic_default;
    try {
      // getIdentifier returns 0 when no drawable has that name, and the check below then falls
      // back to the default icon.
      iconId = getResources().getIdentifier(_topic.getIcon(), "drawable", "de.belvonia.ersteschritte");
    } catch (Resources.NotFoundException e) {
    }
    if (iconId == 0) {
      iconId = R.drawable.ic_topic_default;
    }
    ImageView iv = (ImageView) v.findViewById(R.id.imageTopicIcon);
    iv.setImageDrawable(getResources().getDrawable(iconId));

    // de.belvonia.ersteschritte.widget.WebView laden
    WebView wv = (WebView) v.findViewById(R.id.contentView);
    wv.setBackgroundColor(Color.TRANSPARENT);
    wv.setBackgroundResource(R.drawable.bg_pedometer_detail);

    // Anfangszoom je nach Bildschirmgröße
    boolean isXLargeLayout = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    // Extra-large screens start at 140 percent zoom, and all other sizes start at 150 percent.
    if( isXLargeLayout ) {
      wv.setInitialScale(140);
    } else {
      wv.setInitialScale(150);
    }

    // Kein Scrollen in diesem View
    wv.disableScrolling();
    loadContent(wv);

    return v;
  }

  public void loadContent(WebView view) {
    Content01Table table = new Content01Table();
    Cursor data = table.find(_contentId);
    // With no row for this content id, both the cursor and the table are closed and the web view
    // stays empty.
    if (data.getCount() == 0) {
      data.close();
      table.close();
      return;
    }

    // Cursor im HtmlContentCursorHelper setzen
    HtmlContentCursorHelper.setCursor(data);
    // The helper reads from the cursor's current row, so the cursor must sit on the first row
    // before getHtml is called.
    data.moveToFirst();
    Log.d(TAG, "content count : " + data.getCount());

    String htmlData = HtmlContentCursorHelper.getHtml();
    // The asset base URL lets relative links in the HTML resolve to files under the app's assets.
    view.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "UTF-8", "about:blank");
    table.close();
  }
}
