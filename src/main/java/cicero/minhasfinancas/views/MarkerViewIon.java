/*
 * Chart marker that shows the touched entry's value and, when the entry carries a data object,
 * that object's text on a second line.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Utils;

public class MarkerViewIon extends com.github.mikephil.charting.utils.MarkerView {

    private TextView tvContent;
    private TextView tvContentDescription;

    public MarkerViewIon(Context context, int layoutResource) {
        super(context, layoutResource);

        tvContent = (TextView) findViewById(R.id.tvContent);
        tvContentDescription = (TextView) findViewById(R.id.tvContentDescription);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, int dataSetIndex) {

        // Entries without data hide the description line, so no text from a previously shown entry
        // stays visible.
        if(e.getData() == null) {
            tvContentDescription.setVisibility(GONE);
        } else {
            tvContentDescription.setText(e.getData().toString());
            tvContentDescription.setVisibility(VISIBLE);
        }

        // For candle entries the high value is shown, formatted with 0 decimals; any other entry
        // shows its value with 2 decimals, so 3.14159 becomes 3.14.
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            tvContent.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
        } else {

            tvContent.setText(""+Utils.formatDecimal(e.getVal(),2));
        }
    }
}
