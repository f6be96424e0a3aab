/*
 * Lets the user build a report filter: date range, date reference, entry kind, order, status, a
 * hashtag, and chip lists of categories, accounts and credit cards. It then runs the filter as a
 * search or saves it under a name. The selection lists and filtro are @InstanceState fields, and
 * the refresh methods rebuild the chip groups from those lists. Picker activities return
 * selections through onActivityResult, and a stored filter arrives as an EventBus event and is
 * loaded on a background thread. For both menu actions, fillFilterFromForm copies the form into
 * filtro, saveFilterInBackground stores it, and showFilterResult then opens the report or confirms
 * the save. filtro must exist before setTipoPesquisa runs, because onTabPositionChanged writes to
 * it.
 */
package cicero.minhasfinancas.fragment.menu.relatorio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.cartao_credito.SelecionarCartoesCreditoActivity_;
import cicero.minhasfinancas.activity.categoria.SelecionarCategoriasDespesaActivity_;
import cicero.minhasfinancas.activity.categoria.SelecionarCategoriasReceitaActivity_;
import cicero.minhasfinancas.activity.conta.SelecionarContasActivity_;
import cicero.minhasfinancas.activity.despesa.DespesasRelatorioActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasRelatorioActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.FiltrosRelatorios;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.SubcategoriaBase;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroRelatorio;
import cicero.minhasfinancas.util.StringUtils;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.views.ButtonNavigationMore;
import cicero.minhasfinancas.views.EditTextDateTimePicker;
import cicero.minhasfinancas.views.row.FiltroRelatorioRowView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.maltaisn.icondialog.Icon;
import com.maltaisn.icondialog.IconHelper;
import com.pixplicity.easyprefs.library.Prefs;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Keeps the form state in two places: views, and the filtro object. Expense and revenue categories
 * are held in separate lists, so each tab keeps its own category selection when the tab changes.
 */
@SuppressLint({"DefaultLocale"})
@EFragment
public class RelatorioFiltroFragment extends BaseRelatorioFragment {

    @ViewById
    Spinner dateReferenceSpinner;
    @ViewById
    Spinner orderSpinner;
    @ViewById
    Spinner statusSpinner;
    @ViewById
    Spinner entryKindSpinner;
    @ViewById
    MaterialEditText descriptionEditText;
    @ViewById
    EditTextDateTimePicker startDatePicker;
    @ViewById
    EditTextDateTimePicker endDatePicker;
    @ViewById
    ButtonNavigationMore navigationMoreButton;
    @ViewById
    View optionsPanel;
    @ViewById
    ChipGroup accountsChipGroup;
    @ViewById
    ChipGroup creditCardsChipGroup;
    @ViewById
    ChipGroup categoriesChipGroup;
    @ViewById
    Chip categoriesChip;
    @ViewById
    Chip categoriesClearChip;
    @ViewById
    Chip accountsChip;
    @ViewById
    Chip accountsClearChip;
    @ViewById
    Chip creditCardsChip;
    @ViewById
    Chip creditCardsClearChip;

    // The date pickers and the period menu write to this filter at once. The spinners, chips and
    // hashtag reach it only when fillFilterFromForm runs.
    @InstanceState
    FiltroRelatorio filtro;
    // When isTipoPesquisaTodos() is true, the category chips, picker, removal and save use this
    // list; otherwise they use revenueCategories.
    @InstanceState
    ArrayList<SubcategoriaBase> expenseCategories = new ArrayList<>();
    @InstanceState
    ArrayList<SubcategoriaBase> revenueCategories = new ArrayList<>();
    // Accounts apply on both tabs. Credit card chips are only refreshed on the branch where
    // isTipoPesquisaTodos() is true.
    @InstanceState
    ArrayList<Conta> accounts = new ArrayList<>();
    @InstanceState
    ArrayList<CartaoCredito> creditCards = new ArrayList<>();

    // Created in setupViews. fillFilterFromForm reads hashtags from it, so a search or save only
    // works after the views are set up.
    private HashTagHelper hashTagHelper;
    // Set when a search starts and cleared by showFilterResult, so a second tap on search is
    // passed to super instead of starting another save.
    private boolean searching;

    @SuppressWarnings("all")
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result that carries a "values" extra is used. Cancelling a picker
        // leaves the current selection untouched.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("values")) {
            if (getContext() == null) return;

            // The request codes match the startForResult calls: 1 for categories, 2 for accounts
            // and 3 for credit cards. The returned list replaces the held list and the matching
            // chips are rebuilt from it.
            switch (requestCode) {
                case 1:
                    ArrayList<SubcategoriaBase> categories;
                    // The tab is checked again here, so the result goes into the same list the
                    // picker was opened with, as long as the tab has not changed in between.
                    if (isTipoPesquisaTodos()) {
                        categories = expenseCategories = (ArrayList<SubcategoriaBase>) data.getSerializableExtra("values");
                    } else {
                        categories = revenueCategories = (ArrayList<SubcategoriaBase>) data.getSerializableExtra("values");
                    }
                    refreshCategoryChips(categories);
                    break;
                case 2:
                    accounts = (ArrayList<Conta>) data.getSerializableExtra("values");
                    refreshAccountChips();
                    break;
                case 3:
                    creditCards = (ArrayList<CartaoCredito>) data.getSerializableExtra("values");
                    refreshCreditCardChips();
                    break;
            }
        }
    }

    @Override
    public void onProfileChanged(@NonNull Profile oldProfile, @NonNull Profile newProfile) {
        super.onProfileChanged(oldProfile, newProfile);

        // Every selection is replaced with a new empty list and the chips are rebuilt, so nothing
        // chosen under the old profile stays in the form.
        expenseCategories = new ArrayList<>();
        revenueCategories = new ArrayList<>();
        accounts = new ArrayList<>();
        creditCards = new ArrayList<>();

        refreshAccountChips();

        if (isTipoPesquisaTodos()) {
            refreshCategoryChips(expenseCategories);

            refreshCreditCardChips();
        } else {
            refreshCategoryChips(revenueCategories);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_relatorio_filtro, menu);

        // In the dark theme only, the search title is tinted with the expense colour when
        // tipoPesquisa is 0 and with the revenue colour otherwise.
        if (ThemeApplication.isDarkTheme()) {
            MenuItem menuItem = menu.findItem(R.id.action_search);

            SpannableString s = new SpannableString(getString(R.string.buscar));
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), tipoPesquisa == 0 ? R.color.despesasDarkColor : R.color.receitasDarkColor)), 0, s.length(), 0);

            menuItem.setTitle(s);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // While a search is in flight, every item goes straight to super, including save.
        if (searching) return super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.action_search) {
            searching = true;

            fillFilterFromForm();

            // fillFilterFromForm has set temporary, so this saves a temporary report.
            // showFilterResult then opens the report screen for the current tab.
            saveFilterInBackground();

            return true;
        } else if (item.getItemId() == R.id.action_salvar) {
            // Opening the dialog stores nothing; the filter is saved only when the dialog's
            // positive button passes onSaveFilterConfirmed's check.
            showSaveFilterDialog(false);
        }

        return super.onOptionsItemSelected(item);
    }

    // The AndroidAnnotations @Click binds this method to the view whose id matches the method
    // name. The picker gets the current list as preselected items.
    @Click
    void selectCreditCards() {
        SelecionarCartoesCreditoActivity_.intent(this)
                .selecionados(creditCards)
                .startForResult(3);
    }

    // Removes the dynamic chips, resets the label to the "all" text and empties the list in place
    // rather than replacing it.
    @Click
    void clearCreditCards() {
        clearChipGroup(creditCardsChipGroup, creditCardsClearChip);

        creditCardsChip.setText(R.string.todos);

        creditCards.clear();
    }

    @Click
    void selectCategories() {
        // The expense or revenue picker is chosen by tab, and both answer with request code 1, so
        // onActivityResult picks the target list by tab as well.
        if (isTipoPesquisaTodos()) {
            SelecionarCategoriasDespesaActivity_.intent(this)
                    .selecionados(expenseCategories)
                    .startForResult(1);
        } else {
            SelecionarCategoriasReceitaActivity_.intent(this)
                    .selecionados(revenueCategories)
                    .startForResult(1);
        }
    }

    // Only the list of the current tab is emptied; the other tab's categories stay selected.
    @Click
    void clearCategories() {
        clearChipGroup(categoriesChipGroup, categoriesClearChip);

        categoriesChip.setText(R.string.todas);

        if (isTipoPesquisaTodos()) {
            expenseCategories.clear();
        } else {
            revenueCategories.clear();
        }
    }

    @Click
    void selectAccounts() {
        SelecionarContasActivity_.intent(this)
                .selecionados(accounts)
                .startForResult(2);
    }

    @Click
    void clearAccounts() {
        clearChipGroup(accountsChipGroup, accountsClearChip);

        accountsChip.setText(R.string.todas);

        accounts.clear();
    }

    // Rebuilds the account chips from accounts after removing the old dynamic ones. Each chip uses
    // a fixed icon id tinted with the account's colour.
    private void refreshAccountChips() {
        clearChipGroup(accountsChipGroup, accountsClearChip);

        // The dp values are converted for the screen density and truncated to int. At density 2.0,
        // 18 dp gives a 36 px icon and 8 dp gives 16 px padding.
        final int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        final int paddingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        for (final Conta conta : accounts) {
            Chip chip = createFilterChip(conta.getDescricao());

            chip.setChipIcon(getIcon(252).getDrawable(getContext()));
            chip.setChipIconTint(ColorStateList.valueOf(conta.getImagem().getCor()));
            chip.setChipIconSize(iconSize);
            chip.setChipStartPadding(paddingSize);

            // Inactive accounts still appear, but with the neutral text colour.
            if (!conta.isAtiva()) {
                chip.setTextColor(ThemeApplication.resolveColor(getContext(), R.attr.textColorNeutral));
            }

            // The close icon removes just this chip and its account, without rebuilding the group.
            chip.setOnCloseIconClickListener(view -> removeAccountChip(conta, view));

            accountsChipGroup.addView(chip);
        }

        // A count of 2 means only the fixed select and clear chips remain, which shows the "all"
        // label and hides the clear chip.
        if (accountsChipGroup.getChildCount() == 2) {
            accountsChip.setText(R.string.todas);
            accountsClearChip.setVisibility(View.GONE);
        } else {
            accountsChip.setText(R.string.selecionar_contas);
            accountsClearChip.setVisibility(View.VISIBLE);
        }
    }

    // The close icon on the fixed accounts chip reopens the picker rather than removing anything.
    private void onAccountsChipCloseClicked(View v) {
        selectAccounts();
    }

    // Takes the list to show as an argument, because the category chips mirror either the expense
    // list or the revenue list depending on the tab.
    private void refreshCategoryChips(ArrayList<SubcategoriaBase> categories) {
        clearChipGroup(categoriesChipGroup, categoriesClearChip);

        final int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        final int paddingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        for (SubcategoriaBase base : categories) {
            Chip chip = createFilterChip(base.getNome());

            // The icon comes from the category's own icon id. getIcon falls back to a fixed id
            // when that id is not found.
            chip.setChipIcon(getIcon(base.getIconId()).getDrawable(getContext()));
            chip.setChipIconTint(ColorStateList.valueOf(base.getCor()));
            chip.setChipIconSize(iconSize);

            chip.setOnCloseIconClickListener(view -> removeCategoryChip(base, view));

            chip.setChipStartPadding(paddingSize);

            categoriesChipGroup.addView(chip);

            // The visibility set inside the loop is settled by the count check after it.
            categoriesClearChip.setVisibility(View.VISIBLE);
        }

        if (categoriesChipGroup.getChildCount() == 2) {
            categoriesChip.setText(R.string.todas);
            categoriesClearChip.setVisibility(View.GONE);
        } else {
            categoriesChip.setText(R.string.selecionar_categorias);
            categoriesClearChip.setVisibility(View.VISIBLE);
        }
    }

    private void onCategoriesChipCloseClicked(View v) {
        selectCategories();
    }

    // Same rebuild as for accounts, with a fixed card icon tinted with each card's colour. Unlike
    // accounts, no state changes the text colour.
    private void refreshCreditCardChips() {
        clearChipGroup(creditCardsChipGroup, creditCardsClearChip);

        final int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        final int paddingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        for (CartaoCredito cartaoCredito : creditCards) {
            Chip chip = createFilterChip(cartaoCredito.getNome());

            chip.setChipIcon(getIcon(278).getDrawable(getContext()));
            chip.setChipIconTint(ColorStateList.valueOf(cartaoCredito.getCor()));
            chip.setChipIconSize(iconSize);
            chip.setChipStartPadding(paddingSize);

            chip.setOnCloseIconClickListener(view -> removeCreditCardChip(cartaoCredito, view));

            creditCardsChipGroup.addView(chip);
        }

        if (creditCardsChipGroup.getChildCount() == 2) {
            creditCardsChip.setText(R.string.todos);
            creditCardsClearChip.setVisibility(View.GONE);
        } else {
            creditCardsChip.setText(R.string.selecionar_cartoes);
            creditCardsClearChip.setVisibility(View.VISIBLE);
        }
    }

    private void onCreditCardsChipCloseClicked(View v) {
        selectCreditCards();
    }

    @Override
    public void setTipoPesquisa(int tipoPesquisa) {
        super.setTipoPesquisa(tipoPesquisa);

        onTabPositionChanged(tipoPesquisa);

        if (isTipoPesquisaTodos()) {
            refreshCategoryChips(expenseCategories);

            refreshCreditCardChips();
        } else {
            refreshCategoryChips(revenueCategories);
        }
    }

    public void onTabPositionChanged(int position) {
        // Only positions 0 and 1 are handled; any other position changes neither the panel nor
        // filtro.
        switch (position) {
            case 0:
                optionsPanel.setVisibility(View.VISIBLE);
                // reportType follows the tab position (0 or 1) and is read again when a filter is
                // loaded. This needs filtro to be non-null.
                filtro.setReportType(0);
                break;
            case 1:
                optionsPanel.setVisibility(View.GONE);
                filtro.setReportType(1);
                break;
        }
    }

    @Background
    void loadFilterInBackground(FiltroRelatorio filtro) {
        FiltrosRelatorios filtrosRelatorios = new FiltrosRelatorios();

        try {
            FiltroRelatorio novoFiltro = filtro.copy();

            filtrosRelatorios.loadReportLinks(novoFiltro);

            novoFiltro.setReportId(0L);

            onFilterLoaded(novoFiltro, null);
        } catch (Exception e) {
            onFilterLoaded(null, e);
        } finally {
            filtrosRelatorios.dispose();
        }
    }

    @UiThread
    void onFilterLoaded(FiltroRelatorio filtro, Exception e) {
        UIUtils.dismissProgressDialog();
        if (e != null) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

            return;
        }

        this.filtro = filtro;

        startDatePicker.setInitialDate(new DateTime(filtro.getStartDate().toDate()));
        endDatePicker.setInitialDate(new DateTime(this.filtro.getEndDate().toDate()));

        // This is the inverse of the recurrence mapping in fillFilterFromForm. An empty value
        // selects position 0; "N", "P" and "M" select 1, 2 and 3; any other non-empty code selects
        // 1.
        if (TextUtils.isEmpty(this.filtro.getRecurrence())) {
            entryKindSpinner.setSelection(0);
        } else {
            switch (this.filtro.getRecurrence()) {
                case "M":
                    entryKindSpinner.setSelection(3);
                    break;
                case "P":
                    entryKindSpinner.setSelection(2);
                    break;
                case "N":
                    entryKindSpinner.setSelection(1);
                    break;
                default:
                    entryKindSpinner.setSelection(1);
                    break;
            }
        }

        // VENCIMENTO and any other value fall to position 0, matching the default branch in
        // fillFilterFromForm.
        switch (filtro.getReferenceDate()) {
            default:
                dateReferenceSpinner.setSelection(0);
                break;
            case LANCAMENTO:
                dateReferenceSpinner.setSelection(1);
                break;
            case EFETIVACAO:
                dateReferenceSpinner.setSelection(2);
                break;
        }

        // A null account list keeps the accounts already chosen in the form instead of clearing
        // them.
        if (filtro.getAccounts() != null) {
            accounts = new ArrayList<>(filtro.getAccounts());
        }

        // Credit cards are kept only for report type 0, the expense tab set by
        // onTabPositionChanged, and are dropped otherwise.
        if (filtro.getReportType() == 0 && filtro.getCards() != null) {
            creditCards = new ArrayList<>(filtro.getCards());
        } else {
            creditCards = new ArrayList<>();
        }

        // The loaded subcategories go into the list for the filter's report type, and the other
        // list is emptied. With null subcategories, or a type other than 0 or 1, both lists stay
        // as they were.
        if (filtro.getSubcategories() != null) {
            if (filtro.getReportType() == 0) {
                expenseCategories = new ArrayList<>(filtro.getSubcategories());
                revenueCategories = new ArrayList<>();
            } else if (filtro.getReportType() == 1) {
                revenueCategories = new ArrayList<>(filtro.getSubcategories());
                expenseCategories = new ArrayList<>();
            }
        }

        if (TextUtils.isEmpty(filtro.getSortKey())) {
            // The sort key field holds the order spinner position as a string, defaulting to
            // the stored preference or "4". parseInt throws if the stored value is not numeric.
            filtro.setSortKey(Prefs.getString(isTipoPesquisaTodos() ? "ORDEM_DESPESAS" : "ORDEM_RECEITAS", "4"));
        }

        orderSpinner.setSelection(Integer.parseInt(filtro.getSortKey()));

        if (TextUtils.isEmpty(filtro.getStatusFilter())) {
            filtro.setStatusFilter("T");
        }

        // "pg" and "S" both select the paid position, and "pd" and "N" both select the pending
        // one, so filters saved from either tab load the same way. Any other code leaves the
        // spinner where it was.
        switch (filtro.getStatusFilter()) {
            case "T":
                statusSpinner.setSelection(0);
                break;
            case "pd":
            case "N":
                statusSpinner.setSelection(2);
                break;
            case "pg":
            case "S":
                statusSpinner.setSelection(1);
                break;
        }

        descriptionEditText.setText(filtro.getHashtag());

        // The chips are drawn for the tab that is current now, which may differ from the report
        // type the lists were just filled for.
        if (isTipoPesquisaTodos()) {
            refreshCategoryChips(expenseCategories);

            refreshCreditCardChips();
        } else {
            refreshCategoryChips(revenueCategories);
        }

        refreshAccountChips();
    }

    @UiThread
    void showFilterResult(Exception e, boolean isSearch) {
        if (!isActivityAlive()) return;

        if (isSearch) this.searching = false;

        UIUtils.dismissProgressDialog();

        if (e != null) {
            // The error is reported to Crashlytics and also shown to the user in a dialog.
            FirebaseCrashlytics.getInstance().recordException(e);

            cicero.minhasfinancas.dialog.base.AlertDialog.show(getActivity(), getString(R.string.error), e.getMessage());
        } else {
            if (isSearch) {
                // The report activity receives filtro as it was just saved.
                if (isTipoPesquisaTodos()) {
                    DespesasRelatorioActivity_.intent(this)
                            .filtro(filtro)
                            .start();
                } else {
                    ReceitasRelatorioActivity_.intent(this)
                            .filtro(filtro)
                            .start();
                }
            } else {
                Toast.makeText(getActivity(), R.string.filtro_salvo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @AfterViews
    void setupViews() {
        if (!isActivityAlive()) return;

        setHasOptionsMenu(true);

        categoriesChip.setOnCloseIconClickListener(this::onCategoriesChipCloseClicked);
        accountsChip.setOnCloseIconClickListener(this::onAccountsChipCloseClicked);
        creditCardsChip.setOnCloseIconClickListener(this::onCreditCardsChipCloseClicked);
        categoriesClearChip.setOnCloseIconClickListener(this::onCategoriesClearClicked);
        accountsClearChip.setOnCloseIconClickListener(this::onAccountsClearClicked);
        creditCardsClearChip.setOnCloseIconClickListener(this::onCreditCardsClearClicked);

        if (filtro == null) {
            // The default filter covers the current month, from day 1 to the last day of the
            // month, with includeEmpty set.
            filtro = new FiltroRelatorio();

            filtro.setStartDate(LocalDate.now().withDayOfMonth(1));
            filtro.setEndDate(filtro.getStartDate().dayOfMonth().withMaximumValue());
            filtro.setIncludeEmpty(true);
        }

        setupPeriodMenu();

        // The fallback order is read from the tab's saved preference, with "4" as the last resort.
        // The result is parsed into a spinner position.
        if (TextUtils.isEmpty(filtro.getSortKey())) {
            filtro.setSortKey(Prefs.getString(isTipoPesquisaTodos() ? "ORDEM_DESPESAS" : "ORDEM_RECEITAS", "4"));
        }

        orderSpinner.setSelection(Integer.parseInt(filtro.getSortKey()));

        if (TextUtils.isEmpty(filtro.getStatusFilter())) {
            filtro.setStatusFilter("T");
        }

        switch (filtro.getStatusFilter()) {
            case "T":
                statusSpinner.setSelection(0);
                break;
            case "pd":
            case "N":
                statusSpinner.setSelection(2);
                break;
            case "pg":
            case "S":
                statusSpinner.setSelection(1);
                break;
        }

        startDatePicker.setInitialDate(new DateTime(filtro.getStartDate().toDate()));
        endDatePicker.setInitialDate(new DateTime(filtro.getEndDate().toDate()));

        // From here on, picking a date in either picker updates filtro at once.
        startDatePicker.setOnDateSelectedListener(this::onStartDateSelected);
        endDatePicker.setOnDateSelectedListener(this::onEndDateSelected);

        // Hashtags typed in the description are highlighted in the theme's blue accent.
        hashTagHelper = HashTagHelper.Creator.create(ThemeApplication.resolveColor(getContext(), R.attr.blueAccent), null);
        hashTagHelper.handle(descriptionEditText);

        // This must come after filtro is created above, since onTabPositionChanged writes the
        // report type into it.
        onTabPositionChanged(tipoPesquisa);

        if (isTipoPesquisaTodos()) {
            refreshCategoryChips(expenseCategories);

            refreshCreditCardChips();
        } else {
            refreshCategoryChips(revenueCategories);
        }

        refreshAccountChips();
    }

    private void onCreditCardsClearClicked(View v) {
        clearCreditCards();
    }

    private void onAccountsClearClicked(View v) {
        clearAccounts();
    }

    private void onCategoriesClearClicked(View v) {
        clearCategories();
    }

    // Only the date part is kept, so the picker's time does not affect the filter.
    private void onStartDateSelected(View view, DateTime date) {
        filtro.setStartDate(date.toLocalDate());
    }

    private void onEndDateSelected(View view, DateTime date) {
        filtro.setEndDate(date.toLocalDate());
    }

    // Titles the four month items with the current month and the three before it, so their labels
    // follow the real calendar. This runs each time the views are set up.
    private void setupPeriodMenu() {
        navigationMoreButton.setImageResource(R.drawable.ic_date_range_white_24dp);

        DateTime currentDate = DateTime.now();
        DateTime previousMonth1 = currentDate.minusMonths(1);
        DateTime previousMonth2 = previousMonth1.minusMonths(1);
        DateTime previousMonth3 = previousMonth2.minusMonths(1);

        // The format uses the default locale; capitalize is applied because month names may come
        // out lower-case.
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");

        navigationMoreButton.findMenuItem(R.id.action_mes_atual)
                .setTitle(StringUtils.capitalize(monthFormat.format(currentDate.toDate())));
        navigationMoreButton.findMenuItem(R.id.action_mes_anterior_1)
                .setTitle(StringUtils.capitalize(monthFormat.format(previousMonth1.toDate())));
        navigationMoreButton.findMenuItem(R.id.action_mes_anterior_2)
                .setTitle(StringUtils.capitalize(monthFormat.format(previousMonth2.toDate())));
        navigationMoreButton.findMenuItem(R.id.action_mes_anterior_3)
                .setTitle(StringUtils.capitalize(monthFormat.format(previousMonth3.toDate())));

        navigationMoreButton.setOnMenuItemClickListener(this::applyPeriodMenuItem);
    }

    // Turns a period item into a start and end, writes their dates into filtro and moves both
    // pickers. An unknown item keeps the current range, because both values start from filtro.
    private boolean applyPeriodMenuItem(MenuItem item) {
        DateTime startDate = new DateTime(filtro.getStartDate().toDate());
        DateTime endDate = new DateTime(filtro.getEndDate().toDate());
        DateTime now = DateTime.now();
        // today is the current day at midnight, so every computed start has no time part.
        DateTime today = new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 0, 0, 0);

        switch (item.getItemId()) {
            case R.id.action_mes_atual:
                startDate = startOfMonth(today);
                endDate = endOfMonth(today);
                break;
            case R.id.action_mes_anterior_1:
                startDate = startOfMonth(today).minusMonths(1);
                // withMaximumValue is applied again after minusMonths. Going back a month from day
                // 30 of a 30-day month lands on day 30 of a 31-day month, and this moves it to day
                // 31.
                endDate = endOfMonth(today).minusMonths(1).dayOfMonth().withMaximumValue();
                break;
            case R.id.action_mes_anterior_2:
                startDate = startOfMonth(today).minusMonths(2);
                endDate = endOfMonth(today).minusMonths(2).dayOfMonth().withMaximumValue();
                break;
            case R.id.action_mes_anterior_3:
                startDate = startOfMonth(today).minusMonths(3);
                endDate = endOfMonth(today).minusMonths(3).dayOfMonth().withMaximumValue();
                break;
            case R.id.action_ultimos_seis_meses:
                // The start is day 1 of the month six months back and the end is the last day of
                // the previous month, so six whole months are covered and the current month is
                // excluded.
                startDate = startOfMonth(today).minusMonths(6);
                endDate = endOfMonth(today).minusMonths(1).dayOfMonth().withMaximumValue();
                break;
            case R.id.action_ultimos_sete_dias:
                // The range runs from seven days before today at midnight to today at 23:59:59,
                // which spans eight calendar days.
                startDate = today.minusDays(7);
                endDate = new DateTime(today.getYear(), today.getMonthOfYear(), today.getDayOfMonth(), 23, 59, 59);
                break;
            case R.id.action_ultimos_trinta_dias:
                startDate = today.minusDays(30);
                endDate = new DateTime(today.getYear(), today.getMonthOfYear(), today.getDayOfMonth(), 23, 59, 59);
                break;
            case R.id.action_hoje:
                startDate = today;
                endDate = new DateTime(today.getYear(), today.getMonthOfYear(), today.getDayOfMonth(), 23, 59, 59);
                break;
            case R.id.action_ontem:
                // Both ends fall on yesterday: midnight to 23:59:59.
                startDate = today.minusDays(1);
                endDate = new DateTime(startDate.getYear(), startDate.getMonthOfYear(), startDate.getDayOfMonth(), 23, 59, 59);
                break;
        }

        // Only the dates are stored in filtro; the times set above only reach the pickers.
        this.filtro.setStartDate(startDate.toLocalDate());
        this.filtro.setEndDate(endDate.toLocalDate());

        startDatePicker.setInitialDate(startDate);
        endDatePicker.setInitialDate(endDate);

        return true;
    }

    private DateTime startOfMonth(DateTime date) {
        // Moves to day 1 of the same month at midnight.
        return date.withDayOfMonth(1).withTime(0, 0, 0, 0);
    }

    private DateTime endOfMonth(DateTime date) {
        // Builds day 1 at 23:59:59 and then jumps to the month's last day, so month length and
        // leap years come from the calendar.
        return new LocalDateTime(date.getYear(), date.getMonthOfYear(), 1, 23, 59, 59).dayOfMonth().withMaximumValue().toDateTime();
    }

    // Inflates a new dialog on each call. When error is true, the description field opens with the
    // required-field error, which is how an empty description is reported.
    private void showSaveFilterDialog(boolean error) {
        if (getActivity() == null) return;

        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_salvar_filtro_relatorio, null);

        MaterialEditText descriptionEdit = view.findViewById(R.id.textDescricao);
        MaterialEditText observationEdit = view.findViewById(R.id.txtObs);

        if (error) {
            descriptionEdit.setError(getString(R.string.obrigatorio));
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.salvar_filtro);
        dialog.setView(view);
        // The lambda passes both edit texts along, so the confirm handler reads the values typed
        // in this dialog.
        dialog.setPositiveButton(R.string.btn_save, (d, w) -> onSaveFilterConfirmed(descriptionEdit, observationEdit, d, w));
        dialog.setNegativeButton(R.string.btn_cancel, null);
        dialog.show();
    }

    private void onSaveFilterConfirmed(MaterialEditText descriptionEdit, MaterialEditText observationEdit, DialogInterface dlgInt, int ddd) {
        // An empty description shows the dialog again with an error and saves nothing.
        if (descriptionEdit.getText().toString().isEmpty()) {
            showSaveFilterDialog(true);

            return;
        }

        fillFilterFromForm();

        // This must come after fillFilterFromForm, which sets temporary to true. Setting false here
        // sends saveFilterInBackground to saveReport instead of saveTemporaryReport.
        filtro.setTemporary(false);
        // The observation and description are set only here, so searches never carry them.
        filtro.setObservation(observationEdit.getText().toString());
        filtro.setDescription(descriptionEdit.getText().toString());

        UIUtils.hideKeyboard(descriptionEdit);

        // A wait dialog is shown for a named save; showFilterResult dismisses it when the save
        // ends.
        UIUtils.showPleaseWait(getActivity());

        saveFilterInBackground();
    }

    // Receives the event posted from a saved-filter row on the main thread and starts the load.
    // onFilterLoaded closes the wait dialog shown here.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFiltroRelatorioExibirEvent(FiltroRelatorioRowView.FiltroRelatorioExibirEvent event) {
        UIUtils.showPleaseWait(getContext());

        loadFilterInBackground(event.relatorio);
    }

    // The first two children of each group are the fixed select and clear chips
    private void clearChipGroup(ChipGroup group, Chip clearChip) {
        // The loop always removes index 2, so later chips shift down into that slot. With 5
        // children it runs three times and leaves the 2 fixed chips.
        for (int i = group.getChildCount(); i > 2; i--) {
            group.removeViewAt(2);
        }

        clearChip.setVisibility(View.GONE);
    }

    // Copies every form control into filtro and marks it temporary. Callers that save by name must
    // clear that flag afterwards.
    private void fillFilterFromForm() {
        filtro.setTemporary(true);
        // Only the current tab's category list goes into the filter.
        filtro.setSubcategories(isTipoPesquisaTodos() ? expenseCategories : revenueCategories);
        filtro.setAccounts(accounts);
        filtro.setCards(creditCards);

        // Position 0 and any unknown position give VENCIMENTO; 1 gives LANCAMENTO and 2 gives
        // EFETIVACAO.
        switch (dateReferenceSpinner.getSelectedItemPosition()) {
            default:
                filtro.setDateReference(Filtro.DataReferencia.VENCIMENTO);
                break;
            case 1:
                filtro.setDateReference(Filtro.DataReferencia.LANCAMENTO);
                break;
            case 2:
                filtro.setDateReference(Filtro.DataReferencia.EFETIVACAO);
                break;
        }

        // Position 0 clears the recurrence.
        switch (entryKindSpinner.getSelectedItemPosition()) {
            case 1:
                filtro.setRecurrence("N");
                break;
            case 2:
                filtro.setRecurrence("P");
                break;
            case 3:
                filtro.setRecurrence("M");
                break;
            default:
                filtro.setRecurrence(null);
                break;
        }

        // The order choice is stored as the spinner position in the sort key field, for example
        // "2".
        filtro.setSortKey(String.valueOf(orderSpinner.getSelectedItemPosition()));

        // The same positions get different codes by tab: "pg" and "pd" when isTipoPesquisaTodos()
        // is true, otherwise "S" and "N". Any other position leaves the old status.
        switch (statusSpinner.getSelectedItemPosition()) {
            case 0:
                filtro.setStatusFilter("T");
                break;
            case 1:
                filtro.setStatusFilter(isTipoPesquisaTodos() ? "pg" : "S");
                break;
            case 2:
                filtro.setStatusFilter(isTipoPesquisaTodos() ? "pd" : "N");
                break;
        }

        // Only the first hashtag is used, stored with a leading '#'. If there are more, a warning
        // is shown on the field but the filter still goes ahead with the first one.
        List<String> hashTags = hashTagHelper.getAllHashTags();

        if (!hashTags.isEmpty()) {
            filtro.setHashtag("#" + hashTags.get(0));

            if (hashTags.size() > 1) {
                descriptionEditText.setError(getString(R.string.aviso_primeira_hashtag));
            }
        } else {
            filtro.setHashtag(null);
        }
    }

    @Background
    void saveFilterInBackground() {
        FiltrosRelatorios filtrosRelatorios = new FiltrosRelatorios();

        try {
            // temporary picks the kind of save and also tells showFilterResult whether this was a
            // search or a named save.
            if (filtro.isTemporary()) {
                filtrosRelatorios.saveTemporaryReport(filtro);
            } else {
                filtrosRelatorios.saveReport(filtro);
            }

            // isTemporary is read after the save to tell showFilterResult whether this was a
            // search.
            showFilterResult(null, filtro.isTemporary());
        } catch (Exception e) {
            showFilterResult(e, filtro.isTemporary());
        } finally {
            filtrosRelatorios.dispose();
        }
    }

    // Builds a closable chip with theme colours and a 1 dp stroke converted to pixels. Callers add
    // the icon and the close listener.
    private Chip createFilterChip(String title) {
        int dpSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        final Chip chip = new Chip(getContext());
        chip.setText(title);
        chip.setCloseIconVisible(true);
        chip.setChipBackgroundColor(ColorStateList.valueOf(ThemeApplication.resolveColor(getContext(), R.attr.cardViewBackgroundColor)));
        chip.setChipStrokeColor(ColorStateList.valueOf(ThemeApplication.resolveColor(getContext(), R.attr.separatorCalculator)));
        chip.setChipStrokeWidth(dpSize);
        chip.setCloseIconTint(ColorStateList.valueOf(ThemeApplication.resolveColor(getContext(), R.attr.textColorNeutral)));

        return chip;
    }

    // Looks the icon up by id and falls back to a fixed id when none is found, so callers always
    // get a drawable source.
    private Icon getIcon(int id) {
        Icon icon = IconHelper.getInstance(getContext()).getIcon(id);

        if (icon == null) {
            icon = IconHelper.getInstance(getContext()).getIcon(667);
        }

        return icon;
    }

    private void removeAccountChip(Conta account, View chipView) {
        // Removes just this chip and this account. The label and clear chip are reset only when no
        // dynamic chips remain.
        accountsChipGroup.removeView(chipView);

        accounts.remove(account);

        if (accountsChipGroup.getChildCount() == 2) {
            accountsChip.setText(R.string.todas);
            accountsClearChip.setVisibility(View.GONE);
        }
    }

    private void removeCategoryChip(SubcategoriaBase category, View chipView) {
        categoriesChipGroup.removeView(chipView);

        // The list is picked by the tab current at removal time.
        if (isTipoPesquisaTodos()) {
            expenseCategories.remove(category);
        } else {
            revenueCategories.remove(category);
        }

        if (categoriesChipGroup.getChildCount() == 2) {
            categoriesChip.setText(R.string.todas);
            categoriesClearChip.setVisibility(View.GONE);
        }
    }

    private void removeCreditCardChip(CartaoCredito card, View chipView) {
        // Same removal as for accounts, applied to credit cards, with the "all" label in its own
        // wording.
        creditCardsChipGroup.removeView(chipView);

        creditCards.remove(card);

        if (creditCardsChipGroup.getChildCount() == 2) {
            creditCardsChip.setText(R.string.todos);
            creditCardsClearChip.setVisibility(View.GONE);
        }
    }
}
