/*
 * Extends ContasActivity to read its extras and bind views. After the layout is set it binds the
 * FAB, the reveal menu, the month navigator and the five action items, then calls afterViews.
 * onCreate swaps in this activity's notifier while init_ registers the listener, then sets
 * activity_contas, which fires onViewChanged. reloadData is deferred to the UI thread with a 500
 * ms delay. IntentBuilder_ writes the keys that loadExtras reads.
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

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CategoriaConta;
import cicero.minhasfinancas.views.MfFloatingActionButton;
import cicero.minhasfinancas.views.NavigatorMonthView;

import com.hlab.fabrevealmenu.view.FABRevealMenu;

import java.util.Date;
import java.util.HashMap;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class ContasActivity_ extends ContasActivity implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContasActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ attach to this activity's
        // notifier; the old one is restored after super.onCreate.
        OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old);
        // Setting the layout here fires onViewChanged, so fab, fabMenu and navigatorMonthView stay
        // null until this call returns.
        setContentView(R.layout.activity_contas);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so views rebind however the content is set.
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
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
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
     * Extra keys differ from field names: "categoriaConta" fills categoria and "data" fills date.
     * A missing key leaves the field unchanged, so showNavigatorMonthView keeps its false default.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("categoriaConta")) {
                categoria = ((CategoriaConta) extras_.getSerializable("categoriaConta"));
            }
            if (extras_.containsKey("data")) {
                date = ((Date) extras_.getSerializable("data"));
            }
            if (extras_.containsKey("showNavigatorMonthView")) {
                showNavigatorMonthView = extras_.getBoolean("showNavigatorMonthView");
            }
        }
    }

    public static ContasActivity_.IntentBuilder_ createIntentBuilder(Context context) {
        return new ContasActivity_.IntentBuilder_(context);
    }

    public static ContasActivity_.IntentBuilder_ intent(Context context) {
        return createIntentBuilder(context);
    }

    public static ContasActivity_.IntentBuilder_ intentBuilder(Context context) {
        return createIntentBuilder(context);
    }

    /**
     * Binds fields by id with casts; a missing id gives null and a mismatched widget type throws
     * ClassCastException.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        fab = ((MfFloatingActionButton) hasViews.internalFindViewById(R.id.fab));
        fabMenu = ((FABRevealMenu) hasViews.internalFindViewById(R.id.fabMenu));
        navigatorMonthView = ((NavigatorMonthView) hasViews.internalFindViewById(R.id.navigatorMonthView));
        View view = hasViews.internalFindViewById(R.id.novaConta);
        View view_ = hasViews.internalFindViewById(R.id.novaTransferencia);
        View view_2 = hasViews.internalFindViewById(R.id.novaReceita);
        View view_3 = hasViews.internalFindViewById(R.id.novaDespesa);
        View view_4 = hasViews.internalFindViewById(R.id.novaDespesaCartao);
        // Each action item gets a listener only if it exists in the layout; clicks go to the
        // matching parent handler.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    novaContaClicked();
                }

            }
            );
        }
        if (view_!= null) {
            view_.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    novaTransferenciaClicked();
                }

            }
            );
        }
        if (view_2!= null) {
            view_2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    novaReceitaClicked();
                }

            }
            );
        }
        if (view_3!= null) {
            view_3.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    novaDespesaClicked();
                }

            }
            );
        }
        if (view_4!= null) {
            view_4.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    novaDespesaCartaoClicked();
                }

            }
            );
        }
        // Called last so afterViews sees every field bound and every listener attached.
        afterViews();
    }

    /**
     * Returns immediately; the parent's reloadData runs on the UI thread about 500 ms later.
     */
    @Override
    protected void reloadData() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContasActivity_.super.reloadData();
            }

        }
        , 500);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ContasActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ContasActivity_.class);
        }

        /**
         * Same precedence as elsewhere: support fragment, framework fragment, Activity context,
         * else plain startActivity with no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    Context context = this.context;
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter writes the key that loadExtras reads: "categoriaConta", "data",
         * "showNavigatorMonthView".
         */
        public ContasActivity_.IntentBuilder_ categoriaConta(CategoriaConta categoriaConta) {
            return super.extra("categoriaConta", categoriaConta);
        }

        public ContasActivity_.IntentBuilder_ data(Date data) {
            return super.extra("data", data);
        }

        public ContasActivity_.IntentBuilder_ showNavigatorMonthView(boolean showNavigatorMonthView) {
            return super.extra("showNavigatorMonthView", showNavigatorMonthView);
        }

    }

    /**
     * Per-activity objects, one per class key; getBean returns null for a class never stored and
     * putBean replaces.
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
