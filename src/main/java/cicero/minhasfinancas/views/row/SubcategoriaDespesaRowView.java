/*
 * Renders one expense subcategory as a list row and routes the row's actions. create reuses or
 * builds a row; bind fills the name, the optional currency total, the icon and the colour, and
 * decides which of the restore button and the overflow menu items are visible. The click handlers
 * wired in bind either act directly (colour picker, chart screens, move dialog) or forward to the
 * OnSubcategoriaDespesaListener. The listener is read only when a click happens, so setting it
 * after bind, as create does, still takes effect. Handlers that open dialogs assume the view's
 * context is a BaseActivity.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.LineChartDetailMonthActivity_;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.grafico.GraficoSubcategoriasDespesasAnualActivity_;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dialog.ColorPickerDialogFragment;
import cicero.minhasfinancas.dialog.categoria.mover.DialogMoverSubcategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_subcategoria_despesa)
public class SubcategoriaDespesaRowView extends RowView<SubcategoriaDespesa> implements Checkable {

    @ViewById(R.id.icon)
    IconView icon;

    @ViewById(R.id.colorView)
    CircleColorView colorView;

    @ViewById(R.id.titleTextView)
    TextView title;

    @ViewById(R.id.txtTotal)
    TextView total;

    @ViewById(R.id.buttonNavigationMore)
    ButtonNavigationMore moreButton;

    @ViewById(R.id.buttonRestaurar)
    View restoreButton;

    /**
     * Receives edit, delete, archive and restore requests. It may be null, and then those clicks
     * do nothing.
     */
    private OnSubcategoriaDespesaListener listener;

    public SubcategoriaDespesaRowView(Context context) {
        super(context);
    }

    /**
     * Reuses convertView when the adapter offers one and otherwise builds a freshly inflated row.
     * The cast assumes any recycled view is a row of this same class. The listener is replaced on
     * every call, so a recycled row never keeps the previous caller's listener.
     */
    public static SubcategoriaDespesaRowView create(Context context, View convertView, SubcategoriaDespesa model, int position,
                                                    boolean showTotal, OnSubcategoriaDespesaListener listener) {
        SubcategoriaDespesaRowView rowView = null;

        if (convertView == null) {
            rowView = SubcategoriaDespesaRowView_.createRowView(context);
        } else {
            rowView = (SubcategoriaDespesaRowView) fromView(convertView);
        }

        rowView.bind(model, position, showTotal);
        rowView.setOnSubcategoriaDespesaListener(listener);

        return rowView;
    }

    /**
     * Order matters: the model takes the new colour first so that both the repaint and updateCor
     * see it. The DAL object is created for this one write and disposed right after it.
     */
    private void updateColor(SubcategoriaDespesa subcategoriaDespesa, int color) {
        subcategoriaDespesa.setCor(color);
        CategoriaUtil.applyColor(colorView, icon, subcategoriaDespesa.getCor());

        SubcategoriasDespesas dal = new SubcategoriasDespesas();
        dal.updateCor(subcategoriaDespesa);
        dal.dispose();
    }

    private void showColorPicker(SubcategoriaDespesa subcategoriaDespesa, View anchor) {
        // The dialog's callback persists the chosen colour for the subcategory captured here. The
        // cast requires the row to be hosted in a BaseActivity.
        ColorPickerDialogFragment dialogFragment = ColorPickerDialogFragment.newInstance(color -> updateColor(subcategoriaDespesa, color));
        dialogFragment.showFragment(((BaseActivity) getContext()).getSupportFragmentManager(), "select_color");
    }

    /**
     * Restore only notifies the listener. The row does not clear the deletion date or rebind
     * itself, so the listener has to refresh the list.
     */
    private void onRestoreClick(final SubcategoriaDespesa subcategoriaDespesa, final int position, final View anchor) {
        if (getOnSubcategoriaDespesaListener() != null) {
            getOnSubcategoriaDespesaListener().onRestore(this, subcategoriaDespesa, position);
        }
    }

    /**
     * Returns true for each menu id it handles and false for any other id, which leaves that click
     * to other handlers. Edit, delete and archive are delegated to the listener; the chart and
     * move items are handled here.
     */
    private boolean onMenuItemSelected(final SubcategoriaDespesa subcategoriaDespesa, final int position, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.editar:
                if (getOnSubcategoriaDespesaListener() != null) {
                    getOnSubcategoriaDespesaListener().onEdit(this, subcategoriaDespesa, position);
                }

                return true;
            case R.id.excluir:
                if (getOnSubcategoriaDespesaListener() != null) {
                    getOnSubcategoriaDespesaListener().onDelete(this, subcategoriaDespesa, position);
                }

                return true;
            case R.id.arquivar:
                if (getOnSubcategoriaDespesaListener() != null) {
                    getOnSubcategoriaDespesaListener().onArchive(this, subcategoriaDespesa, position);
                }

                return true;
            case R.id.grafico_anual:
                GraficoSubcategoriasDespesasAnualActivity_.intent(getContext())
                        .subcategoria(subcategoriaDespesa)
                        .start();
                return true;
            case R.id.grafico_mensal:
                // The monthly chart takes a parent category object. Only its id, taken from the
                // subcategory's getIdCategoria, is set on a fresh CategoriaDespesa.
                CategoriaBase categoriaBase = new CategoriaDespesa();
                categoriaBase.setId(subcategoriaDespesa.getIdCategoria());

                LineChartDetailMonthActivity_.intent(getContext())
                        .withDate(App.getInstance().getToday())
                        .withTitleCard(getContext().getString(R.string.evolucao_despesas))
                        .withTypeFinance(1)
                        .withCategoria(categoriaBase)
                        .withSubcategoria(subcategoriaDespesa)
                        .start();
                return true;
            case R.id.mover:
                // The move dialog needs the activity's fragment manager, so this cast also
                // requires a BaseActivity context.
                BaseActivity baseActivity = (BaseActivity) getContext();
                DialogMoverSubcategoriaDespesa.newInstance(subcategoriaDespesa).showFragment(baseActivity.getSupportFragmentManager(), "mover_sucbat");

                return true;
        }

        return false;
    }

    /**
     * Runs every time the row is reused, so each widget's visibility and listener is set on both
     * branches to clear what the previous item left behind. The lambdas capture this call's
     * subcategory and position.
     */
    public void bind(final SubcategoriaDespesa subcategoriaDespesa, final int position, boolean showTotal) {
        super.setModel(subcategoriaDespesa, position);

        title.setText(subcategoriaDespesa.getNome());

        if (showTotal) {
            total.setVisibility(View.VISIBLE);
            total.setText(NumberUtil.formatCurrency(subcategoriaDespesa.getValorTotal()));
        } else {
            total.setVisibility(View.GONE);
        }

        CategoriaUtil.applyColor(colorView, icon, subcategoriaDespesa.getCor());
        icon.setIcon(subcategoriaDespesa.getIconId());
        icon.setOnClickListener(v -> showColorPicker(subcategoriaDespesa, v));

        // Example: a subcategory with a non-null getDataExclusao shows the restore button and
        // hides the overflow button; with null it is the reverse, so exactly one of the two is
        // visible.
        restoreButton.setVisibility(subcategoriaDespesa.getDataExclusao() != null ? View.VISIBLE : View.GONE);
        restoreButton.setOnClickListener(v -> onRestoreClick(subcategoriaDespesa, position, v));

        moreButton.setVisibility(subcategoriaDespesa.getDataExclusao() == null ? View.VISIBLE : View.GONE);
        // The two chart items appear only when FeaturesAccess.hasBugHandlerAccess() returns true.
        moreButton.setMenuItemVisible(R.id.grafico_mensal, FeaturesAccess.hasBugHandlerAccess());
        moreButton.setMenuItemVisible(R.id.grafico_anual, FeaturesAccess.hasBugHandlerAccess());
        // For a subcategory where isCategoriaOutros is true, delete, move and archive are hidden,
        // which leaves edit and, when access allows, the charts. Archive additionally requires a
        // null deletion date.
        moreButton.setMenuItemVisible(R.id.excluir, !subcategoriaDespesa.isCategoriaOutros());
        moreButton.setMenuItemVisible(R.id.mover, !subcategoriaDespesa.isCategoriaOutros());
        moreButton.setMenuItemVisible(R.id.arquivar, !subcategoriaDespesa.isCategoriaOutros() && subcategoriaDespesa.getDataExclusao() == null);
        moreButton.setOnMenuItemClickListener(item -> onMenuItemSelected(subcategoriaDespesa, position, item));
    }

    public OnSubcategoriaDespesaListener getOnSubcategoriaDespesaListener() {
        return listener;
    }

    public void setOnSubcategoriaDespesaListener(OnSubcategoriaDespesaListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean b) {

    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void toggle() {

    }

    /**
     * Each callback receives the row, the bound subcategory and the adapter position that were
     * captured when bind last ran.
     */
    public interface OnSubcategoriaDespesaListener {

        void onRestore(SubcategoriaDespesaRowView view, SubcategoriaDespesa subcategoriaDespesa, int position);

        void onEdit(SubcategoriaDespesaRowView view, SubcategoriaDespesa subcategoriaDespesa, int position);

        void onDelete(SubcategoriaDespesaRowView view, SubcategoriaDespesa subcategoriaDespesa, int position);

        void onArchive(SubcategoriaDespesaRowView view, SubcategoriaDespesa subcategoriaDespesa, int position);

    }
}
