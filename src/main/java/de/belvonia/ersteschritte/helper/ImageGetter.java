/*
 * Supplies drawables for image tags when HTML text is rendered. Each source is treated as a local
 * file path and decoded when the file exists and is readable; otherwise a placeholder from the
 * fragment's resources is used.
 */
package de.belvonia.ersteschritte.helper;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;

import de.belvonia.ersteschritte.R;

import java.io.File;

public class ImageGetter implements Html.ImageGetter {
  private static final String TAG = ImageGetter.class.getSimpleName();

  private Fragment _f = null;

  public ImageGetter(Fragment f) {
    super();
    _f = f;
  }

  @Override
  public Drawable getDrawable(String source) {
    Log.d(TAG, "getDrawable(" + source + ")");

    String imagePath = source;

    Drawable bmp = null;
    File fileIn = new File(imagePath);
    if (fileIn.exists() && fileIn.canRead()) {
      bmp = Drawable.createFromPath(imagePath);
    } else {
      bmp = _f.getResources().getDrawable(R.drawable.ic_nophoto2);
    }

    // Html draws the image within these bounds, so it appears at its intrinsic size.
    bmp.setBounds(0, 0, bmp.getIntrinsicWidth(), bmp.getIntrinsicHeight());
    return bmp;
  }

}
