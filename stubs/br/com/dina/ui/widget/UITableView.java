/*
 * Stand-in for UITableView of the outside Android library "UITableView" (package br.com.dina.ui),
 * which is not available to this build: a small working table that shows its rows in a framed
 * box, separated by lines, and reports clicks on clickable rows to its ClickListener. Its rows
 * are built in code.
 */
package br.com.dina.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;

import java.util.ArrayList;
import java.util.List;

public class UITableView extends LinearLayout {

	/**
	 * onClick(int) is called for rows added with addBasicItem, onClick(int, Object) with the extra
	 * content of rows added with addViewItem; index is the row's position in the table.
	 */
	public interface ClickListener {
		void onClick(int index);

		void onClick(int index, Object extraContent);
	}

	private static final int COLOR_BACKGROUND = Color.WHITE;
	private static final int COLOR_LINE = 0xFFCCCCCC;
	private static final int COLOR_PRESSED = 0xFFDDDDDD;

	private final List<ViewItem> mItems = new ArrayList<ViewItem>();

	private ClickListener mClickListener = null;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		if (getBackground() == null) {
			GradientDrawable frame = new GradientDrawable();
			frame.setColor(COLOR_BACKGROUND);
			frame.setStroke(dp(1), COLOR_LINE);
			frame.setCornerRadius(dp(8));
			setBackgroundDrawable(frame);
			setPadding(dp(1), dp(1), dp(1), dp(1));
		}
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	public void addViewItem(ViewItem item) {
		mItems.add(item);
	}

	public void addBasicItem(String title, String summary) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(VERTICAL);
		layout.setPadding(dp(10), dp(8), dp(10), dp(8));
		TextView titleView = new TextView(getContext());
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setTextColor(Color.BLACK);
		layout.addView(titleView);
		TextView summaryView = new TextView(getContext());
		summaryView.setText(summary);
		summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		summaryView.setTextColor(Color.DKGRAY);
		layout.addView(summaryView);
		mItems.add(new BasicItem(layout));
	}

	/**
	 * Shows the rows added so far; call it again after adding more.
	 */
	public void commit() {
		removeAllViews();
		for (int i = 0; i < mItems.size(); i++) {
			if (i > 0) {
				View line = new View(getContext());
				line.setBackgroundColor(COLOR_LINE);
				addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, dp(1)));
			}
			addView(createRow(i), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private View createRow(final int index) {
		final ViewItem item = mItems.get(index);
		View view = item.getView();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		FrameLayout row = new FrameLayout(getContext());
		row.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		if (item.isClickable()) {
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(COLOR_PRESSED));
			row.setBackgroundDrawable(background);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener == null) {
						return;
					}
					if (item instanceof BasicItem) {
						mClickListener.onClick(index);
					} else {
						mClickListener.onClick(index, item.getExtraContent());
					}
				}
			});
		}
		return row;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private static class BasicItem extends ViewItem {
		BasicItem(View view) {
			super(view);
		}
	}
}
