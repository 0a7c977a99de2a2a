package de.belvonia.ersteschritte.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.belvonia.ersteschritte.R;

/**
 * Calls a phone number, after asking the user a question first when one is given.
 */
public class CallANumberHelper {

	/**
	 * @param numberResId	string resource holding the number
	 * @param questionResId	string resource holding the question to confirm the call with
	 */
	public void call(Activity activity, int numberResId, int questionResId) {
		call(activity, activity.getString(numberResId), activity.getString(questionResId));
	}

	/**
	 * @param number	the number, with or without "tel:" in front
	 * @param question	asked with yes / no before the call; null calls at once
	 */
	public void call(final Activity activity, String number, String question) {
		final Uri uri = Uri.parse(number.startsWith("tel:") ? number : "tel:" + number);

		if (question == null) {
			startCall(activity, uri);
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(question)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startCall(activity, uri);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	private void startCall(Activity activity, Uri uri) {
		activity.startActivity(new Intent(Intent.ACTION_CALL, uri));
	}
}
