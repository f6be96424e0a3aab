// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): a labelled series of
// entries with its colours; computes its minimum, maximum and sum.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final ArrayList<T> mYVals;
    private final String mLabel;
    private ArrayList<Integer> mColors = new ArrayList<>();

    public DataSet(List<T> yVals, String label) {
        // Copies the given list, unlike MPAndroidChart, whose DataSet keeps the caller's list
        // itself, so entries added to that list after construction never reach this stub's data
        // set.
        this.mYVals = yVals == null ? new ArrayList<T>() : new ArrayList<T>(yVals);
        this.mLabel = label;
        mColors.add(0xFF8CEAFF);
    }

    public ArrayList<T> getYVals() {
        return mYVals;
    }

    public int getEntryCount() {
        return mYVals.size();
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public void setColors(int[] colors) {
        mColors = new ArrayList<>();
        for (int c : colors) mColors.add(c);
    }

    public ArrayList<Integer> getColors() {
        return mColors;
    }

    public int getColor() {
        return mColors.get(0);
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : mYVals) min = Math.min(min, e.getVal());
        return mYVals.isEmpty() ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : mYVals) max = Math.max(max, e.getVal());
        return mYVals.isEmpty() ? 0f : max;
    }

    public float getYValueSum() {
        float sum = 0f;
        for (T e : mYVals) sum += Math.abs(e.getVal());
        return sum;
    }

    public T getEntryForXIndex(int xIndex) {
        for (T e : mYVals) {
            if (e.getXIndex() == xIndex) return e;
        }
        return null;
    }

    /** Adds an entry or replaces the one at the same x index, keeping the entries ordered by x index. */
    public void addOrReplaceEntry(T entry) {
        for (int i = 0; i < mYVals.size(); i++) {
            int x = mYVals.get(i).getXIndex();
            if (x == entry.getXIndex()) {
                mYVals.set(i, entry);
                return;
            }
            if (x > entry.getXIndex()) {
                mYVals.add(i, entry);
                return;
            }
        }
        mYVals.add(entry);
    }
}
