/*
 * Shows a percentage rounded to a whole number next to a tinted circle image. The color setters
 * check that the image and text views are bound, so they can run before binding without failing.
 * setPercentual has no such check and needs the text view bound.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class CirclePercentualView extends FrameLayout {

    @ViewById
    ImageViewIon colorImage;
    @ViewById
    TextView percentText;

    /**
     * Last circle color requested; it is kept even while the image view is not bound yet.
     */
    int color;

    public CirclePercentualView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public CirclePercentualView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CirclePercentualView(Context context){
        super(context);
    }

    public void setCircleColor(int color){
        this.color = color;

        if(colorImage != null) {
            colorImage.setColorFilter(color);
        }
    }

    public void setCircleColorRes(int colorRes){
        Resources res = getResources();
        this.color = res.getColor(colorRes);

        if(colorImage != null) {
            colorImage.setColorFilter(this.color);
        }
    }

    public void setPercentual(double percentual){
        // No decimals, with half-up rounding: 74.5 gives "75%" and -50.0 gives "-50%". Digits
        // follow the default locale.
        String perc_str = String.format(Locale.getDefault(),"%.0f%%",percentual);
        // NaN is shown as "0%", whatever text the locale gives it.
        if (!Double.isNaN(percentual)) {
            percentText.setText(perc_str);
        } else {
            percentText.setText("0%");
        }
    }

    public void setTextColor(int color){
        if(percentText != null) {
            this.percentText.setTextColor(color);
        }
    }

}
