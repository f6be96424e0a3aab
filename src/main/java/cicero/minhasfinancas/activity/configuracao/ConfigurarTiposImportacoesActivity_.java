/*
 * Makes the configuration-import activity work with AndroidAnnotations: it routes view-change
 * notifications, creates start intents and stores beans by class. In onCreate, the instance's own
 * notifier is swapped in as the shared one while the superclass builds, then the previous one is
 * put back. Each setContentView overload then tells that notifier the views exist. IntentBuilder_
 * starts the activity from a context, a platform fragment or a support fragment. getBean and
 * putBean share one map keyed by class.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("NewApi")
public final class ConfigurarTiposImportacoesActivity_
    extends ConfigurarTiposImportacoesActivity
    implements BeanHolder, HasViews
{

    /**
     * Belongs to this activity only. Listeners register with it while it is the shared notifier
     * during onCreate, and setContentView later notifies it.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was shared before. Restoring it right after
        // super.onCreate limits registrations to the time this activity is being built, so other
        // components do not end up on this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is attached, so listeners that look views up by id find them in
        // the new hierarchy.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(final View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(final int id) {
        // The cast is unchecked. A view of another type shows up as a ClassCastException where the
        // caller assigns the result, not here.
        return ((T) findViewById(id));
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConfigurarTiposImportacoesActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment support_fragment_;

        public IntentBuilder_(Context context) {
            super(context, ConfigurarTiposImportacoesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ConfigurarTiposImportacoesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ConfigurarTiposImportacoesActivity_.class);
            support_fragment_ = fragment;
        }

        /**
         * Picks the first launcher that is set: support fragment, then platform fragment, then an
         * Activity context. A context that is not an Activity can only call startActivity, so no
         * result comes back for requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (support_fragment_!= null) {
                support_fragment_.startActivityForResult(intent, requestCode);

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

    }

    public ConfigurarTiposImportacoesActivity_() {
        new HashMap<>();
    }

    /**
     * Holds one instance per class. putBean replaces any earlier value for the same key, and
     * getBean returns null for a class never stored.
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
