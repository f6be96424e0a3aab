package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;

/**
 * Compound toggle button. Each click flips the expanded flag, optionally swaps label and icon,
 * then reports the new state to the listener.
 */
public class ButtonMoreMinus extends LinearLayout {

    public interface OnClickMoreListener {
        void onClickMore(View v, boolean expanded);
    }

    private boolean expanded;
    private boolean changeState;
    private OnClickMoreListener moreListener;


    /**
     * changeState starts true, so the look follows the state by default. In edit mode nothing is
     * inflated and the view stays empty.
     */
    public ButtonMoreMinus(Context context) {
        super(context);
        this.changeState = true;

        if (!isInEditMode())
            init(context);
    }

    public ButtonMoreMinus(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.changeState = true;

        if (!isInEditMode())
            init(context);
    }

    public ButtonMoreMinus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.changeState = true;

        if (!isInEditMode())
            init(context);
    }

    private void init(Context context) {

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout params are dropped and only the child
        // added by addView below is attached.
        View v = li.inflate(R.layout.view_button_more, null);

        final TextView textView = (TextView) v.findViewById(R.id.textView);
        final ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
        // The click listener sits on the inflated child, not on this layout, so clicks on padding
        // outside the child are not handled.
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips even when changeState is false. The listener still receives the
                // real state while the appearance stays fixed.
                expanded = !expanded;

                if (isChangeState()) {
                    if (expanded) {
                        textView.setText(R.string.menos_upper);
                        imageView.setImageResource(R.drawable.btn_collpase);
                    } else {
                        textView.setText(R.string.mais_upper);
                        imageView.setImageResource(R.drawable.btn_expand);
                    }
                }

                if (getOnClickMoreListener() != null) {
                    // The view passed on is the inflated child that was clicked, not this
                    // ButtonMoreMinus.
                    getOnClickMoreListener().onClickMore(v, expanded);
                }
            }
        });

        addView(v);
    }

    public OnClickMoreListener getOnClickMoreListener() {
        return moreListener;
    }

    public void setOnClickMoreListener(OnClickMoreListener listener) {
        this.moreListener = listener;
    }

    public boolean isChangeState() {
        return changeState;
    }

    /**
     * Quando setChangeState for true, o botão funcionará normalmente e sua aparência irá mudar
     * para ser possível identificar se o componente foi expandido ou não.
     *
     * Quando setChangeState for false, o componente expandido/retraído não terá seu comportamento
     * alterado e não será possível identificar o estado a partir de sua aparência.
     *
     * É possível dizer se o componente está expandido ou não através do listener
     * OnClickMoreListener, a função possui um parâmetro chamado *expanded*
     *
     * @param changeState
     */
    public void setChangeState(boolean changeState) {
        this.changeState = changeState;
    }

}
