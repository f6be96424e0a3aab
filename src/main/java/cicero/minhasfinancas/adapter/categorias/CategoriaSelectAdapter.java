/*
 * Shows a list of any category type as selectable rows, reusing recycled rows. It reports each
 * category's id as the list item id.
 */
package cicero.minhasfinancas.adapter.categorias;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import br.com.fentanix.libraries.ionmodules.BaseAdapterIon;

import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.views.row.CategoriaSelectRowView;
import cicero.minhasfinancas.views.row.CategoriaSelectRowView_;
import cicero.minhasfinancas.views.row.RowView;

import java.util.List;

public class CategoriaSelectAdapter<C extends CategoriaBase> extends BaseAdapterIon<C>
{
    public CategoriaSelectAdapter(@NonNull Context context, @NonNull List<C> objects) {
        super(context, -1, objects);
    }

    /**
     * Returns -1 for a null entry or a category with a null id, so such rows share one id; a
     * category with id 7 yields 7.
     */
    @Override
    public long getItemId(int position)
    {
        final CategoriaBase c = getItem(position);
        if (c == null || c.getId() == null)
            return -1;

        return c.getId();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final CategoriaBase c = getItem(position);
        CategoriaSelectRowView resultView;

        // With no recycled view a new row is built; otherwise the recycled view is mapped back to
        // a select row before it is rebound.
        if (convertView == null)
            resultView = CategoriaSelectRowView_.build(getContext());
        else
            resultView = (CategoriaSelectRowView) RowView.fromView(convertView);

        resultView.bind(c, position);
        return resultView;
    }
}
