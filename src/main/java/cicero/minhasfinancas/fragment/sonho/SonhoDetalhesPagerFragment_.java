/*
 * Extends SonhoDetalhesPagerFragment with the wiring its members rely on. It restores the Sonho
 * from the arguments or saved state under the key "sonho", and inflates
 * R.layout.fragment_sonho_detalhes_page when the parent returns no view. Once the view exists it
 * binds every view field and the calculate click. It also moves several parent methods onto a
 * background executor or the UI thread. Control runs onCreate, onCreateView, then onViewCreated,
 * which fires onViewChanged and then initViews; onDestroyView clears the bindings again. A nested
 * builder creates the fragment with a Sonho argument, and a map keyed by class backs the
 * BeanHolder contract.
 */
package cicero.minhasfinancas.fragment.sonho;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.views.CircleColorView;
import cicero.minhasfinancas.views.MfEditText;

import com.google.android.material.button.MaterialButton;
import com.maltaisn.icondialog.IconView;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.util.HashMap;

import javax.annotation.Nullable;

import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.LocalDate;

public  final class SonhoDetalhesPagerFragment_
    extends SonhoDetalhesPagerFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance. onCreate makes it current so this fragment registers with
     * it, and onViewCreated uses it to call back onViewChanged.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view of the current view lifecycle. It is null before onCreateView and after
     * onDestroyView, which makes internalFindViewById return null at those times.
     */
    private View rootView_;

    /**
     * The Fragment.instantiate(Context, String) will need a no-arg constructor.
     * 
     */
    public SonhoDetalhesPagerFragment_() {
        new HashMap<>();
    }

    /**
     * Runs only inside onCreate, while viewChangedNotifier_ is the current notifier, so the
     * registration goes to this instance. Arguments are read first and saved state second, so when
     * the fragment is re-created the saved Sonho wins over the one passed to the builder.
     */
    private void initFromBundle(Bundle savedInstanceState) {
    	OnViewChangedNotifier.registerOnViewChangedListener(this);
    	loadArguments();
    	loadSonhoFromBundle(savedInstanceState);
    }

    private void loadArguments() {
        final Bundle args = getArguments();
        if (args!= null) {
        	if (args.containsKey("sonho")) {
        		sonho = ((Sonho) args.getSerializable("sonho"));
        	}
        
        }
    }

    /**
     * When a saved bundle exists, its "sonho" entry always replaces the argument.
     * onSaveInstanceState always writes that key, so a restored fragment gets back the Sonho it
     * held, or null if it held none.
     */
    private void loadSonhoFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
        	sonho = ((Sonho) savedInstanceState.getSerializable("sonho"));
        
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Makes this fragment's notifier current during initialization, then restores the previous
    	// one so other components keep theirs. The order matters because registration uses
    	// whichever notifier is current at that moment.
    	OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent gets the first chance to supply a view. Only a null result falls back to
        // inflating the layout, without attaching it to the container.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_sonho_detalhes_page, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference once the view is gone, so the fragment, which can outlive its
        // view, holds no destroyed views. They are bound again on the next onViewChanged.
        rootView_ = null;
        nameText = null;
        descriptionText = null;
        percentText = null;
        savedText = null;
        progressText = null;
        remainingText = null;
        targetText = null;
        timeLeftText = null;
        startDateText = null;
        endDateText = null;
        statusText = null;
        deadlineText = null;
        summaryText = null;
        messageText = null;
        monthlyText = null;
        timeRow = null;
        progressRing = null;
        realizedPanel = null;
        realizedIndicator = null;
        chartPanel = null;
        loadingPanel = null;
        pendingPanel = null;
        forecastDateText = null;
        chartView = null;
        valueInput = null;
        iconView = null;
        colorCircle = null;
        realizedCheckBox = null;
        monthlyGoalCheckBox = null;
        adContainer = null;
        colorButton = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("sonho", sonho);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on the registered listener, this fragment, now that rootView_ is
        // set and lookups can succeed.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null for an id that is absent from the inflated layout, and the
        // matching field then stays null.
        nameText = ((TextView) hasViews.internalFindViewById(R.id.textViewTitle));
        descriptionText = ((TextView) hasViews.internalFindViewById(R.id.textViewMotivacao));
        percentText = ((TextView) hasViews.internalFindViewById(R.id.textPercMeta));
        savedText = ((TextView) hasViews.internalFindViewById(R.id.textMeta));
        progressText = ((TextView) hasViews.internalFindViewById(R.id.txtTitleCardLineGraph));
        remainingText = ((TextView) hasViews.internalFindViewById(R.id.textMetaFalta));
        targetText = ((TextView) hasViews.internalFindViewById(R.id.textViewMeta));
        timeLeftText = ((TextView) hasViews.internalFindViewById(R.id.textFaltamDias));
        startDateText = ((TextView) hasViews.internalFindViewById(R.id.txtDataCadastro));
        endDateText = ((TextView) hasViews.internalFindViewById(R.id.txtExpectativa));
        statusText = ((TextView) hasViews.internalFindViewById(R.id.labelExpectativa));
        deadlineText = ((TextView) hasViews.internalFindViewById(R.id.txtDataExpectativa));
        summaryText = ((TextView) hasViews.internalFindViewById(R.id.textResumoSonho));
        messageText = ((TextView) hasViews.internalFindViewById(R.id.txtLabelInfo));
        monthlyText = ((TextView) hasViews.internalFindViewById(R.id.txtIdeal));
        timeRow = hasViews.internalFindViewById(R.id.linearIdeal);
        progressRing = ((ColorfulRingProgressView) hasViews.internalFindViewById(R.id.progressMeta));
        realizedPanel = hasViews.internalFindViewById(R.id.imgRealizado);
        realizedIndicator = hasViews.internalFindViewById(R.id.contentResumoExpect);
        chartPanel = hasViews.internalFindViewById(R.id.contentChart);
        loadingPanel = hasViews.internalFindViewById(R.id.loadingView);
        pendingPanel = hasViews.internalFindViewById(R.id.labelRealizacaoProvavel);
        forecastDateText = ((TextView) hasViews.internalFindViewById(R.id.txtDataPrevista));
        chartView = ((LineChartView) hasViews.internalFindViewById(R.id.lineGraph));
        valueInput = ((MfEditText) hasViews.internalFindViewById(R.id.editTextValor));
        iconView = ((IconView) hasViews.internalFindViewById(R.id.icon));
        colorCircle = ((CircleColorView) hasViews.internalFindViewById(R.id.colorView));
        realizedCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.checkRealizado));
        monthlyGoalCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.checkConsiderarMesAtual));
        adContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.linearADS));
        // The calculate button is also stored in colorButton, and its click goes to
        // onCalculateClicked. The null check skips the listener when the layout lacks the button.
        MaterialButton calculateButton = ((MaterialButton) hasViews.internalFindViewById(R.id.buttonCalcular));
        colorButton = calculateButton;
        if (calculateButton!= null) {
            calculateButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SonhoDetalhesPagerFragment_.this.onCalculateClicked();
                }

            }
            );
        }
        // Called last, so the parent's setup sees every field already bound.
        initViews();
    }

    @Override
    void calculateMonthsToGoal(final double valor) {
        // Runs the parent computation off the UI thread. Any Throwable is handed to the default
        // uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SonhoDetalhesPagerFragment_.super.calculateMonthsToGoal(valor);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void showChart(final double target, final double savedValue, final LineChartData data, @Nullable final LocalDate expectedDate) {
        // Posted to the UI thread with zero delay so it can be called from the background tasks,
        // while the view updates still happen on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SonhoDetalhesPagerFragment_.super.showChart(target, savedValue, data, expectedDate);
            }

        }
        , 0);
    }

    @Override
    void refreshView() {
        // Same UI-thread hop as showChart, so background calculations can request a refresh.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SonhoDetalhesPagerFragment_.super.refreshView();
            }
        }, 0);
    }

    @Override
    void loadChartData() {
        // Loads in the background, forwarding errors to the default uncaught handler in the same
        // way as calculateMonthsToGoal.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SonhoDetalhesPagerFragment_.super.loadChartData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void showForecastDialog(final LocalDate date, final double sugestion) {
        // UI-thread hop that shows the dialog with the forecast date and the suggested value.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SonhoDetalhesPagerFragment_.super.showForecastDialog(date, sugestion);
            }

        }
        , 0);
    }

    public static SonhoDetalhesPagerFragment_.FragmentBuilder_ builder() {
        return new SonhoDetalhesPagerFragment_.FragmentBuilder_();
    }

    /**
     * Typical use is builder().sonho(s).build(), which puts s under "sonho" in the arguments;
     * loadArguments reads it back in onCreate. Building without calling sonho leaves the field
     * untouched by loadArguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SonhoDetalhesPagerFragment_.FragmentBuilder_, SonhoDetalhesPagerFragment>
    {


        public SonhoDetalhesPagerFragment build() {
            SonhoDetalhesPagerFragment_ fragment_ = new SonhoDetalhesPagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SonhoDetalhesPagerFragment_.FragmentBuilder_ sonho(Sonho sonho) {
            args.putSerializable("sonho", sonho);
            return this;
        }

    }

    /**
     * Backing store for BeanHolder. getBean returns null for a class that was never put, and
     * putBean replaces any earlier value stored for the same class.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
