/*
 * A drawer screen that hosts the calendar fragment. After the views are bound, it prepares the
 * drawer views, applies the action colour on the light theme and adds the calendar fragment to the
 * container.
 */
package cicero.minhasfinancas.activity.menu;

import androidx.fragment.app.FragmentTransaction;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.activity.base.BaseDrawerActivity;
import cicero.minhasfinancas.application.ThemeApplication;
import cicero.minhasfinancas.fragment.menu.CalendarFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity
public class CalendarioActivity extends BaseDrawerActivity {

    @Override
    protected int getActionButtonColor() {
        return ThemeApplication.getColorFromAttr(this, R.attr.fabMainBackgroundTint);
    }

    @AfterViews
    void setupCalendarFragment() {
        initViews();

        if (ThemeApplication.isLightTheme())
            applyThemeColor(getActionButtonColor());

        // Adds the fragment only when the container is empty, so a recreated activity keeps its
        // restored calendar instead of getting a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, CalendarFragment_.builder().build());
            transaction.commit();
        }
    }

    @Override
    protected String getScreenName() {
        return "CalendarioActivity";
    }
}
