/*
 * Extends the platform WebView so that every constructor sets UTF-8 as the default text encoding
 * and installs the app's WebViewClient. disableScrolling can then be called to filter touch input.
 */
package de.belvonia.ersteschritte.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.belvonia.ersteschritte.helper.WebViewClient;

/**
 * WebView using UTF-8 as default text encoding and the app's WebViewClient.
 *
 */
public class WebView extends android.webkit.WebView
{

    @SuppressWarnings("unused")
    private static final String TAG = WebView.class.getSimpleName();

    private void _init()
    {
        // Used for pages that declare no encoding of their own.
        this.getSettings().setDefaultTextEncodingName("utf-8");

        this.setWebViewClient(new WebViewClient());
    }


    public WebView(Context context)
    {
        super(context);
        _init();
    }


    /**
     * The platform constructor that takes privateBrowsing exists from API 11, which this
     * annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing)
    {
        super(context, attrs, defStyle, privateBrowsing);
        _init();
    }


    public WebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        _init();
    }


    public WebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _init();
    }


    /**
     * Mount an OnTouchListener that consumes ACTION_MOVE touch events
     * only, so taps still reach the page.
     */
    public void disableScrolling()
    {
        this.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true consumes a move; every other event gets false and is left to the
                // WebView's own handling.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }
}
