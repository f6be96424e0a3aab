/*
 * Month navigator bar. It shows a month label between back and next buttons and keeps startMonth
 * and endMonth as the first and last day of the chosen month. Every change goes through
 * notifyMonthChanged, which updates the range and label, calls the listener, and, if enabled,
 * sends a range broadcast. Long-pressing an arrow keeps stepping once a second until the finger
 * lifts or moves. Long-pressing the label opens a month-year picker. The child views are filled in
 * by the NavigatorMonthView_ subclass after inflation, and that subclass then calls setupViews.
 * Any method that touches txtMonth needs that to have happened.
 */
package cicero.minhasfinancas.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.dialog.selecao.DialogFiltroMesAnoBuilder;
import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.Resources;
import cicero.minhasfinancas.util.UIUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup
public class NavigatorMonthView extends LinearLayout {

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM/yy");
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat fullMonthFormat = new SimpleDateFormat("MMMM");

    @ViewById
    protected View btnNextMonth;
    @ViewById
    protected View btnBackMonth;
    @ViewById
    protected TextView txtMonth;
    @ViewById
    protected View linearBar;

    /**
     * When true, each month change also goes out through BroadcastManager. It is off by default.
     */
    private boolean callBroadcast = false;
    /**
     * This gates only the long-press picker on the label. The arrows and the tap on the label work
     * either way.
     */
    private boolean monthFilterEnabled = true;
    private OnChangeMonthListener onChangeMonthListener;
    protected LocalDate startMonth;
    protected LocalDate endMonth;
    /**
     * Set only by setPeriod, by comparing the new start with the previous one.
     */
    protected Filtro.TypeSearch typeSearch;

    public NavigatorMonthView(Context context) {
        super(context);
        initView();
    }

    public NavigatorMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NavigatorMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private String formatMonthLabel(LocalDate date) {
        // Months in the current year show only the full month name. Any other year uses the short
        // month with a two-digit year, so the year is visible. Both are capitalized.
        if (date.getYear() == LocalDate.now().getYear()) {
            return Resources.capitalize(fullMonthFormat.format(date.toDate()));
        } else {
            return Resources.capitalize(shortDateFormat.format(date.toDate()));
        }
    }

    private void notifyMonthChanged(LocalDate startDate, Filtro.TypeSearch typeSearch) {
        // setMonth runs first, so the listener and broadcast receive the normalized range. A
        // mid-month date becomes the 1st through the month's last day.
        setMonth(startDate);

        if (getOnChangeMonthListener() != null)
            getOnChangeMonthListener().onMonthChanged(typeSearch, startMonth, endMonth);

        if (callBroadcast)
            BroadcastManager.getInstance().sendRangeDateChanged(startMonth, endMonth, typeSearch);
    }

    private boolean onMonthLongClick(View view) {
        // Returning false when the filter is disabled leaves the long press unconsumed, so no
        // picker opens.
        if (!isMonthFilterEnabled())
            return false;

        UIUtils.longClickFeedback();
        // The picker opens on the current startMonth, and its result comes back through setPeriod.
        new DialogFiltroMesAnoBuilder(getContext(), startMonth, (start, end) -> setPeriod(start, end)).create();
        return true;
    }

    private void setPeriod(LocalDate start, LocalDate end) {
        // The direction compares the old start with the picked one. An earlier start means BACK, a
        // later one means NEXT, and the same start means NEUTRAL.
        if (startMonth.isAfter(start)) {
            typeSearch = Filtro.TypeSearch.BACK;
        } else if (startMonth.isBefore(start)) {
            typeSearch = Filtro.TypeSearch.NEXT;
        } else {
            typeSearch = Filtro.TypeSearch.NEUTRAL;
        }

        startMonth = start;
        endMonth = end;

        notifyMonthChanged(startMonth, typeSearch);
    }

    @AfterViews
    void setupViews() {
        // Today is selected first, so startMonth is set before any click or long-press handler
        // uses it.
        selectToday();

        setClipToPadding(false);
        // Turning off clipping lets children, such as the sliding month label, draw beyond their
        // normal bounds.
        setClipChildren(false);

        txtMonth.setOnLongClickListener(view -> onMonthLongClick(view));
        btnBackMonth.setOnLongClickListener(new OnLongClickListener() {
            private Handler handler;

            @Override
            public boolean onLongClick(View v) {
                UIUtils.longClickFeedback();

                // The runnable steps back one month and then re-posts itself with a 1000 ms delay,
                // so the first step happens right away and then once per second.
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        previousMonth();
                        handler.postDelayed(this, 1000);
                    }
                };

                // The Handler is made on the thread handling the long click, and the runnable runs
                // there, so each step runs on that thread.
                handler = new Handler();
                handler.postDelayed(r, 0);

                // The touch listener is installed only while repeating, so it can detect the end
                // of the press.
                btnBackMonth.setOnTouchListener((v1, event) -> handleTouch(r, v1, event));

                return true;
            }

            private boolean handleTouch(Runnable r, View view, MotionEvent event) {
                int action = event.getAction();
                // Lifting, cancelling or any movement stops the repeat. The handler is cleared and
                // the touch listener removed, so the next long press starts fresh.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL) {
                    if (handler == null)
                        return true;

                    handler.removeCallbacks(r);
                    handler = null;
                    btnBackMonth.setOnTouchListener(null);
                }
                // Returning false lets the button handle the touch event as it normally would.
                return false;
            }
        });

        // This mirrors the back button's long press, stepping forward one month per second.
        btnNextMonth.setOnLongClickListener(new OnLongClickListener() {
            private Handler handler;

            @Override
            public boolean onLongClick(View v) {
                UIUtils.longClickFeedback();

                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        nextMonth();
                        handler.postDelayed(this, 1000);
                    }
                };

                handler = new Handler();
                handler.postDelayed(r, 0);

                btnNextMonth.setOnTouchListener((v1, event) -> handleTouch(r, v1, event));

                return true;
            }

            private boolean handleTouch(Runnable r, View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL) {
                    if (handler == null)
                        return true;

                    handler.removeCallbacks(r);
                    handler = null;
                    btnNextMonth.setOnTouchListener(null);
                }
                return false;
            }
        });
    }

    /**
     * The NavigatorMonthView_ subclass wires this to taps on the back button.
     */
    @Click
    void previousMonth() {
        // The step is taken from startMonth, which is always the 1st, so the result is the first
        // day of the previous month. A failed animation is ignored, and the month still changes.
        notifyMonthChanged(startMonth.minusMonths(1), Filtro.TypeSearch.BACK);
        try {
            YoYo.with(Techniques.SlideInUp).duration(300).playOn(txtMonth);
        } catch (Exception e) {
        }
    }

    /**
     * The NavigatorMonthView_ subclass wires this to taps on the next button.
     */
    @Click
    void nextMonth() {
        notifyMonthChanged(startMonth.plusMonths(1), Filtro.TypeSearch.NEXT);
        try {
            YoYo.with(Techniques.SlideInDown).duration(300).playOn(txtMonth);
        } catch (Exception e) {
        }
    }

    /**
     * This runs in every constructor, before any children are inflated.
     */
    void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public boolean isMonthFilterEnabled() {
        return monthFilterEnabled;
    }

    public LocalDate getEndMonth() {
        return endMonth;
    }

    public OnChangeMonthListener getOnChangeMonthListener() {
        return onChangeMonthListener;
    }

    public LocalDate getStartMonth() {
        return startMonth;
    }

    public Filtro.TypeSearch getTypeSearch() {
        return typeSearch;
    }

    public void resetToToday() {
        resetMonth(true);
    }

    /**
     * With false, only the range and label are set to the current month, with no listener call or
     * broadcast. With true, the change goes through selectToday and notifies both.
     */
    public void resetMonth(boolean selectToday) {
        if (!selectToday)
            setMonth(new Date());
        else
            selectToday();
    }

    /**
     * The NavigatorMonthView_ subclass wires this to taps on the month label. It also sets the
     * initial month in setupViews.
     */
    @Click
    void selectToday() {
        notifyMonthChanged(LocalDate.now(), Filtro.TypeSearch.NEUTRAL);
    }

    public void setBarColor(int barColor) {
        // linearBar is null until the views are bound, and then the call has no effect.
        if (linearBar != null)
            linearBar.setBackgroundColor(barColor);
    }

    public void setCallBroadcast(boolean callBroadcast) {
        this.callBroadcast = callBroadcast;
    }

    /**
     * The range and label are updated without notifying anyone. A null value means the current
     * month. Example: a date on the 15th of a 30-day month gives a start on the 1st and an end on
     * the 30th.
     */
    public void setMonth(LocalDate mes) {
        if (mes == null)
            mes = LocalDate.now();

        startMonth = mes.withDayOfMonth(1);
        endMonth = mes.dayOfMonth().withMaximumValue();
        txtMonth.setText(formatMonthLabel(startMonth));
    }

    public void setMonth(Date date) {
        // Joda reads the year, month and day fields of the Date as seen in the default time zone.
        setMonth(LocalDate.fromDateFields(date));
    }

    public void setMonthFilterEnabled(boolean monthFilterEnabled) {
        this.monthFilterEnabled = monthFilterEnabled;
    }

    public void setOnChangeMonthListener(OnChangeMonthListener onChangeMonthListener) {
        this.onChangeMonthListener = onChangeMonthListener;
    }

    /**
     * This gets the direction of the move and the new first and last day of the month.
     */
    public interface OnChangeMonthListener {
        void onMonthChanged(Filtro.TypeSearch typeSearch, LocalDate startDate, LocalDate endDate);
    }
}
