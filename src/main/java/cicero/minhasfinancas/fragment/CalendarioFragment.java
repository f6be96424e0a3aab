/*
 * Shows a month calendar of gastos and ganhos, with totals, a bar chart and a monthly report
 * dialog. onCreate builds the report dialog, the Caldroid child fragment, its listener and the tap
 * popup, and sets the month filter oFiltro. onCreateView inflates the screen and does the first
 * marking pass. setResourceForDatesEvents reads both lists for the filter's range and paints day
 * backgrounds, totals and the chart. Month changes and returning activities rebuild oFiltro and
 * repeat that pass. currentDate feeds the report filter, and curretnDateSelected feeds the
 * new-entry and detail screens.
 */
package cicero.minhasfinancas.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.ActConfigCalendarIntegracao;
import cicero.minhasfinancas.activity.ActFinancasDialog;
import cicero.minhasfinancas.activity.ActGanhosDialog;
import cicero.minhasfinancas.activity.ActGastosDialog;
import cicero.minhasfinancas.activity.ActNovoGanho;
import cicero.minhasfinancas.activity.ActNovoGasto;
import cicero.minhasfinancas.chart.holo.BarGraph;
import cicero.minhasfinancas.chart.holo.BarMoney;
import cicero.minhasfinancas.crouton.Style;
import cicero.minhasfinancas.dal.Ganhos;
import cicero.minhasfinancas.dal.Gastos;
import cicero.minhasfinancas.dal.Relatorios;
import cicero.minhasfinancas.entity.Filtro;
import cicero.minhasfinancas.entity.FiltroRelatorio;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.entity.Relatorio;
import cicero.minhasfinancas.popup.ActionItem;
import cicero.minhasfinancas.popup.QuickAction;
import cicero.minhasfinancas.util.array.ArrayList;
import cicero.minhasfinancas.util.date.CalendarEvent;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.dialog.MFDialog;
import cicero.minhasfinancas.util.dialog.ShowTip;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.core.content.ContextCompat;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * The fields below are set up in two stages. The dialog, popup and calendar come from onCreate,
 * and the bottom-panel views come from onCreateView. The marking pass needs both stages done.
 */
@SuppressLint("SimpleDateFormat")
public class CalendarioFragment extends FragmentMF {

    /**
     * Created in onCreate and hosted in R.id.calendar1 as a child fragment. Its arguments are set
     * later, in onCreateView.
     */
    private CaldroidFragment caldroidFragment;
    /**
     * Set to today in onCreate and to day 1 of the shown month in onChangeMonth.
     * obterFiltroRelatorio uses it as the report start date.
     */
    LocalDate currentDate;
    /**
     * The last date tapped or long-pressed. It stays null until the first selection, and
     * onActivityResult then falls back to the current month.
     */
    Date curretnDateSelected;
    /**
     * Built once in onCreate and reused each time the report menu item is chosen.
     */
    private Dialog dialogRelatorio;
    Button btnOk;
    /**
     * The date range used for calendar marking. Each month change or activity result replaces it
     * with a new instance rather than editing it.
     */
    Filtro oFiltro;
    /**
     * Popup holding three action items with ids 1, 2 and 3, which the click switch in onCreate
     * handles.
     */
    QuickAction quickAction;
    View rootView;
    /**
     * The bottom panel with totals and chart. It is hidden when both totals are zero.
     */
    View scrollBottom;

    Spinner spinnerNesteMes;
    TextView txtTitle;
    TextView txtDiasMes;
    TextView txtTotalMes;
    TextView txtMediaMes;

    TextView txtTotalCustom;
    TextView txtMediaCustom;
    TextView txtDiasCustom;

    private TextView txtTotalGanhosG;
    private TextView txtTotalGastosG;
    private TextView txtRestante;

    /**
     * A checked box means that kind of entry is left out of the report. obterFiltroRelatorio
     * passes the negated state to the filter.
     */
    CheckBox checkBoxDescParceladosMes,
            checkBoxDescParceladosMesCustom,
            checkBoxDescFixosMes,
            checkBoxDescFixosMesCustom;

    /**
     * The day category for the custom part of the report. Its default matches spinner position 0.
     */
    private FiltroRelatorio.Custom vCustomMes = FiltroRelatorio.Custom.FinaisSemana;
    /**
     * Lets the first spinner selection, which Android fires when the spinner is first laid out,
     * pass without a report query.
     */
    private boolean isInitMesCustom = true;
    /**
     * Dates that got a background on the last marking pass, kept so those cells can be cleared
     * before the next pass.
     */
    private List<Date> datasComFundo = new ArrayList<>();


    /**
     * Passed to every Relatorios call, so the month report and the custom report share this one
     * object.
     */
    Relatorio oRelatorio = new Relatorio();
    /**
     * Both totals are zeroed at the start of each marking pass and summed again from that pass's
     * lists.
     */
    double totalGasto = 0;
    double totalGanho = 0;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean finish() {
        return false;
    }

    /**
     * Marks every day of the filter range that has a gasto, a ganho or both, and updates the
     * totals, colours, labels and bar chart. It does nothing when caldroidFragment is null.
     * Otherwise it expects scrollBottom, rootView and the total text views from onCreateView to be
     * set. Ganhos are queried with only the start and end copied from the given filter.
     */
    private void setResourceForDatesEvents(Filtro oFiltroGastos) {
        if (caldroidFragment != null) {
            totalGasto = 0;
            totalGanho = 0;
            // Drops any highlighted selection so the new month shows only background marks.
            caldroidFragment.clearSelectedDates();

            HashMap<Date, Integer> mapBackgs = new HashMap<>();
            HashMap<Date, Integer> mapBackgsMonth = new HashMap<>();

            // Each DAO is disposed right after its single query.
            Gastos oGastosDAO = new Gastos();
            List<Gasto> listGastosMonth = oGastosDAO.Listar(oFiltroGastos);
            oGastosDAO.Dispose();

            // Only start and end are copied here. The other fields of this Filtro keep whatever
            // defaults its constructor gives.
            Filtro oFiltroGanhos = new Filtro();
            oFiltroGanhos.setInicio(oFiltroGastos.getInicio());
            oFiltroGanhos.setFim(oFiltroGastos.getFim());

            Ganhos oGanhosDAO = new Ganhos();
            List<Ganho> listGanhosMonth = oGanhosDAO.Listar(oFiltroGanhos);
            oGanhosDAO.Dispose();


            List<Date> listAux = new ArrayList<>();  //LISTA AUXILIAR APENAS PARA VERIFICAR SE EXITE KRY PARA O GANHO

            // Each gasto paints its due Date. Several gastos on one Date end up as a single map
            // key. Only entries with isSomarTotal add their getValor to totalGasto.
            for (int i = 0; i < listGastosMonth.size(); i++) {
                mapBackgsMonth.put(listGastosMonth.get(i).getDataVencReceb(), R.drawable.cell_bg_gastos);
                listAux.add(listGastosMonth.get(i).getDataVencReceb());
                if (listGastosMonth.get(i).isSomarTotal())
                    totalGasto += listGastosMonth.get(i).getValor();
            }


            // Ganhos add getValorBonificado rather than a plain value to totalGanho, again only
            // when isSomarTotal.
            for (int i = 0; i < listGanhosMonth.size(); i++) {
                boolean possui = false;
                Ganho oGanho = listGanhosMonth.get(i);

                if (oGanho.isSomarTotal())
                    totalGanho += oGanho.getValorBonificado();

                LocalDate data = new LocalDate(oGanho.getDataVencReceb());
                LocalDate dataFiltro = new LocalDate(oFiltroGastos.getInicio());
                // The ganho keeps its day of month, limited to the last day of that month, but
                // takes the year and month of the filter start. For example, a ganho dated March 10
                // with a filter starting May 1 is marked on May 10.
                LocalDate dataGanho = new LocalDate(dataFiltro.getYear(), dataFiltro.getMonthOfYear(), Math.min(data.getDayOfMonth(), dataFiltro.dayOfMonth().getMaximumValue()));

                // A linear scan over the gasto dates, compared as LocalDate, so two dates match
                // when their day matches.
                for (int j = 0; j < listAux.size(); j++) {
                    LocalDate dataGasto = DateUtils.ParseToLocalDate(listAux.get(j));
                    if (dataGasto.compareTo(dataGanho) == 0) {
                        possui = true;
                        break;
                    }
                }

                // put replaces a gasto-only entry only when the Date key is equal. The combined
                // drawable is then shown for a day with both kinds of entry.
                if (possui)
                    mapBackgsMonth.put(dataGanho.toDate(), R.drawable.cell_bg_gas_gan);
                else
                    mapBackgsMonth.put(dataGanho.toDate(), R.drawable.cell_bg_ganhos);
            }

            mapBackgs.putAll(mapBackgsMonth);

            // Without this clearing step, backgrounds from the previously shown month would stay
            // on cells the new map does not touch.
            for (Date dataAntiga : datasComFundo)
                caldroidFragment.clearBackgroundDrawableForDate(dataAntiga);
            datasComFundo.clear();
            datasComFundo.addAll(mapBackgs.keySet());

            for (Map.Entry<Date, Integer> background : mapBackgs.entrySet())
                caldroidFragment.setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), background.getValue()), background.getKey());
            // Needed so the new background drawables actually appear on the grid.
            caldroidFragment.refreshView();

            // An empty month hides the whole bottom panel, so the chart and labels below are not
            // updated.
            if (totalGanho == 0 && totalGasto == 0)
                scrollBottom.setVisibility(View.GONE);
            else {
                scrollBottom.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(rootView.findViewById(R.id.scrollViewBottom));

                // The colour follows the sign of the balance. For example, ganhos of 1000 and
                // gastos of 1200 give -200, which is shown in vermelho2_flat.
                double restante = totalGanho - totalGasto;
                if (restante > 0)
                    txtRestante.setTextColor(getResources().getColor(R.color.verde2_flat));
                else if (restante < 0)
                    txtRestante.setTextColor(getResources().getColor(R.color.vermelho2_flat));
                else
                    txtRestante.setTextColor(getResources().getColor(R.color.cinza4_flat));

                txtTotalGanhosG.setText(App.setBoldPreference(App.formatNumberCurrency(totalGanho)));
                txtTotalGastosG.setText(App.setBoldPreference(App.formatNumberCurrency(totalGasto)));
                txtRestante.setText(App.setBoldPreference(App.formatNumberCurrency(restante)));

                // The bar order is gastos first, then restante.
                ArrayList<BarMoney> points = new ArrayList<BarMoney>();

                BarMoney barRestante = new BarMoney();
                barRestante.setColor(Color.parseColor("#259b24"));
                // Both percentages are taken relative to totalGanho and are left out when it is
                // zero. With ganhos of 1000 and gastos of 250, this label shows 75.00% and the
                // gastos label shows 25.00%.
                barRestante.setName(getString(R.string.restante_s_ponto) + (totalGanho != 0 ? "  " + String.format("%.2f%%", (totalGanho - totalGasto) * 100 / totalGanho) : ""));
                // This value can be negative when gastos exceed ganhos.
                barRestante.setValue(totalGanho - totalGasto);

                BarMoney barGastos = new BarMoney();
                barGastos.setColor(Color.parseColor("#e51c23"));
                barGastos.setName(getString(R.string.gastos) + (totalGanho != 0 ? "  " + String.format("%.2f%%", totalGasto * 100 / totalGanho) : ""));
                barGastos.setValue(totalGasto);

                points.add(barGastos);
                points.add(barRestante);

                BarGraph barGraph;
                barGraph = (BarGraph) rootView.findViewById(R.id.bargraph);
                barGraph.setBars(points);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Today's date, not day 1. onChangeMonth later replaces it with the first day of the shown
        // month.
        currentDate = LocalDate.now();

        // The dialog and all its views are bound here, once, so menu clicks and checkbox listeners
        // can refer to them later.
        dialogRelatorio = new Dialog(getActivity(), R.style.RoundedDialogTheme);
        dialogRelatorio.setContentView(R.layout.dialog_relatorio_mes);
        btnOk = (Button) dialogRelatorio.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogRelatorio.dismiss();
            }
        });

        spinnerNesteMes = (Spinner) dialogRelatorio.findViewById(R.id.spinnerNesteMes);
        txtTitle = (TextView) dialogRelatorio.findViewById(R.id.txtTitle);
        txtDiasMes = (TextView) dialogRelatorio.findViewById(R.id.txtDiasMes);
        txtTotalMes = (TextView) dialogRelatorio.findViewById(R.id.txtTotalMes);
        txtMediaMes = (TextView) dialogRelatorio.findViewById(R.id.txtMediaMes);

        txtTotalCustom = (TextView) dialogRelatorio.findViewById(R.id.txtTotalCustom);
        txtMediaCustom = (TextView) dialogRelatorio.findViewById(R.id.txtMediaCustom);
        txtDiasCustom = (TextView) dialogRelatorio.findViewById(R.id.txtDiasCustom);

        checkBoxDescParceladosMes = (CheckBox) dialogRelatorio.findViewById(R.id.checkBoxDescParceladosMes);
        checkBoxDescParceladosMesCustom = (CheckBox) dialogRelatorio.findViewById(R.id.checkBoxDescParceladosMesCustom);
        checkBoxDescFixosMes = (CheckBox) dialogRelatorio.findViewById(R.id.checkBoxDescFixosMes);
        checkBoxDescFixosMesCustom = (CheckBox) dialogRelatorio.findViewById(R.id.checkBoxDescFixosMesCustom);

        // Spinner positions 0 to 3 map to the four day categories. Any other position keeps the
        // previous vCustomMes.
        spinnerNesteMes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recolours the text of the selected item shown in the spinner.
                if (parent.getChildAt(0) != null)
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.cinza4_flat)); //COR DA FONTE

                switch (position) {
                    case 0:
                        vCustomMes = FiltroRelatorio.Custom.FinaisSemana;
                        break;
                    case 1:
                        vCustomMes = FiltroRelatorio.Custom.DiasUteis;
                        break;
                    case 2:
                        vCustomMes = FiltroRelatorio.Custom.Sabados;
                        break;
                    case 3:
                        vCustomMes = FiltroRelatorio.Custom.Domingos;
                        break;
                }

                // The first callback only clears the flag. Each later selection reruns the custom
                // report.
                if (!isInitMesCustom) {
                    atualizarDadosMesCustom();
                } else
                    isInitMesCustom = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Month checkboxes call atualizarDadosMes, which ends by refreshing the custom part as
        // well. Custom checkboxes refresh only that part.
        checkBoxDescParceladosMes.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                atualizarDadosMes();
            }
        });

        checkBoxDescParceladosMesCustom.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                atualizarDadosMesCustom();
            }
        });

        checkBoxDescFixosMes.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                atualizarDadosMes();
            }
        });

        checkBoxDescFixosMesCustom.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                atualizarDadosMesCustom();
            }
        });


        caldroidFragment = new CaldroidFragment();

        // The initial marking range runs from day 1 to the end of the current month. onCreateView
        // uses it for the first pass.
        LocalDate hoje = LocalDate.now();
        LocalDate inicio = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), 1);
        LocalDateTime fim = DateUtils.getEndOfMonth(inicio.toDate());

        oFiltro = new Filtro();
        oFiltro.setInicio(inicio.toDate());
        oFiltro.setFim(fim.toDate());
        oFiltro.setTodos(false);
        oFiltro.setEntreDatas(true);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.calendar1, caldroidFragment);
        // commitAllowingStateLoss commits even if the host state was already saved, and accepts
        // that the transaction may be lost on restore.
        transaction.commitAllowingStateLoss();


        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

                curretnDateSelected = date;
                Gastos oGastosDAO = new Gastos();
                boolean existe_gasto = oGastosDAO.existeGastoEm(curretnDateSelected);
                oGastosDAO.Dispose();

                Ganhos oGanhosDAO = new Ganhos();
                boolean existe_ganho = oGanhosDAO.existemGanhos(curretnDateSelected);
                oGanhosDAO.Dispose();

                Intent intent = null;

                if (existe_gasto && !existe_ganho) { //Somente de Gastos
                    intent = new Intent(getActivity(), ActGastosDialog.class);
                    intent.putExtra("data_calendar", curretnDateSelected);
                    intent.putExtra("is_dialog", true);
                } else if (!existe_gasto && existe_ganho) { //Somente de Ganhos

                    intent = new Intent(getActivity(), ActGanhosDialog.class);
                    intent.putExtra("data_inicio", DateUtils.ParseToLocalDate(curretnDateSelected));
                    intent.putExtra("is_dialog", true);
                } else if (existe_ganho && existe_gasto) { //Gasto & Ganho

                    intent = new Intent(getActivity(), ActFinancasDialog.class);
                    intent.putExtra("data_calendar", curretnDateSelected);
                    intent.putExtra("is_dialog", false);
                    intent.putExtra("data_inicio", DateUtils.ParseToLocalDate(curretnDateSelected));
                }

                quickAction.setIntentStart(intent);
                quickAction.getActionItem(2).setVisible(((intent == null) ? false : true));
                quickAction.show(view);

            }

            @Override
            public void onChangeMonth(int month, int year) {
                currentDate = new LocalDate(year, month, 1);
                LocalDate inicio = currentDate;
                LocalDateTime fim = DateUtils.getEndOfMonth(inicio.toDate());

                oFiltro = new Filtro();
                oFiltro.setInicio(inicio.toDate());
                oFiltro.setFim(fim.toDate());
                oFiltro.setTodos(false);
                oFiltro.setEntreDatas(true);

                setResourceForDatesEvents(oFiltro);
            }

            @Override
            public void onLongClickDate(Date date, View view) {

                curretnDateSelected = date;
                Gastos oGastosDAO = new Gastos();
                boolean existe_gasto = oGastosDAO.existeGastoEm(curretnDateSelected);
                oGastosDAO.Dispose();

                Ganhos oGanhosDAO = new Ganhos();
                boolean existe_ganho = oGanhosDAO.existemGanhos(curretnDateSelected);
                oGanhosDAO.Dispose();

                Intent intent = null;

                if (existe_gasto && !existe_ganho) { //Somente de Gastos
                    intent = new Intent(getActivity(), ActGastosDialog.class);
                    intent.putExtra("data_calendar", curretnDateSelected);
                    intent.putExtra("is_dialog", true);
                } else if (!existe_gasto && existe_ganho) { //Somente de Ganhos
                    intent = new Intent(getActivity(), ActGanhosDialog.class);
                    intent.putExtra("data_inicio", DateUtils.ParseToLocalDate(curretnDateSelected));
                    intent.putExtra("is_dialog", true);
                } else if (existe_ganho && existe_gasto) { //Gasto & Ganho
                    intent = new Intent(getActivity(), ActFinancasDialog.class);
                    intent.putExtra("data_calendar", curretnDateSelected);
                    intent.putExtra("is_dialog", false);
                    intent.putExtra("data_inicio", DateUtils.ParseToLocalDate(curretnDateSelected));
                }


                if (intent != null)
                    startActivityForResult(intent, 2);
                else {
                    quickAction.setIntentStart(null);
                    quickAction.getActionItem(2).setVisible(false);
                    quickAction.show(view);

                }

            }

            @Override
            public void onCaldroidViewCreated() {
            }

        };

        caldroidFragment.setCaldroidListener(listener);

        // These ids 1, 2 and 3 are the values matched in the onItemClick switch below.
        ActionItem itemNovoGanho = new ActionItem(1, getString(R.string.novo_ganho).toUpperCase(), getResources().getDrawable(R.drawable.ic_menu_ganhos_baloon));
        ActionItem itemNovoGasto = new ActionItem(2, getString(R.string.novo_gasto).toUpperCase(), getResources().getDrawable(R.drawable.ic_menu_gastos_baloon));
        ActionItem itemFinances = new ActionItem(3, getString(R.string.app_finances).toUpperCase(), getResources().getDrawable(R.drawable.ic_menu_finance_baloon));

        quickAction = new QuickAction(getActivity(), 1);
        quickAction.addActionItem(itemNovoGanho);
        quickAction.addActionItem(itemNovoGasto);
        quickAction.addActionItem(itemFinances);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {

                // Id 1 opens a new ganho with the selected day as a LocalDate, and id 2 opens a
                // new gasto with the raw Date. Both use request code 1, so cancelling skips the
                // refresh. Any other id opens the stored detail intent with request code 2, if one
                // was set.
                switch (actionId) {
                    case 1:
                        Intent intent = new Intent(getActivity(), ActNovoGanho.class);
                        intent.putExtra("NewGanho", "NewGanho");
                        intent.putExtra("DataNew", DateUtils.ParseToLocalDate(curretnDateSelected));
                        startActivityForResult(intent, 1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(getActivity(), ActNovoGasto.class);
                        intent2.putExtra("NewGasto", "NewGasto");
                        intent2.putExtra("data", curretnDateSelected);
                        startActivityForResult(intent2, 1);
                        break;
                    default:
                        if (source.getIntentStart() != null)
                            startActivityForResult(source.getIntentStart(), 2);

                }

            }
        });


        App.ProgressDialogDimiss();

        // The second tip is shown when the package resources are absent, or when the first showTip
        // call returns true.
        boolean showing = true;
        if (App.isHavePackageResources())
            showing = ShowTip.showTip(getActivity(), R.drawable.tip_calendario_sync, true, R.string.dica, R.string.tip_calendario_integracao, "TIP_CALENDARIO");

        if (showing)
            ShowTip.showTip(getActivity(), R.drawable.ic_tip_hand, true, R.string.dica, R.string.calendario_add_tip, "TIP_CALENDARIO2");

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These lookups must come before setResourceForDatesEvents below, which writes to these
        // views.
        rootView = inflater.inflate(R.layout.act_calendar, container, false);

        txtTotalGastosG = (TextView) rootView.findViewById(R.id.txtTotalGastosGeral);
        txtTotalGanhosG = (TextView) rootView.findViewById(R.id.txtTotalGanhosGeral);
        txtRestante = (TextView) rootView.findViewById(R.id.txtRestante);
        scrollBottom = rootView.findViewById(R.id.scrollViewBottom);

        // On recreation the calendar restores its own saved month. Otherwise it opens on today's
        // month. Calendar.MONTH is 0-based, so January's 0 becomes 1.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
            caldroidFragment.setArguments(args);
        }

        // The first marking pass uses the oFiltro built in onCreate.
        setResourceForDatesEvents(oFiltro);

        return rootView;
    }

    /**
     * Without package resources this only shows an info dialog. Otherwise it opens the integration
     * screen only when CalendarEvent lists at least one device calendar. No calendars, or any
     * exception, shows the not-compatible message instead.
     */
    private void showDialogIntegraCalendario() {
        if (!App.isHavePackageResources()) {
            MFDialog mfDialog = new MFDialog(getActivity());
            mfDialog.setIdIcon(R.drawable.ic_package_download);
            mfDialog.setTextTitle(R.string.definir_integracao);
            mfDialog.setTextMessage(R.string.info_produto_calendario);
            mfDialog.setTextButton1(R.string.ok);
            mfDialog.show();
        } else {
            try {
                CalendarEvent oCalendarEvent = new CalendarEvent(getActivity(), "1");
                int size = oCalendarEvent.getCalendars().size();
                if (size <= 0)
                    App.showAppMsg(getActivity(), getString(R.string.calendario_nao_compativel), Style.INFO);
                else {
                    Intent intent = new Intent(getActivity(), ActConfigCalendarIntegracao.class);
                    startActivity(intent);
                }

            } catch (Exception e) {

                App.showAppMsg(getActivity(), getString(R.string.calendario_nao_compativel), Style.INFO);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the host or an earlier call, so this menu is not duplicated.
        menu.clear();

        inflater.inflate(R.menu.calendario, menu);

        if (!App.isHavePackageResources())
            menu.findItem(R.id.integra_calendario).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retorno = true;

        // The report is refreshed before the dialog opens, so it reflects currentDate and the
        // current checkbox states.
        switch (item.getItemId()) {
            case R.id.integra_calendario:
                showDialogIntegraCalendario();
                break;
            case R.id.relatorio:
                atualizarDadosMes();
                dialogRelatorio.show();
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }

        return retorno;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 262166)
            return;

        // Novo ganho/gasto cancelado: nada a atualizar
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED)
            return;

        // The refresh marks the month of the last selected date. For example, a selection on day
        // 17 gives day 1 of that same month. With no selection, the current month is used.
        LocalDate inicio;

        if (curretnDateSelected != null) {
            // This local shadows the field. The field currentDate, and so the report month, is not
            // changed here.
            LocalDate currentDate = new LocalDate(curretnDateSelected);
            inicio = new LocalDate(currentDate.getYear(), currentDate.getMonthOfYear(), 1);
        } else {
            LocalDate hoje = LocalDate.now();
            inicio = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), 1);
        }

        LocalDateTime fim = DateUtils.getEndOfMonth(inicio.toDate());

        oFiltro = new Filtro();
        oFiltro.setInicio(inicio.toDate());
        oFiltro.setFim(fim.toDate());
        oFiltro.setTodos(false);
        oFiltro.setEntreDatas(true);

        setResourceForDatesEvents(oFiltro);
    }


    /**
     * Builds the report filter, fetches the month report, fills the days, average and bold total,
     * and titles the dialog with the calendar's month title text. It then refreshes the custom
     * section. The DAO is disposed only after the values are read.
     */
    private void atualizarDadosMes() {

        Relatorios oRelatoriosDAO = new Relatorios();
        FiltroRelatorio oFiltro = obterFiltroRelatorio();

        Relatorio.RelatorioMes oRelatorioMes = oRelatoriosDAO.GetRelatorioMes(oRelatorio, oFiltro);

        txtDiasMes.setText(String.valueOf(oRelatorioMes.getDias()));
        txtMediaMes.setText(App.formatNumberCurrency(oRelatorioMes.getMedia()));
        txtTotalMes.setText(Html.fromHtml("<b>" + App.formatNumberCurrency(oRelatorioMes.getTotal()) + "</b>"));
        txtTitle.setText(getString(R.string.relatorio) + " " + caldroidFragment.getMonthTitleTextView().getText().toString());

        oRelatoriosDAO.Dispose();

        App.animate(getActivity(), txtDiasMes, R.anim.abc_fade_in);
        App.animate(getActivity(), txtMediaMes, R.anim.abc_fade_in);
        App.animate(getActivity(), txtTotalMes, R.anim.abc_fade_in);

        atualizarDadosMesCustom();
    }

    /**
     * Same flow as the month section, but uses GetRelatorioMesCustom with the same filter, whose
     * customMes comes from the spinner.
     */
    private void atualizarDadosMesCustom() {
        Relatorios oRelatoriosDAO = new Relatorios();

        Relatorio.RelatorioMesCustom oRelatorioMesCustom = oRelatoriosDAO.GetRelatorioMesCustom(oRelatorio, obterFiltroRelatorio());
        oRelatoriosDAO.Dispose();

        txtDiasCustom.setText(String.valueOf(oRelatorioMesCustom.getQtdeDias()));
        txtMediaCustom.setText(App.formatNumberCurrency(oRelatorioMesCustom.getMedia()));
        txtTotalCustom.setText(Html.fromHtml("<b>" + App.formatNumberCurrency(oRelatorioMesCustom.getTotal()) + "</b>"));

        App.animate(getActivity(), txtDiasCustom, R.anim.abc_fade_in);
        App.animate(getActivity(), txtMediaCustom, R.anim.abc_fade_in);
        App.animate(getActivity(), txtTotalCustom, R.anim.abc_fade_in);

    }

    /**
     * The range runs from currentDate to the end of its month, with three previous months
     * requested. Each checkbox flag is inverted. For example, a checked checkBoxDescFixosMes gives
     * setFixosMes(false).
     */
    private FiltroRelatorio obterFiltroRelatorio() {
        FiltroRelatorio oFiltro = new FiltroRelatorio();

        Date vInicio = this.currentDate.toDate();
        oFiltro.setInicio(vInicio);
        oFiltro.setFim(DateUtils.getEndOfMonth(vInicio).toDate());
        oFiltro.setQtdeMesesAnteriores(3);

        oFiltro.setCustomMes(vCustomMes);

        oFiltro.setParceladosMes(!checkBoxDescParceladosMes.isChecked());
        oFiltro.setParceladosMesCustom(!checkBoxDescParceladosMesCustom.isChecked());
        oFiltro.setFixosMes(!checkBoxDescFixosMes.isChecked());
        oFiltro.setFixosMesCustom(!checkBoxDescFixosMesCustom.isChecked());
        return oFiltro;
    }

    /**
     * Saves the calendar state under the same key that onCreateView restores from.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

}
