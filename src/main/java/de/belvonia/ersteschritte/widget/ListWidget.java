package de.belvonia.ersteschritte.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that does not scroll by itself (for use inside a ScrollView): it shows one row per
 * adapter item and builds its rows anew whenever the adapter reports a change.
 */
public class ListWidget extends LinearLayout {

	private ListAdapter _adapter = null;

	private final DataSetObserver _observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRows();
		}

		@Override
		public void onInvalidated() {
			fillRows();
		}
	};

	public ListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(ListAdapter adapter) {
		if (_adapter != null) {
			_adapter.unregisterDataSetObserver(_observer);
		}
		_adapter = adapter;
		_adapter.registerDataSetObserver(_observer);
		fillRows();
	}

	private void fillRows() {
		removeAllViews();
		for (int i = 0; i < _adapter.getCount(); i++) {
			addView(_adapter.getView(i, null, this));
		}
	}
}
