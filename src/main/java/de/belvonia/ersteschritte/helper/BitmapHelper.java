package de.belvonia.ersteschritte.helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

public class BitmapHelper {
	private static final String TAG = BitmapHelper.class.getSimpleName();

	public static Bitmap scale(Bitmap in, int newWidth, int newHeight){
		
		// gets the Height and Width of the Bitmap...
	    int inWidth = in.getWidth();
	    int inHeight = in.getHeight();
	    
	    // divide the new dimensions by the width and height
	    // of the bitmap to get the scale factors
	    float scaleWidth = ((float) newWidth) / inWidth;
	    float scaleHeight = ((float) newHeight) / inHeight;
	    
	    Log.d(TAG, "try to scale bitmap " + in + " from " + inWidth + "x" + inHeight + " to " + newWidth + "x" + newHeight);
	    Log.d(TAG, "scale values " + scaleWidth + "x" + scaleHeight);

	    // create a matrix from the scale factors
	    Matrix m = new Matrix();
	    m.postScale(scaleWidth, scaleHeight);
	    // rotate the picture
	    m.postRotate(90f);

	    // resize the bitmap with the matrix we've created
	    Bitmap resizedBitmap = Bitmap.createBitmap(in, 
	                          0, 0, inWidth, inHeight, m, true);
	    
	    Log.d(TAG, "scaled values " + resizedBitmap.getWidth() + "x" + resizedBitmap.getHeight());

	    return resizedBitmap;
	}

}
