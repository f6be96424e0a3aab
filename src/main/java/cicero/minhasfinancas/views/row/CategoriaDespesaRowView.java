/*
 * Shows one expense category as a list row. bind fills the title, icon, colors and optional total
 * from a CategoriaDespesa, and decides which buttons and menu entries are visible. User actions
 * either go to an OnCategoriaDespesaListener or start chart screens directly. Adapters call
 * obtainView, which reuses or creates a row, binds it and then attaches the listener. Tapping the
 * icon opens a color picker whose choice is applied to the row and saved at once. The view fields
 * are assigned by CategoriaDespesaRowView_ after its layout is inflated, so bind must not run
 * before that.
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
import cicero.minhasfinancas.activity.grafico.GraficoCategoriasDespesasAnualActivity_;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dialog.ColorPickerDialogFragment;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.security.FeaturesAccess;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.CircleColorView;

import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup
public class CategoriaDespesaRowView extends RowView<CategoriaDespesa> {

	@ViewById
	TextView titleView;

	@ViewById
	TextView totalView;

	@ViewById
	ButtonNavigationMore navigationMoreButton;

	@ViewById
	IconView iconView;

	@ViewById
	CircleColorView colorView;

	@ViewById
	View restoreButton;

	@ViewById
	View subcategoriesButton;

	/**
	 * Receives row actions and may be null; taps on restore, on subcategories and on the
	 * listener-backed menu entries are then ignored, while the chart entries still work.
	 */
	private OnCategoriaDespesaListener listener;

	public CategoriaDespesaRowView(Context context) {
		super(context);
	}

	/**
	 * With no recycled convertView, a new CategoriaDespesaRowView_ is created and inflated;
	 * otherwise convertView is cast, so it must be a row of this type. Binding before setting the
	 * listener is fine because the click lambdas fetch the listener only when tapped. The listener
	 * is replaced on every call, so a recycled row never reports to an earlier one.
	 */
	public static CategoriaDespesaRowView obtainView(Context context, View convertView, CategoriaDespesa item, int position,
			boolean forDeletedItems, CategoriaDespesaRowView.OnCategoriaDespesaListener l) {
		CategoriaDespesaRowView r = null;
        r = (convertView == null) ? CategoriaDespesaRowView_.create(context) : (CategoriaDespesaRowView) fromConvertView(convertView);
		r.bind(item, position, forDeletedItems);
		r.setOnCategoriaDespesaListener(l);

		return r;
	}

	/**
	 * The color is stored on the entity first so that both the recoloring and the save see it. A
	 * short-lived CategoriasDespesa then receives the changed entity through refreshCategoria and
	 * is disposed right away. The entity is the one captured when the picker was opened.
	 */
	private void updateColor(CategoriaDespesa categoriaDespesa, int cor) {
		categoriaDespesa.setCor(cor);
		CategoriaUtil.applyCategoryColors(colorView, iconView, categoriaDespesa.getCor());

		CategoriasDespesa categoriasDespesa = new CategoriasDespesa();
		categoriasDespesa.refreshCategoria(categoriaDespesa);
		categoriasDespesa.disposeDataAccess();
	}

	/**
	 * The row's context must be a BaseActivity, since the cast is needed to reach its support
	 * fragment manager; any other context makes the cast throw ClassCastException. The dialog is
	 * shown under the tag select_color.
	 */
	private void showColorPicker(CategoriaDespesa item, View view) {
		ColorPickerDialogFragment
				.newInstance(cor -> updateColor(item, cor))
				.showFragment(((BaseActivity)getContext()).getSupportFragmentManager(), "select_color");
	}

	/**
	 * The restore button has no callback of its own and is reported to the listener as onRowClick.
	 */
	private void notifyRestoreClick(CategoriaDespesa item, int position, View view) {
		if (getOnCategoriaDespesaListener() != null) {
			getOnCategoriaDespesaListener().onRowClick(this, item, position);
		}
	}

	/**
	 * Returns true for each id it handles and false for any other id, signalling that the choice
	 * was not consumed. Edit, delete, archive, make-subcategory and subcategories go through the
	 * listener; the two chart entries start their screens without it.
	 */
	private boolean onMenuItemSelected(CategoriaDespesa item, int position, boolean forDeletedItems, MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.editar:
				if (getOnCategoriaDespesaListener() != null) {
					getOnCategoriaDespesaListener().onEdit(this, item, position);
				}

				return true;
			case R.id.excluir:
				if (getOnCategoriaDespesaListener() != null) {
					getOnCategoriaDespesaListener().onDelete(this, item, position);
				}

				return true;
			case R.id.arquivar:
				if (getOnCategoriaDespesaListener() != null) {
					getOnCategoriaDespesaListener().onArchive(this, item, position);
				}

				return true;
			case R.id.grafico_mensal:
				// Opens the monthly chart on App's current date, scoped to this category and with
				// finance type 1; the income row passes 0 here.
				LineChartDetailMonthActivity_
						.intent(getContext())
						.withDate(App.getInstance().getToday())
						.withTitleCard(getContext().getString(R.string.evolucao_despesas))
						.withCategoria(item)
						.withTypeFinance(1)
						.start();

				return true;
			case R.id.grafico_anual:
				GraficoCategoriasDespesasAnualActivity_
						.intent(getContext())
						.categoria(item)
						.start();

				return true;
			case R.id.tornar_subcategoria:
				if (getOnCategoriaDespesaListener() != null) {
					getOnCategoriaDespesaListener().onMakeSubcategory(this, item, position);
				}

				return true;
			case R.id.subcategorias:
				if (getOnCategoriaDespesaListener() != null) {
					getOnCategoriaDespesaListener().onSubcategories(this, item, position, forDeletedItems);
				}

				return true;
			default:
				return false;
		}
	}

    /**
     * Has the same effect as the subcategorias menu entry and passes the bind-time forDeletedItems
     * flag on unchanged.
     */
    private void onSubcategoriesClick(CategoriaDespesa item, int position, boolean forDeletedItems, View view) {
        if (getOnCategoriaDespesaListener() != null) {
            getOnCategoriaDespesaListener().onSubcategories(this, item, position, forDeletedItems);
        }
    }

	/**
	 * Every part of the row is set again because a recycled row keeps the visibility and click
	 * handlers of its previous item; each lambda captures this call's item and position. Example:
	 * a category with a deletion date that is not Outros shows the restore button and hides the
	 * more menu and the subcategories button; if forDeletedItems is also true, its total appears
	 * too.
	 */
	public void bind(CategoriaDespesa item, int position, boolean forDeletedItems) {
		super.setItem(item, position);

		titleView.setText(item.getNome());

		iconView.setIcon(item.getIconId());

		// The total appears only when the row is bound for deleted items, formatted as currency by
		// NumberUtil.
		if (forDeletedItems) {
			totalView.setVisibility(VISIBLE);
			totalView.setText(NumberUtil.formatCurrency(item.getValorTotal()));
		} else {
			totalView.setVisibility(GONE);
		}

		CategoriaUtil.applyCategoryColors(colorView, iconView, item.getCor());
		iconView.setOnClickListener(v -> showColorPicker(item, v));

		// A deleted category (non-null deletion date) offers only restore. The more menu and the
		// subcategories button below use the opposite test, so exactly one of the two groups is
		// visible.
		restoreButton.setVisibility((item.getDataExclusao() != null) ? View.VISIBLE : View.GONE);
		restoreButton.setOnClickListener(v -> notifyRestoreClick(item, position, v));

        navigationMoreButton.setVisibility((item.getDataExclusao() == null) ? View.VISIBLE : View.GONE);
        // Both chart entries appear only when FeaturesAccess grants bug handler access.
        navigationMoreButton.setMenuItemVisible(R.id.grafico_mensal, FeaturesAccess.hasBugHandlerAccess());
        navigationMoreButton.setMenuItemVisible(R.id.grafico_anual, FeaturesAccess.hasBugHandlerAccess());
        // The Outros category cannot be deleted, archived or turned into a subcategory; archive is
        // also hidden for deleted categories.
        navigationMoreButton.setMenuItemVisible(R.id.excluir, !item.isCategoriaOutros());
        navigationMoreButton.setMenuItemVisible(R.id.arquivar, !item.isCategoriaOutros() && item.getDataExclusao() == null);
        navigationMoreButton.setMenuItemVisible(R.id.tornar_subcategoria, !item.isCategoriaOutros());
        navigationMoreButton.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(item, position, forDeletedItems, menuItem));

        subcategoriesButton.setVisibility((item.getDataExclusao() == null) ? View.VISIBLE : View.GONE);
        subcategoriesButton.setOnClickListener(view -> onSubcategoriesClick(item, position, forDeletedItems, view));
	}

	public OnCategoriaDespesaListener getOnCategoriaDespesaListener() {
		return listener;
	}

	public void setOnCategoriaDespesaListener(OnCategoriaDespesaListener listener) {
		this.listener = listener;
	}

	public CategoriaDespesaRowView(Context context, AttributeSet set) {
		super(context, set);
	}

	public CategoriaDespesaRowView(Context context, AttributeSet set, int defStyleAttr) {
		super(context, set, defStyleAttr);
	}

	/**
	 * Each callback gets the row, its bound item and its adapter position; onSubcategories also
	 * gets the bind-time deleted-items flag.
	 */
	public interface OnCategoriaDespesaListener {

		void onRowClick(CategoriaDespesaRowView view, CategoriaDespesa item, int position);

		void onDelete(CategoriaDespesaRowView view, CategoriaDespesa item, int position);

		void onArchive(CategoriaDespesaRowView view, CategoriaDespesa item, int position);

		void onEdit(CategoriaDespesaRowView view, CategoriaDespesa item, int position);

		void onSubcategories(CategoriaDespesaRowView view, CategoriaDespesa item, int position, boolean forDeletedItems);

		void onMakeSubcategory(CategoriaDespesaRowView view, CategoriaDespesa item, int position);

	}

}
