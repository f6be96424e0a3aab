// Stand-in for the not-served library com.google.android.gms:play-services-drive (the old Drive API) (DriveApi): the entry
// points of the Drive service: folders by id, the root folder, and queries.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

public interface DriveApi {

    DriveFolder getFolder(GoogleApiClient apiClient, DriveId driveId);

    DriveFolder getRootFolder(GoogleApiClient apiClient);

    PendingResult<MetadataBufferResult> query(GoogleApiClient apiClient, Query query);

    interface MetadataBufferResult extends Result, Releasable {
        MetadataBuffer getMetadataBuffer();
    }
}
