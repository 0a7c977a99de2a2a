/*
 * Turns a selected search hit into navigation. Each callback copies the hit's identifying fields
 * into a bundle and asks the hosting activity, cast to TabNavigation, to select a fixed navigation
 * item with that bundle. First-aid hits go to item 3, pedometer hits to item 0 and ABC hits to
 * item 2. The first two wrap their fields in a serializable arguments object under
 * "searcharguments", while ABC hits pass two plain extras.
 */
package de.belvonia.ersteschritte.search;

import android.app.Activity;
import android.os.Bundle;

import de.belvonia.ersteschritte.TabNavigation;
import de.belvonia.ersteschritte.database.Content03;
import de.belvonia.ersteschritte.database.Vw_firstaidsearch;
import de.belvonia.ersteschritte.database.Vw_pedometersearch;
import de.belvonia.ersteschritte.firstaider.FirstAiderArguments;
import de.belvonia.ersteschritte.pedometer.PedometerArguments;
import de.belvonia.ersteschritte.util.EventHandler;

public class SearchEventHandler extends EventHandler implements SearchMainFragment.OnResultSelectedListener {
	public SearchEventHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void onFirstAidResultSelected(int tabIndex, Vw_firstaidsearch content) {
		// Page and parent ids of all three levels E1 to E3 are copied pairwise from the search
		// view row.
		FirstAiderArguments arguments = new FirstAiderArguments();
		arguments.setE1_pageId(content.getE1_pageid());
		arguments.setE1_parentId(content.getE1_parentid());
		arguments.setE2_pageId(content.getE2_pageid());
		arguments.setE2_parentId(content.getE2_parentid());
		arguments.setE3_pageId(content.getE3_pageid());
		arguments.setE3_parentId(content.getE3_parentid());
		Bundle args = new Bundle();
		args.putSerializable("searcharguments", arguments);
		((TabNavigation)_activity).setSelectedNavigationItem(3, args);
	}

	@Override
	public void onPedometerResultSelected(int tabIndex, Vw_pedometersearch content) {
		PedometerArguments arguments = new PedometerArguments();
		arguments.set_id(content.getId());
		arguments.setStep(content.getStep());
		arguments.setTopicid(content.getTopicid());
		arguments.setTopictitle(content.getTopictitle());
		arguments.setContentid(content.getContentid());
		arguments.setTopicicon(content.getTopicicon());
		Bundle args = new Bundle();
		args.putSerializable("searcharguments", arguments);
		((TabNavigation) _activity).setSelectedNavigationItem(0, args);
	}

	@Override
	public void onABCResultSelected(int tabIndex, Content03 content) {
		Bundle extras = new Bundle();
		// Only the first character of the headline is kept, upper-cased: a headline "zecken" gives
		// "Z". An empty headline makes substring throw.
		extras.putString("currentLetter", content.getHeadline().substring(0, 1).toUpperCase());
		extras.putLong("currentLetterContentId", content.getId());
		((TabNavigation) _activity).setSelectedNavigationItem(2, extras);
	}
}
