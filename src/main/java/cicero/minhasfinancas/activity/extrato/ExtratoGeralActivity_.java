/*
 * Runs the statement screen: this subclass copies the mes, dataAtual, saldoInicial and
 * saldoFinalMesAnterior extras into the parent's fields, inflates activity_extrato_geral, finds
 * navigatorMonthView and then calls the parent's setupViews. In onCreate, this instance's notifier
 * is made current and the activity registers on it before the extras are read and the parent's
 * onCreate runs. The previous notifier is then restored, and setContentView triggers the view
 * binding. The nested IntentBuilder_ writes the extra keys that injectExtras_ reads, and beans_ is
 * a per-instance lookup table.
 */
package cicero.minhasfinancas.activity.extrato;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Menu;
import android.view.MenuItem;
import androidx.core.app.ActivityCompat;
import cicero.minhasfinancas.R;
import java.util.HashMap;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import cicero.minhasfinancas.App;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.fragment.menu.ExtratoFragment_;
import cicero.minhasfinancas.views.NavigatorMonthView;
import org.joda.time.LocalDate;

@SuppressLint("all")
public final class ExtratoGeralActivity_
    extends ExtratoGeralActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload, so each content change rebinds navigatorMonthView
     * and reruns setupViews.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ExtratoGeralActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Current only across init_ and the parent's onCreate, so the registration in init_
        // attaches this activity to its own notifier; the prior one is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the fields are already filled when the parent's onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged, which runs setupViews; mes and dataAtual are
        // therefore set before setupViews sets the app's day from them.
        setContentView(R.layout.activity_extrato_geral);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Absent keys leave the fields untouched, so on a first launch without them saldoInicial stays
     * 0.0 and the others stay null. A value under saldoFinalMesAnterior that is not a HashMap
     * fails here with ClassCastException, while the map's key and value types are not checked. The
     * keys must match IntentBuilder_.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mes")) {
                mes = ((LocalDate) extras_.getSerializable("mes"));
            }
            if (extras_.containsKey("dataAtual")) {
                dataAtual = ((LocalDate) extras_.getSerializable("dataAtual"));
            }
            if (extras_.containsKey("saldoInicial")) {
                saldoInicial = extras_.getDouble("saldoInicial");
            }
            if (extras_.containsKey("saldoFinalMesAnterior")) {
                saldoFinalMesAnterior = ((HashMap<java.util.Date, Double>) extras_.getSerializable("saldoFinalMesAnterior"));
            }
        }
    }

    /**
     * Replacing the intent re-reads the extras over the current fields but does not rerun
     * setupViews, so the app's day and the fragment stay as they were set at creation.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static ExtratoGeralActivity_.IntentBuilder_ intent(Context context) {
        return new ExtratoGeralActivity_.IntentBuilder_(context);
    }

    public static ExtratoGeralActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intent(context);
    }

    public static ExtratoGeralActivity_.IntentBuilder_ intentBuilder(androidx.fragment.app.Fragment fragment) {
        return new ExtratoGeralActivity_.IntentBuilder_(fragment);
    }

    public static ExtratoGeralActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ExtratoGeralActivity_.IntentBuilder_(supportFragment);
    }

    public static ExtratoGeralActivity_.IntentBuilder_ createIntentBuilder(Context context) {
        return new ExtratoGeralActivity_.IntentBuilder_(context);
    }

    public static ExtratoGeralActivity_.IntentBuilder_ createIntentBuilder(androidx.fragment.app.Fragment supportFragment) {
        return new ExtratoGeralActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * The cast fails if R.id.navigatorMonthView is another view type; setupViews then dereferences
     * the field, so the layout must contain that id.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.navigatorMonthView = ((NavigatorMonthView) hasViews.internalFindViewById(R.id.navigatorMonthView));
        setupViews();
    }

    /**
     * The fragment constructors read getActivity() at construction, so the fragment must be
     * attached at that point.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ExtratoGeralActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ExtratoGeralActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ExtratoGeralActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ExtratoGeralActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts in this order of precedence: support fragment, platform fragment, Activity
         * context, then a plain start for any other context, where requestCode is dropped and no
         * result returns. lastOptions is not passed on the support-fragment path.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public ExtratoGeralActivity_.IntentBuilder_ mes(LocalDate mes) {
            return super.extra("mes", mes);
        }

        public ExtratoGeralActivity_.IntentBuilder_ dataAtual(LocalDate dataAtual) {
            return super.extra("dataAtual", dataAtual);
        }

        /**
         * Writes the same key as dataAtual(), so whichever of the two is called last wins.
         */
        public ExtratoGeralActivity_.IntentBuilder_ setDataAtual(LocalDate dataAtual) {
            return super.extra("dataAtual", dataAtual);
        }

        public ExtratoGeralActivity_.IntentBuilder_ saldoInicial(double saldoInicial) {
            return super.extra("saldoInicial", saldoInicial);
        }

        public ExtratoGeralActivity_.IntentBuilder_ saldoFinalMesAnterior(HashMap<java.util.Date, Double> saldoFinalMesAnterior) {
            return super.extra("saldoFinalMesAnterior", saldoFinalMesAnterior);
        }

        /**
         * Writes the same key as saldoFinalMesAnterior(), so the last call wins.
         */
        public ExtratoGeralActivity_.IntentBuilder_ setSaldoFinalMesAnterior(HashMap<java.util.Date, Double> saldoFinalMesAnterior) {
            return super.extra("saldoFinalMesAnterior", saldoFinalMesAnterior);
        }

    }

    /**
     * BeanHolder storage for this instance; getBean yields null for an unknown class, and putBean
     * replaces an existing entry.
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
