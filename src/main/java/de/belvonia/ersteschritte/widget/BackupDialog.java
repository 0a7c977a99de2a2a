package de.belvonia.ersteschritte.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import de.belvonia.ersteschritte.R;

/**
 * Lets the user pick a backup action: export or import through the Downloads folder or Google
 * Drive, or the help page. A click on any of the buttons goes to the listener set with
 * {@link #setOnClickListener(View.OnClickListener)}, which tells them apart by their ids
 * (R.id.export_sd, export_gd, import_sd, import_gd, help).
 */
public class BackupDialog extends Dialog {

	private static final int[] BUTTON_IDS = { R.id.export_sd, R.id.export_gd, R.id.import_sd, R.id.import_gd,
			R.id.help };

	private View.OnClickListener _listener = null;

	public BackupDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.backup_dialog);
		for (int id : BUTTON_IDS) {
			findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_listener != null) {
						_listener.onClick(v);
					}
				}
			});
		}
	}

	public void setOnClickListener(View.OnClickListener listener) {
		_listener = listener;
	}
}
