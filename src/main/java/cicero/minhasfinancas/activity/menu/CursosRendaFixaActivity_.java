/*
 * Subclass of CursosRendaFixaActivity that binds its views and triggers course population.
 * onCreate makes this instance's notifier current while registering the activity as listener, puts
 * the previous notifier back after super.onCreate, then sets the course layout; each
 * setContentView overload fires onViewChanged, which assigns itemsView and toolbar and calls
 * populateCourses. IntentBuilder_ builds launches from a context or either kind of fragment.
 */
package cicero.minhasfinancas.activity.menu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.views.ViewGroupDynamic;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CursosRendaFixaActivity_ extends CursosRendaFixaActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload; holds this activity as its only registered listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One value per class key; putBean for an existing class replaces its value.
     */
    private final Map<Class<?>, Object> beans_;

    public CursosRendaFixaActivity_()
    {
        beans_ = new HashMap<>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key)
    {
        // Returns null for a class never put; the cast is unchecked.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value)
    {
        beans_.put(key, value);
    }

    private void init_(Bundle bundle)
    {
        // Registers on the notifier onCreate has just made current, which is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Keeps the previous notifier so it can be restored right after super.onCreate.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
        // Fires onViewChanged through the setContentView override below, even after the old
        // notifier is back.
        setContentView(R.layout.activity_cursos_renda_fixa);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Both fields must be assigned before populateCourses, which dereferences them.
        itemsView = (ViewGroupDynamic)hasViews.internalFindViewById(R.id.cursosItemsView);
        toolbar = (Toolbar)hasViews.internalFindViewById(R.id.toolbar);
        // Each setContentView call reruns this, rebuilding the adapter and list.
        populateCourses();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // All three overloads notify after the base call, so views exist when found.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams)
    {
        super.setContentView(view, layoutParams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Used by onViewChanged via HasViews.
        return findViewById(id);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // Prefers the support fragment, then the platform fragment, then the context, so the
            // result returns to whichever one started it.
            androidx.fragment.app.Fragment supportFragment = this.supportFragment;
            if(supportFragment != null)
                supportFragment.startActivityForResult(intent, requestCode);
            else
            {
                Fragment fragment = this.fragment;
                if(fragment != null)
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                else
                {
                    Context context = this.context;
                    // A non-Activity context cannot receive a result, so it starts the screen
                    // without a request code.
                    if(context instanceof Activity)
                        ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
                    else
                        context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(this.context);
        }

        public IntentBuilder_(Context context)
        {
            super(context, CursosRendaFixaActivity_.class);
        }

        public IntentBuilder_(Fragment fragment)
        {
            // The fragment's activity is the launching context; the fragment is kept so
            // startForResult routes the result to it.
            super(fragment.getActivity(), CursosRendaFixaActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment)
        {
            super(fragment.getActivity(), CursosRendaFixaActivity_.class);
            // Same for an androidx fragment, which startForResult checks first.
            supportFragment = fragment;
        }
    }

}
