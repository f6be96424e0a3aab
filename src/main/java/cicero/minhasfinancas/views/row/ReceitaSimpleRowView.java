/*
 * Shows one income (Receita) as a compact card row. bind takes the icon and color from the
 * subcategory, or from the category when the subcategory reports isCategoriaOutros. It also builds
 * a subtitle from the account plus the installments, recurrence or note, with clickable hashtags,
 * formats the launch date, and colors the text by paid, overdue and counted-in-total state.
 * Tapping the color circle opens an options sheet; its item ids drive handleMenuItem, which either
 * opens the filtered income list or a dialog that reassigns categories through updateCategories.
 * The ReceitaSimpleRowView_ subclass binds the views before bind is used.
 */
package cicero.minhasfinancas.views.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dialog.receita.CategoriaSubcategoriaReceitaDialog;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Receita;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.ViewCompat;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.ReceitaUtilities;
import cicero.minhasfinancas.views.CircleColorView;

import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup
public class ReceitaSimpleRowView extends RowView<Receita> {

	@ViewById
	TextView titleTextView;

	@ViewById
	TextView valueTextView;

	@ViewById
	AutoLinkTextView subtitleTextView;

	@ViewById
	TextView dateTextView;

	@ViewById
	IconView icon;

	@ViewById
	CircleColorView colorView;

	@ViewById
	View viewLineTop;

	@ViewById
	View viewLineBottom;
	
	@ViewById
	View rootLayout;

	public ReceitaSimpleRowView(Context context) {
		super(context);
	}

	/**
	 * Changes the passed Receita in place, so the row, the dialog's caller and the broadcast all
	 * see the new pair. Only the icon and circle are repainted, not the whole row. The
	 * isCategoriaOutros test matches bind's, so the same choice between category and subcategory
	 * holds after a change.
	 */
	private void updateCategories(Receita receita, CategoriaReceita categoria, SubcategoriaReceita subcategoria) {
		receita.setCategoria(categoria);
		receita.setSubcategoria(subcategoria);

		if (receita.getSubcategoria().isCategoriaOutros()) {
			icon.setIcon(receita.getCategoria().getIconId());
			colorView.setColor(receita.getCategoria().getCor());
		} else {
			icon.setIcon(receita.getSubcategoria().getIconId());
			colorView.setColor(receita.getSubcategoria().getCor());
		}
		// The updated entity is broadcast after the icon is redrawn. This is the only step here
		// that reports the change outside this row.
		BroadcastManager.getInstance().sendTransactionSaved(receita);
	}


	/**
	 * Item id 1 starts the income list filtered by this entry's category, subcategory and due
	 * date. Id 2 opens the category dialog, and any other id does nothing.
	 */
	private void handleMenuItem(Receita receita, MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		if (itemId == 1) {
			ReceitasActivity_
					.createIntent(getContext())
					.categoria(receita.getCategoria())
					.subcategoria(receita.getSubcategoria())
					.data(receita.getDataVencimento())
					.start();
		} else if (itemId == 2) {
			// The dialog is shown through a support fragment manager, so it opens only when the
			// row's context is a BaseActivity. From any other context this choice does nothing.
			if(getContext() instanceof BaseActivity) {
				CategoriaSubcategoriaReceitaDialog dialog = CategoriaSubcategoriaReceitaDialog.newInstance(receita);
				// The lambda captures this receita, so the change applies to the entry that was
				// bound when the menu opened, even if the row is rebound before the dialog closes.
				dialog.setCategoriaSubcategoriaChangedListener(
						(categoria, subcategoria) -> updateCategories(receita, categoria, subcategoria));
				dialog.showFragment((((BaseActivity) getContext()).getSupportFragmentManager()), "change_cats");
			}
		}
	}

	private void showOptions(Receita receita, View view) {
        // Choices from the sheet come back through handleMenuItem together with the same receita.
        ReceitaUtilities.showReceitaOptionsSheet(getContext(), receita,
                receita.getCategoria(),
                receita.getSubcategoria(),
                menuItem -> handleMenuItem(receita, menuItem),
                true
        );
	}


	/**
	 * Opens the income list for the clicked hashtag, limited to the due date's month.
	 * withDayOfMonth(1) turns a due date on day 17 into day 1 of the same month, and that date is
	 * passed as the target.
	 */
	private void onHashtagClick(Receita receita, AutoLinkMode autoLinkMode, String match) {
		LocalDate mesAlvo = receita.getDataVencimentoDT().withDayOfMonth(1);
		ReceitasActivity_.intentBuilder(getContext())
				.withHashTag(match)
				.withData(mesAlvo.toDate())
				.start();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void bind(final Receita receita, int position) {
		super.bind(receita, position);

		// A null colorView means the views were never looked up. Returning here, after the base
		// bind, avoids dereferencing the null fields below.
		if (colorView == null) {
			return;
		}

		// Uses the category's icon and color when the subcategory isCategoriaOutros, and the
		// subcategory's own otherwise. applyCategoryColors gets both the circle and the icon, so
		// they are styled together.
		if (receita.getSubcategoria().isCategoriaOutros()) {
			icon.setIcon(receita.getCategoria().getIconId());
			CategoriaUtil.applyCategoryColors(colorView, icon, receita.getCategoria().getCor());
		} else {
			icon.setIcon(receita.getSubcategoria().getIconId());
			CategoriaUtil.applyCategoryColors(colorView, icon, receita.getSubcategoria().getCor());
		}

		// The listener is replaced on every bind, so a recycled row opens options for the entry it
		// shows now.
		colorView.setOnClickListener(v -> showOptions(receita, v));

		String title = receita.getDescricao();
		this.titleTextView.setText(UIUtils.formatDescription(title));

		// The shown value is installments times principal: 3 installments of 100.0 display as the
		// formatted 300.0.
		CharSequence valorStr = UIUtils.formatDescription(NumberUtil.formatCurrency(receita.getNumeroParcelas().intValue() * receita.getValorPrincipal()));
		this.valueTextView.setText(valorStr);
		String subtitle;
		// A null account falls back to a string resource, so the subtitle always starts with some
		// text.
		if (receita.getConta() != null) {
			subtitle = receita.getConta().getDescricao();
		} else {
			subtitle = getContext().getString(R.string.conta_definida_efetivacao);
		}
		// At most one suffix is added, in this order of priority: installments, then fixed
		// recurrence, then note. A note on an installment entry is not shown. For 3 installments
		// of 100.0 the suffix is "  •  3 x " followed by the formatted 100.0.
		if (receita.isRecorrenciaParcelada()) {
			subtitle += "  •  " + String.valueOf(receita.getNumeroParcelas()) + " x " + NumberUtil.formatCurrency(receita.getValorPrincipal());
		} else if (receita.isRecorrenciaFixa()) {
			subtitle += "  •  " + receita.getRecorrenciaTexto();
		} else if (!TextUtils.isEmpty(receita.getObs())) {
			subtitle += "  •  " + receita.getObs();
		}
		// Only hashtag links are enabled. The color for the pressed state depends on whether the
		// dark theme is active.
		this.subtitleTextView.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG);
		subtitleTextView.setHashtagModeColor(ThemeApplication.getColorFromAttr(getContext(), R.attr.blueAccent));
		subtitleTextView.setSelectedStateColor(ContextCompat.getColor(getContext(), ThemeApplication.isDarkTheme() ? R.color.blue_A200 : R.color.blue_A100));
		this.subtitleTextView.setAutoLinkText(subtitle);
		// A hashtag click goes to onHashtagClick with the receita from this bind.
		this.subtitleTextView.setAutoLinkOnClickListener((autoLinkMode, s) -> onHashtagClick(receita, autoLinkMode, s));

		// A launch dated today shows only the time; any other day shows day and month, then the
		// time.
		if (LocalDate.now().isEqual(DateUtils.toLocalDate(receita.getDataLancamento()))) {
			this.dateTextView.setText(DateUtils.timeFormat.format(receita.getDataLancamento()));
		} else {
			this.dateTextView.setText(
					DateUtils.formatDayMonth(receita.getDataLancamento())
							+ " "
							+ DateUtils.timeFormat.format(receita.getDataLancamento())
			);
		}


		// Trace of the color: it starts as the primary text color and becomes the label color when
		// the entry isn't counted in the total. An unpaid, overdue entry then overrides it with
		// the negative color, or its disabled form when not counted. So an unpaid, overdue,
		// counted entry ends with textColorNegative.
		int colorValor = ThemeApplication.getColorFromAttr(getContext(), R.attr.primaryTextColor);

		if (!receita.isSomarTotal()) {
			colorValor = ThemeApplication.getColorFromAttr(getContext(), R.attr.labelColor);
		}

		// Unpaid entries get the warning background whether or not they are overdue. Paid ones
		// reset to the normal selectable background, which matters when a recycled row changes
		// state.
		if (!receita.isEfetivada()) {
			ViewCompat.setBackground(rootLayout, ThemeApplication.getDrawableFromAttr(getContext(), R.attr.selectableBackgroundWarning));
			if (receita.isVencida()) {
				if (receita.isSomarTotal()) {
					colorValor = ThemeApplication.getColorFromAttr(getContext(), R.attr.textColorNegative);
				} else {
					colorValor = ThemeApplication.getColorFromAttr(getContext(), R.attr.textColorNegativeDisabled);
				}
			}
		} else {
			ViewCompat.setBackground(rootLayout, ThemeApplication.getDrawableFromAttr(getContext(), R.attr.selectableItemBackground));
		}

		// Title and value share the final color.
		titleTextView.setTextColor(colorValor);
		valueTextView.setTextColor(colorValor);

	}


	/**
	 * Exposes the divider views to the caller. Both are null until the views are bound.
	 */
	public View getViewLineBottom() {
		return viewLineBottom;
	}

	public View getViewLineTop() {
		return viewLineTop;
	}

	public ReceitaSimpleRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReceitaSimpleRowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
