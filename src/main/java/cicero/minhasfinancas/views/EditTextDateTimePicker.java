/*
 * Turns a non-focusable material text field into a date or time chooser. init builds a
 * DatePickerDialog and a TimePickerDialog set to the current moment, reads the dialog type and
 * font from XML attributes, and fills the text with the current date or time. A tap runs onClick,
 * which opens the dialog that matches typeDialog. The dialog's set-listener calls onDateSet or
 * onTimeSet, which write the formatted value into the field and pass it on to the optional
 * OnDateSelectedListener or OnTimeSelectedListener. setInitialDate and setInitialTime rebuild a
 * dialog with a new start value but reuse the same set-listener, so later picks still follow the
 * same path.
 */
package cicero.minhasfinancas.views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.core.content.res.ResourcesCompat;

import cicero.minhasfinancas.R;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.SimpleDateFormat;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

public class EditTextDateTimePicker extends MaterialEditText implements View.OnClickListener {

    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    private OnDateSelectedListener onDateSelectedListener;
    private OnTimeSelectedListener onTimeSelectedListener;

    private DatePickerDialog.OnDateSetListener dateSetListener;
    private TimePickerDialog.OnTimeSetListener timeSetListener;

    private TypeDialog typeDialog;

    /**
     * Pattern for android.text.format.Time.format in strftime style, so 9:05 renders as "09:05".
     * It is read on every time render, so setFormatTime affects every later text.
     */
    private String formatTime = "%H:%M";
    private String datePattern = "dd/MM/yyyy";

    /**
     * Built once from datePattern when the object is created; only setSimpleDateFormat can change
     * how dates are written afterwards.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);

    public EditTextDateTimePicker(Context context) {
        super(context);
    }

    public EditTextDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditTextDateTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * DatePicker reports months as 0 to 11 while Joda counts 1 to 12, hence month + 1. Picking the
     * third month arrives as month 2 and becomes Joda month 3, at 00:00 of that day.
     */
    private void onDateSet(DatePicker datePicker, int year, int month, int day) {
        DateTime dateTime = new DateTime(year, month + 1, day, 0, 0);

        setText(simpleDateFormat.format(dateTime.toDate()));

        // The text is set before the listener runs, so the listener already sees the new value in
        // the field.
        if (getOnDateSelectedListener() != null) {
            getOnDateSelectedListener().onDateSelected(this, dateTime);
        }
    }

    /**
     * Only hour and minute are filled on the Time; its other fields keep their defaults, so
     * listeners should read just those two.
     */
    private void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        Time time = new Time();
        time.hour = hourOfDay;
        time.minute = minute;

        setText(time.format(formatTime));

        if (getOnTimeSelectedListener() != null) {
            getOnTimeSelectedListener().onTimeSelected(this, time);
        }
    }

    /**
     * Index 1 holds the dialog type and index 0 the font style. Recycling in finally releases the
     * TypedArray even if resolving a font throws.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextDateTimePicker, 0, 0);

        if (a != null) {
            try {
                // A missing attribute reads as 0 and gives DATE; any non-zero value gives TIME.
                setTypeDialog(TypeDialog.getType(a.getInt(1, 0)));

                Typeface typeface = null;

                int fontStyle = a.getInt(0, 0);

                // Style 1 selects the medium font, and 0, 2 or any other non-negative value
                // selects the regular one. A negative value leaves typeface null, so the current
                // typeface is kept.
                if (fontStyle >= 0) {
                    switch (fontStyle) {
                        case 0:
                            typeface = ResourcesCompat.getFont(getContext(), R.font.sans_regular);
                            break;

                        case 1:
                            typeface = ResourcesCompat.getFont(getContext(), R.font.sans_medium);
                            break;

                        case 2:
                            typeface = ResourcesCompat.getFont(getContext(), R.font.sans_regular);
                            break;

                        default:
                            typeface = ResourcesCompat.getFont(getContext(), R.font.sans_regular);
                            break;
                    }
                }

                if (typeface != null)
                    setTypeface(typeface);
            } finally {
                a.recycle();
            }
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor preview this returns early, so no dialogs are built and no
        // attributes are read.
        if (isInEditMode())
            return;

        // Without focus, a tap reaches the click listener instead of placing a cursor, so the
        // keyboard does not open and the text only changes through the dialogs.
        setFocusableInTouchMode(false);
        setFocusable(false);

        LocalDateTime now = LocalDateTime.now();

        dateSetListener = ((view, year, month, dayOfMonth) -> onDateSet(view, year, month, dayOfMonth));

        // Joda months run 1 to 12 but the dialog expects 0 to 11, so the current month is lowered
        // by one.
        datePickerDialog = new DatePickerDialog(getContext(),
                dateSetListener, now.getYear(), now.getMonthOfYear() - 1,
                now.getDayOfMonth());

        timeSetListener = ((view, hourOfDay, minute) -> onTimeSet(view, hourOfDay, minute));

        // true asks for the 24-hour picker, which matches the %H in the default format.
        timePickerDialog = new TimePickerDialog(getContext(),
                timeSetListener, now.getHourOfDay(), now.getMinuteOfHour(),
                true);

        setOnClickListener(this);
        // Must run before the switch below, which reads the type this call sets.
        initAttributes(context, attrs);

        switch (getTypeDialog()) {
            case DATE:
                setText(getSimpleDateFormat().format(now.toDate()));
                break;

            case TIME:
                Time time = new Time();
                time.hour = now.getHourOfDay();
                time.minute = now.getMinuteOfHour();

                setText(time.format(formatTime));

                break;
        }
    }

    public void showDatePicker() {
        datePickerDialog.show();
    }

    public void showTimePicker() {
        timePickerDialog.show();
    }

    public String getFormatTime() {
        return formatTime;
    }

    public OnDateSelectedListener getOnDateSelectedListener() {
        return onDateSelectedListener;
    }

    public OnTimeSelectedListener getOnTimeSelectedListener() {
        return onTimeSelectedListener;
    }

    public SimpleDateFormat getSimpleDateFormat() {
        return simpleDateFormat;
    }

    public TypeDialog getTypeDialog() {
        return typeDialog;
    }

    @Override
    public void onClick(View view) {

        switch (typeDialog) {
            case DATE:
                showDatePicker();
                break;
            case TIME:
                showTimePicker();
                break;
        }
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    /**
     * Replaces the date dialog so it opens on dateTime. The field text changes only in DATE mode,
     * and no listener is notified.
     */
    public void setInitialDate(DateTime dateTime) {
        datePickerDialog = new DatePickerDialog(getContext(),
                dateSetListener, dateTime.getYear(), dateTime.getMonthOfYear() - 1,
                dateTime.getDayOfMonth());

        if (getTypeDialog().equals(TypeDialog.DATE))
            setText(getSimpleDateFormat().format(dateTime.toDate()));
    }

    /**
     * Replaces the time dialog so it opens at the given hour and minute. The text changes only in
     * TIME mode, and no listener is notified.
     */
    public void setInitialTime(Time time) {
        timePickerDialog = new TimePickerDialog(getContext(),
                timeSetListener, time.hour, time.minute,
                true);

        if (getTypeDialog().equals(TypeDialog.TIME))
            setText(time.format(formatTime));
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener onTimeSelectedListener) {
        this.onTimeSelectedListener = onTimeSelectedListener;
    }

    public void setSimpleDateFormat(SimpleDateFormat simpleDateFormat) {
        this.simpleDateFormat = simpleDateFormat;
    }

    public void setTypeDialog(TypeDialog typeDialog) {
        this.typeDialog = typeDialog;
    }

    /**
     * Works like the Time overload but takes a Joda LocalDateTime. Only hour and minute are used,
     * and they are copied into a Time for formatting.
     */
    public void setInitialTime(LocalDateTime time) {
        timePickerDialog = new TimePickerDialog(getContext(),
                timeSetListener, time.getHourOfDay(), time.getMinuteOfHour(),
                true);

        if (getTypeDialog().equals(TypeDialog.TIME)) {
            Time time2 = new Time();
            time2.hour = time.getHourOfDay();
            time2.minute = time.getMinuteOfHour();

            setText(time2.format(formatTime));
        }
    }

    /**
     * Maps the integer from the XML attribute to a mode; typeId keeps the number each constant was
     * declared with.
     */
    public enum TypeDialog {
        DATE(0),
        TIME(1);

        private int typeId;

        TypeDialog(int typeId) {
            this.typeId = typeId;
        }

        /**
         * Any id other than 0 yields TIME, so 1, 7 and -1 all open the time picker.
         */
        public static TypeDialog getType(int id) {
            switch (id) {
                case 0:
                    return DATE;
                default:
                    return TIME;
            }
        }

        public int getTypeId() {
            return typeId;
        }

        public TypeDialog getType() {
            return getType(typeId);
        }
    }

    /**
     * Receives the view that changed, so one listener can serve several pickers.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(View view, Time time);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(View view, DateTime date);
    }
}
