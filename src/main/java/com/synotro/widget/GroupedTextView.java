package com.synotro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A box with a border that groups text rows, separated by spacer lines.
 */
public class GroupedTextView extends AbstractTextView {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private static final int BORDER_WIDTH_DP = 1;

	private final LayoutInflater mInflater;

	private final LinearLayout mItemsContainer;

	private final GradientDrawable mBorder;

	public GroupedTextView(Context context, AttributeSet attrs) {
		super(context);
		// AbstractTextView passes no attributes on, so the id of the layout is taken over here.
		setId(attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID));
		setOrientation(VERTICAL);

		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.grouped_text_view, this, true);
		LinearLayout layoutContainer = (LinearLayout) findViewById(R.id.layout_container);
		mItemsContainer = (LinearLayout) findViewById(R.id.items_container);
		// mutate: the colours set below must not change the shared drawable of other boxes
		mBorder = (GradientDrawable) layoutContainer.getBackground().mutate();
	}

	/**
	 * Adds a row; the colours, size and gravity set afterwards apply to all rows.
	 */
	public void addPlainTextView(String text) {
		if (mItemsContainer.getChildCount() > 0) {
			mInflater.inflate(R.layout.spacer, mItemsContainer, true);
		}
		TextView textView = (TextView) mInflater.inflate(R.layout.plain_text_view, mItemsContainer, false);
		textView.setText(text);
		mItemsContainer.addView(textView);
	}

	/**
	 * Colours the inside of the box.
	 */
	@Override
	public void setBackgroundColor(int color) {
		mBorder.setColor(color);
	}

	/**
	 * Colours the border of the box and the lines between its rows.
	 */
	public void setBorderColor(int color) {
		int width = (int) (BORDER_WIDTH_DP * getResources().getDisplayMetrics().density + 0.5f);
		mBorder.setStroke(width, color);
		for (int i = 0; i < mItemsContainer.getChildCount(); i++) {
			View child = mItemsContainer.getChildAt(i);
			if (child.getId() == R.id.spacer) {
				child.setBackgroundColor(color);
			}
		}
	}

	@Override
	public void setTextColor(int color) {
		for (TextView textView : getTextViews()) {
			textView.setTextColor(color);
		}
	}

	/**
	 * @param size text size in sp
	 */
	@Override
	public void setTextSize(float size) {
		for (TextView textView : getTextViews()) {
			textView.setTextSize(size);
		}
	}

	public void setTextGravity(int gravity) {
		for (TextView textView : getTextViews()) {
			textView.setGravity(gravity);
		}
	}

	private List<TextView> getTextViews() {
		List<TextView> textViews = new ArrayList<TextView>();
		for (int i = 0; i < mItemsContainer.getChildCount(); i++) {
			View child = mItemsContainer.getChildAt(i);
			if (child instanceof TextView) {
				textViews.add((TextView) child);
			}
		}
		return textViews;
	}
}
