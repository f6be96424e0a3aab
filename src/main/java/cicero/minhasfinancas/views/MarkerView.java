/*
 * Chart marker whose text is a full month name chosen by the data-set index rather than by the
 * entry's value.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.widget.TextView;

import cicero.minhasfinancas.R;

import com.github.mikephil.charting.data.Entry;

import java.text.SimpleDateFormat;

import org.joda.time.LocalDate;

public class MarkerView extends com.github.mikephil.charting.utils.MarkerView {

    private TextView tvContent;

    public MarkerView (Context context, int layoutResource) {
        super(context, layoutResource);

        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, int dataSetIndex) {

        // The date exists only to format its month: index 0 gives the first month and 11 the last.
        // The entry e is ignored, and an index of 12 or more is outside the month range, which
        // Joda-Time rejects.
        LocalDate dataAux = new LocalDate(2014, dataSetIndex + 1, 1);
        SimpleDateFormat format = new SimpleDateFormat("MMMM");
        tvContent.setText(format.format(dataAux.toDate()));
    }

}
