/*
 * Runs a text search over three content sources and shows the hits as grouped, clickable lists.
 * The search string comes from saved instance state, or else from the state stored through
 * StateHelper under "search". It is written back on save, on detach and on each result click.
 * Enter in the text field or the search button posts mUpdateResults, which calls initContentList;
 * that clears the result layout, queries DBSearch for pedometer, ABC and first-aid hits, and
 * appends a titled section and a table for each non-empty list. A click on a row hands the row's
 * attached entity to a SearchEventHandler created in onAttach, which picks the target by the
 * entity's class.
 */
package de.belvonia.ersteschritte.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.actionbarsherlock.app.SherlockFragment;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.database.Content03;
import de.belvonia.ersteschritte.database.Vw_firstaidsearch;
import de.belvonia.ersteschritte.database.Vw_pedometersearch;
import de.belvonia.ersteschritte.helper.StateHelper;
import de.belvonia.ersteschritte.search.database.DBSearch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment mit Sucheingabe und Ergebnislisten aus Schrittzähler, ABC und Erster Hilfe.
 */
public class SearchMainFragment extends SherlockFragment {
	/**
	 * Created in onAttach as a SearchEventHandler for the host activity; receives the clicks from
	 * every result table.
	 */
	private OnResultSelectedListener mListener;
	/**
	 * Root view inflated in onCreateView; initSearchInput and prepareResultList look up their
	 * child views in it, so both need onCreateView to have run first.
	 */
	private LinearLayout detailView = null;
	private TextView mSearchTextView = null;
	private LayoutInflater mInflater = null;
	/**
	 * Reruns the search with the text field's current content; it is only posted to mHandler,
	 * never called directly.
	 */
	private final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			initContentList(detailView, mSearchTextView.getText().toString());
		}
	};
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructed it; the
	 * result views are built inside the posted runnable on that thread.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Each callback gets the tab index chosen by ResultItemClickListener and the entity that was
	 * attached to the clicked row.
	 */
	public interface OnResultSelectedListener {
		public void onPedometerResultSelected(int tabIndex, Vw_pedometersearch content);
		public void onABCResultSelected(int tabIndex, Content03 content);
		public void onFirstAidResultSelected(int tabIndex, Vw_firstaidsearch content);
	}

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// Without a containing frame the view hierarchy would never be displayed.
			return null;
		} else {
			mInflater = inflater;
			detailView = (LinearLayout) inflater.inflate(R.layout.search_main, container, false);
			// Saved instance state wins over the persisted state; if neither holds a string the
			// field starts empty and no search runs.
			String savedCurrentSearchString = null;
			if (savedInstanceState != null) {
				savedCurrentSearchString = savedInstanceState.getString("currentSearchString");
			} else {
				final HashMap<String, String> states = StateHelper.loadCurrentState(getSherlockActivity(), "search");
				if (states != null && states.size() > 0) {
					savedCurrentSearchString = states.get("currentSearchString");
				}
			}
			// initSearchInput must come first because it assigns mSearchTextView, which the next
			// line reads; a restored string therefore reruns its search at once.
			initSearchInput(savedCurrentSearchString);
			initContentList(detailView, mSearchTextView.getText().toString());
			return detailView;
		 }
	}

	/** {@inheritDoc} */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreateView when the fragment is recreated.
		outState.putString("currentSearchString", mSearchTextView.getText().toString());
	}	
	
	/** {@inheritDoc} */
	@Override
	public void onDetach() {
		// Persists the current text so a new fragment without instance state can restore it
		// through StateHelper.
		final HashMap<String, String> states = new HashMap<String, String>();
		states.put("currentSearchString", mSearchTextView.getText().toString());
		StateHelper.saveCurrentState(getSherlockActivity(), "search", states);
		super.onDetach();
	}

	/** 
	 * Einrichten der Such-Eingabe
	 * @param searchString Aktuelles Suchstring
	 */
	private void initSearchInput(String searchString) {
		mSearchTextView = (TextView) detailView.findViewById(R.id.searchtext);
		mSearchTextView.setText(searchString);
		mSearchTextView.setOnKeyListener(new View.OnKeyListener() {  
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {  
		    	// Enter starts the same search as the button, but does not hide the keyboard; the
		    	// listener returns false in every case, so the key still reaches the field's own
		    	// handling.
		    	if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// The thread does no search work itself: it only posts mUpdateResults, so
					// initContentList runs on the handler's thread.
					Thread t = new Thread() {
						@Override
						public void run() {
							mHandler.post(mUpdateResults);
						}
					};
					t.start();
		    	}
		    	return false;  
		    }  
		});
		Button searchButton = (Button) detailView.findViewById(R.id.searchbutton);
        searchButton.setOnClickListener(new View.OnClickListener() {  
        	@Override
        	public void onClick(View v) {  
        		// Hides the soft keyboard tied to the text field's window before the search is
        		// posted.
        		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
        			    Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(mSearchTextView.getWindowToken(), 0);
				Thread t = new Thread() {
					@Override
					public void run() {
						mHandler.post(mUpdateResults);
					}
				};
				t.start();
        	}  
		});
	}

	/**
	 * Anzeigeliste für Ergebnisse initialisieren
	 * @param parentLayout
	 * @param searchString Suchstring
	 */
	private void initContentList(LinearLayout parentLayout, String searchString) {
		int totalResultCount = 0;
		// Null or empty input leaves the previous results in place, since the result layout is
		// only cleared inside this branch.
		if (searchString != null && !searchString.equals("")) {
			// Each query uses a new DBSearch and the application's DAO session; all three run
			// before the result layout is cleared.
			List<Vw_pedometersearch> contentListPedometer = (new DBSearch()).loadPedometerbySearchText(((ErsteSchritteApp) getActivity().getApplication()).getDaoSession(), searchString);
			List<Content03> contentListABC = (new DBSearch()).loadAbcbySearchText(((ErsteSchritteApp) getActivity().getApplication()).getDaoSession(), searchString);
			List<Vw_firstaidsearch> contentListFirstAid = (new DBSearch()).loadFirstaidBySearchText(((ErsteSchritteApp) getActivity().getApplication()).getDaoSession(), searchString);
			LinearLayout result_layout = prepareResultList(detailView);
			// Sections appear in fixed order: pedometer, ABC, first aid. Each count is the full
			// list size, skipped rows included, so the nothing-found section shows only when all
			// three queries return no rows.
			totalResultCount += initPedometerResultList(contentListPedometer, result_layout, searchString);
			totalResultCount += initABCResultList(contentListABC, result_layout, searchString);
			totalResultCount += initFirstAidResultList(contentListFirstAid, result_layout, searchString);
			if (totalResultCount == 0) {
				result_layout.addView(getSection(getResources().getString(R.string.search_notingfound)));
			}
		}
	}
	
	/**
	 * Entferne Inhalt der Ergebnisliste
	 * @param parentLayout
	 * @return Referenz auf LinearLayout, das die Ergebnisse beinhaltet
	 */
	private LinearLayout prepareResultList(LinearLayout parentLayout) {
		LinearLayout result_layout = (LinearLayout) parentLayout.findViewById(R.id.result_layout);
		// Removes the sections and tables of the previous search.
		result_layout.removeAllViews();
		return result_layout;
	}

	/**
	 * Ergebnisliste des Schrittzählers initialisieren
	 * @param contentList
	 * @param result_layout
	 * @param searchString
	 * @return Anzahl der Treffer
	 */
	private int initPedometerResultList(List<Vw_pedometersearch> contentList, LinearLayout result_layout, String searchString) {
		// The template is inflated without a parent, then its list layout and table are detached
		// in turn, because a view that still has a parent cannot be added to result_layout.
		RelativeLayout view = (RelativeLayout)mInflater.inflate(R.layout.search_content_fragment, null);
		LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.search_listLayout);
		view.removeView(listLayout);
		
		UITableView tableView = (UITableView) listLayout.findViewById(R.id.search_content_list);
		listLayout.removeView(tableView);

		// A new listener per table; all of them dispatch on the attached entity's class, not on
		// which table was clicked.
		ResultItemClickListener listener = new ResultItemClickListener();
		tableView.setClickListener(listener); 
		
		// A null or empty list adds no section and no table and counts zero.
		if (contentList != null && contentList.size() > 0) {
			// Section
			result_layout.addView(getSection(getResources().getText(R.string.search_startSection).toString()
					+ " " + getResources().getText(R.string.label_tab_pedometer).toString()));
			// Content
			ViewItem resultRow;
			Vw_pedometersearch content;
			Iterator<Vw_pedometersearch> iter = contentList.iterator();
			while (iter.hasNext()) {
				content = iter.next();
				// Rows are filtered on the text but labelled with the headline, cut to at most 100
				// characters: a 250-character headline shows its first 100, a 40-character one
				// shows whole.
				if (content.getText() != null && !content.getText().equals("")) {
					resultRow = buildResultRow(content.getHeadline().substring(0, content.getHeadline().length() >= 100 ? 100 : content.getHeadline().length()));
					// The entity rides on the row and comes back in
					// ResultItemClickListener.onClick(int, Object).
					resultRow.setExtraContent(content);
					tableView.addViewItem(resultRow);
				}
			}
			tableView.commit();
			result_layout.addView(tableView);
			return contentList.size();			
		} else {
			return 0;
		}
	}

	/**
	 * Ergebnisliste des ABC initialisieren
	 * @param contentList
	 * @param result_layout
	 * @param searchString
	 * @return Anzahl der Treffer
	 */
	private int initABCResultList(List<Content03> contentList, LinearLayout result_layout, String searchString) {
		RelativeLayout view = (RelativeLayout)mInflater.inflate(R.layout.search_content_fragment, null);
		LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.search_listLayout);
		view.removeView(listLayout);
		
		UITableView tableView = (UITableView) listLayout.findViewById(R.id.search_content_list);
		listLayout.removeView(tableView);

		ResultItemClickListener listener = new ResultItemClickListener();
		tableView.setClickListener(listener); 

		if (contentList != null && contentList.size() > 0) {
			// Section
			result_layout.addView(getSection(getResources().getText(R.string.search_startSection).toString()
					+ " " + getResources().getText(R.string.label_tab_abc).toString()));
			// Content
			ViewItem resultRow;
			Content03 content;
			Iterator<Content03> iter = contentList.iterator();
			while (iter.hasNext()) {
				content = iter.next();
				if (content.getText() != null && !content.getText().equals("")) {
					// ABC rows use the text itself as label, cut to at most 100 characters.
					resultRow = buildResultRow(content.getText().substring(0, content.getText().length() >= 100 ? 100 : content.getText().length()));
					resultRow.setExtraContent(content);
					tableView.addViewItem(resultRow);				
				}
			}
			tableView.commit();
			result_layout.addView(tableView);
			return contentList.size();
		} else {
			return 0;
		}
	}

	/**
	 * Ergebnisliste der Ersten Hilfe initialisieren
	 * @param contentList
	 * @param result_layout
	 * @param searchString
	 * @return Anzahl der Treffer
	 */
	private int initFirstAidResultList(List<Vw_firstaidsearch> contentList, LinearLayout result_layout, String searchString) {
		RelativeLayout view = (RelativeLayout)mInflater.inflate(R.layout.search_content_fragment, null);
		LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.search_listLayout);
		view.removeView(listLayout);
		
		UITableView tableView = (UITableView) listLayout.findViewById(R.id.search_content_list);
		listLayout.removeView(tableView);

		ResultItemClickListener listener = new ResultItemClickListener();
		tableView.setClickListener(listener); 

		if (contentList != null && contentList.size() > 0) {
			// Section
			result_layout.addView(getSection(getResources().getText(R.string.search_startSection).toString()
					+ " " + getResources().getText(R.string.label_tab_firstaid).toString()));
			// Content
			ViewItem resultRow;
			Vw_firstaidsearch content;
			Iterator<Vw_firstaidsearch> iter = contentList.iterator();
			while (iter.hasNext()) {
				content = iter.next();
				// The first-level text is preferred; an empty one falls back to the first-level
				// headline, and a row with neither is not shown but is still counted.
				if (content.getE1_text() != null && !content.getE1_text().equals("")) {
					resultRow = buildResultRow(content.getE1_text().substring(0, content.getE1_text().length() >= 100 ? 100 : content.getE1_text().length()));
					resultRow.setExtraContent(content);
					tableView.addViewItem(resultRow);				
				} else if (content.getE1_headline() != null && !content.getE1_headline().equals("")) {
					resultRow = buildResultRow(content.getE1_headline().substring(0, content.getE1_headline().length() >= 100 ? 100 : content.getE1_headline().length()));
					resultRow.setExtraContent(content);
					tableView.addViewItem(resultRow);
				}
			}
			tableView.commit();
			result_layout.addView(tableView);
			return contentList.size();			
		} else {
			return 0;
		}
	}
	
	/**
	 * Erzeugt einen Abschnitt mit einem Text (Titel)
	 * @param txt
	 * @return View
	 */
	private View getSection(String txt) {
		// Reuses the section layout of the first-aid screen; detaching sectionLayout from its
		// inflated parent lets it be added to result_layout.
		RelativeLayout view = (RelativeLayout)mInflater.inflate(R.layout.firstaider_content_fragment, null);
		LinearLayout sectionLayout = (LinearLayout) view.findViewById(R.id.firstaid_sectionLayout);
		view.removeView(sectionLayout);
		TextView sectionText = (TextView) sectionLayout.findViewById(R.id.firstaid_sectionText);
		sectionText.setText(txt);
		return sectionLayout;
	}
	
	/**
	 * Ergebniszeile erzeugen
	 * @param text
	 * @return Instanz von ViewItem, welches eine Ergebniszeile beinhaltet
	 */
	private ViewItem buildResultRow(String text) {
		// The row layout's root is a TextView; it is wrapped in a ViewItem for the table.
		TextView resultView = (TextView)mInflater.inflate(R.layout.search_resultrow, null);
		resultView.setText(text);
		return new ViewItem(resultView);
	}
	
	@Override
    public void onAttach(Activity activity) {	   
		super.onAttach(activity);
        try {
            // The handler is built around the host activity; its callbacks cast that activity to
            // TabNavigation when a result is clicked.
            mListener = new SearchEventHandler(activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnResultSelectedListener");
        }
    }

	private class ResultItemClickListener implements UITableView.ClickListener {
		public ResultItemClickListener() {
		}

		@Override
		public void onClick(int index) {
		}

		@Override
		public void onClick(int index, Object obj) {
			if (obj != null) {
				// Exact class comparison: an instance of a subclass would match none of the three
				// branches.
				if (obj.getClass() == Vw_pedometersearch.class) {
					// The indices 0, 2 and 3 match the navigation items SearchEventHandler selects
					// for each kind.
					mListener.onPedometerResultSelected(0, (Vw_pedometersearch) obj);
				}
				if (obj.getClass() == Content03.class) {
					mListener.onABCResultSelected(2, (Content03) obj);
				}
				if (obj.getClass() == Vw_firstaidsearch.class) {
					mListener.onFirstAidResultSelected(3, (Vw_firstaidsearch) obj);
				}
				// The search text is saved after dispatch, so the same search is restored when the
				// view is created again without instance state.
				final HashMap<String, String> states = new HashMap<String, String>();
				states.put("currentSearchString", mSearchTextView.getText().toString());
				StateHelper.saveCurrentState(getSherlockActivity(), "search", states);
			}
		}
	}
}
