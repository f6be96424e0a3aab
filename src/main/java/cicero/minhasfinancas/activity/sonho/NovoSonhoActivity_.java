/*
 * Concrete NovoSonhoActivity that the app starts, since its intent builder targets this class. It
 * loads dream from the "sonho" intent extra and from saved state, binds the layout views by id,
 * connects clicks on the icon, colour and date views, and then calls initViews. It also stores
 * dream, iconId and color under the keys "sonho", "iconId" and "color", runs saveDream on a
 * background executor and posts onSaveResult to the UI thread. IntentBuilder_ puts a dream under
 * the same "sonho" key that readExtrasFromIntent reads.
 */
package cicero.minhasfinancas.activity.sonho;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import at.markushi.ui.CircleButton;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.Sonho;
import cicero.minhasfinancas.views.MfEditText;

import com.maltaisn.icondialog.IconView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({"NonConstantResourceId"})
public final class NovoSonhoActivity_ extends NovoSonhoActivity implements BeanHolder, HasViews, OnViewChangedListener {

    // Receives the view-changed notification fired from each setContentView override and forwards
    // it to onViewChanged.
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public NovoSonhoActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
        this.initFromIntentAndBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        this.setContentView(R.layout.activity_novo_sonho);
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
        this.descriptionField = (MaterialEditText) hasViews.internalFindViewById(R.id.txtDescricao);
        this.motivationField = (MaterialEditText) hasViews.internalFindViewById(R.id.txtMotivacao);
        this.expectationDateField = (MfEditText) hasViews.internalFindViewById(R.id.txtDataExpectativa);
        this.valueField = (MfEditText) hasViews.internalFindViewById(R.id.editTextValor);
        this.initialBalanceField = (MfEditText) hasViews.internalFindViewById(R.id.editTextSaldoInicial);
        this.colorButton = (CircleButton) hasViews.internalFindViewById(R.id.colorFrame);
        this.iconView = (IconView) hasViews.internalFindViewById(R.id.icon);
        View view_btnChooserIcon = hasViews.internalFindViewById(R.id.colorViewIcon);
        if (view_btnChooserIcon != null) {
            view_btnChooserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NovoSonhoActivity_.this.onIconClick();
                }
            });
        }
        View view_colorButton = this.colorButton;
        if (view_colorButton != null) {
            view_colorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NovoSonhoActivity_.this.onColorClick();
                }
            });
        }
        View view_dateField = this.expectationDateField;
        if (view_dateField != null) {
            view_dateField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NovoSonhoActivity_.this.onDateClick();
                }
            });
        }
        this.initViews();
    }

    // Saved state is read after the intent extra, so after recreation the saved dream replaces the
    // one from the intent.
    private void initFromIntentAndBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtrasFromIntent();
        restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("sonho", this.dream);
        savedInstanceState.putInt("iconId", this.iconId);
        savedInstanceState.putInt("color", this.color);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) this.findViewById(id);
    }

    // Overwrites dream only when the "sonho" key is present, so missing extras leave it null and
    // open the screen in create mode.
    private void readExtrasFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("sonho")) {
                this.dream = (Sonho) extras.getSerializable("sonho");
            }
        }
    }

    public static NovoSonhoActivity_.IntentBuilder_ intentFromContext(Context context) {
        return new NovoSonhoActivity_.IntentBuilder_(context);
    }

    public static NovoSonhoActivity_.IntentBuilder_ intent(Context context) {
        return intentFromContext(context);
    }

    public static NovoSonhoActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intentFromContext(context);
    }

    public static NovoSonhoActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new NovoSonhoActivity_.IntentBuilder_(fragment);
    }

    public static NovoSonhoActivity_.IntentBuilder_ intentBuilder(androidx.fragment.app.Fragment fragment) {
        return new NovoSonhoActivity_.IntentBuilder_(fragment);
    }

    public static NovoSonhoActivity_.IntentBuilder_ intentFromFragment(Fragment fragment) {
        return new NovoSonhoActivity_.IntentBuilder_(fragment);
    }

    // A null bundle means a fresh start, leaving the intent values and field defaults such as
    // iconId -1 intact.
    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        this.dream = (Sonho) savedInstanceState.getSerializable("sonho");
        this.iconId = savedInstanceState.getInt("iconId");
        this.color = savedInstanceState.getInt("color");
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readExtrasFromIntent();
    }

    @Override
    void onSaveResult(final Exception exception, @StringRes final int resMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NovoSonhoActivity_.super.onSaveResult(exception, resMessage);
            }
        }, 0L);
    }

    @Override
    void saveDream() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    NovoSonhoActivity_.super.saveDream();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    // Builds the launch intent for this activity; withDream stores the dream as a serializable
    // extra under "sonho".
    public static class IntentBuilder_ extends ActivityIntentBuilder<NovoSonhoActivity_.IntentBuilder_> {

        private Fragment fragment_;

        private android.app.Fragment fragmentActivityFragment_;

        public IntentBuilder_(Context context) {
            super(context, NovoSonhoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NovoSonhoActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else if (fragmentActivityFragment_ != null) {
                fragmentActivityFragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public NovoSonhoActivity_.IntentBuilder_ withDream(Sonho dream) {
            return super.extra("sonho", dream);
        }
    }

    // Class-keyed object store behind getBean and putBean; getBean returns null for a class that
    // was never put.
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
