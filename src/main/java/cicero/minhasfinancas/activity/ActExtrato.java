/*
 * Shows a month-by-month statement for either one income item (Ganho) or one card category
 * (Categoria), chosen by which extra the launching intent carries, and can export it as a
 * spreadsheet. onCreate reads the item and start month and fills the header, while
 * onCreateOptionsMenu restores three checkable options from Preferencias and starts the first
 * load. LoadData fetches the entries and may reload the item off the main thread, then builds an
 * ExtratoAdapter whose constructor regroups the entries into date sections with totals and a
 * running balance. onClick moves the shown month and reloads. GerarPlanilha walks the adapter's
 * rows to write a workbook with JExcelAPI, then opens the file and may hand it to
 * SendFileToDriveAsyncTask.
 */
package cicero.minhasfinancas.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Categorias;
import cicero.minhasfinancas.dal.Extratos;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.drive.SendFileToDriveAsyncTask;
import cicero.minhasfinancas.entity.Categoria;
import cicero.minhasfinancas.entity.Extrato;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.MFToast;
import cicero.minhasfinancas.views.PinnedSectionListView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Acts as its own click listener for the month label and the two arrow buttons. The active mode
 * and item id live in static fields that LoadData, the adapter and the export task all read.
 */
public class ActExtrato extends ActBase implements View.OnClickListener {

    /**
     * Values stored in EXTRATO_ATUAL to select the income statement or the card statement.
     * LoadData, the adapter and the navigation check branch on them.
     */
    public static final int EXTRATO_PARA_GANHO  = 1;
    public static final int EXTRATO_PARA_CARTAO = 2;

    /**
     * Static, so the mode and the item id are shared by every instance of this activity. onCreate
     * sets both before the menu callback starts the first load.
     */
    private static int EXTRATO_ATUAL   = 0;
    /**
     * Id of the loaded ganho or categoria, passed to the list and reload queries in LoadData.
     */
    private static long idItem;

    /**
     * Month abbreviation and year in the default locale. Used for the month label and, in income
     * mode, for the reference text.
     */
    private SimpleDateFormat formatMonth = new SimpleDateFormat("MMM/yyyy");

    private Ganho             ganho;
    private Categoria         categoria;
    private PinnedSectionListView listView;
    private View              viewContent;
    private View              progressBar;
    /**
     * Month received from the intent. A tap on the month label resets data back to it.
     */
    private LocalDate         dataInicial;
    /**
     * Month currently shown. It is moved by the arrows and passed to every query and reload.
     */
    private LocalDate         data;
    private TextView          txtMonth;
    private View              btnBackMonth;
    private View              btnNextMonth;
    private TextView          textViewItemBalance;
    private TextView          textViewReferencia;
    private TextView          textViewValor;
    /**
     * Running balance, rebuilt by each ExtratoAdapter constructor. It starts at the income value
     * or at the card limit and changes entry by entry.
     */
    private double            saldoItem;
    private ExtratoAdapter    simpleAdapter;
    private String            textDescItem;
    private String            textDescValue;
    private String            textDescReference;
    private String            textItem;
    private String            textReference;
    private String            textValue;
    /**
     * Sum of all debit entries in the current load. It is reset in the adapter constructor and
     * shown as the invoice row in card mode.
     */
    private double            totalGasto = 0;
    /**
     * These three menu items stay null until onCreateOptionsMenu runs. loadDados and the adapter
     * constructor dereference them, so loading must start after the menu exists.
     */
    private MenuItem          actionExibirTotalCredito;
    private MenuItem          actionExibirTotalDebito;
    private MenuItem          actionOrdemAlfabetica;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_extrato);
        elevationActionBar(0f);

        linearLayoutFrameAds = (LinearLayout) findViewById(R.id.linearADS);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (PinnedSectionListView) findViewById(R.id.listView);
        viewContent = findViewById(R.id.viewContent);
        progressBar = findViewById(R.id.progressBar);
        TextView textViewItem = (TextView) findViewById(R.id.textViewItem);
        textViewReferencia = (TextView) findViewById(R.id.textViewReferencia);
        textViewValor = (TextView) findViewById(R.id.textViewValue);
        textViewItemBalance = (TextView) findViewById(R.id.textViewItemBalance);
        btnBackMonth = findViewById(R.id.btnBackMonth);
        btnNextMonth = findViewById(R.id.btnNextMonth);
        txtMonth = (TextView) findViewById(R.id.txtMonth);

        // The extras must be present. A ganho extra takes priority over categoria, and with
        // neither the activity finishes before any view is wired.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("ganho")) {
            ganho = (Ganho) bundle.get("ganho");
        } else {
            if (bundle.containsKey("categoria")) {
                categoria = (Categoria) bundle.get("categoria");
            } else {
                finish();
                return;
            }
        }

        // The data extra is read as a Date, and both the shown month and the reset month start
        // from it.
        Date date = (Date) bundle.get("data");
        data = new LocalDate(date);
        dataInicial = new LocalDate(date);
        if (data == null) {
            data = new LocalDate(LocalDate.now().getYear(), LocalDate.now().getMonthOfYear(), 1);
        }

        // The month label is shown uppercased and underlined, and is rebuilt the same way in
        // onClick.
        String textMonth = formatMonth.format(data.toDate());
        txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));

        // Income mode: records the mode and id, fills the header from the ganho, and keeps the
        // layout's own captions.
        if (ganho != null) {
            EXTRATO_ATUAL = EXTRATO_PARA_GANHO;
            idItem = ganho.getId();

            // For an income that is not monthly, the month bar is hidden, so only the starting
            // month can be shown.
            if (!ganho.isMensal()) {
                findViewById(R.id.linearBarraMes).setVisibility(View.GONE);
            }

            textDescItem = getString(R.string.ganho);
            textDescValue = getString(R.string.valor);
            textDescReference = getString(R.string.referencia);

            textItem = ganho.getDescricao(true);
            textValue = App.formatNumberCurrency(ganho.getValor());
            // In income mode the reference text is just the shown month.
            textReference = new SimpleDateFormat("MMM/yyyy").format(data.toDate()).toUpperCase();

            textViewItem.setText(textItem);
            textViewValor.setText(textValue);
            textViewReferencia.setText(textReference);

            // Only the colour of the balance text is set here. Its text is filled in by
            // LoadData.onPostExecute once the item is reloaded.
            App.setTextColorByValue(textViewItemBalance, ganho.getSaldo());
        } else {
            // Card mode: records the mode and id, and relabels the four header captions for a
            // card.
            EXTRATO_ATUAL = EXTRATO_PARA_CARTAO;
            idItem = categoria.getId();

            textDescItem = getString(R.string.cartao);
            textDescValue = getString(R.string.limite);
            textDescReference = getString(R.string.fatura);

            textItem = categoria.getNome();
            textValue = App.formatNumberCurrency(categoria.getLimite());
            // The reference is the invoice due date that categoria computes for the shown month,
            // shown as day/month/year.
            textReference = new SimpleDateFormat("dd/MMM/yyyy").format(categoria.getDataVencimentoFatura(data)).toUpperCase();

            textViewItemBalance.setText(App.formatNumberCurrency(categoria.getSaldo()));
            textViewItem.setText(textItem);
            textViewValor.setText(textValue);
            textViewReferencia.setText(textReference);

            ((TextView) findViewById(R.id.textViewDescItem)).setText(textDescItem);
            ((TextView) findViewById(R.id.textViewDescValue)).setText(textDescValue);
            ((TextView) findViewById(R.id.textViewDescReferencia)).setText(textDescReference);
            ((TextView) findViewById(R.id.textViewDescBalance)).setText(R.string.limite_disponivel);
        }

        // Listeners
        txtMonth.setOnClickListener(this);
        btnBackMonth.setOnClickListener(this);
        btnNextMonth.setOnClickListener(this);

        // Sets the initial arrow visibility. The check only does anything in income mode.
        determineVisibleButtonDateNav();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Restores the saved option states, then triggers the first load.
        getMenuInflater().inflate(R.menu.extrato, menu);
        actionExibirTotalCredito = menu.findItem(R.id.action_exibir_total_credito);
        actionExibirTotalDebito = menu.findItem(R.id.action_exibir_total_debito);
        actionOrdemAlfabetica = menu.findItem(R.id.action_ordem_alfabetica);

        // The credit-total option applies only to incomes. In card mode it is hidden and its
        // checked state is not restored.
        if (ganho != null) {
            actionExibirTotalCredito.setChecked(Preferencias.getBooleanPreference("EXIBIR_TOTAIS_CREDITO", false));
        } else {
            actionExibirTotalCredito.setVisible(false);
        }
        actionExibirTotalDebito.setChecked(Preferencias.getBooleanPreference("EXIBIR_TOTAIS_DEBITO", false));
        actionOrdemAlfabetica.setChecked(Preferencias.getBooleanPreference("ORDEM_ALFA_EXTRATO", false));

        // The first load starts here rather than in onCreate, because loadDados reads
        // actionOrdemAlfabetica and the adapter reads the other two items.
        loadDados(false);

        return true;
    }

    /**
     * Each call starts a new LoadData and captures the sort flag at that moment. reload=true asks
     * the task to reload the item for the shown month. false reuses it, except for the null checks
     * inside the task.
     */
    private void loadDados(boolean reload) {
        new LoadData(reload, actionOrdemAlfabetica.isChecked()).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retorno = true;
                break;
            case R.id.gerar_planilha:
                // For an income, export needs App.isHavePackageResources. Without it a dialog is
                // shown and the item goes to the superclass. Card statements skip this check.
                if (ganho != null && !App.isHavePackageResources()) {
                    MFDialog mfDialog = new MFDialog(this);
                    mfDialog.setIdIcon(R.drawable.ic_package_download);
                    mfDialog.setTextTitle(R.string.billing_title);
                    mfDialog.setTextMessage(R.string.nao_possui_recurso);
                    mfDialog.setTextButton1(R.string.ok);
                    mfDialog.show();
                    retorno = super.onOptionsItemSelected(item);
                } else {
                    // Export is skipped while no adapter has been built yet, for example before
                    // the first load finishes.
                    if (simpleAdapter != null) {
                        new GerarPlanilha().execute();
                    }
                    retorno = true;
                }

                break;
            case R.id.calculadora:
                // Returns directly, so the shared return at the end is bypassed.
                CalculatorActivity.start(this, -1, 0L);
                return true;
            case R.id.action_ordem_alfabetica:
                // Each toggle flips its check, saves it under its preference key and reloads
                // without reloading the item, since only sorting or summary rows change.
                actionOrdemAlfabetica.setChecked(!actionOrdemAlfabetica.isChecked());
                Preferencias.setBooleanPreference("ORDEM_ALFA_EXTRATO", actionOrdemAlfabetica.isChecked());
                loadDados(false);
                retorno = true;
                break;
            case R.id.action_exibir_total_credito:
                actionExibirTotalCredito.setChecked(!actionExibirTotalCredito.isChecked());
                Preferencias.setBooleanPreference("EXIBIR_TOTAIS_CREDITO", actionExibirTotalCredito.isChecked());
                loadDados(false);
                retorno = true;
                break;
            case R.id.action_exibir_total_debito:
                actionExibirTotalDebito.setChecked(!actionExibirTotalDebito.isChecked());
                Preferencias.setBooleanPreference("EXIBIR_TOTAIS_DEBITO", actionExibirTotalDebito.isChecked());
                loadDados(false);
                retorno = true;
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
    }

    @Override
    public void onClick(View v) {
        // Label tap restores the starting month, and the back arrow subtracts one month. Anything
        // else is treated as the next arrow, which holds because only these three views get this
        // listener.
        if (v == txtMonth) {
            data = new LocalDate(dataInicial);
            YoYo.with(Techniques.FadeIn).playOn(txtMonth);
        } else if (v == btnBackMonth) {
            data = data.minusMonths(1);
        } else { // MoveNextMonth
            data = data.plusMonths(1);
        }

        String textMonth = formatMonth.format(data.toDate());
        // For cards the invoice due date is recomputed for the new month. Otherwise the reference
        // is the month text.
        if (EXTRATO_ATUAL == EXTRATO_PARA_CARTAO && categoria != null) {
            textReference = new SimpleDateFormat("dd/MMM/yyyy").format(categoria.getDataVencimentoFatura(data)).toUpperCase();
        } else {
            textReference = textMonth;
        }
        determineVisibleButtonDateNav();
        textViewReferencia.setText(textReference);
        txtMonth.setText(App.getUnderlineText(textMonth.toUpperCase()));
        YoYo.with(Techniques.FadeIn).playOn(txtMonth);
        // reload=true so LoadData reloads the item with the new month.
        loadDados(true);
    }

    /**
     * Shows or hides the arrows and posts a notice at each bound, only in income mode with a
     * loaded ganho. In card mode the arrows are not changed.
     */
    private void determineVisibleButtonDateNav() {
        if (EXTRATO_ATUAL == EXTRATO_PARA_GANHO && ganho != null) {
            LocalDate previousMonth = data.minusMonths(1);

            // The next arrow is hidden when ganho.isExcluidoParaFrente reports true for the shown
            // month.
            boolean ganho_excluido_prox_mes = ganho.isExcluidoParaFrente(data.toDate());
            btnNextMonth.setVisibility((ganho_excluido_prox_mes) ? View.INVISIBLE : View.VISIBLE);

            LocalDate dataOriginal = new LocalDate(ganho.getDataOriginal());
            // Back is allowed when the previous month is not before the original month; the year
            // and month are checked together, as one date.
            boolean ganho_inexistente_para_tras = !((previousMonth.getYear() > dataOriginal.getYear())
                    || (previousMonth.getYear() == dataOriginal.getYear()
                        && previousMonth.getMonthOfYear() >= dataOriginal.getMonthOfYear()));

            // Example: original month 5 of a year Y, shown month 6 of Y. The previous month, 5 of
            // Y, is not earlier than the original, so back stays visible. At shown month 5 the
            // previous month is 4, so back is hidden.
            btnBackMonth.setVisibility((ganho_inexistente_para_tras) ? View.INVISIBLE : View.VISIBLE);

            // The notices are posted on every check, including the first one from onCreate.
            if (ganho_excluido_prox_mes) {
                App.showAppMsg(this, getString(R.string.ganho_excluido_proximo_mes), Style.INFO);
            }

            if (ganho_inexistente_para_tras) {
                App.showAppMsg(this, getString(R.string.ganho_inexistente_para_traz), Style.INFO);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Closes the app-wide progress dialog that GerarPlanilha.onPostExecute opens before
        // launching a viewer for the exported file.
        App.ProgressDialogDimiss();
    } // onResume

    // LoadData
    private class LoadData extends AsyncTask<Void, Void, List<Extrato>> {

        /**
         * Both flags are fixed when the task is created, so later menu changes affect only later
         * loads.
         */
        private boolean reload           = false;
        private boolean ordemAlfabetica = false;

        public LoadData(boolean reload, boolean ordemAlfabetica) {
            this.reload = reload;
            this.ordemAlfabetica = ordemAlfabetica;
        }

        @Override
        public void onPreExecute() {
            // Hides the list behind the progress bar until onPostExecute swaps them back.
            progressBar.setVisibility(View.VISIBLE);
            viewContent.setVisibility(View.GONE);
        }

        @Override
        protected List<Extrato> doInBackground(Void... params) {
            // Lists the entries for the current mode, item and month, and disposes each
            // data-access object after use.
            Extratos extratos = new Extratos();
            List<Extrato> extratoList;

            if (EXTRATO_ATUAL == EXTRATO_PARA_GANHO) {
                extratoList = extratos.listExtratoParaGanho(idItem, data.toDate(), ordemAlfabetica);
                extratos.Dispose();

                // Recarrega o item ganho para atualizar o saldo
                if (ganho == null || (reload && ganho.isMensal())) {
                    // Reached when ganho is null or when a monthly income changes month. A null
                    // result from Carregar is handled in onPostExecute.
                    Ganhos ganhos = new Ganhos();
                    ganho = ganhos.Carregar(idItem, data.toDate());
                    ganhos.Dispose();
                }
            } else {
                extratoList = extratos.listExtratoParaCartao(idItem, data.toDate(), ordemAlfabetica);
                extratos.Dispose();

                // Recarrega o item categoria para atualizar o limite
                if (categoria == null || reload) {
                    // Card items are reloaded on every month change as well as when missing, with
                    // the shown month passed to Carregar.
                    Categorias categorias = new Categorias();
                    categoria = categorias.Carregar(idItem, data.toDate());
                    categorias.Dispose();
                }
            }

            // The adapter is built here, on the background thread. Its constructor clears the list
            // it receives and re-adds the grouped rows through add, while also reading ganho,
            // categoria and the menu items.
            simpleAdapter = new ExtratoAdapter(ActExtrato.this, R.layout.row_extrato, extratoList);

            return extratoList;
        }

        @Override
        public void onPostExecute(List<Extrato> result) {
            // A null item after loading shows an error and clicks the month label. That resets
            // data to the starting month and starts another load, and the progress bar stays
            // visible until that load ends.
            switch (EXTRATO_ATUAL) {
                case EXTRATO_PARA_GANHO:
                    if (ganho == null) {
                        App.showAppMsg(ActExtrato.this, getString(R.string.erro_data), Style.ALERT);
                        txtMonth.performClick();
                        return;
                    }
                    textValue = App.formatNumberCurrency(ganho.getValor());
                    textViewValor.setText(textValue);
                    textViewItemBalance.setText(App.formatNumberCurrency(ganho.getSaldo()));
                    break;
                case EXTRATO_PARA_CARTAO:
                    if (categoria == null) {
                        App.showAppMsg(ActExtrato.this, getString(R.string.erro_data), Style.ALERT);
                        txtMonth.performClick();
                        return;
                    }
                    textValue = App.formatNumberCurrency(categoria.getLimite());
                    textViewValor.setText(textValue);
                    textViewItemBalance.setText(App.formatNumberCurrency(categoria.getSaldo()));
                    break;
            }

            // Reached only when the item exists. The new adapter replaces the old one on the list.
            progressBar.setVisibility(View.GONE);
            viewContent.setVisibility(View.VISIBLE);
            listView.setAdapter(simpleAdapter);
        }
    } // LoadData

    /**
     * Turns the flat entry list into header rows and item rows for PinnedSectionListView, where
     * header rows are the pinned type. Each header is followed by its entries and then the summary
     * rows for that date.
     */
    class ExtratoAdapter extends ArrayAdapterMinhasFinancas<Extrato> implements PinnedSectionListView.PinnedSectionListAdapter {

        /**
         * Day/month plus weekday abbreviation, used as the header text.
         */
        private SimpleDateFormat simpleDateFormatWithWeek = new SimpleDateFormat("dd/MM EEE");

        public ExtratoAdapter(Context context, int textViewResourceId, List<Extrato> objects) {
            super(context, textViewResourceId, objects);
            // prepareSections and onSectionAdded are empty hooks in this class.
            prepareSections(objects.size());

            int sectionPosition = 0, listPosition = 0;
            String totalCreditoStr = getString(R.string.total_credito);
            String totalDebitoStr = getString(R.string.total_debito);
            // The closing row of each section is labelled as the remaining balance for incomes, or
            // as the limit otherwise.
            String saldoStr = (ganho != null) ? getString(R.string.restante_s_ponto) : getString(R.string.limite);
            String fatura = getString(R.string.fatura);

            // Entries are taken from this copy in order. Only consecutive entries whose dates
            // compare equal share a section, so a date that reappears later in the order, as
            // alphabetical sorting can cause, gets a new header.
            List<Extrato> copyList = new ArrayList<>(objects);

            objects.clear();
            if (ganho == null && categoria == null) {
                finish();
            } else {
                // The running balance starts at the income value in income mode, or at the card
                // limit otherwise.
                saldoItem = ((EXTRATO_ATUAL == EXTRATO_PARA_GANHO && ganho != null) ? ganho.getValor() : categoria.getLimite());
                totalGasto = 0;
                while (copyList.size() > 0) {
                    Extrato firstItem = copyList.get(0);
                    // Section header (type 1) grouping the entries of the same date
                    Extrato sectionItem = new Extrato(Extrato.SECTION, simpleDateFormatWithWeek.format(firstItem.getData()).toUpperCase());
                    sectionItem.sectionPosition = sectionPosition;
                    sectionItem.listPosition = listPosition++;
                    onSectionAdded(sectionItem, sectionPosition);

                    add(sectionItem);

                    // j is 0 on every pass, so the inner loop always inspects and removes the head
                    // of copyList until the date changes or the copy is empty.
                    int j = 0;
                    double totalCred = 0, totalDeb = 0;
                    while (copyList.size() > 0) {
                        Extrato item = copyList.get(j);
                        // The compareTo check needs the dates to be exactly equal, not merely on
                        // the same day.
                        if (firstItem.getData().compareTo(item.getData()) != 0) {
                            break;
                        }

                        item.type = Extrato.ITEM;
                        item.sectionPosition = sectionPosition;
                        item.listPosition = listPosition++;
                        add(item);

                        // Every operation other than Credito counts as a debit. Example: a start
                        // of 1000, a debit of 200, then a credit of 50 give saldoItem 850,
                        // totalDeb 200, totalCred 50 and totalGasto 200.
                        if (item.getOperacao() == Extrato.Operacao.Credito) {
                            saldoItem += item.getValor();
                            totalCred += item.getValor();
                        } else {
                            saldoItem -= item.getValor();
                            totalDeb += item.getValor();
                            totalGasto += item.getValor();
                        }

                        copyList.remove(j);
                        j--;
                        j++;
                    }

                    // The per-date credit total appears only for incomes with that option checked.
                    // It is flagged as a saldo row so it is drawn in the neutral colour.
                    if (ganho != null && actionExibirTotalCredito.isChecked()) {
                        Extrato extrato = new Extrato(Extrato.ITEM, totalCreditoStr);
                        extrato.sectionPosition = sectionPosition;
                        extrato.setValor(totalCred);
                        extrato.setSaldo(true);
                        extrato.setOperacao(Extrato.Operacao.Credito);
                        extrato.listPosition = listPosition++;
                        add(extrato);
                    }

                    // The per-date debit total appears in both modes when its option is checked.
                    if (actionExibirTotalDebito.isChecked()) {
                        Extrato extrato = new Extrato(Extrato.ITEM, totalDebitoStr);
                        extrato.sectionPosition = sectionPosition;
                        extrato.setValor(totalDeb);
                        extrato.setSaldo(true);
                        extrato.setOperacao(Extrato.Operacao.Debito);
                        extrato.listPosition = listPosition++;
                        add(extrato);
                    }

                    // Incomes close each date with the running balance, which carries over into
                    // later sections. Cards close with totalGasto, which is cumulative, so two
                    // dates with debits of 100 and 50 show 100, then 150.
                    if (EXTRATO_ATUAL == EXTRATO_PARA_GANHO) {
                        Extrato extrato = new Extrato(Extrato.ITEM, saldoStr);
                        extrato.sectionPosition = sectionPosition;
                        extrato.setValor(saldoItem);
                        extrato.setSaldo(true);
                        extrato.listPosition = listPosition++;
                        add(extrato);
                    } else {
                        Extrato extrato = new Extrato(Extrato.ITEM, fatura);
                        extrato.sectionPosition = sectionPosition;
                        extrato.setValor(totalGasto);
                        extrato.setSaldo(true);
                        extrato.listPosition = listPosition++;
                        add(extrato);
                    }
                    sectionPosition++;
                }
            }
        } // ExtratoAdapter

        protected void onSectionAdded(Extrato section, int sectionPosition) {}
        protected void prepareSections(int sectionsNumber) {}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled when possible. Both row types use the same layout and differ only
            // in colours and value visibility.
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(ActExtrato.this);
                v = vi.inflate(R.layout.row_extrato, null, false);
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }

            TextView textViewItem = (TextView) v.findViewById(R.id.textViewItem);
            TextView textViewValue = (TextView) v.findViewById(R.id.textViewValue);
            View container = v.findViewById(R.id.viewContent);
            // The tag stores the position as text.
            v.setTag("" + position);

            Extrato extrato = getItem(position);

            if (extrato.type == Extrato.SECTION) {

                container.setBackgroundColor(getResources().getColor(R.color.azul1_flat));
                textViewItem.setTextColor(getResources().getColor(R.color.branco));
                textViewValue.setVisibility(View.INVISIBLE);

            } else {
                textViewItem.setTextColor(getResources().getColor(R.color.list_background));
                // The stripes follow the absolute position, headers included, so the pattern can
                // shift between sections.
                if (position % 2 == 0) {
                    container.setBackgroundColor(getResources().getColor(R.color.branco));
                } else {
                    container.setBackgroundColor(getResources().getColor(R.color.light_blue_50));
                }

                if (extrato.isSaldo()) {
                    textViewValue.setTextColor(getResources().getColor(R.color.list_background));
                    // Summary values keep a leading sign: -12.5 is shown as "-" followed by the
                    // formatted 12.5.
                    textViewValue.setText((extrato.getValor() < 0) ? "-" + App.formatNumberCurrencyNoSimbol(extrato.getValor() * -1) : App.formatNumberCurrencyNoSimbol(extrato.getValor()));
                } else {
                    if (extrato.getOperacao() == Extrato.Operacao.Credito) {
                        textViewValue.setTextColor(getResources().getColor(R.color.verde4_flat));
                        // Credits are green with a trailing "+". Every other operation is red with
                        // a trailing "-".
                        textViewValue.setText(App.formatNumberCurrencyNoSimbol(extrato.getValor()) + "+");
                    } else {
                        textViewValue.setTextColor(getResources().getColor(R.color.vermelho1_flat));
                        textViewValue.setText(App.formatNumberCurrencyNoSimbol(extrato.getValor()) + "-");
                    }
                }

                textViewValue.setVisibility(View.VISIBLE);
            }

            textViewItem.setText(extrato.getDescricao().toUpperCase());
            return v;
        }

        @Override
        public int getViewTypeCount() {
            // getItemViewType returns Extrato.type directly, and ListView requires view types in
            // the range 0 to count-1, so SECTION and ITEM must be 0 and 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only header rows stay pinned at the top while scrolling.
            return viewType == Extrato.SECTION;
        }
    } // ExtratoAdapter

    private class GerarPlanilha extends AsyncTask<Void, Integer, File> {

        private ProgressDialog progressDialog;
        /**
         * The file extension comes from a preference, with ".xls" as its default.
         */
        private String formatoPlanilha = ".xls";

        public GerarPlanilha() {
            formatoPlanilha = Preferencias.getStringPreference("FORMAT_WORKSHEETs", ".xls");

            progressDialog = new ProgressDialog(ActExtrato.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(ActExtrato.this.getString(R.string.csv_gerando_arquivo));
            progressDialog.setProgress(0);
            // The progress maximum is the adapter's row count, headers and summary rows included.
            progressDialog.setMax(simpleAdapter.getCount());
        }

        @Override
        public void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected File doInBackground(Void... params) {
            try {
                String tipo = ActExtrato.this.getString(R.string.ganhos);
                // Names the file after the ganho description or the card name. Card mode switches
                // the folder name below.
                String descricaoFile = ActExtrato.this.getString(R.string.extrato_para) + " " + ((ganho != null) ? ganho.getDescricao(false) : categoria.getNome());

                if (ActExtrato.this.categoria != null) {
                    tipo = ActExtrato.this.getString(R.string.cartoes);
                }

                // Path: external storage, then the app name, then the type folder.
                String filePath = Environment.getExternalStorageDirectory() + "/" + App.getResourceString(R.string.app_name) + "/" + tipo + "/";
                LocalDateTime hoje = LocalDateTime.now();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM-yyyy");
                descricaoFile += "_" + simpleDateFormat.format(data.toDate()).toUpperCase();
                // Adds the shown month, then a timestamp whose parts are not zero-padded, so hour
                // 9 and minute 5 give ".9.5" before the seconds and extension.
                final String fileExcel = descricaoFile
                                   + "-" + hoje.getYear()
                                   + "-" + hoje.getMonthOfYear()
                                   + "-" + hoje.getDayOfMonth()
                                   + "." + hoje.getHourOfDay()
                                   + "." + hoje.getMinuteOfHour()
                                   + "." + hoje.getSecondOfMinute()
                                   + formatoPlanilha;

                File directory = new File(filePath);
                // Creates any missing folders in the path before the workbook file is opened.
                directory.mkdirs();

                File file = new File(directory, fileExcel);
                WorkbookSettings wbSettings = new WorkbookSettings();

                wbSettings.setLocale(new Locale("en", "EN"));

                WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);

                // A single sheet, named after the file description.
                WritableSheet sheet = workbook.createSheet(descricaoFile, 0);

                // Rows 0 to 3 hold the header pairs: item, reference, value, and a title row with
                // an empty right cell.
                WritableCellFormat format_titles = getCellFormat(jxl.format.Colour.GRAY_80, jxl.format.Colour.WHITE); // Formato 1

                Label labelDescricao = new Label(0, 0, ActExtrato.this.textDescItem.toUpperCase(), format_titles);
                Label labelValor = new Label(1, 0, ActExtrato.this.textItem, format_titles);
                sheet.addCell(labelDescricao);
                sheet.addCell(labelValor);

                Label labelDescricaoRef = new Label(0, 1, ActExtrato.this.textDescReference.toUpperCase(), format_titles);
                Label labelValorRef = new Label(1, 1, ActExtrato.this.textReference, format_titles);
                sheet.addCell(labelDescricaoRef);
                sheet.addCell(labelValorRef);

                Label labelDescricaoValor = new Label(0, 2, ActExtrato.this.textDescValue.toUpperCase(), format_titles);
                Label labelValorValor = new Label(1, 2, ActExtrato.this.textValue, format_titles);
                sheet.addCell(labelDescricaoValor);
                sheet.addCell(labelValorValor);

                Label labelDescricaoExtrato = new Label(0, 3, ActExtrato.this.getString(R.string.extrato_para).toUpperCase(), format_titles);
                Label labelValorVazio = new Label(1, 3, "", format_titles);
                sheet.addCell(labelDescricaoExtrato);
                sheet.addCell(labelValorVazio);

                // Statement rows start at row 4, one row per adapter position, in list order.
                int linha = 4;
                int count = simpleAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    Extrato item = simpleAdapter.getItem(i);
                    publishProgress(new Integer[]{i, count});

                    // Headers get a darker fill. Other rows alternate fill by the parity of the
                    // sheet row.
                    if (item.type == Extrato.SECTION) {
                        format_titles = getCellFormat(jxl.format.Colour.GRAY_50, jxl.format.Colour.WHITE);        // Formato 2
                    } else {
                        if ((linha % 2) == 0) {
                            format_titles = getCellFormat(jxl.format.Colour.GRAY_25, jxl.format.Colour.GRAY_80);// Formato 3
                        } else {
                            format_titles = getCellFormat(jxl.format.Colour.WHITE, jxl.format.Colour.GRAY_80);  // Formato 3.1
                        }
                    }

                    // The value cell's font colour is grey for summary rows, green for credits and
                    // red for everything else.
                    jxl.format.Colour color;
                    if (item.isSaldo()) {
                        color = jxl.format.Colour.GRAY_80;
                    } else {
                        if (item.getOperacao() == Extrato.Operacao.Credito) {
                            color = jxl.format.Colour.GREEN;
                        } else {
                            color = jxl.format.Colour.RED;
                        }
                    }
                    WritableCellFormat format_status;
                    if ((linha % 2) == 0) {
                        format_status = getCellFormat(jxl.format.Colour.GRAY_25, color); // Formato 4
                    } else {
                        format_status = getCellFormat(jxl.format.Colour.WHITE, color);   // Formato 4.1
                    }

                    Label labelDescricaoItem = new Label(0, linha, item.getDescricao(), format_titles);
                    Label labelValorItem;
                    // Header rows get an empty value cell in the header style.
                    if (item.type == Extrato.SECTION) {
                        labelValorItem = new Label(1, linha, "", format_titles);
                    } else {
                        labelValorItem = new Label(1, linha, App.formatNumberCurrencyNoSimbol(item.getValor()), format_status);
                    }


                    sheet.addCell(labelDescricaoItem);
                    sheet.addCell(labelValorItem);

                    linha++;
                }

                // The file is returned only after the workbook is written and closed. Any of the
                // caught exceptions is logged and null is returned.
                workbook.write();
                workbook.close();
                return file;

            } catch (RowsExceededException e) {
                Log.e("MF Relatorio", e.getMessage());
            } catch (WriteException e) {
                Log.e("MF Relatorio", e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(File result) {
            // On success the app-wide progress dialog opens before the viewer launch. It is closed
            // here if the launch fails, or by onResume otherwise.
            progressDialog.dismiss();
            if (result != null) {
                App.ProgressDialogShow(ActExtrato.this, ActExtrato.this.getString(R.string.loading));

                final MFToast mfToast = new MFToast(ActExtrato.this, MFToast.SHORT);
                mfToast.setIdTextMessage(R.string.csv_relatorio_gerado);
                mfToast.show();

                // Upload is on by default. Incomes set folder type 2, and cards keep FileDrive's
                // own default.
                if (Preferencias.getBooleanPreference("CHK_SYNC_SHEETS_DRIVE", true)) {
                    SendFileToDriveAsyncTask sendFileToDriveAsyncTask = new SendFileToDriveAsyncTask(ActExtrato.this);
                    SendFileToDriveAsyncTask.FileDrive fileDrive = sendFileToDriveAsyncTask.new FileDrive();
                    fileDrive.setFile(result);
                    if (ganho != null) {
                        fileDrive.setTipoPasta(2);
                    }
                    sendFileToDriveAsyncTask.execute(fileDrive);
                }

                if (!App.launchIntentOpenFile(ActExtrato.this, result)) {
                    App.ProgressDialogDimiss();
                }
            }

            // The storage warning is checked after every export, whether or not a file was
            // produced.
            if (!App.isSdCardAvaliable()) {
                App.showAppMsg(ActExtrato.this, ActExtrato.this.getString(R.string.sdcard_indisponivel), Style.ALERT);
            }
        }

        /**
         * Builds a new Arial 11 format with the given fill and font colour on each call. Callers
         * create one or two per row.
         */
        private WritableCellFormat getCellFormat(jxl.format.Colour colour, jxl.format.Colour colour_font) throws WriteException {
            WritableFont cellFont = new WritableFont(WritableFont.ARIAL, 11);

            cellFont.setColour(colour_font);

            WritableCellFormat cellFormat = new WritableCellFormat(cellFont);
            cellFormat.setBackground(colour);

            return cellFormat;
        }
    } // GerarPlanilha
} // ActExtrato
