package de.belvonia.ersteschritte.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import de.belvonia.ersteschritte.data.Baby;

/**
 * Row of a baby list: the root view of the row layout, holding the Baby it shows.
 */
public class BabyListItem extends RelativeLayout {

	private Baby _baby = null;

	public BabyListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Baby getBaby() {
		return _baby;
	}

	public void setBaby(Baby baby) {
		_baby = baby;
	}
}
