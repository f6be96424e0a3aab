/*
 * Subclass of ConfiguracoesActivity that ties view setup to the content view. onCreate installs
 * its own OnViewChangedNotifier around super.onCreate, then setContentView fires onViewChanged,
 * which runs setupViews. IntentBuilder_ produces intents aimed at this class, and a class-keyed
 * map serves the BeanHolder methods.
 */
package cicero.minhasfinancas.activity.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint({})
public final class ConfiguracoesActivity_ extends ConfiguracoesActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

  public ConfiguracoesActivity_() {
    new HashMap<String, Object>();
  }

  private void init_(Bundle savedInstanceState) {
    // Registers while viewChangedNotifier_ is current, which is why onCreate swaps it in before
    // this call.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  public static ConfiguracoesActivity_.IntentBuilder_ intentBuilder(Context context) {
    return new ConfiguracoesActivity_.IntentBuilder_(context);
  }

    public static ConfiguracoesActivity_.IntentBuilder_ intent(Context context) {
        return intentBuilder(context);
    }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // setupViews needs the container and toolbar, so it runs only once setContentView has set the
    // layout.
    setupViews();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous notifier is restored right after super.onCreate, so only registrations made
    // during init_ and super.onCreate go to this activity's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_configuracoes);
  }

  @Override
  public <T extends View> T internalFindViewById(int viewId) {
    return findViewById(viewId);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every overload notifies, so setupViews runs each time a content view is set; the
    // empty-container check in setupViews keeps repeats from adding more fragments.
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<ConfiguracoesActivity_.IntentBuilder_> {

    private Fragment fragment_;

    private androidx.fragment.app.Fragment supportFragment_;

    public IntentBuilder_(Context context) {
      super(context, ConfiguracoesActivity_.class);
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Same order as in the other builder: support fragment, then platform fragment, then the
      // context, and a context that is not an Activity starts the screen without a result.
      if (supportFragment_ != null) {
        supportFragment_.startActivityForResult(intent, requestCode);
      } else if (fragment_ != null) {
        fragment_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (context instanceof Activity) {
          Activity activity = (Activity) context;
          ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent, lastOptions);
        }
      }
      return new PostActivityStarter(context);
    }
  }

    // getBean gives null for an unknown class, and the unchecked cast relies on putBean pairing
    // each value with its key type.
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
