/*
 * Builds and refreshes a summary screen made of cards the user picks. rebuildCards empties the
 * container and sets every card field to null. It then creates one card for each enabled
 * WidgetResumo id, adds prompt cards at the top and a settings shortcut at the bottom, and calls
 * reloadData. reloadData sets reloadPending and starts or restarts loader 1, a ResumoLoader built
 * on createFiltro's date range. onLoadFinished stores the Resumo and pushes it into each card
 * field that is not null, then clears the flag. Row callbacks, broadcasts and profile changes lead
 * back to reloadData or rebuildCards, and the options menu opens tools and dialogs.
 */
package cicero.minhasfinancas.fragment.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.FuncionamentoGeralActivity_;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.activity.configuracao.ConfiguracoesWidgetsResumoActivity_;
import cicero.minhasfinancas.activity.configuracao.ProblemasSaldoActivity;
import cicero.minhasfinancas.activity.despesa.DespesasActivity_;
import cicero.minhasfinancas.activity.menu.LojaRecursosActivity_;
import cicero.minhasfinancas.activity.menu.ResumoChartActivity;
import cicero.minhasfinancas.activity.orcamentos.DetalhesOrcamentoDespesaActivity_;
import cicero.minhasfinancas.activity.orcamentos.DetalhesOrcamentoReceitaActivity_;
import cicero.minhasfinancas.activity.receita.ReceitasActivity_;
import cicero.minhasfinancas.activity.seguranca.DefinirSenhaActivity_;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dialog.resumo.ConfigurarSaldoGraficoDialog;
import cicero.minhasfinancas.dialog.resumo.DetalharSaldoDialog;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.entity.enums.TipoTransacao;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.entity.filtro.FiltroOrcamento;
import cicero.minhasfinancas.entity.system.IndicadorEconomico;
import cicero.minhasfinancas.entity.system.Resumo;
import cicero.minhasfinancas.entity.system.TotalFinancas;
import cicero.minhasfinancas.entity.system.WidgetResumo;
import cicero.minhasfinancas.events.resumo.ShowBalanceEvent;
import cicero.minhasfinancas.fragment.BaseMenuFragment;
import cicero.minhasfinancas.loaders.ResumoLoader;
import cicero.minhasfinancas.manager.AppDirectoryManager;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.manager.firestore.FirestoreManager;
import cicero.minhasfinancas.services.communication.CommunicationService;
import cicero.minhasfinancas.task.TaskCotacoes;
import cicero.minhasfinancas.task.TaskIndicadores;
import cicero.minhasfinancas.util.AppTestes;
import cicero.minhasfinancas.util.FileUtils;
import cicero.minhasfinancas.util.FontUtils;
import cicero.minhasfinancas.util.NetworkUtil;
import cicero.minhasfinancas.util.PlayStoreVersion;
import cicero.minhasfinancas.util.PrefsDefault;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.views.AdMobCardView;
import cicero.minhasfinancas.views.AdMobCardView_;
import cicero.minhasfinancas.views.BalancoCategoriasContaView;
import cicero.minhasfinancas.views.BalancoCategoriasContaView_;
import cicero.minhasfinancas.views.CardCartoesCreditoView;
import cicero.minhasfinancas.views.CardCartoesCreditoView_;
import cicero.minhasfinancas.views.CardChartFinanceView;
import cicero.minhasfinancas.views.CardChartFinanceView_;
import cicero.minhasfinancas.views.CardContasView;
import cicero.minhasfinancas.views.CardContasView_;
import cicero.minhasfinancas.views.CardCotacoesView;
import cicero.minhasfinancas.views.CardCotacoesView_;
import cicero.minhasfinancas.views.CardDiscriminacaoFinancaView;
import cicero.minhasfinancas.views.CardDiscriminacaoFinancaView_;
import cicero.minhasfinancas.views.CardEconomiaMensalView;
import cicero.minhasfinancas.views.CardEconomiaMensalView_;
import cicero.minhasfinancas.views.CardIndicadoresView;
import cicero.minhasfinancas.views.CardIndicadoresView_;
import cicero.minhasfinancas.views.CardVisaoGeralView;
import cicero.minhasfinancas.views.CardVisaoGeralView_;
import cicero.minhasfinancas.views.ChartTwoValuesView;
import cicero.minhasfinancas.views.ChartTwoValuesView_;
import cicero.minhasfinancas.views.DefinirPastaPadraoCardView;
import cicero.minhasfinancas.views.DefinirPastaPadraoCardView_;
import cicero.minhasfinancas.views.DefinirSenhaCardView;
import cicero.minhasfinancas.views.DefinirSenhaCardView_;
import cicero.minhasfinancas.views.DetalhamentoCartoesView;
import cicero.minhasfinancas.views.DetalhamentoCartoesView_;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.EmptyView_;
import cicero.minhasfinancas.views.NewVersionCardView;
import cicero.minhasfinancas.views.NewVersionCardView_;
import cicero.minhasfinancas.views.OrcamentosCardView;
import cicero.minhasfinancas.views.OrcamentosCardView_;
import cicero.minhasfinancas.views.ResumoCategoriasContaView;
import cicero.minhasfinancas.views.ResumoCategoriasContaView_;
import cicero.minhasfinancas.views.SonhosCardView;
import cicero.minhasfinancas.views.SonhosCardView_;
import cicero.minhasfinancas.views.StatisticsExpensesView;
import cicero.minhasfinancas.views.TransacoesAlertCardView;
import cicero.minhasfinancas.views.TransacoesAlertCardView_;
import cicero.minhasfinancas.views.UltimasDespesasView;
import cicero.minhasfinancas.views.UltimasDespesasView_;
import cicero.minhasfinancas.views.UltimasReceitasView;
import cicero.minhasfinancas.views.UltimasReceitasView_;
import cicero.minhasfinancas.views.chart.ChartCashFlowOrcamentosView;
import cicero.minhasfinancas.views.chart.ChartCashFlowOrcamentosView_;
import cicero.minhasfinancas.views.chart.ChartCashFlowView;
import cicero.minhasfinancas.views.chart.ChartCashFlowView_;
import cicero.minhasfinancas.views.chart.ChartFinancasDiariasView;
import cicero.minhasfinancas.views.chart.ChartFinancasDiariasView_;
import cicero.minhasfinancas.views.chart.ChartTopCategoriasView;
import cicero.minhasfinancas.views.chart.ChartTopCategoriasView_;
import cicero.minhasfinancas.views.row.ContaRowView;
import cicero.minhasfinancas.views.row.OrcamentoRowView;
import cicero.minhasfinancas.views.row.OrcamentoRowView_;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;

/**
 * This is the summary screen. It holds a user-configurable list of cards fed from one ResumoLoader
 * result over the period getStartDate() to getEndDate().
 */
@SuppressLint("all")
@EFragment
public class ResumoFragment extends BaseMenuFragment implements OrcamentoRowView.OnOrcamentoCallbacks, ContaRowView.OnContaCallbacks, LoaderManager.LoaderCallbacks<Resumo> {
    /**
     * Each card field stays null unless rebuildCards created that card for an enabled widget.
     * onLoadFinished checks every field for null, so a disabled widget gets no data and costs no
     * work.
     */
    private ChartTopCategoriasView receitasCategoriasChart;
    private CardCartoesCreditoView cartoesCreditoCard;
    private StatisticsExpensesView statisticsExpensesView;
    private DetalhamentoCartoesView detalhamentoCartoesView;
    private CardContasView contasCard;
    private UltimasDespesasView ultimasDespesasView;
    private UltimasReceitasView ultimasReceitasView;
    private ResumoCategoriasContaView categoriasContaView;
    private BalancoCategoriasContaView balancoCategoriasContaView;
    private CardVisaoGeralView visaoGeralCard;
    private CardEconomiaMensalView economiaMensalCard;
    private SonhosCardView sonhosCard;
    private CardIndicadoresView indicadoresCard;
    private CardCotacoesView cotacoesCard;
    private DefinirSenhaCardView definirSenhaCard;
    private DefinirPastaPadraoCardView definirPastaPadraoCard;
    private ChartFinancasDiariasView financasDiariasChart;
    private TransacoesAlertCardView transacoesAlertCard;
    /**
     * Last Resumo delivered to onLoadFinished. It is null before the first load and again after
     * onLoaderReset. The budget-row handlers, the detalhar_saldo menu item and the problema_saldo
     * visibility rule all check it for null.
     */
    private Resumo resumo;
    /**
     * Created on the first tap of action_indicadores, reused on later taps, and released and
     * cleared in onDestroy.
     */
    private TaskIndicadores indicadoresTask;
    /**
     * Created on the first tap of action_cotacoes and reused on every later tap.
     */
    private TaskCotacoes cotacoesTask;
    /**
     * Shared by the quotes and indicators menu actions. Each tap replaces it with a new dialog,
     * and the task callbacks dismiss whichever dialog was stored last.
     */
    private ProgressDialog progressDialog;
    /**
     * Injected by the annotation processor. It is only non-null from initViews on, which is why
     * rebuildCards is first called there.
     */
    @ViewById
    LinearLayout cardsContainer;
    /**
     * The expense and income budget cards use the same view class. onLoadFinished gives each its
     * own title and budget list.
     */
    private OrcamentosCardView orcamentosDespesasCard;
    private OrcamentosCardView orcamentosReceitasCard;
    /**
     * Single-budget rows. The receita row is bound to getPreviousBudget and the despesa row to
     * getBudget, and the open* handlers read the same two values.
     */
    private OrcamentoRowView orcamentoReceitaRow;
    private OrcamentoRowView orcamentoDespesaRow;
    private ChartTwoValuesView chartTwoValues;
    private ChartCashFlowView cashFlowChart;
    private ChartCashFlowOrcamentosView cashFlowOrcamentosChart;
    private CardDiscriminacaoFinancaView discriminacaoDespesasCard;
    private CardDiscriminacaoFinancaView discriminacaoReceitasCard;
    private CardChartFinanceView evolucaoDespesasCard;
    private CardChartFinanceView evolucaoReceitasCard;
    private ChartTopCategoriasView contasCategoriasChart;
    private ChartTopCategoriasView despesasCategoriasChart;

    /**
     * Timestamp used only for the debug logs. onCreateLoader sets it, and onLoadFinished logs the
     * loader time, resets it and then logs the UI binding time.
     */
    private long loadStartTime = 0;
    /**
     * reloadData sets this to true and onLoadFinished sets it back to false at the end of a full
     * pass. A delivery that arrives while it is false is ignored, so a loader redelivering old
     * data does not rebind every card again.
     */
    private boolean reloadPending = false;

    /**
     * Click handler of the income budget row. It does nothing until a Resumo with a previous
     * budget is loaded. Otherwise it opens the budget details, passing the screen's start date
     * along with the budget.
     */
    private void openReceitaOrcamento(View view) {
        if (resumo == null || resumo.getPreviousBudget() == null) {
            return;
        }

        DetalhesOrcamentoReceitaActivity_.intentBuilder(getContext()).withCurrentDate(getStartDate()).withOrcamento(resumo.getPreviousBudget()).start();
    }

    /**
     * Long-click handler of the same row. It returns false when there is no data, so the long
     * press is not consumed. When data exists it opens the incomes list at the Resumo's date and
     * returns true.
     */
    private boolean openReceitaOrcamentoLong(View view) {
        if (resumo == null || resumo.getPreviousBudget() == null) {
            return false;
        }

        UIUtils.dismissKeyboard();
        ReceitasActivity_.createIntent(getContext()).date(resumo.getDate().toDate()).start();

        return true;
    }

    /**
     * Click handler of the expense budget row. It only opens when getBudget is set, and unlike the
     * income row it passes no current date.
     */
    private void openDespesaOrcamento(View view) {
        if (resumo == null || resumo.getBudget() == null) {
            return;
        }

        DetalhesOrcamentoDespesaActivity_.intentBuilder(getContext()).withOrcamento(resumo.getBudget()).start();
    }

    /**
     * Long-click twin for expenses. It hides the keyboard, then opens the expenses list at the
     * Resumo's date.
     */
    private boolean openDespesaOrcamentoLong(View view) {
        if (resumo == null || resumo.getBudget() == null) {
            return false;
        }
        UIUtils.dismissKeyboard();
        DespesasActivity_.intentBuilder(getContext()).date(resumo.getDate().toDate()).start();

        return true;
    }

    /**
     * Bound to the settings shortcut that rebuildCards always appends last.
     */
    private void clickWidgetsButton(@NonNull View card) {
        ConfiguracoesWidgetsResumoActivity_.intentBuilder(getContext()).start();
    }

    /**
     * Request code 4 is matched in onActivityResult to record that a password was defined.
     */
    private void clickAbrirSenha(@NonNull View card) {
        DefinirSenhaActivity_.intentForFragment(this).startForResult(4);
    }

    /**
     * "Later" action of the password prompt. Storing the flag keeps rebuildCards from adding the
     * card again, and removing the view hides it now without a full rebuild.
     */
    private void clickSenha(@NonNull View card) {
        Prefs.putBoolean("tip_definir_senha", true);

        cardsContainer.removeView(definirSenhaCard);
    }

    /**
     * Request code 5 is the folder picker. Devices without a document-tree handler throw when the
     * intent is started; that is caught and shown as a short toast.
     */
    private void clickDefinirPastaPadrao(@NonNull View card) {
        try {
            startActivityForResult(FileUtils.openDocumentTreeIntent(), 5);
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.open_document_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "Later" action of the folder prompt. It mirrors clickSenha, using the definir_pasta_padrao
     * flag.
     */
    private void clickPastaPadrao(@NonNull View card) {
        Prefs.putBoolean("definir_pasta_padrao", true);

        cardsContainer.removeView(definirPastaPadraoCard);
    }

    @NonNull
    @Override
    public Loader<Resumo> onCreateLoader(int id, Bundle args) {
        // Recorded so onLoadFinished can log how long the load took.
        loadStartTime = System.currentTimeMillis();
        Log.d(className, "onCreateLoader");
        
        // The loading state may already be on, since rebuildCards turns it on before calling
        // reloadData. The check avoids animating it a second time.
        if (!isLoadingVisible()) {
            toggleLoadingAnimated(true, true, true);
        }

        // The filter is built at creation time. restartLoader builds a new loader, so a changed
        // date range only reaches the query through a restart.
        return new ResumoLoader(requireActivity(), createFiltro());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for both request codes.
        if (resultCode != Activity.RESULT_OK)
            return;

        // A non-null URI for request code 5 means a folder was chosen. Otherwise request code 4
        // means the password screen finished with RESULT_OK.
        Uri uri = FileUtils.getResultUri(requestCode, resultCode, data, 5);
        if (uri != null) {
            // The default folder and the dismiss flag are both saved, so the prompt stays away
            // after the next rebuild.
            AppDirectoryManager.getInstance().setDefaultDirectory(uri, data);
            Prefs.putBoolean("definir_pasta_padrao", true);

            cardsContainer.removeView(definirPastaPadraoCard);

            Toast.makeText(getContext(), getString(R.string.pasta_padrao_definida_com_sucesso), Toast.LENGTH_SHORT).show();
        }else if (requestCode == 4){
            Prefs.putBoolean("tip_definir_senha", true);

            cardsContainer.removeView(definirSenhaCard);

            // The in-memory preference is updated on the main thread at once. The save to storage
            // runs on a new thread with its own Preferencias helper, which is disposed after the
            // save.
            App.getInstance().getPreferencia().setLoginAtivo(true);
            new Thread(() ->{
                Preferencias preferenciasHelper = new Preferencias();
                preferenciasHelper.savePreferencia(App.getInstance().getPreferencia());
                preferenciasHelper.dispose();
            }).start();
        }
    }

    @Override
    public void onProfileChanged(@NonNull Profile oldProfile, @NonNull Profile newProfile) {
        super.onProfileChanged(oldProfile, newProfile);

        // A profile switch rebuilds everything: the widget list is read again and the loader is
        // restarted for the new profile.
        rebuildCards();
    }

    /**
     * onCreateLoader calls this each time a loader is built, so each query uses the dates in
     * effect at that moment.
     */
    @NonNull
    public Filtro createFiltro() {
        // The filter covers getStartDate() to getEndDate(). setShowActive(false) is applied to every summary query.
        Filtro filtro = new Filtro();
        filtro.setShowActive(false);
        filtro.setStartDate(getStartDate().toDate());
        filtro.setEndDate(getEndDate().toDate());
        return filtro;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Resumo> loader, Resumo resumo) {
        // Logs the time since onCreateLoader, then resets the start time so the closing log
        // measures only the card binding.
        Log.d(className, "onLoadFinished - Time: " + (System.currentTimeMillis() - loadStartTime));
        loadStartTime = System.currentTimeMillis();

        // Results that arrive after the activity is gone, or from any loader other than id 1, are
        // ignored.
        if (!isActivityAlive() || loader.getId() != 1) {
            return;
        }

        // No reloadData is pending when this is a redelivery of earlier data. Skipping it keeps
        // one reload to one binding pass.
        if(resumo == null || !reloadPending){
            return;
        }

        this.resumo = resumo;
        Log.d(className, "Processando dados de UI ...");

        // The host activity also gets the result when it is a ResumoChartActivity.
        if(getContext() instanceof ResumoChartActivity){
            ((ResumoChartActivity) getContext()).atualizarResumo(this.resumo);
        }

        if (visaoGeralCard != null) {
            visaoGeralCard.setResumo(this.resumo);
        }

        if (economiaMensalCard != null) {
            economiaMensalCard.setResumo(this.resumo);
        }

        if (chartTwoValues != null) {
            // false is passed as the first argument together with the period start date.
            chartTwoValues.setData(false, getStartDate(), this.resumo);
        }

        if (cashFlowChart != null) {
            cashFlowChart.updateData(getStartDate(), this.resumo);
        }

        // Without daily finances the chart keeps whatever it showed before.
        if (financasDiariasChart != null && this.resumo.getDailyFinances() != null) {
            this.financasDiariasChart.setFinancasDiarias(this.resumo.getDailyFinances());
        }

        if (cashFlowOrcamentosChart != null) {
            // The menu listener is set again on every load. Its options re-query the budgets
            // through updateOrcamentoCharts without a full reload.
            cashFlowOrcamentosChart.setOnMenuOptionsListener(this::updateOrcamentoCharts);
            cashFlowOrcamentosChart.updateData(getStartDate(), this.resumo.getPreviousBudget(), this.resumo.getBudget());
        }

        if (orcamentoReceitaRow != null) {
            // The receita row is bound to the previous budget and the despesa row to the current
            // one. The trailing 0 is passed as is to both.
            orcamentoReceitaRow.bindOrcamento(this.resumo.getPreviousBudget(), true, 0);
        }

        if (orcamentoDespesaRow != null) {
            orcamentoDespesaRow.bind(this.resumo.getBudget(), 0);
        }

        if (discriminacaoDespesasCard != null) {
            // The total is zeroed before each update so values from the last period do not add up.
            // This card gets getPreviousFinances, while the receitas card below gets
            // getCurrentFinances.
            discriminacaoDespesasCard.zerarTotal();

            TotalFinancas financas = this.resumo.getPreviousFinances();

            discriminacaoDespesasCard.setDate(getStartDate().toDate());
            discriminacaoDespesasCard.atualizar(financas);
        }

        if (discriminacaoReceitasCard != null) {
            discriminacaoReceitasCard.zerarTotal();

            discriminacaoReceitasCard.setDate(getStartDate().toDate());

            TotalFinancas financas = this.resumo.getCurrentFinances();
            discriminacaoReceitasCard.atualizar(financas);
        }

        if (evolucaoDespesasCard != null) {
            // The expense chart loads only when there is a balance and its expense total is above
            // zero. For example, a total of 0 clears the chart instead of drawing an empty series.
            if(this.resumo.getBalance() != null && this.resumo.getBalance().getExpensesTotal() > 0) {
                evolucaoDespesasCard.loadChart(getStartDate());
            }else{
                evolucaoDespesasCard.clearChart();
            }
        }

        if (evolucaoReceitasCard != null) {
            // The same rule applies to incomes, based on getIncomesTotal.
            if(this.resumo.getBalance() != null && this.resumo.getBalance().getIncomesTotal() > 0) {
                evolucaoReceitasCard.loadChart(getStartDate());
            }else{
                evolucaoReceitasCard.clearChart();
            }
        }

        if (contasCard != null) {
            // The accounts card shows only when a balance exists and the account list is not
            // empty; otherwise it collapses with GONE. getAccounts is read here without its own
            // null check.
            if(this.resumo.getBalance() != null && !this.resumo.getAccounts().isEmpty()) {
                contasCard.setVisibility(View.VISIBLE);
                contasCard.setContas(this.resumo.getAccounts(), getStartDate());
            }else{
                contasCard.setVisibility(View.GONE);
            }
        }

        // A null category list leaves the view as it was. An empty one hides it, and a filled one
        // shows and binds it.
        if (categoriasContaView != null && this.resumo.getCategories() != null) {
            if(!this.resumo.getCategories().isEmpty()) {
                categoriasContaView.setVisibility(View.VISIBLE);
                categoriasContaView.setCategoriasConta(this.resumo.getCategories());
            }else{
                categoriasContaView.setVisibility(View.GONE);
            }
        }

        // Same rule as the category view, using the subcategories.
        if (balancoCategoriasContaView != null && this.resumo.getSubcategories() != null) {
            if(!this.resumo.getSubcategories().isEmpty()) {
                balancoCategoriasContaView.setVisibility(View.VISIBLE);
                balancoCategoriasContaView.setCategoriasConta(this.resumo.getSubcategories());
            }else{
                balancoCategoriasContaView.setVisibility(View.GONE);
            }
        }

        if (ultimasReceitasView != null) {
            // Null or empty income lists hide the card, and any income shows and binds it.
            if(this.resumo.getIncomes() != null && !this.resumo.getIncomes().isEmpty()) {
                this.ultimasReceitasView.setVisibility(View.VISIBLE);
                this.ultimasReceitasView.setReceitas(this.resumo.getIncomes());
            }else{
                ultimasReceitasView.setVisibility(View.GONE);
            }
        }

        if (ultimasDespesasView != null) {
            // The latest-expenses card follows the same null/empty rule.
            if(this.resumo.getExpenses() != null && !this.resumo.getExpenses().isEmpty()) {
                this.ultimasDespesasView.setVisibility(View.VISIBLE);
                this.ultimasDespesasView.setDespesas(this.resumo.getExpenses());
            }else{
                ultimasDespesasView.setVisibility(View.GONE);
            }
        }

        // Credit cards are bound with the start date. A null list leaves the card untouched.
        if (cartoesCreditoCard != null && this.resumo.getCreditCards() != null) {
            this.cartoesCreditoCard.setCartoes(this.resumo.getCreditCards(), getStartDate());
        }

        // The three category charts do not read the Resumo. Each loads its own data for the start
        // date and the given transaction type.
        if (despesasCategoriasChart != null) {
            this.despesasCategoriasChart.load(getStartDate(), TipoTransacao.DESPESA);
        }

        if (receitasCategoriasChart != null) {
            receitasCategoriasChart.load(getStartDate(), TipoTransacao.RECEITA);
        }

        if (contasCategoriasChart != null) {
            this.contasCategoriasChart.load(getStartDate(), TipoTransacao.CONTA);
        }

        if (statisticsExpensesView != null) {
            // This view refreshes itself and takes nothing from the Resumo.
            this.statisticsExpensesView.refresh();
        }

        // Card totals are bound only when present, with the start date as reference.
        if (detalhamentoCartoesView != null && this.resumo.getCardTotals() != null) {
            this.detalhamentoCartoesView.bindTotals(this.resumo.getCardTotals(), getStartDate());
        }

        if (orcamentosReceitasCard != null) {
            // The card is made visible first and then hidden again when there are no budgets.
            // removeAllViews drops rows left over from an earlier period.
            orcamentosReceitasCard.setVisibility(View.VISIBLE);
            orcamentosReceitasCard.setTextTitle(R.string.orcamento_receitas);

            if(this.resumo.getPreviousBudgets() != null && !this.resumo.getPreviousBudgets().isEmpty()) {
                orcamentosReceitasCard.setOrcamentos(this.resumo.getPreviousBudgets(), getStartDate());
            }else{
                orcamentosReceitasCard.setVisibility(View.GONE);
                orcamentosReceitasCard.removeAllViews();
            }
        }

        if (orcamentosDespesasCard != null) {
            // The expense budgets card follows the same steps, using getBudgets.
            orcamentosDespesasCard.setTextTitle(R.string.orcamento_despesas);
            this.orcamentosDespesasCard.setVisibility(View.VISIBLE);

            if(this.resumo.getBudgets() != null && !this.resumo.getBudgets().isEmpty()) {
                orcamentosDespesasCard.setOrcamentos(this.resumo.getBudgets(), getStartDate());
            }else{
                orcamentosDespesasCard.setVisibility(View.GONE);
                orcamentosDespesasCard.removeAllViews();
            }
        }

        // This reads the method parameter, which is the same object just stored in this.resumo.
        if (sonhosCard != null && resumo.getDreams() != null) {
            sonhosCard.setSonhos(resumo.getDreams());
        }

        // The indicator and quote cards fetch their own data. The load only triggers them.
        if (indicadoresCard != null) {
            indicadoresCard.startLoading();
        }

        if (cotacoesCard != null) {
            cotacoesCard.loadIndicadores();
        }

        if(transacoesAlertCard != null){
            // Alerts are hidden only when the start date is in a future month and the
            // CHK_TRANSACOES_PENDENTES_FUTURO preference (default true) has been turned off. For
            // example, browsing next month with it off gives merged false; the current month
            // always gives true.
            boolean merged = DateUtils.isFutureMonth(getStartDate()) && !Prefs.getBoolean("CHK_TRANSACOES_PENDENTES_FUTURO", true) ? false : true;

            if(merged) {
                transacoesAlertCard.setSummary(resumo);

                // The card works out its alert list from the summary, and an empty result hides
                // it.
                if(transacoesAlertCard.getAlertList().isEmpty()){
                    transacoesAlertCard.setVisibility(View.GONE);
                }else{
                    transacoesAlertCard.setVisibility(View.VISIBLE);
                }
            }else{
                //Esconder se for future month
                transacoesAlertCard.setVisibility(View.GONE);
            }
        }

        // The loading state ends only after every card is bound. The "TOT" broadcast then tells
        // listeners that processing has finished.
        toggleLoadingAnimated(false, true, true);

        BroadcastManager.getInstance().sendProcessFinished("TOT");

        //Fim do processamento da UI
        Log.d(className, "Fim processamento UI - Time: " + (System.currentTimeMillis() - loadStartTime));
        // The flag is cleared only after a full pass, so a redelivery that arrives earlier would
        // still be processed.
        reloadPending = false;

        if(getActivity() != null) {
            // Rebuilds the options menu so the problema_saldo visibility is computed from the new
            // Resumo.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Called from the cash-flow budget chart's menu. It re-queries the general income and expense
     * budgets for the current range and writes them into resumo. The chart is redrawn only when
     * both are found. Errors go to Crashlytics, and the Orcamentos helper is always disposed in
     * finally.
     */
    private void updateOrcamentoCharts(boolean json) {
        Orcamentos orcamentosHelper = new Orcamentos();
        try {
            FiltroOrcamento filtro = new FiltroOrcamento();
            filtro.setStartDate(getStartDate().toDate());
            filtro.setEndDate(getEndDate().toDate());
            // Incomes and expenses each have their own date-reference preference, both defaulting
            // to "E". One filter is reused, and only its date reference is switched between the
            // two queries.
            filtro.setDateReference(Filtro.DataReferencia.getForId(Prefs.getString("DATA_REFERENCIA_ORC_REC", "E")));

            resumo.setPreviousBudget(orcamentosHelper.findGeneralIncomeBudget(filtro));

            filtro.setDateReference(Filtro.DataReferencia.getForId(Prefs.getString("DATA_REFERENCIA_ORC_DESP", "E")));
            resumo.setBudget(orcamentosHelper.findGeneralExpenseBudget(filtro));

            if (resumo.getPreviousBudget() != null && resumo.getBudget() != null) {
                cashFlowOrcamentosChart.drawChart(getStartDate(), resumo.getPreviousBudget(), resumo.getBudget(), true);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            orcamentosHelper.dispose();
        }
    }

    /**
     * Called after anything that changes the data. With init true and an existing loader,
     * restartLoader builds a fresh ResumoLoader on the current filter. Otherwise initLoader either
     * creates the loader or reuses the existing one and its last result. Setting reloadPending
     * first makes onLoadFinished accept whichever delivery follows.
     */
    public void reloadData(boolean init) {
        if (!isActivityAlive())
            return;

        reloadPending = true;

        if(init && LoaderManager.getInstance(this).getLoader(1) != null) {
            LoaderManager.getInstance(this).restartLoader(1, null, this);
        }else{
            LoaderManager.getInstance(this).initLoader(1, null, this);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        if (!isActivityAlive()) {
            return;
        }

        // The menu is cleared before inflating so repeated invalidateOptionsMenu calls do not
        // duplicate items.
        menu.clear();
        inflater.inflate(R.menu.fragment_resumo, menu);
        // Checked means the balance is shown, so it is the inverse of the stored blur flag.
        menu.findItem(R.id.action_exibir_saldo).setChecked(!Prefs.getBoolean("blur_saldo_resumo", false));
        // The balance display and balance chart options appear only when the host is
        // ResumoChartActivity.
        menu.findItem(R.id.action_exibir_saldo).setVisible(getContext() instanceof ResumoChartActivity);
        menu.findItem(R.id.configurar_grafico_saldo).setVisible(getContext() instanceof ResumoChartActivity);
        menu.findItem(R.id.voice_command).setVisible(false);
        menu.findItem(R.id.action_testes).setVisible(false);
        menu.findItem(R.id.show_addres_db).setVisible(false);
        menu.findItem(R.id.modo_crash).setChecked(PrefsDefault.getBoolean("custom_crash_enabled", false));
        // The balance-problem entry is shown when nothing is loaded yet, when both finance totals
        // are missing, or when either total has installments. With a loaded Resumo whose totals
        // exist but have no installments, it is hidden.
        menu.findItem(R.id.problema_saldo).setVisible(resumo == null || (resumo.getPreviousFinances() == null && resumo.getCurrentFinances() == null) || (resumo.getCurrentFinances() != null && resumo.getCurrentFinances().hasInstallments()) || (resumo.getPreviousFinances() != null && resumo.getPreviousFinances().hasInstallments()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the indicators task created by the menu and drops the reference, so no later
        // callback reuses it.
        if (indicadoresTask != null) {
            indicadoresTask.release();
            indicadoresTask = null;
        }
    }

    @Override
    @SuppressLint("all")
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_como_funciona:
                FuncionamentoGeralActivity_.intentBuilder(this).start();
                return true;
            case R.id.calculadora:
                ((BaseActivity) requireActivity()).startCalculatorHover();
                return true;
            case R.id.problema_saldo:
                startActivity(new Intent(getContext(), ProblemasSaldoActivity.class));
                return true;
            case R.id.voice_command:
                return true;
            case R.id.actiono_start_sync:
                // Queues a sync of all communication threads through the Firestore manager.
                FirestoreManager.getInstance().enqueueSync(CommunicationService.Threads.All);
                return true;
            case R.id.action_executar_rotina:
                AppTestes.iniciarGeracaoSaldo();
                return true;
            case R.id.action_sync_images:
                AppTestes.enviarComprovantes(getContext());
                return true;
            case R.id.action_configurar_widgets:
                ConfiguracoesWidgetsResumoActivity_.intentBuilder(getContext()).start();
                return true;
            case R.id.modo_crash:
                // The checkbox is toggled by hand, and its new state is saved under
                // custom_crash_enabled.
                item.setChecked(!item.isChecked());
                PrefsDefault.putBoolean("custom_crash_enabled", item.isChecked());
                return true;
            case R.id.show_addres_db:
                App.getInstance().onAdsDismissed();
                return true;
            case R.id.configurar_grafico_saldo:
                ConfigurarSaldoGraficoDialog.newInstance().show(getChildFragmentManager(), "configurar_saldo");
                return true;
            case R.id.action_exibir_saldo:
                // The new checked state is stored as the inverse blur flag. ShowBalanceEvent then
                // carries the shown/hidden state to EventBus subscribers.
                item.setChecked(!item.isChecked());
                Prefs.putBoolean("blur_saldo_resumo", !item.isChecked());

                EventBus.getDefault().post(new ShowBalanceEvent(item.isChecked()));
                return true;
            case R.id.detalhar_saldo:
                // Without a loaded Resumo the item is consumed and does nothing.
                if (resumo != null) {
                    DetalharSaldoDialog detalharSaldoDialog = DetalharSaldoDialog.newInstance(resumo);
                    detalharSaldoDialog.show(getChildFragmentManager(), "detalhes_saldo_frag");
                }
                return true;
            case R.id.action_versao_premium_notification:
                NotificationManager.getInstance().showProCongratulations(getContext());
                return true;
            case R.id.action_rotina_orcamentos:
                // Budget checks and notifications run on a new thread, away from the main thread.
                new Thread(() -> recalcOrcamentos()).start();
                return true;
            case R.id.action_cotacoes:
                progressDialog = new ProgressDialog(
                        getContext(),
                        !ThemeApplication.isDarkTheme() ? R.style.AppTheme_AlertDialogTheme_Dark_Progress : R.style.AppTheme_AlertDialogTheme_Progress
                );
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.show();

                // One TaskCotacoes is kept and reused across taps.
                if (cotacoesTask == null) {
                    cotacoesTask = new TaskCotacoes();
                }

                // The first argument is true when no network is available.
                cotacoesTask.load(!NetworkUtil.isNetworkAvailable(), new TaskCotacoes.IndicadoresCallback() {
                    @Override
                    public void onError(Exception ex) {
                        // The error path dismisses the dialog only when one exists, and uses the
                        // application context for the toast.
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        Toast.makeText(App.getInstance(), R.string.indicadores_erro, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(List<IndicadorEconomico> indicadorList) {
                        // If the activity has gone before the quotes arrive, the success path does
                        // nothing.
                        if (!isActivityAlive()) {
                            return;
                        }

                        progressDialog.dismiss();

                        // Builds an HTML message: each entry gives the name, a break, the bold
                        // value and the source in small text. Two breaks separate entries and one
                        // break ends the list. With two quotes, for example, the text ends name2,
                        // value2, source2 followed by a single break.
                        StringBuilder sb = new StringBuilder();
                        sb.append("<br></br>");

                        for (int i = 0; i < indicadorList.size(); i++) {
                            IndicadorEconomico indicador = indicadorList.get(i);

                            sb.append(indicador.getName())
                                    .append("<br></br>")
                                    .append("<b>")
                                    .append(indicador.getValue()).append("</b> ")
                                    .append("<small><font color=\"#")
                                    .append(indicador.getSource().startsWith("+") ? "14A05D" : "DD4E3E")
                                    .append("\">").append(indicador.getSource())
                                    .append("</font></small>");

                            if ((i + 1) < indicadorList.size()) {
                                sb.append("<br></br>")
                                        .append("<br></br>");
                            } else {
                                sb.append("<br></br>");
                            }
                        }

                        // The dialog is skipped when the fragment no longer has a context.
                        if (getContext() != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(R.string.cotacoes);
                            builder.setMessage(Html.fromHtml(sb.toString()));
                            builder.setPositiveButton(R.string.ok, null);
                            builder.show();
                        }
                    }
                });
                return true;
            case R.id.action_indicadores:
                progressDialog = new ProgressDialog(
                        getContext(),
                        !ThemeApplication.isDarkTheme() ? R.style.AppTheme_AlertDialogTheme_Dark_Progress : R.style.AppTheme_AlertDialogTheme_Progress
                );
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.show();

                if (indicadoresTask == null) {
                    // Created once with argument 0, reused on later taps, and released in
                    // onDestroy.
                    indicadoresTask = new TaskIndicadores(0);
                }

                // Takes the same offline flag as the quotes task, true when there is no network.
                indicadoresTask.load(!NetworkUtil.isNetworkAvailable(), new TaskIndicadores.IndicadoresCallback() {
                    @Override
                    public void onError(Exception ex) {
                        progressDialog.dismiss();

                        Toast.makeText(getContext(), R.string.indicadores_erro, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(List<IndicadorEconomico> indicadorList) {
                        progressDialog.dismiss();

                        StringBuilder sb = new StringBuilder();
                        sb.append("<br></br>");

                        for (int i = 0; i < indicadorList.size(); i++) {
                            IndicadorEconomico indicador = indicadorList.get(i);

                            // Same layout as the quotes dialog, except the source is shown
                            // uncoloured in parentheses.
                            sb.append(indicador.getName())
                                    .append("<br></br>")
                                    .append("<b>")
                                    .append(indicador.getValue()).append("</b> ")
                                    .append("<small>")
                                    .append("(").append(indicador.getSource()).append(")")
                                    .append("</small>");

                            if ((i + 1) < indicadorList.size()) {
                                sb.append("<br></br>")
                                        .append("<br></br>");
                            } else {
                                sb.append("<br></br>");
                            }
                        }

                        // requireActivity throws if the fragment has been detached by the time
                        // this callback runs.
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                        builder.setTitle(R.string.indicadores);
                        builder.setMessage(Html.fromHtml(sb.toString()));
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    }
                });
                return true;
            case R.id.action_loja:
                LojaRecursosActivity_.intentBuilder(this).start();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public LocalDate currentDate() {
        // Row callbacks take the screen's start date as their current date.
        return getStartDate();
    }

    @Override
    public FragmentManager getFragmentManager(String tagMenu) {
        // The tag is ignored; every caller gets the child fragment manager.
        return getChildFragmentManager();
    }

    @Override
    public void onBudgetChanged() {
        // Budget edits made from a row restart the loader so every card shows the new values.
        reloadData(true);
    }

    @Override
    public void onContaUpdated() {
        reloadData(true);
    }

    @Override
    public LocalDate getReferenceDate() {
        // Same start date as currentDate.
        return getStartDate();
    }

    @Override
    public void onBudgetListChanged() {
        reloadData(true);
    }

    @Override
    public void onListRefreshed() {
        reloadData(true);
    }

    @NonNull
    @Override
    protected IntentFilter createIntentFilter() {
        // These two actions are what onRangeChanged can see besides date-range changes. The
        // configuration action leads to a rebuild and the others lead to a reload.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_TELA_RESUMO_CONFIGURATION_CHANGE");
        intentFilter.addAction("BROADCAST_SONHO_CHANGES");
        return intentFilter;
    }

    @Override
    protected void onRangeChanged(Filtro.TypeSearch typeSearch, LocalDate dateStart, LocalDate dateEnd, Intent intent) {
        // The superclass runs first and updates the range, so getStartDate and getEndDate already
        // hold the new dates when reloadData builds the filter.
        super.onRangeChanged(typeSearch, dateStart, dateEnd, intent);

        // A widget configuration change needs new cards; any other intent, including the dreams
        // action, only needs new data.
        if (intent.getAction() != null && intent.getAction().equals("BROADCAST_TELA_RESUMO_CONFIGURATION_CHANGE")) {
            rebuildCards();
        } else {
            reloadData(true);
        }
    }

    @AfterViews
    protected void initViews() {
        // Sets the tag used by the log calls, then builds the cards once the injected container
        // exists.
        className = "ResumoFragment";

        rebuildCards();
    }

    @UiThread
    void rebuildCards() {
        // Turns the loading state on for the whole rebuild. onLoadFinished turns it off.
        toggleLoadingAnimated(true, true, false);

        cardsContainer.removeAllViews();

        // Every card field is set to null so onLoadFinished does not bind data into views that
        // were just removed. Only the cards created below get new references.
        orcamentosDespesasCard = null;
        orcamentosReceitasCard = null;
        chartTwoValues = null;
        cashFlowChart = null;
        cashFlowOrcamentosChart = null;
        discriminacaoDespesasCard = null;
        discriminacaoReceitasCard = null;
        evolucaoDespesasCard = null;
        evolucaoReceitasCard = null;
        contasCategoriasChart = null;
        despesasCategoriasChart = null;
        receitasCategoriasChart = null;
        cartoesCreditoCard = null;
        statisticsExpensesView = null;
        detalhamentoCartoesView = null;
        contasCard = null;
        orcamentoReceitaRow = null;
        orcamentoDespesaRow = null;
        ultimasDespesasView = null;
        ultimasReceitasView = null;
        categoriasContaView = null;
        balancoCategoriasContaView = null;
        visaoGeralCard = null;
        economiaMensalCard = null;
        sonhosCard = null;
        indicadoresCard = null;
        cotacoesCard = null;
        definirSenhaCard = null;
        definirPastaPadraoCard = null;
        transacoesAlertCard = null;
        financasDiariasChart = null;

        // Cards are added in the order loadWidgets returns them, and disabled ones are skipped.
        // Each id maps to one card type, and an id with no case adds nothing.
        for (WidgetResumo widgetResumo : WidgetResumo.loadWidgets()) {
            if(!widgetResumo.isEnabled()) continue;

            switch (widgetResumo.getId()) {
                case 0:
                    chartTwoValues = ChartTwoValuesView_.build(getContext());
                    cardsContainer.addView(chartTwoValues);
                    break;
                case 1:
                    orcamentosDespesasCard = OrcamentosCardView_.create(getContext());
                    cardsContainer.addView(orcamentosDespesasCard);
                    break;
                case 2:
                    orcamentosReceitasCard = OrcamentosCardView_.create(getContext());
                    cardsContainer.addView(orcamentosReceitasCard);
                    break;
                case 3:
                    discriminacaoDespesasCard = CardDiscriminacaoFinancaView_.build(getContext());
                    // One view class serves both breakdowns. setDespesas(true) makes this one the
                    // expense breakdown and case 4 sets false for incomes.
                    discriminacaoDespesasCard.setDespesas(true);

                    cardsContainer.addView(discriminacaoDespesasCard);
                    break;
                case 4:
                    discriminacaoReceitasCard = CardDiscriminacaoFinancaView_.build(getContext());
                    discriminacaoReceitasCard.setDespesas(false);

                    cardsContainer.addView(discriminacaoReceitasCard);
                    break;
                case 5:
                    evolucaoDespesasCard = CardChartFinanceView_.create(getContext());
                    // Both evolution cards use chart type 0. Finance type 1 marks expenses here
                    // and type 0 marks incomes in case 6.
                    evolucaoDespesasCard.setTypeChart(0);
                    evolucaoDespesasCard.setTypeFinance(1);
                    evolucaoDespesasCard.setTitleChart(getString(R.string.evolucao_despesas));

                    cardsContainer.addView(evolucaoDespesasCard);
                    break;
                case 6:
                    evolucaoReceitasCard = CardChartFinanceView_.create(getContext());
                    evolucaoReceitasCard.setTypeChart(0);
                    evolucaoReceitasCard.setTypeFinance(0);
                    evolucaoReceitasCard.setTitleChart(getString(R.string.evolucao_receitas));

                    cardsContainer.addView(evolucaoReceitasCard);
                    break;
                case 7:
                    despesasCategoriasChart = ChartTopCategoriasView_.create(getContext());
                    despesasCategoriasChart.setTextTitleChart(R.string.despesas_por_categoria);

                    cardsContainer.addView(despesasCategoriasChart);
                    break;
                case 8:
                    receitasCategoriasChart = ChartTopCategoriasView_.create(getContext());
                    receitasCategoriasChart.setTextTitleChart(R.string.receitas_por_categoria);

                    cardsContainer.addView(receitasCategoriasChart);
                    break;
                case 9:
                    contasCategoriasChart = ChartTopCategoriasView_.create(getContext());
                    contasCategoriasChart.setTextTitleChart(R.string.contas_por_categoria);

                    cardsContainer.addView(contasCategoriasChart);
                    break;
                case 10:
                    contasCard = CardContasView_.create(getContext());
                    cardsContainer.addView(contasCard);
                    break;
                case 11:
                    cartoesCreditoCard = CardCartoesCreditoView_.create(getContext());
                    cardsContainer.addView(cartoesCreditoCard);
                    break;
                case 12:
                    // Built directly instead of through a generated factory. The two keys name the
                    // preferences that decide whether fixed and installment expenses are left out.
                    statisticsExpensesView = new StatisticsExpensesView(getContext());
                    statisticsExpensesView.setKeyPreferenceNaoListarFixos("RESUME_ESTATS_FIXOS");
                    statisticsExpensesView.setKeyPreferenceNaoListarParcelados("RESUME_ESTATS_PARC");
                    cardsContainer.addView(statisticsExpensesView);
                    break;
                case 13:
                    detalhamentoCartoesView = DetalhamentoCartoesView_.create(getContext());
                    cardsContainer.addView(detalhamentoCartoesView);
                    break;
                case 14:
                    orcamentoDespesaRow = OrcamentoRowView_.buildOrcamentoRow(getContext(), this);
                    // Both budget rows are put in summary mode. Their clicks and long clicks go to
                    // the open* handlers, which check resumo for null.
                    orcamentoDespesaRow.setResumo(true);

                    orcamentoDespesaRow.setOnClickListener(v ->openDespesaOrcamento(v));
                    orcamentoDespesaRow.setOnLongClickListener(v -> openDespesaOrcamentoLong(v));

                    cardsContainer.addView(orcamentoDespesaRow);
                    break;
                case 15:
                    orcamentoReceitaRow = OrcamentoRowView_.buildOrcamentoRow(getContext(), this);
                    orcamentoReceitaRow.setResumo(true);

                    orcamentoReceitaRow.setOnClickListener(v ->openReceitaOrcamento(v));
                    orcamentoReceitaRow.setOnLongClickListener(v -> openReceitaOrcamentoLong(v));
                    
                    cardsContainer.addView(orcamentoReceitaRow);
                    break;
                case 16:
                    cashFlowChart = ChartCashFlowView_.createView(getContext());
                    cardsContainer.addView(cashFlowChart);
                    break;
                case 17:
                    cashFlowOrcamentosChart = ChartCashFlowOrcamentosView_.createView(getContext());
                    cardsContainer.addView(cashFlowOrcamentosChart);
                    break;
                case 18:
                    ultimasDespesasView = UltimasDespesasView_.create(getContext());
                    cardsContainer.addView(ultimasDespesasView);
                    break;
                case 19:
                    categoriasContaView = ResumoCategoriasContaView_.create(getContext());
                    cardsContainer.addView(categoriasContaView);
                    break;
                case 20:
                    balancoCategoriasContaView = BalancoCategoriasContaView_.build(getContext());
                    cardsContainer.addView(balancoCategoriasContaView);
                    break;
                case 21:
                    visaoGeralCard = CardVisaoGeralView_.create(getContext());
                    cardsContainer.addView(visaoGeralCard);
                    break;
                case 22:
                    economiaMensalCard = CardEconomiaMensalView_.build(getContext());
                    cardsContainer.addView(economiaMensalCard);
                    break;
                case 23:
                    sonhosCard = SonhosCardView_.create(getContext());
                    cardsContainer.addView(sonhosCard);
                    break;
                case 24:
                    indicadoresCard = CardIndicadoresView_.create(getContext());
                    cardsContainer.addView(indicadoresCard);
                    break;
                case 25:
                    cotacoesCard = CardCotacoesView_.build(getContext());
                    cardsContainer.addView(cotacoesCard);
                    break;
                case 26:
                    ultimasReceitasView = UltimasReceitasView_.create(getContext());
                    cardsContainer.addView(ultimasReceitasView);
                    break;
                case 27:
                    financasDiariasChart = ChartFinancasDiariasView_.build(getContext());
                    cardsContainer.addView(financasDiariasChart);
                    break;
                case 28:
                    transacoesAlertCard = TransacoesAlertCardView_.create(getContext());
                    cardsContainer.addView(transacoesAlertCard);
                    break;
            }
        }

        // If the fragment detached during the loop, it stops here. The widget cards stay in place,
        // but no prompts are added and no reload starts.
        if(!isActivityAlive() || getContext() == null){
            return;
        }

        // Prompt cards are inserted at the top in the order folder, new version, password, and
        // each one moves the next insert point down. The folder prompt needs no folder permission
        // and the password prompt needs it, so they never appear together. For example, an update
        // plus a missing password gives the update at index 0 and the password prompt at index 1.
        int indice = 0;
        // The folder prompt is shown while no folder permission exists and the user has not
        // dismissed it.
        if(!AppDirectoryManager.getInstance().hasPermission() && !Prefs.getBoolean("definir_pasta_padrao", false)) {
            //definir pasta padrão
            definirPastaPadraoCard = DefinirPastaPadraoCardView_.create(getContext());
            definirPastaPadraoCard.setDefinirClickListener(this::clickDefinirPastaPadrao);
            definirPastaPadraoCard.setDepoisClickListener(this::clickPastaPadrao);
            cardsContainer.addView(definirPastaPadraoCard, indice);
            indice++;
        }

        if(PlayStoreVersion.getInstance().isUpdateAvailable()){
            NewVersionCardView newVersionCard = NewVersionCardView_.create(getContext());
            cardsContainer.addView(newVersionCard, indice);
            indice++;
        }

        // The password prompt needs folder permission, loaded preferences, an empty password and
        // no earlier dismissal.
        if(AppDirectoryManager.getInstance().hasPermission() && App.getInstance().getPreferencia() != null && TextUtils.isEmpty(App.getInstance().getPreferencia().getSenha()) && !Prefs.getBoolean("tip_definir_senha", false)){
            definirSenhaCard = DefinirSenhaCardView_.create(getContext());
            definirSenhaCard.setDepoisClickListener(this::clickSenha);
            definirSenhaCard.setDefinirClickListener(this::clickAbrirSenha);
            cardsContainer.addView(definirSenhaCard, indice);
        }

        // The ad card goes after every widget card.
        if(App.getInstance().shouldShowAds()){
            AdMobCardView adMobCardView = AdMobCardView_.build(getContext());
            cardsContainer.addView(adMobCardView);
        }

        // The settings shortcut is always added last, with a bottom padding four times the top
        // padding. Tapping it opens the widget configuration.
        EmptyView emptyView = EmptyView_.build(getContext());
        ViewCompat.setBackground(emptyView, UIUtils.getThemeDrawable(getContext(), R.attr.selectableItemBackgroundBorderless));
        emptyView.setImage(R.drawable.round_settings_black_36);
        int space = (int) getResources().getDimension(R.dimen.android_space_large);
        emptyView.setPadding(emptyView.getPaddingLeft(), space, emptyView.getPaddingRight(), space * 4);
        emptyView.setText(getString(R.string.widgets_tela_resumo));

        int color = ThemeApplication.getThemeColor(getContext(), R.attr.imageButtonColor);
        emptyView.getImageViewIcon().setColorFilter(color);
        emptyView.getTextViewIonMessage().setTextColor(color);
        emptyView.getTextViewIonMessage().setTypeface(FontUtils.getMediumFont(requireActivity()));
        emptyView.setOnClickListener(this::clickWidgetsButton);
        cardsContainer.addView(emptyView);

        // The new card set starts with no data, so the loader is restarted to bind a fresh Resumo.
        reloadData(true);
    }

    /**
     * Runs on the thread started by the action_rotina_orcamentos menu item. Any exception is sent
     * to Crashlytics, and the helper is always disposed.
     */
    private void recalcOrcamentos(){
        Orcamentos orcamentosHelper = new Orcamentos();
        try {
            orcamentosHelper.checkAndNotifyOverBudgets(getContext());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            orcamentosHelper.dispose();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Resumo> loader) {
        // After a reset no result is held, so the handlers and menu checks treat the data as not
        // loaded until the next onLoadFinished.
        this.resumo = null;
    }
}
