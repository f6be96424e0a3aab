/*
 * A vertical LinearLayout that shows every row of a BaseAdapterIon as a direct child, with
 * optional one-pixel grey separators between rows. setAdapter registers a DataSetObserver on the
 * adapter and builds the rows. After that, each change or invalidation the adapter reports clears
 * and rebuilds all children.
 */
package cicero.minhasfinancas.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.R;

public class ViewGroupDynamic extends LinearLayout {

    private BaseAdapterIon adapter;
    private boolean enabledSeparator;
    /**
     * Both callbacks rebuild the whole list; this is the observer setAdapter registers on whatever
     * adapter it receives.
     */
    DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshViews();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            refreshViews();
        }
    };


    public ViewGroupDynamic(Context context) {
        super(context);
    }

    public ViewGroupDynamic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ViewGroupDynamic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Asks the adapter for a fresh view at every position, passing null as the view to reuse, so
     * nothing is recycled. With separators on and 3 items, the children are item, separator, item,
     * separator, item: 5 in all, with none after the last.
     */
    private void refreshViews() {
        removeAllViews();


        // With no adapter the layout is left empty.
        if(this.getAdapter()==null){
            return;
        }

        int colorSeparator = getResources().getColor(R.color.grey_300);

        for(int i = 0; i < this.getAdapter().getCount(); i++) {
            addView(this.getAdapter().getView(i, null, this));

            if(isEnabledSeparator() && (i+1)<this.getAdapter().getCount()){
                View separator = new View(getContext());
                separator.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                separator.setBackgroundColor(colorSeparator);
                addView(separator);
            }
        }
    }

    public boolean isEnabledSeparator() {
        return enabledSeparator;
    }

    public BaseAdapterIon getAdapter() {
        return adapter;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Orientation is set only after XML inflation; instances built in code keep the
        // LinearLayout default.
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapterIon adapter) {
        this.adapter = adapter;

        // Unregistering first keeps this observer from being registered twice on the same adapter;
        // any exception from that call is ignored, so registration still happens.
        if(adapter!=null) {
            try {
                adapter.unregisterDataSetObserver(dataSetObserver);
            } catch (Exception e) {
                // Do nothing
            }

            this.adapter.registerDataSetObserver(dataSetObserver);
        }

        refreshViews();
    }

    /**
     * Read only in refreshViews, so a change shows at the next rebuild; the card views set it
     * before calling setAdapter.
     */
    public void setEnabledSeparator(boolean enabledSeparator) {
        this.enabledSeparator = enabledSeparator;
    }
}
