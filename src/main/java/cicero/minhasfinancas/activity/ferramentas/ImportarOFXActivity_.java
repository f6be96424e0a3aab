/*
 * Reads the fileUri and fatura extras and binds this screen's views, then hands control to
 * setupViews. init_ injects the extras before super.onCreate, and the later setContentView call
 * triggers onViewChanged. As a result, setupViews always sees the extras when it checks for a
 * file. IntentBuilder_ writes the extras under the same keys that injectExtras_ reads.
 */
package cicero.minhasfinancas.activity.ferramentas;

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
import android.net.Uri;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.documentfile.provider.DocumentFile;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import br.com.fentanix.libraries.ionmodules.PagerSlidingTabStrip;
import br.com.fentanix.libraries.ionmodules.ViewPagerIon;
import cicero.minhasfinancas.activity.base.BaseActivity;
import cicero.minhasfinancas.adapter.pager.TransacoesOFXPagerAdapter;
import cicero.minhasfinancas.loaders.TransacoesOFXLoader;
import cicero.minhasfinancas.util.ofx.Transacao;
import java.util.List;

@SuppressLint("all")
public final class ImportarOFXActivity_
    extends ImportarOFXActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ImportarOFXActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped only for the duration of init_ and super.onCreate, so
        // this activity registers with its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here binds the views and runs setupViews, which starts the loader.
        setContentView(R.layout.activity_importar_ofx);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before the superclass onCreate, so the fields are set before any view
        // binding.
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
     * Only keys that are present are copied, so a missing key leaves the field unchanged. On first
     * creation that means null for fileUri and false for fatura, and a null fileUri makes
     * setupViews close the screen.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("fileUri")) {
                fileUri = ((Uri) extras_.getParcelable("fileUri"));
            }
            if (extras_.containsKey("fatura")) {
                fatura = extras_.getBoolean("fatura");
            }
        }
    }

    /**
     * Re-reads the extras whenever the intent is replaced, so fileUri and fatura follow the newest
     * intent; the running loader is not restarted here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static ImportarOFXActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new ImportarOFXActivity_.IntentBuilder_(context);
    }

    public static ImportarOFXActivity_.IntentBuilder_ intentBuilder(androidx.fragment.app.Fragment supportFragment) {
        return new ImportarOFXActivity_.IntentBuilder_(supportFragment);
    }

    public static ImportarOFXActivity_.IntentBuilder_ intent(Context context) {
        return new ImportarOFXActivity_.IntentBuilder_(context);
    }

    public static ImportarOFXActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ImportarOFXActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The pager, the tabs and the loading view are all bound before setupViews uses them.
        this.viewPager = ((ViewPagerIon) hasViews.internalFindViewById(R.id.viewPager));
        this.tabs = ((PagerSlidingTabStrip) hasViews.internalFindViewById(R.id.tabs));
        this.loadingView = hasViews.internalFindViewById(R.id.loadingView);
        setupViews();
    }

    /**
     * Builds an intent for this subclass. Extras set through fileUri and fatura travel in it, and
     * the fragment constructors keep the fragment so a result can be routed back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ImportarOFXActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ImportarOFXActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ImportarOFXActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ImportarOFXActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries a support fragment first, then a framework fragment, then an activity context;
            // a plain context cannot receive a result, so it only starts the screen.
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

        /**
         * Stores the value under the key injectExtras_ reads; if one key is renamed without the
         * other, the field stays unset.
         */
        public ImportarOFXActivity_.IntentBuilder_ fileUri(Uri fileUri) {
            return super.extra("fileUri", fileUri);
        }

        public ImportarOFXActivity_.IntentBuilder_ fatura(boolean fatura) {
            return super.extra("fatura", fatura);
        }

    }

    /**
     * Holds one object per class: putBean replaces an earlier value for the same class, and
     * getBean returns null when nothing is stored.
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
