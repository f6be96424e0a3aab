/*
 * Extends AlertDialog with enums for alignment, theme and each theme's default colours, plus a
 * mapping from alignment to gravity.
 */
package br.com.fentanix.libraries.ionmodules.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;

/**
 * Base dos diálogos da biblioteca: um AlertDialog com tema claro ou escuro, cores padrão de
 * título e itens para cada tema e alinhamento do texto.
 */
public class BaseDialog extends AlertDialog {

    /**
     * Protected, so only subclasses create dialogs.
     */
    protected BaseDialog(Context context) {
        super(context);
    }

    /**
     * Alinhamento do texto do título e dos itens
     */
    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    public enum Theme {
        DARK, LIGHT
    }

    /**
     * Cores padrão do tema escuro
     */
    public enum DarkColours {
        TITLE("#FFFFFF"),
        CONTENT("#E8E8E8"),
        ITEM("#E8E8E8"),
        BUTTON("#FFFFFF");

        /**
         * The colour as a "#RRGGBB" string, not a parsed int.
         */
        public final String mColour;

        DarkColours(String colour) {
            mColour = colour;
        }
    }

    /**
     * Cores padrão do tema claro
     */
    public enum LightColours {
        TITLE("#474747"),
        CONTENT("#8F8F8F"),
        ITEM("#8F8F8F"),
        BUTTON("#474747");

        public final String mColour;

        LightColours(String colour) {
            mColour = colour;
        }
    }

    /**
     * Gravidade horizontal correspondente ao alinhamento
     */
    public static int getGravityFromAlignment(Alignment alignment) {
        // START and END follow the layout direction, so in a right-to-left layout RIGHT maps to
        // the left side. A null alignment gives START, like LEFT.
        if (alignment == null) {
            return Gravity.START;
        }
        switch (alignment) {
            case CENTER:
                return Gravity.CENTER_HORIZONTAL;
            case RIGHT:
                return Gravity.END;
            case LEFT:
            default:
                return Gravity.START;
        }
    }
}
