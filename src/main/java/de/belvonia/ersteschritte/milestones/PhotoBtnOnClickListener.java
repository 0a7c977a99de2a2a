/*
 * When clicked, this listener opens a dialog that lists every activity able to capture a camera
 * image or pick an image through ACTION_GET_CONTENT. It then starts the chosen activity for a
 * result through the fragment. getIntentList builds one explicit intent per matching activity, and
 * createImagePickerDialog shows them through an IntentListAdapter. A camera choice first gets an
 * output file from createImageFile, which places it in the directory from getAlbumDir. The request
 * code, IMAGE_CAMERA or IMAGE_GALERY, tells the two result sources apart.
 */
package de.belvonia.ersteschritte.milestones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.util.IntentListAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoBtnOnClickListener implements View.OnClickListener {

  // ===========================================================
  // Constants
  //
  public static final int IMAGE_CAMERA = 0;
  /**
   * Request codes passed to startActivityForResult, so the receiver can tell a camera result from
   * a gallery result.
   */
  public static final int IMAGE_GALERY = 1;

  /**
   * The camera output file name is this prefix, a timestamp, an underscore and a generated part,
   * followed by the suffix.
   */
  private static final String JPEG_FILE_PREFIX = "IMG_";
  private static final String JPEG_FILE_SUFFIX = ".jpg";

  private static final String TAG = PhotoBtnOnClickListener.class.getSimpleName();
  // ===========================================================
  // Fields
  //
  private final Activity _a;
  private final Context _ctx;
  private final Fragment _f;

  // ===========================================================
  // Constructors
  //
  public PhotoBtnOnClickListener(Fragment fragment) {
    // The fragment must already be attached, because getActivity returns null otherwise and the
    // base-context lookup below would then throw.
    this._f = fragment;
    this._a = fragment.getActivity();
    this._ctx = _a.getBaseContext();
  }

  // ===========================================================
  // Methods
  //
  @Override
  public void onClick(View v) {
    // A fresh intent list and dialog are built on every click, so the installed apps are queried
    // again each time.
    createImagePickerDialog().show();
  }


  /**
   * Camera entries come first, then gallery entries. With one camera app and two gallery apps the
   * list has three intents, and index 0 is the camera.
   */
  private List<android.content.Intent> getIntentList() {
    PackageManager pm = _ctx.getPackageManager();
    android.content.Intent gallIntent = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
    gallIntent.setType("image/*");

    android.content.Intent camIntent = new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

    List<android.content.Intent> intentList = new ArrayList<android.content.Intent>();

    java.util.List<ResolveInfo> listCam = pm.queryIntentActivities(camIntent, 0);
    for (ResolveInfo res : listCam) {
      String label = (String) res.loadLabel(pm);
      // Copying the base intent gives each entry its own explicit component while camIntent itself
      // stays generic.
      final android.content.Intent finalIntent = new android.content.Intent(camIntent);
      finalIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
      finalIntent.putExtra(android.content.Intent.EXTRA_TITLE, label);
      // The ResolveInfo travels with the intent under the key "ResolveInfo", next to the label in
      // EXTRA_TITLE.
      finalIntent.putExtra("ResolveInfo", res);
      intentList.add(finalIntent);
    }
    java.util.List<ResolveInfo> listGall = pm.queryIntentActivities(gallIntent, 0);
    for (ResolveInfo res : listGall) {
      String label = (String) res.loadLabel(pm);
      final android.content.Intent finalIntent = new android.content.Intent(gallIntent);
      finalIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
      finalIntent.putExtra(android.content.Intent.EXTRA_TITLE, label);
      finalIntent.putExtra("ResolveInfo", res);
      intentList.add(finalIntent);
    }
    return intentList;
  }

  private AlertDialog createImagePickerDialog() {
    // Adapter positions follow the order of getIntentList, so the item index in the click handler
    // selects the matching intent.
    final IntentListAdapter adapter = new IntentListAdapter(_a, android.R.layout.select_dialog_item, getIntentList());
    AlertDialog.Builder builder = new AlertDialog.Builder(_a);
    builder.setTitle("Select Source");
    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int item) {
        android.content.Intent curItem = adapter.getItem(item);
        String action = curItem.getAction();
        Log.i(TAG, "action: " + action);
        // Only camera copies keep ACTION_IMAGE_CAPTURE. Every other entry is treated as a gallery
        // pick.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
          // camera chosen > create temp file and set url
          try {
            // The camera writes its picture to this file Uri. If the file cannot be created, the
            // catch below ends the click without starting the camera.
            curItem.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
            _f.startActivityForResult(curItem, IMAGE_CAMERA);
          } catch (IOException e) {
          }
        } else {
          _f.startActivityForResult(curItem, IMAGE_GALERY);
        }
      }
    });
    return builder.create();
  }


  /**
   * Builds a name prefix such as "IMG_yyyyMMdd_HHmmss_". createTempFile then appends a generated
   * part and ".jpg", and creates the empty file.
   */
  private File createImageFile() throws IOException {
    // Create an image file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";

    File albumF = getAlbumDir();
    // A null album directory makes createTempFile fall back to the system default temporary
    // directory.
    File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
    return imageF;
  }


  private String getAlbumName() {
    return _a.getString(R.string.album_name);
  }


  /**
   * Chooses the directory factory by SDK level, FROYO and newer or older. It asks for the album
   * directory only while external storage is mounted, and creates that directory if needed. It
   * returns null when storage is not mounted, when the factory returns null, or when the directory
   * cannot be created.
   */
  private File getAlbumDir() {
    final AlbumStorageDirFactory mAlbumStorageDirFactory;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
    } else {
      mAlbumStorageDirFactory = new BaseAlbumDirFactory();
    }
    File storageDir = null;

    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

      storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

      if (storageDir != null) {
        // mkdirs also returns false when the directory already exists, so only a directory that is
        // still missing counts as a failure.
        if (! storageDir.mkdirs()) {
          if (! storageDir.exists()){
            Log.d("CameraSample", "failed to create directory");
            return null;
          }
        }
      }

    } else {
      Log.v(TAG, "External storage is not mounted READ/WRITE.");
    }

    return storageDir;
  }
}
