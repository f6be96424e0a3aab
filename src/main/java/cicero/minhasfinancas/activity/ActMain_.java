/*
 * Subclass of ActMain that fills in its view fields and saved state around the normal activity
 * lifecycle. During onCreate it installs its own OnViewChangedNotifier, registers itself as a
 * listener and restores LAST_POSITION. It then runs the parent onCreate and puts the previous
 * notifier back. Every setContentView overload notifies the listener, so onViewChanged looks up
 * the toolbar, drawer and slider list and then calls afterViewsActMain. IntentBuilder_ builds
 * intents that target this subclass rather than ActMain.
 */
package cicero.minhasfinancas.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActMain_
    extends ActMain
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Installed only while onCreate runs; later setContentView calls fire it so the view fields
     * get bound.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds beans keyed by class through putBean and getBean; there is one value per class, and a
     * later put replaces the earlier one.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so that registrations made in init_ and super.onCreate
        // land on it. The old notifier is restored right after, so other objects keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires the notifier, which binds the fields and calls
        // afterViewsActMain.
        setContentView(R.layout.act_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change rebinds the view fields through onViewChanged, so all three
        // overloads need this call.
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

    public static ActMain_.IntentBuilder_ intent(Context context) {
        return new ActMain_.IntentBuilder_(context);
    }

    public static ActMain_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActMain_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment, not here.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before afterViewsActMain so that method can use them. An id
        // missing from the layout leaves its field null.
        this.toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        this.mDrawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        this.mDrawerList = ((ListView) hasViews.internalFindViewById(R.id.list_slidermenu));
        afterViewsActMain();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Stored as a Serializable under the same key that restoreSavedInstanceState_ reads back.
        bundle_.putSerializable("LAST_POSITION", LAST_POSITION);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first launch has no bundle, so LAST_POSITION keeps its field default.
        if (savedInstanceState == null) {
            return;
        }
        this.LAST_POSITION = (Integer) savedInstanceState.getSerializable("LAST_POSITION");
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActMain_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActMain_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The fragment's host activity serves as the context, and the fragment is kept so that
            // results go back to it.
            super(fragment.getActivity(), ActMain_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results go to the fragment when one was given, otherwise to the calling Activity. A
            // plain Context cannot receive a result, so it only starts the activity and
            // requestCode is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
