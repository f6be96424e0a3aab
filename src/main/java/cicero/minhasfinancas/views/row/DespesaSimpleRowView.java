/*
 * Shows one expense as a compact row with its category icon and color, description, total amount,
 * a subtitle with account and recurrence or note, and the launch date or time. Text colors and
 * background depend on paid and overdue status. Tapping the color circle opens a category menu,
 * whose choice either lists expenses of the same category or opens a picker. A picked pair is
 * written into the Despesa, reflected in the icon and color, and broadcast. Hashtags in the
 * subtitle become links that open the expense list filtered by that tag.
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
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dialog.despesa.CategoriaSubcategoriaDespesaDialog;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.CategoriaUtil;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.ViewCompat;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.DespesaUtilities;
import cicero.minhasfinancas.views.CircleColorView;

import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.maltaisn.icondialog.IconView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup
public class DespesaSimpleRowView extends RowView<Despesa> {

    @ViewById
    TextView titleView;

    @ViewById
    TextView valueView;

    @ViewById
    AutoLinkTextView subtitleView;

    @ViewById
    TextView dateView;

    @ViewById
    IconView iconView;

    @ViewById
    CircleColorView colorView;

    @ViewById
    View viewLineTop;

    @ViewById
    View viewLineBottom;

    @ViewById
    View rootLayout;

    public DespesaSimpleRowView(Context context) {
        super(context);
    }

    public DespesaSimpleRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DespesaSimpleRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    @Override
    public void bind(final Despesa despesa, int position) {
        super.bind(despesa, position);

        // colorView is null until the layout has been inflated and its fields assigned, so a bind
        // before that leaves the row empty.
        if (colorView == null)
            return;

        // When isCategoriaOutros() holds for the subcategory, the icon and color come from the
        // category; otherwise they come from the subcategory.
        if (despesa.getSubcategoria().isCategoriaOutros()) {
            iconView.setIcon(despesa.getCategoria().getIconId());
            CategoriaUtil.applyCategoryColors(colorView, iconView, despesa.getCategoria().getCor());
        } else {
            iconView.setIcon(despesa.getSubcategoria().getIconId());
            CategoriaUtil.applyCategoryColors(colorView, iconView, despesa.getSubcategoria().getCor());
        }

        colorView.setOnClickListener(v -> showCategoryMenu(despesa, v));

        String desc = despesa.getDescricao();

        titleView.setText(UIUtils.formatDescription(desc));
        // The amount shown is the total of all installments. For example, 4 installments of 25.00
        // show 100.00.
        valueView.setText(UIUtils.formatDescription(NumberUtil.formatCurrency(despesa.getNumeroParcelas() * despesa.getValorPrincipal())));

        // The subtitle starts with the account name, or with a fixed string when the expense has
        // no account set.
        String fullDescription;
        if (despesa.getConta() != null) {
            fullDescription = despesa.getConta().getDescricao();
        } else {
            fullDescription = getContext().getString(R.string.conta_definida_efetivacao);
        }

        // At most one suffix is appended, checked in this order: installment count and amount,
        // recurrence text for fixed expenses, then the note if non-empty. For example, 3
        // installments of 50.00 give the account name, then "  •  3 x " and the formatted 50.00.
        if (despesa.isRecorrenciaParcelada()) {
            fullDescription += "  •  " + despesa.getNumeroParcelas() + " x " + NumberUtil.formatCurrency(despesa.getValorPrincipal());
        } else if (despesa.isRecorrenciaFixa()) {
            fullDescription += "  •  " + despesa.getRecorrenciaTexto();
        } else if (!TextUtils.isEmpty(despesa.getObs())){
            fullDescription += "  •  " + despesa.getObs();
        }

        // The link color follows the theme's accent attribute, and the pressed color depends on
        // whether the light theme is active.
        subtitleView.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG);
        subtitleView.setHashtagModeColor(ThemeApplication.getAttrColor(getContext(), R.attr.blueAccent));
        subtitleView.setSelectedStateColor(ContextCompat.getColor(getContext(), ThemeApplication.isLightTheme() ? R.color.blue_A200 : R.color.blue_A100));
        subtitleView.setAutoLinkText(fullDescription);
        subtitleView.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                // Opens the expense list for the tapped tag in the month of this expense's due
                // date, using its first day. For example, a due date on the 17th becomes the 1st
                // of that month.
                LocalDate vencimentoDT = despesa.getDataVencimentoDT().withDayOfMonth(1);
                DespesasActivity_.intentBuilder(getContext())
                        .hashtag(matchedText)
                        .data(vencimentoDT.toDate())
                        .start();
            }
        });

        // Entries launched today show only the time; entries from other days show day and month
        // before the time.
        if (LocalDate.now().isEqual(DateUtils.toLocalDate(despesa.getDataLancamento()))) {
            dateView.setText(DateUtils.timeFormat.format(despesa.getDataLancamento()));
        } else {
            dateView.setText(DateUtils.formatDayMonth(despesa.getDataLancamento()) + " " + DateUtils.timeFormat.format(despesa.getDataLancamento()));
        }

        // The color starts from whether the expense counts toward totals. Unpaid entries get the
        // warning background and, if overdue, the negative color, in its disabled shade when not
        // counted in totals. Paid entries keep the starting color and the normal selectable
        // background.
        int cor;
        if (despesa.isSomarTotal()) {
            cor = ThemeApplication.getAttrColor(getContext(), R.attr.primaryTextColor);
        } else {
            cor = ThemeApplication.getAttrColor(getContext(), R.attr.labelColor);
        }

        if (!despesa.isEfetivada()) {
            ViewCompat.setBackground(rootLayout, ThemeApplication.getAttrDrawable(getContext(), R.attr.selectableBackgroundWarning));
            if (despesa.isVencida()) {
                if (despesa.isSomarTotal()) {
                    cor = ThemeApplication.getAttrColor(getContext(), R.attr.textColorNegative);
                } else {
                    cor = ThemeApplication.getAttrColor(getContext(), R.attr.textColorNegativeDisabled);
                }
            }
        } else {
            ViewCompat.setBackground(rootLayout, ThemeApplication.getAttrDrawable(getContext(), R.attr.selectableItemBackground));
        }

        titleView.setTextColor(cor);
        valueView.setTextColor(cor);
    }

    /**
     * The chosen menu item is handled by handleMenuItem together with this row's expense.
     */
    private void showCategoryMenu(Despesa despesa, View v) {
        DespesaUtilities.showCategoryMenu(getContext(),
                despesa,
                despesa.getCategoria(),
                despesa.getSubcategoria(),
                item -> handleMenuItem(despesa, item),
                true);
    }

    /**
     * Item 1 lists expenses of the same category and subcategory for the due date. Item 2 opens
     * the category picker only when the context is a BaseActivity, whose fragment manager it
     * needs. Other ids do nothing.
     */
    private void handleMenuItem(Despesa despesa, MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 1:
                DespesasActivity_.intentBuilder(getContext())
                        .categoria(despesa.getCategoria())
                        .subcategoria(despesa.getSubcategoria())
                        .data(despesa.getDataVencimento())
                        .start();
                break;
            case 2:
                if (getContext() instanceof BaseActivity) {
                    CategoriaSubcategoriaDespesaDialog dialogFragment = CategoriaSubcategoriaDespesaDialog.newInstance(despesa);
                    dialogFragment.setListener((catSel, subcatSel) -> applyCategories(despesa, catSel, subcatSel));
                    dialogFragment.showFragment(((BaseActivity) getContext()).getSupportFragmentManager(), "change_cats");
                }
                break;
        }
    }

    /**
     * Changes the in-memory Despesa first, so the icon and circle color chosen below reflect the
     * new pair. The change then goes out through BroadcastManager as a saved transaction.
     */
    private void applyCategories(Despesa despesa, CategoriaDespesa categoriaSelecionada, SubcategoriaDespesa subcategoriaSelecionada) {
        despesa.setCategoria(categoriaSelecionada);
        despesa.setSubcategoria(subcategoriaSelecionada);

        if (despesa.getSubcategoria().isCategoriaOutros()) {
            iconView.setIcon(despesa.getCategoria().getIconId());
            colorView.setColor(despesa.getCategoria().getCor());
        } else {
            iconView.setIcon(despesa.getSubcategoria().getIconId());
            colorView.setColor(despesa.getSubcategoria().getCor());
        }

        BroadcastManager.getInstance().sendTransactionSaved(despesa);
    }

    public View getViewLineBottom() {
        return viewLineBottom;
    }

    public View getViewLineTop() {
        return viewLineTop;
    }
}
