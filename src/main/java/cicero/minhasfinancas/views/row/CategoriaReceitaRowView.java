/*
 * Shows one income category as a list row. bind fills name, icon, colors and an optional total
 * from a CategoriaReceita and chooses which buttons and menu entries appear. Actions are forwarded
 * to an OnCategoriaReceitaListener, except the chart entries, which start their screens directly.
 * Adapters go through obtainView, which reuses or creates the row, binds it and then sets the
 * listener. Tapping the icon opens a color picker, and the chosen color is shown and saved
 * immediately. View fields are assigned by CategoriaReceitaRowView_ during inflation, so bind
 * requires an inflated row.
 */
package cicero.minhasfinancas.views.row;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.LineChartDetailMonthActivity_;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.grafico.GraficoCategoriasReceitasAnualActivity_;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dialog.ColorPickerDialogFragment;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class CategoriaReceitaRowView extends RowView<CategoriaReceita> {

    @ViewById
    TextView titleView;

    @ViewById
    TextView totalView;

    @ViewById
    IconView iconView;

    @ViewById
    CircleColorView colorView;

    @ViewById
    ButtonNavigationMore navigationMoreButton;

    @ViewById
    View restoreButton;

    @ViewById
    View subcategoriesButton;

    /**
     * May be null; restore, subcategories and the listener-backed menu entries then do nothing,
     * while the chart entries still open.
     */
    private OnCategoriaReceitaListener listener;

    public CategoriaReceitaRowView(Context context) {
        super(context);
    }

    /**
     * A missing convertView leads to a freshly created and inflated CategoriaReceitaRowView_;
     * otherwise convertView is cast, so it must be a row of this type. The listener is set after
     * bind, which is fine because the click lambdas read it only when tapped, and it is replaced
     * on every call.
     */
    public static CategoriaReceitaRowView obtainView(Context context, View convertView, CategoriaReceita item, int position,
                                                     boolean forDeletedItems, CategoriaReceitaRowView.OnCategoriaReceitaListener l) {
        CategoriaReceitaRowView r = null;
        r = (convertView == null) ? CategoriaReceitaRowView_.create(context) : (CategoriaReceitaRowView) fromConvertView(convertView);
        r.bind(item, position, forDeletedItems);
        r.setOnCategoriaReceitaListener(l);

        return r;
    }

    /**
     * The entity's color is updated before the recoloring and the save, so both use the new value.
     * A new CategoriasReceita persists it through updateColor and is disposed right after. The
     * entity is the one captured when the picker opened.
     */
    private void updateColor(CategoriaReceita categoriaReceita, int cor) {
        categoriaReceita.setCor(cor);
        CategoriaUtil.applyCategoryColors(colorView, iconView, categoriaReceita.getCor());

        CategoriasReceita categoriasReceita = new CategoriasReceita();
        categoriasReceita.updateColor(categoriaReceita);
        categoriasReceita.dispose();
    }

    /**
     * Requires the context to be a BaseActivity, because the cast is how the support fragment
     * manager is reached; any other context throws ClassCastException. The dialog tag is
     * select_color.
     */
    private void showColorPicker(CategoriaReceita item, View view) {
        ColorPickerDialogFragment
                .newInstance(cor -> updateColor(item, cor))
                .showFragment(((BaseActivity)getContext()).getSupportFragmentManager(), "select_color");
    }

    /**
     * Restore has no dedicated callback and is reported as onRowClick, and only when a listener is
     * set.
     */
    private void notifyRestoreClick(CategoriaReceita item, int position, View view) {
        if (getOnCategoriaReceitaListener() != null) {
            getOnCategoriaReceitaListener().onRowClick(this, item, position);
        }
    }

    /**
     * Returns true for every id it recognises, including the chart entries, and false for unknown
     * ids so the caller knows the choice was not consumed. Edit, delete, archive, make-subcategory
     * and subcategories are forwarded only when a listener exists.
     */
    private boolean onMenuItemSelected(CategoriaReceita item, int position, boolean forDeletedItems, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.editar:
                if (getOnCategoriaReceitaListener() != null) {
                    getOnCategoriaReceitaListener().onEdit(this, item, position);
                }

                return true;
            case R.id.excluir:
                if (getOnCategoriaReceitaListener() != null) {
                    getOnCategoriaReceitaListener().onDelete(this, item, position);
                }

                return true;

            case R.id.arquivar:
                if (getOnCategoriaReceitaListener() != null) {
                    getOnCategoriaReceitaListener().onArchive(this, item, position);
                }

                return true;
            case R.id.grafico_mensal:
                // Opens the monthly chart on App's current date for this category with finance
                // type 0; the expense row passes 1 here.
                LineChartDetailMonthActivity_
                        .intent(getContext())
                        .withDate(App.getInstance().getToday())
                        .withTitleCard(getContext().getString(R.string.evolucao_despesas))
                        .withCategoria(item)
                        .withTypeFinance(0)
                        .start();

                return true;
            case R.id.grafico_anual:
                // Opens the annual chart screen with this category as its only extra.
                GraficoCategoriasReceitasAnualActivity_
                        .intent(getContext())
                        .categoria(item)
                        .start();

                return true;
            case R.id.tornar_subcategoria:
                if (getOnCategoriaReceitaListener() != null) {
                    getOnCategoriaReceitaListener().onMakeSubcategory(this, item, position);
                }

                return true;
            case R.id.subcategorias:
                if (getOnCategoriaReceitaListener() != null) {
                    getOnCategoriaReceitaListener().onSubcategories(this, item, position, forDeletedItems);
                }

                return true;
            default:
                return false;
        }
    }

    /**
     * Equivalent to the subcategorias menu entry; the forDeletedItems flag from bind is passed
     * through unchanged.
     */
    private void onSubcategoriesClick(CategoriaReceita item, int position, boolean forDeletedItems, View view) {
        if (getOnCategoriaReceitaListener() != null) {
            getOnCategoriaReceitaListener().onSubcategories(this, item, position, forDeletedItems);
        }
    }

    /**
     * Resets everything the row shows, because recycled rows keep the visibility and click
     * handlers of their previous item; the lambdas capture this call's item and position. Example:
     * an active category that is not Outros hides restore and shows the more menu with edit,
     * delete, archive and make-subcategory, plus the subcategories button.
     */
    public void bind(CategoriaReceita item, int position, boolean forDeletedItems) {
        super.setItem(item, position);

        titleView.setText(item.getNome());

        iconView.setIcon(item.getIconId());

        // The total is visible only when the row is bound for deleted items, and NumberUtil
        // formats it as currency.
        if (forDeletedItems) {
            totalView.setVisibility(VISIBLE);
            totalView.setText(NumberUtil.formatCurrency(item.getValorTotal()));
        } else {
            totalView.setVisibility(GONE);
        }

        CategoriaUtil.applyCategoryColors(colorView, iconView, item.getCor());
        iconView.setOnClickListener(v -> showColorPicker(item, v));

        // Restore shows only for categories with a deletion date, while the more menu and the
        // subcategories button use the opposite test, so the two groups never show together.
        restoreButton.setVisibility((item.getDataExclusao() != null) ? View.VISIBLE : View.GONE);
        restoreButton.setOnClickListener(v -> notifyRestoreClick(item, position, v));

        navigationMoreButton.setVisibility((item.getDataExclusao() == null) ? View.VISIBLE : View.GONE);
        // The monthly and annual chart entries need bug handler access from FeaturesAccess.
        navigationMoreButton.setMenuItemVisible(R.id.grafico_mensal, FeaturesAccess.hasBugHandlerAccess());
        navigationMoreButton.setMenuItemVisible(R.id.grafico_anual, FeaturesAccess.hasBugHandlerAccess());
        // Delete, make-subcategory and archive are hidden for the Outros category, and archive
        // also requires the category not to be deleted.
        navigationMoreButton.setMenuItemVisible(R.id.excluir, !item.isCategoriaOutros());
        navigationMoreButton.setMenuItemVisible(R.id.tornar_subcategoria, !item.isCategoriaOutros());
        navigationMoreButton.setMenuItemVisible(R.id.arquivar, !item.isCategoriaOutros() && item.getDataExclusao() == null);
        navigationMoreButton.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(item, position, forDeletedItems, menuItem));

        subcategoriesButton.setVisibility((item.getDataExclusao() == null) ? View.VISIBLE : View.GONE);
        subcategoriesButton.setOnClickListener(view -> onSubcategoriesClick(item, position, forDeletedItems, view));
    }

    public OnCategoriaReceitaListener getOnCategoriaReceitaListener() {
        return listener;
    }

    public void setOnCategoriaReceitaListener(OnCategoriaReceitaListener listener) {
        this.listener = listener;
    }

    /**
     * Every callback receives the row, its bound item and its position; onSubcategories also
     * receives the deleted-items flag from bind.
     */
    public interface OnCategoriaReceitaListener {

        void onRowClick(CategoriaReceitaRowView view, CategoriaReceita item, int position);

        void onDelete(CategoriaReceitaRowView view, CategoriaReceita item, int position);

        void onArchive(CategoriaReceitaRowView view, CategoriaReceita item, int position);

        void onEdit(CategoriaReceitaRowView view, CategoriaReceita item, int position);

        void onSubcategories(CategoriaReceitaRowView view, CategoriaReceita item, int position, boolean forDeletedItems);

        void onMakeSubcategory(CategoriaReceitaRowView view, CategoriaReceita item, int position);

    }

}
