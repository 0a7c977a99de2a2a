/*
 * Abstract LinearLayout base whose subclasses must supply setters for the text color and text size
 * of their content.
 */
package com.synotro.widget;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class AbstractTextView extends LinearLayout {
	public AbstractTextView(Context context) {
		super(context);
	}
	
	public abstract void setTextColor(int color);
	public abstract void setTextSize(float size);
}
