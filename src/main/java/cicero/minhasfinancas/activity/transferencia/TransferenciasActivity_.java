/*
 * Subclass of TransferenciasActivity that fills its injected fields through the AndroidAnnotations
 * runtime. Launch extras are copied into fields, three fields are saved and restored across
 * recreation, and three views are looked up once the content view is set. onCreate registers the
 * view listener, injects extras and restores state before the parent's onCreate, then sets the
 * layout, and that call fills the view fields. IntentBuilder_ writes the same extra keys that
 * injectExtras_ reads, and a class-keyed map backs the bean holder.
 */
package cicero.minhasfinancas.activity.transferencia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Conta;

import java.util.Date;
import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.LocalDate;

public final class TransferenciasActivity_
    extends TransferenciasActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-activity notifier that collects the listeners registered during init_ and fires them on
     * each setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TransferenciasActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier first makes the static registration in init_ land
        // here rather than on whichever notifier was current. The previous notifier is put back
        // after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the parent's onCreate already sees the injected extras
        // and the restored query, search flag and task id.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent's onCreate, so the view fields stay null until
        // this call triggers onViewChanged. Code in the parent's onCreate cannot rely on them
        // unless it sets a content view itself.
        setContentView(R.layout.activity_transferencias_conta);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys must match the ones read in restoreSavedInstanceState_; renaming one
        // side loses that value on recreation.
        outState.putString("mCurrentQuery", mCurrentQuery);
        outState.putBoolean("mPesquisa", mPesquisa);
        outState.putInt("mTaskExcluirTransfID", mTaskExcluirTransfID);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies the listeners, so replacing the content view in
        // any form rebinds the three view fields to the new hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-runs injection. Keys absent from it leave the fields with their earlier
        // values rather than resetting them.
        super.setIntent(newIntent);
        injectExtras_();
    }

    private void injectExtras_() {
        // With no extras bundle at all, every field keeps its default. Each key is checked
        // separately, so a partial bundle overwrites only what it carries.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("conta")) {
                // The cast throws ClassCastException if the key holds a value of another type.
                conta = ((Conta) extras_.getSerializable("conta"));
            }
            if (extras_.containsKey("data")) {
                mes = ((Date) extras_.getSerializable("data"));
            }
            if (extras_.containsKey("dataInicial")) {
                mesLocalDate = ((LocalDate) extras_.getSerializable("dataInicial"));
            }
            if (extras_.containsKey("dataCalendar")) {
                dataInicio = ((Date) extras_.getSerializable("dataCalendar"));
            }
            if (extras_.containsKey("showNavigatorMonthView")) {
                mostrarNavegador = extras_.getBoolean("showNavigatorMonthView");
            }
            // Key and field names differ here: "pendentes" fills mostrarSaldo and "resumo" fills
            // considerarVencidas. These are the keys written by setPendentes/showPending and
            // setResumo in the builder.
            if (extras_.containsKey("pendentes")) {
                mostrarSaldo = extras_.getBoolean("pendentes");
            }
            if (extras_.containsKey("resumo")) {
                considerarVencidas = extras_.getBoolean("resumo");
            }
        }
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a fresh start there is no bundle, and the three fields keep their initial values.
        if (savedInstanceState == null) {
            return;
        }
        // Missing keys fall back to the Bundle defaults: null for the string, false for the
        // boolean and 0 for the int.
        mCurrentQuery = savedInstanceState.getString("mCurrentQuery");
        mPesquisa = savedInstanceState.getBoolean("mPesquisa");
        mTaskExcluirTransfID = savedInstanceState.getInt("mTaskExcluirTransfID");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the current layout lacks that id.
        listaTransferencias = hasViews.internalFindViewById(R.id.listView);
        navegadorMes = hasViews.internalFindViewById(R.id.linearBarraMes);
        viewVazia = hasViews.internalFindViewById(R.id.emptyView);
    }

    public static TransferenciasActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new TransferenciasActivity_.IntentBuilder_(context);
    }

    /**
     * Same as intentBuilder. Both return a new builder that targets this subclass, so launches go
     * through the injecting code.
     */
    public static TransferenciasActivity_.IntentBuilder_ intent(Context context) {
        return new TransferenciasActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TransferenciasActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, TransferenciasActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch target is chosen in a fixed order: support fragment, then framework
            // fragment, then an Activity context. The support-fragment path passes no options
            // bundle. With a non-Activity context, such as an application context, the activity is
            // started plainly and requestCode is dropped, so no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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

        /**
         * Several setters share keys. setConta, account and conta all write "conta"; setData,
         * referenceDate and currentDate(Date) all write "data"; setPendentes and showPending both
         * write "pendentes". The last call for a key wins: setData(a).currentDate(b) leaves b
         * under "data".
         */
        public TransferenciasActivity_.IntentBuilder_ setConta(Conta conta) {
            super.extra("conta", conta);
            return this;
        }

        public TransferenciasActivity_.IntentBuilder_ setData(Date data) {
            super.extra("data", data);
            return this;
        }

        public TransferenciasActivity_.IntentBuilder_ setDataCalendar(Date dataCalendar) {
            super.extra("dataCalendar", dataCalendar);
            return this;
        }

        public TransferenciasActivity_.IntentBuilder_ setDataInicial(LocalDate dataInicial) {
            super.extra("dataInicial", dataInicial);
            return this;
        }

        public TransferenciasActivity_.IntentBuilder_ setPendentes(boolean pendentes) {
            super.extra("pendentes", pendentes);
            return this;
        }

        public TransferenciasActivity_.IntentBuilder_ setResumo(boolean resumo) {
            super.extra("resumo", resumo);
            return this;
        }

        public TransferenciasActivity_.IntentBuilder_ setShowNavigatorMonthView(boolean showNavigatorMonthView) {
            super.extra("showNavigatorMonthView", showNavigatorMonthView);
            return this;
        }

        public TransferenciasActivity_.IntentBuilder_ referenceDate(Date value) {
            super.extra("data", value);
            return this;
        }

        public TransferenciasActivity_.IntentBuilder_ showPending(boolean value) {
            super.extra("pendentes", value);
            return this;
        }

        public TransferenciasActivity_.IntentBuilder_ account(Conta value) {
            super.extra("conta", value);
            return this;
        }

        public TransferenciasActivity_.IntentBuilder_ conta(Conta value) {
            super.extra("conta", value);
            return this;
        }

        /**
         * The overload is chosen by argument type. A LocalDate goes under "dataInicial" and is
         * read into mesLocalDate; a Date goes under "data" and is read into mes.
         */
        public TransferenciasActivity_.IntentBuilder_ currentDate(LocalDate value) {
            super.extra("dataInicial", value);
            return this;
        }

        public TransferenciasActivity_.IntentBuilder_ currentDate(Date value) {
            super.extra("data", value);
            return this;
        }
    }

    /**
     * Holder map keyed by class, holding one instance per key; putBean replaces any earlier entry.
     */
    private final java.util.Map<Class<?>, Object> beans_ = new java.util.HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null for an unregistered class. Because of the unchecked cast, a wrongly typed
        // entry fails only where the result is used.
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

}
