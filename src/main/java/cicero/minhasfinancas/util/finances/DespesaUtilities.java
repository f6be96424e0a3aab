/*
 * Holds the expense (despesa) actions used by the screens and by automatic entry from bank
 * messages. Static methods run without a screen: they create and save expenses, guess a category,
 * account and card bill from past expenses, match a message to an open expense, split amounts into
 * installments and send due-expense notifications. Instance methods serve one screen, using the
 * selected month, FragmentManager and Context given to the constructor. A value edit goes from the
 * calculator through the card-limit check to a main-thread prompt that picks the scope of the
 * update. Each database helper (Despesas, Contas, CartoesCredito and so on) is created per call
 * and closed before the method returns.
 */
package cicero.minhasfinancas.util.finances;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.LineChartDetailMonthActivity_;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.despesa.NovaDespesaActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoCategoriasDespesasAnualActivity_;
import cicero.minhasfinancas.activity.grafico.GraficoSubcategoriasDespesasAnualActivity_;
import cicero.minhasfinancas.activity.orcamentos.DetalhesOrcamentoDespesaActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.dal.Profiles;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dialog.EditarDescricaoDialog;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.dialog.despesa.AnteciparParcelasDespesaDialog;
import cicero.minhasfinancas.dialog.despesa.CategoriasValorDespesaDialog;
import cicero.minhasfinancas.dialog.despesa.DespesaDebitoDialog;
import cicero.minhasfinancas.dialog.despesa.EfetivacaoDespesaDialog;
import cicero.minhasfinancas.dialog.despesa.PagamentoParcialDespesaDialog;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.CalculatorCallbackUtil;
import cicero.minhasfinancas.util.StringUtils;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Date;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * One instance belongs to a screen and carries its selected month; dialogs, toasts and activity
 * starts go through the stored Context and FragmentManager, so instance methods that touch the UI
 * must run on the main thread.
 */
public class DespesaUtilities
{
    /**
     * Month the screen shows; it is the reference date for status updates, value changes and the
     * edit screen extras.
     */
    private LocalDate date;
    private Context context;
    private FragmentManager fragmentManager;
    private DespesaDebitoDialog despesaDebitoDialog;
    private EfetivacaoDespesaDialog efetivacaoDialog;
    private EditarDescricaoDialog editarDescricaoDialog;
    private PagamentoParcialDespesaDialog pagamentoParcialDialog;
    private AnteciparParcelasDespesaDialog anteciparParcelasDialog;

    public DespesaUtilities(LocalDate dataSelecionada, FragmentManager fragmentManager, Context context)
    {
        this.date = dataSelecionada;
        this.fragmentManager = fragmentManager;
        this.context = context;

        // Reattaches dialogs the FragmentManager restored after recreation; each tag must match
        // the tag used by the matching show method below, or the field stays null after a restart.
        efetivacaoDialog = (EfetivacaoDespesaDialog) fragmentManager.findFragmentByTag("dialog_efetivacao");
        pagamentoParcialDialog = (PagamentoParcialDespesaDialog) fragmentManager.findFragmentByTag("dialog_pag_parcial");
        editarDescricaoDialog = (EditarDescricaoDialog)fragmentManager.findFragmentByTag("dialog_editar_descricao");
        despesaDebitoDialog = (DespesaDebitoDialog) fragmentManager.findFragmentByTag("despesaDebitoDialog");
        anteciparParcelasDialog = (AnteciparParcelasDespesaDialog) fragmentManager.findFragmentByTag("antecipar_parcelas_dialog");
    }

    /**
     * Sort order passed to findMostUsed when guessing a new expense's category; a static field
     * that is never set keeps the int default of 0.
     */
    public static int defaultSortOrder;
    /**
     * Sort order for the other findMostUsed lookup, used when the SMS_ULTIMO_LANC_LOCAL preference
     * is off.
     */
    public static int alternateSortOrder = 2;

    /**
     * Callback that receives a credit card and an exception after a change of its bill status.
     */
    public interface OnAlterarStatusFaturaListener
    {
        void onFaturaStatusChanged(CartaoCredito cartaoCredito, Exception exception);
    }
    
    /**
     * Runs on the "no" answer to the future-installments question, so only this installment
     * changes; the day becomes today's day of month inside the month of date.
     */
    private void updateValueForToday(@NonNull final Despesas despesas, @NonNull Despesa despesa, 
                                     final double novoValor, final LocalDate date, DialogInterface dialog, int which)
    {
        try
        {
            // The two false flags keep later installments and other months unchanged;
            // updateValueAndFuture differs only by passing true as the first flag.
            despesas.updateValueAndBroadcast
            (
                despesa, novoValor, false, false,
                DateUtils.clampDayOfMonth(date,LocalDate.now().getDayOfMonth()).toDate()
            );
            Toast.makeText(getContext(),R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            AlertDialog.createWithOkButton(getContext(),getContext().getString(R.string.error),e.getMessage());
        }
        finally
        {
            // Runs on both success and failure, so the helper is closed and any progress dialog is
            // removed even when the update throws.
            despesas.dispose();
            UIUtils.dismissProgressDialog();
        }
    }

    /**
     * Runs on the "only the selected month" choice for a fixed expense; the only difference from
     * updateValueFromThisOn is the second flag, which is true here.
     */
    private void updateValueSelectedMonth(@NonNull final Despesas despesas, @NonNull Despesa despesa,
                                          final double novoValor, final LocalDate date,
                                          DialogInterface dialog, int which)
    {
        try
        {
            despesas.updateValueAndBroadcast
            (
                despesa, novoValor, false,true,
                DateUtils.clampDayOfMonth(date, DateUtils.toLocalDate(despesa.getDataVencimento()).getDayOfMonth()).toDate()
            );
            despesas.dispose();
            Toast.makeText(getContext(),R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            AlertDialog.createWithOkButton(getContext(),getContext().getString(R.string.error),e.getMessage());
        }
    }

    /**
     * Runs on the "from this month on" choice for a fixed expense, with both flags false so the
     * change is not limited to the chosen month.
     */
    private void updateValueFromThisOn(@NonNull final Despesas despesas,
                                       @NonNull Despesa despesa, final double novoValor,
                                       final LocalDate date,
                                       DialogInterface dialog, int which)
    {
        try
        {
            despesas.updateValueAndBroadcast
            (
                despesa, novoValor, false,false,
                DateUtils.clampDayOfMonth(date, DateUtils.toLocalDate(despesa.getDataVencimento()).getDayOfMonth()).toDate()
            );
            despesas.dispose();
            Toast.makeText(getContext(),R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            AlertDialog.createWithOkButton(getContext(),getContext().getString(R.string.error),e.getMessage());
        }
    }

    /**
     * Shows the exception message in an OK-only alert; applyValueChange posts it to the main
     * handler so it can be reached from a failing update.
     */
    private void showError(Exception ex)
    {
        AlertDialog.createWithOkButton(getContext(),getContext().getString(R.string.error),ex.getMessage());
    }

    /**
     * Picks how a new value is applied. A changed installment that is not the last one, say
     * installment 3 of 10, asks whether later installments change too. A changed fixed expense
     * asks between the selected month and from it on. Any other changed expense is updated at
     * once. An unchanged value does nothing.
     */
    private void applyValueChange(Despesa despesa, double novoValor, LocalDate date)
    {
        double value = despesa.getValor();
        final Despesas despesas = new Despesas();
        // The last installment (10 of 10) has no later ones, so it skips the question and falls to
        // the branches below.
        if (novoValor != value && despesa.isRecorrenciaParcelada() && despesa.getNumeroParcela() < despesa.getNumeroParcelas()) {
            androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            dialog.setTitle(R.string.so_mais_uma_coisa);
            dialog.setMessage(R.string.alterar_parcelas_futuras);
            dialog.setPositiveButton(R.string.sim, (dialogInterface, i) -> updateValueAndFuture(despesas, despesa, novoValor, date, dialogInterface, i));
            dialog.setNegativeButton(R.string.nao, (dialogInterface, i)-> updateValueForToday(despesas, despesa, novoValor, date, dialogInterface, i));
            dialog.show();

        } else if (novoValor != value) {

            if (despesa.isRecorrenciaFixa()) {
                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                dialog.setTitle(R.string.como_deseja_aplicar_alteracoes);
                // The message names the month of the due date, so the user sees which month the
                // first choice limits the change to.
                dialog.setMessage(getContext()
                    .getString(R.string.mesangem_alteracoes_transacao_fixa,
                    DateUtils.formatMonthName(despesa.getDataVencimento())));
                dialog.setPositiveButton(R.string.apenas_mes_selecionado, (dialogInterface, i) ->
                    updateValueSelectedMonth(despesas, despesa, novoValor, date, dialogInterface, i)
                );
                dialog.setNegativeButton(R.string.a_partir_dele,(dialogInterface, i) ->
                    updateValueFromThisOn(despesas, despesa, novoValor, date,dialogInterface, i));
                dialog.show();
            } else {

                // Plain expenses are updated with no prompt, keeping the day of the reference date
                // inside the month of date.
                try {
                    despesas.updateValueAndBroadcast
                        (
                            despesa, novoValor, false, false,
                            DateUtils.clampDayOfMonth(date, DateUtils.toLocalDate(despesa.getDataReferencia()).getDayOfMonth()).toDate()
                        );
                    despesas.dispose();

                    Toast.makeText(getContext(), R.string.valor_atualizado, Toast.LENGTH_SHORT).show();

                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    // The error is recorded, then the alert is posted to the main handler instead
                    // of being built on the current thread.
                    App.getInstance().getHandler().post(() -> showError(ex));
                }
            }
        }
    }

    /**
     * Builds due-expense reminders. With more than one profile it lists each active profile's
     * upcoming expenses and notifies per profile. Otherwise it uses only the current profile and
     * passes a null profile. Empty lists raise no notification.
     */
    public static void notifyDueExpenses(@NonNull Context context)
    {
        Despesas despesas = new Despesas();
        Profiles profiles = new Profiles();
        try
        {
            if (ProfileManager.getInstance().getProfileCount() > 1)
            {
                List<Profile> lsProfiles = profiles.listActiveProfiles();
                // Profiles share one Despesas helper; an exception for one profile ends the loop,
                // so the remaining profiles get no reminder on that run.
                for (Profile profile : lsProfiles)
                {
                    List<Despesa> lsDespesas = despesas
                        .listUpcoming(profile.getProfileId(), false);
                    if (!lsDespesas.isEmpty()) {
                        NotificationManager
                            .getInstance().showUpcomingExpenseReminder(context, lsDespesas, profile);
                    }
                }
            }
            else
            {
                List<Despesa> lsDespesas = despesas.listUpcoming(ProfileManager.getInstance().getProfileId(), false);
                if (!lsDespesas.isEmpty())
                {
                    NotificationManager.getInstance().showUpcomingExpenseReminder(context, lsDespesas, null);
                }
            }
        }
        catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        finally
        {
            // Both helpers are closed whether or not a lookup failed.
            despesas.dispose();
            profiles.dispose();
        }
    }

	/**
	 * Undoes what was recorded for the expense in the month of date. A fixed expense first has
	 * deleteGsf run on it. If it is paid in that month, partial-payment data is cleared and
	 * restoreDespesa runs on its id. Failures are only recorded.
	 */
	public static void resetExpenseOnDate(@NonNull Despesa despesa, @NonNull LocalDate date)
	{
		// try-with-resources closes the Despesas helper on every exit, including an exception.
		try (Despesas despesas = new Despesas())
		{
			if (despesa.isRecorrenciaFixa())
			{
				despesas.deleteGsf(despesa);
			}

			// The paid check uses the first day of the month, so any day inside the month gives
			// the same answer.
			if (despesa.isPagoNoMes(date.withDayOfMonth(1).toDate()))
			{
				// These two setters change only the object in memory; the restore call works from
				// the id alone.
				despesa.setDataPagamentoParcial(null);
				despesa.setPagamentoParcial(false);
				despesas.restoreDespesa(despesa.getId());
			}
		}
		catch (Exception ex)
		{
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}


    /**
     * Convenience entry with no installments; it goes through createExpenseWithInstallments and
     * createExpenseAndSave to saveExpense, so the expense is stored.
     */
    @WorkerThread
    public static Despesa createExpense
	(
		String descricao, double valor, Long contaId,
		String observacao, String numeroCartao,
		CartaoCredito cartao, Date dataTransacao
	) 
	{
		return createExpenseWithInstallments
		(
			descricao, valor, contaId, observacao, 
			numeroCartao, cartao, dataTransacao, null
		);
    }

    /**
     * Adds an installment count to createExpense; null or a count below 1 saves a single expense.
     */
    @WorkerThread
    public static Despesa createExpenseWithInstallments
	(
		String descricao, double valor, Long contaId,
		String observacao, String numeroCartao,
		CartaoCredito cartao, Date dataTransacao,
		Integer numeroParcelas
	) 
	{
        return createExpenseAndSave
		(
			descricao, valor, contaId, observacao, numeroCartao,
			cartao, dataTransacao, numeroParcelas, false
		);
    }

    /**
     * Entry that can turn on the duplicate check; it always passes keepStatus true to saveExpense,
     * so the built expense is saved.
     */
    @WorkerThread
    public static Despesa createExpenseAndSave
	(
		String descricao, double valor, Long contaId,
		String observacao, String numeroCartao,
		CartaoCredito cartao, Date dataTransacao,
		Integer numeroParcelas, boolean gerenciarAutomacao
	)
	{
        return saveExpense
		(
			descricao, valor, contaId, observacao,
			numeroCartao, cartao, dataTransacao, numeroParcelas,
			gerenciarAutomacao, true
		);
    }

    /**
     * Opens the per-category value dialog, and only for expenses split across several categories;
     * the cast means context must be an AppCompatActivity.
     */
    public static void showCategoryValueDialog(@NonNull final Context context,@NonNull Despesa despesa)
    {
        if (!despesa.isMultiplasCategorias())
        {
            return;
        }

        CategoriasValorDespesaDialog.newInstance(despesa)
        	.showFragment(((AppCompatActivity)context).getSupportFragmentManager(),"");
    }

    /**
     * Same as showCategoryMenuDetailed without forcing the menu, so a multi-category expense gets
     * the value dialog instead.
     */
    public static void showCategoryMenu
	(
		@NonNull final Context context,
        @NonNull final Despesa despesa,
        @NonNull final CategoriaDespesa categoria,
        @Nullable final SubcategoriaDespesa subcategoria,
        @Nullable final BottomSheetItemClickListener listener,
        final boolean hideFilter
	)
	{
		showCategoryMenuDetailed
		(
			context, despesa, categoria, 
			subcategoria, listener, hideFilter,
			false
		);
	}

    /**
     * Shows a bottom-sheet menu for the expense's category or subcategory. Lookups run on a
     * background executor; building the sheet is posted back to the main handler. forceMenu shows
     * the menu even for a multi-category expense.
     */
    public static void showCategoryMenuDetailed
	(
		@NonNull final Context context,
        @NonNull final Despesa despesa,
        @NonNull final CategoriaDespesa categoria,
        @Nullable final SubcategoriaDespesa subcategoria,
        @Nullable final BottomSheetItemClickListener listener,
        final boolean hideFilter,
		final boolean forceMenu
    )
    {
        if (despesa.isMultiplasCategorias() && !forceMenu)
        {
            showCategoryValueDialog(context, despesa);
            return;
        }

        BackgroundExecutor.execute(() ->
        {
            // Reads the stored reference-date choice for expense budgets; "E" is the fallback when
            // the preference was never written.
            Filtro.DataReferencia dataReferencia  = Filtro
                .DataReferencia.getForId(Prefs.getString("DATA_REFERENCIA_ORC_DESP", "E"));
            Orcamentos orcamentos = new Orcamentos();
            final Orcamento orcamento;

            // With no subcategory the budget is looked up by category and due date only; with one,
            // the lookup also uses the subcategory and the reference-date choice.
            if (subcategoria == null)
            {
                orcamento = orcamentos.findBudgetByDate
                (
                    Orcamento.Tipo.DESPESA,
                    categoria.getId(),
                    despesa.getDataVencimentoDT()
                );
            }
            else
            {
                orcamento = orcamentos.findBudgetByReference
                (
                    Orcamento.Tipo.DESPESA,
                    categoria.getId(),
                    subcategoria.getId(),
                    despesa.getDataVencimentoDT(),
                    dataReferencia
                );
            }

            orcamentos.dispose();

			CategoriaDespesa categoriaFinal = null;
            SubcategoriaDespesa subcategoriaFinal = null;
            // A category passed with an empty name is reloaded by id so the menu label and the
            // started screens get a full object; the same holds for the subcategory below.
            if (TextUtils.isEmpty(categoria.getNome()))
            {
                CategoriasDespesa categoriasDespesa = new CategoriasDespesa();
                categoriaFinal = categoriasDespesa.findCategoriaById(categoria.getId());
                categoriasDespesa.release();
            }

            if (subcategoria != null && TextUtils.isEmpty(subcategoria.getNome()))
            {
                SubcategoriasDespesas subcategoriasDespesas = new SubcategoriasDespesas();
                subcategoriaFinal = subcategoriasDespesas.findById(categoria.getId(), subcategoria.getId());
                subcategoriasDespesas.dispose();
            }

			categoriaFinal = categoriaFinal != null ? categoriaFinal : categoria;
			// Prefers the reloaded subcategory, then the one passed in, and turns a hidden one
			// into null. A hidden reloaded subcategory yields null, which makes the filter label,
			// charts and list act on the whole category.
			subcategoriaFinal = subcategoriaFinal != null ? 
				subcategoriaFinal.isHidden() ?
				null : subcategoriaFinal :
				subcategoria != null ?
				subcategoria.isHidden() ? 
				null : subcategoria : null;

			// Final copies so the main-thread lambda and the click listener can capture the
			// resolved values.
			final CategoriaDespesa categoriaPassada = categoriaFinal;
			final SubcategoriaDespesa subcategoriaPassada = subcategoriaFinal;
			
            App.getInstance().getHandler().post(() ->
            {
                final BottomSheetBuilder bottomSheetBuilder = new BottomSheetBuilder
                (
                    context, ThemeApplication.isDarkTheme() ? 
                    R.style.AppTheme_BottomSheetDialog_Dark :
                    R.style.AppTheme_BottomSheetDialog
                );

                bottomSheetBuilder.setMode(BottomSheetBuilder.MODE_LIST);
                bottomSheetBuilder.setIconTintColor(ThemeApplication.getColorFromAttr(context, R.attr.labelColor));
                bottomSheetBuilder.setItemTextColor(ThemeApplication.getColorFromAttr(context, R.attr.primaryTextColor));
                // Item ids: 1 filter the expense list, 2 change categories, 3 budget details, 4
                // monthly chart, 5 yearly chart. Item 2 has no case here and is left to the
                // caller's listener.
                bottomSheetBuilder.setItemClickListener(item ->
                {
                    switch (item.getItemId())
                    {
                        case 1:
                        {
                            // hideFilter blocks only the list screen; the filter item is still
                            // added and the listener still gets the click.
                            if (!hideFilter)
                            {
                                DespesasActivity_.intent(context)
                                    .categoria(categoriaPassada)
                                    .subcategoria(subcategoriaPassada)
                                    .dataVencimento(despesa.getDataVencimento())
                                    .start();
                            }
                        }
                        break;

                        case 3:
                        {
                            DetalhesOrcamentoDespesaActivity_
                                .intent(context)
                                .orcamento(orcamento)
                                .start();
                        }
                        break;

                        case 4:
                        {
                            // The monthly chart starts at the expense's due date with type 1 and
                            // the resolved category and subcategory.
                            LineChartDetailMonthActivity_
                                .intent(context).data(despesa.getDataVencimentoDT()) 
								.titulo(context.getString(R.string.evolucao_despesas))
								.tipo(1)
                                .categoria(categoriaPassada)
                                .subcategoria(subcategoriaPassada)
                                .start();
                        }
                        break;

						case 5:
						{
						    // With no visible subcategory the yearly chart is per category;
						    // otherwise it is per subcategory.
						    if (subcategoriaPassada == null)
						    {
								GraficoCategoriasDespesasAnualActivity_
                                    .intent(context)
                                    .categoria(categoriaPassada).start();
                            }
							else
							{
								GraficoSubcategoriasDespesasAnualActivity_
                                    .intent(context)
                                    .categoria(categoriaPassada)
                                    .subcategoria(subcategoriaPassada)
                                    .start();
							}
						}
                    }

                    // The caller's listener is told of every click after the built-in action,
                    // including item 2.
                    if (listener != null)
                    {
                        listener.onBottomSheetItemClick(item);
                    }
                });

                // Changing categories is offered only for a single-category expense.
                if (!despesa.isMultiplasCategorias())
                {
                    bottomSheetBuilder.addItem
					(
						2, context.getString(R.string.alterar_categorias),
						R.drawable.ic_pencil
					);
                }

                // The label quotes the subcategory name when there is one, otherwise the category
                // name.
                bottomSheetBuilder.addItem
                (
                    1, context.getString(R.string.filtrar_por) 
					+ " \"" + (subcategoriaPassada != null ?
                    subcategoriaPassada.getNome() : categoriaPassada.getNome()) + "\"",
                    R.drawable.ic_filter_list_black_24dp
                );

                // The divider only appears when at least one item will follow it: the budget item
                // (savings access and a budget found) or the chart items (bug-handler access).
                if ((FeaturesAccess.hasSavingsAccess() && orcamento != null) ||
					FeaturesAccess.hasBugHandlerAccess())
				{
					bottomSheetBuilder.addDividerItem();
				}

                if (FeaturesAccess.hasSavingsAccess())
                {
                    if (orcamento != null)
                    {
                        bottomSheetBuilder.addItem
						(
							3, R.string.detalhes_orcamento, 
							R.drawable.ic_percent_black_24dp
						);
                    }
                }

                if (FeaturesAccess.hasBugHandlerAccess())
                {
                    bottomSheetBuilder.addItem
					(
						4, context.getString(R.string.grafico_evolucao_mensal),
						R.drawable.ic_calendar_search
					);
					
					bottomSheetBuilder.addItem
					(
						5, context.getString(R.string.grafico_evolucao_anual),
						R.drawable.ic_chart_line
					);
				}

				bottomSheetBuilder.createDialog().show();
			});
		});
	}
	
    /**
     * Posts the value change to the main handler, because applyValueChange builds dialogs and
     * toasts and may be reached from a background thread.
     */
    private void applyValueChangeOnUi(final double novoValor, final LocalDate date, final Despesa despesa)
    {
        App.getInstance().getHandler().post(() -> applyValueChange(despesa, novoValor, date));
    }

    /**
     * Splits valor into parcelas parts and returns two numbers: the first installment and the
     * amount of each other one. For 100 in 3: 100/3 rounds to 33.3333333333, rounded down to cents
     * gives 33.33, the lost 0.0033333333 times 3 rounds to 0.01, so the result is 33.34 and 33.33,
     * and 33.34 + 2 × 33.33 = 100.
     */
    public static double[] splitAmount(final double valor, int parcelas)
    {
        // Rounding to 10 places first removes floating-point noise from the division before the
        // cents are cut.
        double operacao = cicero.minhasfinancas.util.Math.roundWithMode(valor / parcelas, 10, cicero.minhasfinancas.util.Math.RoundingMode.ROUND_HALF_UP);
        double valorArredondado = cicero.minhasfinancas.util.Math.roundWithMode(operacao, 2, cicero.minhasfinancas.util.Math.RoundingMode.ROUND_DOWN);
        // The first installment absorbs the rounding remainder
        return new double[]
        {
            cicero.minhasfinancas.util.Math.round((operacao - valorArredondado) * parcelas, 2) + valorArredondado,
            valorArredondado
        };
    }
	
	/**
	 * Matches a value read from a message to an expense already scheduled in the given month (the
	 * first of the current month when data is null). It first searches by value, then by place,
	 * and returns only an expense with no card. A pending expense matched by value is marked paid
	 * today; with IGNORAR_DESPESAS_FIXAS_SMS_NOTIFICACAO on, an already paid one is returned
	 * unchanged. null means no usable match or a failure.
	 */
	@WorkerThread
	public static Despesa findExpenseByValue(double valor, LocalDate data, String local)
	{
		Despesa despesa = null;
		Despesas despesas = new Despesas();
		try
		{
			int profileId = ProfileManager.getInstance().getProfileId();
			data = data == null ? LocalDate.now().withDayOfMonth(1) : data;
			despesa = despesas.findByValue(profileId, valor, data);
			if (despesa == null)
			{
				// The place search never changes the expense; it is returned only when it has no
				// card and is still pending.
				despesa = despesas.findByLocal(profileId, local, data);
				return 
					despesa != null && 
					(despesa.getCartaoCredito() != null || despesa.isEfetivada()) ?
					null : despesa;
			}
			else
			{
				// A card purchase matched by value is never used.
				if (despesa.getCartaoCredito() != null)
				{
					return null;
				}
				else if
				(
					despesa.isEfetivada() && 
					Prefs.getBoolean("IGNORAR_DESPESAS_FIXAS_SMS_NOTIFICACAO", false)
				)
				{
					return despesa;
				}
				else if (despesa.isEfetivada())
				{
					return null;
				}
				else
				{
					// Marks the pending match paid today and stores the status for data's month;
					// the place is saved only when one was given.
					despesa.setEfetivada(true);
					despesa.setDataEfetivacao(LocalDate.now().toDate());	
					despesas.updateStatusForDate(despesa, data.toDate(), false);

					if (!TextUtils.isEmpty(local))
					{
						despesas.updateLocal(despesa.getId(), local);
					}
				}
			}
		}
		catch (Exception ex)
		{
			FirebaseCrashlytics.getInstance().recordException(ex);
			// Any failure, including one while updating the match, yields null; the finally block
			// still closes the helper.
			return null;
		}
		finally
		{
			despesas.dispose();
		}
		
		return despesa;
	}
	
    /**
     * Builds an expense with buildExpense and, when keepStatus is true, saves it and its
     * installments. A card-free expense takes dataTransacao as both its paid date and its due
     * date. With gerenciarAutomacao it returns null when findLastDate gives today for the same
     * place and value. The saved object is returned even if saving failed, since the error is only
     * logged.
     */
    @WorkerThread
    public static Despesa saveExpense
	(
		String descricao, double valor, Long contaId,
		String observacao, String numeroCartao,
		CartaoCredito cartao, Date dataTransacao,
		Integer numeroParcelas, boolean gerenciarAutomacao,
		boolean keepStatus
	)
    {
		String localFinal = StringUtils.toTitleCase(descricao);
        Despesa despesa = buildExpense
		(
			localFinal, valor, 
			contaId, observacao,
			numeroCartao, cartao, 
			true
		);

        despesa.setProfileId(ProfileManager.getInstance().getProfileId());
        // Card expenses keep the due date chosen by buildExpense from the bill, so the transaction
        // date is ignored for them.
        if (dataTransacao != null && despesa.getCartaoCredito() == null)
        {
			despesa.setDataEfetivacao(dataTransacao);
			despesa.setDataVencimento(dataTransacao);
		}
		
		// Skips an expense already registered today with the same place and value
		if (gerenciarAutomacao)
        {
            int profileId = ProfileManager.getInstance().getProfileId();
            try (Despesas despesas = new Despesas())
            {
                Date data = despesas.findLastDate(profileId, descricao, valor);
                if (data != null)
                {
                    if (LocalDate.fromDateFields(data).isEqual(LocalDate.now()))
                    {
                        FirebaseCrashlytics.getInstance().log("Processamento ignorado. Despesa duplicada dectada. Local: " + descricao + ". Valor: " + valor);
                        return null;
                    }
                }
            }
            catch (Exception ex)
            {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
		
		// An expense with an empty description is named after its category.
		if (TextUtils.isEmpty(despesa.getDescricao()))
		{
			despesa.setDescricao(despesa.getCategoria().getNome());
		}
		
        Despesas despesas = new Despesas();        
		// Taken before the loop, so every installment goes back to the first installment's day
		// even after a shorter month clamps one of them.
		int diaVencimento = 
			DateUtils.toLocalDate(despesa.getDataVencimento()).getDayOfMonth();
        CartoesCredito cartoesCredito = null;
        try
        {
            CartaoCredito cartaoCredito = despesa.getCartaoCredito();

            // The total is divided evenly: 300 in 3 installments gives 100 each, with no rounding
            // or remainder handling.
            if (numeroParcelas != null && 
				numeroParcelas > 0)
            {
                despesa.setRecorrencia("M");
                despesa.setNumeroParcela(1);
                despesa.setNumeroParcelas(numeroParcelas);
                despesa.setValor(despesa.getValor() / numeroParcelas);
            }

            // With keepStatus false nothing is saved; the installment fields are still set on the
            // returned object.
            if (keepStatus)
            {
                despesas.saveDespesa(despesa);
                if (numeroParcelas != null && numeroParcelas > 0)
                {
                    long idOrigem = despesa.getId();                
                    cartoesCredito = new CartoesCredito();
                    // Creates the remaining installments, one per following month
                    for (int i = 2; i <= numeroParcelas; i++)
                    {
                        despesa.setNumeroParcela(i);
                        if (cartaoCredito != null)
                        {
                            // Card installments are clamped to the card's end day, cash ones to
                            // the original day; with day 31, a 28-day month gives day 28 and the
                            // month after goes back to 31.
                            despesa.setDataVencimento
                            (
								DateUtils.clampDayOfMonth
								(
									despesa.getDataVencimentoDT().plusMonths(1), 
									cartaoCredito.getDiaFim()
								).toDate()
							);
                        }
                        else
                        {
                            despesa.setDataVencimento
                            (
								DateUtils.clampDayOfMonth
								(
									despesa.getDataVencimentoDT().plusMonths(1), 
									diaVencimento
								).toDate()
							);
                        }

                        despesa.setId(despesas.getNextId());
                        despesa.setIdOrigem(idOrigem);
                        despesa.setEfetivada(false);

                        despesas.saveDespesaChecked(despesa, true);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("Minhas Financas", "Erro ao salvar o gasto para o SMS recebido");
        }
        finally
        {
            // cartoesCredito exists only if the installment loop started, so it is closed only
            // then; despesas is always closed.
            if (cartoesCredito != null)
            {
                cartoesCredito.dispose();
            }
            despesas.dispose();
        }

        return despesa;
    }

    /**
     * Cor da categoria de um lançamento do extrato; sem cor gravada (0), a cor padrão de despesas
     * ou de receitas, conforme a operação.
     */
    public static int getCor(cicero.minhasfinancas.entity.system.Extrato.Operacao operacao, int cor)
    {
        if (cor != 0) return cor;
        return App.getInstance().getResources().getColor(
                operacao == cicero.minhasfinancas.entity.system.Extrato.Operacao.Credito ? R.color.receitaColor : R.color.gastosColor);
    }

    /** Ícone da categoria de um lançamento do extrato, como gravado. */
    public static int getIcone(cicero.minhasfinancas.entity.system.Extrato.Operacao operacao, int icone)
    {
        return icone;
    }

    /**
     * When more than one app is counted, the fixed id replaces the given color id; otherwise
     * colorId is returned as is.
     */
    public static int getDefaultColorId(int contagemApps, int colorId)
    {
        return contagemApps > 1 ? 305 : colorId;
    }

    /**
     * Same count rule as getDefaultColorId, but returns the theme's blueAccent color resolved
     * against the application context.
     */
    public static int getAccentColor(int contagemApps, int colorId)
    {
        return contagemApps > 1 ? ThemeApplication.getColorFromAttr(App.getInstance().getContext(), R.attr.blueAccent) : colorId;
    }
	
    /**
     * Builds, without saving, an automatic expense for a place and value, marked paid now. Outside
     * travel mode it copies account, category and subcategory from the most used past expense for
     * the place, falling back to a per-word search. A card number or card moves it onto the open
     * bill as a pending expense. Missing account, category or subcategory get defaults. On failure
     * the partly filled object is still returned.
     */
    @WorkerThread
    public static Despesa buildExpense
	(
		String descricao, double valor, Long contaId,
		String observacao, String numeroCartao,
		CartaoCredito cartaoCredito, boolean keepDescription
	) 
	{
        Despesa despesaGanho = new Despesa();
        despesaGanho.setAutomatica(true);
        despesaGanho.setDescricao(StringUtils.toTitleCase(descricao));
        despesaGanho.setValor(valor);
        despesaGanho.setLocal(descricao);
		LocalDateTime dataAtual = LocalDateTime.now();
        final Date data = dataAtual.toDate();
        Filtro filtro = new Filtro();
        filtro.setPaid(false);
        filtro.setSearchText(descricao);

        despesaGanho.setDataEfetivacao(data);
        despesaGanho.setDataVencimento(data);
        despesaGanho.setDataLancamento(data);
        despesaGanho.setEfetivada(true);
        Contas contas = new Contas();
        CartoesCredito cartoesCredito = new CartoesCredito();            
        CategoriasDespesa categorias = new CategoriasDespesa();                
        SubcategoriasDespesas subcategorias = new SubcategoriasDespesas();
        Despesas despesas = new Despesas();

        try
        {
            // Travel mode skips the history lookup, so category and account come only from the
            // travel-mode defaults below.
            boolean modoViagem = Prefs.getBoolean("CHK_MODO_VIAGEM", false);
            // First day of the current month; it is the date passed to the history lookups and the
            // account lookups unless a card bill replaces it.
            LocalDate dataMin = dataAtual.withDayOfMonth(1).toLocalDate();
            Conta conta = null;
            CategoriaBase categoria = null;
            CategoriaBase subcategoria = null;
            if (!modoViagem)
            {
                int profileId = ProfileManager.getInstance().getProfileId();

				String novoLocal = null;
                Despesa despesaEncontrada;
                // SMS_ULTIMO_LANC_LOCAL (on by default) picks which flag and sort order
                // findMostUsed gets; only the Despesa in the pair's second slot is kept.
                if (Prefs.getBoolean("SMS_ULTIMO_LANC_LOCAL", true))
                {
                    despesaEncontrada = (Despesa)
						despesas.findMostUsed
						(
							profileId, despesaGanho.getLocal(),
							dataMin, false, false, defaultSortOrder
						).second;
                }
                else
                {
                    despesaEncontrada = (Despesa)
						despesas.findMostUsed
						(
							profileId, despesaGanho.getLocal(), dataMin,
							false, true, alternateSortOrder
						).second;
                }

				boolean iPompt = false;
				double prCod = -1;
                double totalCod = -1;
                String textoBusca;
				if (despesaEncontrada != null)
				{
				    // Only a case-insensitive exact match of the place copies the old expense's
				    // spelling of the place and its coordinates.
				    if (despesaGanho.getLocal().toLowerCase().equals(despesaEncontrada.getLocal().toLowerCase()))
                    {
                        novoLocal = despesaEncontrada.getLocal();
                        prCod = despesaEncontrada.getLatitude();
                        totalCod = despesaEncontrada.getLongitude();
                    }
				    
					if (despesaEncontrada.getDescricao().equals(despesaEncontrada.getLocal()))
					{
						textoBusca = despesaGanho.getLocal();
					}
					else
					{
						textoBusca = despesaEncontrada.getDescricao();
					}
				}
				else
				{
					textoBusca = despesaGanho.getLocal();
					iPompt = true;
				}

				// No match for the whole place: take the most used expense among its words
				if (iPompt)
				{
					String[] palavrasChave = textoBusca.replaceAll("[^a-zA-Z0-9]+", " ").split(" ");
					int lastTotal = Integer.MIN_VALUE;
					for (String palavraChave : palavrasChave)
					{
						if (palavraChave != null && palavraChave.length() >= 3)
						{
							Pair pair = 
								despesas.findMostUsed
								(
									profileId, palavraChave, dataMin,
									true, true, defaultSortOrder
								);
							
							// Keeps the expense whose count in pair.first is highest; the
							// comparison is strict, so on a tie the earlier word wins.
							if (pair.first != null && (Integer) pair.first > lastTotal)
							{
								lastTotal = (Integer) pair.first;
								despesaEncontrada = (Despesa) pair.second;
							}
						}
					}
				}

                if (despesaEncontrada != null)
                {
                    conta = despesaEncontrada.getConta();
                    categoria = (CategoriaDespesa) despesaEncontrada.getCategoria();
                    subcategoria = (SubcategoriaDespesa) despesaEncontrada.getSubcategoria();

                    if (!TextUtils.isEmpty(novoLocal))
                    {
                        despesaGanho.setLocal(novoLocal);
                        despesaGanho.setLatitude(prCod);
                        despesaGanho.setLongitude(totalCod);
                    }

                    // The old description is kept only when keepDescription is set,
                    // MANTER_DESCRICAO is on (the default) and that description is not just the
                    // place in another case.
                    if (keepDescription &&
                        Prefs.getBoolean("MANTER_DESCRICAO", true) &&
                        !despesaEncontrada.getDescricao().toLowerCase().equals(despesaEncontrada.getLocal().toLowerCase()))
                    {
                        despesaGanho.setDescricao(despesaEncontrada.getDescricao());
                    }
                }
            }

            // A non-empty note ends with a newline so the hashtag goes on its own line; an empty
            // or blank note becomes "".
            observacao = observacao != null ?
                observacao.trim() : observacao;
            observacao = !TextUtils.isEmpty(observacao) ?
                observacao + "\n" : "";

            if (!TextUtils.isEmpty(despesaGanho.getLocal()) &&
                Prefs.getBoolean("LOCAL_HASH_TAG", true))
            {
                // The place with "Pag*" removed and every non-alphanumeric character dropped:
                // "Pag*Padaria Central" becomes "#PadariaCentral".
                observacao += "#" + despesaGanho
                    .getLocal()
                    .replace("Pag*", "")
                    .replaceAll("[^a-zA-Z0-9]+", "")
                    .trim();
            }

            despesaGanho.setObs(observacao);
            CartaoCredito cartaoFatura = null;
            if (!TextUtils.isEmpty(numeroCartao) || cartaoCredito != null)
            {
                // The card is looked up by number at today's date, or the card passed in is used.
                LocalDate dataAjustada = LocalDate.now();

                if (!TextUtils.isEmpty(numeroCartao))
                {
                    cartaoFatura = cartoesCredito.findByCard
					(
						ProfileManager.getInstance().getProfileId(),
						numeroCartao, dataAjustada.toDate()
					);
                }
                else
                {
                    cartaoFatura = cartaoCredito;
                }

                // A card passed without a number lends its own number, so the closed-bill search
                // below can look up by number.
                if (cartaoCredito != null &&
                    TextUtils.isEmpty(numeroCartao) &&
                    !TextUtils.isEmpty(cartaoCredito.getNumCartao()))
                {
                    numeroCartao = cartaoCredito.getNumCartao();
                }

                // If no card matched the number, cartaoFatura is null here and the bill steps are
                // skipped, so the expense is handled as one without a card.
                if (cartaoFatura != null)
                {
                dataMin = DateUtils.toLocalDate(cartaoFatura.getDataVencimento());
                // Closed bill: moves on to the next open one
                if (cartaoFatura.isFaturaFechada())
                {
                    LocalDate dataFatura = DateUtils.toLocalDate(cartaoFatura.getDataUltimaFatura());
                    boolean carregouCartao = false;
                    while (cartaoFatura.isFaturaFechada())
                    {
                        CartaoCredito novoCartaoCredito;
                        if (!TextUtils.isEmpty(numeroCartao))
                        {
                            novoCartaoCredito = cartoesCredito.findByCard
							(
								ProfileManager.getInstance().getProfileId(),
								numeroCartao, dataFatura.toDate()
							);
                        }
                        else
                        {
                            if (cartaoCredito != null)
                            {
                                novoCartaoCredito = cartoesCredito.findByTipo
								(
									ProfileManager.getInstance().getProfileId(),
									dataFatura.toDate(), cartaoCredito.getTipo()
								);
                            }
                            else
                            {
                                novoCartaoCredito = null;
                            }
                        }

                        if (novoCartaoCredito == null)
                        {
                            break;
                        }

                        cartaoFatura = novoCartaoCredito;
                        carregouCartao = true;
                        dataFatura = dataFatura.plusMonths(1);
                    }

                    // After moving to a later bill, the due date becomes that bill's last-bill
                    // date; if no later bill was found, the first bill's due date stays.
                    dataMin = carregouCartao ? 
						DateUtils.toLocalDate(cartaoFatura.getDataUltimaFatura()) : dataMin;
                }

                // A card expense is pending on its bill date, with no paid date.
                despesaGanho.setDataVencimento(dataMin.toDate());
                despesaGanho.setEfetivada(false);
                despesaGanho.setDataEfetivacao(null);

                // A card with a linked account takes that account; any other card clears the
                // account so no account lookup follows.
                if (cartaoFatura.isContaVinculada() &&
                    cartaoFatura.getIdConta() != null)
                {
                    contaId = cartaoFatura.getIdConta();
                    conta = null;
                }
                else
                {
                    contaId = null;
                    conta = null;
                }
                }
            }

            // An explicit or linked account id is resolved at dataMin and overrides the account
            // from history.
            conta = contaId != null ?
                    contas.findContaByIdAndDate
                    (
                        contaId,dataMin
                        .toDate()
                    ) : conta;

            // The default account (or the travel-mode account) is used only when there is neither
            // an account nor a card.
            if (conta == null && cartaoFatura == null)
            {
                conta = !modoViagem ?
                        contas.findContaPadrao
                        (
                            ProfileManager.getInstance().getProfileId(),
                            dataMin.toDate()
                        ) : contas.findContaModoViagem
                        (
                            ProfileManager.getInstance().getProfileId(),
                            dataMin.toDate()
                        );
            }

            int profileId = ProfileManager.getInstance().getProfileId();
            // The guessed category is replaced when it is missing, has no id or a non-positive id,
            // or when hasCategoriasForProfile returns true for its id; the subcategory is then
            // dropped because it belonged to the old category.
            if (categoria == null ||
                categoria.getId() == null ||
                categoria.getId() <= 0 ||
                categorias.hasCategoriasForProfile(categoria.getId()))
            {
                categoria = !modoViagem ? 
					categorias.findFirstCategoriaByProfile(profileId) : categorias.getCategoriaModoViagem(profileId);
                // If the preferred default category is missing, findCategoriaByProfile is the
                // second choice.
                categoria = categoria == null ? 
					categorias.findCategoriaByProfile(profileId) : categoria;
                subcategoria = null;
            }

            // A missing subcategory, one with no positive id, or one that existsDeleted reports
            // for the category, is replaced by the travel default or findOutros, then by
            // findMaxRate.
            if (subcategoria == null ||
                subcategoria.getId() == null ||
                subcategoria.getId() <= 0 ||
                subcategorias.existsDeleted(categoria.getId(), subcategoria.getId()))
            {
                subcategoria = modoViagem ?
					subcategorias.findDefaultForCategoria(categoria.getId()) :
					subcategorias.findOutros(categoria.getId());
				
                subcategoria = subcategoria == null ? 
					subcategorias.findMaxRate(categoria.getId()) : subcategoria;
            }

            if (subcategoria == null)
            {
                // The throw lands in the catch below, so the expense is returned without category,
                // subcategory, account or card set.
                throw new Exception
				(
					"Não foi possível definir " +
					"subcategoria para essa despesa."
				);
            }

            despesaGanho.setCategoria((CategoriaDespesa) categoria);
            despesaGanho.setSubcategoria((SubcategoriaDespesa) subcategoria);
            despesaGanho.setConta(conta);
            despesaGanho.setCartaoCredito(cartaoFatura);
        }
        catch (Exception ex)
        {
            Log.e("Minhas Financas", "Nao foi possivel carregar ganho padrao a ser descontado", ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        finally
        {
            // Each helper is closed whatever happened above.
            contas.dispose();
            cartoesCredito.dispose();
            categorias.release();
            subcategorias.dispose();
            despesas.dispose();
        }

        return despesaGanho;
    }

    /**
     * Confirms a payment counted in the current month. A fixed expense is copied into a
     * non-recurring paid entry with empty notes and tags, saved, and only then is the original
     * deleted. Otherwise the expense is marked paid today and the status is stored for the
     * screen's month.
     */
    private void confirmEffectivation(Despesa despesa,
                                      boolean mesNaoInformado,
                                      DialogInterface dialog,
                                      int which)
    {
        final Despesas despesas = new Despesas();
        try
        {
            if (despesa.isRecorrenciaFixa())
            {
                Despesa despesaClonada = despesa.copy();
                despesaClonada.setRecorrencia("N");
                despesaClonada.setObs("");
                despesaClonada.setTags("");
                despesaClonada.setDataEfetivacao(LocalDate.now().toDate());
                despesaClonada.setEfetivada(true);
                // Saving before deleting means a failing save throws before the delete, so the
                // fixed expense is not lost.
                despesas.saveDespesa(despesaClonada);
                despesas.deleteDespesa(despesa, true);
            }
            else
            {
                despesa.setDataEfetivacao(LocalDate.now().toDate());
                despesa.setEfetivada(true);
                despesas.updateStatusForDate(despesa,getDate().toDate(),mesNaoInformado);
            }
        }
        catch (Exception exc)
        {
            FirebaseCrashlytics.getInstance().recordException(exc);
        }
        finally
        {
            despesas.dispose();
        }
    }

    /**
     * Applies a value for the screen's month; it only forwards to applyValueChangeOnUi.
     */
    private void applyValueChangeToday(final double novoValor, final Despesa despesa)
    {
        applyValueChangeOnUi(novoValor, getDate(), despesa);
    }

    /**
     * Started from the limit-warning dialog; the new thread only forwards, and the work is posted
     * back to the main handler by applyValueChangeOnUi.
     */
    private void applyValueInBackground(final double novoValor, final Despesa despesa, DialogInterface dialog, int which)
    {
        new Thread(() -> applyValueChangeToday(novoValor, despesa)).start();
    }

    /**
     * Reloads a card expense's card at its due date to check the limit: the available limit plus
     * the amount already reserved for this expense must cover the new value. With 200 available,
     * 50 reserved and a new value of 300, 250 − 300 = −50, so a warning is shown, and the user may
     * still apply the change.
     */
    private void applyValueWithCardLimit(final Despesa despesa, final Context context, final double novoValor)
    {
        if (despesa.getCartaoCredito() != null)
        {
            CartoesCredito cartoesCredito = new CartoesCredito();
            // The card is replaced with a fresh copy for the due date so the limit is current for
            // that bill.
            despesa.setCartaoCredito(cartoesCredito.findById(despesa.getCartaoCredito().getId(),despesa.getDataVencimento()));
            cartoesCredito.dispose();

            if ((despesa.getCartaoCredito().getLimiteDisponivel() + despesa.getValorReservado()) - novoValor < 0)
            {
                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(context);
                dialog.setTitle(R.string.limite);
                dialog.setMessage(context
                    .getString(R.string.limite_insuficiente_cartao,
                    despesa.getCartaoCredito().getNome(),
                    despesa.getCartaoCredito().getLimiteDisponivel() + despesa.getValorReservado(), novoValor));
                dialog.setPositiveButton(R.string.alterar_valor, (dialogInterface, i) -> applyValueInBackground(novoValor, despesa, dialogInterface, i));
                dialog.setNegativeButton(R.string.btn_cancel, null);
                dialog.show();
            }
            else
            {
                applyValueChangeOnUi(novoValor, getDate(), despesa);
            }
        }
        else
        {
            applyValueChangeOnUi(novoValor, getDate(), despesa);
        }
    }

    /**
     * Runs on the "yes" answer to the future-installments question; the first flag true makes the
     * new value reach later installments, with the day set to today's day of month.
     */
    private void updateValueAndFuture(@NonNull final Despesas despesas,
                                      @NonNull Despesa despesa, final double novoValor,
                                      final LocalDate date,
                                      DialogInterface dialog, int which)
    {
        try
        {
            despesas.updateValueAndBroadcast
            (
                despesa, novoValor, true, false,
                DateUtils.clampDayOfMonth(date, LocalDate.now().getDayOfMonth()).toDate()
            );
            Toast.makeText(getContext(),R.string.valor_atualizado, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            AlertDialog.createWithOkButton(getContext(),getContext().getString(R.string.error),e.getMessage());
        }
        finally
        {
            despesas.dispose();
            UIUtils.dismissProgressDialog();
        }
    }

    /**
     * The dialog is kept in its field and shown with the tag the constructor looks up.
     */
    public void showPartialPaymentDialog(@NonNull Despesa despesa)
    {
        pagamentoParcialDialog = PagamentoParcialDespesaDialog.newInstance(despesa);
        pagamentoParcialDialog.showFragment(fragmentManager, "dialog_pag_parcial");
    }

    /**
     * Same as openEditActivity but also sends parse_cartao true.
     */
    public void openEditActivityWithCard(@NonNull Despesa despesa)
    {
        Intent editarDespesaIntent = new Intent(getContext(), NovaDespesaActivity_.class);
        editarDespesaIntent.putExtra("Despesa", despesa.getId());
        editarDespesaIntent.putExtra("DataFixoCorrente", getDate());
        editarDespesaIntent.putExtra("parse_cartao", true);
        getContext().startActivity(editarDespesaIntent);
    }

    /**
     * Does nothing for an expense without a card.
     */
    public void showDebitDialog(@NonNull Despesa despesa)
    {
        if (despesa.getCartaoCredito() != null)
        {            
            despesaDebitoDialog = DespesaDebitoDialog.newInstance(despesa);
            despesaDebitoDialog.showFragment(getFragmentManager(), "despesaDebitoDialog");
        }
    }

    /**
     * Toggles an expense's paid status. A card expense with an account that is a debit is paid
     * today directly. An expense without a card is flipped: paid becomes pending, and pending is
     * paid today, through a dialog, or after asking which month counts. Any other card expense
     * only gets a warning.
     */
    public void effectivateExpense
    (
        @NonNull Despesa despesa,
        boolean mesNaoInformado,
        boolean ignorarVerificacao
    )
    {
        if (despesa != null)
        {
            if (despesa.getCartaoCredito() != null && despesa.getConta() != null && despesa.isDebito())
            {
                despesa.setDataEfetivacao(LocalDate.now().toDate());
                despesa.setEfetivada(true);
                Despesas despesas = new Despesas();
                despesas.updateStatusForDate(despesa, getDate().toDate(), mesNaoInformado);
                despesas.dispose();
            }
            else
            {
                // idFatura holds the category-value id read with the expense (dal.Despesas), never 0
                // or -1; what marks a purchase paid with its card's invoice is the card.
                if (despesa.getCartaoCredito() == null)
                {
                    // An already paid expense is set back to pending for the screen's month with
                    // no prompt.
                    if (despesa.isEfetivada())
                    {
                        try
                        {
                            despesa.setEfetivada(false);

                            Log.i("Minhas Finanças", "Despesa setado como PENDENTE");

                            Despesas despesas = new Despesas();
                            despesas.updateStatusForDate(despesa, getDate().toDate(), mesNaoInformado);
                            despesas.dispose();
                        }
                        catch (Exception ex)
                        {
                            AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error),ex.getMessage());
                        }
                    }
                    else
                    {
                        try
                        {
                            // The manual-date preference, ignorarVerificacao or a debit expense
                            // always open the dialog where the paid date is chosen.
                            if (Prefs.getBoolean("CHK_DT_PAGAMENTO_MANUAL", false) ||
                                ignorarVerificacao || despesa.isDebito())
                            {
                                efetivacaoDialog = EfetivacaoDespesaDialog.newInstance(despesa);
                                efetivacaoDialog.showFragment(fragmentManager, "dialog_efetivacao");
                            }
                            else if (!DateUtils.isSameMonth(despesa.getDataVencimentoDT(), LocalDate.now()))
                            {
                                androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                                dialog.setTitle(R.string.contabilizar_efetivacao_title);
                                dialog.setMessage(context.getString
                                    (
                                        R.string.contabilizar_efetivacao_message,
                                        despesa.isRecorrenciaFixa() ? context.getString(R.string.message_contabilizar_mes_fixa_efetivacao) : ""
                                    )
                                );
                                dialog.setPositiveButton(TransacaoUtil.buildContabilizarMessage(), (dialog1, which) -> confirmEffectivation(despesa,mesNaoInformado,dialog1,which));
                                dialog.setNegativeButton(R.string.contabilizar_vencimento, (dialogInterface, i) ->
                                {
                                    // The copy is taken before any change, so updateDespesa gets
                                    // the old state and the new one; the payment is dated on the
                                    // due date and stored for the first day of the due month.
                                    Despesa despesaClonada = despesa.copy();
                                    despesa.setEfetivada(true);
                                    
                                    despesa.setDataEfetivacao(despesa.getDataVencimento());
                                    
                                    Despesas despesas = new Despesas();
                                    despesas.updateDespesa(despesaClonada, despesa, null, false, despesa.getDataVencimentoDT().withDayOfMonth(1).toDate());
                                    despesas.dispose();
                                });
                                dialog.show();
                            }
                            else
                            {
                                // Due in the current month: marked paid today with no prompt.
                                despesa.setDataEfetivacao(LocalDate.now().toDate());
                                despesa.setEfetivada(true);

                                Despesas despesas = new Despesas();
                                despesas.updateStatusForDate(despesa, getDate().toDate(), mesNaoInformado);
                                despesas.dispose();
                            }
                        }
                        catch (Exception ex)
                        {
                            AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.error),ex.getMessage());
                        }
                    }
                }
                else
                {
                    AlertDialog.createFromResIds
                    (
                        getContext(), R.string.atencao,
                        R.string.alerta_pagar_despesa_cartao
                    );
                }
            }
        }
    }

    /**
     * Multi-category expenses open the per-category value dialog; the first visit sets
     * tip_editar_valor_categoria2 and clears tip_editar_valor_categoria, once. Other expenses open
     * the calculator at the current value, and its result goes through the card-limit check.
     */
    public void onExpenseValueClick(final Context context, final Despesa despesa)
    {
        if (despesa.isMultiplasCategorias())
        {
            if (!Prefs.getBoolean("tip_editar_valor_categoria2", false))
            {
                Prefs.putBoolean("tip_editar_valor_categoria2", true);
                Prefs.putBoolean("tip_editar_valor_categoria", false);
            }

            showCategoryValueDialog(context, despesa);
        }
        else
        {
            CalculatorCallbackUtil calculatorCallbackUtil = new CalculatorCallbackUtil(context);
            calculatorCallbackUtil.setListener(novoValor -> applyValueWithCardLimit(despesa, context, novoValor));
            calculatorCallbackUtil.startCalculatorWithValue(despesa.getValor());
        }
    }

    /**
     * The dialog is kept in its field and shown with the tag the constructor looks up.
     */
    public void showAnticiparInstallmentsDialog(@NonNull Despesa despesa)
    {
        anteciparParcelasDialog = AnteciparParcelasDespesaDialog.newInstance(despesa);
        anteciparParcelasDialog.showFragment(fragmentManager,"antecipar_parcelas_dialog");
    }

    /**
     * Shown with showDialogFragment, unlike the other dialogs, under the tag the constructor looks
     * up.
     */
    public void showEditDescriptionDialog(@NonNull Despesa despesa)
    {
        editarDescricaoDialog = EditarDescricaoDialog.newInstance(despesa);
        editarDescricaoDialog.showDialogFragment(getFragmentManager(), "dialog_editar_descricao");
    }

    /**
     * The edit screen gets the expense id and the screen's month as extras.
     */
    public void openEditActivity(@NonNull Despesa despesa)
    {
        Intent editarDespesaIntent = new Intent(getContext(),NovaDespesaActivity_.class);
        editarDespesaIntent.putExtra("Despesa", despesa.getId());
        editarDespesaIntent.putExtra("DataFixoCorrente", getDate());
        getContext().startActivity(editarDespesaIntent);
    }

    public Context getContext()
    {
        return context;
    }

    public LocalDate getDate()
    {
        return date;
    }

    public FragmentManager getFragmentManager()
    {
        return fragmentManager;
    }
}
