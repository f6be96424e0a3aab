// Stand-in for the not-served library com.google.android.gms:play-services-drive (the old Drive API) (SearchableField): the
// metadata fields a query can filter on.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

public class SearchableField {

    public static final SearchableMetadataField<String> TITLE = new SearchableMetadataField<>("title");
}
