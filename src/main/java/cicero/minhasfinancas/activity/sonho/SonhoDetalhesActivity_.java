/*
 * Concrete SonhoDetalhesActivity that its intent builder launches. It reads dream from the "sonho"
 * extra and from saved state before the base onCreate, sets the detail layout, binds the tab
 * strip, pager and deposit button by id, hooks the deposit click and then calls initViews. The
 * dream is stored under "sonho" when state is saved and read back on recreation.
 */
package cicero.minhasfinancas.activity.sonho;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import br.com.fentanix.libraries.ionmodules.PagerSlidingTabStrip;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.views.MfFloatingActionButton;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({"NonConstantResourceId"})
public final class SonhoDetalhesActivity_ extends SonhoDetalhesActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public SonhoDetalhesActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
        this.initFromIntentAndBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        this.setContentView(R.layout.activity_sonho_detalhes);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.indicatorStrip = (PagerSlidingTabStrip) hasViews.internalFindViewById(R.id.indicator);
        this.pager = (ViewPager) hasViews.internalFindViewById(R.id.pager);
        this.depositButton = (MfFloatingActionButton) hasViews.internalFindViewById(R.id.buttonDepositar);

        View view_depositButton = this.depositButton;
        if (view_depositButton != null) {
            view_depositButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SonhoDetalhesActivity_.this.onDepositClick();
                }
            });
        }

        this.initViews();
    }

    // Intent extra first, then saved state, so a restored dream wins after recreation.
    private void initFromIntentAndBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtrasFromIntent();
        restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("sonho", this.dream);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) this.findViewById(id);
    }

    // Leaves dream untouched when the extra is absent; initViews then finishes the activity if it
    // is still null.
    private void readExtrasFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("sonho")) {
                this.dream = (Sonho) extras.getSerializable("sonho");
            }
        }
    }

    public static SonhoDetalhesActivity_.IntentBuilder_ intentFromContext(Context context) {
        return new SonhoDetalhesActivity_.IntentBuilder_(context);
    }

    public static SonhoDetalhesActivity_.IntentBuilder_ intent(Context context) {
        return intentFromContext(context);
    }

    public static SonhoDetalhesActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intentFromContext(context);
    }

    // No bundle means a fresh launch; otherwise the saved dream replaces the one from the intent.
    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        this.dream = (Sonho) savedInstanceState.getSerializable("sonho");
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtrasFromIntent();
    }

    // Intent builder for this activity; withDream puts the dream under the "sonho" key that
    // readExtrasFromIntent reads.
    public static class IntentBuilder_ extends ActivityIntentBuilder<SonhoDetalhesActivity_.IntentBuilder_> {

        private androidx.fragment.app.Fragment fragmentSupport_;

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SonhoDetalhesActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public SonhoDetalhesActivity_.IntentBuilder_ withDream(Sonho dream) {
            return super.extra("sonho", dream);
        }
    }

    // Class-keyed store behind getBean and putBean; a missing key returns null.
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
