// Stand-in for the not-served library com.google.android.gms:play-services-drive (the old Drive API) (MetadataBuffer): the
// metadata entries a listing or query returned.
package com.google.android.gms.drive;

import android.os.Bundle;

import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MetadataBuffer implements DataBuffer<Metadata> {

    private final List<Metadata> items;
    private boolean closed;

    MetadataBuffer(List<Metadata> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return closed ? 0 : items.size();
    }

    @Override
    public Metadata get(int index) {
        if (closed) throw new IllegalStateException("Buffer is closed");
        return items.get(index);
    }

    @Override
    public Bundle getMetadata() {
        return null;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }

    @Override
    public Iterator<Metadata> singleRefIterator() {
        return items.iterator();
    }
}
