// Stand-in for the not-served library com.google.android.gms:play-services-drive (the old Drive API) (DataBufferAdapter): a
// list adapter over the items of one or more data buffers; subclasses make the item views.
package com.google.android.gms.drive.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.List;

public class DataBufferAdapter<T> extends BaseAdapter {

    private final Context context;
    private final int resource;
    private final List<DataBuffer<T>> buffers = new ArrayList<>();

    public DataBufferAdapter(Context context, int resource) {
        this.context = context;
        this.resource = resource;
    }

    public Context getContext() {
        return context;
    }

    public void append(DataBuffer<T> buffer) {
        buffers.add(buffer);
        notifyDataSetChanged();
    }

    /** Closes and removes the buffers. */
    public void clear() {
        for (DataBuffer<T> buffer : buffers) buffer.close();
        buffers.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (DataBuffer<T> buffer : buffers) {
            if (!buffer.isClosed()) count += buffer.getCount();
        }
        return count;
    }

    @Override
    public T getItem(int position) {
        for (DataBuffer<T> buffer : buffers) {
            if (buffer.isClosed()) continue;
            if (position < buffer.getCount()) return buffer.get(position);
            position -= buffer.getCount();
        }
        throw new IndexOutOfBoundsException("Position " + position + " out of bounds");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(resource, parent, false);
        if (view instanceof TextView) ((TextView) view).setText(String.valueOf(getItem(position)));
        return view;
    }
}
