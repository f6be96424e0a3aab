/*
 * Subclass that fills in the investment calculator fragment's views, saved state and threading for
 * the AndroidAnnotations API. onCreate installs this fragment's notifier, registers itself and
 * restores mInvestimento and resultadoArrayList before calling the superclass. onCreateView keeps
 * the root view in contentView_, and onViewCreated fires onViewChanged, which looks up every field
 * through that root, wires the calculate button and then runs the after-views method.
 * calcularBackground is moved to a background executor and atualizarUI to the main thread, so the
 * superclass logic runs on the right thread whichever thread calls it.
 */
package cicero.minhasfinancas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Investimento;
import cicero.minhasfinancas.views.RobotoEditText;
import cicero.minhasfinancas.views.row.InvestimentoRowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CalcularInvestimentoFragment_
    extends CalcularInvestimentoFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Collects this fragment's view-changed registrations; notifyViewChanged in onViewCreated
     * delivers them, which ends in onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class; it starts empty and holds at most one object per
     * class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; the calculator layout is inflated
        // only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_calcular_investimento, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the root and every bound view so the destroyed hierarchy is not held. Until
        // onCreateView runs again, internalFindViewById returns null, and onViewChanged rebinds
        // all fields on the next view creation.
        contentView_ = null;
        editTextAnos = null;
        editTextMeses = null;
        editTextValorInicial = null;
        editTextPuparMes = null;
        seekBarImposto = null;
        seekBarRendimento = null;
        textViewPercentualRendimento = null;
        textViewPercentualImposto = null;
        textViewDepositos = null;
        textViewJurosAcumulados = null;
        textViewValorPoupado = null;
        textViewImpostos = null;
        scrollCalcInvestimento = null;
        cardDados = null;
        contentDados = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so the registration
        // made in init_ lands on this fragment's notifier, and the previous one is put back for
        // anything created afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the restored fields are already in place when the
        // superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    public static CalcularInvestimentoFragment_.FragmentBuilder_ builder() {
        return new CalcularInvestimentoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById over contentView_; an id missing from the
        // layout leaves its field null rather than failing here.
        editTextAnos = ((EditText) hasViews.internalFindViewById(R.id.editTextAnos));
        editTextMeses = ((EditText) hasViews.internalFindViewById(R.id.editTextMeses));
        editTextValorInicial = ((RobotoEditText) hasViews.internalFindViewById(R.id.editTextValorInicial));
        editTextPuparMes = ((RobotoEditText) hasViews.internalFindViewById(R.id.editTextPuparMes));
        seekBarImposto = ((SeekBar) hasViews.internalFindViewById(R.id.seekBarImposto));
        seekBarRendimento = ((SeekBar) hasViews.internalFindViewById(R.id.seekBarRendimento));
        textViewPercentualRendimento = ((TextView) hasViews.internalFindViewById(R.id.textViewPercentualRendimento));
        textViewPercentualImposto = ((TextView) hasViews.internalFindViewById(R.id.textViewPercentualImposto));
        textViewDepositos = ((TextView) hasViews.internalFindViewById(R.id.textViewDepositos));
        textViewJurosAcumulados = ((TextView) hasViews.internalFindViewById(R.id.textViewJurosAcumulados));
        textViewValorPoupado = ((TextView) hasViews.internalFindViewById(R.id.textViewValorPoupado));
        textViewImpostos = ((TextView) hasViews.internalFindViewById(R.id.textViewImpostos));
        // The scroll field is bound to the view with id viewContent, not an id named after the
        // field.
        scrollCalcInvestimento = ((ScrollView) hasViews.internalFindViewById(R.id.viewContent));
        cardDados = hasViews.internalFindViewById(R.id.cardDados);
        contentDados = ((LinearLayout) hasViews.internalFindViewById(R.id.contentDados));
        {
            View view = hasViews.internalFindViewById(R.id.buttonCalcular);
            // The click handler is attached only when the button exists in the layout; otherwise
            // buttonCalcular can never be triggered from here.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        CalcularInvestimentoFragment_.this.buttonCalcular();
                    }

                }
                );
            }
        }
        // Runs last, so every field above is bound before the after-views method uses it.
        afterViewsCalcularInfezimentoFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The keys must match those read in restoreSavedInstanceState_; both values go into the
        // Bundle as Serializable.
        bundle_.putSerializable("mInvestimento", mInvestimento);
        bundle_.putSerializable("resultadoArrayList", resultadoArrayList);
    }

    /**
     * The list comes back as a plain Serializable, so the cast to ArrayList of Resultado is
     * unchecked and relies on the same key having been written by onSaveInstanceState.
     */
    @SuppressWarnings("unchecked")
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null Bundle means a fresh start, and the fields keep their initial values.
        if (savedInstanceState == null) {
            return;
        }
        mInvestimento = ((Investimento) savedInstanceState.getSerializable("mInvestimento"));
        resultadoArrayList = ((ArrayList<Investimento.Resultado>) savedInstanceState.getSerializable("resultadoArrayList"));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches only inside contentView_, so lookups return null before onCreateView and after
        // onDestroyView.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    /**
     * The superclass calculation runs on BackgroundExecutor with an empty id and serial and no
     * delay. Any throwable is passed to the default uncaught exception handler instead of being
     * swallowed inside the task.
     */
    @Override
    void calcularBackground(final boolean recalcular) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    CalcularInvestimentoFragment_.super.calcularBackground(recalcular);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The superclass UI update is posted to the main thread with no delay, so the method can be
     * called from any thread, including background work.
     */
    @Override
    void atualizarUI(@NonNull final ArrayList<InvestimentoRowView> getInvestimentoRowViewArrayList) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CalcularInvestimentoFragment_.super.atualizarUI(getInvestimentoRowViewArrayList);
            }

        }
        , 0L);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Unchecked cast of the stored value; returns null when nothing was put for that class.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    /**
     * build always creates this subclass and attaches the builder's argument Bundle.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<CalcularInvestimentoFragment_.FragmentBuilder_, CalcularInvestimentoFragment>
    {


        @Override
        public CalcularInvestimentoFragment build() {
            CalcularInvestimentoFragment_ fragment_ = new CalcularInvestimentoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
