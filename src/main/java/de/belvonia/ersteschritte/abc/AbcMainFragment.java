package de.belvonia.ersteschritte.abc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.abc.database.DBAbcDb;
import de.belvonia.ersteschritte.database.Content03;
import de.belvonia.ersteschritte.helper.WebViewClient;
import de.belvonia.ersteschritte.helper.WebviewFragment;
import de.belvonia.ersteschritte.widget.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AbcMainFragment extends SherlockFragment {
	// Variablen für die Verarbeitung der Daten
	private List<Content03> ergebnisliste = null;
	
	/**
	 * Set in onAttach to an AbcEventHandler around the activity, or replaced through
	 * setEventListener; showWebsiteInApp hands new web fragments to it.
	 */
	private OnWeblinkSelectedListener mListener = null;
	
	private RelativeLayout detailView = null;
	
	/**
	 * One web view serves both the letter's link list and the page of a single entry; each load
	 * replaces the other.
	 */
	private WebView contentView = null;
	
	// Variablen für das Handling der Buttons mit den Buchstaben
	private View.OnClickListener abcOnClickListener = null;
	/**
	 * Maps each letter "A" to "Z" to its button, filled by initContent, so a saved letter string
	 * can be turned back into a view to click.
	 */
	private HashMap<String, View> letterList = null;
	/**
	 * The button last clicked; its resource name's final character gives the letter again.
	 */
	private View currentLetter = null;
	/**
	 * Id of the entry now shown, or null while the link list is shown; saved with the instance
	 * state only when not null.
	 */
	private Long currentLetterContentId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
            // We have different layouts, and in one of them this
            // fragment's containing frame doesn't exist.  The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // won't be displayed.  Note this is not needed -- we could
            // just run the code below, where we would create and return
            // the view hierarchy; it would just never be used.
            return null;
        }

		// Load the layout
		detailView = (RelativeLayout) inflater.inflate(R.layout.abc_main, container, false);

		// Must precede the restore below, since letterList and abcOnClickListener stay null until
		// initContent has run.
		initContent(inflater, detailView);
		
		// Switch to previously selected letter
		String savedCurrentLetter = null;
		Long savedCurrentLetterContentId = null;
		
		// With no saved state the fragment opens on "A"; with saved state but no "currentLetter"
		// key no letter is selected.
		if(savedInstanceState!=null){
    		savedCurrentLetter = savedInstanceState.getString("currentLetter");
    		// The id is saved only while an entry is open; without it no entry is selected.
    		if(savedInstanceState.containsKey("currentLetterContentId"))
    			savedCurrentLetterContentId = savedInstanceState.getLong("currentLetterContentId");
    	}else{
    		savedCurrentLetter = "A";
    	}
		
		// Arguments win over saved state, but only when they carry a letter; Bundle.getLong yields
		// 0 when the id key is absent, so then an entry is opened only if one has id 0.
		Bundle receivedData = this.getArguments();
		if(receivedData != null){
			if(receivedData.getString("currentLetter")!=null){
				savedCurrentLetter = receivedData.getString("currentLetter");
				savedCurrentLetterContentId = receivedData.getLong("currentLetterContentId");
			}
		}
		
		// Clicking the button through the shared listener runs buildLinkList, which fills
		// ergebnisliste before any entry is looked up.
		if(savedCurrentLetter!=null){
			currentLetter = letterList.get(savedCurrentLetter);
			abcOnClickListener.onClick(currentLetter);
		}
		
		// Runs after the letter's list is loaded because clickListlink searches only the current
		// ergebnisliste.
		if(savedCurrentLetterContentId!=null){			
			currentLetterContentId = savedCurrentLetterContentId;
			clickListlink(currentLetterContentId);
		}
		
		return detailView;
	}
	
	public void onDestroy() {
		super.onDestroy();
    }
	
	public void onDetach() {
		super.onDetach();
	}
	
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    if(currentLetter!=null){
	    	// A resource name such as "<package>:id/buttonK" gives "K" as its last character, the
	    	// same rule abcOnClickListener uses.
	    	String buttonName = currentLetter.getResources().getResourceName(currentLetter.getId());
			String strCurrentLetter = buttonName.substring(buttonName.length()-1, buttonName.length());
			outState.putString("currentLetter", strCurrentLetter);
			if(currentLetterContentId!=null)
				outState.putLong("currentLetterContentId", currentLetterContentId);
	    }
	    
	}	
	
	/**
	 * Wires the web view to the JavaScript bridge and the link-handling client, then connects
	 * every letter button to one shared listener.
	 */
	private void initContent(LayoutInflater inflater, RelativeLayout detailView) {
		contentView = (WebView) detailView.findViewById(R.id.abc_content);
	    contentView.setVerticalScrollBarEnabled(true);
	    contentView.setHorizontalScrollBarEnabled(true);
	    contentView.setWebViewClient(new AbcWebViewClient());	    
	    contentView.getSettings().setJavaScriptEnabled(true);
	    // Pages loaded here reach the bridge as the global "Android"; the list page's script calls
	    // Android.logDebug and Android.showHtmlContent.
	    contentView.addJavascriptInterface(new JavaScriptInterface(this.getActivity()), "Android");
	    
	    contentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
	    contentView.getSettings().setBuiltInZoomControls(true);
	    
		// Held in a final local so the anonymous listener below can pass it to buildLinkList.
		final Activity context = this.getActivity();
		
		abcOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentLetter = v;
				
				// get letter from pressed button
				String buttonName = v.getResources().getResourceName(v.getId());
				// The letter is the last character of the button's resource name, so every button
				// id must end in its letter, as buttonA to buttonZ do.
				String strCurrentLetter = buttonName.substring(buttonName.length()-1, buttonName.length());
				
				// build list of headings for letter
				buildLinkList(context, strCurrentLetter);
			}
		};
		
		// All 26 buttons share abcOnClickListener; only the map key and the view id differ per
		// entry.
		letterList = new HashMap<String, View>();
		
		View letterView = null;
		letterView = detailView.findViewById(R.id.buttonA);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("A", letterView);
		letterView = detailView.findViewById(R.id.buttonB);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("B", letterView);
		letterView = detailView.findViewById(R.id.buttonC);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("C", letterView);
		letterView = detailView.findViewById(R.id.buttonD);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("D", letterView);
		letterView = detailView.findViewById(R.id.buttonE);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("E", letterView);
		letterView = detailView.findViewById(R.id.buttonF);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("F", letterView);
		letterView = detailView.findViewById(R.id.buttonG);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("G", letterView);
		letterView = detailView.findViewById(R.id.buttonH);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("H", letterView);
		letterView = detailView.findViewById(R.id.buttonI);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("I", letterView);
		letterView = detailView.findViewById(R.id.buttonJ);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("J", letterView);
		letterView = detailView.findViewById(R.id.buttonK);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("K", letterView);
		letterView = detailView.findViewById(R.id.buttonL);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("L", letterView);
		letterView = detailView.findViewById(R.id.buttonM);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("M", letterView);
		letterView = detailView.findViewById(R.id.buttonN);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("N", letterView);
		letterView = detailView.findViewById(R.id.buttonO);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("O", letterView);
		letterView = detailView.findViewById(R.id.buttonP);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("P", letterView);
		letterView = detailView.findViewById(R.id.buttonQ);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("Q", letterView);
		letterView = detailView.findViewById(R.id.buttonR);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("R", letterView);
		letterView = detailView.findViewById(R.id.buttonS);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("S", letterView);
		letterView = detailView.findViewById(R.id.buttonT);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("T", letterView);
		letterView = detailView.findViewById(R.id.buttonU);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("U", letterView);
		letterView = detailView.findViewById(R.id.buttonV);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("V", letterView);
		letterView = detailView.findViewById(R.id.buttonW);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("W", letterView);
		letterView = detailView.findViewById(R.id.buttonX);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("X", letterView);
		letterView = detailView.findViewById(R.id.buttonY);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("Y", letterView);
		letterView = detailView.findViewById(R.id.buttonZ);
		letterView.setOnClickListener(abcOnClickListener);
		letterList.put("Z", letterView);
	}
	
	/**
	 * Queries the entries for searchLetter, keeps them in ergebnisliste for clickListlink, and
	 * loads a generated HTML page into the web view.
	 */
	private void buildLinkList(Activity context, String searchLetter){
		ergebnisliste = new DBAbcDb().loadContent03((((ErsteSchritteApp)context.getApplication()).getDaoSession()), searchLetter);
		
		StringBuffer ergebnislisteHtml = new StringBuffer();
		if(ergebnisliste!=null && ergebnisliste.size()>0) {		
			ergebnislisteHtml.append("<html><head>");
			ergebnislisteHtml.append("<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />");
			ergebnislisteHtml.append("<link rel=\"stylesheet\" href=\"style.css\" type=\"text/css\"/>");
			ergebnislisteHtml.append("<script type=\"text/javascript\">function showHtmlContent(id) { Android.logDebug(\"window.devicePixelRatio=\"+window.devicePixelRatio);Android.logDebug(\"test12\");Android.showHtmlContent(id);}</script></head>");
			ergebnislisteHtml.append("<body>");
			for(Iterator<Content03> iter=ergebnisliste.iterator(); iter.hasNext();){
				Content03 content = iter.next();
				
				String htmlLink = "<a href=\"content://" + content.getId() + "\" class=\"abcContentListItem\">" + content.getHeadline() + "</a>";
				Log.d("AbcMainFragment",htmlLink);
				ergebnislisteHtml.append(htmlLink);
				// Abstand
				if(iter.hasNext()){
					// Spacing is added between items only, not after the last one.
					ergebnislisteHtml.append("<br/><br/>");
				}
			}
			ergebnislisteHtml.append("</body></html>");
		}else {
			// A null or empty result shows a single localized "no entries" message instead of a
			// list.
			ergebnislisteHtml.append("<html>");
			ergebnislisteHtml.append("<head><link rel=\"stylesheet\" href=\"style.css\" type=\"text/css\"/></head>");
			ergebnislisteHtml.append("<body>");
			ergebnislisteHtml.append("<span class=\"noentriesfound\">" + getResources().getString(R.string.no_abc_entries_found) + "</span>");
			ergebnislisteHtml.append("</body></html>");
		}
		
		// The asset base URL lets the relative style.css load from the app's assets; the letter is
		// passed as the history URL.
		contentView.loadDataWithBaseURL("file:///android_asset/", ergebnislisteHtml.toString(), "text/html", "UTF-8", searchLetter);
	}
	
    /**
     * Routes link clicks inside the web view: entry links, the "back" link, asset links and
     * outside links each take a different branch.
     */
    private class AbcWebViewClient extends WebViewClient
    {
    	
    	private static final String TAG = "AbcWebViewClient";

    	public AbcWebViewClient(){
        	Log.d("test", "test");
        }
        
    	@Override
        public void onLoadResource(android.webkit.WebView view, String url){
        	Log.d(TAG, "onLoadResource("+url+")");	    	
        	super.onLoadResource(view, url);
        }
    	
    	@Override
        public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url){
    		Log.d(TAG, "shouldInterceptRequest("+url+")");	    	
	    	return super.shouldInterceptRequest(view, url);
        }

    	// manage navigation within the webview
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url)
        {
        	Log.d("AbcMainFragment","shouldOverrideUrlLoading " + url);
        	// Any URL ending in "back" drops the open entry and rebuilds the list for the current
        	// letter.
        	if(url.endsWith("back")) {
        		currentLetterContentId = null;
        		abcOnClickListener.onClick(currentLetter);
        	}else if(url.startsWith("file:///android_asset/")) {
        		return super.shouldOverrideUrlLoading(view, url);
        	}else if(url.startsWith("content://")) {
        		long id = Long.parseLong(url.substring(10));
        		clickListlink(id);
        	}else {
        		// Every other URL goes to the choice dialog; returning true keeps the web view
        		// from loading it directly.
        		showWebsite(url);
        	}
        	
        	return true;
       	}  
        
    }
    
	public class JavaScriptInterface {
		Activity mContext;
		
		JavaScriptInterface(Activity c) {
		    mContext = c;
		}
		
		@JavascriptInterface
		public void logDebug(String msg){
			// The log tag is the simple class name of the fragment's root view, for example
			// "RelativeLayout".
			Log.d(AbcMainFragment.this.getView().getClass().getSimpleName(), msg);
		}
		
		@JavascriptInterface
		public void showHtmlContent(final String id){
			Log.d("AbcMainFragment", "showHtmlContent " + id);
			if(id!=null){
				// The bridge calls on its own thread; the list and the web view belong to the UI thread.
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						// The string id is parsed into a Long here; a non-numeric id throws
						// NumberFormatException on the UI thread.
						clickListlink(new Long(id));
					}
				});
			}
		}	
	}
	
	/**
	 * Asks whether to open the link in the app, in the browser or to copy it to the clipboard
	 * @param url the link to handle
	 */
	private void showWebsite(String url){
		// The chosen label is matched against these three entries, so the labels must stay
		// distinct for the branches to be told apart.
		final CharSequence[] items = new CharSequence[] {"in der App \u00d6ffnen", "in Browser", "in Zwischenablage"};
		
		final Activity myActivity = this.getActivity();
		final String myUrl = url;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setTitle("Was m\u00f6chten Sie mit dem Link tun?");
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// Comparing labels picks the branch; since item is the tapped position, this
		    	// matches items[0] exactly when item is 0.
		    	if(items[item].equals(items[0])){
		    		showWebsiteInApp(myUrl);
		    	}else if(items[item].equals(items[1])){
		    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
		    	    startActivity(intent);
		    	}else if(items[item].equals(items[2])){
		    		Toast.makeText(myActivity, items[item], Toast.LENGTH_SHORT).show();
		    		
		    		// Uses the android.text ClipboardManager, which stores the URL as plain text;
		    		// the toast shows the chosen label.
		    		ClipboardManager clipboard = (ClipboardManager) myActivity.getSystemService(myActivity.CLIPBOARD_SERVICE);
		    		clipboard.setText(myUrl);
		    	}
		    }
		});
		
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * Wraps the URL in a WebviewFragment under the "url" argument and leaves showing it to
	 * mListener.
	 */
	private void showWebsiteInApp(String url){
		SherlockFragment webviewFragment = new WebviewFragment();
		
        Bundle args = new Bundle();
        args.putString("url", url);
        webviewFragment.setArguments(args);
        
        mListener.onWebLinkSelected(webviewFragment);
	}
	
	/**
	 * Scans ergebnisliste, comparing ids by their int values; a match loads that entry's HTML and
	 * records its id. With no match the page and currentLetterContentId are left unchanged; with
	 * duplicate ids the last match wins.
	 */
	private void clickListlink(Long id){
		for(Iterator<Content03> iter=ergebnisliste.iterator(); iter.hasNext();){
			Content03 content = iter.next();
			if(content.getId().intValue()==id.intValue()){
				contentView.loadDataWithBaseURL("file:///android_asset/", content.getHtml(), "text/html", "UTF-8", null);
				currentLetterContentId = id;
			}
		}
	}
    
    // Callback for opening and closing web links
    public interface OnWeblinkSelectedListener {
        /**
         * Called with a web fragment that is to be closed.
         */
        public void onCloseWebLink(SherlockFragment weblink);
        
        /**
         * Called with a new web fragment, already holding its "url" argument, that is to be shown.
         */
        public void onWebLinkSelected(SherlockFragment weblink);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The listener is always an AbcEventHandler built from the activity; a
            // ClassCastException in its constructor is rethrown with the activity named in the
            // message.
            mListener = new AbcEventHandler(activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnWeblinkSelectedListener");
        }
    }
    
    /**
     * Replaces the listener set in onAttach; a later onAttach sets a new AbcEventHandler again.
     */
    public void setEventListener(OnWeblinkSelectedListener listener){
    	mListener = listener;
    }

}
