package de.belvonia.ersteschritte.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List of Intents for a picker; each row shows the Intent's Intent.EXTRA_TITLE. The row layout
 * must be a TextView, as android.R.layout.select_dialog_item is.
 */
public class IntentListAdapter extends ArrayAdapter<Intent> {

	public IntentListAdapter(Context context, int textViewResourceId, List<Intent> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getStringExtra(Intent.EXTRA_TITLE));
		return view;
	}
}
