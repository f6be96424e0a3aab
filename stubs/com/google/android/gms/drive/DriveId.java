// Stand-in for the not-served library com.google.android.gms:play-services-drive (the old Drive API) (DriveId): the id of a
// Drive file or folder, kept as a string ("DriveId:" followed by the resource id).
package com.google.android.gms.drive;

public class DriveId {

    private static final String PREFIX = "DriveId:";

    private final String resourceId;

    DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    public static DriveId decodeFromString(String s) {
        if (s == null || !s.startsWith(PREFIX) || s.length() == PREFIX.length()) {
            throw new IllegalArgumentException("Invalid DriveId: " + s);
        }
        return new DriveId(s.substring(PREFIX.length()));
    }

    public String encodeToString() {
        // Here the raw resource id follows the prefix, while Play services puts Base64-encoded
        // data after "DriveId:", so strings from the library do not decode to the same id here.
        return PREFIX + resourceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DriveId && ((DriveId) o).resourceId.equals(resourceId);
    }

    @Override
    public int hashCode() {
        return resourceId.hashCode();
    }
}
