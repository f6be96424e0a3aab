/*
 * A RadioButton that swaps its typeface for the Roboto Light font read from the app assets at
 * Fonts/Roboto-Light.ttf. All three constructors run the same step after the superclass
 * constructor, so the font applies whether the button is built in code or inflated from XML, with
 * or without a default style.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cicero.minhasfinancas.App;

public class RobotoRadioButton extends RadioButton {
	  public RobotoRadioButton(Context context) {
	        super(context);
	        // The asset load is skipped in the layout editor, where isInEditMode() is true, so the
	        // preview keeps the default typeface.
	        if (!isInEditMode()) {
	            Typeface tf = Typeface.createFromAsset(App.getAppContext()
	                    .getAssets(), "Fonts/Roboto-Light.ttf");
	            setTypeface(tf);
	        }
	    }

	    public RobotoRadioButton(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        if (!isInEditMode()) {
	            Typeface tf = Typeface.createFromAsset(App.getAppContext()
	                    .getAssets(), "Fonts/Roboto-Light.ttf");
	            setTypeface(tf);
	        }
	    }

	    public RobotoRadioButton(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        if (!isInEditMode()) {
	            Typeface tf = Typeface.createFromAsset(App.getAppContext()
	                    .getAssets(), "Fonts/Roboto-Light.ttf");
	            setTypeface(tf);
	        }
	    }
}
