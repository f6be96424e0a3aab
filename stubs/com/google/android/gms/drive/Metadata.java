// Stand-in for the not-served library com.google.android.gms:play-services-drive (the old Drive API) (Metadata): title, id,
// kind, size and creation date of a Drive file or folder.
package com.google.android.gms.drive;

import java.util.Date;

public class Metadata {

    private final DriveId driveId;
    private final String title;
    private final boolean folder;
    private final long fileSize;
    private final Date createdDate;

    Metadata(DriveId driveId, String title, boolean folder, long fileSize, Date createdDate) {
        this.driveId = driveId;
        this.title = title;
        this.folder = folder;
        this.fileSize = fileSize;
        this.createdDate = createdDate;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFolder() {
        return folder;
    }

    public long getFileSize() {
        return fileSize;
    }

    public Date getCreatedDate() {
        return createdDate;
    }
}
