/*
 * Round button that shows a payment status as a background color and a tinted icon, both taken
 * from the Status value. It starts as EFETIVADO, and setStatus redraws all three parts on each
 * call. The two-argument form chooses between the status's dark color and its regular color
 * lightened through ColorUtil.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import at.markushi.ui.CircleButton;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.enums.Status;
import cicero.minhasfinancas.util.ColorUtil;

public class CircleStatusView extends CircleButton {

    /**
     * The constructors set EFETIVADO again through setStatus, so the colors and icon are drawn and
     * not only the field.
     */
    private Status status = Status.EFETIVADO;

    public CircleStatusView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setDefaultStatus();
    }

    public CircleStatusView(Context context, AttributeSet attrs){
        super(context, attrs);
        setDefaultStatus();
    }

    public CircleStatusView(Context context){
        super(context);
        setDefaultStatus();
    }

    private void setDefaultStatus(){

        setStatus(Status.EFETIVADO);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        setStatus(status,false);
    }

    /**
     * status must be non-null, because the color lookups and the switch both dereference it. The
     * animate flag only picks the background color: true gives the status's dark color, false its
     * regular color passed to ColorUtil.lighten with 0.90f.
     */
    public void setStatus(Status status, boolean animate) {

        this.status = status;

        if(animate) {
            this.setColor(ContextCompat.getColor(getContext(), status.getColorDark()));
        } else {
            this.setColor(
                    ColorUtil.lighten(
                            ContextCompat.getColor(getContext(), status.getColor()),
                            0.90f
                    )
            );
        }

        this.setImageResource(status.getIcon());

        // Icon tint: VENCIDO takes the theme's expense accent, EFETIVADO its income accent and
        // PENDENTE its label color. Any other status not listed falls back to its own color.
        switch (status){
            case VENCIDO:
                setColorFilter(ThemeApplication.getThemeColor(getContext(), R.attr.despesasColorAccent));
                break;
            case EFETIVADO:
                setColorFilter(ThemeApplication.getThemeColor(getContext(), R.attr.receitasColorAccent));
                break;
            case ESTORNO:
                setColorFilter(
                        ContextCompat.getColor(getContext(), ThemeApplication.isDarkTheme() ? R.color.blue_grey_200 : R.color.blue_grey_400)
                );
                break;
            case PROXIMO:
                setColorFilter(ContextCompat.getColor(getContext(), ThemeApplication.isDarkTheme() ? R.color.transferenciaDarkColor: R.color.orange_400));
                break;
            case PENDENTE:
                setColorFilter(ThemeApplication.getThemeColor(getContext(), R.attr.labelColor));
                setColorFilter(ThemeApplication.getThemeColor(getContext(), R.attr.labelColor));
                break;
             default:
                 setColorFilter(ContextCompat.getColor(getContext(), status.getColor()));
                 break;
        }

    }
}
