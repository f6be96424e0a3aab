/*
 * Extends NovoCartaoCreditoActivity with the wiring its parent depends on. It reads the card and
 * edit date from Intent extras, keeps three fields across recreation, and binds layout views and
 * click handlers. It also runs the save on a background thread and hands the result back on the UI
 * thread. onCreate calls init_ before super.onCreate, so the parent's onCreate already sees extras
 * and restored state. setContentView then fires onViewChanged, which binds every view and ends by
 * calling setupViews. IntentBuilder_ builds the Intent that opens this screen, using the same
 * extra keys that loadIntentExtras_ reads.
 */
package cicero.minhasfinancas.activity.cartao_credito;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.views.CircleButtonColorView;
import cicero.minhasfinancas.views.MfAutoCompleteTextView;
import cicero.minhasfinancas.views.MfCheckBox;
import cicero.minhasfinancas.views.MfEditText;
import cicero.minhasfinancas.views.NotificationView;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.LocalDate;

public final class NovoCartaoCreditoActivity_ extends NovoCartaoCreditoActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Owned by this instance: onCreate installs it as the current notifier while init_ registers
     * this activity, and each setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NovoCartaoCreditoActivity_() {
        new HashMap<String, Object>();
    }

    /**
     * Registration only reaches onViewChangedNotifier_ because onCreate has installed it just
     * before calling this method.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras_();
        restoreState_(savedInstanceState);
    }

    /**
     * Each field is set only when its key is present, so a missing key or a null extras Bundle
     * leaves the field unchanged; the keys match those IntentBuilder_ writes.
     */
    private void loadIntentExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("cartaoCredito")) {
                cartaoCredito = (CartaoCredito) extras_.getSerializable("cartaoCredito");
            }
            if (extras_.containsKey("dataEdicao")) {
                dataEdicao = (org.joda.time.LocalDate) extras_.getSerializable("dataEdicao");
            }
        }
    }

    public static NovoCartaoCreditoActivity_.IntentBuilder_ intent(Context context) {
        return new NovoCartaoCreditoActivity_.IntentBuilder_(context);
    }

    /**
     * Same as intent(context).
     */
    public static NovoCartaoCreditoActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intent(context);
    }

    public static NovoCartaoCreditoActivity_.IntentBuilder_ createIntentBuilder(Context context) {
        return new NovoCartaoCreditoActivity_.IntentBuilder_(context);
    }

    /**
     * Null on first launch, so only extras and field defaults apply; cartaoCredito and dataEdicao
     * are not kept here because init_ re-reads them from the Intent.
     */
    private void restoreState_(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return;
        cartaoCreditoAntigo = (CartaoCredito) savedInstanceState.getSerializable("cartaoCreditoAntigo");
        diaVencimento = savedInstanceState.getInt("diaVencimento");
        diaFechamento = savedInstanceState.getInt("diaFechamento");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener inside init_ attach to this instance's
        // notifier; restoring the previous one afterwards leaves any outer notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the overridden setContentView fires
        // onViewChanged, so views are bound and setupViews has run before onCreate returns.
        setContentView(R.layout.activity_novo_cartao_credito);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keys and types must match those read back in restoreState_.
        savedInstanceState.putSerializable("cartaoCreditoAntigo", this.cartaoCreditoAntigo);
        savedInstanceState.putInt("diaVencimento", this.diaVencimento);
        savedInstanceState.putInt("diaFechamento", this.diaFechamento);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * All three overloads notify after inflating, so views are re-bound whichever overload is
     * used.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * A replaced Intent refreshes cartaoCredito and dataEdicao, while fields restored from saved
     * state are left alone.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadIntentExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the layout lacks that id; a view of another class throws
        // ClassCastException at the cast.
        this.scrollNovaFinanca = (ScrollView) hasViews.internalFindViewById(R.id.scrollNovaFinanca);
        this.txtNumeroCartao = (MaterialEditText) hasViews.internalFindViewById(R.id.txtNumeroCartao);
        this.spinnerImageID = (Spinner) hasViews.internalFindViewById(R.id.spinnerImageID);
        this.spinnerTipo = (Spinner) hasViews.internalFindViewById(R.id.spinnerTipo);
        this.colorFrame = (CircleButtonColorView) hasViews.internalFindViewById(R.id.colorFrame);
        this.nvEditarCartao = (NotificationView) hasViews.internalFindViewById(R.id.nvEditarCartao);
        this.nvVincularConta = (NotificationView) hasViews.internalFindViewById(R.id.nvVincularConta);
        this.checkVencimentoDiaUtil = (CheckBox) hasViews.internalFindViewById(R.id.checkVencimentoDiaUtil);
        this.checkPadrao = (CheckBox) hasViews.internalFindViewById(R.id.checkPadrao);
        this.checkTextoAlternativo = (CheckBox) hasViews.internalFindViewById(R.id.checkTextoAlternativo);
        this.txtNomeCartao = (MfAutoCompleteTextView) hasViews.internalFindViewById(R.id.txtNomeCartao);
        this.txtLimite = (MfEditText) hasViews.internalFindViewById(R.id.txtLimite);
        this.labelFechamento = (TextView) hasViews.internalFindViewById(R.id.labelFechamento);
        this.checkFechamentoDinamico = (MfCheckBox) hasViews.internalFindViewById(R.id.checkFechamentoDinamico);
        this.txtDiaFechamento = (EditText) hasViews.internalFindViewById(R.id.txtDiaFechamento);
        this.txtDiaVencimento = (EditText) hasViews.internalFindViewById(R.id.txtDiaVencimento);

        View view_ajudaTipoCartao = hasViews.internalFindViewById(R.id.ajudaTipoCartao);
        View view_ajudaTextoAlernativo = hasViews.internalFindViewById(R.id.ajudaTextoAlernativo);
        View view_ajudaVincularConta = hasViews.internalFindViewById(R.id.ajudaVincularConta);

        // Handlers are attached only to views that exist, so a layout without a help icon simply
        // has no handler for it.
        if (view_ajudaTipoCartao != null) {
            view_ajudaTipoCartao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NovoCartaoCreditoActivity_.this.showAjudaTipoCartao();
                }
            });
        }

        if (view_ajudaTextoAlernativo != null) {
            view_ajudaTextoAlernativo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NovoCartaoCreditoActivity_.this.showAjudaTextoAlternativo();
                }
            });
        }

        if (view_ajudaVincularConta != null) {
            view_ajudaVincularConta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NovoCartaoCreditoActivity_.this.showAjudaVincularConta();
                }
            });
        }

        if (txtLimite != null) {
            txtLimite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NovoCartaoCreditoActivity_.this.openCalculator();
                }
            });
        }

        if (colorFrame != null) {
            colorFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NovoCartaoCreditoActivity_.this.pickColor();
                }
            });
        }

        if (txtDiaVencimento != null) {
            txtDiaVencimento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NovoCartaoCreditoActivity_.this.showVencimentoDialog();
                }
            });
        }

        if (txtDiaFechamento != null) {
            txtDiaFechamento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NovoCartaoCreditoActivity_.this.showFechamentoDialog();
                }
            });
        }

        // Runs last so setupViews sees every field bound above.
        setupViews();
    }

    @Override
    void saveCartaoInBackground() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    NovoCartaoCreditoActivity_.super.saveCartaoInBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void onSaveFinished(final Exception ex) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NovoCartaoCreditoActivity_.super.onSaveFinished(ex);
            }
        }, 0L);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<NovoCartaoCreditoActivity_.IntentBuilder_> {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, NovoCartaoCreditoActivity_.class);
        }

        /**
         * Picks the starter in order: support fragment, then platform fragment, then an Activity
         * context; any other context starts the screen with no request code, so no result comes
         * back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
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
         * Writes the same "dataEdicao" key as dataEdicao(), so when both are called the last value
         * wins.
         */
        public NovoCartaoCreditoActivity_.IntentBuilder_ dataReferencia(org.joda.time.LocalDate dataEdicao) {
            return super.extra("dataEdicao", dataEdicao);
        }

        public NovoCartaoCreditoActivity_.IntentBuilder_ cartaoCredito(CartaoCredito cartaoCredito) {
            return super.extra("cartaoCredito", cartaoCredito);
        }

        public NovoCartaoCreditoActivity_.IntentBuilder_ dataEdicao(LocalDate dataEdicao) {
            return super.extra("dataEdicao", dataEdicao);
        }

    }

    /**
     * Beans keyed by class: getBean returns null for a class never put, and putBean replaces any
     * earlier value for the same class.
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
