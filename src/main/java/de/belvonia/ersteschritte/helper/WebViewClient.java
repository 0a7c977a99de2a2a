package de.belvonia.ersteschritte.helper;

/**
 * The WebViewClient of the app's web views (widget.WebView). It keeps the platform's behaviour:
 * every link is loaded in the web view itself instead of in a browser. Subclasses (the ABC's
 * client) add their own link handling and call super for the rest.
 */
public class WebViewClient extends android.webkit.WebViewClient {
}
