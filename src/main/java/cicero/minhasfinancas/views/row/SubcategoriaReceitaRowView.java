/*
 * Renders one income subcategory as a list row and dispatches its actions. create reuses or builds
 * a row and attaches the listener. bind shows the name, an optional formatted total, the icon and
 * the colour, and sets which controls appear, based on the deletion date and on the
 * isCategoriaOutros flag. Clicks open the colour picker, the chart screens or the move dialog
 * directly, or are handed to OnSubcategoriaReceitaListener for edit, delete, archive and restore.
 * Dialog handlers cast the context to BaseActivity, so the row must be hosted in one.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.LineChartDetailMonthActivity_;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.grafico.GraficoSubcategoriasReceitasAnualActivity_;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.dialog.ColorPickerDialogFragment;
import cicero.minhasfinancas.dialog.categoria.mover.DialogMoverSubcategoriaReceita;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.row_subcategoria_receita)
public class SubcategoriaReceitaRowView extends RowView<SubcategoriaReceita> {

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
     * Read when a click happens, not at bind time. If it is null, edit, delete, archive and
     * restore clicks are ignored.
     */
    private OnSubcategoriaReceitaListener listener;

    public SubcategoriaReceitaRowView(Context context) {
        super(context);
    }

    /**
     * On the reuse path, the cast assumes convertView came from this row class. The listener is
     * overwritten on each call, so recycled rows always report to the current caller.
     */
    public static SubcategoriaReceitaRowView create(Context context, View convertView, SubcategoriaReceita model, int position,
                                                    boolean showTotal, OnSubcategoriaReceitaListener listener) {
        SubcategoriaReceitaRowView rowView = null;

        if (convertView == null) {
            rowView = SubcategoriaReceitaRowView_.createRowView(context);
        } else {
            rowView = (SubcategoriaReceitaRowView) fromView(convertView);
        }

        rowView.bind(model, position, showTotal);
        rowView.setOnSubcategoriaReceitaListener(listener);

        return rowView;
    }

    /**
     * The colour is stored on the model before the repaint and the DAL write, so both use the new
     * value. A new DAL object is created per update and disposed after updateCor.
     */
    private void updateColor(SubcategoriaReceita subcategoriaReceita, int color) {
        subcategoriaReceita.setCor(color);
        CategoriaUtil.applyColor(colorView, icon, subcategoriaReceita.getCor());

        SubcategoriasReceitas dal = new SubcategoriasReceitas();
        dal.updateCor(subcategoriaReceita);
        dal.dispose();
    }

    private void showColorPicker(SubcategoriaReceita subcategoriaReceita, View anchor) {
        // The callback captures this subcategory, so the chosen colour goes to the row that opened
        // the picker. The cast requires a BaseActivity host.
        ColorPickerDialogFragment dialogFragment = ColorPickerDialogFragment.newInstance(color -> updateColor(subcategoriaReceita, color));
        dialogFragment.showFragment(((BaseActivity) getContext()).getSupportFragmentManager(), "select_color");
    }

    /**
     * Only forwards to the listener. Undoing the deletion and refreshing the row are left to it.
     */
    private void onRestoreClick(final SubcategoriaReceita subcategoriaReceita, final int position, final View anchor) {
        if (getOnSubcategoriaReceitaListener() != null) {
            getOnSubcategoriaReceitaListener().onRestore(this, subcategoriaReceita, position);
        }
    }

    /**
     * Returns true for the six handled ids and false otherwise, so unhandled items can be
     * processed elsewhere.
     */
    private boolean onMenuItemSelected(final SubcategoriaReceita subcategoriaReceita, final int position, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.editar:
                if (getOnSubcategoriaReceitaListener() != null) {
                    getOnSubcategoriaReceitaListener().onEdit(this, subcategoriaReceita, position);
                }

                return true;
            case R.id.excluir:
                if (getOnSubcategoriaReceitaListener() != null) {
                    getOnSubcategoriaReceitaListener().onDelete(this, subcategoriaReceita, position);
                }

                return true;
            case R.id.arquivar:
                if (getOnSubcategoriaReceitaListener() != null) {
                    getOnSubcategoriaReceitaListener().onArchive(this, subcategoriaReceita, position);
                }

                return true;
            case R.id.grafico_anual:
                GraficoSubcategoriasReceitasAnualActivity_.intent(getContext())
                        .subcategoria(subcategoriaReceita)
                        .start();
                return true;
            case R.id.grafico_mensal:
                // Builds a CategoriaReceita that carries only the parent id from getIdCategoria,
                // because the chart screen expects a category object alongside the subcategory.
                CategoriaBase categoriaBase = new CategoriaReceita();
                categoriaBase.setId(subcategoriaReceita.getIdCategoria());

                LineChartDetailMonthActivity_.intent(getContext())
                        .withDate(App.getInstance().getToday())
                        .withTitleCard(getContext().getString(R.string.evolucao_despesas))
                        .withCategoria(categoriaBase)
                        .withSubcategoria(subcategoriaReceita)
                        .withTypeFinance(0) // RECEITA
                        .start();
                return true;
            case R.id.mover:
                // Requires the context to be a BaseActivity in order to reach its fragment
                // manager.
                BaseActivity baseActivity = (BaseActivity) getContext();
                DialogMoverSubcategoriaReceita.newInstance(subcategoriaReceita).showFragment(baseActivity.getSupportFragmentManager(), "mover_sucbat");

                return true;
        }

        return false;
    }

    /**
     * Called on every reuse, so every visibility and click listener is reset here to avoid showing
     * state from the previously bound item. The lambdas capture this subcategory and position.
     */
    public void bind(final SubcategoriaReceita subcategoriaReceita, final int position, boolean showTotal) {
        super.setModel(subcategoriaReceita, position);

        icon.setIcon(subcategoriaReceita.getIconId());
        title.setText(subcategoriaReceita.getNome());

        if (showTotal) {
            total.setVisibility(View.VISIBLE);
            total.setText(NumberUtil.formatCurrency(subcategoriaReceita.getValorTotal()));
        } else {
            total.setVisibility(View.GONE);
        }

        CategoriaUtil.applyColor(colorView, icon, subcategoriaReceita.getCor());
        icon.setOnClickListener(v -> showColorPicker(subcategoriaReceita, v));

        // Example: when getDataExclusao is non-null, only the restore button shows; when it is
        // null, only the overflow button shows.
        restoreButton.setVisibility(subcategoriaReceita.getDataExclusao() != null ? View.VISIBLE : View.GONE);
        restoreButton.setOnClickListener(v -> onRestoreClick(subcategoriaReceita, position, v));

        moreButton.setVisibility(subcategoriaReceita.getDataExclusao() == null ? View.VISIBLE : View.GONE);
        // Chart items are visible only when FeaturesAccess.hasBugHandlerAccess() is true.
        moreButton.setMenuItemVisible(R.id.grafico_mensal, FeaturesAccess.hasBugHandlerAccess());
        moreButton.setMenuItemVisible(R.id.grafico_anual, FeaturesAccess.hasBugHandlerAccess());
        // When isCategoriaOutros is true, delete, move and archive are hidden. Archive is also
        // hidden whenever a deletion date is set.
        moreButton.setMenuItemVisible(R.id.excluir, !subcategoriaReceita.isCategoriaOutros());
        moreButton.setMenuItemVisible(R.id.mover, !subcategoriaReceita.isCategoriaOutros());
        moreButton.setMenuItemVisible(R.id.arquivar, !subcategoriaReceita.isCategoriaOutros() && subcategoriaReceita.getDataExclusao() == null);
        moreButton.setOnMenuItemClickListener(item -> onMenuItemSelected(subcategoriaReceita, position, item));
    }

    public OnSubcategoriaReceitaListener getOnSubcategoriaReceitaListener() {
        return listener;
    }

    public void setOnSubcategoriaReceitaListener(OnSubcategoriaReceitaListener listener) {
        this.listener = listener;
    }

    public SubcategoriaReceitaRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubcategoriaReceitaRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Callbacks get the row, the subcategory and the position captured at the last bind.
     */
    public interface OnSubcategoriaReceitaListener {

        void onRestore(SubcategoriaReceitaRowView view, SubcategoriaReceita subcategoriaReceita, int position);

        void onEdit(SubcategoriaReceitaRowView view, SubcategoriaReceita subcategoriaReceita, int position);

        void onDelete(SubcategoriaReceitaRowView view, SubcategoriaReceita subcategoriaReceita, int position);

        void onArchive(SubcategoriaReceitaRowView view, SubcategoriaReceita subcategoriaReceita, int position);

    }
}
