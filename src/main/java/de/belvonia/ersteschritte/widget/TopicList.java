package de.belvonia.ersteschritte.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import de.belvonia.ersteschritte.R;

/**
 * A titled block (title and icon of a topic) over a table of {@link TopicListItem} rows. A click
 * on a row reaches the click listener with the row's bundle as extra content.
 */
public class TopicList extends LinearLayout {

	private final TextView _title;

	private final ImageView _icon;

	private final UITableView _table;

	public TopicList(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.topic_list, this, true);
		_title = (TextView) findViewById(R.id.topicListTitle);
		_icon = (ImageView) findViewById(R.id.topicListIcon);
		_table = (UITableView) findViewById(R.id.topicListTable);
	}

	public TopicList setTitle(String title) {
		_title.setText(title);
		return this;
	}

	/**
	 * @param icon name of a drawable
	 */
	public TopicList setIcon(String icon) {
		int iconId = getResources().getIdentifier(icon, "drawable", getContext().getPackageName());
		if (iconId == 0) {
			iconId = R.drawable.ic_topic_default;
		}
		_icon.setImageResource(iconId);
		return this;
	}

	public TopicList setClickListener(UITableView.ClickListener listener) {
		_table.setClickListener(listener);
		return this;
	}

	public void addTopicItem(TopicListItem item) {
		_table.addViewItem(item.getViewItem());
	}

	public void commit() {
		_table.commit();
	}
}
