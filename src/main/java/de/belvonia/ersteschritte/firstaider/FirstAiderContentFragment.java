/*
 * Builds one page of first-aid content from database rows chosen by the pageId and parentId
 * arguments, and lets the user drill down, call numbers or open links from it. onCreateView fills
 * a header and hands a list of Tables04 rows to initContent, which groups neighbouring rows by
 * headline into a section title followed by a table. getSectionList renders each row as an
 * editable note, an image, a plain label or a clickable link. Taps go through CustomClickListener,
 * which pushes a new instance of this fragment, places a call or opens showWebsite, always via the
 * listener created in onAttach.
 */
package de.belvonia.ersteschritte.firstaider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.synotro.widget.GroupedTextView;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.database.Firstaid_header;
import de.belvonia.ersteschritte.database.Tables04;
import de.belvonia.ersteschritte.firstaider.database.DBErsteSchritteDb;
import de.belvonia.ersteschritte.helper.CallANumberHelper;
import de.belvonia.ersteschritte.helper.WebviewFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FirstAiderContentFragment extends SherlockFragment {
	/**
	 * Name of the shared preferences file in which edit rows keep their text, one entry per row,
	 * keyed by the row's headline.
	 */
	public static final String PREFS_NAME = "ErsteSchrittePrefs";
	/**
	 * Menu.NONE is 0, so the emergency-call item uses id 0, and onOptionsItemSelected matches on
	 * the same constant.
	 */
	private static final int MENUITEM_EMERGENCYCALL = Menu.NONE;

	/**
	 * Set in onAttach; the click listener and the link dialog hand every new fragment to it
	 * instead of touching the activity directly.
	 */
	private FirstAiderMainFragment.OnTopicSelectedListener mListener;
	private ScrollView firstaidcontent_scrollView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RelativeLayout contentLayout = null;

		// With no container the fragment is not being placed in a layout, so no view is built at
		// all.
		if (container == null) {
			return null;
		}

		// Arguments are required: getArguments is used without a check, and a missing pageId or
		// parentId key reads as 0 through Bundle.getLong.
		Bundle extras = getArguments();

		contentLayout = (RelativeLayout) inflater.inflate(
				R.layout.firstaider_content, container, false);

		LinearLayout detailView = (LinearLayout) contentLayout
				.findViewById(R.id.contentliste);
		this.firstaidcontent_scrollView = (ScrollView) contentLayout
				.findViewById(R.id.firstaidcontent_scrollView);

		// The header view already lives in contentliste, so initHeaderView only fills or hides it,
		// and initContent then appends sections below it, both querying with the same ids.
		initHeaderView(detailView, extras.getLong("pageId"),
				extras.getLong("parentId"));
		initContent(detailView, extras.getLong("pageId"),
				extras.getLong("parentId"));

		// FirstAid Gifte
		if (extras.getLong("pageId") == 5
				&& (extras.getLong("parentId") == 53 || extras
						.getLong("parentId") == 55)) {
			// Only page 5 with parent 53 or 55 gets a call button, appended after all content:
			// parent 53 gets the emergency-call text and number, parent 55 the poison-call ones.
			if (extras.getLong("parentId") == 53) {
				this.initGiftnotruftaste(detailView,
						R.string.text_emergency_call,
						R.string.text_emergency_call_number);
			} else {
				this.initGiftnotruftaste(detailView,
						R.string.text_poison_call,
						R.string.text_poison_call_number);
			}
		}

		return contentLayout;
	}

	/**
	 * Adds a single emergency-call item; SHOW_AS_ACTION_IF_ROOM shows its icon in the action bar
	 * when space allows and moves it to the overflow menu otherwise.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// set menu options (including unused title)
		menu.add(Menu.NONE, MENUITEM_EMERGENCYCALL, Menu.NONE,
				R.string.menu_emergencycall)
				.setIcon(R.drawable.btn_notruf)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case MENUITEM_EMERGENCYCALL:
			// Calls the emergency number from resources with the question string, and returning
			// true marks the item as handled.
			new CallANumberHelper().call(getActivity(),
					R.string.text_emergency_call_number,
					R.string.question_emergencycall);
			ret = true;
			break;
		default:
			// Any other id is left to the superclass, which decides whether it was handled.
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private void initHeaderView(LinearLayout parentLayout, Long pageId,
			Long parentId) {
		GroupedTextView infotextView = (GroupedTextView) parentLayout
				.findViewById(R.id.firstaid_content_header);

		// Looks up one header row for this page and parent through the application's DAO session;
		// the activity's application must be an ErsteSchritteApp or the cast fails.
		Firstaid_header firstaid_header = new DBErsteSchritteDb()
				.loadFirstaid_header(
						((ErsteSchritteApp) this.getActivity()
								.getApplication()).getDaoSession(), pageId,
						parentId);

		// A row whose header text is null counts the same as no row, so both cases fall through to
		// hiding the view.
		if (firstaid_header != null && firstaid_header.getHeader() != null) {
			infotextView.addPlainTextView(firstaid_header.getHeader());

			infotextView
					.setBackgroundColor(getResources().getColor(
							R.color.color_firstaid_header_background));
			infotextView.setBorderColor(getResources().getColor(
					R.color.color_firstaid_header_border));
			infotextView.setTextColor(getResources().getColor(
					R.color.color_firstaid_infotxt));
		} else {
			// Ganze Headerview eintfernen, wenn kein Inhalt
			infotextView.setVisibility(View.GONE);
		}
	}

	private void initContent(LinearLayout parentLayout, Long pageId,
			Long parentId) {
		// The grouping below depends on the order loadTables04 returns rows in, since only
		// neighbouring rows with the same headline share a section.
		List<Tables04> contentList = new DBErsteSchritteDb().loadTables04(
				((ErsteSchritteApp) this.getActivity().getApplication())
						.getDaoSession(), pageId, parentId);

		// Rows collected for the section being built; flushed into a table each time a new section
		// starts and once more after the loop.
		List<Tables04> contentSectionListList = new ArrayList<Tables04>();
		Iterator<Tables04> iter = contentList.iterator();
		int counter = 0;
		String currentHeadline = null;

		while (iter.hasNext()) {
			Tables04 content = iter.next();

			// wichtig fuer spaeteres zusammenfassem
			if (content.getHeadline() == null) {
				content.setHeadline("");
			}

			// The first row only opens the first section; nothing is flushed yet because nothing
			// has been collected.
			if (counter == 0) {
				currentHeadline = content.getHeadline();
				if (!currentHeadline.equals("")) {
					parentLayout.addView(getSection(currentHeadline));
				}
			} else if (!content.getHeadline().equals(currentHeadline)
					&& (content.getImage() == null || content.getImage()
							.length() == 0)) {
				// A new section starts only when the headline changes on a row without an image,
				// so image rows stay in the current table even under another headline. Example:
				// headlines A, A, B with image, C give header A, one table of three rows, then
				// header C and a table holding the C row.
				parentLayout.addView(getSectionList(contentSectionListList));
				// Clearing is possible here because getSectionList has already turned every
				// collected row into a view item.
				contentSectionListList.clear();

				currentHeadline = content.getHeadline();

				// An empty headline gives a table with no title above it, so rows whose headline
				// was null are listed without a section header.
				if (!currentHeadline.equals("")) {
					parentLayout.addView(getSection(currentHeadline));
				}
			}

			contentSectionListList.add(content);

			counter++;
		}

		// Flushes the last section; with no rows at all this still adds a table built from an
		// empty list.
		parentLayout.addView(getSectionList(contentSectionListList));
	}

	private View getSection(String txt) {
		// Inflates the shared fragment layout only to take the section block out of it; removeView
		// detaches the block so it can be added to another parent, which Android refuses for a
		// view that already has one.
		RelativeLayout view = (RelativeLayout) ((LayoutInflater) this
				.getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.firstaider_content_fragment, null);

		LinearLayout sectionLayout = (LinearLayout) view
				.findViewById(R.id.firstaid_sectionLayout);
		view.removeView(sectionLayout);

		TextView sectionText = (TextView) sectionLayout
				.findViewById(R.id.firstaid_sectionText);
		sectionText.setText(txt);

		return sectionLayout;
	}

	private View getSectionList(List<Tables04> contentSectionListList) {
		UITableView tableView = null;

		if (contentSectionListList != null) {

			// Inflate main layout
			RelativeLayout fragmentLayout = (RelativeLayout) ((LayoutInflater) this
					.getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.firstaider_content_fragment, null);

			// Inflate LinearLayout
			LinearLayout listLayout = (LinearLayout) fragmentLayout
					.findViewById(R.id.firstaid_listLayout);
			// The list block and then the table are detached from their inflated parents for the
			// same one-parent rule, and every row of the table reports taps to one
			// CustomClickListener.
			fragmentLayout.removeView(listLayout);

			// Inflate UITableView
			tableView = (UITableView) listLayout
					.findViewById(R.id.firstaid_content_list);
			listLayout.removeView(tableView);
			CustomClickListener listener = new CustomClickListener();
			tableView.setClickListener(listener);

			Iterator<Tables04> iter = contentSectionListList.iterator();

			while (iter.hasNext()) {
				Tables04 content = iter.next();

				// Row type follows from which fields are set: a non-null link makes a clickable
				// text row; otherwise no text and no image make an edit row, an image alone makes
				// an image row, and text makes a label that is clickable only when linkaction is
				// non-empty.
				if (content.getLink() == null) {
					if (content.getText() == null
							|| content.getText().equals("")) {
						// The image name is lower-cased and its last four characters dropped, so
						// Wunde.PNG (9 characters) becomes substring 0 to 5, wunde, the drawable
						// name buildImageRow looks up.
						if (content.getImage() == null
								|| content.getImage().equals("")) {

							// USERDATAROW
							// Daten zur persoenlichen Verwendung
							SharedPreferences settings = this.getActivity()
									.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
							// The note is read under the row's headline, with an empty string when
							// nothing is stored yet, so two edit rows with the same headline share
							// one value.
							String editstring = settings.getString(
									content.getHeadline(), "");
							tableView.addViewItem(buildEditRow(settings,
									content.getHeadline(), editstring));
						} else {
							// IMAGEROW
							// Image, Label ist null
							tableView.addViewItem(buildImageRow(content.getImage()
									.toLowerCase()
									.substring(
											0,
											content.getImage().length() - 4)));
						}
					} else {
						// Normal-Tabelle
						if (content.getLinkaction() == null
								|| content.getLinkaction().equals("")) {

							// Label ohne Action
							tableView.addViewItem(buildTextRow(content,
									content.getText(), false));
						} else {
							// LABELLINKROW
							// Label mit Link
							tableView.addViewItem(buildTextRow(content,
									content.getText(), true));
						}
					}
				} else {
					// WEBLINK
					// Verlinkung auf Weblink mit Beschreibung
					tableView.addViewItem(buildTextRow(content, content.getText(),
							true));
				}
			}

			tableView.commit();
		}

		// initContent always passes a list, so a null table is returned only for a null list.
		return tableView;
	}

	/**
	 * Returns the list block with its table still attached, filled with three fixed example rows
	 * whose summaries end in txt.
	 */
	private View getListe(String txt) {
		RelativeLayout view = (RelativeLayout) ((LayoutInflater) this
				.getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.firstaider_content_fragment, null);

		LinearLayout listLayout = (LinearLayout) view
				.findViewById(R.id.firstaid_listLayout);
		view.removeView(listLayout);

		UITableView tableView = (UITableView) listLayout
				.findViewById(R.id.firstaid_content_list);
		tableView.addBasicItem("Example 1", "Summary text 1" + txt);
		tableView.addBasicItem("Example 2", "Summary text 2" + txt);
		tableView.addBasicItem("Example 3", "Summary text 3" + txt);

		tableView.commit();

		return listLayout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The handler wraps the hosting activity; any ClassCastException from building it is
			// rethrown with the activity's name in the message.
			mListener = new FirstAiderEventHandler(activity);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnClickListener");
		}
	}

	/**
	 * Receives taps from every table built by getSectionList; the object passed is the Tables04
	 * row that buildTextRow stored through setExtraContent.
	 */
	private class CustomClickListener implements UITableView.ClickListener {

		@Override
		public void onClick(int index, Object content) {
			if (content != null) {
				// Only linkaction is read here, not link, so a weblink row with an empty
				// linkaction also opens a sub-list.
				String linkaction = ((Tables04) content).getLinkaction();

				// A null or empty linkaction opens a sub-list: the new fragment gets the row's
				// page id and uses the row's own id as its parent id.
				if ((linkaction == null) || linkaction.equals("")) {
					// Liste

					SherlockFragment f = new FirstAiderContentFragment();

					Bundle args = new Bundle();
					args.putLong("pageId", ((Tables04) content).getPageid()
							.intValue());
					args.putLong("parentId", ((Tables04) content).getId());
					f.setArguments(args);

					mListener.onTopicSelected(f);
				} else {
					if (linkaction.startsWith("tel")) {
						// A tel action is split on semicolons, first part as the number and second
						// as the question, so it needs at least one semicolon; for tel:X;Q the
						// number is tel:X and the question Q.
						String phoneNumber = linkaction.split(";")[0];
						String question = linkaction.split(";")[1];

						new CallANumberHelper().call(getActivity(),
								phoneNumber, question);
					} else if (linkaction.startsWith("http")) {
						// Actions starting with http, including https, go to the link dialog; any
						// other prefix does nothing.
						showWebsite(linkaction);
					}
				}
				;
			}
		}

		@Override
		public void onClick(int index) {
		}

	}

	private ViewItem buildImageRow(String imagename) {
		ImageView imageView = (ImageView) ((LayoutInflater) this.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.firstaid_imagerow, null);
		// getIdentifier resolves the name to a drawable id in the app's package at run time,
		// returning 0 when no drawable matches.
		imageView.setImageResource(getResources().getIdentifier(imagename,
				"drawable", "de.belvonia.ersteschritte"));
		return new ViewItem(imageView);
	}

	private ViewItem buildTextRow(Object extraContent, String text,
			boolean isClickable) {
		RelativeLayout layout = (RelativeLayout) ((LayoutInflater) this
				.getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.firstaid_textrow, null);
		TextView textView = (TextView) layout.findViewById(R.id.TextView);
		textView.setText(text);
		ViewItem textRowViewItem = new ViewItem(layout);
		// The Tables04 row is attached as extra content so CustomClickListener can read its link
		// action and ids on a tap.
		textRowViewItem.setClickable(isClickable);
		textRowViewItem.setExtraContent(extraContent);

		// add Chevron for clickable Lists
		if (isClickable) {
			// Only clickable rows show the chevron.
			layout.findViewById(R.id.chevron).setVisibility(View.VISIBLE);
		}

		return textRowViewItem;
	}

	private ViewItem buildEditRow(SharedPreferences settings, String key,
			String value) {
		LinearLayout editLayout = (LinearLayout) ((LayoutInflater) this
				.getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.firstaid_editrow, null);

		EditText editTextView = (EditText) editLayout
				.findViewById(R.id.edittext_id);
		// The EditText is detached and used alone as the row, for the same one-parent rule as the
		// other rows.
		editLayout.removeView(editTextView);

		editTextView.setText(value);

		editTextView.addTextChangedListener(new EditTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change writes the full current text under the row's key and commits
				// synchronously, so the note survives leaving the page without a separate save
				// step.
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(key, editTextView.getText().toString());
				editor.commit();
				super.onTextChanged(s, start, before, count);
			}
		});

		editTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false leaves the editor action to the default handling.
				return false;
			}
		});

		editTextView
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						Log.d("tet", "tes");

					}
				});

		editTextView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Not consuming the touch lets the EditText take focus and place the cursor as
				// usual.
				return false;
			}
		});

		return new ViewItem(editTextView);
	}

	/**
	 * No-op TextWatcher, so buildEditRow needs to override only onTextChanged.
	 */
	class EditTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

	}

	private void showWebsite(String url) {
		// The choice is found by comparing the chosen label with the three labels, so the options
		// need distinct texts; with equal texts the earlier branch wins.
		final String[] items = new String[] {
				getString(R.string.text_weblink_inapp),
				getString(R.string.text_weblink_inbrowser),
				getString(R.string.text_weblink_clipboard) };
		final Activity myActivity = this.getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle(R.string.text_weblink_intent);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				if (items[item].equals(items[0])) {
					// in App
					SherlockFragment webview = new WebviewFragment();
					Bundle args = new Bundle();
					// The URL goes to WebviewFragment under the url key, and that fragment
					// replaces the current page through the listener.
					args.putString("url", url);
					webview.setArguments(args);
					mListener.onTopicSelected(webview);
				} else if (items[item].equals(items[1])) {
					// in Browser
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					// Opens the URL in whatever app handles ACTION_VIEW for it.
					startActivity(intent);
				} else if (items[item].equals(items[2])) {
					// in Clipboard
					Toast.makeText(myActivity, items[item],
							Toast.LENGTH_SHORT).show();
					// The chosen label is shown as a toast before the URL is put on the clipboard
					// as plain text.
					ClipboardManager clipboard = (ClipboardManager) myActivity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(url);
				}

			}
		});
		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Resolves both string resources and delegates to the String overload, which appends the
	 * button as the last child of the content layout.
	 */
	private void initGiftnotruftaste(LinearLayout parentLayout, int textResource,
			int numberResource) {
		String text = getString(textResource);
		String number = getString(numberResource);
		this.initGiftnotruftaste(parentLayout, text, number);
	}

	private void initGiftnotruftaste(LinearLayout parentLayout, String text,
			final String number) {
		parentLayout.addView(this.getGiftnotruftaste(parentLayout, text,
				number));
	}

	private View getGiftnotruftaste(LinearLayout parentLayout, String text,
			final String number) {
		GroupedTextView phoneCallView = (GroupedTextView) ((LayoutInflater) this
				.getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.firstaid_phonecall_btn, null);
		phoneCallView.addPlainTextView(text);
		phoneCallView.setBackgroundColor(getResources().getColor(
				R.color.color_firstaid_phonecallbtn_background));
		phoneCallView.setBorderColor(getResources().getColor(
				R.color.color_firstaid_header_border));
		phoneCallView.setTextColor(getResources().getColor(
				R.color.color_firstaid_phonecallbtn_text));
		phoneCallView.setTextGravity(Gravity.CENTER);
		// Tapping calls the number with a null question, while the menu item passes a question
		// string.
		phoneCallView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CallANumberHelper()
						.call(FirstAiderContentFragment.this.getActivity(),
								number, null);
			}
		});
		return phoneCallView;
	}

	@Override
	public void onPause() {
		// Hides the soft keyboard an edit row may have opened before pausing; it takes the window
		// token from the fragment's view, so it relies on onCreateView having returned one.
		InputMethodManager imm = (InputMethodManager) this.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
		super.onPause();
	}

}
