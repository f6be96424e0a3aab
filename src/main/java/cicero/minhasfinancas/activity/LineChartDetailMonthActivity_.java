/*
 * Subclass of LineChartDetailMonthActivity that copies intent extras into its fields, inflates the
 * month chart layout, binds the card chart and then runs initViews. onCreate swaps in this
 * activity's OnViewChangedNotifier while super.onCreate runs, so the listener registered in
 * initBeforeCreate is attached to it. The following setContentView fires onViewChanged. The nested
 * IntentBuilder_ writes the same extra keys that loadExtras reads, and the activity keeps a
 * per-class bean map.
 */
package cicero.minhasfinancas.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.views.CardChartFinanceView;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.LocalDate;

@SuppressLint("Registered")
public final class LineChartDetailMonthActivity_ extends LineChartDetailMonthActivity implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    public LineChartDetailMonthActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Replacing the notifier before initBeforeCreate is what attaches this activity, through
        // registerOnViewChangedListener, to its own notifier. The previous notifier is put back
        // once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        initBeforeCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Content is set after super.onCreate and after the extras are loaded, so initViews sees
        // typeFinance, the filter and the date.
        setContentView(R.layout.activity_line_chart_detail_month);
    }

    private void initBeforeCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras();
    }

    /**
     * A field is set only when its key exists. An absent "typeFiance" leaves the revenue default
     * of 0, and an absent "data" leaves date null until initViews picks the current month. These
     * key names must match the ones the builder writes.
     */
    private void loadExtras() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("typeFiance")) {
                typeFinance = extras_.getInt("typeFiance");
            }
            if (extras_.containsKey("categoria")) {
                // These values are read back with getSerializable and cast, so the builder must
                // store them under the same keys with matching types.
                categoria = ((CategoriaBase) extras_.getSerializable("categoria"));
            }
            if (extras_.containsKey("subcategoria")) {
                subcategoria = ((CategoriaBase) extras_.getSerializable("subcategoria"));
            }
            if (extras_.containsKey("titleCard")) {
                titleCard = extras_.getString("titleCard");
            }
            if (extras_.containsKey("data")) {
                date = ((LocalDate) extras_.getSerializable("data"));
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        return findViewById(viewId);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The field is bound to the view with id cardChartFinanceView in
        // activity_line_chart_detail_month.
        cardChart = ((CardChartFinanceView) hasViews.internalFindViewById(R.id.cardChartFinanceView));
        initViews();
    }

    public static LineChartDetailMonthActivity_.IntentBuilder_ intent(Context context) {
        return new LineChartDetailMonthActivity_.IntentBuilder_(context);
    }

    /**
     * Alias that returns the same kind of new builder as intent(context).
     */
    public static LineChartDetailMonthActivity_.IntentBuilder_ intentBuilder(Context context) {
        return intent(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<LineChartDetailMonthActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LineChartDetailMonthActivity_.class);
        }

        /**
         * It tries the support fragment, then the platform fragment, then an Activity context. A
         * context that is not an Activity starts the screen with startActivity, so the request
         * code is dropped and no result is delivered.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }


        /**
         * Several names write each extra: withDate, date, mes and data all write "data";
         * withTitleCard, title and titulo write "titleCard"; withTypeFinance, type and tipo write
         * "typeFiance". Writing the same key twice keeps the last value.
         */
        public LineChartDetailMonthActivity_.IntentBuilder_ withCategoria(CategoriaBase categoria) {
            return super.extra("categoria", categoria);
        }

        public LineChartDetailMonthActivity_.IntentBuilder_ withDate(LocalDate date) {
            return super.extra("data", date);
        }

        public LineChartDetailMonthActivity_.IntentBuilder_ withSubcategoria(CategoriaBase subcategoria) {
            return super.extra("subcategoria", subcategoria);
        }

        public LineChartDetailMonthActivity_.IntentBuilder_ withTitleCard(String titleCard) {
            return super.extra("titleCard", titleCard);
        }

        public LineChartDetailMonthActivity_.IntentBuilder_ withTypeFinance(int typeFinance) {
            return super.extra("typeFiance", typeFinance);
        }
    
        public LineChartDetailMonthActivity_.IntentBuilder_ date(LocalDate value) {
            return super.extra("data", value);
        }

        public LineChartDetailMonthActivity_.IntentBuilder_ mes(LocalDate value) {
            return super.extra("data", value);
        }

        public LineChartDetailMonthActivity_.IntentBuilder_ title(String value) {
            return super.extra("titleCard", value);
        }

        public LineChartDetailMonthActivity_.IntentBuilder_ titulo(String value) {
            return super.extra("titleCard", value);
        }

        public LineChartDetailMonthActivity_.IntentBuilder_ type(int value) {
            return super.extra("typeFiance", value);
        }

        public LineChartDetailMonthActivity_.IntentBuilder_ tipo(int value) {
            return super.extra("typeFiance", value);
        }

        public LineChartDetailMonthActivity_.IntentBuilder_ categoria(CategoriaBase value) {
            return super.extra("categoria", value);
        }

        public LineChartDetailMonthActivity_.IntentBuilder_ subcategoria(CategoriaBase value) {
            return super.extra("subcategoria", value);
        }


        public LineChartDetailMonthActivity_.IntentBuilder_ data(LocalDate value) {
            return super.extra("data", value);
        }

}

    /**
     * Beans are keyed by class, so putBean replaces any earlier instance of the same class, and
     * getBean returns null for a class never stored.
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
