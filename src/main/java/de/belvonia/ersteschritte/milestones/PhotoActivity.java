/*
 * Obtains a milestone photo and returns its file path to the caller as the "currentPhotoPath"
 * result extra with RESULT_OK. The path comes from the starting intent or saved state. If there is
 * none, a chooser lists every camera and gallery activity, and onActivityResult stores the path
 * the chosen app produced. The photo is shown as a preview decoded at reduced size and rotated
 * according to its EXIF orientation tag. In frame mode the arrows cycle through five frame
 * drawables; a landscape or portrait set is chosen by the preview's shape. Accepting a frame draws
 * it over the photo, saves the result to a new file and returns that file's path instead.
 * mCurrentPhotoPath is the state shared by the picker, the decoder, the save buttons and
 * onSaveInstanceState.
 */
package de.belvonia.ersteschritte.milestones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.util.ActionBarActivity;
import de.belvonia.ersteschritte.util.IntentListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoActivity extends ActionBarActivity {
	/** constants */
	public static final int IMAGE_CAMERA = 0x00;
	/**
	 * Request codes passed to startActivityForResult and told apart in onActivityResult.
	 */
	public static final int IMAGE_GALERY = 0x01;
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	
	/** members */
	private static final String TAG = ActionBarActivity.class.getSimpleName();
	private Activity _a = null;
	private Context _ctx = null;
	private Activity _f = null;
	private String mCurrentPhotoPath = null;
	/**
	 * The decoded preview; its size also sets the size of the framed image built on accept.
	 */
	private Bitmap mCurrentBitmap = null;
	
    private ImageView photoView = null;
    private ImageView borderView = null;
    private Button btn_setborder = null;
    
    // modus (border einfügen)
    private Boolean mBorderModus = false;
    
	/**
	 * Index into currentBorderlist; both frame arrays have five entries, so one index serves
	 * either set.
	 */
	private int currentBorderIndex = 0;
	private int borderlist[] = 
	{
			R.drawable.rahmen_1,
			R.drawable.rahmen_2,
			R.drawable.rahmen_3,
			R.drawable.rahmen_4,
			R.drawable.rahmen_5,
	}; 
	
	private int borderlist_potrait[] = 
	{
			R.drawable.rahmen_1_portrait,
			R.drawable.rahmen_2_portrait,
			R.drawable.rahmen_3_portrait,
			R.drawable.rahmen_4_portrait,
			R.drawable.rahmen_5_portrait,
	};
	
	/**
	 * Stays null until showBorderModus picks a frame set from the preview's shape; the arrow
	 * buttons and accept index into it.
	 */
	private int currentBorderlist[] = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// --- init ctx ---
		_a = this; // Context
		_f = this; // Activity for startActivityForResult
    	_ctx = _a.getBaseContext();
    	
		// init
		setContentView(R.layout.milestonephoto);
		
		borderView = (ImageView) findViewById(R.id.milestonephotoborder);
		photoView = (ImageView) findViewById(R.id.milestonephoto);
        
		Button btn_setPicture = (Button) findViewById(R.id.btn_save_milestonephoto);
		btn_setPicture.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Return Photo
				Intent dataIntent = new Intent();
				// Saving without a frame returns the path unchanged; it is null if no photo was
				// ever chosen.
				dataIntent.putExtra("currentPhotoPath", mCurrentPhotoPath);

				PhotoActivity.this.setResult(Activity.RESULT_OK, dataIntent);
				PhotoActivity.this.finish();
			}
		});


		btn_setborder = (Button) findViewById(R.id.btn_setborder);
		btn_setborder.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBorderModus();
			}
		});
		
		Button btn_acceptborder = (Button) findViewById(R.id.btn_acceptborder);
		btn_acceptborder.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Border und Photo zusammenfügen und in Datei speichern
				if(mCurrentBitmap != null)
				{
					// The framed image is built at preview size, not at the original photo's
					// resolution.
					Integer width = mCurrentBitmap.getWidth();
					Integer height = mCurrentBitmap.getHeight();
					
					String imagePath = mCurrentPhotoPath;
					
					// The photo is decoded again from the file with power-of-two sampling, so it
					// may not match width and height exactly. The frame, however, is scaled to
					// exactly width by height, and combineImages sizes its canvas from the wider
					// of the two.
					Bitmap photo = getPhotoBitmap(imagePath, width, height);
					
					Bitmap rahmen = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),	currentBorderlist[currentBorderIndex]), width, height, false);

					Bitmap photoborderBitmap = combineImages(photo, rahmen);
					
					// Only the inputs are recycled; the composite is a separate bitmap that is
					// written out below.
					photo.recycle();
					rahmen.recycle();
					
					try
					{
						File f = createImageFile();
						FileOutputStream out = new FileOutputStream(f);
						// The composite is encoded as PNG, which ignores the quality argument,
						// into a file created by createImageFile.
						photoborderBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
						
						// New path
						mCurrentPhotoPath = f.getAbsolutePath();
						setPhotoFromBitmap(mCurrentBitmap);

						// Broadcasts the new file to the media scanner so it is listed among the
						// device's images.
						galleryAddPic(mCurrentPhotoPath);
						
					}
					catch (IOException e)
					{
					}
					
					// Return Photo
					Intent dataIntent = new Intent();
					dataIntent.putExtra("currentPhotoPath", mCurrentPhotoPath);

					PhotoActivity.this.setResult(Activity.RESULT_OK, dataIntent);
					PhotoActivity.this.finish();
				}
			}
		});
		
		ImageButton btn_arrowright = (ImageButton) findViewById(R.id.arrowright);
		btn_arrowright.setBackgroundColor(Color.TRANSPARENT);
		btn_arrowright.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextBorder();
			}
		});
		
		ImageButton btn_arrowleft = (ImageButton) findViewById(R.id.arrowleft);
		btn_arrowleft.setBackgroundColor(Color.TRANSPARENT);
		btn_arrowleft.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrevBorder();
			}
		});
		
		// Init Extras
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// An empty extra counts as absent, which leads to the image chooser below.
			if (bundle.getString("currentPhotoPath") != null && bundle.getString("currentPhotoPath").length() > 0) {
				mCurrentPhotoPath = bundle.getString("currentPhotoPath");
			}
		}
		
		// Init vom savedInstanceState
		if (savedInstanceState != null)
		{
			// Saved state takes precedence over the intent extra; it holds a path only if one
			// existed when the state was saved.
			mCurrentPhotoPath = savedInstanceState.getString("currentPhotoPath");
			mBorderModus = savedInstanceState.getBoolean("bordermodus");
		}
		
		// Without a path the placeholder image is shown, framing is disabled, and the chooser
		// opens at once.
		if (mCurrentPhotoPath == null) {
			btn_setborder.setEnabled(false);
			setDefaultPhoto();
			
			AlertDialog imagePickerDialog = createImagePickerDialog();
			imagePickerDialog.show();
		}
		else {
			btn_setborder.setEnabled(true);
			setPhotoFromPath(mCurrentPhotoPath);
		}
		
		if (mBorderModus) showBorderModus();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both keys are saved only when a photo path exists, so frame mode is not restored for an
		// activity with no photo.
		if (mCurrentPhotoPath != null) {
			outState.putString("currentPhotoPath", mCurrentPhotoPath);
			outState.putBoolean("bordermodus", mBorderModus);
		}
	}

	private AlertDialog createImagePickerDialog() {
		// The adapter lists one explicit intent per app from getIntentList, camera apps first.
		final IntentListAdapter adapter = new IntentListAdapter(_a, android.R.layout.select_dialog_item, getIntentList());

		final AlertDialog.Builder builder = new AlertDialog.Builder(_a);
		builder.setTitle(getString(R.string.milestonephoto_selection));

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Intent curItem = adapter.getItem(item);
				
				String action = curItem.getAction();
				Log.i(TAG, "action: " + action);
				if (action == MediaStore.ACTION_IMAGE_CAPTURE) {
					try {
						File f = createImageFile();
						// The target file is created and remembered before the camera starts,
						// because the camera writes to it and onActivityResult reads this path.
						mCurrentPhotoPath = f.getAbsolutePath();
						curItem.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
						_f.startActivityForResult(curItem, IMAGE_CAMERA);
					} catch (IOException e) {}
				}
				else {
					// Gallery picks return a content URI instead; it is resolved to a file path in
					// onActivityResult.
					_f.startActivityForResult(curItem, IMAGE_GALERY);
				}
			}
		});
		return builder.create();
	}
	
	private File createImageFile() throws IOException {
		// The name is "IMG_" plus a yyyyMMdd_HHmmss timestamp plus "_". createTempFile adds a
		// unique part and the ".jpg" suffix, so two calls in the same second still get different
		// files in the album directory.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = ErsteSchritteApp.getInstance().getAlbumDir();
		File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
		return imageF;
	}
	
	private List<Intent> getIntentList() {
		PackageManager pm = _ctx.getPackageManager();
		Intent gallIntent = new Intent(Intent.ACTION_GET_CONTENT);
		gallIntent.setType("image/*");
		Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<Intent> intentList = new ArrayList<Intent>();
		
		// Each activity that can handle the camera intent, and later the gallery intent, becomes
		// its own copy of the intent. It is pinned to that activity's component and labelled with
		// the app name through EXTRA_TITLE, so the dialog can list apps one by one. If no app
		// matches, the list is empty.
		List<ResolveInfo> listCam = pm.queryIntentActivities(camIntent, 0);
		for (ResolveInfo res : listCam) {
			String label = (String)res.loadLabel(pm);
			final Intent finalIntent = new Intent(camIntent);
			finalIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			finalIntent.putExtra(android.content.Intent.EXTRA_TITLE, label);
			finalIntent.putExtra("ResolveInfo", res);
			intentList.add(finalIntent);
		}
		
		List<ResolveInfo> listGall = pm.queryIntentActivities(gallIntent, 0);
		for (ResolveInfo res : listGall) {
			String label = (String)res.loadLabel(pm);
			final Intent finalIntent = new Intent(gallIntent);
			finalIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			finalIntent.putExtra(android.content.Intent.EXTRA_TITLE, label);
			finalIntent.putExtra("ResolveInfo", res);
			intentList.add(finalIntent);
		}
		
		return intentList;
	}
	
	public void setPhotoFromPath(String imagePath) {
		// getDimension returns pixels as a float, and the value is truncated to whole pixels here.
		Integer width = new Integer(new Float(_a.getResources().getDimension(R.dimen.milestone_bigphoto_width)).intValue());
		Integer height = new Integer(new Float(_a.getResources().getDimension(R.dimen.milestone_bigphoto_height)).intValue());
		
		// Darstellen vom Foto
		mCurrentBitmap = getPhotoBitmap(imagePath, width, height);
		photoView.setImageBitmap(mCurrentBitmap);
		// Frames need a decoded photo.
		btn_setborder.setEnabled(mCurrentBitmap != null);
	}
	
	public void setPhotoFromBitmap(Bitmap b) {
		photoView.setImageBitmap(b);
	}
	
	public void setDefaultPhoto() {
		photoView.setImageResource(R.drawable.ic_nophoto);
	}
	
	public Bitmap getPhotoBitmap(String imagePath, Integer width, Integer height) {
		Bitmap bitmap = null;
		try {
			// ---SCALE PHOTO---
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath,o); 

			// Find the correct scale value. It should be the power of 2. 
			int scale=1;
			// Worked example: for a target of 400x300 and a 1600x1200 photo, maxValue is 400 and
			// the ratio is 0.25. log(0.25)/log(0.5) is 2, so scale is 4 and the decode comes out
			// at 400x300. For a photo 1000 pixels on its longest side, the ratio is 0.4 and the
			// log quotient is 1.32, which rounds to 1, giving scale 2.
			if (o.outHeight > height || o.outWidth > width) { 
				// depends on which one is max value (width or height)
				Integer maxValue = width <= height ? height : width;
				
				// nearest power of 2 of the ratio between image size and target size
				scale = (int)Math.pow(2, (int)Math.round(Math.log(maxValue / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
			} 

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inPurgeable = true;
			Bitmap bm2 = BitmapFactory.decodeFile(imagePath, o2);
			
			// ---GET TAG ORIENTATION INFO---
			// Get orientation of the picture from EXIF (ORIENTATION TAG)
			int rotValue = 0;
			ExifInterface exif = new ExifInterface(imagePath);
			String exifValue = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

			// A missing orientation tag maps to 0, as do the flip orientations, and both leave the
			// picture unrotated.
			switch (exifValue != null ? Integer.valueOf(exifValue) : 0) {
				case ExifInterface.ORIENTATION_ROTATE_90: rotValue = 90; break;
				case ExifInterface.ORIENTATION_ROTATE_180: rotValue = 180; break;
				case ExifInterface.ORIENTATION_ROTATE_270: rotValue = 270; break;
			}

			// --- Rotate Picture ---
			Matrix mat = new Matrix();
			mat.postRotate(rotValue);
			// A file that cannot be decoded gives no bitmap.
			if (bm2 != null)
				bitmap = Bitmap.createBitmap(bm2, 0, 0, bm2.getWidth(), bm2.getHeight(), mat, false);
			
			return bitmap;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			// An IOException, such as one from reading EXIF, yields null just like an undecodable
			// file.
			return null;
		}
	}
	
	private void galleryAddPic(String currentPhotoPath) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(currentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case IMAGE_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				// The camera has written to the file named in mCurrentPhotoPath before launch, so
				// that path is decoded and registered with the media scanner.
				btn_setborder.setEnabled(true);
				setPhotoFromPath(mCurrentPhotoPath);
				galleryAddPic(mCurrentPhotoPath);
			} else {
				// The camera wrote nothing into the file set before its launch.
				mCurrentPhotoPath = null;
			}
			break;
		case IMAGE_GALERY:
			if (resultCode == Activity.RESULT_OK) {
				// Intent null vom GET_CONTENT
				if (intent != null) {
					btn_setborder.setEnabled(true);
					Uri data = intent.getData();
					Log.d(TAG, "IMAGE_GALERY erfolg (" + data + ")");
					
					if (data != null) {
						Cursor cursor = _a.getContentResolver().query(data, null, null, null, null);
						// Only MediaStore images have a BUCKET_ID column and a file path; a pick from
						// another provider is dropped like a cancelled one.
						if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID) == -1) {
							if (cursor != null)
								cursor.close();
							finish();
							break;
						}
						cursor.moveToFirst();
						// The BUCKET_ID value itself is discarded.
						cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));

						int thumbColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						String path = cursor.getString(thumbColumnIndex);

						// Both reads use the same DATA column, and this second value is the one
						// that is kept.
						String newPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));

						cursor.close();

						path = newPath;

						mCurrentPhotoPath = path;
						setPhotoFromPath(path);
					}
				}
			} else {
				// A cancelled gallery pick finishes without setResult, so the caller gets
				// RESULT_CANCELED.
				finish();
			}
			break;
	
		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}
	}

	// ---------------------------- Border einfügen ------------------------------------------

	private void showPhotoModus() {
    	findViewById(R.id.arrowleft).setVisibility(View.INVISIBLE);
    	findViewById(R.id.arrowright).setVisibility(View.INVISIBLE);
		findViewById(R.id.milestonephoto).setVisibility(View.GONE);
		findViewById(R.id.milestonephoto).setVisibility(View.VISIBLE);
		findViewById(R.id.milestonephotoborder).setVisibility(View.GONE);
		findViewById(R.id.milestonephoto_savebuttons).setVisibility(View.VISIBLE);
		findViewById(R.id.milestonephoto_acceptdesign).setVisibility(View.GONE);
    }
	
	private void showBorderModus() {
		mBorderModus = true;
		
		findViewById(R.id.arrowleft).setVisibility(View.VISIBLE);
		findViewById(R.id.arrowright).setVisibility(View.VISIBLE);
		
		ImageView border = (ImageView) findViewById(R.id.milestonephotoborder);

		// check Orientation of bitmap
		currentBorderlist = mCurrentBitmap.getWidth() > mCurrentBitmap.getHeight() ? borderlist : borderlist_potrait;
		
		border.setImageResource(currentBorderlist[0]);
		border.setVisibility(View.VISIBLE);
		
		findViewById(R.id.milestonephoto).setVisibility(View.GONE);
		findViewById(R.id.milestonephoto).setVisibility(View.VISIBLE);
		findViewById(R.id.milestonephoto_savebuttons).setVisibility(View.GONE);

		findViewById(R.id.milestonephoto_acceptdesign).setVisibility(View.VISIBLE);
    }
    
	
	
	private void showNextBorder() {
		// Wraps forward; with five frames, index 4 goes to 0.
		currentBorderIndex = ((currentBorderIndex+1) > (currentBorderlist.length-1)) ? 0 : currentBorderIndex+1;
		borderView.setImageResource(currentBorderlist[currentBorderIndex]);
	}
	
	private void showPrevBorder() {
		// Wraps backward; with five frames, index 0 goes to 4.
		currentBorderIndex = ((currentBorderIndex-1) < 0) ? currentBorderlist.length-1 : currentBorderIndex-1;
		borderView.setImageResource(currentBorderlist[currentBorderIndex]);
	}
	
	/**
	 * Takes the canvas size from whichever bitmap is wider, draws c first and then s over it, both
	 * at the top-left corner. Any canvas area that neither bitmap covers stays transparent.
	 */
	public Bitmap combineImages(Bitmap c, Bitmap s) {
		Bitmap cs = null;

		int width,height = 0;

		if(c.getWidth() > s.getWidth()) {
			width = c.getWidth();
			height = c.getHeight();
		} else {
			width = s.getWidth();
			height = s.getHeight();
		}
    
		cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas comboImage = new Canvas(cs);

		comboImage.drawBitmap(c, 0f, 0f, null);
		comboImage.drawBitmap(s, 0f, 0f, null);

		return cs;
	}

}
