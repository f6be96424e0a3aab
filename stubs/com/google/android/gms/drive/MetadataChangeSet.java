// Stand-in for the not-served library com.google.android.gms:play-services-drive (the old Drive API) (MetadataChangeSet): the
// metadata (title) to give a new file or folder.
package com.google.android.gms.drive;

public final class MetadataChangeSet {

    private final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
