/*
 * Wraps BaseDialog so that clicks on the positive and negative buttons go to an optional
 * ClickListener. Each button listener reads the dialog's clickListener at click time and dismisses
 * the dialog unless that listener reports the event as handled.
 */
package br.com.fentanix.libraries.ionmodules.dialog;

import android.view.View;

/**
 * Custom dialog whose button clicks can be handled by a {@link ClickListener}.
 *
 */
public class CustomDialog extends BaseDialog {
    /**
     * Optional. When null, every positive or negative click dismisses the dialog.
     */
    ClickListener clickListener;

    protected CustomDialog() {
        super(null);
    }

    public static class Builder{


    }

    /**
     * Used to listen to click events from the negative and positive buttons and handle them in any way necessary.
     *
     */
    public interface ClickListener{

        /**
         * Called when the positive button is clicked
         * @return Whether the event was handled, if false, the dialog will be dismissed as well
         */
        boolean onPositiveClick();

        /**
         * Called when the negative button is clicked
         * @return Whether the event was handled, if false, the dialog will be dismissed as well
         */
        boolean onNegativeClick();
    }

    static class PositiveClickListener implements View.OnClickListener {

        CustomDialog dialog;

        @Override
        public void onClick(View view) {
            // The double negation reduces to one rule: return early only when a listener is set
            // and onPositiveClick returns true. With no listener, or a false return, the dialog is
            // dismissed.
            if (!(!(dialog.clickListener != null) || !dialog.clickListener.onPositiveClick())) {
                return;
            } else {
                dialog.dismiss();
                return;
            }
        }

    }

    static class NegativeClickListener implements View.OnClickListener {

        CustomDialog dialog;

        @Override
        public void onClick(View view) {
            // Same rule as the positive button: only a set listener whose onNegativeClick returns
            // true keeps the dialog open.
            if (!(!(dialog.clickListener != null) || !dialog.clickListener.onNegativeClick())) {
                return;
            } else {
                dialog.dismiss();
                return;
            }
        }

    }
}
