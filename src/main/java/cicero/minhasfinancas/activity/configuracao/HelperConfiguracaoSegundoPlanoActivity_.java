/*
 * Wires HelperConfiguracaoSegundoPlanoActivity to its layout and provides static start-intent
 * builders and a class-keyed bean map. onCreate registers this instance as a view-change listener
 * while its own notifier is the shared one, then sets the layout. setContentView notifies the
 * listener, and onViewChanged binds the eight text views, attaches the edit-phone click handler
 * and calls initViews. Binding has to come first, because initViews writes into those views
 * straight away.
 */
package cicero.minhasfinancas.activity.configuracao;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.MfTextView;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HelperConfiguracaoSegundoPlanoActivity_
    extends HelperConfiguracaoSegundoPlanoActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public HelperConfiguracaoSegundoPlanoActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration only reaches this instance's notifier while it is the shared one, so the
        // swap must wrap initViewChangedNotifier and super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        initViewChangedNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the shared notifier is restored, which is fine because setContentView
        // notifies the viewChangedNotifier_ field directly. This call starts the binding and the
        // initial rendering.
        setContentView(R.layout.activity_helper_configuration_segundo_plano);
    }

    private void initViewChangedNotifier(Bundle savedInstanceState) {
        // Adds the activity itself as a listener, so onViewChanged runs whenever one of the
        // setContentView overloads finishes.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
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
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        // Every text view id must exist in the layout. A missing one leaves its field null, and
        // the first setText or setVisibility on it in the superclass would then fail.
        textViewCurrentPhone = ((MfTextView) hasViews.internalFindViewById(R.id.textViewCurrentPhone));
        textViewHowToSetup = ((MfTextView) hasViews.internalFindViewById(R.id.textViewHowToSetup));
        textTip1Title = ((MfTextView) hasViews.internalFindViewById(R.id.textTip1Title));
        textTip1 = ((MfTextView) hasViews.internalFindViewById(R.id.textTip1));
        textTip2Title = ((MfTextView) hasViews.internalFindViewById(R.id.textTip2Title));
        textTip2 = ((MfTextView) hasViews.internalFindViewById(R.id.textTip2));
        textTip3Title = ((MfTextView) hasViews.internalFindViewById(R.id.textTip3Title));
        textTip3 = ((MfTextView) hasViews.internalFindViewById(R.id.textTip3));
        {
            View view = hasViews.internalFindViewById(R.id.buttonEditPhone);
            // The edit button is optional. If it is absent, no click handler is attached and the
            // variant picker simply cannot be opened.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HelperConfiguracaoSegundoPlanoActivity_.this.buttonEditPhone();
                    }

                }
                );
            }
        }
        // Called last so detection and rendering see every field already bound.
        initViews();
    }

    /**
     * intent and intentBuilder below both delegate here, so the three entry points give the same
     * builder.
     */
    public static HelperConfiguracaoSegundoPlanoActivity_.IntentBuilder_ getIntentBuilder(Context context) {
        return new HelperConfiguracaoSegundoPlanoActivity_.IntentBuilder_(context);
    }

    public static HelperConfiguracaoSegundoPlanoActivity_.IntentBuilder_ intent(Context context) {
        return getIntentBuilder(context);
    }

    public static HelperConfiguracaoSegundoPlanoActivity_.IntentBuilder_ intentBuilder(Context context) {
        return getIntentBuilder(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<HelperConfiguracaoSegundoPlanoActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment support_fragment_;

        public IntentBuilder_(Context context) {
            super(context, HelperConfiguracaoSegundoPlanoActivity_.class);
        }

        /**
         * Only the Context constructor is declared here, so launching depends on the context type.
         * An Activity starts this screen for a result, while any other context uses startActivity
         * and gets no result.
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

    /**
     * Class-keyed storage behind getBean and putBean. A later put for the same class replaces the
     * earlier value, and a missing class returns null.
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
