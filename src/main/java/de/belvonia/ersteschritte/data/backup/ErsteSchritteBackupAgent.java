/*
 * Passes Android's key-value backup to two helpers: onBackup gives the output to DataExport and
 * onRestore gives the input to DataImport. Neither method touches the state descriptors.
 */
package de.belvonia.ersteschritte.data.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Android backup of the app's files: DataExport writes them, DataImport restores them.
 */
public class ErsteSchritteBackupAgent extends BackupAgent {

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
			throws IOException {
		new DataExport().export(data);
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
			throws IOException {
		// appVersionCode is ignored, so data from every app version is read the same way.
		new DataImport().read(data);
	}
}
