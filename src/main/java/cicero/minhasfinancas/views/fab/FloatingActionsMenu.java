package cicero.minhasfinancas.views.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Menu de botões flutuantes: um botão "+" principal que, ao ser tocado, mostra ou esconde os
 * botões de ação declarados dentro do menu, empilhados acima dele.
 */
public class FloatingActionsMenu extends LinearLayout {

    private AddFloatingActionButton addButton;
    private boolean expanded;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        createAddButton(context);
    }

    private void createAddButton(Context context) {
        addButton = new AddFloatingActionButton(context);
        addButton.setOnClickListener(v -> toggle());
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        LayoutParams params = new LayoutParams(size, size);
        addView(addButton, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // o botão principal fica embaixo dos botões de ação declarados no layout
        removeView(addButton);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        addView(addButton, new LayoutParams(size, size));
        updateChildren();
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        if (!expanded) {
            expanded = true;
            updateChildren();
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            updateChildren();
        }
    }

    private void updateChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != addButton) {
                child.setVisibility(expanded ? View.VISIBLE : View.GONE);
            }
        }
        addButton.animate().rotation(expanded ? 135f : 0f).setDuration(200).start();
    }
}
