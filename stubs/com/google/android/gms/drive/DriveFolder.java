// Stand-in for the not-served library com.google.android.gms:play-services-drive (the old Drive API) (DriveFolder): a folder
// of Drive: its children and new sub-folders.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DriveFolder {

    DriveId getDriveId();

    PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient apiClient);

    PendingResult<DriveFolderResult> createFolder(GoogleApiClient apiClient, MetadataChangeSet changeSet);

    interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }
}
