// Stand-in for the not-served library com.google.android.gms:play-services-drive (the old Drive API) (Filter): a condition of a
// query on one metadata field.
package com.google.android.gms.drive.query;

public interface Filter {
    String getFieldName();

    Object getValue();
}
