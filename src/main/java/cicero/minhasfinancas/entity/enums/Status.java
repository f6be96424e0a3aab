/*
 * Maps each entry status to three Android resource ids: a light tint color, a dark tint color and
 * an icon drawable. Views take their tinting and icon from one place, and the values are fixed per
 * constant and only read through the getters.
 */
package cicero.minhasfinancas.entity.enums;

import cicero.minhasfinancas.R;

import java.io.Serializable;

/**
 * This class is used to uniform the tinting and icons of views
 */
public enum Status implements Serializable {

    EXCLUIDO(R.color.grey_400, R.color.status_excluido_dark, R.drawable.round_clear_white_24),
    PENDENTE(R.color.grey_500, R.color.status_pendente_dark, R.drawable.round_access_time_white_24),
    VENCIDO(R.color.red_400, R.color.status_vencido_dark, R.drawable.round_event_busy_white_24),
    PROXIMO(R.color.orange_400, R.color.status_prox_vencimento_dark, R.drawable.round_warning_white_24),
    ESTORNO(R.color.blue_grey_400, R.color.status_excluido_dark, R.drawable.ic_card_giftcard_white_24dp),
    EFETIVADO(R.color.green_400, R.color.status_efetivado_dark, R.drawable.round_check_white_24);

    private int color;
    private int icon;
    private int colorDark;

    /**
     * The arguments come in the order color, dark color, icon. All three are ints, so a swapped
     * pair in a new constant still compiles and only shows up as wrong tinting or a wrong icon.
     */
    Status(int color, int colorDark, int icon) {
        this.color = color;
        this.icon = icon;
        this.colorDark = colorDark;
    }

    public int getColor() {
        return color;
    }

    public int getColorDark() {
        return colorDark;
    }

    public int getIcon() {
        return icon;
    }
}
