/*
 * Lets the user back up and restore the app's data as a zip archive, either in the public
 * Downloads folder or on Google Drive through GoogleDriveHelper. execute shows a BackupDialog, and
 * the internal actionListener stores the picked action in selectedAction before
 * handleSelectedAction dispatches it to export, import or help. The Drive paths first open an
 * account picker, so the hosting activity must forward its results to handleActivityResult, which
 * resumes the export or import stored in selectedAction. For a Drive import, fileListReceived
 * lists the backups and onFileReadSuccess unpacks the downloaded copy with DataImportZip. Every
 * path reports failures as alert dialogs.
 */
package de.belvonia.ersteschritte.data.backup;

import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.google.api.services.drive.model.File;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.widget.BackupDialog;
import de.belvonia.ersteschritte.widget.WebViewDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupHelper implements GoogleDriveHelper.GoogleDriveCallback {

	private static final String TAG = BackupHelper.class.getSimpleName();

	/**
	 * Steps understood by execute(int); any other value falls to its default case and does
	 * nothing.
	 */
	private static final int STEP_REQUEST_ACTION = 0;

	private static final int STEP_HANDLE_SELECTED_ACTION = 1;

	private static final int STEP_DRIVE_EXPORT = 2;

	private static final String MIME_TYPE_ZIP = "application/zip";

	private final Activity activity;

	/**
	 * Lets the anonymous actionListener reach this instance's members and methods.
	 */
	private final BackupHelper self;

	private GoogleDriveHelper driveHelper = null;

	/**
	 * Action codes sent through BackupHelperListener.onBackupActionSelected and kept in
	 * selectedAction.
	 */
	public static final int BACKUP_ACTION_EXPORT_SD = 0;
	public static final int BACKUP_ACTION_EXPORT_GD = 1;
	public static final int BACKUP_ACTION_IMPORT_SD = 2;
	public static final int BACKUP_ACTION_IMPORT_GD = 3;
	public static final int BACKUP_ACTION_HELP = 4;

	/**
	 * -1 means nothing has been chosen yet; handleSelectedAction ignores it, and
	 * handleActivityResult then resumes neither Drive flow.
	 */
	private int selectedAction = -1;

	public BackupHelper(Activity activity) {
		super();
		this.activity = activity;
		this.self = this;
		driveHelper = new GoogleDriveHelper(activity);
	}

	/**
	 * Uses the context itself as the listener if it implements BackupHelperListener; otherwise the
	 * dialog is built without click handling.
	 */
	public static Dialog createActionPickerDialog(Context context) {
		BackupHelperListener listener = null;
		if (context instanceof BackupHelperListener) {
			listener = (BackupHelperListener) context;
		}

		return createActionPickerDialog(context, listener);
	}

	public static Dialog createActionPickerDialog(Context context, BackupHelperListener clickListener) {
		return createActionPickerDialog(context, null, clickListener);
	}

	public static Dialog createActionPickerDialog(Context context, int theme, BackupHelperListener clickListener) {
		return createActionPickerDialog(context, Integer.valueOf(theme), clickListener);
	}

	private static Dialog createActionPickerDialog(Context context, Integer theme,
			BackupHelperListener clickListener) {
        // Without a listener the dialog is returned with no click listener, so its buttons trigger
        // no action.
        final BackupDialog dialog = new BackupDialog(context);
        if(clickListener != null) {
            dialog.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // The picker closes before the listener runs, so whatever the action opens
                    // next is shown on its own.
                    dialog.dismiss();

                    // handle button click according to id
                    switch (v.getId())
                    {
                        case R.id.export_sd:
                            clickListener.onBackupActionSelected(BACKUP_ACTION_EXPORT_SD);
                            break;
                        case R.id.export_gd:
                            clickListener.onBackupActionSelected(BACKUP_ACTION_EXPORT_GD);
                            break;
                        case R.id.import_sd:
                            clickListener.onBackupActionSelected(BACKUP_ACTION_IMPORT_SD);
                            break;
                        case R.id.import_gd:
                            clickListener.onBackupActionSelected(BACKUP_ACTION_IMPORT_GD);
                            break;
                        case R.id.help:
                            clickListener.onBackupActionSelected(BACKUP_ACTION_HELP);
                            break;
                    }
                }
            });
        }

        return dialog;
	}

	public void execute() {
		execute(STEP_REQUEST_ACTION);
	}

	protected void execute(int step) {
		switch (step) {
		case STEP_REQUEST_ACTION:
            final Dialog actionPicker = createActionPickerDialog(activity, actionListener);
            actionPicker.show();
			break;
		case STEP_HANDLE_SELECTED_ACTION:
			handleSelectedAction();
			break;
		default:
			break;
		}
	}

	/**
	 * Each export or import pair shares a branch; the listener tells the SD card from Drive by the
	 * action code passed along.
	 */
	private void handleSelectedAction() {
		switch (selectedAction) {
		case BACKUP_ACTION_EXPORT_SD:
		case BACKUP_ACTION_EXPORT_GD:
			actionListener.onRequestExport(this, selectedAction);
			break;
		case BACKUP_ACTION_IMPORT_SD:
		case BACKUP_ACTION_IMPORT_GD:
			actionListener.onRequestImport(this, selectedAction);
			break;
		case BACKUP_ACTION_HELP:
			actionListener.onRequestHelp(this);
			break;
		default:
			// do nothing
			break;
		}
	}

	/**
	 * Handles only the two Drive request codes and ignores any other request code.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GoogleDriveHelper.REQUEST_ACCOUNT_PICKER:
			// result of the account picker
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					driveHelper.getAccountCredential().setSelectedAccountName(accountName);
					Log.d(TAG, "selectedAccountName: " + accountName);
				}

				// The Drive flow resumes even when no account name came back, using whatever
				// account the credential already holds.
				if (selectedAction == BACKUP_ACTION_EXPORT_GD) {
					exportDataDrive();
				} else if (selectedAction == BACKUP_ACTION_IMPORT_GD) {
					importDataDrive();
				}
			}
			break;
		case GoogleDriveHelper.REQUEST_AUTHORIZATION:
			if (resultCode != Activity.RESULT_OK) {
				// A refused or cancelled authorization reopens the account picker, whose result
				// comes back through the REQUEST_ACCOUNT_PICKER case above.
				driveHelper.requestAccountPicker();
			}
			break;
		}
	}

	@Override
	public void fileListReceived(final List<File> fileList) {
		Log.d(TAG, "fileListReceived: " + fileList.size());
		CharSequence[] fileNames = new CharSequence[fileList.size()];
		for (int i = 0; i < fileList.size(); i++) {
			fileNames[i] = fileList.get(i).getOriginalFilename();
		}
		final AlertDialog.Builder dialog = getFileListDialogBuilder(fileNames, true, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File file = fileList.get(which);
				Log.d(TAG, "select file: " + file.getOriginalFilename());
				try {
					// A null suffix makes createTempFile use ".tmp"; readFile fills this file and
					// reports back through onFileReadSuccess.
					java.io.File fout = java.io.File.createTempFile("ErsteSchritteApp", null);
					driveHelper.readFile(file, fout, BackupHelper.this);
				} catch (IOException e) {
					e.printStackTrace();
					showAlert(R.string.error, R.string.message_import_error);
				}
			}
		});

		// Shown through runOnUiThread so it works whichever thread delivers the file list.
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.create().show();
            }
        });
	}

	@Override
	public void onFileReadSuccess(File response, java.io.File content) {
		Log.d(TAG, "onFileReadSuccess");
		if (content.exists() && content.canRead()) {
			try (FileInputStream fis = new FileInputStream(content)) {
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));

				DataImportZip importer = new DataImportZip();
				importer.read(zis);

				zis.close();
				fis.close();

				// reload DataStores
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ErsteSchritteApp.getInstance().reloadDataStores();
                    }
                });

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				showAlert(R.string.error, R.string.message_import_error);
			} catch (IOException e) {
				e.printStackTrace();
				showAlert(R.string.error, R.string.message_import_error);
			}

		}
	}

	/**
	 * Builds the archive in a temporary zip and uploads it only if it was built;
	 * exportDataZip(File) has already shown an alert when it fails.
	 */
	private void exportDataDrive() {
		try {
			java.io.File fout = java.io.File.createTempFile("ErsteSchritteApp", ".zip");
			if (exportDataZip(fout)) {
				driveHelper.writeFile(fout, MIME_TYPE_ZIP);
			}
		} catch (IOException e) {
			e.printStackTrace();
			showAlert(R.string.error, R.string.message_export_error);
		}

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void exportDataZip() {
		java.io.File dstPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		String msg = activity.getString(R.string.message_export_sd);
		AlertDialog dialog = getAlertDialog(null, msg, false);
		try {
			java.io.File dstFile = java.io.File.createTempFile("ErsteSchritteApp", ".zip");
			java.io.File fout = new java.io.File(dstPath, dstFile.getName());

			if (fout.exists()) {
				fout.delete();
			}
			
			// The permission flags are set only on API level 9 exactly.
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD) {
				fout.setReadable(true);
				fout.setWritable(true);
				fout.setExecutable(false);
			}

			// create zip file
			if (!exportDataZip(fout)) {
				// The failure alert was already shown by exportDataZip(File).
				return;
			}

			dialog.dismiss();
			msg = activity.getString(R.string.message_export_sd_success);
			// The success text carries a %DSTFILE% placeholder that is replaced by the archive's
			// full path.
			msg = msg.replace("%DSTFILE%", fout.getCanonicalPath());
			showAlert(null, msg);

		} catch (IOException e) {
			e.printStackTrace();
			showAlert(R.string.error, R.string.message_export_error);
		}
	}

	/**
	 * Errors are reported by alert here; false tells the caller that the export failed.
	 */
	private boolean exportDataZip(java.io.File fout) {
		// DataExportZip writes all the entries; closing zos finishes the archive before the caller
		// uploads it or reports success.
		try (FileOutputStream fos = new FileOutputStream(fout)) {
			ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));

			DataExportZip zipExporter = new DataExportZip();
			zipExporter.export(zos);

			zos.flush();
			zos.close();

			fos.flush();
			fos.close();

			Log.d(TAG, "zip erfolgreich erstellt " + fout.getName());
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showAlert(R.string.error, R.string.message_export_error);
		} catch (IOException e) {
			e.printStackTrace();
			showAlert(R.string.error, R.string.message_export_error);
		}
		return false;
	}

	/**
	 * Asks Drive for the backup list; the flow continues in fileListReceived.
	 */
	private void importDataDrive() {
		Log.d(TAG, "importDataDrive");
		driveHelper.getFileList(this);
	}

	private void importDataZip() {
		Log.d(TAG, "importDataZip");
		// list backup files in the public download directory
		java.io.File downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// listFiles returns null when the directory cannot be listed, which ends in an error
		// alert; an empty array instead gives the "no files" dialog.
		final java.io.File[] fileList = downloadPath.listFiles(new BackupFileFilter());
		if (fileList == null) {
			showAlert(R.string.error, R.string.message_import_error);
			return;
		}
		AlertDialog fileListDialog = getFileListDialog(fileList, true, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The index refers to the same order as the names built from fileList.
				importDataZip(fileList[which]);
			}
		});
		fileListDialog.show();
	}

	/**
	 * Runs the whole import on the calling thread behind a non-cancelable message; a file that no
	 * longer exists is skipped with no alert.
	 */
	private void importDataZip(final java.io.File fin) {
		Log.d(TAG, "importDataZip(" + fin.getName() + ")");
		if (fin.exists()) {
			String msg = activity.getString(R.string.message_import_sd);
			msg = msg.replace("%FILE%", fin.getName());
			AlertDialog dialog = getAlertDialog(null, msg, false);
			dialog.show();

			try (FileInputStream fis = new FileInputStream(fin)) {
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));

				DataImportZip importer = new DataImportZip();
				importer.read(zis);

				zis.close();
				fis.close();

				// reload DataStores
				dialog.dismiss();
				// The reload runs after the files are rewritten, so the in-memory stores pick up
				// the restored data.
				ErsteSchritteApp.getInstance().reloadDataStores();

				msg = activity.getString(R.string.message_import_sd_success);
				showAlert(null, msg);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				dialog.dismiss();
				showAlert(R.string.error, R.string.message_import_error);
			} catch (IOException e) {
				e.printStackTrace();
				dialog.dismiss();
				showAlert(R.string.error, R.string.message_import_error);
			}

		}
	}

	private void showAlert(int titleResource, int messageResource) {
		String message = activity.getString(messageResource);
		String title = activity.getString(titleResource);
		showAlert(title, message);
	}

	private void showAlert(String title, String message) {
		showAlert(title, message, true);
	}

	private void showAlert(String title, String message, boolean cancelable) {
		AlertDialog dialog = getAlertDialog(title, message, cancelable);
		dialog.show();
	}

	/**
	 * A dialog with no title requests FEATURE_NO_TITLE; this must happen before it is shown, which
	 * is why it comes right after create().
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

	private AlertDialog getFileListDialog(java.io.File[] fileList, boolean cancelable,
			DialogInterface.OnClickListener clickListener) {
		CharSequence[] fileNames = new CharSequence[fileList.length];
		for (int i = 0; i < fileList.length; i++) {
			fileNames[i] = fileList[i].getName();
		}

		return getFileListDialog(fileNames, cancelable, clickListener);
	}

	private AlertDialog getFileListDialog(CharSequence[] fileNames, boolean cancelable,
			DialogInterface.OnClickListener clickListener) {
		return getFileListDialogBuilder(fileNames, cancelable, clickListener).create();

	}

	private AlertDialog.Builder getFileListDialogBuilder(CharSequence[] fileNames, boolean cancelable,
			DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.dialog_select_file);
		// With no files the list is replaced by a "no files" message, so the dialog never opens
		// empty.
		if (fileNames.length > 0) {
			builder.setItems(fileNames, clickListener);
		} else {
			builder.setMessage(R.string.message_no_files);
		}
		builder.setCancelable(cancelable);

		return builder;
	}

	/**
	 * Callbacks through which the picker and the steps of a backup are dispatched.
	 */
	public interface BackupHelperListener {
		void onBackupActionSelected(int action);

		void onRequestExport(BackupHelper backupHelper, int backupAction);

		void onRequestImport(BackupHelper backupHelper, int backupAction);

		void onRequestHelp(BackupHelper backupHelper);
	}

	/**
	 * The helper's own listener: it turns the picked action into calls on the outer instance
	 * through self.
	 */
	private BackupHelperListener actionListener = new BackupHelperListener() {

		@Override
		public void onBackupActionSelected(int action) {
			self.selectedAction = action;
			self.execute(STEP_HANDLE_SELECTED_ACTION);
		}

		@Override
		public void onRequestExport(BackupHelper backupHelper, int backupAction) {
			switch (backupAction) {
			case BackupHelper.BACKUP_ACTION_EXPORT_SD:
				self.exportDataZip();
				break;
			case BackupHelper.BACKUP_ACTION_EXPORT_GD:
				// The Drive export goes on in handleActivityResult once an account has been
				// picked.
				driveHelper.requestAccountPicker();
				break;
			}
		}

		@Override
		public void onRequestImport(BackupHelper backupHelper, int backupAction) {
			switch (backupAction) {
			case BackupHelper.BACKUP_ACTION_IMPORT_SD:
				self.importDataZip();
				break;
			case BackupHelper.BACKUP_ACTION_IMPORT_GD:
				// The Drive import goes on in handleActivityResult once an account has been
				// picked.
				driveHelper.requestAccountPicker();
				break;
			}
		}

		@Override
		public void onRequestHelp(BackupHelper backupHelper) {
            final WebViewDialog wvd = new WebViewDialog(activity);
            wvd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            wvd.show();
		}
	};

	/**
	 * Accepts only readable files named "ErsteSchritteApp…" ending in .zip, .tmp or .bak, so
	 * "ErsteSchritteApp42.zip" is listed and "backup.zip" is not.
	 */
	public class BackupFileFilter implements FileFilter {
		@Override
		public boolean accept(java.io.File pathname) {
			boolean allow = (pathname.isFile() && pathname.canRead() && pathname.exists());
			if (allow) {
				String filename = pathname.getName();
				boolean checkExtension = filename.endsWith(".zip") | filename.endsWith(".tmp")
						| filename.endsWith(".bak");
				boolean checkPrefix = filename.startsWith("ErsteSchritteApp");
				allow = (checkPrefix && checkExtension);
			}
			return allow;
		}
	};
}
