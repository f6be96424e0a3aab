package cicero.minhasfinancas.activity.despesa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({})
public final class CategoriasDespesasActivity_ extends CategoriasDespesasActivity implements HasViews, BeanHolder {
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public CategoriasDespesasActivity_() {
        new HashMap<Object, Object>();
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    // Only keys actually present overwrite the field, so a missing extra leaves the previous or
    // default value in place.
    private void injectExtras_() {
        Intent intent_ = getIntent();
        if (intent_.getExtras() != null) {
            if (intent_.getExtras().containsKey("apenasArquivadas")) {
                this.apenasArquivadas = intent_.getExtras().getBoolean("apenasArquivadas");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is installed before init_ and super.onCreate so views set up during
        // creation report to this activity, then the prior notifier is restored for any outer
        // scope.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.c(this.viewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.c(previousNotifier);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies listeners after the views exist, so lookups done in
        // the callback find them.
        this.viewChangedNotifier.a(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewChangedNotifier.a(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewChangedNotifier.a(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading extras keeps apenasArquivadas in step when a new intent replaces the current
        // one.
        injectExtras_();
    }

    @Override
    public <T extends View> T s(int id) {
        return (T) findViewById(id);
    }

    public static CategoriasDespesasActivity_.IntentBuilder_ intentFor(Context context) {
        return new CategoriasDespesasActivity_.IntentBuilder_(context);
    }

    public static CategoriasDespesasActivity_.IntentBuilder_ intentForFragment(Fragment mFragment) {
        return new CategoriasDespesasActivity_.IntentBuilder_(mFragment);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<CategoriasDespesasActivity_.IntentBuilder_> {
        private android.app.Fragment platformFragment;
        private Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, CategoriasDespesasActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.v0(), CategoriasDespesasActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter k(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(b, requestCode);
            } else if (platformFragment != null) {
                platformFragment.startActivityForResult(b, requestCode, c);
            } else {
                if (a instanceof Activity) {
                    ActivityCompat.t(((Activity) a), b, requestCode, c);
                } else {
                    a.startActivity(b, c);
                }
            }
            return new PostActivityStarter(a);
        }

        public CategoriasDespesasActivity_.IntentBuilder_ setApenasArquivadas(boolean apenasArquivadas) {
            // The key string must match the one read in injectExtras_, or the flag is silently
            // lost.
            return (CategoriasDespesasActivity_.IntentBuilder_) super.g("apenasArquivadas", apenasArquivadas);
        }

    }

}
