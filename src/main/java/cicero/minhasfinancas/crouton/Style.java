/*
 * Immutable pairing of a background color and a display time for short messages at the top of the
 * screen, with three shared presets.
 */
package cicero.minhasfinancas.crouton;

import android.graphics.Color;

/**
 * Aparência das mensagens rápidas no topo da tela (alerta, confirmação, informação).
 */
public class Style {

    /**
     * Durations are in milliseconds: 3 seconds for confirmation and info, 5 seconds for alerts.
     */
    public static final int DURATION_SHORT = 3000;
    public static final int DURATION_LONG = 5000;

    /**
     * The alert uses the long duration so it stays on screen longer than the other presets.
     */
    public static final Style ALERT = new Style(Color.parseColor("#FFCC0000"), DURATION_LONG);
    public static final Style CONFIRM = new Style(Color.parseColor("#FF669900"), DURATION_SHORT);
    public static final Style INFO = new Style(Color.parseColor("#FFAAAAAA"), DURATION_SHORT);

    private final int backgroundColor;
    private final int durationInMilliseconds;

    public Style(int backgroundColor, int durationInMilliseconds) {
        this.backgroundColor = backgroundColor;
        this.durationInMilliseconds = durationInMilliseconds;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getDurationInMilliseconds() {
        return durationInMilliseconds;
    }
}
