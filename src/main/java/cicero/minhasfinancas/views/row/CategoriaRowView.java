/*
 * Row view for a CategoriaBase that adds nothing to RowView beyond its three constructors; its
 * layout is attached by CategoriaRowView_.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;

import cicero.minhasfinancas.entity.CategoriaBase;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class CategoriaRowView
        extends RowView<CategoriaBase>
{

    public CategoriaRowView(Context context) {
        super(context);
    }

    public CategoriaRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoriaRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
