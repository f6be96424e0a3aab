/*
 * Adds nothing to AppCompatImageButton: each constructor forwards to the matching superclass one,
 * so it inflates from XML with attributes or a default style like that widget.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Botão de imagem do app (base dos botões de ícone, como o de menu de opções da linha).
 */
public class ImageButtonIon extends AppCompatImageButton {

    public ImageButtonIon(Context context) {
        super(context);
    }

    public ImageButtonIon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButtonIon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
