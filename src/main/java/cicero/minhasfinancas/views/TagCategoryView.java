/*
 * Shows a category tag with its icon, colour and name, starting from neutral defaults until
 * setCategory is called. The AndroidAnnotations subclass TagCategoryView_ inflates tag_category,
 * assigns the @ViewById fields and then calls initViews, so those fields are null before that
 * point.
 */
package cicero.minhasfinancas.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.entity.CategoriaBase;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.tag_category)
public class TagCategoryView extends LinearLayoutCompat
{
    @ViewById(R.id.icon)
    IconView iconView;

    @ViewById
    CircleColorView colorView;

    @ViewById
    TextView titleTextView;

    public TagCategoryView(Context context) {
        super(context);
    }

    public TagCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets a fixed placeholder icon id, gray and the literal title None; this runs after the views
     * are bound, and any later setCategory call overwrites it.
     */
    @SuppressLint("SetTextI18n")
    @AfterViews
    void initViews()
    {
        // valores padrao enquanto nenhuma categoria foi definida
        iconView.setIcon(667);
        colorView.setColor(Color.GRAY);
        titleTextView.setText("None");
    }

    public void setCategory(CategoriaBase categoria)
    {
        // A null category leaves whatever is already shown.
        if(categoria == null) {
            return;
        }
        iconView.setIcon(categoria.getIconId());
        colorView.setColor(categoria.getCor());
        titleTextView.setText(categoria.getNome());
    }

    /**
     * Attaching a listener also gives the tag the theme's selectable background, so presses show
     * feedback.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        setBackground(ThemeApplication.getSelectableItemBackground(getContext()));
    }
}
