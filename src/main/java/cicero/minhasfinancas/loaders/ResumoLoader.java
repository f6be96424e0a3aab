/*
 * Builds a Resumo off the main thread by querying the account, card, income, expense, budget,
 * dream and transfer stores over the date range of the given Filtro. The widget ids read once in
 * the constructor decide which sections are queried; a section whose id is absent is not set on
 * the Resumo. Account balances are summed into one overall ContaSaldo and, when asked, per account
 * category. The opening balance comes from the previous month, either computed or read from the
 * SaldoInicialManager map, and the projected balance of the current or a later month is written
 * back into that map. Any exception is sent to Crashlytics and shown as a toast, every store is
 * closed in the finally block, and whatever the Resumo holds by then is returned.
 */
package cicero.minhasfinancas.loaders;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.bll.Sonhos;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.ContaSaldo;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.entity.filtro.FiltroConta;
import cicero.minhasfinancas.entity.filtro.FiltroDespesa;
import cicero.minhasfinancas.entity.filtro.FiltroOrcamento;
import cicero.minhasfinancas.entity.filtro.FiltroReceita;
import cicero.minhasfinancas.entity.filtro.FiltroSonhos;
import cicero.minhasfinancas.entity.filtro.FiltroTransferencia;
import cicero.minhasfinancas.entity.system.Resumo;
import cicero.minhasfinancas.entity.system.TotalFinancas;
import cicero.minhasfinancas.entity.system.WidgetResumo;
import cicero.minhasfinancas.manager.LimitedFeaturesManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.SaldoInicialManager;
import cicero.minhasfinancas.util.MeasureTimeUtil;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.OrcamentoUtilities;
import cicero.minhasfinancas.util.finances.TransacaoUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class ResumoLoader extends BaseIonAsyncTaskLoader<Resumo> {
    /**
     * Supplies the start and end dates for every date-bound query; the loader also sets flags on
     * this same object, so the caller's filter changes too.
     */
    private Filtro filtro;
    // Ids of the widgets enabled on the summary screen
    private List<Integer> widgetIds;

    /**
     * Widget ids are captured here and not read again, so widgets enabled after construction only
     * take effect in a new loader.
     */
    public ResumoLoader(@NonNull Context context, Filtro filtro) {
        super(context);
        this.filtro = filtro;
        widgetIds = WidgetResumo.getEnabledIds();
    }

    /**
     * Fills one Resumo step by step; each section is independent except that the opening-balance
     * and projection steps at the end read values set earlier on the Resumo.
     */
    @Override
    public Resumo loadInBackground() {
        ThemeApplication.getThemeAttribute(getContext(), R.attr.despesasColorAccent, true);

        LimitedFeaturesManager.getInstance().refresh();

        // Outer timer, ended after the finally block so it also closes when an exception was
        // caught; the named inner timers bracket single sections.
        MeasureTimeUtil.getInstance().start("RESUMO_LOADER");

        this.filtro.setShowPaid(true);
        this.filtro.setShowPaid(true);
        this.filtro.setIncludeFuture(true);

        // Each store is created once per load and closed in the finally block, whichever path the
        // try takes.
        Contas contas = new Contas();
        CartoesCredito cartoesCredito = new CartoesCredito();
        Receitas receitas = new Receitas();
        Despesas despesas = new Despesas();
        Orcamentos orcamentos = new Orcamentos();
        Sonhos sonhos = new Sonhos();
        Transferencias transferencias = new Transferencias();

        Resumo resumo = new Resumo();

        try {
            // This date is the month anchor reused later: one month earlier gives the cache key
            // for the opening balance, and the date itself is the key written at the end.
            resumo.setDate(DateUtils.toLocalDate(this.filtro.getStartDate()));

            MeasureTimeUtil.getInstance().start("RESUMO_LOADER_CARTOES");

            if (widgetIds.contains(11)) {
                // Preference keys are the fixed prefix, an underscore and the trimmed text of a
                // string resource, so they follow the resource's current text.
                String prefOpcFaturaAtual = String.format("%s_%s", "PREFIX_OPT_CONSIDERAR_FAT_PAGAS", getContext().getString(R.string.fatura_atual_de_cada_cartao).trim());
                String prefUltFatVencidas = String.format("%s_%s", "PREFIX_OPT_CONSIDERAR_FAT_PAGAS", getContext().getString(R.string.considerar_fatura_fechada_pendente).trim());
                String prefFatAPagar = String.format("%s_%s", "PREFIX_OPT_CONSIDERAR_FAT_PAGAS", getContext().getString(R.string.apenas_com_fatura_a_pagar).trim());

                FiltroCartaoCredito filtroCartaoCredito = new FiltroCartaoCredito();
                // Defaults to false when the preference was never stored, as do the other two card
                // options.
                filtroCartaoCredito.setShowOwned(Prefs.getBoolean(prefFatAPagar, false));

                // With the current-invoice option off, cards are listed for the filter range and
                // again for the same range moved one month later; Joda clamps the day, so the 31st
                // of a month followed by a 30-day month becomes the 30th.
                if (!Prefs.getBoolean(prefOpcFaturaAtual, false)) {
                    filtroCartaoCredito.setStartDate(this.filtro.getStartDate());
                    filtroCartaoCredito.setEndDate(this.filtro.getEndDate());
                    List<CartaoCredito> cartoesAtuais = cartoesCredito.listar(filtroCartaoCredito);

                    filtroCartaoCredito.setStartDate(DateUtils.toLocalDate(this.filtro.getStartDate()).plusMonths(1).toDate());
                    filtroCartaoCredito.setEndDate(DateUtils.toLocalDate(this.filtro.getEndDate()).plusMonths(1).toDate());
                    List<CartaoCredito> cartoesPosteriores = cartoesCredito.listar(filtroCartaoCredito);

                    // Each current card is matched to the next-month list with equals; on a match
                    // its saldo becomes the next month's open amount, otherwise it keeps its own
                    // saldo, and it is added either way.
                    resumo.setCreditCards(new ArrayList<>());
                    for (CartaoCredito cartaoAtual : cartoesAtuais) {
                        for (CartaoCredito cartaoProximo : cartoesPosteriores) {
                            if (cartaoAtual.equals(cartaoProximo)) {
                                cartaoAtual.setSaldo(cartaoProximo.getValorEmAberto());
                                break;
                            }
                        }
                        resumo.getCreditCards().add(cartaoAtual);
                    }
                } else {
                    // Only the first element of the returned pair, the card list, is used.
                    resumo.setCreditCards(cartoesCredito.listNextFaturas(filtroCartaoCredito, Prefs.getBoolean(prefUltFatVencidas, false)).first);
                }
            }

            // Uses a fresh filter with only the dates set, so the showOwned option above does not
            // reach these totals.
            if (widgetIds.contains(13) || widgetIds.contains(21)) {
                FiltroCartaoCredito filtroCartaoCredito = new FiltroCartaoCredito();
                filtroCartaoCredito.setStartDate(this.filtro.getStartDate());
                filtroCartaoCredito.setEndDate(this.filtro.getEndDate());
                resumo.setCardTotals(cartoesCredito.getTotais(filtroCartaoCredito));
            }

            MeasureTimeUtil.getInstance().end("RESUMO_LOADER_CARTOES");
            MeasureTimeUtil.getInstance().start("RESUMO_LOADER_CONTAS");
            MeasureTimeUtil.getInstance().start("RESUMO_LOADER_CONTAS_LIST");

            // This filter's dates are copied again for the expense totals below.
            FiltroConta filtroConta = new FiltroConta();
            filtroConta.setStartDate(this.filtro.getStartDate());
            filtroConta.setEndDate(this.filtro.getEndDate());

            List<Conta> contaList = contas.listarContas(filtroConta);
            List<Conta> resumoAccountList = new ArrayList<>();
            List<Conta> saldoAccountList = new ArrayList<>();
            List<CategoriaConta> orcamentoList = new ArrayList<>();

            MeasureTimeUtil.getInstance().end("RESUMO_LOADER_CONTAS_LIST");

            boolean categoriesStats = widgetIds.contains(19);
            boolean subCategoriesStats = widgetIds.contains(20);
            // An account can land in both the summed-balance list and the summary list, or in
            // neither.
            for (Conta conta : contaList) {
                if (conta.isSomar()) {
                    saldoAccountList.add(conta);
                }

                if (conta.isExibirTelaResumo()) {
                    resumoAccountList.add(conta);
                }

                // When neither category section is enabled the category list stays empty and no
                // per-category sums are made.
                if (!categoriesStats && !subCategoriesStats) {
                    continue;
                }

                // Sum the balances of the accounts per account category
                CategoriaConta categoriaConta;
                // contains and indexOf rely on CategoriaConta.equals; the category object of the
                // first matching account becomes the accumulator and gets a fresh ContaSaldo, so
                // later accounts of that category add into that same object.
                if (!orcamentoList.contains(conta.getCategoria())) {
                    categoriaConta = conta.getCategoria();
                    categoriaConta.setSaldo(new ContaSaldo());
                    orcamentoList.add(categoriaConta);
                } else {
                    categoriaConta = orcamentoList.get(orcamentoList.indexOf(conta.getCategoria()));
                }

                // Eleven fields are summed; for accounts A with opening 100 and B with opening 50
                // in one category, the category ends with 150. A new ContaSaldo field must be
                // added here and in the overall sum below.
                categoriaConta.getSaldo().setSaldoInicial(categoriaConta.getSaldo().getSaldoInicial() + conta.getSaldo().getSaldoInicial());
                categoriaConta.getSaldo().setDespesasRealizadas(categoriaConta.getSaldo().getDespesasRealizadas() + conta.getSaldo().getDespesasRealizadas());
                categoriaConta.getSaldo().setReceitasRealizadas(categoriaConta.getSaldo().getReceitasRealizadas() + conta.getSaldo().getReceitasRealizadas());
                categoriaConta.getSaldo().setReceitasFuturas(categoriaConta.getSaldo().getReceitasFuturas() + conta.getSaldo().getReceitasFuturas());
                categoriaConta.getSaldo().setReceitasAgendadas(categoriaConta.getSaldo().getReceitasAgendadas() + conta.getSaldo().getReceitasAgendadas());
                categoriaConta.getSaldo().setDespesasFuturas(categoriaConta.getSaldo().getDespesasFuturas() + conta.getSaldo().getDespesasFuturas());
                categoriaConta.getSaldo().setDespesasAgendadas(categoriaConta.getSaldo().getDespesasAgendadas() + conta.getSaldo().getDespesasAgendadas());
                categoriaConta.getSaldo().setReceitasPrevistas(categoriaConta.getSaldo().getReceitasPrevistas() + conta.getSaldo().getReceitasPrevistas());
                categoriaConta.getSaldo().setTransferenciasSaida(categoriaConta.getSaldo().getTransferenciasSaida() + conta.getSaldo().getTransferenciasSaida());
                categoriaConta.getSaldo().setDespesasPrevistas(categoriaConta.getSaldo().getDespesasPrevistas() + conta.getSaldo().getDespesasPrevistas());
                categoriaConta.getSaldo().setReceitasExtras(categoriaConta.getSaldo().getReceitasExtras() + conta.getSaldo().getReceitasExtras());
            }

            // Both sections read the same category objects, filtered by different flags, so one
            // category can appear in both lists.
            if (categoriesStats) {
                resumo.setCategories(new ArrayList<>());
                for (CategoriaConta categoriaConta : orcamentoList) {
                    if (!categoriaConta.isNaoConsiderarResumo()) {
                        resumo.getCategories().add(categoriaConta);
                    }
                }
            }

            if (subCategoriesStats) {
                resumo.setSubcategories(new ArrayList<>());
                for (CategoriaConta subCategoriaConta : orcamentoList) {
                    if (!subCategoriaConta.isNaoConsiderarBalanco()) {
                        resumo.getSubcategories().add(subCategoriaConta);
                    }
                }
            }

            if (widgetIds.contains(10)) {
                resumo.setAccounts(resumoAccountList);
            }

            // Computed on every load from accounts flagged isSomar, whatever widgets are on; with
            // no such account every field keeps ContaSaldo's defaults.
            ContaSaldo contaSaldo = new ContaSaldo();
            for (Conta conta : saldoAccountList) {
                contaSaldo.setSaldoInicial(contaSaldo.getSaldoInicial() + conta.getSaldo().getSaldoInicial());
                contaSaldo.setDespesasRealizadas(contaSaldo.getDespesasRealizadas() + conta.getSaldo().getDespesasRealizadas());
                contaSaldo.setReceitasRealizadas(contaSaldo.getReceitasRealizadas() + conta.getSaldo().getReceitasRealizadas());
                contaSaldo.setReceitasFuturas(contaSaldo.getReceitasFuturas() + conta.getSaldo().getReceitasFuturas());
                contaSaldo.setReceitasAgendadas(contaSaldo.getReceitasAgendadas() + conta.getSaldo().getReceitasAgendadas());
                contaSaldo.setDespesasFuturas(contaSaldo.getDespesasFuturas() + conta.getSaldo().getDespesasFuturas());
                contaSaldo.setDespesasAgendadas(contaSaldo.getDespesasAgendadas() + conta.getSaldo().getDespesasAgendadas());
                contaSaldo.setReceitasPrevistas(contaSaldo.getReceitasPrevistas() + conta.getSaldo().getReceitasPrevistas());
                contaSaldo.setTransferenciasSaida(contaSaldo.getTransferenciasSaida() + conta.getSaldo().getTransferenciasSaida());
                contaSaldo.setDespesasPrevistas(contaSaldo.getDespesasPrevistas() + conta.getSaldo().getDespesasPrevistas());
                contaSaldo.setReceitasExtras(contaSaldo.getReceitasExtras() + conta.getSaldo().getReceitasExtras());
            }
            // Its opening balance may be replaced further down by the previous-month figure.
            resumo.setBalance(contaSaldo);

            MeasureTimeUtil.getInstance().end("RESUMO_LOADER_CONTAS");
            MeasureTimeUtil.getInstance().start("RESUMO_LOADER_DESPESAS");

            FiltroDespesa filtroDespesa = new FiltroDespesa();
            filtroDespesa.setStartDate(filtroConta.getStartDate());
            filtroDespesa.setEndDate(filtroConta.getEndDate());
            // This overdue preference is shared by the expense, income and transfer queries, so
            // they agree on whether overdue items count.
            filtroDespesa.setShowOverdue(Prefs.getBoolean("CHK_CONSIDERAR_VENCIDAS_SALDO_RESUMO", false));
            resumo.setPreviousFinances(despesas.computeTotals(filtroDespesa));
            MeasureTimeUtil.getInstance().end("RESUMO_LOADER_DESPESAS");

            if (widgetIds.contains(26)) {
                // Takes the five latest incomes of the active profile when the count preference is
                // unset.
                resumo.setIncomes(receitas.listarUltimas(ProfileManager.getInstance().getProfileId(), Prefs.getInt("ULTIMAS_RECEITAS", 5)));
            }

            if (widgetIds.contains(18)) {
                resumo.setExpenses(despesas.listForProfile(ProfileManager.getInstance().getProfileId(), Prefs.getInt("ULTIMAS_DESPESAS", 5)));
            }

            // These two options both force the general budget lookups below and adjust the
            // projected balance at the end.
            boolean orcamentoSaldoProjetadoReceitas = Prefs.getBoolean("resumo_orc_receitas_saldo_previsto", false);
            boolean orcamentoSaldoProjetadoDespesas = Prefs.getBoolean("resumo_orc_despesas_saldo_previsto", false);

            MeasureTimeUtil.getInstance().start("RESUMO_LOADER_ORCAMENTOS");

            // One filter serves both general budget lookups; only the date reference changes
            // between them, so showScheduled applies to both.
            FiltroOrcamento filtroOrcamento = new FiltroOrcamento();
            filtroOrcamento.setMonthFilter(null);
            filtroOrcamento.setStartDate(this.filtro.getStartDate());
            filtroOrcamento.setEndDate(this.filtro.getEndDate());

            if (widgetIds.contains(17)) {
                String prefixOpcaoFluxoCaixaOrc = String.format("%s_%s", "PREFIX_OPT_FLIXO_CAIXA_ORC", getContext().getString(R.string.considerar_nao_somadas).trim());
                // The filter flag is the inverse of the preference, whose default is true, so it
                // ends up false when the preference was never saved.
                filtroOrcamento.setShowScheduled(!Prefs.getBoolean(prefixOpcaoFluxoCaixaOrc, true));
            }

            if (orcamentoSaldoProjetadoDespesas || widgetIds.contains(17) || widgetIds.contains(14)) {
                filtroOrcamento.setDateReference(OrcamentoUtilities.getExpenseDateReference());
                resumo.setBudget(orcamentos.findGeneralExpenseBudget(filtroOrcamento));
            }

            if (orcamentoSaldoProjetadoReceitas || widgetIds.contains(15) || widgetIds.contains(17)) {
                filtroOrcamento.setDateReference(OrcamentoUtilities.getIncomeDateReference());
                resumo.setGeneralIncomeBudget(orcamentos.findGeneralIncomeBudget(filtroOrcamento));
            }

            // A new filter keeps the month filter and showScheduled settings above out of the
            // budget lists; budget type and date reference are overwritten between the two lists.
            filtroOrcamento = new FiltroOrcamento();
            filtroOrcamento.setStartDate(this.filtro.getStartDate());
            filtroOrcamento.setEndDate(this.filtro.getEndDate());
            filtroOrcamento.setShowPaid(true);
            filtroOrcamento.setShowActive(true);

            if (widgetIds.contains(1)) {
                filtroOrcamento.setBudgetType(Orcamento.Tipo.DESPESA);
                filtroOrcamento.setDateReference(OrcamentoUtilities.getExpenseDateReference());
                resumo.setBudgets(orcamentos.listByFilter(filtroOrcamento));
            }

            if (widgetIds.contains(2)) {
                filtroOrcamento.setBudgetType(Orcamento.Tipo.RECEITA);
                filtroOrcamento.setDateReference(OrcamentoUtilities.getIncomeDateReference());
                resumo.setPreviousBudgets(orcamentos.listByFilter(filtroOrcamento));
            }

            MeasureTimeUtil.getInstance().end("RESUMO_LOADER_ORCAMENTOS");

            MeasureTimeUtil.getInstance().start("RESUMO_LOADER_RECEITAS");

            FiltroReceita filtroReceita = new FiltroReceita();
            filtroReceita.setStartDate(this.filtro.getStartDate());
            filtroReceita.setEndDate(this.filtro.getEndDate());
            filtroReceita.setShowOverdue(Prefs.getBoolean("CHK_CONSIDERAR_VENCIDAS_SALDO_RESUMO", false));
            resumo.setCurrentFinances(receitas.buscarTotais(filtroReceita));

            // The window starts seven days before today and ignores the filter's range; incomes
            // and expenses read the same two preference keys, so both series use identical
            // options.
            if (widgetIds.contains(27)) {
                LocalDate fromDate = LocalDate.now().minusDays(7);
                resumo.setDailyFinances(TransacaoUtil.buildDailyFinances(fromDate,
                    receitas.listarHistorico(
                        ProfileManager.getInstance().getProfileId(),
                        7,
                        null,
                        fromDate,
                        Prefs.getBoolean(String.format("%s_%s", getContext().getString(R.string.PREFIX_OPT_CARD_RECEITAS_X_DESPESAS), getContext().getString(R.string.apenas_vari_veis_no_gr_fico).trim()), false),
                        Filtro.DataReferencia.EFETIVACAO,
                        true,
                        Prefs.getBoolean(String.format("%s_%s", getContext().getString(R.string.PREFIX_OPT_CARD_RECEITAS_X_DESPESAS), getContext().getString(R.string.considerar_nao_somadas).trim()), true)
                    ),
                        despesas.listHistory(
                            ProfileManager.getInstance().getProfileId(),
                            7,
                            null,
                            fromDate,
                            Prefs.getBoolean(String.format("%s_%s", getContext().getString(R.string.PREFIX_OPT_CARD_RECEITAS_X_DESPESAS), getContext().getString(R.string.apenas_vari_veis_no_gr_fico).trim()), false),
                            Filtro.DataReferencia.EFETIVACAO,
                            true,
                            Prefs.getBoolean(String.format("%s_%s", getContext().getString(R.string.PREFIX_OPT_CARD_RECEITAS_X_DESPESAS), getContext().getString(R.string.considerar_nao_somadas).trim()), true)
                        )));
            }

            if (widgetIds.contains(23)) {
                FiltroSonhos filtroSonhos = new FiltroSonhos();
                // Achieved dreams are included and no date range is applied.
                filtroSonhos.setShowAchieved(true);
                resumo.setDreams(sonhos.listSonhos(filtroSonhos));
            }

            // Runs when widget 28 is on or the overview card's transfer option is set; only the
            // first element of the returned pair is kept.
            if (widgetIds.contains(28) || Prefs.getBoolean(getContext().getString(R.string.PREFIX_OPT_CARD_VISAO_GERAL) + "_" + getContext().getString(R.string.transferencias), false)) {
                FiltroTransferencia filtroTransferencia = new FiltroTransferencia();
                filtroTransferencia.setStartDate(this.filtro.getStartDate());
                filtroTransferencia.setEndDate(this.filtro.getEndDate());
                filtroTransferencia.setShowPaid(true);
                filtroTransferencia.setShowOverdue(Prefs.getBoolean("CHK_CONSIDERAR_VENCIDAS_SALDO_RESUMO", false));
                resumo.setTransfers(transferencias.listWithTotals(filtroTransferencia).first);
            }

            if (resumo.shouldComputeInitialBalance()) {
                // The key is the month before the summary date; it matches the key written at the
                // end when that earlier month was loaded, so viewing one month and then the next
                // reuses the stored figure.
                Date previousMonthDate = resumo.getDate().minusMonths(1).toDate();

                // The initial balance is the final balance of the previous month, cached per month
                double saldoInicial = 0.0;
                if (!SaldoInicialManager.getInstance().getSaldosIniciais().containsKey(previousMonthDate)) {
                    FiltroConta filtroPrevContas = new FiltroConta();
                    filtroPrevContas.setStartDate(resumo.getDate().minusMonths(1).toDate());
                    filtroPrevContas.setEndDate(DateUtils.getLastDayOfMonth(filtroPrevContas.getStartDate()).toDate());

                    // For accounts flagged isSomar, adds opening plus future and scheduled incomes
                    // minus future and scheduled expenses: 1000 + 200 + 50 − 300 − 100 gives 850.
                    for (Conta conta : contas.listarContas(filtroPrevContas)) {
                        if (conta.isSomar()) {
                            saldoInicial += (conta.getSaldo().getSaldoInicial() + conta.getSaldo().getReceitasFuturas() + conta.getSaldo().getReceitasAgendadas() - conta.getSaldo().getDespesasFuturas() - conta.getSaldo().getDespesasAgendadas());
                        }
                    }

                    FiltroDespesa filtroDespesasPassadas = new FiltroDespesa();
                    filtroDespesasPassadas.setStartDate(filtroPrevContas.getStartDate());
                    filtroDespesasPassadas.setEndDate(filtroPrevContas.getEndDate());
                    TotalFinancas totaisDespesasPassadas = despesas.computeTotals(filtroDespesasPassadas);

                    FiltroReceita filtroReceitasPassadas = new FiltroReceita();
                    filtroReceitasPassadas.setStartDate(filtroPrevContas.getStartDate());
                    filtroReceitasPassadas.setEndDate(filtroPrevContas.getEndDate());
                    TotalFinancas totaisReceitasPassadas = receitas.buscarTotais(filtroReceitasPassadas);
                    // Adds the previous month's income total minus its expense total, so 850 with
                    // 500 in and 400 out becomes 950. These filters leave the overdue option at
                    // its default.
                    saldoInicial += (totaisReceitasPassadas.getTotal() - totaisDespesasPassadas.getTotal());

                    // Once stored, later loads reuse the value without querying, even if the
                    // month's data has changed since.
                    SaldoInicialManager.getInstance().getSaldosIniciais().put(previousMonthDate, saldoInicial);
                } else {
                    saldoInicial = SaldoInicialManager.getInstance().getSaldosIniciais().get(previousMonthDate);
                }

                // Replaces the opening balance summed from the accounts above.
                resumo.getBalance().setSaldoInicial(saldoInicial);
            }

            // Starts from the Resumo's projected variation and adjusts it only by positive
            // remaining budget amounts: 1000 with 300 of income budget and 200 of expense budget
            // left gives 1100.
            double saldoPrevisto = resumo.getProjectedVariation();
            boolean useSaldoPrevisto = false;

            if (orcamentoSaldoProjetadoReceitas) {
                if (resumo.getGeneralIncomeBudget() != null && resumo.getGeneralIncomeBudget().getValorRestante() > 0.0) {
                    saldoPrevisto += resumo.getGeneralIncomeBudget().getValorRestante();
                    useSaldoPrevisto = true;
                }
            }

            if (orcamentoSaldoProjetadoDespesas) {
                if (resumo.getBudget() != null && resumo.getBudget().getValorRestante() > 0.0) {
                    saldoPrevisto -= resumo.getBudget().getValorRestante();
                    useSaldoPrevisto = true;
                }
            }
            resumo.setTotalBalance(saldoPrevisto);

            // Only the current month or a later one is stored; the stored value is the
            // budget-adjusted balance when an adjustment happened, else the plain projected
            // variation.
            LocalDate firstDayOfMonth = LocalDate.now().withDayOfMonth(1);
            if (resumo.getDate().isEqual(firstDayOfMonth) || resumo.getDate().isAfter(firstDayOfMonth)) {
                SaldoInicialManager.getInstance().getSaldosIniciais().put(resumo.getDate().toDate(), useSaldoPrevisto ? resumo.getTotalBalance() : resumo.getProjectedVariation());
            }

        } catch (Exception e) {
            // The toast is posted through the app handler because Toast must be shown from a
            // thread with a Looper and this method runs on a background thread.
            FirebaseCrashlytics.getInstance().recordException(e);
            App.getInstance().getHandler().post(() -> Toast.makeText(App.getInstance(), e.getMessage(), Toast.LENGTH_SHORT).show());
        } finally {
            // Closing in finally covers both the normal and the exception path; the dream store is
            // closed through release instead of dispose.
            cartoesCredito.dispose();
            contas.dispose();
            orcamentos.dispose();
            receitas.dispose();
            despesas.dispose();
            sonhos.release();
            transferencias.dispose();
        }

        MeasureTimeUtil.getInstance().end("RESUMO_LOADER");

        // Never null; after an exception it holds only the sections filled before the failure.
        return resumo;
    }
}
