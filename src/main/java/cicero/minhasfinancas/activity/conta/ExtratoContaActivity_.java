/*
 * Extends ExtratoContaActivity with intent-extra reading, saved-state handling, view binding and
 * thread dispatch. onCreate registers the view-change listener, reads extras and restores the
 * saved bundle before the superclass runs, then sets the layout so onViewChanged binds every view,
 * attaches the menu click listeners and calls setupFab. loadCartao, loadConta and buildExtrato run
 * the superclass work on a background executor, while showExtrato and refreshView post superclass
 * work to the UI thread, refreshView after 500 ms. The nested builder writes extras under the same
 * keys readExtras reads.
 */
package cicero.minhasfinancas.activity.conta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.entity.system.Extrato;
import cicero.minhasfinancas.views.EmptyView;
import cicero.minhasfinancas.views.MfFloatingActionButton;
import cicero.minhasfinancas.views.NavigatorMonthView;
import cicero.minhasfinancas.views.PinnedSectionListView;

import com.hlab.fabrevealmenu.view.FABRevealMenu;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.LocalDate;

@SuppressLint({"InflateParams", "NewApi"})
public final class ExtratoContaActivity_ extends ExtratoContaActivity implements BeanHolder, HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ExtratoContaActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs while this activity's notifier is current, so its listener registration lands
        // there, and the extras and saved fields are already set when super.onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding views happens here, after state is restored, so onViewChanged and setupFab see final field
        // values.
        setContentView(R.layout.activity_extrato_conta);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies after inflation, so replacing the content view rebinds every
        // field and attaches the click listeners again.
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent intent) {
        // Re-reading keeps startDate, withBalance and conta in step with a newly delivered intent;
        // a key the new intent lacks leaves the old value in place.
        super.setIntent(intent);
        readExtras();
    }

    private void readExtras() {
        // getExtras() returns null for an intent built with no extras, and then startDate,
        // withBalance and conta keep their current values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("data")) {
                this.startDate = (LocalDate) extras_.getSerializable("data");
            }
            if (extras_.containsKey("reloadEntity")) {
                // The boolean under "reloadEntity" lands in withBalance; fromConta and
                // withReloadEntity on the builder write that same key.
                this.withBalance = extras_.getBoolean("reloadEntity");
            }
            if (extras_.containsKey("conta")) {
                // The cast matches how withConta stores the account under "conta".
                this.conta = (Conta) extras_.getSerializable("conta");
            }
        }
    }

    // intent and intentBuilder below only forward to this factory.
    public static IntentBuilder_ intentFromContext(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Context context) {
        return intentFromContext(context);
    }

    public static IntentBuilder_ intentBuilder(Context context) {
        return intentFromContext(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ExtratoContaActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch precedence is the androidx fragment, then the platform fragment, then an
            // Activity context through ActivityCompat.
            if (this.fragmentSupport_ != null) {
                this.fragmentSupport_.startActivityForResult(this.intent, requestCode);
            } else if (this.fragment_ != null) {
                this.fragment_.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else if (this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            } else {
                // With neither fragment nor Activity the screen can only be started, so
                // requestCode is ignored and no result is delivered.
                this.context.startActivity(this.intent, this.lastOptions);
            }
            return new PostActivityStarter(this.context);
        }

        public IntentBuilder_ withConta(Conta objConta) {
            return super.extra("conta", objConta);
        }

        /**
         * withData, filterDate and mes all write the "data" key, so the last of them called wins;
         * readExtras casts it back to LocalDate as startDate.
         */
        public IntentBuilder_ withData(LocalDate localDate) {
            return super.extra("data", localDate);
        }

        public IntentBuilder_ withReloadEntity(boolean reloadEntity) {
            return super.extra("reloadEntity", reloadEntity);
        }
    
        /**
         * Alias of withConta, writing the same "conta" key.
         */
        public IntentBuilder_ conta(Conta objConta) {
            return withConta(objConta);
        }

        public IntentBuilder_ filterDate(LocalDate localDate) {
            return withData(localDate);
        }

        public IntentBuilder_ mes(LocalDate localDate) {
            return withData(localDate);
        }

        /**
         * Opened from the account: the statement shows the account's balance (extra
         * "reloadEntity").
         */
        public IntentBuilder_ fromConta(boolean fromConta) {
            return withReloadEntity(fromConta);
        }

}

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These three keys must match the ones restoreState reads; changing one side alone loses
        // query, accountId or exportPending when the activity is recreated.
        bundle.putString("mCurrentQuery", this.query);
        bundle.putLong("idItem", this.accountId);
        bundle.putBoolean("gerarPlanilha", this.exportPending);
    }

    private void init_(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // readExtras fills startDate, withBalance and conta while restoreState fills query,
        // accountId and exportPending, so the two touch different fields and their order
        // overwrites nothing.
        readExtras();
        restoreState(bundle);
    }

    private void restoreState(Bundle bundle) {
        // A null bundle means a fresh start, and query, accountId and exportPending are left
        // untouched.
        if (bundle != null) {
            this.query = bundle.getString("mCurrentQuery");
            this.accountId = bundle.getLong("idItem");
            this.exportPending = bundle.getBoolean("gerarPlanilha");
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the layout lacks that id, and a cast throws if the id
        // belongs to another widget type.
        this.fab = (MfFloatingActionButton) hasViews.internalFindViewById(R.id.fab);
        this.fabMenu = (FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenu);
        this.listView = (PinnedSectionListView) hasViews.internalFindViewById(R.id.listView);
        this.emptyView = (EmptyView) hasViews.internalFindViewById(R.id.emptyView);
        this.titleView = (TextView) hasViews.internalFindViewById(R.id.textViewItem);
        this.balanceView = (TextView) hasViews.internalFindViewById(R.id.textViewValor);
        this.dateView = (TextView) hasViews.internalFindViewById(R.id.textViewReferencia);
        this.secondaryValueView = (TextView) hasViews.internalFindViewById(R.id.textViewItemBalance);
        this.labelView = (TextView) hasViews.internalFindViewById(R.id.textViewDescBalance);
        this.navigatorView = (NavigatorMonthView) hasViews.internalFindViewById(R.id.linearBarraMes);
        this.toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        this.iconImage = (CircleImageView) hasViews.internalFindViewById(R.id.image);
        this.iconFallback = (ImageView) hasViews.internalFindViewById(R.id.imgCartao);
        View novaContaView = hasViews.internalFindViewById(R.id.novaConta);
        View novaTransferenciaView = hasViews.internalFindViewById(R.id.novaTransferencia);
        View novaReceitaView = hasViews.internalFindViewById(R.id.novaReceita);
        View novaDespesaView = hasViews.internalFindViewById(R.id.novaDespesa);
        View novaDespesaCartaoView = hasViews.internalFindViewById(R.id.novaDespesaCartao);
        // Menu entries missing from the layout are skipped rather than causing a
        // NullPointerException; each present one forwards its click to the matching nova method on
        // this activity.
        if (novaContaView != null) {
            novaContaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExtratoContaActivity_.this.novaConta();
                }
            });
        }
        if (novaTransferenciaView != null) {
            novaTransferenciaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExtratoContaActivity_.this.novaTransferencia();
                }
            });
        }
        if (novaReceitaView != null) {
            novaReceitaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExtratoContaActivity_.this.novaReceita();
                }
            });
        }
        if (novaDespesaView != null) {
            novaDespesaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExtratoContaActivity_.this.novaDespesa();
                }
            });
        }
        if (novaDespesaCartaoView != null) {
            novaDespesaCartaoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExtratoContaActivity_.this.novaDespesaCartao();
                }
            });
        }
        // setupFab comes last so fab, fabMenu and the menu click listeners are already in place
        // when it runs.
        setupFab();
    }

    @Override
    protected void loadCartao() {
        // The caller returns at once while the superclass load runs on a background thread; any
        // throwable is passed to the default uncaught-exception handler with the current thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ExtratoContaActivity_.super.loadCartao();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    protected void loadConta() {
        // Same background dispatch as loadCartao; its empty serial means it is not queued behind
        // other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ExtratoContaActivity_.super.loadConta();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    protected void buildExtrato(final boolean forceReload) {
        // The "buildExtrato" serial makes successive builds run one after another, never two at
        // once, and forceReload is final so the task carries the caller's value.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "buildExtrato") {
            @Override
            public void execute() {
                try {
                    ExtratoContaActivity_.super.buildExtrato(forceReload);
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    protected void showExtrato(final List<Extrato> list, final int selection) {
        // Posts the superclass call to the UI thread with no delay, so a background build can hand
        // over its list and selection while the views are updated on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExtratoContaActivity_.super.showExtrato(list, selection);
            }
        }, 0);
    }

    @Override
    protected void refreshView() {
        // The superclass refresh runs on the UI thread 500 ms after this call, and the caller
        // returns before it happens.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExtratoContaActivity_.super.refreshView();
            }
        }, 500);
    }

    // Class-keyed bean storage: getBean returns null for a class never put, and putBean replaces
    // any earlier value stored for the same class.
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
