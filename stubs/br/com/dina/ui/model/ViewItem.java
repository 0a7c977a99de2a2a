/*
 * Stand-in for ViewItem of the outside Android library "UITableView" (package br.com.dina.ui),
 * which is not available to this build: one row of a UITableView made of any view, with the
 * object a click on it reports.
 */
package br.com.dina.ui.model;

import android.view.View;

public class ViewItem {

	private final View mView;

	private Object mExtraContent = null;

	private boolean mClickable = true;

	public ViewItem(View view) {
		mView = view;
	}

	public View getView() {
		return mView;
	}

	public Object getExtraContent() {
		return mExtraContent;
	}

	public void setExtraContent(Object extraContent) {
		mExtraContent = extraContent;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}
}
