/*
 * Subclass of SobreActivity that wires up the about screen and can launch it. onCreate makes its
 * own view-changed notifier current around the superclass onCreate, then inflates activity_sobre.
 * Each setContentView overload then calls onViewChanged, which finds the version view and the
 * action rows, gives each a click listener that calls the matching superclass handler, and ends
 * with showVersion. A map keyed by class stores beans, and IntentBuilder_ builds intents aimed at
 * this class and starts them, with or without asking for a result.
 */
package cicero.minhasfinancas.activity.menu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SobreActivity_ extends SobreActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Owned by this instance; the listener registered in init_ goes to whichever notifier is
     * current, which is this one during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    public SobreActivity_() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back once
        // super.onCreate is done and other screens keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the old notifier is restored, which is fine because the setContentView
        // overrides call onViewChangedNotifier_ directly.
        setContentView(R.layout.activity_sobre);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static SobreActivity_.IntentBuilder_ intent(Context context) {
        return new SobreActivity_.IntentBuilder_(context);
    }

    public static SobreActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intent(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Stores into the superclass field before any listener is attached or showVersion is
        // called at the end of this method.
        versionText = hasViews.internalFindViewById(R.id.buttonVersion);
        View view_actionAjuda = hasViews.internalFindViewById(R.id.actionAjuda);
        View view_actionShare = hasViews.internalFindViewById(R.id.actionShare);
        View view_actionAvaliar = hasViews.internalFindViewById(R.id.actionAvaliar);
        View view_actionInstagram = hasViews.internalFindViewById(R.id.actionInstagram);
        View view_actionFacebook = hasViews.internalFindViewById(R.id.actionFacebook);
        View view_actionYouTube = hasViews.internalFindViewById(R.id.actionYouTube);

        // A lookup returns null when the inflated layout lacks that id, so a missing view gets no
        // listener instead of causing a NullPointerException.
        if (versionText != null) {
            versionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SobreActivity_.this.showChangeLog();
                }
            });
        }
        if (view_actionAjuda != null) {
            view_actionAjuda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SobreActivity_.this.onHelpClick();
                }
            });
        }
        if (view_actionShare != null) {
            view_actionShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SobreActivity_.this.onShareClick();
                }
            });
        }
        if (view_actionAvaliar != null) {
            view_actionAvaliar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SobreActivity_.this.onRateClick();
                }
            });
        }
        if (view_actionInstagram != null) {
            view_actionInstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SobreActivity_.this.onInstagramClick();
                }
            });
        }
        if (view_actionFacebook != null) {
            view_actionFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SobreActivity_.this.onFacebookClick();
                }
            });
        }
        if (view_actionYouTube != null) {
            view_actionYouTube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SobreActivity_.this.onYoutubeClick();
                }
            });
        }
        // Called after every view is bound, and again each time the content view is replaced.
        showVersion();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The caller's expected type decides T, so a view of another type fails with
        // ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> key) {
        // Returns null when nothing has been stored under the key.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // A second put with the same class key replaces the earlier bean.
        beans_.put(key, value);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, SobreActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            // Wraps the builder's context for calls made after the launch.
            return new PostActivityStarter(context);
        }
    }
}
