/*
 * Connects backup export and import to Google Drive: choosing an account, listing ZIP files,
 * downloading one to a local file and uploading a local file. Each network operation shows a
 * non-cancelable dialog on the calling thread, runs its request on a new thread, dismisses the
 * dialog and then calls back on that thread, launches the authorization screen, or posts an error
 * alert to the UI thread. The activity must forward its results to handleActivityResult so a
 * picked account reaches the shared credential. The Drive service is built lazily and reused, and
 * the helper listens to transfer progress, updating one notification through a shared builder.
 */
package de.belvonia.ersteschritte.data.backup;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import de.belvonia.ersteschritte.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleDriveHelper implements MediaHttpUploaderProgressListener, MediaHttpDownloaderProgressListener {
    /**
     * Request codes passed to startActivityForResult and matched again in handleActivityResult.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1;
    static final int REQUEST_AUTHORIZATION  = 2;
    static final String TAG = GoogleDriveHelper.class.getSimpleName();
    public static final String MIME_TYPE_ZIP = "application/zip";
    /**
     * One id for every progress notification, so each update replaces the previous one, for
     * uploads and downloads alike.
     */
    private static final int PROGRESS_NOTIFICATION_ID = 0x00FF0000;
    private static final int NOTIFICATION_TYPE_DOWNLOAD = 1;
    private static final int NOTIFICATION_TYPE_DOWNLOAD_DONE = 2;
    private static final int NOTIFICATION_TYPE_UPLOAD = 3;
    private static final int NOTIFICATION_TYPE_UPLOAD_DONE = 4;

    private final Activity activity;
    private final GoogleAccountCredential credential;

    /**
     * Built on the first getDriveService call from the credential and reused afterwards.
     */
    private Drive service = null;

    /**
     * Both created on the first progress update and kept for later ones.
     */
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder = null;

    /**
     * Both methods are invoked on the worker thread that did the request, so UI work inside them
     * must be posted to the UI thread.
     */
    public interface GoogleDriveCallback {
        void fileListReceived(List<File> fileList);
        void onFileReadSuccess(File backup, java.io.File realFile);
    }

    public GoogleDriveHelper(Activity activity) {
        this.activity = activity;
        // Requests the full Drive scope; no account is selected until one is set from the picker
        // result.
        this.credential =
                GoogleAccountCredential.usingOAuth2(activity, Arrays.asList(DriveScopes.DRIVE));
    }

    public static final com.google.api.services.drive.Drive getDriveService(GoogleAccountCredential credential) {
        // The root URL can be overridden with the system property "drive.rootUrl"; otherwise the
        // library default is used.
        return new com.google.api.services.drive.Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setRootUrl(System.getProperty("drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                .build();
    }

    public boolean hasAccountSelected() {
        return credential.getSelectedAccount() != null;
    }

    /**
     * Lists every ZIP file visible to the selected account. A blocking dialog stays up until the
     * list arrives or the listing fails; the callback runs on the worker thread, not the UI thread.
     */
    public void getFileList(final GoogleDriveCallback callback) {
        final AlertDialog dialog = getAlertDialog(null, activity.getString(R.string.message_drive_getfilelist), false);

        dialog.show();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Drive.Files.List request = getDriveService().files().list()
                            .setQ("mimeType = '" + MIME_TYPE_ZIP + "'");

                    List<File> fileList = new ArrayList<File>();
                    // Pages until the returned token is null or empty; with two pages the first
                    // response carries a token and the second none, so execute runs twice.
                    do {
                        FileList files = request.execute();

                        fileList.addAll(files.getItems());
                        request.setPageToken(files.getNextPageToken());
                    } while (request.getPageToken() != null && request.getPageToken().length() > 0);

                    // Dismissed before the callback, so the callback may open its own dialogs.
                    dialog.dismiss();
                    callback.fileListReceived(fileList);

                } catch (UserRecoverableAuthIOException e) {
                    dialog.dismiss();
                    // The consent screen reports back to the activity under REQUEST_AUTHORIZATION;
                    // the listing is not retried here.
                    activity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);

                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    showAlertFromThread(R.string.error, R.string.message_import_error);
                }
            }
        });
        t.start();
    }

    /**
     * Downloads the Drive file into fout, then calls back on the worker thread. When the file has
     * no download URL nothing starts and an error is shown instead.
     */
    public void readFile(File fin, final java.io.File fout, final GoogleDriveCallback callback) {
        // Replaces the "%FILE%" placeholder of the message with the Drive file's original name.
        String msg = activity.getString(R.string.message_drive_getfile).replace("%FILE%", fin.getOriginalFilename());
        final AlertDialog dialog = getAlertDialog(null, msg, false);

        dialog.show();

        String downloadUrl = fin.getDownloadUrl();
        if (downloadUrl != null && downloadUrl.length() > 0) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GenericUrl fileUrl = new GenericUrl(downloadUrl);
                        com.google.api.client.http.HttpRequestFactory factory = getDriveService().getRequestFactory();

                        // Uses a fresh transport but the service's request initializer, so
                        // requests carry the credential's authorization.
                        MediaHttpDownloader downloader =
                                new MediaHttpDownloader(AndroidHttp.newCompatibleTransport(), factory.getInitializer());

                        downloader.setProgressListener(GoogleDriveHelper.this);
                        // The stream is closed before the callback, so the callback sees the
                        // finished local file.
                        try (OutputStream out = new FileOutputStream(fout)) {
                            downloader.download(fileUrl, out);
                        }

                        dialog.dismiss();
                        callback.onFileReadSuccess(fin, fout);

                    } catch (UserRecoverableAuthIOException e) {
                        dialog.dismiss();
                        activity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);

                    } catch (IOException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        showAlertFromThread(R.string.error, R.string.message_import_error);

                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        showAlertFromThread(R.string.error, R.string.message_import_error);
                    }
                }
            });
            t.start();
        } else {
            dialog.dismiss();
            // Shown directly on the calling thread, unlike the worker-thread paths that post
            // through showAlertFromThread.
            showAlert(R.string.error, R.string.message_import_error);
        }
    }

    /**
     * Uploads fout as a new Drive file titled with the local file name; there is no callback, and
     * success is reported only by an alert.
     */
    public void writeFile(final java.io.File fout, final String mimeType) {
        String msg = activity.getString(R.string.text_drive_upload_in_progress);
        final AlertDialog dialog = getAlertDialog(null, msg, false);

        dialog.show();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileContent fileContent = new FileContent(mimeType, fout);

                    File body = new File();
                    body.setTitle(fout.getName());
                    body.setMimeType(mimeType);

                    Drive.Files driveFiles = getDriveService().files();
                    Drive.Files.Insert filesInsert = driveFiles.insert(body, fileContent);
                    filesInsert.getMediaHttpUploader().setProgressListener(GoogleDriveHelper.this);
                    // Blocks the worker thread until the upload finishes; progress arrives through
                    // progressChanged in the meantime.
                    File uploadedFile = filesInsert.execute();

                    dialog.dismiss();

                    // A null result dismisses the dialog without showing any message.
                    if (uploadedFile != null) {
                        Log.d(TAG, "File uploaded: " + uploadedFile.getTitle());

                        String msg = activity.getString(R.string.message_export_gd_success);
                        // Fills the "%DSTFILE%" placeholder with the uploaded file's local name.
                        msg = msg.replace("%DSTFILE%", fout.getName());
                        showAlertFromThread(null, msg);
                    }

                } catch (UserRecoverableAuthIOException e) {
                    dialog.dismiss();
                    activity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);

                } catch (IOException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    showAlertFromThread(R.string.error, R.string.message_export_error);
                } catch (Exception e){
                    e.printStackTrace();
                    dialog.dismiss();
                    showAlertFromThread(R.string.error, R.string.message_export_error);
                }
            }
        });
        t.start();
    }

    /**
     * Lazily creates the shared service the first time it is needed.
     */
    public com.google.api.services.drive.Drive getDriveService() {
        if (service == null) {
            service = getDriveService(credential);
        }

        return service;
    }

    public GoogleAccountCredential getAccountCredential() {
        return credential;
    }

    public Intent getAccountPickerIntent() {
        return credential.newChooseAccountIntent();
    }

    public void requestAccountPicker() {
        Intent accountPickerIntent = getAccountPickerIntent();
        activity.startActivityForResult(accountPickerIntent, REQUEST_ACCOUNT_PICKER);
    }

    /**
     * The picker result stores the chosen account name in the credential; a failed or cancelled
     * authorization reopens the picker so another account can be chosen. Other request codes are
     * ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                    if (accountName != null) {
                        getAccountCredential().setSelectedAccountName(accountName);

                        Log.d(TAG, "selectedAccountName: " + accountName);
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                if (resultCode != Activity.RESULT_OK) {
                    requestAccountPicker();
                }
                break;
        }
    }

    /**
     * Produces the progress notification. The builder is created only once and reused; each call
     * sets the text, icon, ongoing flag and progress bar of its type.
     */
    public Notification getProgressNotification(int type, int maxProgress, int curProgress, boolean indeterminate) {
        // Defaults match the upload case, which also handles any unknown type through the default
        // label.
        CharSequence message = null;
        int icon = android.R.drawable.stat_sys_upload;
        boolean ongoing = false;

        switch (type) {
            case NOTIFICATION_TYPE_DOWNLOAD:
                message = activity.getString(R.string.text_drive_download_in_progress);
                icon = android.R.drawable.stat_sys_download;
                break;
            case NOTIFICATION_TYPE_DOWNLOAD_DONE:
                message = activity.getString(R.string.text_drive_download_done);
                icon = android.R.drawable.stat_sys_download_done;
                ongoing = false;
                break;
            case NOTIFICATION_TYPE_UPLOAD:
            default:
                message = activity.getString(R.string.text_drive_upload_in_progress);
                icon = android.R.drawable.stat_sys_upload;
                break;
            case NOTIFICATION_TYPE_UPLOAD_DONE:
                message = activity.getString(R.string.text_drive_upload_done);
                icon = android.R.drawable.stat_sys_upload_done;
                ongoing = false;
                break;
        }

        // The builder and its title are made once; later calls only change text, icon, ongoing
        // flag and progress.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(activity);
            notificationBuilder
                    .setContentTitle(activity.getString(R.string.app_name));
        }
        notificationBuilder
                .setContentText(message)
                .setSmallIcon(icon)
                .setOngoing(ongoing);
        notificationBuilder.setProgress(maxProgress, curProgress, indeterminate);

        return notificationBuilder.build();
    }

    /**
     * Posts to the UI thread and uses the application context, so it can be called from a worker
     * thread.
     */
    protected static void showToast(final Activity context, final String msg) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    // MediaHttpUploaderProgressListener
    @Override
    public void progressChanged(MediaHttpUploader mediaHttpUploader) throws IOException {
        if (notificationManager == null) {
            notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // getProgress is a fraction from 0 to 1; 0.457 gives 45 after truncation, and only a full
        // 1.0 reaches 100 and switches to the done type.
        int curProgress = (int)(mediaHttpUploader.getProgress() * 100);
        int type = (curProgress < 100) ? NOTIFICATION_TYPE_UPLOAD : NOTIFICATION_TYPE_UPLOAD_DONE;
        Log.d(TAG, "progressChanged " + curProgress + ", " + mediaHttpUploader.getChunkSize());

        Notification notification = getProgressNotification(type, 100, curProgress, false);
        notificationManager.notify(PROGRESS_NOTIFICATION_ID, notification);
    }

    // MediaHttpDownloaderProgressListener
    @Override
    public void progressChanged(MediaHttpDownloader mediaHttpDownloader) throws IOException {
        if (notificationManager == null) {
            notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Same scaling as for uploads: 0.5 gives 50, and only 1.0 gives 100 and the download-done
        // notification.
        int curProgress = (int)(mediaHttpDownloader.getProgress() * 100);
        int type = (curProgress < 100) ? NOTIFICATION_TYPE_DOWNLOAD : NOTIFICATION_TYPE_DOWNLOAD_DONE;
        Log.d(TAG, "progressChanged " + curProgress + ", " + mediaHttpDownloader.getChunkSize());

        Notification notification = getProgressNotification(type, 100, curProgress, false);
        notificationManager.notify(PROGRESS_NOTIFICATION_ID, notification);
    }

    /**
     * Dialogs must be shown on the UI thread, so worker threads post the alert through
     * runOnUiThread.
     */
    private void showAlertFromThread(final int titleResource, final int messageResource) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlert(titleResource, messageResource);
            }
        });
    }

    private void showAlertFromThread(final String title, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlert(title, message);
            }
        });
    }

    private void showAlert(int titleResource, int messageResource) {
        String message = activity.getString(messageResource);
        String title = activity.getString(titleResource);

        showAlert(title, message, true);
    }

    private void showAlert(String title, String message) {
        showAlert(title, message, true);
    }

    private void showAlert(String title, String message, boolean cancelable) {
        getAlertDialog(title, message, cancelable).show();
    }

    /**
     * Builds the dialog without showing it; with a null title the title bar is removed, which has
     * to be requested before the dialog is shown.
     */
    private AlertDialog getAlertDialog(String title, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(cancelable);

        AlertDialog dialog = builder.create();

        if (title == null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }
}
