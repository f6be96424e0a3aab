/*
 * Formats, converts and compares dates for the app, mixing java.util.Date, Joda LocalDate and
 * LocalDateTime, and date4j DateTime. Formatting goes through static SimpleDateFormat and
 * DateFormat instances created once at class load and shared by every caller. Several formatters
 * choose a month-first or day-first pattern from App.getInstance().isEnglish(). Core helpers such
 * as toLocalDate, clampDayOfMonth, lastDayOfMonth, getWeeksOfMonth and formatDayPattern do the
 * work, and many of the later methods are aliases that forward to them. toLocalDate maps null to
 * today, a rule many helpers inherit.
 */
package cicero.minhasfinancas.util.date;

import android.annotation.SuppressLint;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.filtro.FiltroEstatisticas;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.util.StringUtils;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.array.ArrayList;

import hirondelle.date4j.DateTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
    public static final DateFormat shortDateTimeFormat;
    public static final DateFormat dateTimeFormat;
    public static final DateFormat timeFormat;
    public static final DateFormat dateFormat;
    public static final DateFormat  longDateFormat;
    /**
     * Fixed-pattern formatters: the numeric layout never changes, but month and weekday names
     * follow the default locale at class load.
     */
    private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat dayMonthAbbrevFormat = new SimpleDateFormat("dd/MMM");
    private static SimpleDateFormat monthAbbrevDayFormat = new SimpleDateFormat("MMM/dd");
    public static SimpleDateFormat dayMonthYearFormat = new SimpleDateFormat("dd/MM/yyyy");
    public static SimpleDateFormat monthDayYearFormat = new SimpleDateFormat("MM/dd/yyyy");
    public static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat monthYearAbbrevFormat = new SimpleDateFormat("MMM/yy");
    public static SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM");
    public static SimpleDateFormat monthAbbrevFormat = new SimpleDateFormat("MMM");
    public static SimpleDateFormat monthNameYearFormat = new SimpleDateFormat("MMMM yyyy");
    public static SimpleDateFormat monthNameSlashYearFormat = new SimpleDateFormat("MMMM/yyyy");
    public static SimpleDateFormat monthNameCommaYearFormat = new SimpleDateFormat("MMMM, yyyy");
    public static SimpleDateFormat dayMonthYearSlashFormat = new SimpleDateFormat("dd/MM/yyyy");
    public static SimpleDateFormat monthAbbrevDayYearFormat = new SimpleDateFormat("MMM/dd/yyyy");
    public static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd/MM");
    public static SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("dd");
    public static SimpleDateFormat weekdayFormat = new SimpleDateFormat("E");
    /**
     * Two-digit-year patterns kept as strings; formatDayPattern appends them to a weekday and
     * builds a new SimpleDateFormat each call.
     */
    public static String dayMonthYearPattern = "dd/MM/yy";
    public static String monthDayYearPattern = "MM/dd/yy";

    static {
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        // The locale-styled formats take the default locale at class load, so later locale changes
        // do not reach them.
        shortDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        timeFormat = new SimpleDateFormat("HH:mm");
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        DateFormat.getDateInstance(DateFormat.MEDIUM);
        longDateFormat = DateFormat.getDateInstance(DateFormat.LONG);
    }

    public static SimpleDateFormat getIsoDateFormat(){
        return isoDateFormat;
    }

    /**
     * Counts matching weekdays on each day from start to end, inclusive, across months and
     * years. For example, 1 to 31 Mar 2024 with
     * DiasUteis gives 21.
     */
    public static int countDaysOfType(Date start, Date end, FiltroEstatisticas.Custom custom) {
        int count = 0;

        // Any value other than the three named cases counts Saturdays only. Each loop compares
        // against toLocalDate(end) inclusively, so start equal to end checks one day, start after
        // end gives 0, and a null bound stands for today.
        switch (custom) {
            case DiasUteis:
                // Each day from start to end is visited, also when the period spans months.
                for (LocalDate date = toLocalDate(start); !date.isAfter(toLocalDate(end)); date = date.plusDays(1)){
                    int dayOfType = date.getDayOfWeek();
                    if (!(dayOfType == DateTimeConstants.SATURDAY || dayOfType == DateTimeConstants.SUNDAY)) {
                        count++;
                    }
                }
                break;
            case FinaisSemana:
                for (LocalDate date = toLocalDate(start); !date.isAfter(toLocalDate(end)); date = date.plusDays(1)){
                    int dayOfType = date.getDayOfWeek();
                    if (dayOfType == DateTimeConstants.SATURDAY || dayOfType == DateTimeConstants.SUNDAY) {
                        count++;
                    }
                }
                break;
            case Domingos:
                for (LocalDate date = toLocalDate(start); !date.isAfter(toLocalDate(end)); date = date.plusDays(1)) {
                    int dayOfType = date.getDayOfWeek();
                    if (dayOfType == DateTimeConstants.SUNDAY) {
                        count++;
                    }
                }
                break;
            default:
                for (LocalDate date = toLocalDate(start); !date.isAfter(toLocalDate(end)); date = date.plusDays(1)) {
                    int dayOfType = date.getDayOfWeek();
                    if (dayOfType == DateTimeConstants.SATURDAY) {
                        count++;
                    }
                }
                break;
        }

        return count;
    }

    public static LocalDate previousMonth(LocalDate date) {
        return date.minusMonths(1);
    }

    public static LocalDate nextMonth(LocalDate date) {
        return date.plusMonths(1);
    }

    /**
     * Splits the month of date into Monday-to-Sunday runs, cut at the month's first and last day,
     * as ordered (first, last) pairs. For March 2024, which starts on a Friday, this gives 1–3,
     * 4–10, 11–17, 18–24 and 25–31.
     */
    public static List<Pair<LocalDate, LocalDate>> getWeeksOfMonth(LocalDate date) {

        List<Pair<LocalDate, LocalDate>> weeks = new ArrayList<Pair<LocalDate, LocalDate>>();

        LocalDate currentDate;
        LocalDate weekStartDate = null;

        int currentWeek = 0;
        currentDate = date.withDayOfMonth(1);

        while(currentDate.getMonthOfYear() == date.getMonthOfYear()) {
            weekStartDate = LocalDate.fromDateFields(currentDate.toDate());
            currentWeek = currentDate.getWeekOfWeekyear();

            // Advances until the ISO week number changes or the month ends, leaving currentDate on
            // the first day of the next run. That is why the pair ends at currentDate minus one
            // day and the outer loop resumes from it.
            while(currentWeek == weekStartDate.getWeekOfWeekyear()) {
                currentDate = currentDate.plusDays(1);

                currentWeek = currentDate.getWeekOfWeekyear();

                if(currentDate.getMonthOfYear() != date.getMonthOfYear())
                    break;
            }

            weeks.add(Pair.create(weekStartDate, currentDate.minusDays(1)));
        }

        return weeks;
    }

    public static boolean isFutureMonthDate(Date date) {
        return isFutureMonth(LocalDate.fromDateFields(date));
    }

    /**
     * Compares first days of months, so only month and year matter: with today 15 Mar 2024, 1 Apr
     * 2024 is future and 31 Mar 2024 is not. isPastMonth mirrors this.
     */
    public static boolean isFutureMonth(LocalDate date) {
        LocalDate todayDateDiff = LocalDate.now().withDayOfMonth(1);
        LocalDate dateDiff = date.withDayOfMonth(1);

        return dateDiff.isAfter(todayDateDiff);
    }

    public static boolean isPastMonth(LocalDate date) {
        LocalDate todayDateDiff = LocalDate.now().withDayOfMonth(1);
        LocalDate dateDiff = date.withDayOfMonth(1);

        return dateDiff.isBefore(todayDateDiff);
    }

    /**
     * True when both dates share month and year, whatever their days.
     */
    public static boolean isSameMonth(LocalDate date1, LocalDate date2) {
        LocalDate date1DateDiff = date1.withDayOfMonth(1);
        LocalDate date2DateDiff = date2.withDayOfMonth(1);

        return date1DateDiff.isEqual(date2DateDiff);
    }

    /**
     * On equal dates maxDate returns date2 and minDate returns date1.
     */
    public static LocalDate maxDate(LocalDate date1, LocalDate date2) {
        return date1.isAfter(date2) ? date1 : date2;
    }

    public static LocalDate minDate(LocalDate date1, LocalDate date2) {
        return !date1.isAfter(date2) ? date1 : date2;
    }

    /**
     * A null dateToShow becomes today through toLocalDate and shows the today label. Dates more
     * than one day either side go to formatDayLabel.
     */
    public static void setRelativeDateText(TextView tv, Date dateToShow, boolean detailed) {
        LocalDate date1 = LocalDate.now();
        LocalDate date2 = toLocalDate(dateToShow);
        if (date1.compareTo(date2) == 0) {
            tv.setText(UIUtils.getString(R.string.hoje));
        } else if (date1.minusDays(1).compareTo(date2) == 0) {
            tv.setText(UIUtils.getString(R.string.ontem));
        } else if (date1.plusDays(1).compareTo(date2) == 0) {
            tv.setText(UIUtils.getString(R.string.amanha));
        } else {
            tv.setText(formatDayLabel(dateToShow, detailed));
        }
    }

    public static void setDateText(@NonNull TextView tv, @NonNull LocalDate date) {
        if (App.getInstance().isEnglish())
            tv.setText(monthDayYearFormat.format(date.toDate()));
        else
            tv.setText(dayMonthYearFormat.format(date.toDate()));
    }

    /**
     * Reads the date4j fields as wall-clock time in the device's default zone.
     */
    public static Date toJavaDate(DateTime dateTime){
        return new Date(dateTime.getMilliseconds(TimeZone.getDefault()));
    }

    public static Date minusMonths(Date dateTime, int countOfMonths) {
        LocalDate date = toLocalDate(dateTime);
        return date.minusMonths(countOfMonths).toDate();
    }

    public static LocalDate clampDay(Date date, int day) {
        LocalDate datetime = toLocalDate(date);
        return clampDayOfMonth(datetime, day);
    }

    /**
     * Returns temp in the same month with day forced into 1..last day. Day 0 or negative gives the
     * 1st, day 31 in Feb 2024 gives 29 Feb 2024, and a null date returns null.
     */
    public static LocalDate clampDayOfMonth(LocalDate temp, int day){
        if(temp == null)
            return null;

        if(day < 1)
            day = 1;

        int maxDayOfMonth = temp.dayOfMonth().withMaximumValue().getDayOfMonth();

        if(day > maxDayOfMonth){
            return temp.withDayOfMonth(maxDayOfMonth);
        }

        return temp.withDayOfMonth(day);
    }

    /**
     * month is the zero-based Calendar.MONTH value, so 1 is February, where any day of 29 or more
     * becomes 28, also in leap years. The time of day stays at the moment of the call.
     */
    public static Calendar createCalendar(int day, int month, int year){
        Calendar cal = Calendar.getInstance();

        if(month == 1 && day >= 29)
            cal.set(Calendar.DAY_OF_MONTH, 28);
        else
            cal.set(Calendar.DAY_OF_MONTH, day);

        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);

        return cal;
    }

    /**
     * Returns {day, month, year} in that order, with a one-based month: 5 Mar 2024 gives {5, 3,
     * 2024}. The shared yyyy-MM-dd formatter reads the date in the default zone.
     */
    public static int[] getDateParts(Date date){
        String dataFormatada = getIsoDateFormat().format(date);
        String [] dateParts = dataFormatada.split("-");

        int year = Integer.parseInt(dateParts[0]);
        int month = Integer.parseInt(dateParts[1]);
        int day = Integer.parseInt(dateParts[2]);

        return new int []{ day, month, year };
    }

    /**
     * Null yields the literal "Unknown". English uses the locale's short date-time style; other
     * languages use dd/MM/yyyy HH:mm.
     */
    public static String formatDate(Date date) {
        if(date == null)
            return "Unknown";

        if (App.getInstance().isEnglish())
            return shortDateTimeFormat.format(date);
        else
            return dateTimeFormat.format(date);
    }

    /**
     * Day and abbreviated month without year, month first in English.
     */
    public static String formatShortDate(LocalDate date) {
        if (App.getInstance().isEnglish())
            return monthAbbrevDayFormat.format(date.toDate());
        else
            return dayMonthAbbrevFormat.format(date.toDate());
    }

    /**
     * Maps null to today, then delegates to formatMonthLabel.
     */
    public static String formatMonthName(Date date) {
        return formatMonthLabel(toLocalDate(date));
    }

    /**
     * Gives the full month name for the current year, otherwise the abbreviated month with a
     * two-digit year, e.g. a 2023 date gives the abbreviation followed by "/23". The first letter
     * is capitalized in both cases.
     */
    public static String formatMonthLabel(LocalDate date) {
        final LocalDate today = LocalDate.now();
        if (date.getYear() == today.getYear())
            return Resources.capitalize(monthNameFormat.format(date.toDate()));
        else
            return Resources.capitalize(monthYearAbbrevFormat.format(date.toDate()));
    }

    public static String formatMonthAbbrev(LocalDate date) {
        return StringUtils.capitalize(monthAbbrevFormat.format(date.toDate()));
    }

    /**
     * Like formatMonthLabel, but it uses the abbreviation in the current year too.
     */
    public static String formatMonthShort(LocalDate date) {
        final LocalDate today = LocalDate.now();
        if (date.getYear() == today.getYear())
            return Resources.capitalize(monthAbbrevFormat.format(date.toDate()));
        else
            return Resources.capitalize(monthYearAbbrevFormat.format(date.toDate()));
    }

    public static String formatDayMonth(Date date) {
        return formatRelativeDate(toLocalDate(date));
    }

    /**
     * In the current year: day and abbreviated month, ordered by language. In another year: the
     * locale's short date, which includes the year.
     */
    public static String formatRelativeDate(LocalDate date) {
        final LocalDate today = LocalDate.now();
        if (date.getYear() == today.getYear()) {
            if (App.getInstance().isEnglish()) {
                return monthAbbrevDayFormat.format(date.toDate());
            } else {
                return dayMonthAbbrevFormat.format(date.toDate());
            }
        } else {
            return dateFormat.format(date.toDate());
        }
    }

    /**
     * Same month and year gives the day only, e.g. "05 . " then the weekday. Any other month gives
     * day/month. The same month of another year gives day/month/year, where %02d prints the full
     * year, e.g. 05/03/2023. The weekday is the capitalized short name from formatDayLabelDetailed
     * with onlyDayMonth.
     */
    public static String formatMonthSummary(LocalDate date) {
        String text;
        if (date.getMonthOfYear() == App.getInstance().getToday().getMonthOfYear() && date.getYear() == App.getInstance().getToday().getYear()) {
            text = String.format(Locale.getDefault(), "%02d . %s", date.getDayOfMonth(), formatDayLabelDetailed(date.toDate(), false, true));
        } else if (date.getMonthOfYear() != App.getInstance().getToday().getMonthOfYear()) {
            text = String.format(Locale.getDefault(), "%02d/%02d . %s", date.getDayOfMonth(), date.getMonthOfYear(), formatDayLabelDetailed(date.toDate(), false, true));
        } else {
            text = String.format(Locale.getDefault(), "%02d/%02d/%02d . %s", date.getDayOfMonth(), date.getMonthOfYear(), date.getYear(), formatDayLabelDetailed(date.toDate(), false, true));
        }

        return text;
    }

    /**
     * Maps null to today instead of failing; many helpers here inherit that rule.
     */
    public static LocalDate toLocalDate(Date date) {
        if (date == null)
            return LocalDate.now();

        return LocalDate.fromDateFields(date);
    }

    /**
     * Midnight at the start of the month's last day, not its last instant.
     */
    public static Date endOfCurrentMonth() {
        return lastDayOfMonth(LocalDate.now()).toDate();
    }

    public static Date startOfCurrentMonth() {
        LocalDate currentDate = LocalDate.now();
        // Midnight on the 1st, in the default zone.
        LocalDateTime startOfMonth = new LocalDateTime(currentDate.getYear(), currentDate.getMonthOfYear(), 1, 0, 0, 0);

        return startOfMonth.toDate();
    }

    public static String formatDayLabel(Date date, boolean detailed) {
        return formatDayLabelDetailed(date, detailed, false);
    }

    public static String formatDayLabelDetailed(Date date, boolean detailed, boolean onlyDayMonth) {
        return formatDayPattern(date, detailed, onlyDayMonth, false);
    }

    /**
     * fullDayString is checked first. Next, !detailed with onlyDayMonth gives the weekday alone,
     * and detailed gives weekday and day of month, ignoring onlyDayMonth. Otherwise the pattern is
     * the weekday plus day, month and two-digit year in language order. For 5 Mar 2024,
     * non-English, all flags false, the pattern is "E, dd/MM/yy", giving the short weekday then ",
     * 05/03/24".
     */
    public static String formatDayPattern(Date date, boolean detailed, boolean onlyDayMonth, boolean fullDayString) {
        String pattern;
        if (fullDayString) {
            if (onlyDayMonth) {
                pattern = "EEEE";
            } else if (App.getInstance().isEnglish()) {
                pattern = "EEEE, " + monthDayYearPattern;
            } else {
                pattern = "EEEE, " + dayMonthYearPattern;
            }
        } else if (!detailed && onlyDayMonth) {
            pattern = "E";
        } else if (detailed) {
            pattern = "E, dd";
        } else if (App.getInstance().isEnglish()) {
            pattern = "E, " + monthDayYearPattern;
        } else {
            pattern = "E, " + dayMonthYearPattern;
        }

        SimpleDateFormat formatter = new SimpleDateFormat(pattern);

        String formattedDate = formatter.format(date);

        // Upper-case only the first character
        StringBuilder sBuilder = new StringBuilder();
        // Upper-cases only index 0 and copies the rest unchanged; an empty result stays empty.
        for (int i = 0; i < formattedDate.length(); i++) {
            if (i == 0) {
                sBuilder.append(String.valueOf(formattedDate.charAt(0)).toUpperCase());
            } else {
                sBuilder.append(formattedDate.charAt(i));
            }
        }

        return sBuilder.toString();
    }

    public static int getDayOfMonth(Date date) {
        return toLocalDate(date).getDayOfMonth();
    }

    /**
     * Joda numbers Monday as 1 through Sunday as 7, so the default branch is Sunday.
     */
    public static String getWeekdayName(LocalDate date) {
        switch (date.getDayOfWeek()) {
            case 1: return UIUtils.getString(R.string.segunda_long);
            case 2: return UIUtils.getString(R.string.terca_long);
            case 3: return UIUtils.getString(R.string.quarta_long);
            case 4: return UIUtils.getString(R.string.quinta_long);
            case 5: return UIUtils.getString(R.string.sexta_long);
            case 6: return UIUtils.getString(R.string.sabado_long);
            default: return UIUtils.getString(R.string.domingo_long);
        }
    }

    public static LocalDate lastDayOfMonthDate(Date date) {
        // A null date means the current month.
        LocalDate localDate = DateUtils.toLocalDate(date == null ? new Date() : date);
        return lastDayOfMonth(localDate);
    }

    /**
     * Null means the current month; e.g. 10 Feb 2024 gives 29 Feb 2024.
     */
    public static LocalDate lastDayOfMonth(LocalDate localDate) {
        if (localDate == null) {
            localDate = LocalDate.now();
        }

        localDate = localDate.dayOfMonth().withMaximumValue();

        return localDate;
    }

    // ------------------------------------------------------------------------------------------
    // Formatos
    // ------------------------------------------------------------------------------------------

    public static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Fixed dd/MM/yyyy layout, whatever the language.
     */
    public static final SimpleDateFormat PERIOD_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
    public static final SimpleDateFormat REFERENCE_DATE_FORMAT = new SimpleDateFormat("MMMM/yyyy");
    /**
     * Both alias names refer to the same instance as REFERENCE_DATE_FORMAT.
     */
    public static final SimpleDateFormat FORMAT_REFERENCIA = REFERENCE_DATE_FORMAT;
    public static final SimpleDateFormat FORMATO_REFERENCIA = REFERENCE_DATE_FORMAT;
    /** Formato das datas gravadas no banco. */
    public static final SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatDateTime(Date date) {
        return formatDate(date);
    }

    /**
     * Uses the locale's short date style, built at class load.
     */
    public static String formatLocalDate(LocalDate date) {
        return dateFormat.format(date.toDate());
    }

    /** Mês e ano por extenso, com a primeira letra maiúscula: "Março/2024". */
    public static String formatMonthYear(Date date) {
        return Resources.capitalize(REFERENCE_DATE_FORMAT.format(date));
    }

    /** Rótulo do mês nos eixos dos gráficos. */
    public static String formatMonth(LocalDate date) {
        return formatMonthShort(date);
    }

    public static String getDayOfWeekName(Date date, boolean detailed, boolean onlyDayMonth) {
        return formatDayLabelDetailed(date, detailed, onlyDayMonth);
    }

    /**
     * Null clears the text. withWeekDay shows the short weekday with the date; otherwise the plain
     * date is shown in language order.
     */
    public static void setDateText(@NonNull TextView tv, Date date, boolean withWeekDay) {
        if (date == null) {
            tv.setText("");
        } else if (withWeekDay) {
            tv.setText(formatDayLabel(date, false));
        } else {
            setDateText(tv, toLocalDate(date));
        }
    }

    public static void setDate(@NonNull TextView tv, Date date, boolean withWeekDay) {
        setDateText(tv, date, withWeekDay);
    }

    // ------------------------------------------------------------------------------------------
    // Conversões
    // ------------------------------------------------------------------------------------------

    public static Date toDate(DateTime dateTime) {
        // Null passes through as null, unlike toLocalDate.
        return dateTime == null ? null : toJavaDate(dateTime);
    }

    public static LocalDate ParseToLocalDate(Date date) {
        return toLocalDate(date);
    }

    public static org.joda.time.DateTime toDateTime(Date date) {
        return new org.joda.time.DateTime(date);
    }

    /** A data como dia (o fim do período termina nela). */
    public static LocalDate toEndLocalDate(Date date) {
        return toLocalDate(date);
    }

    /** A menor data usada nos filtros sem início. */
    public static Date getMinDate() {
        // Midnight on 1 Jan 1900, in the default zone.
        return new LocalDate(1900, 1, 1).toDate();
    }

    /**
     * Today counts as not in the future.
     */
    public static boolean isNotFuture(LocalDate date) {
        return !date.isAfter(LocalDate.now());
    }

    // ------------------------------------------------------------------------------------------
    // Aritmética de meses
    // ------------------------------------------------------------------------------------------

    /** Último instante do mês da data: o último dia às 23:59:59.999. */
    public static LocalDateTime getEndOfMonth(Date date) {
        // A null date falls back to the current month.
        LocalDate last = lastDayOfMonthDate(date);
        return new LocalDateTime(last.getYear(), last.getMonthOfYear(), last.getDayOfMonth(), 23, 59, 59, 999);
    }

    public static LocalDate getLastDayOfMonth(LocalDate date) {
        return lastDayOfMonth(date);
    }

    public static LocalDate getLastDayOfMonth(Date date) {
        return lastDayOfMonthDate(date);
    }

    public static LocalDate getUltimoDiaMes(LocalDate date) {
        return lastDayOfMonth(date);
    }

    public static LocalDate toEndOfMonth(Date date) {
        return lastDayOfMonthDate(date);
    }

    public static LocalDate GetNextMonth(LocalDate date) {
        return nextMonth(date);
    }

    public static LocalDate GetPreviousMonth(LocalDate date) {
        return previousMonth(date);
    }

    public static Date RetrocederMes(Date date, int months) {
        return minusMonths(date, months);
    }

    /**
     * A data no dia informado do seu mês; o dia fica entre 1 e o último dia do mês. Ex.: dia 31 em
     * fevereiro de 2023 dá 28/02/2023.
     */
    public static LocalDate adaptarData(LocalDate date, int day) {
        return clampDayOfMonth(date, day);
    }

    public static LocalDate adjustDayOfMonth(LocalDate date, int day) {
        return clampDayOfMonth(date, day);
    }

    public static LocalDate ajustarDia(LocalDate date, int day) {
        return clampDayOfMonth(date, day);
    }

    public static LocalDate withDayOfMonth(LocalDate date, int day) {
        return clampDayOfMonth(date, day);
    }

    public static LocalDate withDay(LocalDate date, int day) {
        return clampDayOfMonth(date, day);
    }

    public static LocalDate toLocalDateWithDay(Date date, int day) {
        return clampDay(date, day);
    }

    /** Início de um período dado por duas datas em qualquer ordem. */
    public static LocalDate inicioPeriodo(LocalDate date1, LocalDate date2) {
        return minDate(date1, date2);
    }

    /** Fim de um período dado por duas datas em qualquer ordem. */
    public static LocalDate fimPeriodo(LocalDate date1, LocalDate date2) {
        return maxDate(date1, date2);
    }

    /**
     * As semanas (segunda a domingo, cortadas no início e no fim do mês) do mês da data, com o
     * rótulo "dd/MM - dd/MM". Com incluirMes, a primeira opção é o mês inteiro.
     */
    public static List<cicero.minhasfinancas.entity.system.Semana> getSemanasParaMes(android.content.Context context, LocalDate mes, boolean incluirMes) {
        // With incluirMes, the whole-month entry goes first, then one entry per run from
        // getWeeksOfMonth. For March 2024 the first run is labelled "01/03 - 03/03".
        List<cicero.minhasfinancas.entity.system.Semana> semanas = new ArrayList<>();
        if (incluirMes) {
            LocalDate inicio = mes.withDayOfMonth(1);
            semanas.add(new cicero.minhasfinancas.entity.system.Semana(context.getString(R.string.mes), inicio, lastDayOfMonth(inicio)));
        }
        for (Pair<LocalDate, LocalDate> semana : getWeeksOfMonth(mes)) {
            String label = dayMonthFormat.format(semana.first.toDate()) + " - " + dayMonthFormat.format(semana.second.toDate());
            semanas.add(new cicero.minhasfinancas.entity.system.Semana(label, semana.first, semana.second));
        }
        return semanas;
    }
}
