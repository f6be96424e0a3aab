/*
 * Wires CursoRendaFixaInfoActivity. It reads the serialized CursoItem under "item" and binds the
 * toolbar, image and text views when activity_curso_item_info is set. It also connects buttonBuy
 * to onBuyClicked. onCreate installs this instance's notifier while init_ registers the listener
 * and loads the extra, then sets the layout. The setContentView overloads fire that notifier,
 * whose onViewChanged binds the fields and then calls bindViews; callers build the launching
 * Intent with IntentBuilder_.setItem.
 */
package cicero.minhasfinancas.activity.cursos_renda_fixa;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.system.CursoItem;
import cicero.minhasfinancas.views.MfCollapsingToolbarLayout;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CursoRendaFixaInfoActivity_ extends CursoRendaFixaInfoActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public CursoRendaFixaInfoActivity_() {
        new HashMap<>();
    }

    /**
     * Returns a builder targeting this subclass, so extra loading and view binding run on launch.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intentBuilder(Context context) {
        return intent(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ and during super.onCreate goes to this activity's notifier; the
        // previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // Loads item before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the setContentView override, which in turn runs
        // bindViews.
        setContentView(R.layout.activity_curso_item_info);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new Intent reloads item, but bindViews is not rerun here.
        loadExtras();
    }

    /**
     * Copies the value under "item"; with no extras or no such key, item keeps its value (null on
     * a first launch), which bindViews treats as nothing to show.
     */
    private void loadExtras() {
        Bundle args_ = getIntent().getExtras();
        if (args_!= null) {
            if (args_.containsKey("item")) {
                item = ((CursoItem) args_.getSerializable("item"));
            }
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        infoItem = ((TextView) hasViews.internalFindViewById(R.id.textViewInfoItem));
        infoItemContent = ((TextView) hasViews.internalFindViewById(R.id.textViewInfoItemContent));
        contentItem = hasViews.internalFindViewById(R.id.contentItem);
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        collapsingToolbar = ((MfCollapsingToolbarLayout) hasViews.internalFindViewById(R.id.collapsing));
        View buttonBuy = hasViews.internalFindViewById(R.id.buttonBuy);

        // Without buttonBuy in the layout no click handler is attached.
        if (buttonBuy!= null) {
            buttonBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBuyClicked();
                }
            });
        }
        
        bindViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, CursoRendaFixaInfoActivity_.class);
        }

        public IntentBuilder_ setItem(CursoItem item) {
            return super.extra("item", item);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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
     * BeanHolder storage keyed by class; putBean replaces any earlier value and getBean returns
     * null for unknown keys.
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
