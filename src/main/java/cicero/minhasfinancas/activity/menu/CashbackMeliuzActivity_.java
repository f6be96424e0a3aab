/*
 * Wraps CashbackMeliuzActivity with view binding, two click handlers and a launch builder.
 * onCreate installs this instance's notifier around init_ and the parent's onCreate, then sets the
 * cashback layout. Every setContentView overload fires the notifier, and onViewChanged assigns the
 * toolbar, details text and button fields and wires the backdrop and button clicks. The screen
 * reads no intent extras and keeps no saved state.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;

import com.google.android.material.button.MaterialButton;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({})
public final class CashbackMeliuzActivity_ extends CashbackMeliuzActivity
    implements HasViews, BeanHolder, OnViewChangedListener
{

    // Fired by each setContentView overload. Its listener is registered in init_.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CashbackMeliuzActivity_() {
        new HashMap<>();
    }

    // Registers with the current static notifier, which onCreate has set to
    // onViewChangedNotifier_.
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    // The parent's onCreate runs while the view fields are still null. They are assigned only when
    // the final setContentView triggers onViewChanged, which happens before onPostCreate.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView((R.layout.activity_cashback_meliuz));
    }

    // detalhesText is bound to the view with id texto, and pedirCartaoButton to buttonPedirCartao.
    // Each listener is set only if its view exists.
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        detalhesText = ((TextView) hasViews.internalFindViewById(R.id.texto));
        pedirCartaoButton = ((MaterialButton) hasViews.internalFindViewById(R.id.buttonPedirCartao));
        View backdropView = hasViews.internalFindViewById(R.id.backdrop);
        if (backdropView!= null) {
            backdropView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CashbackMeliuzActivity_.this.onBackdropClicked();
                }

            } );
        }
        if (pedirCartaoButton!= null) {
            pedirCartaoButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CashbackMeliuzActivity_.this.onPedirCartaoClicked();
                }

            } );
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast. It returns null for a missing id, and a mismatched type fails with
        // ClassCastException at the caller.
        return ((T)CashbackMeliuzActivity_.this.findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CashbackMeliuzActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment supportFragment;
        private Fragment appFragment;

        public IntentBuilder_(Context context) {
            super(context, CashbackMeliuzActivity_.class);
        }

        /**
         * Takes the context from the fragment's activity and keeps the fragment, so startForResult
         * launches through it and the result returns to that fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CashbackMeliuzActivity_.class);
            appFragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CashbackMeliuzActivity_.class);
            supportFragment = fragment;
        }

        /**
         * Prefers the support fragment, then the platform fragment, then an Activity context. A
         * non-Activity context starts without a result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (appFragment!= null) {
                    appFragment.startActivityForResult(intent, requestCode, lastOptions);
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

    // One bean per class. A later putBean replaces the value, and getBean returns null when
    // nothing was put.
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
