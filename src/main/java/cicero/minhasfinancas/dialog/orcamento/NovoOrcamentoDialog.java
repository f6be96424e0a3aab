/*
 * Shows a bottom-sheet dialog that creates or edits a budget (Orcamento) for an income or expense
 * category or subcategory. The two factory methods pack the budget, type, parent category and
 * month into the fragment arguments. onCustomViewReady reads them back, wires the checkboxes,
 * alert seek bar and date picker, and shows either a fixed category row or a loader-backed
 * spinner. When the positive button is pressed, isPositiveBlocked starts a worker thread that runs
 * saveOrcamento. saveOrcamento either updates the budget being edited or, for a new one, updates a
 * matching budget through updateIfExists or creates one, and reports the outcome with toasts
 * posted through the App handler.
 */
package cicero.minhasfinancas.dialog.orcamento;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.adapter.base.BaseLoaderAdapter;
import cicero.minhasfinancas.adapter.categorias.CategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.CategoriaReceitaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaDespesaSpinnerAdapter;
import cicero.minhasfinancas.adapter.categorias.SubcategoriaReceitaSpinnerAdapter;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.dialog.base.BottomSheetDialogFragmentBase;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.SubcategoriaBase;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.MfTextView;
import cicero.minhasfinancas.views.row.CategoriaDespesaSpinnerRowView;
import cicero.minhasfinancas.views.row.CategoriaReceitaSpinnerRowView;
import cicero.minhasfinancas.views.row.SubcategoriaDespesaSpinnerRowView;
import cicero.minhasfinancas.views.row.SubcategoriaReceitaSpinnerRowView;
import cicero.minhasfinancas.views.util.SpinnerManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class NovoOrcamentoDialog extends BottomSheetDialogFragmentBase {
    private CheckBox checkExibirResumo;
    private CheckBox checkNotificar;
    private CheckBox checkSomarSubcategorias;
    private AppCompatSeekBar seekBarAlerta;
    private CheckBox checkConsiderarNaoSomadas;
    /**
     * Wraps whichever spinner is in use, the subcategory or the category one; it is assigned in
     * onCustomViewReady and read by saveOrcamento and isPositiveBlocked to get the chosen item.
     */
    private SpinnerManager<CategoriaBase> spinnerManager;
    private MfEditText editData;
    private MfEditText editValor;
    private TextView labelAlerta;
    private MfTextView txtPercentual;
    /**
     * Null when creating a new budget; this null check decides between create and edit in both
     * setup and save.
     */
    private Orcamento orcamento;
    /**
     * Month the budget applies to; onDateSet changes it and always stores day 1, and both create
     * and update calls receive it.
     */
    private LocalDate data;
    /**
     * Parent category used when budgeting a subcategory; it comes from the arguments or is looked
     * up from the edited budget's category id.
     */
    private CategoriaBase categoriaPai;

    /**
     * Runs on the worker thread started by isPositiveBlocked, so it reads widget state but never
     * touches the UI directly; every toast is posted to the App handler instead.
     */
    private void saveOrcamento() {
        Orcamentos orcamentos = new Orcamentos();

        // Any failure in lookup, create or update is sent to Crashlytics and its message is
        // toasted, and the finally block disposes the data access object on every path.
        try {
            if (orcamento == null) {
                // The runtime type of the selected item picks both the budget type and the create
                // method; if it matches none of the four types, nothing is written.
                if (spinnerManager.getSelectedItem() instanceof CategoriaDespesa) {
                    CategoriaDespesa filho = (CategoriaDespesa) spinnerManager.getSelectedItem();

                    // A null subcategory id makes the lookup match a budget on the category
                    // itself, so a second budget is not created for the same category.
                    if (!updateIfExists(orcamentos, Orcamento.Tipo.DESPESA, filho.getId(), null)) {
                        orcamentos.createExpenseCategoryBudget(
                                filho,
                                editValor.getValor(),
                                checkExibirResumo.isChecked(),
                                checkNotificar.isChecked(),
                                checkSomarSubcategorias.isChecked(),
                                checkConsiderarNaoSomadas.isChecked(),
                                seekBarAlerta.getProgress(),
                                data);
                    }
                } else if (spinnerManager.getSelectedItem() instanceof CategoriaReceita) {
                    CategoriaReceita filho = (CategoriaReceita) spinnerManager.getSelectedItem();

                    // Same as the expense category case but with the RECEITA type, so income and
                    // expense budgets on the same id are looked up separately.
                    if (!updateIfExists(orcamentos, Orcamento.Tipo.RECEITA, filho.getId(), null)) {
                        orcamentos.createIncomeCategoryBudget(
                                filho,
                                editValor.getValor(),
                                checkExibirResumo.isChecked(),
                                checkNotificar.isChecked(),
                                checkSomarSubcategorias.isChecked(),
                                checkConsiderarNaoSomadas.isChecked(),
                                seekBarAlerta.getProgress(),
                                data);
                    }
                } else if (spinnerManager.getSelectedItem() instanceof SubcategoriaReceita) {
                    SubcategoriaReceita filho = (SubcategoriaReceita) spinnerManager.getSelectedItem();

                    // For a subcategory the lookup key is the parent's category id plus the
                    // subcategory's own id.
                    if (!updateIfExists(orcamentos, Orcamento.Tipo.RECEITA, filho.getIdCategoria(), filho.getId())) {
                        // The subcategory create calls take no somarSubcategorias flag; that
                        // checkbox is hidden for subcategory budgets during setup.
                        orcamentos.createIncomeSubcategoryBudget(
                                filho,
                                editValor.getValor(),
                                checkExibirResumo.isChecked(),
                                checkNotificar.isChecked(),
                                checkConsiderarNaoSomadas.isChecked(),
                                seekBarAlerta.getProgress(),
                                data);
                    }
                } else if (spinnerManager.getSelectedItem() instanceof SubcategoriaDespesa) {
                    SubcategoriaDespesa filho = (SubcategoriaDespesa) spinnerManager.getSelectedItem();

                    if (!updateIfExists(orcamentos, Orcamento.Tipo.DESPESA, filho.getIdCategoria(), filho.getId())) {
                        orcamentos.createExpenseSubcategoryBudget(
                                (SubcategoriaDespesa) spinnerManager.getSelectedItem(),
                                editValor.getValor(),
                                checkExibirResumo.isChecked(),
                                checkNotificar.isChecked(),
                                checkConsiderarNaoSomadas.isChecked(),
                                seekBarAlerta.getProgress(),
                                data);
                    }
                }

                App.getInstance().getHandler().post(() -> Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.orcamento_criado), Toast.LENGTH_SHORT).show());
            } else {
                // Edit path: the flags and alert percentage are always copied from the form, while
                // the meta and the summing flag are only copied under the conditions below.
                this.orcamento.setExibirResumo(checkExibirResumo.isChecked());
                this.orcamento.setNotifyOver(checkNotificar.isChecked());
                this.orcamento.setConsiderarNaoSomadas(checkConsiderarNaoSomadas.isChecked());
                this.orcamento.setPercentualAlerta(seekBarAlerta.getProgress());

                // The summing flag is written first and then read back, so the freshly ticked box
                // decides whether the typed value is kept. For example, a category budget with the
                // box ticked keeps its stored meta, and one with it unticked takes editValor.
                if (!this.orcamento.hasSubcategoria()) {
                    // For a negative category id the summing checkbox is hidden during setup, so
                    // the stored flag is left untouched and still decides the meta step below.
                    if (!this.orcamento.isIdCategoriaNegativo())
                        this.orcamento.setSomarSubcategorias(checkSomarSubcategorias.isChecked());

                    if (!this.orcamento.isSomarSubcategorias())
                        this.orcamento.setMeta(editValor.getValor());
                } else {
                    this.orcamento.setMeta(editValor.getValor());
                }

                // The budget's date field is not changed here; data, which the edit dialog does
                // not let the user change, goes to updateBudget alongside it.
                orcamentos.updateBudget(this.orcamento, data);

                App.getInstance().getHandler().post(() -> Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.orcamento) + " " + App.getInstance().getString(R.string.atualizado), Toast.LENGTH_SHORT).show());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            App.getInstance().getHandler().post(() -> Toast.makeText(App.getInstance(), e.getMessage(), Toast.LENGTH_SHORT).show());
        } finally {
            orcamentos.dispose();
        }
    }

    /**
     * Builds a "new budget" dialog under a known parent category; a non-null categoriaPai later
     * switches setup to the subcategory spinner.
     */
    public static NovoOrcamentoDialog newInstanceForCategoria(CategoriaBase categoriaPai, Orcamento.Tipo tipo, LocalDate date) {
        Bundle args = BottomSheetDialogFragmentBase.createArguments(
                R.string.novo_orcamento,
                -1, R.layout.dialog_novo_orcamento,
                R.string.btn_save,
                R.string.btn_cancel,
                null
        );

        args.putSerializable("categoriaPai", categoriaPai);
        args.putSerializable("tipo", tipo);
        // The date is read back in onCustomViewReady; for a new budget it must be non-null,
        // because the date picker is built from its year, month and day.
        args.putSerializable("date", date);

        NovoOrcamentoDialog dialog = new NovoOrcamentoDialog();
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Builds the create or edit dialog for a budget at category level; the title depends on
     * whether a budget is passed.
     */
    public static NovoOrcamentoDialog newInstance(Orcamento orcamento, LocalDate date) {
        Bundle args = BottomSheetDialogFragmentBase.createArguments(
                orcamento == null ? R.string.novo_orcamento : R.string.editar_orcamento,
                -1, R.layout.dialog_novo_orcamento,
                R.string.btn_save,
                R.string.btn_cancel,
                null
        );

        // No "tipo" is stored here, so for a null budget the type read in setup is null, and every
        // check against RECEITA falls through to the expense branches.
        args.putSerializable("orcamento", orcamento);
        args.putSerializable("date", date);

        NovoOrcamentoDialog dialog = new NovoOrcamentoDialog();
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Any type other than RECEITA, including null, yields an expense filter.
     */
    private Filtro createFiltro(Orcamento.Tipo tipo) {
        if (tipo == Orcamento.Tipo.RECEITA)
            return new FiltroReceita();

        return new FiltroDespesa();
    }

    /**
     * Returns true only when a budget already exists for the current profile, type, category and
     * subcategory; in that case it overwrites that budget with the form values and posts the
     * "updated" toast.
     */
    private boolean updateIfExists(Orcamentos orcamentos, Orcamento.Tipo tipo, int idCategoria, Integer idSubcategoria) {
        if (orcamentos.existsBudget(ProfileManager.getInstance().getProfileId(), tipo,
                idCategoria, idSubcategoria)) {
            // The last creation date and the stored id are carried over, so updateBudget targets
            // the existing record instead of inserting a new one.
            Date dataUltimoOrcamento = orcamentos.getLastCreationDate(tipo, idCategoria, idSubcategoria);
            int idOrcamento = orcamentos.findBudgetId(ProfileManager.getInstance().getProfileId(), tipo,
                    idCategoria, idSubcategoria);
            // A fresh Orcamento is filled from the form rather than loaded, so only the fields set
            // below reach updateBudget.
            Orcamento orcamento = new Orcamento();

            orcamento.setId(idOrcamento);
            orcamento.setMeta(editValor.getValor());
            orcamento.setDataCriacao(dataUltimoOrcamento);
            orcamento.setIdCategoria(idCategoria);
            // Left unset for category-level budgets, matching the null key used in the lookup.
            if (idSubcategoria != null)
                orcamento.setIdSubcategoria(idSubcategoria);
            orcamento.setMeta(editValor.getValor());
            orcamento.setTipo(tipo);
            orcamento.setNotifyOver(checkNotificar.isChecked());
            orcamento.setExibirResumo(checkExibirResumo.isChecked());
            orcamento.setSomarSubcategorias(checkSomarSubcategorias.isChecked());
            orcamento.setConsiderarNaoSomadas(checkConsiderarNaoSomadas.isChecked());
            orcamento.setPercentualAlerta(seekBarAlerta.getProgress());

            orcamentos.updateBudget(orcamento, data);

            App.getInstance().getHandler().post(() -> Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.orcamento) + " " + App.getInstance().getString(R.string.atualizado), Toast.LENGTH_SHORT).show());

            return true;
        }

        return false;
    }

    /**
     * Attached only when editing a budget whose category id is negative; it shows or hides the
     * general summary info text along with the checkbox.
     */
    private void onResumoToggled(CompoundButton buttonView, boolean isChecked) {
        findCustomView(R.id.textInfoGeralTelaResumo).setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps only year and month: the picker's month is 0-based, so it adds 1 for Joda, and the day
     * is forced to 1. For example, month index 0 with any day becomes the first of month 1. The
     * current time is attached and then dropped again by toLocalDate.
     */
    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        LocalTime lt = LocalTime.now();
        data = new LocalDateTime(year, month + 1, 1,
                lt.getHourOfDay(), lt.getMinuteOfHour(), lt.getSecondOfMinute()).toLocalDate();

        DateUtils.setDateText(editData, data);
    }

    /**
     * The alert percentage controls only matter when notifying on overspend is on, so they follow
     * that checkbox.
     */
    private void onAlertToggled(CompoundButton buttonView, boolean isChecked) {
        seekBarAlerta.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        txtPercentual.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        labelAlerta.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * While summing subcategories is ticked, the value field and its label are hidden, since
     * saveOrcamento then keeps the meta instead of reading the typed value.
     */
    private void onSomarToggled(View labelValor, CompoundButton buttonView, boolean isChecked) {
        editValor.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        labelValor.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCustomViewReady(View v, Bundle savedInstanceState) {
        // Setup order matters: the arguments are read first, then the views are looked up, and the
        // listeners are attached before the spinner adapter starts loading.
        super.onCustomViewReady(v, savedInstanceState);

        orcamento = (Orcamento) getArguments().get("orcamento");
        data = (LocalDate) getArguments().get("date");
        categoriaPai = (CategoriaBase) getArguments().get("categoriaPai");

        // Editing a subcategory budget needs the parent category for the header row, so it is
        // loaded by the budget's category id and the data access object is disposed right away.
        if (orcamento != null && orcamento.hasSubcategoria()) {
            if (orcamento.getTipo() == Orcamento.Tipo.RECEITA) {
                CategoriasReceita categoriasReceita = new CategoriasReceita();
                categoriaPai = categoriasReceita.findById(orcamento.getIdCategoria());
                categoriasReceita.dispose();
            } else {
                CategoriasDespesa categoriasDespesa = new CategoriasDespesa();
                categoriaPai = categoriasDespesa.findCategoriaById(orcamento.getIdCategoria());
                categoriasDespesa.disposeDataAccess();
            }
        }

        Orcamento.Tipo tipo;

        // An edited budget's own type wins over the argument, which is only present when the
        // dialog was built through newInstanceForCategoria.
        if (orcamento != null)
            tipo = orcamento.getTipo();
        else
            tipo = (Orcamento.Tipo) getArguments().get("tipo");

        // The subcategory layout is used whenever a parent category is known or the edited budget
        // targets a subcategory; otherwise the category layout is used.
        boolean showLinearSubcategoria = categoriaPai != null || (orcamento != null && orcamento.hasSubcategoria());

        View linearSubcategoria = findCustomView(R.id.linearContentSubcategoria);
        View labelValor = findCustomView(R.id.labelValor);
        editValor = (MfEditText) findCustomView(R.id.editTextValor);

        labelAlerta = (TextView) findCustomView(R.id.labelPorcentagemAlerta);
        txtPercentual = (MfTextView) findCustomView(R.id.txtPercentualAlerta);
        seekBarAlerta = (AppCompatSeekBar) findCustomView(R.id.seekBarAlerta);
        checkNotificar = (CheckBox) findCustomView(R.id.chekNotificarUltrapassarOrcamento);
        checkExibirResumo = (CheckBox) findCustomView(R.id.chekExibirTelaResumo);
        checkSomarSubcategorias = (CheckBox) findCustomView(R.id.checkSomarSubcategorias);
        checkConsiderarNaoSomadas = (CheckBox) findCustomView(R.id.chekConsiderarNaoSomadas);
        View linearDate = findCustomView(R.id.linearDate);

        editData = (MfEditText) findCustomView(R.id.txtData);
        DateUtils.setDateText(editData, data);

        // The alert controls and summary info start hidden; the edit branch below shows the alert
        // controls again when the budget notifies.
        seekBarAlerta.setVisibility(View.GONE);
        txtPercentual.setVisibility(View.GONE);
        labelAlerta.setVisibility(View.GONE);
        findCustomView(R.id.textInfoGeralTelaResumo).setVisibility(View.GONE);

        // The summary info toggle is wired only for budgets on negative category ids; for all
        // other budgets that text stays hidden.
        if (orcamento != null && orcamento.isIdCategoriaNegativo()) {
            checkExibirResumo.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onResumoToggled(buttonView, isChecked));
        }

        // When editing, the date row is hidden, so the month cannot be changed, and every control
        // is filled from the stored budget.
        if (orcamento != null) {
            linearDate.setVisibility(View.GONE);
            checkExibirResumo.setChecked(orcamento.isExibirResumo());
            checkNotificar.setChecked(orcamento.isNotifyOver());
            checkConsiderarNaoSomadas.setChecked(orcamento.isConsiderarNaoSomadas());
            editValor.setValor(orcamento.getMeta());
            // The stored percentage is cast to int for the seek bar and label, so any fractional
            // part is dropped.
            seekBarAlerta.setProgress((int) orcamento.getPercentualAlerta());
            txtPercentual.setText(((int) orcamento.getPercentualAlerta()) + "%");
            seekBarAlerta.setVisibility(orcamento.isNotifyOver() ? View.VISIBLE : View.GONE);
            txtPercentual.setVisibility(orcamento.isNotifyOver() ? View.VISIBLE : View.GONE);
            labelAlerta.setVisibility(orcamento.isNotifyOver() ? View.VISIBLE : View.GONE);
        } else {
            // For new budgets the date picker opens on the current data, with its month converted
            // back to the picker's 0-based index.
            linearDate.setVisibility(View.VISIBLE);

            DatePickerDialog loDatePickerDialog = new DatePickerDialog(getContext(), (view, year, month, dayOfMonth) ->
                    onDateSet(view, year, month, dayOfMonth), data.getYear(), data.getMonthOfYear() - 1, data.getDayOfMonth());

            editData.setOnClickListener(view -> loDatePickerDialog.show());
        }

        // Keeps the percentage label in step with the seek bar, whether it moves by drag or
        // through the setProgress call above.
        seekBarAlerta.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtPercentual.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Nada deve ser feito
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nada deve ser feito
            }
        });

        // Attached after the initial setChecked in the edit branch, so that setChecked does not
        // fire onAlertToggled; visibility there is set by hand instead.
        checkNotificar.setOnCheckedChangeListener((buttonView, isChecked) ->
                onAlertToggled(buttonView, isChecked));

        // Stays null when the category is fixed and shown as a row; only a non-null adapter is
        // attached to the spinner and started.
        BaseLoaderAdapter adapter = null;

        if (showLinearSubcategoria) {
            SubcategoriaBase subcategoria = null;

            // When editing a subcategory budget, criarCategoria is expected to return a
            // subcategory, which is shown fixed instead of in the spinner.
            if (orcamento != null)
                subcategoria = (SubcategoriaBase) orcamento.criarCategoria();

            linearSubcategoria.setVisibility(View.VISIBLE);
            // Summing subcategories does not apply at subcategory level, so that checkbox and the
            // category spinner are hidden.
            findCustomView(R.id.checkSomarSubcategorias).setVisibility(View.GONE);
            findCustomView(R.id.spinnerCategoria).setVisibility(View.GONE);
            spinnerManager = new SpinnerManager<>((Spinner) findCustomView(R.id.spinnerSubcategoria));

            // The income layout is chosen when the type is RECEITA or the parent is an income
            // category; otherwise the expense rows and adapter are used.
            if (tipo == Orcamento.Tipo.RECEITA || (categoriaPai != null && categoriaPai instanceof CategoriaReceita)) {
                findCustomView(R.id.subcategoriaSelecionadaDespesa).setVisibility(View.GONE);
                findCustomView(R.id.categoriaSelecionadaDespesa).setVisibility(View.GONE);
                ((CategoriaReceitaSpinnerRowView) findCustomView(R.id.categoriaSelecionadaReceita)).bind((CategoriaReceita) categoriaPai, 0, false);
                // A fixed subcategory replaces the spinner; with none, the spinner lists the
                // parent's subcategories through a loader.
                if (subcategoria != null) {
                    spinnerManager.getSpinner().setVisibility(View.GONE);
                    ((SubcategoriaReceitaSpinnerRowView) findCustomView(R.id.subcategoriaSelecionadaReceita)).bind((SubcategoriaReceita) subcategoria, 0, false);
                } else {
                    findCustomView(R.id.subcategoriaSelecionadaReceita).setVisibility(View.GONE);
                    adapter = new SubcategoriaReceitaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this), 1);
                }
            } else {
                // Expense branch: the income rows are hidden and the parent is cast to
                // CategoriaDespesa for its header row.
                findCustomView(R.id.subcategoriaSelecionadaReceita).setVisibility(View.GONE);
                findCustomView(R.id.categoriaSelecionadaReceita).setVisibility(View.GONE);
                ((CategoriaDespesaSpinnerRowView) findCustomView(R.id.categoriaSelecionadaDespesa)).bind((CategoriaDespesa) categoriaPai, 0, false);
                if (subcategoria != null) {
                    spinnerManager.getSpinner().setVisibility(View.GONE);
                    ((SubcategoriaDespesaSpinnerRowView) findCustomView(R.id.subcategoriaSelecionadaDespesa)).bind((SubcategoriaDespesa) subcategoria, 0, false);
                } else {
                    findCustomView(R.id.subcategoriaSelecionadaDespesa).setVisibility(View.GONE);
                    adapter = new SubcategoriaDespesaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this), 1);
                }
            }

            if (adapter != null) {
                // Copied into a local so the anonymous callback can capture it, since tipo is
                // assigned in branches and is not effectively final.
                Orcamento.Tipo tipoFinal = tipo;

                // The adapter asks these callbacks for its filter when loading, which is why they
                // must be set before startLoading.
                adapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<Filtro>() {
                    @NonNull
                    @Override
                    public Filtro getFilter() {
                        Filtro filtro = createFiltro(tipoFinal);

                        // The parent category's id goes into the filter through setMonthFilter;
                        // categoriaPai is read at load time and must be non-null by then.
                        filtro.setMonthFilter(categoriaPai.getId());
                        filtro.setShowPaid(true);

                        return filtro;
                    }

                    @Override
                    public void onDataLoaded() {
                        // Will NOT implement
                    }

                    @Override
                    public void onLoaderReset() {
                        // Will NOT implement
                    }
                });
                // The adapter is attached to the spinner before loading starts, so loaded rows
                // land in the spinner that saveOrcamento reads.
                spinnerManager.setAdapter(adapter);
                adapter.startLoading();
            }
        } else {
            // Category-level path: the subcategory section is hidden and the summing checkbox
            // drives whether the value field is visible.
            linearSubcategoria.setVisibility(View.GONE);
            checkSomarSubcategorias.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onSomarToggled(labelValor, buttonView, isChecked));

            CategoriaBase categoria = null;
            if (orcamento != null) {
                categoria = orcamento.criarCategoria();
                // Budgets on negative category ids cannot sum subcategories, so the checkbox is
                // hidden and left unchecked; for all other budgets it reflects the stored flag.
                if (orcamento.isIdCategoriaNegativo()) {
                    checkSomarSubcategorias.setVisibility(View.GONE);
                } else {
                    checkSomarSubcategorias.setChecked(orcamento.isSomarSubcategorias());
                }
            }

            // Reassigned here so that saveOrcamento reads from the category spinner on this path.
            spinnerManager = new SpinnerManager<>((Spinner) findCustomView(R.id.spinnerCategoria));

            // As in the subcategory branch, a fixed category hides the spinner, and with none the
            // spinner loads every category of that type.
            if (tipo == Orcamento.Tipo.RECEITA) {
                findCustomView(R.id.categoriaSelecionadaDespesa).setVisibility(View.GONE);
                if (categoria != null) {
                    ((CategoriaReceitaSpinnerRowView) findCustomView(R.id.categoriaSelecionadaReceita)).bind((CategoriaReceita) categoria, 0, false);
                    spinnerManager.getSpinner().setVisibility(View.GONE);
                } else {
                    findCustomView(R.id.categoriaSelecionadaReceita).setVisibility(View.GONE);
                    adapter = new CategoriaReceitaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this), 1);
                }
            } else {
                findCustomView(R.id.categoriaSelecionadaReceita).setVisibility(View.GONE);
                if (categoria != null) {
                    ((CategoriaDespesaSpinnerRowView) findCustomView(R.id.categoriaSelecionadaDespesa)).bind((CategoriaDespesa) categoria, 0, false);
                    spinnerManager.getSpinner().setVisibility(View.GONE);
                } else {
                    findCustomView(R.id.categoriaSelecionadaDespesa).setVisibility(View.GONE);
                    adapter = new CategoriaDespesaSpinnerAdapter(getActivity(), LoaderManager.getInstance(this), 1);
                }
            }

            if (adapter != null) {
                Orcamento.Tipo tipoFinal = tipo;

                // Same callbacks as in the subcategory case, but with no parent id in the filter,
                // so categories of the whole type are loaded.
                adapter.setCallbacks(new BaseLoaderAdapter.OnLoaderAdapterCallbacks<Filtro>() {
                    @NonNull
                    @Override
                    public Filtro getFilter() {
                        Filtro filtro = createFiltro(tipoFinal);

                        filtro.setShowPaid(true);

                        return filtro;
                    }

                    @Override
                    public void onDataLoaded() {
                        // Will NOT implement
                    }

                    @Override
                    public void onLoaderReset() {
                        // Will NOT implement
                    }
                });
                spinnerManager.setAdapter(adapter);
                adapter.startLoading();
            }
        }
    }

    /**
     * Returns true to keep the dialog open. Saving needs either an edited budget or a selected
     * item; when it may proceed, the save starts on a new thread and the base class decides, so
     * the dialog may close before the save finishes.
     */
    @Override
    public boolean isPositiveBlocked() {
        if (orcamento != null || spinnerManager.getSelectedItem() != null) {
            new Thread(() -> saveOrcamento()).start();

            return super.isPositiveBlocked();
        }

        // With nothing selected for a new budget, the spinner is tinted red and a "required" toast
        // is shown instead of saving.
        spinnerManager.getSpinner().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red_50));
        Toast.makeText(getActivity(), R.string.obrigatorio, Toast.LENGTH_SHORT).show();

        return true;
    }
}
