/*
 * Shows the bundled imprint HTML page in a WebView with JavaScript enabled under an orange action
 * bar background, zoomed in on extra-large screens.
 */
package de.belvonia.ersteschritte;

import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

public class ImpressumActivity extends SherlockActivity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impressum);
        ActionBar tmpActionBar = getSupportActionBar();
        tmpActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_transparent_light_holo_orange));
        
        WebView  wv = (WebView) findViewById( R.id.webView1 );
       
        wv.getSettings().setJavaScriptEnabled( true );
       
        // Masking keeps only the screen size bits, so the comparison holds whatever other layout
        // flags are set; on xlarge screens the page starts at 150 percent scale.
        int screenLayout = getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
         
        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
        	wv.setInitialScale(150);
        }
       
        wv.loadUrl("file:///android_asset/imprint.html");
        
    }
}
