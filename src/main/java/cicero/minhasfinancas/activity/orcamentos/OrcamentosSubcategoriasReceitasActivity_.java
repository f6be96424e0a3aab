/*
 * Subclass that wires up the income activity's annotations. onCreate reads the extras, registers
 * for view binding and sets the layout. Setting the layout binds barraMes and the add button's
 * click handler, so they are ready before the base onPostCreate. The background and UI-thread
 * methods are routed through executors to the base versions. IntentBuilder_ launches this activity
 * with extras under the keys loadExtras expects.
 */
package cicero.minhasfinancas.activity.orcamentos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.views.NavigatorMonthView;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class OrcamentosSubcategoriasReceitasActivity_ extends OrcamentosSubcategoriasReceitasActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Notifier that calls this activity's onViewChanged after each content view is set.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public OrcamentosSubcategoriasReceitasActivity_() {
        new HashMap<Class<?>, Object>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier the current one while init_ registers, then puts the previous one
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        // Extras must be read before super.onCreate so the base onPostCreate sees categoriaPai.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which assigns barraMes and the click handler before onPostCreate
        // runs.
        setContentView(R.layout.activity_orcamentos_subcategorias_receitas);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewNotifier.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadExtras();
    }

    /**
     * Reads the keys written by IntentBuilder_; a missing categoriaPai leaves it null, and the
     * base activity then finishes.
     */
    private void loadExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("categoriaPai")) {
                this.categoriaPai = ((CategoriaBase) extras.getSerializable("categoriaPai"));
            }
            if (extras.containsKey("arquivado")) {
                this.arquivado = extras.getBoolean("arquivado");
            }
        }
    }

    /**
     * intent and intentBuilder simply return this builder.
     */
    public static OrcamentosSubcategoriasReceitasActivity_.IntentBuilder_ getIntentBuilder(Context context) {
        return new OrcamentosSubcategoriasReceitasActivity_.IntentBuilder_(context);
    }

    public static OrcamentosSubcategoriasReceitasActivity_.IntentBuilder_ intent(Context context) {
        return getIntentBuilder(context);
    }

    public static OrcamentosSubcategoriasReceitasActivity_.IntentBuilder_ intentBuilder(Context context) {
        return getIntentBuilder(context);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        barraMes = ((NavigatorMonthView) hasViews.internalFindViewById(R.id.linearBarraMes));
        View view = hasViews.internalFindViewById(R.id.fabAdd);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    OrcamentosSubcategoriasReceitasActivity_.this.onAddClick();
                }

            });
        }
    }

    @Override
    void showNovoOrcamentoDialog(final Orcamento.Tipo tipo, final int qtdCategorias) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                OrcamentosSubcategoriasReceitasActivity_.super.showNovoOrcamentoDialog(tipo, qtdCategorias);
            }

        }, 0);
    }

    @Override
    void countSubcategorias() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    OrcamentosSubcategoriasReceitasActivity_.super.countSubcategorias();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    /**
     * Intent builder aimed at this subclass, so the screen is launched with its wiring.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<OrcamentosSubcategoriasReceitasActivity_.IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, OrcamentosSubcategoriasReceitasActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Same keys as loadExtras; categoria and arquivado below delegate to these setters.
         */
        public OrcamentosSubcategoriasReceitasActivity_.IntentBuilder_ setCategoriaPai(CategoriaBase categoriaPai) {
            return super.extra("categoriaPai", categoriaPai);
        }

        public OrcamentosSubcategoriasReceitasActivity_.IntentBuilder_ setArquivado(boolean arquivado) {
            return super.extra("arquivado", arquivado);
        }

    
        public OrcamentosSubcategoriasReceitasActivity_.IntentBuilder_ categoria(CategoriaBase categoriaPai) {
            return setCategoriaPai(categoriaPai);
        }

        public OrcamentosSubcategoriasReceitasActivity_.IntentBuilder_ arquivado(boolean arquivado) {
            return setArquivado(arquivado);
        }

}

    /**
     * Class-keyed store for BeanHolder; a class that was never stored yields null from getBean.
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
