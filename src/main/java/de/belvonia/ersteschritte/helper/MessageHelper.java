/*
 * Shows a modal alert with the given message and one yes-labelled button that only dismisses it; a
 * null message shows nothing.
 */
package de.belvonia.ersteschritte.helper;

import android.app.AlertDialog;
import android.content.Context;

public class MessageHelper {

  public void showMessage(Context ctx, String message) {
    if (message != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
      builder.setMessage(message).setPositiveButton(android.R.string.yes, null);

      AlertDialog alert = builder.create();
      alert.show();
    }
  }
}
