/*
 * Shows a year label between back and next buttons and keeps the matching date range, with
 * startYear on January 1 and endYear on the year's last day. Clicks on the three children land in
 * onClick. It picks a direction, moves the year through setYear, then reports the new range first
 * to the optional listener and then, when callBroadcast is set, through BroadcastManager. The year
 * fields stay null until onFinishInflate runs. That method needs yearText and the buttons already
 * bound, which the underscore subclass does before calling it.
 */
package cicero.minhasfinancas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.entity.filtro.Filtro;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.date.DateUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Date;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.LocalDate;

@EViewGroup
public class NavigatorYearView extends LinearLayout implements View.OnClickListener {

    @ViewById
    protected View nextYearButton, backYearButton;
    @ViewById
    protected TextView yearText;
    @ViewById
    protected View barLayout;

    /**
     * First and last day of the shown year; setYear(int) reassigns both together, so readers get a
     * matching pair once onFinishInflate has run.
     */
    protected LocalDate startYear, endYear;

    private OnChangeYearListener onChangeYearListener;
    /**
     * When false, which is the default, year changes reach only the listener and are not sent
     * through BroadcastManager.
     */
    private boolean callBroadcast = false;

    public NavigatorYearView(Context context) {
        super(context);
        setupOrientation();
    }

    public NavigatorYearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupOrientation();
    }

    public NavigatorYearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupOrientation();
    }

    public LocalDate getEndYear() {
        return endYear;
    }

    public OnChangeYearListener getOnChangeYearListener() {
        return onChangeYearListener;
    }

    public LocalDate getStartYear() {
        return startYear;
    }

    /**
     * Reads startYear, so it throws NullPointerException if called before any setYear.
     */
    public int getYear() {
        return getStartYear().getYear();
    }

    @Override
    public void onClick(View sender) {
        Filtro.TypeSearch typeSearch;
        Date date;
        // A click on the label resets to the current year with NEUTRAL; any sender that is neither
        // the label nor the back button is treated as the next button.
        if (sender == yearText) {
            typeSearch = Filtro.TypeSearch.NEUTRAL;
            date = DateUtils.startOfCurrentMonth();
        } else if (sender == backYearButton) {
            typeSearch = Filtro.TypeSearch.BACK;
            // Back and next step one year from startYear, e.g. 2024 becomes 2023 or 2025, and the
            // label slides up or down over 300 ms.
            date = startYear.minusYears(1).toDate();
            YoYo.with(Techniques.SlideInUp).duration(300).playOn(yearText);
        } else {
            typeSearch = Filtro.TypeSearch.NEXT;
            date = startYear.plusYears(1).toDate();
            YoYo.with(Techniques.SlideInDown).duration(300).playOn(yearText);
        }
        // setYear runs before notifying, so the listener and the broadcast receive the new range
        // rather than the old one.
        setYear(date);
        if (getOnChangeYearListener() != null)
            getOnChangeYearListener().onYearChanged(typeSearch, startYear, endYear);
        if (callBroadcast)
            BroadcastManager.getInstance().sendYearChanged(startYear, endYear, typeSearch);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Starts at the current year; yearText must already be bound, since setYear writes to it.
        setYear(new Date());
        backYearButton.setOnClickListener(this);
        nextYearButton.setOnClickListener(this);
        yearText.setOnClickListener(this);

        // With clipping off, children such as the sliding label can draw outside their own bounds
        // and this view's padding.
        setClipToPadding(false);
        setClipChildren(false);
    }

    public void setBarColor(int color) {
        // barLayout is null when no matching view was bound, and the color is then ignored.
        if (barLayout != null)
            barLayout.setBackgroundColor(color);
    }

    public void setCallBroadcast(boolean callBroadcast) {
        this.callBroadcast = callBroadcast;
    }

    public void setOnChangeYearListener(OnChangeYearListener onChangeYearListener) {
        this.onChangeYearListener = onChangeYearListener;
    }

    /**
     * Called from every constructor, so the row is horizontal and vertically centred even before
     * inflation.
     */
    void setupOrientation() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setYear(int year) {
        startYear = new LocalDate(year, 1, 1);
        // The end is the last day of the year of the round-tripped start date, e.g. 2024 gives
        // 2024-01-01 to 2024-12-31; dayOfYear().withMaximumValue() reaches December 31 whatever
        // the month.
        endYear = DateUtils.toLocalDate(startYear.toDate()).withMonthOfYear(12).dayOfYear().withMaximumValue();
        yearText.setText(startYear.getYear() + "");
    }

    public void setYear(Date date) {
        setYear(DateUtils.toLocalDate(date).getYear());
    }

    public void setYear(LocalDate date) {
        setYear(date.getYear());
    }


    /**
     * Receives the direction of the change and the first and last day of the new year.
     */
    public interface OnChangeYearListener {
        void onYearChanged(Filtro.TypeSearch typeSearch, LocalDate startYear, LocalDate endYear);
    }

}
