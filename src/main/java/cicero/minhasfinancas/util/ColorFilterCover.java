/*
 * Declares an empty ColorFilter subclass that adds no fields or behavior.
 */
package cicero.minhasfinancas.util;

import android.graphics.ColorFilter;

public class ColorFilterCover extends ColorFilter {


    public ColorFilterCover() {

    }

}
