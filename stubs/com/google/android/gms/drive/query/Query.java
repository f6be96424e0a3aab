// Stand-in for the not-served library com.google.android.gms:play-services-drive (the old Drive API) (Query): the conditions a
// Drive query matches.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query {

    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = Collections.unmodifiableList(new ArrayList<>(filters));
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters);
        }
    }
}
