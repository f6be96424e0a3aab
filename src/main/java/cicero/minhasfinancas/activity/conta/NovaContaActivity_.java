/*
 * Extends NovaContaActivity with the AndroidAnnotations wiring it depends on. It reads the Conta
 * passed under "mConta" into editingConta and binds the layout's views to inherited fields once
 * activity_nova_conta is set. It also wires the category button and moves three inherited methods
 * onto other threads. onCreate registers this instance as a view-change listener on its own
 * notifier, and each setContentView overload fires that notifier, which calls onViewChanged and
 * finally setupViews. IntentBuilder_ is how callers build the Intent that opens this screen, and
 * the bean map backs the BeanHolder interface.
 */
package cicero.minhasfinancas.activity.conta;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Conta;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.NotificationView;
import cicero.minhasfinancas.views.RobotoCheckBox;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NovaContaActivity_ extends NovaContaActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier: onCreate makes it the current one while listeners register, and the
     * setContentView overloads fire it.
     */
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public NovaContaActivity_() {
        new HashMap<>();
    }

    /**
     * Returns a builder whose Intent targets this subclass, so the extra loading and view binding
     * below run when the screen opens.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intentBuilder(Context context) {
        return intent(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration in init_, and any made during
        // super.onCreate, attach here; the previous notifier is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // Extras are read before super.onCreate, so editingConta is already set when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the setContentView(int) override then fires
        // onViewChanged, which binds the fields and calls setupViews.
        setContentView(R.layout.activity_nova_conta);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so a replacing Intent updates editingConta; the views are not rebound
        // here.
        loadExtras();
    }

    /**
     * Copies the serialized Conta stored under "mConta" into editingConta; with no extras or no
     * such key the field keeps its current value.
     */
    private void loadExtras() {
        Bundle args_ = getIntent().getExtras();
        if (args_!= null) {
            if (args_.containsKey("mConta")) {
                editingConta = ((Conta) args_.getSerializable("mConta"));
            }
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    /**
     * Unchecked cast: the caller's expected type decides T, so a mismatched view type surfaces as
     * a ClassCastException where the result is used.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Runs after each setContentView and looks up every field by id, so a layout lacking an id
     * leaves that field null; setupViews is called last so it sees all the bound fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        descricao = ((MaterialAutoCompleteTextView) hasViews.internalFindViewById(R.id.txtDescricao));
        saldoInicial = ((MfEditText) hasViews.internalFindViewById(R.id.txtValor));
        dadosAdicionais = ((MfEditText) hasViews.internalFindViewById(R.id.txtDadosAdicionais));
        chequeEspecial = ((MfEditText) hasViews.internalFindViewById(R.id.txtValorChequeEspecial));
        infoNotification = ((NotificationView) hasViews.internalFindViewById(R.id.nvAlertaChequeEspecial));
        saldoNotification = ((NotificationView) hasViews.internalFindViewById(R.id.nvSaldoInicial));
        chequeEspecialCheck = ((RobotoCheckBox) hasViews.internalFindViewById(R.id.chkPadraoDescontar));
        somarCheck = ((RobotoCheckBox) hasViews.internalFindViewById(R.id.chkSomarTotal));
        padraoImportacaoCheck = ((RobotoCheckBox) hasViews.internalFindViewById(R.id.chkPadraoImportacao));
        exibirTelaResumoCheck = ((CheckBox) hasViews.internalFindViewById(R.id.chkExibirTelaResumo));
        scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollNovaFinanca));
        continuarCheck = ((CheckBox) hasViews.internalFindViewById(R.id.chkSalvarContinuar));
        imageSpinner = ((Spinner) hasViews.internalFindViewById(R.id.spinnerImage));
        Spinner spinnerPerfil = (Spinner) hasViews.internalFindViewById(R.id.spinnerPerfil);
        profileContainer = hasViews.internalFindViewById(R.id.containerPerfil);
        View btnAddCategoria = hasViews.internalFindViewById(R.id.btnAddCategoria);

        // The click listener is attached only when the layout contains btnAddCategoria.
        if (btnAddCategoria!= null) {
            btnAddCategoria.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openNovaCategoria();
                }
            });
        }
        
        setupViews();
    }

    @Override
    void checkLimitedFeatures() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NovaContaActivity_.super.checkLimitedFeatures();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadSaldoAnterior() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NovaContaActivity_.super.loadSaldoAnterior();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showSaldoAlert(final Conta conta) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NovaContaActivity_.super.showSaldoAlert(conta);
            }
        }, 0L);
    }

    /**
     * Builds the Intent for NovaContaActivity_; setConta stores the Conta under "mConta", the key
     * loadExtras reads.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, NovaContaActivity_.class);
        }

        public IntentBuilder_ setConta(Conta mConta) {
            return super.extra("mConta", mConta);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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

    }

    /**
     * Backs BeanHolder with one object per class key; getBean returns null for a key never put,
     * and putBean replaces any earlier value.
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
