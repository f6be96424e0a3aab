/*
 * Shows and edits one account category in a management list: its name, icon, color, an optional
 * total, and an overflow menu. obtain either builds a row through CategoriaContaRowView_.build or
 * takes the row from a recycled view, then populates it and attaches the listener. Tapping the
 * icon opens a color picker; the chosen color is applied to the row and written through
 * CategoriasConta. The menu's edit and delete items are forwarded to OnCategoriaContaListener, and
 * delete is hidden for the category flagged isCategoriaOutros.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.dal.CategoriasConta;
import cicero.minhasfinancas.dialog.ColorPickerDialogFragment;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_categoria_conta)
public class CategoriaContaRowView extends RowView<CategoriaConta> {

    /**
     * Receives edit and delete requests. When this is null, those menu items are still reported as
     * handled but have no effect.
     */
    private OnCategoriaContaListener listener;

    @ViewById
    TextView titleView;

    @ViewById
    TextView totalView;

    @ViewById
    IconView iconView;

    @ViewById
    CircleColorView colorView;

    @ViewById
    ButtonNavigationMore menuButton;

    public CategoriaContaRowView(Context context) {
        super(context);
    }

    /**
     * This is an adapter helper. A null convertView yields a fresh row; otherwise convertView must
     * hold a row of this type, or the cast fails. Setting the listener after populate works
     * because the menu lambda reads the listener only when an item is clicked.
     */
    public static CategoriaContaRowView obtain(Context context, View convertView, CategoriaConta categoriaConta,
                                               int position, boolean showTotal, OnCategoriaContaListener listener) {
        CategoriaContaRowView rowView;
        if (convertView == null) {
            rowView = CategoriaContaRowView_.build(context);
        } else {
            rowView = (CategoriaContaRowView) RowView.fromView(convertView);
        }

        rowView.populate(categoriaConta, position, showTotal);
        rowView.setOnCategoriaContaListener(listener);
        return rowView;
    }

    /**
     * Called from the color picker callback. It changes the color on the in-memory category,
     * repaints the row's circle and icon, and then saves the color through a CategoriasConta
     * opened just for this update and disposed right after.
     */
    private void applyColor(CategoriaConta categoria, int color) {
        categoria.setCor(color);

        CategoriaUtil.applyCategoryColors(colorView, iconView, categoria.getCor());

        // Persist the chosen color
        CategoriasConta categorias = new CategoriasConta();
        categorias.updateCor(categoria);
        categorias.dispose();
    }

    /**
     * The context must be a BaseActivity, because its support fragment manager hosts the dialog.
     * The lambda captures categoria, so the picked color goes to the category that was bound when
     * the picker opened.
     */
    private void showColorPicker(CategoriaConta categoria, View v) {
        ColorPickerDialogFragment.newInstance(color -> applyColor(categoria, color))
                .showFragment(((BaseActivity) getContext()).getSupportFragmentManager(), "select_color");
    }

    /**
     * Returns true for editar and excluir even when there is no listener, so the menu treats them
     * as handled. Any other id returns false.
     */
    private boolean onMenuItemSelected(CategoriaConta categoria, int position, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.editar:
                if (getOnCategoriaContaListener() != null) {
                    getOnCategoriaContaListener().onEdit(this, categoria, position);
                }
                return true;
            case R.id.excluir:
                if (getOnCategoriaContaListener() != null) {
                    getOnCategoriaContaListener().onDelete(this, categoria, position);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * The icon and menu listeners are replaced on every call, so a recycled row acts on the
     * category and position given here, not the ones it showed before.
     */
    public void populate(CategoriaConta categoriaConta, int position, boolean showTotal) {
        super.bind(categoriaConta, position);

        titleView.setText(categoriaConta.getNome());
        iconView.setIcon(categoriaConta.getIconId());

        // When showTotal is false, the total is GONE and takes no space; its old text is left in
        // place but hidden.
        if (showTotal) {
            totalView.setVisibility(View.VISIBLE);
            totalView.setText(NumberUtil.formatCurrency(categoriaConta.getValorTotal()));
        } else {
            totalView.setVisibility(View.GONE);
        }

        CategoriaUtil.applyCategoryColors(colorView, iconView, categoriaConta.getCor());

        iconView.setOnClickListener(v -> showColorPicker(categoriaConta, v));

        // excluir is offered only for categories whose isCategoriaOutros is false.
        menuButton.setMenuItemVisible(R.id.excluir, !categoriaConta.isCategoriaOutros());
        menuButton.setOnMenuItemClickListener(item -> onMenuItemSelected(categoriaConta, position, item));
    }

    public OnCategoriaContaListener getOnCategoriaContaListener() {
        return this.listener;
    }

    public void setOnCategoriaContaListener(OnCategoriaContaListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback gets the row, the category and the position that the row was last populated
     * with.
     */
    public interface OnCategoriaContaListener {

        void onEdit(CategoriaContaRowView rowView, CategoriaConta contaCategoria, int position);

        void onDelete(CategoriaContaRowView rowView, CategoriaConta contaCategoria, int position);
    }
}
