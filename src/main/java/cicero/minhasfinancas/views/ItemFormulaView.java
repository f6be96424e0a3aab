/*
 * Chip that shows one formula item, styled in bind from the item and a color resource. bind sets
 * margins, text, padding and a rounded background, and shows a remove button only when a listener
 * is given. The listener receives this view and the position passed at bind time. bind uses the
 * child views, so they must be bound first.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.Formula;
import cicero.minhasfinancas.util.ColorUtil;
import cicero.minhasfinancas.util.ViewCompat;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class ItemFormulaView extends LinearLayout {

    @ViewById
    TextView textView;
    @ViewById
    View removeButton;

    public ItemFormulaView(@NonNull Context context) {
        super(context);
    }

    public ItemFormulaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemFormulaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns this so a new chip can be bound and added in one expression.
     */
    public ItemFormulaView bind(int pos, @ColorRes int colorRes, Formula.Item item, OnRemoveListener onRemoveListener) {

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Margins are given in dp and converted to pixels: at density 2.0, 6 dp on top becomes 12
        // px and 4 dp on the right becomes 8 px, and the cast drops any fraction.
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6F, metrics);
        int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, metrics);
        layoutParams.setMargins(0,
                topMargin,
                rightMargin,
                0
        );
        setLayoutParams(layoutParams);

        textView.setText(item.getDescricao());

        // Without a listener the chip is read-only, so the button is hidden with GONE and takes no
        // space.
        if (onRemoveListener == null) {
            removeButton.setVisibility(View.GONE);
        } else {
            removeButton.setVisibility(View.VISIBLE);
            // pos is captured now, so if the item's position changes later the listener still
            // receives the old index.
            removeButton.setOnClickListener(view -> {
                onRemoveClicked(onRemoveListener, pos, view);
            });
        }

        // Operators get wider padding and rounder corners: 32 px at the sides and radius 36
        // instead of 24 and 32. These values and the 12 px vertical padding are raw pixels, unlike
        // the margins.
        int ph = item.isOperador() ? 32 : 24;
        float cornerRadius = item.isOperador() ? 36f : 32f;
        boolean isDark = ThemeApplication.isDarkTheme();

        setPadding(ph, 12, ph, 12);

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(cornerRadius);

        int color = ContextCompat.getColor(getContext(), colorRes);

        // Both themes use a 1 px stroke and text in the item color; only the fill differs, a color
        // at 7% alpha on dark and a lightened color on light.
        if (isDark) {
            gd.setStroke(1, color);
            gd.setColor(ColorUtil.withAlpha(color, .07f));

            textView.setTextColor(color);
        } else {
            gd.setStroke(1, color);
            gd.setColor(ColorUtil.lighten(color, .9f));

            textView.setTextColor(color);
        }

        ViewCompat.setBackground(this, gd);

        return this;
    }

    /**
     * Passes this chip rather than the clicked button, so the listener can remove the whole chip.
     */
    private void onRemoveClicked(OnRemoveListener onRemoveListener, int pos, View view) {
        onRemoveListener.onRemove(
                this, pos
        );
    }

    public interface OnRemoveListener {
        void onRemove(ItemFormulaView itemFormulaView, int pos);
    }
}
