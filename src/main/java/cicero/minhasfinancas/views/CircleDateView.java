/*
 * Shows a date as a two-digit day of the month and a weekday name inside a tinted circle image.
 * The fields are bound by CircleDateView_ after it inflates its layout, so the setters need that
 * binding to have happened first.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import cicero.minhasfinancas.util.date.DateUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup
public class CircleDateView extends FrameLayout {


    @ViewById
    ImageViewIon colorImage;
    @ViewById
    TextView dayText;
    @ViewById
    TextView weekdayText;

    public CircleDateView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public CircleDateView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CircleDateView(Context context){
        super(context);
    }

    public void setCircleColor(int color){
        colorImage.setColorFilter(color);
    }

    public void setCircleColorRes(int colorRes){
        Resources res = getResources();
        // Resolves the resource id to a color before tinting.
        colorImage.setColorFilter(res.getColor(colorRes));
    }

    public void setData(LocalDate date){
        weekdayText.setText(DateUtils.getDayOfWeekName(date.toDate(), false, true));
        // The day is zero-padded to two digits, e.g. the 5th shows "05" and the 23rd shows "23".
        dayText.setText(String.format("%02d", date.getDayOfMonth()));
    }

}
