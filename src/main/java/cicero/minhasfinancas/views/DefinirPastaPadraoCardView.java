/*
 * Card with two tappable texts whose click handlers are supplied by the caller. Both setters look
 * their target up by id on each call. The layout must therefore be inflated first, which
 * DefinirPastaPadraoCardView_ does in onFinishInflate or create.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cicero.minhasfinancas.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class DefinirPastaPadraoCardView extends FrameLayout {
    public DefinirPastaPadraoCardView(@NonNull Context context) {
        super(context);
    }//construtor

    public DefinirPastaPadraoCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }//construtor

    public DefinirPastaPadraoCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }//construtor

    /**
     * Precondition: txtDefinir must be in the inflated hierarchy, otherwise findViewById returns
     * null and this call throws.
     */
    public void setDefinirClickListener(OnClickListener onClickListener) {
        findViewById(R.id.txtDefinir).setOnClickListener(onClickListener);
    }//setDefinirClickListener

    /**
     * Same lookup rule as the other setter, for txtDepois.
     */
    public void setDepoisClickListener(OnClickListener onClickListener) {
        findViewById(R.id.txtDepois).setOnClickListener(onClickListener);
    }//setDepoisClickListener
}//DefinirPastaPadraoCardView
