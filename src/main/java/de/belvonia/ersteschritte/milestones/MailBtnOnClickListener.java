/*
 * Handles clicks on the detail screen's send-mail button, which acts as a three-state button
 * driven by the fragment's mode. In normal mode a click only shows the mail selection boxes. In
 * save mode it stores the edits. In send-mail mode it saves the milestone and hands an HTML mail
 * to a chooser.
 */
package de.belvonia.ersteschritte.milestones;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import de.belvonia.ersteschritte.data.Milestone;
import de.belvonia.ersteschritte.helper.ImageGetter;

import java.io.File;

public class MailBtnOnClickListener implements View.OnClickListener {

	private static final String TAG = MailBtnOnClickListener.class.getSimpleName();
	
	private final MilestonesDetailFragment _f;
	private final Activity _a;
	private final Context _ctx;
	
	/**
	 * Build this only while the fragment is attached, because the activity and its context are
	 * read here; onCreateView creates it at that point.
	 */
	public MailBtnOnClickListener(MilestonesDetailFragment fragment) {
		_f = fragment;
		_a = fragment.getActivity();
		_ctx = _a.getBaseContext();
	}
	
	@Override
	public void onClick(View v) {
    	int mode = _f.getMode();
    	if (mode == MilestonesDetailFragment.MODE_NORMAL) {
    		_f.setMode(MilestonesDetailFragment.MODE_SENDMAIL);
    	} else if (mode == MilestonesDetailFragment.MODE_SAVE) {
    		_f.saveMilestone();
    		_f.setMode(MilestonesDetailFragment.MODE_NORMAL);
    	} else {
    		_f.setMode(MilestonesDetailFragment.MODE_NORMAL);
    		// getMilestone saves the UI values first, so the subject, mail flags and photo path
    		// used below are the current ones.
    		Milestone m = _f.getMilestone();
    		
    		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, m.getSubject());
	        
	        emailIntent.setType("text/html");
	        
	        // photo mail flag
	        if (_f.getCurrentPhotoPath() != null && !_f.getCurrentPhotoPath().equals("")
	        		&& m.hasFlag(Milestone.FLAG_MAIL_PHOTO)) {
		        // The photo is attached only when the path is non-empty and the photo flag is set.
		        // Otherwise the body is converted without an image getter.
		        File f = new File(_f.getCurrentPhotoPath());
		        Uri uri = Uri.fromFile(f);
		        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);	        
	        	emailIntent.putExtra(Intent.EXTRA_TEXT,	Html.fromHtml(m.getMailContent(_f.getCurrentPhotoPath()),
	        			new ImageGetter(_f),	// the image getter instance
	        			null));					// no tag handler
	        } else {
		        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(m.getMailContent(_f.getCurrentPhotoPath())));	        	
	        }
	        
	        _f.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    	}
	}
}
