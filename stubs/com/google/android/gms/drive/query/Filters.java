// Stand-in for the not-served library com.google.android.gms:play-services-drive (the old Drive API) (Filters): builds query
// conditions.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

public class Filters {

    public static <T> Filter eq(SearchableMetadataField<T> field, T value) {
        return new Filter() {
            @Override
            public String getFieldName() {
                return field.getName();
            }

            @Override
            public Object getValue() {
                return value;
            }
        };
    }
}
