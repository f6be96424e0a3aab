/*
 * Extends TotalFragment to bind its views and arguments through AndroidAnnotations. onCreate
 * registers the fragment with its own OnViewChangedNotifier and copies the fabVisible argument
 * into the field. onCreateView keeps the root view so internalFindViewById can search it.
 * onViewCreated fires the notifier, which calls onViewChanged to assign every view field, attach
 * the two FAB click handlers and finally run afterViewsFinancaPagerBaseFragment. The nested
 * builder creates instances with the fabVisible argument, and toogleFab is deferred through a
 * main-thread handler.
 */
package cicero.minhasfinancas.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.NotifyingScrollView;
import cicero.minhasfinancas.views.StatisticsExpensesView;
import cicero.minhasfinancas.views.fab.FloatingActionButton;
import cicero.minhasfinancas.views.fab.FloatingActionsMenu;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TotalFragment_
    extends TotalFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key read by injectFragmentArguments_ and written by FragmentBuilder_.fabVisible.
     */
    public static final String FAB_VISIBLE_ARG = "fabVisible";
    /**
     * Root view searched by internalFindViewById; null before onCreateView and after
     * onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper so the delayed toogleFab runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current during init_ so its registration lands
        // there; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before the view exists or after it is destroyed, every lookup returns null instead of
        // throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass view wins when it returns one; otherwise R.layout.total is inflated
        // without attaching it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.total, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference lets the old view hierarchy be released and makes later lookups
        // return null.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads arguments during onCreate, before the superclass onCreate runs, so fabVisible is
        // already set there.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs onViewChanged below, so all view fields are assigned only after the superclass
        // onViewCreated returns.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null, since internalFindViewById returns null for unknown
        // ids.
        btnNextMonth = (android.view.View) hasViews.internalFindViewById(R.id.btnNextMonth);
        mFabAddGanho = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fabAddGanho));
        txtMonth = ((TextView) hasViews.internalFindViewById(R.id.txtMonth));
        mFabAddGasto = ((FloatingActionButton) hasViews.internalFindViewById(R.id.fabAddGasto));
        linearBarraMes = (android.view.View) hasViews.internalFindViewById(R.id.linearBarraMes);
        btnBackMonth = (android.view.View) hasViews.internalFindViewById(R.id.btnBackMonth);
        mFab = ((FloatingActionsMenu) hasViews.internalFindViewById(R.id.multiple_actions));
        txtGastos = ((TextView) hasViews.internalFindViewById(R.id.textViewGastos));
        txtQtdeGastosPg = ((TextView) hasViews.internalFindViewById(R.id.txtQtdeGastosPagos));
        txtTotalGastosPg = ((TextView) hasViews.internalFindViewById(R.id.txtTotalPagos));
        txtQtdeGastosNVenc = ((TextView) hasViews.internalFindViewById(R.id.txtQtdeNVenc));
        txtTotalAllGastos = ((TextView) hasViews.internalFindViewById(R.id.txtTotalAllGastos));
        barChart = ((BarChart) hasViews.internalFindViewById(R.id.bargraph));
        linearNaoPagos = ((LinearLayout) hasViews.internalFindViewById(R.id.linearNaoPagos));
        imgExpandirLineChart = ((ImageButton) hasViews.internalFindViewById(R.id.imgExpandirLineChart));
        txtQtdeGastosVenc = ((TextView) hasViews.internalFindViewById(R.id.txtQtdeVencidos));
        linearProxVenc = ((LinearLayout) hasViews.internalFindViewById(R.id.linearProxVenc));
        txtTotalGastosProxVenc = ((TextView) hasViews.internalFindViewById(R.id.txtTotalProxVenc));
        checkBoxNaoVenc = ((CheckBox) hasViews.internalFindViewById(R.id.checkBoxNaoVenc));
        linearTiposGanho = ((LinearLayout) hasViews.internalFindViewById(R.id.linearTiposGanho));
        chart_line_container = (android.view.View) hasViews.internalFindViewById(R.id.chart_line_container);
        linearPagos = ((LinearLayout) hasViews.internalFindViewById(R.id.linearPagos));
        txtPercNaoPago = ((TextView) hasViews.internalFindViewById(R.id.txtPercNaoVenc));
        linearVencidos = ((LinearLayout) hasViews.internalFindViewById(R.id.linearVencidos));
        cardCartoes = (android.view.View) hasViews.internalFindViewById(R.id.cardCartoes);
        statisticsExpensesView = ((StatisticsExpensesView) hasViews.internalFindViewById(R.id.statistics));
        txtTotalGastosVenc = ((TextView) hasViews.internalFindViewById(R.id.txtTotalVenc));
        txtPercProx = ((TextView) hasViews.internalFindViewById(R.id.txtPercProx));
        scrollViewTotais = ((NotifyingScrollView) hasViews.internalFindViewById(R.id.scrollViewTotais));
        cardTiposGanhos = (android.view.View) hasViews.internalFindViewById(R.id.cardTiposGanhos);
        txtQtdeGastosProxVenc = ((TextView) hasViews.internalFindViewById(R.id.txtQtdeProxVenc));
        txtRestante = ((TextView) hasViews.internalFindViewById(R.id.txtRestante));
        txtPercVenc = ((TextView) hasViews.internalFindViewById(R.id.txtPercVenc));
        txtTotalGastosNVenc = ((TextView) hasViews.internalFindViewById(R.id.txtTotalNVenc));
        linearDiscriminacaoFinancas = (android.view.View) hasViews.internalFindViewById(R.id.linearDiscriminacaoFinancas);
        mLineChart = ((LineChart) hasViews.internalFindViewById(R.id.lineGraph));
        imageButtonTypeChart = ((ImageButton) hasViews.internalFindViewById(R.id.imageButtonTypeChart));
        txtTotalGanhosG = ((TextView) hasViews.internalFindViewById(R.id.txtTotalGanhosGeral));
        checkBoxProx = ((CheckBox) hasViews.internalFindViewById(R.id.checkBoxProxVenc));
        pieChart = ((PieChart) hasViews.internalFindViewById(R.id.piegraph));
        checkBoxPago = ((CheckBox) hasViews.internalFindViewById(R.id.checkBoxPagos));
        txtPercPagos = ((TextView) hasViews.internalFindViewById(R.id.txtPercPagos));
        txtQtdeGanhos = ((TextView) hasViews.internalFindViewById(R.id.txtQtdeGanhos));
        txtTotalGanhos = ((TextView) hasViews.internalFindViewById(R.id.txtTotalGanhos));
        txtRestanteLabel = ((TextView) hasViews.internalFindViewById(R.id.txtRestanteLabel));
        txtTotalGastosG = ((TextView) hasViews.internalFindViewById(R.id.txtTotalGastosGeral));
        txtSaldo = ((TextView) hasViews.internalFindViewById(R.id.textViewSaldo));
        txtQtdeAllGastos = ((TextView) hasViews.internalFindViewById(R.id.txtQtdeAllGastos));
        linearCartoes = ((LinearLayout) hasViews.internalFindViewById(R.id.linearCartoes));
        checkBoxVenc = ((CheckBox) hasViews.internalFindViewById(R.id.checkBoxVenc));
        {
            // The handler is attached only if the view exists, so a layout without this id simply
            // has no click action.
            View view = hasViews.internalFindViewById(R.id.fabAddGasto);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TotalFragment_.this.fabAddGasto();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.fabAddGanho);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TotalFragment_.this.fabAddGanho();
                    }

                }
                );
            }
        }
        // Called last, after all fields and listeners are set, so the setup in it can use every
        // bound view.
        afterViewsFinancaPagerBaseFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without the key the field keeps its declared value in TotalFragment.
            if (args_.containsKey(FAB_VISIBLE_ARG)) {
                fabVisible = args_.getBoolean(FAB_VISIBLE_ARG);
            }
        }
    }

    @Override
    public void toogleFab() {
        // The superclass toggle is delayed by 250 ms; a call from a background thread still runs
        // on the main thread.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                TotalFragment_.super.toogleFab();
            }

        }
        , 250);
    }

    /**
     * Collects arguments into a bundle and builds a TotalFragment_ that reads them in onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TotalFragment>
    {


        @Override
        public TotalFragment build() {
            TotalFragment_ fragment_ = new TotalFragment_();
            // The same bundle is handed to the fragment, so fabVisible set before build() reaches
            // injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ fabVisible(boolean fabVisible) {
            args.putBoolean(FAB_VISIBLE_ARG, fabVisible);
            return this;
        }

    }

}
