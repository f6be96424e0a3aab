/*
 * Shows four expense comparisons: today against the same weekday a week earlier, yesterday against
 * its weekday a week earlier, this week to date against last week up to the same weekday, and this
 * month to date against last month up to the same day. A refresh, from the popup menu or from the
 * owner, starts a LoadData task that sums the profile's expenses for eight date ranges on a
 * background thread and stores them in the value fields. Its onPostExecute then fills the amount
 * labels and, through buildInformation, the coloured difference labels and the InformationObject
 * messages. Two checkable menu items flip the flags passed to every sum, and their state is saved
 * to Prefs only once the owner has set the preference keys. showHelp builds its help text from the
 * results of the last load.
 */
package cicero.minhasfinancas.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dialog.base.AlertDialog;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.array.ArrayAdapterMinhasFinancas;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.security.FeaturesAccess;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class StatisticsExpensesView extends LinearLayout
{
    /**
     * A checked item means the category is left out; refresh passes the negation to loadData, and
     * setKeyPreferenceNaoListarFixos restores the check from Prefs.
     */
    private MenuItem menuNaoConsiderarFixos;
    private MenuItem menuNaoConsiderarParcelados;
    /**
     * Written in LoadData.doInBackground and read in onPostExecute and by the getters. If a sum
     * throws, the fields not yet reached keep their previous values, which are 0 before the first
     * load.
     */
    private double valueToday, valueTodaySameDayLastWeek;
    private double valueYesterday, valueYesterdaySameDayLastWeek;
    private double valueThisWeekUntilNow, valueLastWeekSameDay;
    private double valueThisMonthUntilNow, valueSameDayLastMonth;

    /**
     * Result of one comparison: message replaces a placeholder in the showHelp text, and
     * percentText is the whole-number percentage followed by a percent sign.
     */
    public static class InformationObject {
        public enum Situation
        {
            Less,
            Neutral,
            Most
        }

        public String message;
        public String percentText;
    }
    /**
     * These are null until the first onPostExecute; showHelp checks infoToday to decide whether
     * any result exists yet.
     */
    private InformationObject infoToday, infoYesterday, infoThisWeek, infoThisMonth;

    /**
     * Empty until the owner calls the setters; while empty, toggling a menu item still reloads but
     * writes nothing to Prefs.
     */
    private String preferenceKeyNaoListarFixos = "";
    private String preferenceKeyNaoListarParcelados = "" ;

    private TextView textViewHoje, textViewHojePerc, textViewHojeSemanaPassada;
    private TextView textViewOntem, textViewOntemPerc, textViewOntemSemanaPassada;
    private TextView textViewEstaSemana, textViewEstaSemanaPerc, textViewSemanaPassadaAteEsteDia;
    private TextView textViewEsteMes, textViewEsteMesPerc, textViewMesPassadoAteEsteDia;

    private ImageView imgHojePerc, imgOntemPerc, imgEsteMesPerc, imgEstaSemanaPerc;

    private ProgressBar progressBar;

    private View linearContainer;
    private ButtonMoreMinus buttonMoreMinus;
    private View linearInfoContainer;

    /**
     * Inflates view_estatistica into this layout, caches its children, starts in the loading state
     * (progress bar visible, content invisible) and wires the more/minus button and the popup
     * menu. Every constructor calls it except in the layout editor.
     */
    private void initLayout()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.view_estatistica, this);

        textViewHoje = findViewById(R.id.textViewHoje);
        textViewHojePerc = findViewById(R.id.textViewHojePerc);
        textViewHojeSemanaPassada = findViewById(R.id.textViewHojeSemanaPassada);
        textViewOntem = findViewById(R.id.textViewOntem);
        textViewOntemPerc = findViewById(R.id.textViewOntemPerc);
        textViewOntemSemanaPassada = findViewById(R.id.textViewOntemSemanaPassada);
        textViewEstaSemana = findViewById(R.id.textViewEstaSemana);
        textViewEstaSemanaPerc = findViewById(R.id.textViewEstaSemanaPerc);
        textViewSemanaPassadaAteEsteDia = findViewById(R.id.textViewSemanaPassadaAteEsteDia);
        textViewEsteMes = findViewById(R.id.textViewEsteMes);
        textViewEsteMesPerc = findViewById(R.id.textViewEsteMesPerc);
        textViewMesPassadoAteEsteDia = findViewById(R.id.textViewMesPassadoAteEsteDia);

        imgHojePerc = findViewById(R.id.imageViewHojePerc);
        imgOntemPerc = findViewById(R.id.imageViewOntemPerc);
        imgEstaSemanaPerc = findViewById(R.id.imageViewEstaSemanaPerc);
        imgEsteMesPerc = findViewById(R.id.imageViewEsteMesPerc);

        progressBar = findViewById(R.id.progressBarDetalhesDespesa);
        progressBar.setVisibility(VISIBLE);

        linearContainer = findViewById(R.id.linearContainer);
        // INVISIBLE keeps the container's space in the layout while the progress bar is showing.
        linearContainer.setVisibility(INVISIBLE);

        buttonMoreMinus = findViewById(R.id.buttonMoreMinus);
        buttonMoreMinus.setChangeState(FeaturesAccess.hasSavingsAccess());

        linearInfoContainer = findViewById(R.id.linearMaisInfo);
        linearInfoContainer.setVisibility(VISIBLE);
        // By default the extra comparisons are shown and the toggle button is hidden;
        // setSchemeMoreInfo(true) swaps this.
        buttonMoreMinus.setVisibility(GONE);
        buttonMoreMinus.setOnClickMoreListener(new ButtonMoreMinus.OnClickMoreListener()
        {
            @Override
            public void onClickMore(View v, boolean minus)
            {
                // Without savings access the container is not toggled; a dialog explaining the
                // extra comparisons is shown instead.
                if(FeaturesAccess.hasSavingsAccess()) {
                    ArrayAdapterMinhasFinancas.toggleVisibility(linearInfoContainer);
                }
                else {
                    AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.report_statistics),
                            getContext().getString(R.string.info_mais_comparacoes));
                }
            }
        });

        final View imageButton = findViewById(R.id.imageButton);
        // One PopupMenu is built here and reused, and the two item fields point into its menu, so
        // their checked state persists between openings.
        final PopupMenu popupMenu = new PopupMenu(getContext(), imageButton);
        popupMenu.inflate(R.menu.menu_estatisticas);

        menuNaoConsiderarFixos = popupMenu.getMenu().findItem(R.id.nao_considerar_fixos);
        menuNaoConsiderarParcelados = popupMenu.getMenu().findItem(R.id.nao_considerar_parcelados);

        if(!getContext().getString(R.string.idioma).equals("pt")) {
            //menu exibido apenas em portugues
            imageButton.setVisibility(View.GONE);
        }

        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached again on each open; it only reads the item fields, so
                // attaching it again does not change behaviour.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId())
                        {
                            case R.id.nao_considerar_fixos:
                            {
                                // The order matters: the check is flipped first, then the new
                                // state is persisted under the owner's key, then the data is
                                // reloaded with the changed flag.
                                menuNaoConsiderarFixos.setChecked(!menuNaoConsiderarFixos.isChecked());
                                //save preference
                                if(getKeyPreferenceNaoListarFixos() != null && getKeyPreferenceNaoListarFixos().length() > 0) {
                                    Prefs.putBoolean(getKeyPreferenceNaoListarFixos(),
                                            menuNaoConsiderarFixos.isChecked());
                                }
                                refresh();
                                break;
                            }
                            case R.id.nao_considerar_parcelados:
                            {
                                menuNaoConsiderarParcelados.setChecked(!menuNaoConsiderarParcelados.isChecked());
                                //save preference
                                if(getKeyPreferenceNaoListarParcelados() != null && getKeyPreferenceNaoListarParcelados().length() > 0) {
                                    Prefs.putBoolean(getKeyPreferenceNaoListarParcelados(),
                                            menuNaoConsiderarParcelados.isChecked());
                                }
                                refresh();
                                break;
                            }
                            case R.id.menu_ajuda:
                            {
                                showHelp();
                                break;
                            }
                            case R.id.menu_update:
                            {
                                refresh();
                                break;
                            }
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Compares pDespesa (current period) with despesaComparando (earlier period), writes the
     * absolute difference and percentage into alvoValor, sets an icon and colour on alvoIcone, and
     * returns the message for the help text. For example, 80 against 100 gives a difference of 20
     * and a percentage of 100 - 80 = 20, shown as the formatted 20 plus (+20%) with a thumb-up.
     * 150 against 100 gives 50 with (-50%) and a thumb-down.
     */
    @SuppressLint("SetTextI18n")
    private InformationObject buildInformation(double pDespesa, double despesaComparando, TextView alvoValor, ImageView alvoIcone)
    {
        InformationObject information = new InformationObject();

        double numero1 = 0, valorDespesa = pDespesa,
                despesaComparada = despesaComparando;

        // The difference is positive when less was spent than in the earlier period.
        numero1 = despesaComparada - valorDespesa;

        // The percentage stays 100 when the earlier period is zero, which avoids dividing by zero;
        // in that case the label also omits the bracketed percentage.
        double perCentVantajoso = 100;
        if(despesaComparada != 0) {
            perCentVantajoso = 100 - ((valorDespesa / despesaComparada) * 100);
            perCentVantajoso = cicero.minhasfinancas.util.Math.round(perCentVantajoso, 2);
        }

        // The percentage is made absolute because the direction is carried by numero1 and by the +
        // or - in the label.
        if(perCentVantajoso < 0){
            perCentVantajoso *= -1;
        }

        if(numero1 > 0){
            InformationObject.Situation situation = InformationObject.Situation.Less;
            // The value was rounded to two decimals above, and the cast then truncates it, so
            // 33.33 is shown as 33%.
            information.percentText = (int)perCentVantajoso + "%";
            information.message = information.percentText + " " + getContext().getString(R.string.menos_est);
            alvoValor.setText(NumberUtil.formatCurrency(numero1) + (despesaComparada != 0? " (+" + information.percentText + ")" : ""));
            alvoIcone.setImageResource(R.drawable.ic_thumb_up_black_18dp);
            int color = ThemeApplication.getThemeColor(getContext(), R.attr.textColorPositive);
            alvoValor.setTextColor(color);
            alvoIcone.setColorFilter(color);
        }
        else if(numero1 < 0) {
            InformationObject.Situation situation = InformationObject.Situation.Most;
            information.percentText = (int) perCentVantajoso + "%";
            information.message = information.percentText + " " + getContext().getString(R.string.mais_est);
            // The difference is negated so the label shows a positive amount; this branch means
            // more was spent than before.
            alvoValor.setText(NumberUtil.formatCurrency((numero1 * (-1))) + (despesaComparada != 0? " (-" + information.percentText + ")" : ""));
            int color = ThemeApplication.getThemeColor(getContext(), R.attr.textColorNegative);
            alvoValor.setTextColor(color);
            alvoIcone.setColorFilter(color);
            alvoIcone.setImageResource(R.drawable.ic_thumb_down_black_18dp);
        }
        else {
            InformationObject.Situation situation = InformationObject.Situation.Neutral;
            // Equal sums, including both being zero, give a neutral zero label with no percentage
            // suffix.
            information.percentText = " 0%";
            information.message = " " + getContext().getString(R.string.mesmo_valor);
            alvoValor.setText("" + NumberUtil.formatCurrency(0));
            int color = ThemeApplication.getThemeColor(getContext(), R.attr.labelColor);
            alvoValor.setTextColor(color);
            alvoIcone.setColorFilter(color);
            alvoIcone.setImageResource(R.drawable.ic_trending_neutral_color_24dp);
        }
        return information;
    }

    /**
     * Runs the eight sums off the UI thread. pars[0] and pars[1] are the include flags from
     * loadData, in that order, and are passed to every sum.
     */
    private class LoadData extends AsyncTask<Boolean, Void, Void>
    {
        @Override
        protected Void doInBackground(Boolean... pars) {
            LocalDate hoje = LocalDate.now();
            LocalDate ontem = hoje.minusDays(1);
            LocalDate primeiroDiaMesAtual = new LocalDate(hoje.getYear(), hoje.getMonthOfYear(), 1);
            LocalDate dataFimPrimeiraSemana = LocalDate.now();
            LocalDate dataFimSemana2Passada = dataFimPrimeiraSemana;

            // Walks back from today until the second Sunday is reached, counting today if it is a
            // Sunday. Once past the first Sunday, the day with today's weekday becomes the end of
            // last week's range. On a Wednesday, the walk passes Sunday (count 1), saves last
            // week's Wednesday and stops at the Sunday before it. On a Sunday, today counts as 1
            // and the previous Sunday is both the stop and the end date.
            int qtdMudancaSemana=0;
            while (qtdMudancaSemana < 2) {
                if (dataFimPrimeiraSemana.getDayOfWeek() == DateTimeConstants.SUNDAY) {
                    qtdMudancaSemana++;
                }
                if (qtdMudancaSemana >= 1) {
                    //como estamos na primeira semana e para pegar um periodo ateEste mesmo dia da outra
                    //semana, deve-se pegar a dia igual de semana anterior
                    if (hoje.getDayOfWeek() == dataFimPrimeiraSemana.getDayOfWeek()) {
                        dataFimSemana2Passada = dataFimPrimeiraSemana;
                    }
                }
                // The decrement is skipped on the second Sunday, so the loop ends with
                // dataFimPrimeiraSemana on that Sunday.
                if (qtdMudancaSemana < 2) {
                    dataFimPrimeiraSemana = dataFimPrimeiraSemana.minusDays(1);
                }
            }

            // One week after last week's opening Sunday is the Sunday that opens the current week,
            // so this week runs from that Sunday to today.
            LocalDate calDataInicioSemanaPassada = dataFimPrimeiraSemana.plusWeeks(1);

            int id_profile = ProfileManager.getInstance().getProfileId();
            Despesas despesas = new Despesas();
            try {
                // Single-day sums pass null as the second date; range sums pass a start and an end
                // date.
                valueToday = despesas.sumTotal(id_profile, hoje.toDate(), null, pars[0], pars[1]);
                valueTodaySameDayLastWeek = despesas.sumTotal(id_profile, hoje.minusWeeks(1).toDate(), null, pars[0], pars[1]);
                valueYesterday = despesas.sumTotal(id_profile, ontem.toDate(), null, pars[0], pars[1]);
                valueYesterdaySameDayLastWeek = despesas.sumTotal(id_profile, ontem.minusWeeks(1).toDate(), null, pars[0], pars[1]);
                valueThisWeekUntilNow = despesas.sumTotal(id_profile, calDataInicioSemanaPassada.toDate(), hoje.toDate(), pars[0], pars[1]);
                valueLastWeekSameDay = despesas.sumTotal(id_profile, dataFimPrimeiraSemana.toDate(), dataFimSemana2Passada.toDate(), pars[0], pars[1]);
                valueThisMonthUntilNow = despesas.sumTotal(id_profile, primeiroDiaMesAtual.toDate(), hoje.toDate(), pars[0], pars[1]);
                // Joda clamps month arithmetic, so on March 31 the earlier range ends on the last
                // day of February.
                valueSameDayLastMonth = despesas.sumTotal(id_profile, primeiroDiaMesAtual.minusMonths(1).toDate(), hoje.minusMonths(1).toDate(), pars[0], pars[1]);
            }
            catch (Exception e) {
                // The exception is only reported and not rethrown, so onPostExecute still runs
                // with whatever fields were set before the failure.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            finally {
                // The data access object is disposed whether or not a sum failed.
                despesas.dispose();
            }
            return null;
        }

        /**
         * The info objects are built here. showHelp does nothing until the first load completes.
         */
        @Override
        public void onPostExecute(Void v)
        {
            // Each call takes the current period first and the comparison period second; swapping
            // them would invert the thumbs and colours.
            infoToday = buildInformation(valueToday, valueTodaySameDayLastWeek, textViewHojePerc, imgHojePerc);
            infoYesterday = buildInformation(valueYesterday, valueYesterdaySameDayLastWeek, textViewOntemPerc, imgOntemPerc);
            infoThisWeek = buildInformation(valueThisWeekUntilNow, valueLastWeekSameDay, textViewEstaSemanaPerc, imgEstaSemanaPerc);
            infoThisMonth = buildInformation(valueThisMonthUntilNow, valueSameDayLastMonth, textViewEsteMesPerc, imgEsteMesPerc);

            textViewHoje.setText(NumberUtil.formatCurrency(valueToday));
            // The comparison totals carry a literal vs prefix rather than a string resource.
            textViewHojeSemanaPassada.setText("vs " + NumberUtil.formatCurrency(valueTodaySameDayLastWeek));
            textViewOntem.setText(NumberUtil.formatCurrency(valueYesterday));
            textViewOntemSemanaPassada.setText("vs " + NumberUtil.formatCurrency(valueYesterdaySameDayLastWeek));
            textViewEstaSemana.setText(NumberUtil.formatCurrency(valueThisWeekUntilNow));
            textViewSemanaPassadaAteEsteDia.setText("vs " + NumberUtil.formatCurrency(valueLastWeekSameDay));
            textViewEsteMes.setText(NumberUtil.formatCurrency(valueThisMonthUntilNow));
            textViewMesPassadoAteEsteDia.setText("vs " + NumberUtil.formatCurrency(valueSameDayLastMonth));

            linearContainer.setVisibility(VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPreExecute() {
            // This resets the loading state on every reload, not only the first one.
            linearContainer.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
        }
    };

    public StatisticsExpensesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor initLayout is skipped, so every view field stays null there.
        if(!isInEditMode()) {
            initLayout();
        }
    }

    public StatisticsExpensesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            initLayout();
        }
    }

    public StatisticsExpensesView(Context context) {
        super(context);
        if(!isInEditMode()) {
            initLayout();
        }
    }

    /**
     * Fills the brace placeholders in ajuda_estatisticas_view with weekday names, dates, the
     * amount for today's weekday last week and the four messages, then shows the text in a dialog.
     */
    private void showHelp()
    {
        if(infoToday == null) {
            return;
        }
        String ajuda = getContext().getString(R.string.ajuda_estatisticas_view);
        SimpleDateFormat monthDayDateFormat = new SimpleDateFormat("dd/MM");
        LocalDate hoje = LocalDate.now();
        Date dateToday = hoje.toDate();
        String nomeDiaSemanaOntem = DateUtils.getWeekdayName(hoje.minusDays(1));
        String nomeDiaSemanaHoje = DateUtils.getWeekdayName(hoje).toLowerCase();
        String periodoHojeEsteMes = monthDayDateFormat.format(dateToday);
        LocalDate mesPassado = hoje.minusMonths(1);
        // Builds the range from the 1st of last month to today's date one month back; on 15/04 it
        // reads 01/03, the lowercased ate string, then 15/03.
        String periodoMesPassado = monthDayDateFormat.format(new LocalDate(mesPassado.getYear(), mesPassado.getMonthOfYear(),1).toDate()) +
                " " + " " +getContext().getString(R.string.ate).toLowerCase() + "  " +
                monthDayDateFormat.format(mesPassado.toDate());

        ajuda = ajuda.replace("{ontem}", nomeDiaSemanaOntem)
                .replace("{hoje}", nomeDiaSemanaHoje)
                .replace("{hoje_mes}", periodoHojeEsteMes)
                .replace("{periodo_mes_passado}", periodoMesPassado)
                .replace("{gasto_hoje_sem_pass}", NumberUtil.formatCurrency(getValueTodaySameDayLastWeek()));

        String anyInfoHidden = "";
        if(!FeaturesAccess.hasSavingsAccess()) {
            // Without savings access only the today message is shown, and the other three
            // placeholders become " ... ".
            anyInfoHidden = " ... ";
        }

        ajuda = ajuda.replace("{info_hoje}", infoToday.message)
                .replace("{info_ontem}", anyInfoHidden.length() > 0 ? anyInfoHidden : infoYesterday.message)
                .replace("{info_semana}", anyInfoHidden.length() > 0 ? anyInfoHidden : infoThisWeek.message)
                .replace("{info_mes}", anyInfoHidden.length() > 0 ? anyInfoHidden : infoThisMonth.message);

        AlertDialog.createWithOkButton(getContext(), getContext().getString(R.string.dados_para_despesas), ajuda);
    }

    public void refresh()
    {
        // The menu checks mean exclude, so they are negated into include flags; if either item is
        // null, both flags default to true.
        if(menuNaoConsiderarFixos != null && menuNaoConsiderarParcelados != null) {
            loadData(!menuNaoConsiderarFixos.isChecked(), !menuNaoConsiderarParcelados.isChecked());
        }
        else {
            loadData(true, true);
        }
    }

    public void loadData(boolean considerarFixos, boolean considerarParcelado)
    {
        // Creates a new task on every call, because an AsyncTask instance can be executed only
        // once.
        new LoadData().execute(considerarFixos, considerarParcelado);
    }

    public String getKeyPreferenceNaoListarFixos() {
        return preferenceKeyNaoListarFixos;
    }

    public String getKeyPreferenceNaoListarParcelados() {
        return preferenceKeyNaoListarParcelados;
    }

    /**
     * Returns the value from the most recent load, or 0 if no load has set it yet.
     */
    public double getValueLastWeekSameDay()
    {
        return valueLastWeekSameDay;
    }

    public double getValueSameDayLastMonth()
    {
        return valueSameDayLastMonth;
    }

    public double getValueThisMonthUntilNow()
    {
        return valueThisMonthUntilNow;
    }

    public double getValueThisWeekUntilNow()
    {
        return valueThisWeekUntilNow;
    }

    public double getValueToday()
    {
        return valueToday;
    }

    public double getValueTodaySameDayLastWeek()
    {
        return valueTodaySameDayLastWeek;
    }

    public double getValueYestarday()
    {
        return valueYesterday;
    }

    public double getValueYestardaySameDayLastWeek()
    {
        return valueYesterdaySameDayLastWeek;
    }

    /**
     * Stores the key and restores the check from Prefs (false when absent) but does not reload, so
     * refresh must be called for the totals to follow. The menu item is dereferenced, so
     * initLayout must have run first.
     */
    public void setKeyPreferenceNaoListarFixos(String key) {
        preferenceKeyNaoListarFixos = key;
        menuNaoConsiderarFixos.setChecked(Prefs.getBoolean(getKeyPreferenceNaoListarFixos(), false));
    }

    public void setKeyPreferenceNaoListarParcelados(String key) {
        preferenceKeyNaoListarParcelados = key;
        menuNaoConsiderarParcelados.setChecked(Prefs.getBoolean(getKeyPreferenceNaoListarParcelados(), false));
    }

    /**
     * true shows the more/minus button and hides the extra comparisons until it is pressed; false
     * shows them with no button.
     */
    public void setSchemeMoreInfo(boolean minusClickType)
    {
        if(minusClickType) {
            linearInfoContainer.setVisibility(GONE);
            buttonMoreMinus.setVisibility(VISIBLE);
        }
        else {
            linearInfoContainer.setVisibility(VISIBLE);
            buttonMoreMinus.setVisibility(GONE);
        }
    }
}
