// Stand-in for the not-served library MPAndroidChart 1.x (com.github.mikephil.charting): a view inflated from
// a layout that a chart draws at the highlighted value; subclasses fill it in refreshContent.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

    private float mXOffset = 0f;
    private float mYOffset = 0f;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        View inflated = LayoutInflater.from(context).inflate(layoutResource, this);
        inflated.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    private void measureAndLayout() {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void setOffsets(float xOffset, float yOffset) {
        mXOffset = xOffset;
        mYOffset = yOffset;
    }

    public float getXOffset() {
        return mXOffset;
    }

    public float getYOffset() {
        return mYOffset;
    }

    /** Called before each draw with the highlighted entry, to update the marker's content. */
    public abstract void refreshContent(Entry e, int dataSetIndex);

    /** Draws the marker with its offsets applied, at the given position of the chart. */
    public void draw(Canvas canvas, float posX, float posY) {
        measureAndLayout();
        int save = canvas.save();
        canvas.translate(posX + mXOffset, posY + mYOffset);
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
