/*
 * Button drawn in the Roboto Light font, loaded from the app assets in each constructor and
 * skipped in the layout editor's edit mode.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import cicero.minhasfinancas.App;

/**
 * Componente de botão com a fonte Roboto Light.
 */

public class RobotoButton extends Button {

    public RobotoButton(Context context) {
        super(context);

        if(!isInEditMode()) {
            // The typeface is created from the application context's assets, not the constructor's
            // context. The same block is repeated in all three constructors, so a change to the
            // font path must be made in each.
            Typeface tf = Typeface.createFromAsset(App.getAppContext().getAssets(), "Fonts/Roboto-Light.ttf");
            this.setTypeface(tf);
        }
    }

    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(App.getAppContext().getAssets(), "Fonts/Roboto-Light.ttf");
            this.setTypeface(tf);
        }
    }

    public RobotoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if(!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(App.getAppContext().getAssets(), "Fonts/Roboto-Light.ttf");
            this.setTypeface(tf);
        }
    }

}
