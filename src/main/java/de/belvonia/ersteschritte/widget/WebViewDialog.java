/*
 * Opens a dialog whose whole content is a WebView inflated from a layout and loaded with the
 * bundled help page. The view is built in onCreate, using the context that every constructor
 * stores.
 */
package de.belvonia.ersteschritte.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import de.belvonia.ersteschritte.R;

public class WebViewDialog extends Dialog
{

    private android.webkit.WebView wv;

    /**
     * Kept so that onCreate can get a LayoutInflater for the same context the dialog was made
     * with.
     */
    private Context mContext;


    public WebViewDialog(Context context)
    {
        super(context);
        this.mContext = context;
    }


    public WebViewDialog(Context context, int theme)
    {
        super(context, theme);
        this.mContext = context;
    }


    public WebViewDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LayoutInflater li = LayoutInflater.from(mContext);
        // The root of this layout must be a WebView, or the cast throws ClassCastException.
        wv = (android.webkit.WebView) li.inflate(R.layout.help_webview, null);
        wv.loadUrl("file:///android_asset/help.html");
        setContentView(wv);
    }
}
