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

/**
 * Subclass that binds the TotalFragment views, click handlers and arguments, and builds instances
 * through FragmentBuilder_.
 */
public final class TotalFragment_
    extends TotalFragment
    implements HasViews, OnViewChangedListener
{

    public static final String FAB_VISIBLE_ARG = "fabVisible";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current only during init_ and super.onCreate, so
        // listeners registered then attach to it; the previous one is restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView, so view lookups outside that span
        // return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the superclass makes no view, the total layout is inflated in its place.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.total, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Releases the view tree before the superclass tears down, so findViewById stops returning
        // stale views.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate, so fabVisible is set before the superclass
        // runs.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the superclass has handled the new view, so the fields
        // are bound from the finished tree.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btnNextMonth = (android.view.View) hasViews.findViewById(R.id.btnNextMonth);
        mFabAddGanho = ((FloatingActionButton) hasViews.findViewById(R.id.fabAddGanho));
        txtMonth = ((TextView) hasViews.findViewById(R.id.txtMonth));
        mFabAddGasto = ((FloatingActionButton) hasViews.findViewById(R.id.fabAddGasto));
        linearBarraMes = (android.view.View) hasViews.findViewById(R.id.linearBarraMes);
        btnBackMonth = (android.view.View) hasViews.findViewById(R.id.btnBackMonth);
        mFab = ((FloatingActionsMenu) hasViews.findViewById(R.id.multiple_actions));
        txtGastos = ((TextView) hasViews.findViewById(R.id.textViewGastos));
        txtQtdeGastosPg = ((TextView) hasViews.findViewById(R.id.txtQtdeGastosPagos));
        txtTotalGastosPg = ((TextView) hasViews.findViewById(R.id.txtTotalPagos));
        txtQtdeGastosNVenc = ((TextView) hasViews.findViewById(R.id.txtQtdeNVenc));
        txtTotalAllGastos = ((TextView) hasViews.findViewById(R.id.txtTotalAllGastos));
        barChart = ((BarChart) hasViews.findViewById(R.id.bargraph));
        linearNaoPagos = ((LinearLayout) hasViews.findViewById(R.id.linearNaoPagos));
        imgExpandirLineChart = ((ImageButton) hasViews.findViewById(R.id.imgExpandirLineChart));
        txtQtdeGastosVenc = ((TextView) hasViews.findViewById(R.id.txtQtdeVencidos));
        linearProxVenc = ((LinearLayout) hasViews.findViewById(R.id.linearProxVenc));
        txtTotalGastosProxVenc = ((TextView) hasViews.findViewById(R.id.txtTotalProxVenc));
        checkBoxNaoVenc = ((CheckBox) hasViews.findViewById(R.id.checkBoxNaoVenc));
        linearTiposGanho = ((LinearLayout) hasViews.findViewById(R.id.linearTiposGanho));
        chart_line_container = (android.view.View) hasViews.findViewById(R.id.chart_line_container);
        linearPagos = ((LinearLayout) hasViews.findViewById(R.id.linearPagos));
        txtPercNaoPago = ((TextView) hasViews.findViewById(R.id.txtPercNaoVenc));
        linearVencidos = ((LinearLayout) hasViews.findViewById(R.id.linearVencidos));
        cardCartoes = (android.view.View) hasViews.findViewById(R.id.cardCartoes);
        statisticsExpensesView = ((StatisticsExpensesView) hasViews.findViewById(R.id.statistics));
        txtTotalGastosVenc = ((TextView) hasViews.findViewById(R.id.txtTotalVenc));
        txtPercProx = ((TextView) hasViews.findViewById(R.id.txtPercProx));
        scrollViewTotais = ((NotifyingScrollView) hasViews.findViewById(R.id.scrollViewTotais));
        cardTiposGanhos = (android.view.View) hasViews.findViewById(R.id.cardTiposGanhos);
        txtQtdeGastosProxVenc = ((TextView) hasViews.findViewById(R.id.txtQtdeProxVenc));
        txtRestante = ((TextView) hasViews.findViewById(R.id.txtRestante));
        txtPercVenc = ((TextView) hasViews.findViewById(R.id.txtPercVenc));
        txtTotalGastosNVenc = ((TextView) hasViews.findViewById(R.id.txtTotalNVenc));
        linearDiscriminacaoFinancas = (android.view.View) hasViews.findViewById(R.id.linearDiscriminacaoFinancas);
        mLineChart = ((LineChart) hasViews.findViewById(R.id.lineGraph));
        imageButtonTypeChart = ((ImageButton) hasViews.findViewById(R.id.imageButtonTypeChart));
        txtTotalGanhosG = ((TextView) hasViews.findViewById(R.id.txtTotalGanhosGeral));
        checkBoxProx = ((CheckBox) hasViews.findViewById(R.id.checkBoxProxVenc));
        pieChart = ((PieChart) hasViews.findViewById(R.id.piegraph));
        checkBoxPago = ((CheckBox) hasViews.findViewById(R.id.checkBoxPagos));
        txtPercPagos = ((TextView) hasViews.findViewById(R.id.txtPercPagos));
        txtQtdeGanhos = ((TextView) hasViews.findViewById(R.id.txtQtdeGanhos));
        txtTotalGanhos = ((TextView) hasViews.findViewById(R.id.txtTotalGanhos));
        txtRestanteLabel = ((TextView) hasViews.findViewById(R.id.txtRestanteLabel));
        txtTotalGastosG = ((TextView) hasViews.findViewById(R.id.txtTotalGastosGeral));
        txtSaldo = ((TextView) hasViews.findViewById(R.id.textViewSaldo));
        txtQtdeAllGastos = ((TextView) hasViews.findViewById(R.id.txtQtdeAllGastos));
        linearCartoes = ((LinearLayout) hasViews.findViewById(R.id.linearCartoes));
        // Each view is looked up by id once, after the view is created; missing ids leave null
        // fields.
        checkBoxVenc = ((CheckBox) hasViews.findViewById(R.id.checkBoxVenc));
        {
            View view = hasViews.findViewById(R.id.fabAddGasto);
            // Click handlers are attached only when the button exists in the current layout.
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
            View view = hasViews.findViewById(R.id.fabAddGanho);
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
        // Runs after every field above is assigned, so it can use all of them.
        afterViewsFinancaPagerBaseFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key leaves fabVisible at the value the superclass set.
            if (args_.containsKey(FAB_VISIBLE_ARG)) {
                fabVisible = args_.getBoolean(FAB_VISIBLE_ARG);
            }
        }
    }

    @Override
    public void toogleFab() {
        // Each call runs the superclass toggle 250 ms later on the main thread; several calls in
        // that window each toggle once.
        handler_.postDelayed(new Runnable() {


            @Override
            public void run() {
                TotalFragment_.super.toogleFab();
            }

        }
        , 250);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TotalFragment>
    {


        @Override
        public TotalFragment build() {
            TotalFragment_ fragment_ = new TotalFragment_();
            // The builder's bundle becomes the fragment arguments and is read back in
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
