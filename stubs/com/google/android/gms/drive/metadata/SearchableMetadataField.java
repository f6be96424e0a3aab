// Stand-in for the not-served library com.google.android.gms:play-services-drive (the old Drive API) (SearchableMetadataField):
// a metadata field that queries can filter on.
package com.google.android.gms.drive.metadata;

public final class SearchableMetadataField<T> {

    private final String name;

    public SearchableMetadataField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
