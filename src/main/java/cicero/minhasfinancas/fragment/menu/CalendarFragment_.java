/*
 * Subclass of CalendarFragment that binds its views, wires the two buttons, saves and restores the
 * annotated state fields, and moves the background and UI-thread methods onto their threads. In
 * onCreate it restores saved state and registers itself for view notification. Once the view
 * exists, onViewCreated triggers onViewChanged, which binds every view and then calls initViews,
 * so initViews always sees bound views. Fragments should be created through builder() so this
 * wiring is present.
 */
package cicero.minhasfinancas.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.util.calendario.decorators.FinancaDecorator;

import java.util.Date;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CalendarFragment_
    extends CalendarFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listener registered during onCreate and notifies it from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View fragmentView;

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up in the inflated layout, and a missing id leaves the field null.
        // The layout ids differ from the field names.
        this.calendarView = ((com.prolificinteractive.materialcalendarview.MaterialCalendarView) hasViews.internalFindViewById(R.id.calendarView));
        this.selectedDayLabel = ((android.widget.TextView) hasViews.internalFindViewById(R.id.txtDiaSelecionado));
        this.revenueTotalText = ((android.widget.TextView) hasViews.internalFindViewById(R.id.txtTotalReceitas));
        this.expenseTotalText = ((android.widget.TextView) hasViews.internalFindViewById(R.id.txtTotalDespesas));
        this.transferTotalText = ((android.widget.TextView) hasViews.internalFindViewById(R.id.txtTotalTransferencias));
        this.balanceText = ((android.widget.TextView) hasViews.internalFindViewById(R.id.txtBalanco));
        this.visualizeButton = ((View) hasViews.internalFindViewById(R.id.btnVisualizar));
        this.adsLayout = ((android.widget.LinearLayout) hasViews.internalFindViewById(R.id.linearADS));
        View view = ((View) hasViews.internalFindViewById(R.id.btnAdicionar));
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CalendarFragment_.this.onAddButtonClick();
                }

            });
        }
        if (visualizeButton!= null) {
            visualizeButton .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CalendarFragment_.this.onVisualizeClick();
                }

            });
        }
        // Runs only after every field is bound and both click listeners are attached.
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while restoreInstanceState registers the listener,
        // then puts the previous one back. Saved fields are restored before super.onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        if (fragmentView == null) {
            // Inflates the calendar layout only when the superclass supplies no view of its own.
            fragmentView = inflater.inflate(R.layout.fragment_calendar, container, false);
        }
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references on view teardown is why callbacks that finish later in
        // CalendarFragment test views for null.
        this.fragmentView = null;
        this.calendarView = null;
        this.selectedDayLabel = null;
        this.revenueTotalText = null;
        this.expenseTotalText = null;
        this.transferTotalText = null;
        this.balanceText = null;
        this.visualizeButton = null;
        this.adsLayout = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read in restoreFields. The date is stored as a
        // Serializable.
        savedInstanceState.putDouble("mTotalReceitas", this.totalReceitas);
        savedInstanceState.putDouble("mTotalDespesas", this.totalDespesas);
        savedInstanceState.putDouble("mTotalTransferencias", this.totalTransferencias);
        savedInstanceState.putSerializable("mSelectedDate", this.selectedDate);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreFields(savedInstanceState);
    }

    private void restoreFields(Bundle savedInstanceState) {
        // On a first creation there is no bundle, so the declared defaults stay: zero totals and
        // no date.
        if (savedInstanceState == null) {
            return ;
        }
        this.totalReceitas = savedInstanceState.getDouble("mTotalReceitas");
        this.totalDespesas = savedInstanceState.getDouble("mTotalDespesas");
        this.totalTransferencias = savedInstanceState.getDouble("mTotalTransferencias");
        this.selectedDate = ((java.util.Date) savedInstanceState.getSerializable("mSelectedDate"));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, which leaves the bound fields
        // null.
        if (fragmentView == null) {
            return null;
        }
        return ((T) fragmentView.findViewById(id));
    }

    public static CalendarFragment_ .FragmentBuilder_ builder() {
        return new CalendarFragment_ .FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CalendarFragment_ .FragmentBuilder_ , CalendarFragment>
    {


        @Override
        public CalendarFragment build() {
            // Builds this subclass rather than CalendarFragment, so the view binding and threading
            // above are in place. Builder arguments become the fragment's arguments.
            CalendarFragment_ fragment_ = new CalendarFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    void loadTotals(final Date date) {
        // Runs the superclass query on the background executor. Any Throwable is passed to the
        // default uncaught-exception handler instead of being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CalendarFragment_.super.loadTotals(date);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void refreshCalendar(final boolean restart) {
        // Posts the superclass method to the UI thread through UiThreadExecutor with zero delay,
        // so callers such as the broadcast receiver and onMonthChanged can use it from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarFragment_.super.refreshCalendar(restart);
            }

        }, 0);
    }

    @Override
    void loadDecorators(final Date currentDate, final boolean clear) {
        // The month's statements are loaded on the background executor, and errors go to the
        // default handler as in loadTotals.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CalendarFragment_.super.loadDecorators(currentDate, clear);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void applyDecorators(final boolean clear, final List<FinancaDecorator> decorators) {
        // Decorators built in the background are applied to the calendar only on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarFragment_.super.applyDecorators(clear, decorators);
            }

        }, 0);
    }

    @Override
    void showTotals(final double totalReceitas, final double totalDespesas, final double totalTransferencias) {
        // The totals are captured as final copies and passed to the superclass on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalendarFragment_.super.showTotals(totalReceitas, totalDespesas, totalTransferencias);
            }

        }, 0);
    }

}
