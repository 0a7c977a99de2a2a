package de.belvonia.ersteschritte.helper;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;

import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.firstaider.FirstAiderMainFragment;

public class WebviewFragment extends SherlockFragment {
  private FirstAiderMainFragment.OnTopicSelectedListener mListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    Bundle args = getArguments();
    WebView myWebView = null;

    if (container != null) {
      myWebView = (WebView) inflater.inflate(R.layout.firstaider_webview_fragment, container, false);

      // enable javascript
      myWebView.getSettings().setJavaScriptEnabled(true);

      //Set whether the WebView loads pages in overview mode, that is, zooms out the content to fit on screen by width.
      myWebView.getSettings().setLoadWithOverviewMode(true);

      //Sets whether the WebView should enable support for the "viewport" HTML meta tag or should use a wide viewport. 
      myWebView.getSettings().setUseWideViewPort(true);

      //Sets the WebViewClient that will receive various notifications and requests. 
      myWebView.setWebViewClient(new FirstAiderWebViewClient());

      //just load a web page
      myWebView.loadUrl(args.getString("url"));
    }
    return myWebView;
  }

  private class FirstAiderWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Log.d(FirstAiderWebViewClient.class.getSimpleName(), "shouldOverrideUrlLoading("
          + url + ")");
      view.loadUrl(url);

      return true;
    }
  }
}
